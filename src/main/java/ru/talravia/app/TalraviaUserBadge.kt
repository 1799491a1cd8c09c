package ru.talravia.app

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Marks beside a user name: a blue check for a verified user and a star for an admin. Draws
 * nothing when neither flag is set.
 */
@Composable
internal fun TalraviaUserBadge(
    isVerified: Boolean,
    isAdmin: Boolean,
    modifier: Modifier = Modifier,
    iconSize: Dp = 14.dp,
) {
    if (!isVerified && !isAdmin) return
    Row(modifier = modifier) {
        if (isVerified) {
            Icon(Icons.Filled.CheckCircle, "verified", Modifier.size(iconSize), tint = Color(0xFF3A7BFA))
        }
        if (isAdmin) {
            Icon(Icons.Filled.Star, "admin", Modifier.size(iconSize), tint = Color(0xFFF5A623))
        }
    }
}
