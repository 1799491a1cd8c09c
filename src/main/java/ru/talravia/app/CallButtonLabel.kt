/*
 * Composable label for an invite button, chosen from two flags. alreadyInCall is checked first, so
 * it wins when both flags are true.
 */
package ru.talravia.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class CallButtonLabel(
    private val alreadyInCall: Boolean,
    private val callIsFull: Boolean,
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Text(
            if (alreadyInCall) {
                "В звонке"
            } else if (callIsFull) {
                "Полный"
            } else {
                "Пригласить"
            },
        )
    }
}
