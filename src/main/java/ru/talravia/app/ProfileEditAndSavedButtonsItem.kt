/*
 * Draws one lazy-list row with two outlined buttons side by side: a wide text button and a square
 * bookmark icon button. The class holds only a border color and two callbacks, and Content wires
 * each callback to one button's click, so the caller decides what each press opens. Both buttons
 * share a 50dp height, 11dp corners and a 1dp border, so changing one without the other breaks
 * their visual match.
 */
package ru.talravia.app

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class ProfileEditAndSavedButtonsItem(
    private val strokeGray: androidx.compose.ui.graphics.Color,
    private val onOpenEditProfile: () -> Unit,
    private val onOpenSavedPosts: () -> Unit,
) {
    /**
     * Declared as a LazyItemScope extension, so it is called from inside a lazy list item block
     * with this object also in scope.
     */
    @Composable
    fun LazyItemScope.Content() {
                        // Width example: in a 360dp-wide list the 16dp side padding leaves 328dp,
                        // and after the 10dp gap and the 50dp square the text button gets 268dp.
                        // Top alignment has no visible effect while both children stay 50dp tall.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 16.dp, vertical = 10.dp),
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // weight(1f) gives this box all the width the square leaves over. clip
                            // comes before border and clickable so the press ripple stays inside
                            // the rounded corners instead of showing as a rectangle.
                            Box(
                                modifier = Modifier
                                    .weight(1f)
                                    .height(50.dp)
                                    .clip(RoundedCornerShape(11.dp))
                                    .border(1.dp, strokeGray, RoundedCornerShape(11.dp))
                                    .clickable { onOpenEditProfile() },
                                contentAlignment = Alignment.Center,
                            ) {
                                Text(
                                    "Изменить профиль",
                                    style = MaterialTheme.typography.titleLarge,
                                    fontWeight = FontWeight.SemiBold,
                                )
                            }

                            // Fixed at 50 by 50 so it stays square at any row width, with the same
                            // modifier order as the edit button.
                            Box(
                                modifier = Modifier
                                    .width(50.dp)
                                    .height(50.dp)
                                    .clip(RoundedCornerShape(11.dp))
                                    .border(1.dp, strokeGray, RoundedCornerShape(11.dp))
                                    .clickable { onOpenSavedPosts() },
                                contentAlignment = Alignment.Center,
                            ) {
                                // The content description is the only label screen readers get for
                                // this icon-only button. The tint comes from the app palette, not
                                // from strokeGray.
                                Icon(
                                    imageVector = Icons.Filled.Bookmark,
                                    contentDescription = "Сохранённые публикации",
                                    tint = TalraviaAdaptiveColors.primaryText(),
                                )
                            }
                        }
    }
}
