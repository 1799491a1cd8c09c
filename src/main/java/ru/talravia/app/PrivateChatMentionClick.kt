/*
 * Routes a tapped username to openMentionProfile with the stored profile callback.
 */
package ru.talravia.app

internal class PrivateChatMentionClick(
    private val onOpenProfile: (String) -> Unit
) : (String) -> Unit {
    override fun invoke(username: String) {
        openMentionProfile(onOpenProfile, username)
    }
}
