/*
 * Composable lazy-list item that shows one muted status line when the chat list is empty. It picks
 * the text from the search query, the archive and calls modes, and the matching loading or error
 * states. All of these are read when the item is composed.
 */
package ru.talravia.app

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class ChatsEmptyStateText(
    private val muted: Color,
    private val query: MutableState<String>,
    private val isArchiveMode: MutableState<Boolean>,
    private val isCallsMode: MutableState<Boolean>,
    private val callsHistoryError: MutableState<String?>,
    private val isCallsHistoryLoading: MutableState<Boolean>,
    private val chatsState: MutableState<String>,
    private val messageSearchError: MutableState<String?>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
                Text(
                    text = if (query.value.isBlank()) {
                        if (isArchiveMode.value) {
                            "В архиве пока нет чатов"
                        } else if (isCallsMode.value) {
                            // A calls-history error takes precedence over the loading flag. For
                            // example, a null error with loading true gives the loading text, and
                            // a null error with loading false gives the no-calls text.
                            callsHistoryError.value ?: if (isCallsHistoryLoading.value) "Загрузка звонков..." else "Звонков пока нет"
                        } else {
                            chatsState.value
                        }
                    } else {
                        // With a non-blank query, archive mode is not consulted. Calls mode shows
                        // the calls error, every other mode shows the message-search error, and
                        // each falls back to the not-found text.
                        if (isCallsMode.value) {
                            callsHistoryError.value ?: "Ничего не найдено."
                        } else {
                            messageSearchError.value ?: "Ничего не найдено."
                        }
                    },
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 16.dp),
                    color = muted,
                    style = MaterialTheme.typography.bodyMedium
                )
    }
}
