/*
 * Chooses the bottom bar icon for a main tab: Profile shows the current avatar URL as a cropped
 * circular image, and every other case shows the tab's own icon with its title as the description.
 */
package ru.talravia.app

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

internal class SearchMapMainBottomBarIconContent(
    private val tab: SearchMapMainTab,
    private val currentAvatarUrl: String?
) {
    @Composable
    operator fun invoke() {
        // A null, empty or whitespace-only avatar URL makes the Profile tab fall back to its
        // standard icon.
        if (tab == SearchMapMainTab.Profile && !currentAvatarUrl.isNullOrBlank()) {
            // The avatar is 30dp against 28dp for icons and is cropped to fill the circle.
            AsyncImage(
                model = currentAvatarUrl,
                contentDescription = "Профиль",
                modifier = Modifier
                    .width(30.dp)
                    .height(30.dp)
                    .clip(CircleShape),
                contentScale = ContentScale.Crop
            )
        } else {
            Icon(tab.icon, tab.title, modifier = Modifier.width(28.dp).height(28.dp))
        }
    }
}
