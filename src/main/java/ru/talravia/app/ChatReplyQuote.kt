/*
 * Draws a reply quote as a single Text built from an annotated string, so the sender's name and
 * the preview share one two-line limit and one ellipsis.
 */
package ru.talravia.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The quote of the message [reply] answers, above a message's bubble: its sender's name over its preview. */
@Composable
internal fun ChatReplyQuote(reply: ParsedReplyPayload) {
    Text(
        buildAnnotatedString {
            // Only the name gets the bold blue span; the preview after it keeps the Text's 12sp
            // grey.
            withStyle(SpanStyle(fontWeight = FontWeight.SemiBold, color = Color(0xFF1E88E5))) { append(reply.senderName) }
            // The newline puts the preview on the second line; with maxLines 2, a name long enough
            // to wrap pushes the preview out and is cut with an ellipsis.
            append("\n${reply.previewText}")
        },
        fontSize = 12.sp,
        color = Color(0xFF8E8E93),
        maxLines = 2,
        overflow = TextOverflow.Ellipsis,
        modifier = Modifier.clip(RoundedCornerShape(8.dp)).background(Color(0x1A0A84FF)).padding(horizontal = 8.dp, vertical = 4.dp),
    )
}
