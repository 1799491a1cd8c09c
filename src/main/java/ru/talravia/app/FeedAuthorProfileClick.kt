/*
 * Turns a profile-opening callback into a no-argument click action bound to one handle.
 */
package ru.talravia.app

internal class FeedAuthorProfileClick(
    private val onOpenProfile: (String) -> Unit,
    private val authorHandle: String,
) : () -> Unit {
    override fun invoke() {
        onOpenProfile(authorHandle)
    }
}
