/*
 * Draws the top of a search screen as one lazy list item: a header row with a round QR button on
 * the left, a centred title and a round map button on the right, then a single-line search field.
 * The item keeps no state of its own. The query text, the field's focus flag and the QR-scan flag
 * are MutableState objects passed in by the caller, so whatever reads them elsewhere sees the
 * values this item writes. The QR button hands its inputs to searchStubScreenLaunchQrScanner,
 * while the map button calls onOpenMap directly.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.FmdGood
import androidx.compose.material.icons.outlined.QrCode
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendUserApi

/**
 * The color parameter fills both round buttons and the search field's container, while muted only
 * tints the field's placeholder text.
 */
@Composable
internal fun LazyItemScope.SearchStubScreenLazyItem(
    color: Color,
    query: MutableState<String>,
    context: Context,
    coroutineScope: CoroutineScope,
    userApi: BackendUserApi,
    userId: String,
    onOpenProfile: (String) -> Unit,
    onOpenMap: () -> Unit,
    isQrScanInFlight: MutableState<Boolean>,
    searchFieldFocused: MutableState<Boolean>,
    muted: Color
) {
    // The bottom padding is 12dp against 20dp on the other sides, and the header and the field are
    // spaced 14dp apart.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 20.dp, top = 20.dp, end = 20.dp, bottom = 12.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // Header row: QR scanner button, title, map button
        Box(modifier = Modifier.fillMaxWidth()) {
            // The 56dp square is clipped to a circle before background and clickable, so both the
            // fill and the press indication are drawn inside the circle.
            Box(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .width(56.dp)
                    .height(56.dp)
                    .clip(CircleShape)
                    .background(color)
                    .clickable {
                        // Everything the scanner flow may need is passed in here, including the
                        // isQrScanInFlight state and the onOpenProfile callback.
                        searchStubScreenLaunchQrScanner(
                            context,
                            isQrScanInFlight,
                            coroutineScope,
                            userApi,
                            userId,
                            onOpenProfile
                        )
                    },
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    Icons.Outlined.QrCode,
                    contentDescription = "QR-код",
                    tint = TalraviaAdaptiveColors.primaryText()
                )
            }
            // The title is centred in the full-width Box rather than placed between the buttons,
            // so it stays centred on the row whatever width the buttons take.
            Text(
                "Поиск",
                modifier = Modifier.align(Alignment.Center),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.headlineMedium
            )
            // This button mirrors the QR button at the other edge, and onOpenMap is passed
            // straight in as the click handler.
            Box(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .width(56.dp)
                    .height(56.dp)
                    .clip(CircleShape)
                    .background(color)
                    .clickable(onClick = onOpenMap),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    Icons.Outlined.FmdGood,
                    contentDescription = "Карта",
                    tint = TalraviaAdaptiveColors.primaryText()
                )
            }
        }
        // The field is controlled: it shows searchStubScreenQuery(query), and each edit goes back
        // through searchStubScreenSetQuery, so typing has no visible effect unless that state
        // changes. Focus changes are copied into searchFieldFocused. All three border colours are
        // transparent, so the field looks like a filled rounded rectangle in color, and the search
        // icon has no content description.
        OutlinedTextField(
            value = searchStubScreenQuery(query),
            onValueChange = { searchStubScreenSetQuery(query, it) },
            modifier = Modifier
                .fillMaxWidth()
                .onFocusChanged { focusState ->
                    searchStubScreenSetFocused(searchFieldFocused, focusState.isFocused)
                },
            placeholder = {
                Text("Поиск", color = muted)
            },
            leadingIcon = {
                Icon(Icons.Outlined.Search, contentDescription = null)
            },
            singleLine = true,
            shape = RoundedCornerShape(18.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedContainerColor = color,
                unfocusedContainerColor = color,
                disabledContainerColor = color,
                focusedBorderColor = Color.Transparent,
                unfocusedBorderColor = Color.Transparent,
                disabledBorderColor = Color.Transparent
            )
        )
    }
}
