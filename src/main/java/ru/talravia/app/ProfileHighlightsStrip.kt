/*
 * Draws a horizontally scrolling row of highlight chips, optionally led by a "+" chip, and turns
 * taps and long presses on them into the callbacks it is given. ProfileHighlightsStrip decides
 * whether anything is drawn and which handlers each chip gets. ProfileHighlightChip and
 * ProfileHighlightAddChip each draw a 64 dp circle in a 72 dp column and report clicks.
 */
package ru.talravia.app

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import ru.talravia.core.network.StoryHighlight

/**
 * The profile's row of highlights: an optional "+" chip first (own profile), then one chip per
 * highlight; a tap opens it, a long press (when handled) opens its menu. The own profile hands the
 * tap on as [onHighlightClick], the public profile as [onOpenHighlight].
 */
@Composable
internal fun ProfileHighlightsStrip(
    highlights: List<StoryHighlight>,
    modifier: Modifier = Modifier,
    showAddButton: Boolean = false,
    onAddClick: (() -> Unit)? = null,
    onHighlightLongClick: ((StoryHighlight) -> Unit)? = null,
    onHighlightClick: (StoryHighlight) -> Unit = {},
    onOpenHighlight: (StoryHighlight) -> Unit = onHighlightClick,
) {
    // With no highlights and no "+" chip nothing is emitted at all, so the caller's modifier and
    // padding take up no space.
    if (highlights.isEmpty() && !showAddButton) return
    LazyRow(
        modifier = modifier,
        contentPadding = PaddingValues(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        if (showAddButton) {
            // onAddClick may be null. The chip is still shown, and a tap on it then does nothing.
            item(key = "add") { ProfileHighlightAddChip(onClick = { onAddClick?.invoke() }) }
        }
        // Highlights are keyed by id, and LazyRow rejects duplicate keys, so ids must be unique
        // within the list. onOpenHighlight defaults to onHighlightClick, so a caller that passes
        // only one of them still gets taps.
        items(highlights, key = { it.id }) { highlight ->
            ProfileHighlightChip(
                highlight = highlight,
                onLongClick = onHighlightLongClick?.let { handler -> { handler(highlight) } },
                onClick = { onOpenHighlight(highlight) },
            )
        }
    }
}

/** One highlight: its cover in a circle and its title. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun ProfileHighlightChip(
    highlight: StoryHighlight,
    onLongClick: (() -> Unit)?,
    onClick: () -> Unit,
) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier.width(72.dp).combinedClickable(onLongClick = onLongClick, onClick = onClick),
    ) {
        // The grey circle acts as the placeholder. It shows when coverUrl is blank, and behind the
        // image until the image is drawn.
        Box(modifier = Modifier.size(64.dp).clip(CircleShape).background(Color.LightGray)) {
            if (highlight.coverUrl.isNotBlank()) {
                AsyncImage(
                    model = highlight.coverUrl,
                    contentDescription = highlight.title,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.size(64.dp),
                )
            }
        }
        // Long titles are cut to one line with an ellipsis, so every chip keeps the same height.
        Text(text = highlight.title, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/** The "+" chip that starts adding a story to a highlight. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun ProfileHighlightAddChip(onClick: () -> Unit) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier.width(72.dp).combinedClickable(onClick = onClick),
    ) {
        // Same 64 dp grey circle as a highlight chip, so the "+" chip lines up with the rest of
        // the row.
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier.size(64.dp).clip(CircleShape).background(Color.LightGray),
        ) { Text("+") }
        Text(text = "Новое", maxLines = 1)
    }
}
