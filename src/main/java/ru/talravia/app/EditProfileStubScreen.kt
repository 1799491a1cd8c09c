/*
 * Edits a user's own profile. The profile is loaded once per user id into paired current and
 * initial states, and both sets go to saveEditProfile when saving. A picked image is held as a
 * pending Uri and replaces the form with a full-screen cropper until cropped bytes exist. The new
 * avatar then stays as pending bytes and a bitmap, or as a remove flag, until saved. A separate
 * function turns the backend's update error codes into messages.
 */
package ru.talravia.app

import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import ru.talravia.core.network.BackendEndpoints
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.ProfileUpdateResponse
import ru.talravia.core.ui.AvatarCropperScreen

/**
 * Text for a profile update the backend refused, from its error code; other codes show the HTTP
 * status.
 */
internal fun mapProfileUpdateError(response: ProfileUpdateResponse): String =
    when (response.errorCode?.trim()) {
        "username_taken" -> "Этот username уже занят"
        "username_empty" -> "Введите username"
        "email_taken" -> "Этот email уже используется"
        else -> "Ошибка сохранения (${response.httpCode})"
    }

/**
 * Edits [userId]'s own profile: avatar (picked, cropped square, or removed), name, username
 * (checked for availability when changed), bio, location and birthday; saving returns through
 * [onBack].
 */
@Composable
internal fun EditProfileStubScreen(
    userId: String,
    httpBaseUrl: String,
    liveWsUrl: String,
    mediaBaseUrl: String,
    prod: Boolean,
    onBack: () -> Unit,
) {
    val coroutineScope = rememberCoroutineScope()
    val userApi = remember(httpBaseUrl, liveWsUrl, mediaBaseUrl) {
        BackendUserApi(BackendEndpoints(httpBaseUrl, liveWsUrl, mediaBaseUrl), false)
    }
    val username = remember { mutableStateOf("") }
    val displayName = remember { mutableStateOf("") }
    val bio = remember { mutableStateOf("") }
    val location = remember { mutableStateOf("") }
    val birthdayValue = remember { mutableStateOf("") }
    val avatarUrl = remember { mutableStateOf<String?>(null) }
    val initialUsername = remember { mutableStateOf("") }
    val initialDisplayName = remember { mutableStateOf("") }
    val initialBio = remember { mutableStateOf("") }
    val initialLocation = remember { mutableStateOf("") }
    val initialBirthdayValue = remember { mutableStateOf("") }
    val initialAvatarUrl = remember { mutableStateOf<String?>(null) }
    val pendingAvatarBytes = remember { mutableStateOf<ByteArray?>(null) }
    val pendingAvatarBitmap = remember { mutableStateOf<Bitmap?>(null) }
    val pendingAvatarCropUri = remember { mutableStateOf<Uri?>(null) }
    val removeAvatarOnSave = remember { mutableStateOf(false) }
    val isSaving = remember { mutableStateOf(false) }
    val isUploadingAvatar = remember { mutableStateOf(false) }
    val errorText = remember { mutableStateOf<String?>(null) }
    val successText = remember { mutableStateOf<String?>(null) }

    LaunchedEffect(userId) {
        // The same id is passed as both viewer and subject. A null profile leaves every field
        // empty. On success, each current field and its initial copy get the same value.
        userApi.getEditableProfile(userId, userId).onSuccess { loaded ->
            if (loaded == null) return@onSuccess
            username.value = loaded.username
            displayName.value = loaded.name.orEmpty()
            bio.value = loaded.bio.orEmpty()
            location.value = loaded.location.orEmpty()
            birthdayValue.value = loaded.birthdayValue.orEmpty()
            // A blank avatar URL is treated as no avatar.
            avatarUrl.value = loaded.avatarUrl?.takeIf { it.isNotBlank() }
            initialUsername.value = username.value
            initialDisplayName.value = displayName.value
            initialBio.value = bio.value
            initialLocation.value = location.value
            initialBirthdayValue.value = birthdayValue.value
            initialAvatarUrl.value = avatarUrl.value
        }.onFailure { errorText.value = "Не удалось загрузить профиль" }
    }

    // A cancelled pick returns null and changes nothing. A new image clears any earlier crop
    // result, so the cropper opens for it below.
    val pickAvatar = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            pendingAvatarBitmap.value = null
            pendingAvatarBytes.value = null
            pendingAvatarCropUri.value = uri
        }
    }

    val cropUri = pendingAvatarCropUri.value
    // The cropper shows while a Uri is pending and no bytes exist yet. Once onCropped stores bytes
    // the form returns, and the Uri stays set.
    if (cropUri != null && pendingAvatarBytes.value == null) {
        AvatarCropperScreen(
            sourceUri = cropUri,
            title = "Фото профиля",
            loadingLabel = "Загрузка...",
            cancelLabel = "Отмена",
            doneLabel = "Готово",
            onCancel = { pendingAvatarCropUri.value = null },
            onCropped = { result ->
                pendingAvatarBitmap.value = result.bitmap
                pendingAvatarBytes.value = result.encodedBytes
                removeAvatarOnSave.value = false
            },
        )
        return
    }

    // Returns early while a save is already running.
    val save: () -> Unit = save@{
        if (isSaving.value) return@save
        // Normalised before any request, so "  @Alice " becomes "alice". A username that is empty
        // after this is rejected locally.
        val normalizedUsername = username.value.trim().removePrefix("@").lowercase()
        if (normalizedUsername.isEmpty()) {
            errorText.value = "Введите username"
            return@save
        }
        errorText.value = null
        // Set before the coroutine starts, so a quick second tap hits the guard above.
        isSaving.value = true
        coroutineScope.launch {
            saveEditProfile(
                normalizedUsername, userApi, userId, onBack, initialUsername, errorText, isSaving, pendingAvatarBytes,
                isUploadingAvatar, displayName, bio, location, birthdayValue, removeAvatarOnSave, avatarUrl,
                initialAvatarUrl, initialDisplayName, initialBio, initialLocation, initialBirthdayValue,
                pendingAvatarBitmap, pendingAvatarCropUri, successText,
            )
        }
    }

    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        Row(modifier = Modifier.fillMaxWidth().padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Назад")
            }
            Text("Редактировать профиль", modifier = Modifier.weight(1f), fontSize = 20.sp)
            // The label takes the saving and upload flags; the button is disabled while saving.
            TextButton(onClick = save, enabled = !isSaving.value) { EditProfileDoneLabel(isSaving, isUploadingAvatar) }
        }
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            val bitmap = pendingAvatarBitmap.value
            // A freshly cropped avatar is shown from memory. Otherwise the loaded URL is shown, or
            // no image when removal is pending.
            if (bitmap != null) {
                Image(
                    bitmap = bitmap.asImageBitmap(),
                    contentDescription = null,
                    modifier = Modifier.size(96.dp).clip(CircleShape),
                    contentScale = ContentScale.Crop,
                )
            } else {
                FeedUserAvatar(
                    imageUrl = if (removeAvatarOnSave.value) null else avatarUrl.value,
                    fallbackName = username.value,
                    size = 96.dp,
                )
            }
            Row {
                TextButton(onClick = { pickAvatar.launch("image/*") }) { Text("Выбрать фото") }
                // Remove is offered for a cropped image, or for a loaded avatar not already marked
                // for removal.
                if (bitmap != null || (avatarUrl.value != null && !removeAvatarOnSave.value)) {
                    // Removal is flagged only when a server avatar exists. Discarding a new crop
                    // with no prior avatar just clears the pending state.
                    TextButton(
                        onClick = {
                            pendingAvatarBitmap.value = null
                            pendingAvatarBytes.value = null
                            pendingAvatarCropUri.value = null
                            removeAvatarOnSave.value = avatarUrl.value != null
                        },
                    ) { Text("Удалить фото") }
                }
            }
            OutlinedTextField(displayName.value, { displayName.value = it }, Modifier.fillMaxWidth(), label = { Text("Имя") })
            OutlinedTextField(username.value, { username.value = it }, Modifier.fillMaxWidth(), label = { Text("Username") })
            OutlinedTextField(bio.value, { bio.value = it }, Modifier.fillMaxWidth(), label = { Text("О себе") })
            OutlinedTextField(location.value, { location.value = it }, Modifier.fillMaxWidth(), label = { Text("Город") })
            // Free text: the label gives the expected form, but nothing here checks it.
            OutlinedTextField(
                birthdayValue.value,
                { birthdayValue.value = it },
                Modifier.fillMaxWidth(),
                label = { Text("Дата рождения (ГГГГ-ММ-ДД)") },
            )
            // The error and success messages stay until code elsewhere changes them.
            errorText.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            successText.value?.let { Text(it) }
        }
    }
}
