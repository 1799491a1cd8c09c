/*
 * Extends a comparator of participant ids with a secondary order read from the shared participants
 * map at compare time, so a sort uses whatever the map holds when it runs.
 */
package ru.talravia.app

import androidx.compose.runtime.MutableState
import ru.talravia.core.network.PublicUserSummary

// Breaks ties by the participant's lowercased username, missing ones sorting as "".
private fun <T> Comparator<T>.thenBy(
    participantsByIdState: MutableState<Map<String, PublicUserSummary>>
): Comparator<T> {
    return Comparator<T> { left, right ->
        val first = this.compare(left, right)
        // A non-zero primary result decides the order on its own, so the map is read only for
        // ties.
        if (first != 0) {
            first
        } else {
            // Example: on a primary tie, usernames "Bob" and "alice" compare as "bob" against
            // "alice", so the id for alice sorts first, and an id that is missing from the map
            // sorts before both.
            val leftUsername = participantsByIdState.value[left as String]?.username
                ?.lowercase().orEmpty()
            val rightUsername =
                participantsByIdState.value[right as String]?.username
                    ?.lowercase().orEmpty()
            compareValues(leftUsername, rightUsername)
        }
    }
}
