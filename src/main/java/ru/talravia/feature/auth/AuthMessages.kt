/*
 * Turns auth data into text for the user. maskEmail hides all of an address's local part except
 * its first character. mapAuthError turns a thrown sign-in, sign-up or reset failure into fixed
 * Russian text: it checks the specific Firebase exception types and UsernameNotFoundException
 * first, then falls back to the error's own non-blank message, then to a generic retry line.
 */
package ru.talravia.feature.auth

import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseAuthInvalidUserException
import com.google.firebase.auth.FirebaseAuthUserCollisionException
import com.google.firebase.auth.FirebaseAuthWeakPasswordException

/** Keeps the first letter of the name and the domain: "ivan@mail.ru" gives "i***@mail.ru". */
internal fun maskEmail(email: String): String {
    val safeEmail = email.trim()
    val at = safeEmail.indexOf('@')
    if (at <= 0) return safeEmail
    return safeEmail.take(1) + "***" + safeEmail.substring(at)
}

/** The message shown for a failed sign-in, sign-up or reset. */
internal fun mapAuthError(error: Throwable): String = when (error) {
    is FirebaseAuthWeakPasswordException -> "Пароль должен быть не короче 6 символов"
    is FirebaseAuthUserCollisionException -> "Этот email уже зарегистрирован"
    is FirebaseAuthInvalidUserException, is UsernameNotFoundException -> "Аккаунт не найден"
    is FirebaseAuthInvalidCredentialsException -> if (error.errorCode == "ERROR_INVALID_EMAIL") {
        "Неверный формат email"
    } else {
        "Неверный логин или пароль"
    }
    else -> error.message?.takeIf { it.isNotBlank() } ?: "Что-то пошло не так. Попробуйте ещё раз"
}
