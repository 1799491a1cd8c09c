/*
 * Renders a single full-width lazy-list row whose controls act only through the constructor's
 * shared state and callbacks. The QR button writes to a shared visibility flag. The create button
 * passes a mode string to onOpenCreate, and the settings button calls onOpenOwnProfileSettings.
 * Profile is read during composition, so writing a new summary to it redraws the badges.
 */
package ru.talravia.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AddBox
import androidx.compose.material.icons.outlined.Dehaze
import androidx.compose.material.icons.outlined.QrCode
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ru.talravia.core.network.PublicUserSummary

// Header row of the own profile list: QR button, handle with badges, create and settings buttons.
internal class ProfileHeaderItemContent(
    private val accentBlue: Color,
    private val profileHandle: String,
    private val profile: MutableState<PublicUserSummary?>,
    private val isQrCodeScreenVisible: MutableState<Boolean>,
    private val onOpenOwnProfileSettings: () -> Unit,
    private val onOpenCreate: (String) -> Unit,
) {
    /**
     * Each composition reads profile afresh, so the badge flags always match the latest value held
     * in that state.
     */
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
    ) {
        // SpaceBetween puts the QR button at the start, the handle group in the middle and the
        // action group at the end, with 16 dp side padding.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // This only sets the flag to true; nothing in this row sets it back to false.
            ProfileCircleActionButton(
                icon = Icons.Outlined.QrCode,
                containerColor = Color.White.copy(alpha = 0.85f),
                iconTint = Color(0xFF19191D),
                onClick = { isQrCodeScreenVisible.value = true },
            )

            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A blank or whitespace-only handle falls back to a fixed label, so the title is
                // never empty.
                Text(
                    text = profileHandle.ifBlank { "Профиль" },
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.headlineMedium,
                )
                // Comparing with true turns a null profile into false for both flags, so no badge
                // flags are set before a profile is loaded.
                TalraviaUserBadge(
                    isVerified = (profile.value?.isVerified == true),
                    isAdmin = (profile.value?.isAdmin == true),
                    iconSize = 20.dp,
                )
            }

            // Unlike the centred outer row, this group aligns its two buttons by their top edges,
            // 10 dp apart.
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Sends the Post mode's wire value as the string argument of onOpenCreate.
                ProfileCircleActionButton(
                    icon = Icons.Outlined.AddBox,
                    containerColor = Color.White.copy(alpha = 0.85f),
                    iconTint = Color(0xFF19191D),
                    onClick = { onOpenCreate.invoke(CreateComposerMode.Post.wire) },
                )

                // The accent fill with a white icon sets this button apart from the two
                // white-filled ones.
                ProfileCircleActionButton(
                    icon = Icons.Outlined.Dehaze,
                    containerColor = accentBlue,
                    iconTint = Color.White,
                    onClick = { onOpenOwnProfileSettings.invoke() },
                )
            }
        }
    }
}
