/*
 * Holds one fixed label string and draws it as plain Text, callable only from a row scope.
 */
package ru.talravia.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class ForwardTargetExtraActionLabel(
    private val extraActionLabel: String,
) {
    @Composable
    fun RowScope.Content() {
        Text(
            text = extraActionLabel,
        )
    }
}
