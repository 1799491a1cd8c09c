/*
 * Renders the invite button's label in white semibold 18sp text, switching to the in-progress
 * wording while either the invite submission or a group member update is running.
 */
package ru.talravia.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
private fun RowScope.InviteMembersButtonLabel(isInviteMembersSubmitting: MutableState<Boolean>, isGroupMembersUpdateInFlight: MutableState<Boolean>) {
    // Either flag alone shows the in-progress text, and reading both values subscribes the label
    // to them, so it recomposes when either changes.
    Text(text = if (isInviteMembersSubmitting.value || isGroupMembersUpdateInFlight.value) "Приглашаем..." else "Пригласить",
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.SemiBold)
}
