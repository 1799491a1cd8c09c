/*
 * Draws one cell of an image grid: a cropped gallery image with a round badge that shows whether
 * the image is selected and its place in the selection order. The class holds the list of all
 * image URIs, a shared snapshot list of selected URIs and a status text state. Each call takes a
 * grid index, finds that URI's position in the selected list, and draws the cell from that
 * position. A tap passes the position, the shared list, the URI and the status state to
 * imageClickAction.
 */
package ru.talravia.app

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

private class SelectedImageGridItem(
    private val items: List<Uri>,
    private val selectedImageUris: androidx.compose.runtime.snapshots.SnapshotStateList<Uri>,
    private val statusText: androidx.compose.runtime.MutableState<String>
) {


    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // The index must lie within items, or the list lookup throws.
        val uri = items[index]
        // indexOf gives -1 for an unselected URI; otherwise it gives the zero-based selection
        // order, so the third selected image gets 2 and its badge shows "3". Reading this snapshot
        // list during composition makes the cell recompose when the selection changes.
        val selectionIndex = selectedImageUris.indexOf(uri)

        Box(
            modifier = Modifier
                .height(136.dp)
                .clickable(
                    onClick = remember(selectionIndex, uri) {
                        // The lambda is remembered per selectionIndex and uri, so it is rebuilt
                        // when either changes and a tap never receives an outdated selection
                        // position.
                        imageClickAction(selectionIndex, selectedImageUris, uri, statusText)
                    }
                ),
            contentAlignment = Alignment.TopStart
        ) {
            AsyncImage(
                model = uri,
                contentDescription = "Изображение из галереи",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )

            // Circular indicator in the top-right corner indicating selection state and order
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(10.dp)
                    .size(30.dp)
                    .clip(CircleShape)
                    .background(
                        if (selectionIndex >= 0) Color(0xFF0A84FF) else Color.Black.copy(
                            alpha = 0.18f
                        )
                    )
                    .border(2.dp, Color.White, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                // An unselected cell shows empty text, leaving only the translucent dark circle.
                Text(
                    text = if (selectionIndex >= 0) "${selectionIndex + 1}" else "",
                    color = Color.White,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }

}
