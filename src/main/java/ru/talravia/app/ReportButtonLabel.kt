package ru.talravia.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** Label of the report action in a public profile's actions sheet, in the same red as the block label. */
@Composable
internal fun RowScope.reportButtonLabel() {
    Text(
        text = "Пожаловаться",
        color = Color(0xFFFF3B30),
        fontSize = 18.sp,
        fontWeight = FontWeight.SemiBold,
    )
}

/** Label of the close button under a public profile's actions sheet. */
@Composable
internal fun RowScope.closeButtonLabel() {
    Text(
        text = "Закрыть",
        color = TalraviaAdaptiveColors.primaryText(),
        fontSize = 18.sp,
        fontWeight = FontWeight.SemiBold,
    )
}
