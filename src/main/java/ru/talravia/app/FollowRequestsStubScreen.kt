/*
 * Shows the pending follow requests for one account as a list, along with the screen's fixed texts
 * and small helpers the list rows use. The screen builds a notifications client from the given
 * endpoints. It loads the requests once per userId into two pieces of state, the list itself and a
 * ScreenState, and derives one status line from the latter. The rows are drawn by
 * FollowRequestsItemContent, which gets the state holders themselves (list, screen state, the sets
 * of ids being confirmed or deleted) together with the client and the coroutine scope.
 */
package ru.talravia.app

import android.content.Context
import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.talravia.core.network.BackendEndpoints
import ru.talravia.core.network.BackendNotificationsApi
import ru.talravia.core.network.PublicUserSummary

/** What the follow-requests screen shows: loading, the requesters, or why they did not load. */
internal sealed interface ScreenState {
    data object Loading : ScreenState

    data class Success(val users: List<PublicUserSummary>) : ScreenState

    data class Error(val message: String) : ScreenState
}

/** Access token of the signed-in user for the follow-request calls; the backend takes none, so none is held. */
internal object TokenStore {
    /**
     * Always null, whatever account is signed in, so a caller must treat the token as absent.
     */
    fun getAccessToken(): String? = null
}

/** The app's string resource [resId]. */
internal fun talraviaUi(context: Context, @StringRes resId: Int): String = context.getString(resId)

/** Toast text for a confirm or delete of a follow request that did not go through. */
internal fun fromRequestsActionFailedMessage(context: Context): String = "Не удалось выполнить действие с заявкой"

/** Confirm button label; "..." while the confirm call runs. */
@Composable
internal fun RowScope.confirmLabel(isConfirming: Boolean) {
    Text(if (isConfirming) "..." else "Подтвердить", fontSize = 13.sp)
}

/** Delete button label; "..." while the delete call runs. */
@Composable
internal fun RowScope.deleteLabel(isDeleting: Boolean) {
    Text(if (isDeleting) "..." else "Удалить", fontSize = 13.sp)
}

/**
 * Follow requests to [userId]'s closed account: each requester's row opens their profile and
 * confirms or deletes the request.
 */
@Composable
internal fun FollowRequestsStubScreen(
    userId: String,
    baseUrl: String,
    wsUrl: String,
    webUrl: String,
    isDebug: Boolean,
    onBack: () -> Unit,
    onOpenProfile: (String) -> Unit,
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // Rebuilt only when one of the four endpoint inputs changes; userId is not a key, so switching
    // accounts keeps the same client.
    val notificationsApi = remember(baseUrl, wsUrl, webUrl, isDebug) {
        BackendNotificationsApi(BackendEndpoints(baseUrl, wsUrl, webUrl), isDebug)
    }
    // Keyed on userId: opening the screen for another account resets the list to empty and the
    // state to Loading before the new load runs. The two id sets below are not keyed and survive
    // such a switch.
    val users = remember(userId) { mutableStateOf(emptyList<PublicUserSummary>()) }
    val screenState = remember(userId) { mutableStateOf<ScreenState>(ScreenState.Loading) }
    val confirmingUserIds = remember { mutableStateOf(emptySet<String>()) }
    val deletingUserIds = remember { mutableStateOf(emptySet<String>()) }
    val muted = TalraviaAdaptiveColors.secondaryText()

    // Restarts whenever userId changes, cancelling any load still running. On failure the list
    // keeps what it held (empty after a reset) and only the state turns to Error. On success the
    // list and the Success state both take the same page of users.
    LaunchedEffect(userId) {
        notificationsApi.getFollowRequests(userId).fold(
            onSuccess = { page ->
                users.value = page.users
                screenState.value = ScreenState.Success(page.users)
            },
            onFailure = { screenState.value = ScreenState.Error("Не удалось загрузить заявки") },
        )
    }

    Column(modifier = Modifier.fillMaxSize()) {
        Row(modifier = Modifier.fillMaxWidth().padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Назад")
            }
            Text("Заявки на подписку", fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
        }
        // For example, Success with zero users gives "Нет заявок", while Success with three users
        // gives an empty string and so no text, leaving only the list.
        val message = when (val state = screenState.value) {
            ScreenState.Loading -> "Загрузка..."
            is ScreenState.Error -> state.message
            is ScreenState.Success -> if (state.users.isEmpty()) "Нет заявок" else ""
        }
        if (message.isNotEmpty()) {
            Text(
                message,
                color = muted,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 20.dp),
            )
        }
        // The rows come from users.value, not from the Success state, so the rows follow whatever
        // is written to the list.
        val items = users.value
        val itemContent = FollowRequestsItemContent(
            items, onOpenProfile, context, confirmingUserIds, deletingUserIds, coroutineScope, notificationsApi,
            userId, muted, users, screenState,
        )
        // weight(1f) gives the list the height left under the header and the status line. Keys are
        // the user ids, so each id must appear once in the page, since LazyColumn rejects
        // duplicate keys.
        LazyColumn(modifier = Modifier.fillMaxWidth().weight(1f)) {
            items(items.size, key = { items[it].id }) { index -> itemContent(this, index) }
        }
    }
}
