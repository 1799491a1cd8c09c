package ru.talravia.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Renders the bottom bar of a public profile for the signed-in viewer, with Profile as the
 * selected tab.
 */
private class PublicProfileBottomBarContent(
    private val viewerUserId: String,
    private val onOpenMainTab: ((String) -> Unit)?,
    private val openReelsOverlay: MutableState<ProfileReelsOverlayState?>,
    private val viewerAvatarUrl: MutableState<String?>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The bottom bar is hidden while the reels overlay is open or no viewer is signed in
        if (viewerUserId.isNotBlank() && openReelsOverlay.value == null) {
            // A null onOpenMainTab makes tab taps do nothing.
            MainBottomBar(MainTab.Profile, viewerAvatarUrl.value, 0) { tab: MainTab ->
                onOpenMainTab?.invoke(mainTabToRouteName(tab))
            }
        }
    }
}
