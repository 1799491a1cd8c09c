/*
 * Click handler that flips one user's place in the invite selection set, removing the user if
 * marked selected and adding them otherwise.
 */
package ru.talravia.app

import androidx.compose.runtime.MutableState
import kotlin.collections.minus
import kotlin.collections.plus
import ru.talravia.core.network.PublicUserSummary

private class ToggleInviteMemberSelection(private val user: PublicUserSummary, private val selected: Boolean, private val inviteMembersSelectedUserIds: MutableState<Set<String>>) : () -> Unit {
    override fun invoke() {
        val userId = user.id.trim()
        // Blank ids are ignored, so a whitespace-only id never enters the set.
        if (userId.isEmpty()) {
            return
        }
        inviteMembersSelectedUserIds.value = if (selected) {
            inviteMembersSelectedUserIds.value - userId
        } else {
            inviteMembersSelectedUserIds.value + userId
        }
    }
}
