/*
 * Asks the backend to toggle the like on a reel and writes the returned liked flag and like count
 * into maps keyed by reel id. The server's values replace the local ones; nothing is flipped on
 * the device.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendReelsApi
import ru.talravia.core.network.ReelFeedItem

internal suspend fun likeToggle(

    reelsApi: BackendReelsApi,

    reel: ReelFeedItem,

    userId: String,

    likeStates: MutableState<Map<String, Boolean>>,

    likeCounts: MutableState<Map<String, Int>>,

    context: Context,

    likeInFlightIds: MutableState<Set<String>>

) {

    try {

        val result = reelsApi.toggleLike(reel.id, userId)

        if (result.isSuccess) {

            val likeState = result.getOrThrow()

            likeStates.value = likeStates.value + (reel.id to likeState.liked)

            // Negative counts from the server are clamped, so a returned -1 is stored as 0.
            likeCounts.value = likeCounts.value + (reel.id to likeState.likesCount.coerceAtLeast(0))

        } else {

            toast(context, "Ошибка лайка")

        }

    } finally {

        // The reel id is released from the in-flight set on success, on failure and on a thrown
        // exception.
        likeInFlightIds.value = likeInFlightIds.value - reel.id

    }

}
