package ru.talravia.app

import ru.talravia.core.network.PublicUserSummary

private class OpenProfileAction(
    private val relationUser: PublicUserSummary,
    private val onOpenProfile: (String) -> Unit,
    private val relationUserId: String
) : () -> Unit {
    override fun invoke() {
        // Prefer the username; fall back to the user id when it is empty
        val openId = relationUser.username.trim().ifEmpty { relationUserId }
        // A username of only spaces counts as empty. When both the username and the id are empty,
        // nothing opens.
        if (openId.isNotEmpty()) onOpenProfile(openId)
    }
}
