/*
 * Draws a rounded notice card in a lazy list saying the profile is blocked. One flag picks which
 * side blocked. When true, the texts say the viewer blocked this user and must unblock them to
 * message, call and follow again. When false, they say the user blocked the viewer and that
 * actions with the profile are unavailable for now.
 */
package ru.talravia.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun LazyItemScope.PublicProfileBlockedNoticeItem(
    isUserBlockedByViewer: Boolean,
    muted: Color,
) {
    // The outer padding comes before clip and background, so it spaces the card from its
    // neighbours. The inner padding sits inside the filled shape.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 20.dp, top = 0.dp, end = 20.dp, bottom = 12.dp)
            .clip(RoundedCornerShape(20.dp))
            .background(TalraviaAdaptiveColors.fieldBackground())
            .padding(horizontal = 18.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = if (isUserBlockedByViewer) "Вы заблокировали этого пользователя" else "Пользователь вас заблокировал",
            color = TalraviaAdaptiveColors.primaryText(),
            fontSize = 18.sp,
            fontWeight = FontWeight.SemiBold,
        )
        // The body uses the caller's muted color, while the headline uses the primary text color.
        Text(
            text = if (isUserBlockedByViewer) {
                "Разблокируйте пользователя, чтобы снова писать, звонить и подписываться."
            } else {
                "Действия с этим профилем временно недоступны."
            },
            color = muted,
            fontSize = 14.sp,
            lineHeight = 19.sp,
        )
    }
}
