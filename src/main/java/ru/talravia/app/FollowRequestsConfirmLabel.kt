/*
 * Confirm button label, swapped for an ellipsis while the confirmation call runs.
 */
package ru.talravia.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

@Composable
private fun RowScope.FollowRequestsConfirmLabel(confirmInProgress: Boolean) {
    Text(if (confirmInProgress) "..." else "Confirm", fontSize = 12.sp)
}
