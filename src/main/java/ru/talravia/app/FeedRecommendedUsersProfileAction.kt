/*
 * Binds a recommended user to onOpenProfile as a no-argument action passing that user.
 */
package ru.talravia.app

import ru.talravia.core.network.PublicUserSummary

private class FeedRecommendedUsersProfileAction(
    private val onOpenProfile: (PublicUserSummary) -> Unit,
    private val user: PublicUserSummary,
) : Function0<Unit> {
    override fun invoke() {
        onOpenProfile(user)
    }
}
