/*
 * Renders the whole sign-in, sign-up and password-reset flow as one composable that swaps its
 * content by the remembered screen value. All field text, the busy flag and the status line live
 * in remembered states, so they outlive screen changes. Every action button goes through runStep,
 * which refuses to start while a step is busy or a required field is blank, then launches the step
 * on the composition's coroutine scope; the step helpers are handed the states they work on.
 * Choosing a photo hands the whole screen to the cropper until it cancels or returns a result. The
 * avatar screen finishes through onSignedIn with the id held in createdUserId.
 */
package ru.talravia.feature.auth

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.launch
import ru.talravia.core.network.BackendEndpoints
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.ui.AvatarCropResult
import ru.talravia.core.ui.AvatarCropperScreen

/**
 * The auth screens of [AuthScreen]: sign-in by e-mail or username, the sign-up steps (e-mail,
 * username, password, avatar) and the password reset. [onSignedIn] gets the user id once signed in
 * or signed up; [onContinueSession], when given, continues the restored session instead.
 */
@Suppress("LongParameterList", "LongMethod")
@Composable
internal fun AuthRoute(
    title: String,
    subtitle: String,
    apiBaseUrl: String,
    wsUrl: String,
    publicSiteUrl: String,
    debug: Boolean,
    onContinueSession: (() -> Unit)?,
    onSignedIn: (String) -> Unit,
) {
    // Any language other than "en" picks the Russian text, including a missing first locale (null
    // is not "en"), so a German device also gets Russian.
    val isRussian = LocalConfiguration.current.locales[0]?.language != "en"
    // The first argument is the English text and the second the Russian one; every label below
    // passes them in that order.
    val localized: (String, String) -> String = { en, ru -> if (isRussian) ru else en }
    // The client is rebuilt only when one of the four endpoint or debug keys changes, not on every
    // recomposition.
    val api = remember(apiBaseUrl, wsUrl, publicSiteUrl, debug) {
        BackendUserApi(BackendEndpoints(apiBaseUrl, wsUrl, publicSiteUrl), debug)
    }
    val auth = remember { FirebaseAuth.getInstance() }
    val scope = rememberCoroutineScope()
    // The flow always starts on SignIn; go and the step helpers move it from there.
    val screen = remember { mutableStateOf(AuthScreen.SignIn) }
    val signInLogin = remember { mutableStateOf("") }
    val signInPassword = remember { mutableStateOf("") }
    val signInPasswordVisible = remember { mutableStateOf(false) }
    val forgotLogin = remember { mutableStateOf("") }
    val signUpEmail = remember { mutableStateOf("") }
    val signUpUsername = remember { mutableStateOf("") }
    val signUpPassword = remember { mutableStateOf("") }
    // Set through runSignUp. It is read by the avatar step's Save and Skip, which both finish with
    // this id.
    val createdUserId = remember { mutableStateOf("") }
    // A non-null value makes the next composition show the cropper in place of the form (see
    // cropSource below).
    val avatarSource = remember { mutableStateOf<Uri?>(null) }
    val avatar = remember { mutableStateOf<AvatarCropResult?>(null) }
    val statusMessage = remember { mutableStateOf("") }
    val isBusy = remember { mutableStateOf(false) }
    // GetContent gives null when the picker is dismissed; that leaves the current source and any
    // cropped avatar untouched.
    val pickAvatar = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) avatarSource.value = uri
    }

    // Clears the status first, so an error from one screen never shows on the next.
    fun go(next: AuthScreen) {
        statusMessage.value = ""
        screen.value = next
    }

    // Runs one step unless another is running; an empty field stops it with a message.
    fun runStep(vararg required: String, step: suspend () -> Unit) {
        // A tap during a running step is ignored. runStep never resets isBusy itself, so the flag
        // stays set until the launched step clears it.
        if (isBusy.value) return
        // Whitespace-only input counts as blank. With no required values, as in the avatar Save,
        // this check always passes.
        if (required.any { it.isBlank() }) {
            statusMessage.value = localized("Fill in all fields", "Заполните все поля")
            return
        }
        // The old message is cleared before the step starts, so any text shown afterwards comes
        // from this attempt.
        statusMessage.value = ""
        isBusy.value = true
        // The launch uses the composition's scope, so the step is cancelled if AuthRoute leaves
        // the composition.
        scope.launch { step() }
    }

    // Read once into a local so the null check smart-casts; the state itself could change between
    // reads.
    val cropSource = avatarSource.value
    if (cropSource != null) {
        AvatarCropperScreen(
            sourceUri = cropSource,
            title = localized("Profile photo", "Фото профиля"),
            loadingLabel = localized("Loading…", "Загрузка…"),
            cancelLabel = localized("Cancel", "Отмена"),
            doneLabel = localized("Done", "Готово"),
            onCancel = { avatarSource.value = null },
            onCropped = { result ->
                avatar.value = result
                avatarSource.value = null
            },
        )
        // The early return skips the BackHandler and the form while cropping. The remembered
        // states above are still kept, so typed fields survive the crop.
        return
    }

    // Disabled on SignIn, so system back leaves the route, and on SignUpAvatar, where the account
    // already exists and only Save or Skip move on. When enabled, back steps one page back through
    // sign-up, for example Password to Username; SignUpEmail and ForgotPassword return to SignIn.
    BackHandler(enabled = screen.value != AuthScreen.SignIn && screen.value != AuthScreen.SignUpAvatar) {
        go(
            when (screen.value) {
                AuthScreen.SignUpPassword -> AuthScreen.SignUpUsername
                AuthScreen.SignUpUsername -> AuthScreen.SignUpEmail
                else -> AuthScreen.SignIn
            },
        )
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .padding(horizontal = 24.dp, vertical = 32.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = when (screen.value) {
                // Only the sign-in page uses the caller's title; every sign-up page except the
                // avatar one shares the "Sign up" heading.
                AuthScreen.SignIn -> title
                AuthScreen.ForgotPassword -> localized("Password reset", "Восстановление пароля")
                AuthScreen.SignUpAvatar -> localized("Profile photo", "Фото профиля")
                else -> localized("Sign up", "Регистрация")
            },
            fontSize = 28.sp,
            fontWeight = FontWeight.Bold,
        )
        // The subtitle belongs to the sign-in page alone.
        if (screen.value == AuthScreen.SignIn) {
            Text(text = subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        when (screen.value) {
            AuthScreen.SignIn -> {
                AuthField(signInLogin, localized("Email or username", "Email или имя пользователя"))
                OutlinedTextField(
                    value = signInPassword.value,
                    onValueChange = { signInPassword.value = it },
                    label = { Text(localized("Password", "Пароль")) },
                    singleLine = true,
                    visualTransformation = if (signInPasswordVisible.value) {
                        VisualTransformation.None
                    } else {
                        PasswordVisualTransformation()
                    },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    trailingIcon = {
                        IconButton(onClick = { signInPasswordVisible.value = !signInPasswordVisible.value }) {
                            // The trailing parentheses call the value this function returns, so
                            // the icon is drawn inside the button.
                            AuthRoutePasswordVisibilityIcon(localized, signInPasswordVisible)()
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                )
                AuthButton(localized("Sign in", "Войти"), isBusy.value) {
                    // With debug tools a username alone signs in, without a password.
                    if (debug && signInPassword.value.isBlank() && !signInLogin.value.contains('@')) {
                        // Only the login is required here, and it is trimmed before
                        // resolveUsername gets it.
                        runStep(signInLogin.value) {
                            resolveUsername(api, signInLogin.value.trim(), localized, statusMessage, onSignedIn, isBusy)
                        }
                    } else {
                        // Both fields are required. The states themselves are passed rather than
                        // their values, along with scope.
                        runStep(signInLogin.value, signInPassword.value) {
                            signInAttempt(localized, scope, signInLogin, signInPassword, auth, api, isBusy, statusMessage, onSignedIn)
                        }
                    }
                }
                // The continue option appears only when the caller supplied a restored-session
                // callback.
                if (onContinueSession != null) {
                    TextButton(onClick = onContinueSession) {
                        Text(localized("Continue the current session", "Продолжить текущую сессию"))
                    }
                }
                // Copies the sign-in login into the reset field so the user needn't type it again;
                // later edits there don't flow back.
                TextButton(onClick = {
                    forgotLogin.value = signInLogin.value
                    go(AuthScreen.ForgotPassword)
                }) {
                    Text(localized("Forgot password?", "Забыли пароль?"))
                }
                // Sign-up always starts at the e-mail page; earlier sign-up input stays in its
                // states.
                TextButton(onClick = { go(AuthScreen.SignUpEmail) }) {
                    Text(localized("Create an account", "Создать аккаунт"))
                }
            }

            AuthScreen.ForgotPassword -> {
                AuthField(forgotLogin, localized("Email or username", "Email или имя пользователя"))
                AuthButton(localized("Reset password", "Сбросить пароль"), isBusy.value) {
                    // Only the login is required. The helper also receives screen and signInLogin
                    // in addition to the reset field.
                    runStep(forgotLogin.value) {
                        runPasswordReset(auth, api, forgotLogin, localized, statusMessage, screen, signInLogin, isBusy)
                    }
                }
                TextButton(onClick = { go(AuthScreen.SignIn) }) { Text(localized("Back to sign in", "Назад ко входу")) }
            }

            AuthScreen.SignUpEmail -> {
                // This label is not localized. The e-mail keyboard only suggests the format;
                // nothing here checks it.
                AuthField(signUpEmail, "Email", KeyboardType.Email)
                AuthButton(localized("Next", "Далее"), isBusy.value) {
                    runStep(signUpEmail.value) {
                        runEmailCheck(signUpEmail.value.trim().lowercase(), auth, localized, signUpEmail, screen, statusMessage, isBusy)
                    }
                }
                TextButton(onClick = { go(AuthScreen.SignIn) }) {
                    Text(localized("I have an account", "У меня уже есть аккаунт"))
                }
            }

            // This page has no back button of its own; system back (see BackHandler) returns to
            // the e-mail page.
            AuthScreen.SignUpUsername -> {
                AuthField(signUpUsername, localized("Username", "Имя пользователя"))
                AuthButton(localized("Next", "Далее"), isBusy.value) {
                    runStep(signUpUsername.value) {
                        // For example, " @Fox_7 " becomes "fox_7": trimmed first so the '@' prefix
                        // can be removed, then lowercased.
                        val normalized = signUpUsername.value.trim().removePrefix("@").lowercase()
                        runUsernameCheck(api, normalized, localized, signUpUsername, screen, statusMessage, isBusy)
                    }
                }
            }

            AuthScreen.SignUpPassword -> {
                // Unlike the sign-in field, this password field has no show or hide toggle.
                OutlinedTextField(
                    value = signUpPassword.value,
                    onValueChange = { signUpPassword.value = it },
                    label = { Text(localized("Password", "Пароль")) },
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    modifier = Modifier.fillMaxWidth(),
                )
                AuthButton(localized("Create account", "Зарегистрироваться"), isBusy.value) {
                    // Only the password is checked for blankness here, because the e-mail and
                    // username were required on earlier pages; all three states are passed.
                    runStep(signUpPassword.value) {
                        runSignUp(auth, api, signUpUsername, signUpEmail, signUpPassword, createdUserId, screen, statusMessage, isBusy)
                    }
                }
            }

            AuthScreen.SignUpAvatar -> {
                // Captured per composition; the Save lambda below uses this snapshot.
                val picked = avatar.value
                if (picked != null) {
                    Image(
                        bitmap = picked.bitmap.asImageBitmap(),
                        contentDescription = localized("Profile photo", "Фото профиля"),
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.size(120.dp).clip(CircleShape),
                    )
                }
                TextButton(onClick = { pickAvatar.launch("image/*") }) {
                    Text(localized("Choose a photo", "Выбрать фото"))
                }
                // Save stays disabled until a crop exists. The elvis return in the click handler
                // still covers a null snapshot.
                AuthButton(localized("Save", "Сохранить"), isBusy.value || picked == null) {
                    val bytes = picked?.encodedBytes ?: return@AuthButton
                    // No required values, so only the busy guard applies.
                    runStep {
                        uploadAvatar(createdUserId.value, bytes, api, onSignedIn, localized, statusMessage, isBusy)
                    }
                }
                // Skip finishes at once with the created id, without any upload and without
                // looking at isBusy.
                TextButton(onClick = { onSignedIn(createdUserId.value) }) {
                    Text(localized("Skip", "Пропустить"))
                }
            }
        }
        // The spinner follows isBusy alone, so it stays until a step resets the flag.
        if (isBusy.value) {
            CircularProgressIndicator(modifier = Modifier.size(28.dp))
        }
        // Shown in the error colour whenever non-blank; go and runStep are what clear it.
        if (statusMessage.value.isNotBlank()) {
            Text(
                text = statusMessage.value,
                color = MaterialTheme.colorScheme.error,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * A single-line field bound to a MutableState; each edit is written straight back, so the caller's
 * state always holds the current text.
 */
@Composable
private fun AuthField(state: MutableState<String>, label: String, keyboardType: KeyboardType = KeyboardType.Text) {
    OutlinedTextField(
        value = state.value,
        onValueChange = { state.value = it },
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        modifier = Modifier.fillMaxWidth(),
    )
}

@Composable
private fun AuthButton(text: String, disabled: Boolean, onClick: () -> Unit) {
    // The flag is inverted, so passing true disables the button.
    Button(onClick = onClick, enabled = !disabled, modifier = Modifier.fillMaxWidth()) {
        Text(text)
    }
}
