/*
 * Shows the follow-requests screen message, centered and full width, in the muted color.
 */
package ru.talravia.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

@Composable
private fun LazyItemScope.FollowRequestsTitleText(screenState: MutableState<String>, muted: Color) {
    // Reading screenState.value here makes this item recompose whenever the message changes, for
    // example to the empty-list text.
    Text(
        screenState.value,
        color = muted,
        textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 20.dp),
    )
}
