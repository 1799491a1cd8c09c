/*
 * Button-row content that shows the caller's actionLabel text unchanged, whatever the row scope
 * holds.
 */
package ru.talravia.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class ChatHeaderActionLabel(private val actionLabel: String) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(p1: RowScope) {
        Text(actionLabel)
    }
}
