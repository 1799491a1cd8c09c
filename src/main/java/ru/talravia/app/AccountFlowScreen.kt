package ru.talravia.app

/**
 * Private to this file, so only code here can use these screens.
 */
private enum class AccountFlowScreen {
    Main,
    CheckPasswordForEmail,
    ChangeEmail,
    CheckPasswordForPassword,
    ChangePassword,
    ChangePhone
}
