/*
 * Draws one bottom-bar tab as a Box that holds the tab's icon, or a 30 dp round avatar for the
 * Profile tab when an avatar URL is given, with a count badge over its top-end corner on the Chats
 * tab. The caller passes the tab, the raw chats count, the avatar URL and the style flag, and
 * invoke works out the title, the clamped count and the badge text from them on each composition.
 */
package ru.talravia.app

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

internal class MainBottomBarTabContent(
    private val tab: MainTab,
    private val chatsBadgeCount: Int,
    private val currentAvatarUrl: String?,
    private val isDarkStyle: Boolean,
) {
    @Composable
    operator fun invoke() {
        val title: String = iosL10n(tab.titleKey)
        // Negative counts are clamped to 0 so they never show a badge: a count of -3 becomes 0,
        // and showBadge is then false.
        val badgeCount: Int = chatsBadgeCount.coerceAtLeast(0)
        // Only the Chats tab shows a badge, so every other tab ignores chatsBadgeCount.
        val showBadge: Boolean = (tab == MainTab.Chats)
                && (badgeCount > 0)
        // Counts above 99 collapse to a fixed label, so the badge holds at most three characters:
        // 150 shows "99+", while 99 shows "99".
        val badgeText: String = if (badgeCount > 99) "99+" else badgeCount.toString()
        val avatarUrl: String? = currentAvatarUrl
        Box {
            if (tab == MainTab.Profile && avatarUrl != null) {
                val imageModel: Any? = rememberHighQualityImageModel(avatarUrl, 30.dp)
                // Only the dark style adds a thin white ring at 65% alpha around the clipped
                // circle, and the light style shows the bare round image.
                val avatarModifier: Modifier = if (isDarkStyle) {
                    Modifier.width(30.dp).height(30.dp).clip(CircleShape)
                        .border(1.dp, Color.White.copy(alpha = 0.65f), CircleShape)
                } else {
                    Modifier.width(30.dp).height(30.dp).clip(CircleShape)
                }
                // When no image model comes back for the URL, the tab falls back to the same 28 dp
                // icon that the other tabs use.
                if (imageModel != null) {
                    AsyncImage(
                        model = imageModel,
                        contentDescription = "Профиль",
                        modifier = avatarModifier,
                        contentScale = ContentScale.Crop
                    )
                } else {
                    Icon(
                        imageVector = tab.icon,
                        contentDescription = title,
                        modifier = Modifier.width(28.dp).height(28.dp)
                    )
                }
            } else {
                Icon(
                    imageVector = tab.icon,
                    contentDescription = title,
                    modifier = Modifier.width(28.dp).height(28.dp)
                )
            }
            // The badge comes after the icon in the Box, so it is drawn above it, and the offset
            // moves it 8 dp right and 5 dp up past the icon's top-end corner.
            if (showBadge) {
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .offset(8.dp, (-5).dp)
                        .clip(CircleShape)
                        .background(Color(0xFFFF3B30))
                        .padding(horizontal = 5.dp, vertical = 1.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = badgeText,
                        color = Color.White,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1
                    )
                }
            }
        }
    }

}
