/*
 * Renders the red, 18sp semibold label of the profile's block button from relationState on each
 * recomposition. It offers unblocking only when the viewed user is marked blocked, and blocking
 * otherwise, including while the state is still null.
 */
package ru.talravia.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import ru.talravia.core.network.ProfileRelationState

@Composable
internal fun RowScope.PublicProfileBlockButtonText(
    relationState: MutableState<ProfileRelationState?>
) {
    Text(
        text = if (relationState.value?.isUserBlocked == true) "Разблокировать" else "Заблокировать",
        color = Color(0xFFFF3B30),
        fontSize = 18.sp,
        fontWeight = FontWeight.SemiBold,
    )
}
