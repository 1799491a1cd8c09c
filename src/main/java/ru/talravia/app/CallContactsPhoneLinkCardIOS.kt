/*
 * Draws a rounded card whose text and single button both switch on [granted], so one card serves
 * before and after the contacts permission. The card holds no state; asking for the permission and
 * opening the settings stay with the caller and arrive as callbacks.
 */
package ru.talravia.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The calls mode's contacts card: without the contacts permission it asks for it; with it, it
 * points to linking a phone number in the settings.
 */
@Composable
internal fun CallContactsPhoneLinkCardIOS(
    granted: Boolean,
    onRequestPermission: () -> Unit,
    onOpenSettings: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(TalraviaAdaptiveColors.fieldBackground())
            .padding(16.dp),
    ) {
        Text(
            if (granted) "Привяжите номер телефона, чтобы друзья из контактов нашли вас" else "Разрешите доступ к контактам, чтобы видеть звонки друзей",
            color = TalraviaAdaptiveColors.primaryText(),
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium,
        )
        // The button's callback is picked by the same flag as the text above it, so label and
        // action always agree: granted opens the settings, otherwise the permission is requested.
        TextButton(onClick = if (granted) onOpenSettings else onRequestPermission) {
            Text(if (granted) "Привязать номер" else "Разрешить доступ")
        }
    }
}
