package ru.talravia.app

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.navigation.NavHostController

/** The route a "message" push opens: the private chat of the signed-in user with the sender. */
internal const val CHAT_ROUTE = "chat/peer"

/** The query argument carrying the sender of a "message" push. */
internal const val CHAT_PEER_ARG = "peerUserId"

/**
 * Routes the pending social push for [currentUserId] through [SocialPushEffect], which reads the
 * session id and leaves it as it is.
 */
@Suppress("UNUSED_PARAMETER")
internal suspend fun MainActivity.syncSocialPush(
    navController: NavHostController,
    pendingSocialPush: State<SocialPushPayload?>,
    currentUserId: String?,
    onSessionUserId: (String) -> Unit,
) {
    SocialPushEffect(this, navController, pendingSocialPush, mutableStateOf(currentUserId.orEmpty()))()
}
