package ru.talravia.app

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendUserApi

/**
 * Runs one privacy change: [request] saves it on the backend; when it isn't accepted (or fails),
 * [onFailureRestore] puts the control back and a toast says so. [isSaving] is up meanwhile.
 */
internal suspend fun updatePrivacy(
    userId: String,
    context: Context,
    isSaving: MutableState<Boolean>,
    onFailureRestore: () -> Unit,
    request: suspend () -> Boolean,
) {
    if (userId.isBlank()) return
    isSaving.value = true
    val ok = runCatching { request() }.getOrDefault(false)
    isSaving.value = false
    if (!ok) {
        onFailureRestore()
        Toast.makeText(context, "Не удалось сохранить настройки", Toast.LENGTH_SHORT).show()
    }
}

/** The request that saves who may message [userId]. */
internal suspend fun privacyUpdateRequest(userApi: BackendUserApi, userId: String, option: PrivacyOption): Boolean =
    PrivacyUpdateRequestB(userApi, userId, option)()

/** The option of a stored wire value; an unknown one counts as everyone. */
internal fun privacyOptionFromWire(wire: String?): PrivacyOption =
    PrivacyOption.entries.firstOrNull { it.wire == wire?.trim()?.lowercase() } ?: PrivacyOption.Everyone
