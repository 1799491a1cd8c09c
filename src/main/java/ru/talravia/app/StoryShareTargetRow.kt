/*
 * A row of the story share sheet and the action it runs when tapped. The sheet's selection is one
 * shared set of target keys. ShareTargetToggle adds its target's key to that set or removes it.
 * StoryShareTargetRow draws a row, takes its tick state from the caller, and runs the same toggle
 * from a tap on the row or on the checkbox.
 */
package ru.talravia.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

/** Ticks or unticks one share target, bound to it so a row can remember it. */
internal class ShareTargetToggle(
    private val selectedShareKeys: MutableState<Set<String>>,
    private val target: StoryShareTarget,
) : () -> Unit {
    /**
     * The set is read-only, so each toggle assigns a new set to the state, and that assignment is
     * what lets Compose see the change.
     */
    override fun invoke() {
        val keys = selectedShareKeys.value
        // For example, with {"private:a"} and target key "group:b", the result is {"private:a",
        // "group:b"}; a second call gives back {"private:a"}.
        selectedShareKeys.value = if (target.key in keys) keys - target.key else keys + target.key
    }
}

/** One chat in the story share sheet: avatar, title and a tick; a tap toggles it. */
@Composable
internal fun StoryShareTargetRow(target: StoryShareTarget, selected: Boolean, onToggle: () -> Unit) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.fillMaxWidth().clickable(onClick = onToggle).padding(vertical = 6.dp),
    ) {
        // With no avatar URL, the image is left out and the title starts at the row's edge.
        if (!target.avatarUrl.isNullOrBlank()) {
            AsyncImage(model = target.avatarUrl, contentDescription = null, modifier = Modifier.size(36.dp).clip(CircleShape))
        }
        // The tick is added for a verified target or an admin.
        Text(
            text = target.title + if (target.isVerified || target.isAdmin) " ✓" else "",
            modifier = Modifier.weight(1f).padding(horizontal = 8.dp),
        )
        // The checkbox ignores the value it is given and only flips the shared set, so [selected]
        // must be read from that same set.
        Checkbox(checked = selected, onCheckedChange = { onToggle() })
    }
}
