/*
 * Passes a tapped mention's username to openMentionProfile along with the profile-opening
 * callback.
 */
package ru.talravia.app

private class OpenMentionProfile(
    private val onOpenProfile: (String) -> Unit,
) : (String) -> Unit {
    override fun invoke(username: String) {
        openMentionProfile(onOpenProfile, username)
    }
}
