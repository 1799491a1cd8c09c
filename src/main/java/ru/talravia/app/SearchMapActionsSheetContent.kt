/*
 * Builds the body of an event actions sheet: a row that opens the event's external link, shown
 * only when the event has a non-blank URL, then a cancel row that is always shown. Both rows close
 * the sheet by writing false to the shared visibility state, so the caller decides when the sheet
 * appears and reads that state to hide it.
 */
package ru.talravia.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.talravia.core.network.EventDetails

@Composable
internal fun ColumnScope.SearchMapActionsSheetContent(
    activeEventDetails: EventDetails?,
    context: Context,
    isEventActionsVisible: MutableState<Boolean>
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp)
            .padding(bottom = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // A null event, a null URL or a blank URL all give null here, so only the cancel row is
        // shown.
        val externalUrl = activeEventDetails?.url?.takeIf { it.isNotBlank() }
        if (externalUrl != null) {
            // Keyed on the URL and context so the click handler is rebuilt when either one
            // changes.
            val onOpenLink: () -> Unit = remember(externalUrl, context) {
                {
                    // Hidden before the launch attempt, so the sheet closes even when opening the
                    // link fails.
                    isEventActionsVisible.value = false
                    val normalizedUrl = if (
                        externalUrl.startsWith("http://") || externalUrl.startsWith("https://")
                    ) {
                        externalUrl
                    } else {
                        "https://$externalUrl"
                    }
                    // Any exception from starting the activity, such as no app able to handle the
                    // view intent, is caught and shown as a short toast instead of crashing.
                    runCatching {
                        // The new-task flag lets the activity start from a context that is not an
                        // activity.
                        context.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(normalizedUrl)
                            ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        )
                    }.onFailure {
                        Toast.makeText(
                            context,
                            "Не удалось открыть ссылку",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
            SearchMapSheetRowAction(
                label = "Открыть ссылку",
                onClick = onOpenLink
            )
        }
        // Cancel only hides the sheet and does nothing else.
        val onCancel: () -> Unit = remember {
            {
                isEventActionsVisible.value = false
            }
        }
        SearchMapSheetRowAction(
            label = "Отмена",
            onClick = onCancel
        )
    }
}
