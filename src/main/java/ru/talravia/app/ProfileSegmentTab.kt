/*
 * Draws one clickable icon tab for a profile's content tabs. Selection switches the icon tint
 * between two adaptive colors.
 */
package ru.talravia.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** One icon tab of a profile's content tabs; the selected one is drawn in the primary text color. */
@Composable
internal fun ProfileSegmentTab(
    icon: ImageVector,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    iconSize: Dp = 30.dp,
) {
    // The caller's modifier is applied before clickable and padding, so the 8 dp vertical padding
    // sits inside the click target and the whole padded box responds to taps.
    Box(
        modifier = modifier
            .clickable(onClick = onClick)
            .padding(vertical = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The icon has no contentDescription, so the tab has no spoken label of its own. Its size
        // defaults to 30 dp unless the caller passes another.
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(iconSize),
            tint = if (selected) TalraviaAdaptiveColors.primaryText() else TalraviaAdaptiveColors.inactiveIcon(),
        )
    }
}
