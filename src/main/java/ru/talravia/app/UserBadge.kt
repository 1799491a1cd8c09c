/*
 * Draws at most one status icon for a user from two flags, picking an admin or verified glyph and
 * sizing it with the given Dp.
 */
package ru.talravia.app

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GppGood
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun TalraviaUserBadgeIcon(
    isVerified: Boolean,
    isAdmin: Boolean,
    size: Dp = 18.dp,
    modifier: Modifier = Modifier,
) {
    // The admin badge takes precedence over the verified badge.
    when {
        // The size is chained after the caller's modifier, so both apply to the same icon.
        isAdmin -> Icon(
            imageVector = Icons.Filled.GppGood,
            contentDescription = "Админ",
            modifier = modifier.size(size),
            tint = Color(0xFFFF952B),
        )
        // Reached only when isAdmin is false; if both flags are false, no branch matches and
        // nothing is drawn.
        isVerified -> Icon(
            imageVector = Icons.Filled.Verified,
            contentDescription = "Подтверждён",
            modifier = modifier.size(size),
            tint = Color(0xFF0A84FF),
        )
    }
}
