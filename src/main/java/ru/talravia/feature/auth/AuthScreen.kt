/*
 * Names each authentication screen that the run helpers switch between.
 */
package ru.talravia.feature.auth

internal enum class AuthScreen {
    SignIn,
    ForgotPassword,
    SignUpEmail,
    SignUpUsername,
    SignUpPassword,
    SignUpAvatar,
}
