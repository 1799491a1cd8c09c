/*
 * Lays out the feed's top row: the create button on the left, the app title in the middle and the
 * notifications button on the right.
 */
package ru.talravia.app

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The feed's top bar: the "+" (create) button, the title and the notifications button. */
@Composable
internal fun FeedTopBarIOS(
    onCreateClick: () -> Unit,
    onNotificationsClick: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(onClick = onCreateClick) { Icon(Icons.Filled.Add, "create") }
        // Two equal-weight spacers split the leftover width evenly, so the title stays centred
        // between the two buttons, which have the same default IconButton size.
        Spacer(modifier = Modifier.weight(1f))
        Text(text = "Talravia", fontWeight = FontWeight.Bold, fontSize = 20.sp)
        Spacer(modifier = Modifier.weight(1f))
        // The icon descriptions are the text accessibility services read for these buttons.
        IconButton(onClick = onNotificationsClick) { Icon(Icons.Filled.Notifications, "notifications") }
    }
}
