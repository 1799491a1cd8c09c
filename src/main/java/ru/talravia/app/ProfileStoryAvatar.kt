/*
 * Draws a 96 dp clickable circle holding a profile photo. When the profile has stories, a 3 dp
 * ring is drawn at its edge and the photo is inset 5 dp inside the ring; otherwise the photo fills
 * the whole circle.
 */
package ru.talravia.app

import androidx.compose.foundation.border
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

/**
 * A profile's round avatar, ringed in [storyRingColor] while it has stories (red while live);
 * a blank [avatarUrl] shows a person icon.
 */
@Composable
internal fun ProfileStoryAvatar(
    avatarUrl: String,
    hasProfileStories: Boolean,
    hasActiveLive: Boolean,
    storyRingColor: Color,
    onClick: () -> Unit,
) {
    // Live only changes the ring's colour: without stories no ring is drawn at all, even while
    // live.
    val ring = if (hasActiveLive) Color(0xFFFF3B30) else storyRingColor
    // Modifier order matters here: the outer clip bounds the border and the click ripple, the
    // padding opens the gap, and the second clip rounds the inset photo, so with stories the photo
    // is 86 dp across.
    Box(
        modifier = Modifier
            .size(96.dp)
            .clip(CircleShape)
            .then(if (hasProfileStories) Modifier.border(3.dp, ring, CircleShape) else Modifier)
            .clickable(onClick = onClick)
            .padding(if (hasProfileStories) 5.dp else 0.dp)
            .clip(CircleShape)
            .background(TalraviaAdaptiveColors.surfaceVariant()),
        contentAlignment = Alignment.Center,
    ) {
        if (avatarUrl.isNotBlank()) {
            AsyncImage(
                model = avatarUrl,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        } else {
            Icon(Icons.Filled.Person, contentDescription = null, modifier = Modifier.size(48.dp))
        }
    }
}
