/*
 * Draws a chat row on top of a strip of four colored action buttons, and lets a horizontal drag
 * slide the row left to uncover them. One Animatable holds the row's horizontal offset, from 0
 * (closed) down to minus the strip's width (fully open). Drag deltas snap that offset, while a
 * drag's end and changes of the shared key animate it. Coordination with other rows goes only
 * through openedRowKey: settling open reports this row's key, and an effect keyed on openedRowKey
 * slides the row back once the key names another row.
 */
package ru.talravia.app

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * A chat list row that slides left to reveal its actions (archive, pin, mute, delete). Only one row
 * is open at a time: the open row's key is hoisted as [openedRowKey], and a row whose key is not the
 * open one slides back. Tapping an action closes the row first.
 */
@Composable
internal fun ChatSwipeRevealRow(
    rowKey: String,
    swipeEnabled: Boolean,
    archiveLabel: String,
    pinLabel: String,
    muteLabel: String,
    onArchive: () -> Unit,
    onTogglePin: () -> Unit,
    onToggleMute: () -> Unit,
    onDelete: () -> Unit,
    openedRowKey: String?,
    onOpenedRowKeyChange: (String?) -> Unit,
    content: @Composable () -> Unit,
) {
    // Four buttons of 76dp give a strip of 304dp; revealPx is that width in pixels, so at density
    // 2.5 it is 760px.
    val actionWidth = 76.dp
    val revealPx = with(LocalDensity.current) { (actionWidth * 4).toPx() }
    // Keyed on rowKey so that a composable slot reused for another chat starts closed instead of
    // inheriting this row's offset.
    val offsetX = remember(rowKey) { Animatable(0f) }
    // animateTo and snapTo are suspending, but the drag callbacks and click handlers are not, so
    // they launch into this scope.
    val scope = rememberCoroutineScope()
    // Another row opening (or the list clearing the key) slides this one back.
    LaunchedEffect(openedRowKey, swipeEnabled) {
        // Also closes the row when swiping is turned off; the offset check skips an animation on
        // rows that are already closed.
        if ((openedRowKey != rowKey || !swipeEnabled) && offsetX.value != 0f) offsetX.animateTo(0f)
    }
    // With the End arrangement below, the buttons line up at the row's right edge in this order:
    // archive leftmost and delete at the far right, under the point where a drag starts
    // uncovering.
    val actions = listOf(
        Triple(archiveLabel, Color(0xFF8E8E93), onArchive),
        Triple(pinLabel, Color(0xFF34C759), onTogglePin),
        Triple(muteLabel, Color(0xFFFF9500), onToggleMute),
        Triple("Удалить", Color(0xFFFF3B30), onDelete),
    )
    Box(modifier = Modifier.fillMaxWidth()) {
        // Drawn first in the Box, so the content box drawn after it covers the strip;
        // matchParentSize makes the buttons as tall as the content.
        Row(modifier = Modifier.matchParentSize(), horizontalArrangement = androidx.compose.foundation.layout.Arrangement.End) {
            actions.forEach { (label, color, action) ->
                Box(
                    modifier = Modifier
                        .width(actionWidth)
                        .fillMaxHeight()
                        .background(color)
                        .clickable(enabled = swipeEnabled) {
                            // The close runs in a coroutine, so action() is called at once,
                            // without waiting for the slide-back animation.
                            scope.launch { resetSwipeOffset(offsetX, onOpenedRowKeyChange) }
                            action()
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    Text(label, color = Color.White, fontSize = 12.sp)
                }
            }
        }
        // The offset lambda reads offsetX during layout, so each drag step moves the content
        // without recomposing the row.
        Box(
            modifier = Modifier
                .offset { IntOffset(offsetX.value.roundToInt(), 0) }
                .pointerInput(rowKey, swipeEnabled) {
                    // The pointerInput keys restart this block when swipeEnabled changes, so a
                    // disabled row installs no drag detector at all.
                    if (!swipeEnabled) return@pointerInput
                    // Each drag delta is added to the offset and clamped to [-revealPx, 0]. At
                    // revealPx 760, an offset of -700 dragged by -100 stops at -760, and a
                    // rightward drag on a closed row stays at 0. When the drag ends, the half-way
                    // mark of -380 decides the result: -400 opens the row and -300 closes it.
                    detectHorizontalDragGestures(
                        onDragEnd = {
                            scope.launch {
                                // Past half the actions' width the row stays open, else it closes.
                                if (offsetX.value < -revealPx / 2) {
                                    // The row settles fully open before its key is published, and
                                    // publishing the key makes every other row's effect slide that
                                    // row closed.
                                    offsetX.animateTo(-revealPx)
                                    onOpenedRowKeyChange(rowKey)
                                } else {
                                    resetSwipeOffset(offsetX, onOpenedRowKeyChange)
                                }
                            }
                        },
                    ) { _, dragAmount ->
                        scope.launch { offsetX.snapTo((offsetX.value + dragAmount).coerceIn(-revealPx, 0f)) }
                    }
                },
        ) {
            content()
        }
    }
}
