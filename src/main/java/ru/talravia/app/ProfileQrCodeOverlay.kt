/*
 * Shows a dimmed full-screen layer with the viewer's QR card and two actions below it. The handle
 * and profile link are derived from the profile, and the QR bitmap is cached per link. The link,
 * context, coroutine scope and a close callback are handed to the share and scan actions.
 * isVisible belongs to the caller, and this code only ever sets it to false.
 */
package ru.talravia.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.PublicUserSummary

/**
 * My profile's QR screen over the profile: the card with my profile link's QR code, a share
 * button and a scan button that opens a scanned profile; a tap outside closes it.
 */
@Composable
internal fun ProfileQrCodeOverlay(
    profile: PublicUserSummary?,
    viewerUserId: String,
    profileLinkPrefix: String,
    userApi: BackendUserApi,
    isVisible: MutableState<Boolean>,
    onOpenProfile: (String) -> Unit,
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // Kept across recompositions and passed to the scan action together with this composable's
    // coroutine scope.
    val qrScanInFlight = remember { mutableStateOf(false) }
    // A null profile or username gives an empty handle. Surrounding spaces and one leading "@" are
    // dropped, so "  @demo" becomes "demo".
    val handle = profile?.username.orEmpty().trim().removePrefix("@")
    val profileLink = profileLinkPrefix + handle
    // Encoding runs only when the link changes, not on every recomposition.
    val qrCodeBitmap = remember(profileLink) { profileQrCodeBitmap(profileLink) }
    // A tap on the dimmed background closes the overlay.
    BoxWithConstraints(
        modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.6f)).clickable { isVisible.value = false },
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            ProfileQrCodeCardContent(
                profile?.avatarUrl, handle, 0xFF0A84FF, profile?.isVerified == true, profile?.isAdmin == true, qrCodeBitmap,
            )(this@BoxWithConstraints)
            Row {
                TextButton(onClick = ShareProfileLinkAction(profileLink, context, profileLink)) { Text("Поделиться", color = Color.White) }
                TextButton(
                    onClick = LaunchQrScannerAction(
                        context, qrScanInFlight, coroutineScope, userApi, viewerUserId, { isVisible.value = false }, onOpenProfile,
                    ),
                ) { Text("Сканировать", color = Color.White) }
            }
        }
    }
}
