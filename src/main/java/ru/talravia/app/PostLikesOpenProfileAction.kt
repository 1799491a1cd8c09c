/*
 * Binds a username to a profile callback as a no-argument action.
 */
package ru.talravia.app

internal class PostLikesOpenProfileAction(
    private val onOpenProfile: (String) -> Unit,
    private val username: String
) : () -> Unit {
    override fun invoke() = onOpenProfile(username)
}
