/*
 * Renders the stored location label as one pin-marked info row on a pale red background inside a
 * lazy list item.
 */
package ru.talravia.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class SearchMapEventLocationContent(
    private val locationLabel: String
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        SearchMapEventInfoRow(Color(0xFFFFD2CD), "📍", locationLabel)
    }
}
