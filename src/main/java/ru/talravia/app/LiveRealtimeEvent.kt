/*
 * The three kinds of update LiveRealtimeClient delivers: a comment, a viewer count, stream end.
 */
package ru.talravia.app

import ru.talravia.core.network.LiveComment

sealed interface LiveRealtimeEvent {
    data class Comment(val comment: LiveComment) : LiveRealtimeEvent
    data class Viewers(val count: Int) : LiveRealtimeEvent
    data object Ended : LiveRealtimeEvent
}
