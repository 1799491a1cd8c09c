package ru.talravia.app

/**
 * The steps of the account section: the main list, a password check before each change, then the change.
 */
internal enum class AccountFlowScreen {
    Main,
    CheckPasswordForEmail,
    ChangeEmail,
    CheckPasswordForPassword,
    ChangePassword,
    ChangePhone
}
