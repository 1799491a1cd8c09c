/*
 * Names the two stages of changing a phone: number and verification code.
 */
package ru.talravia.app

internal enum class PhoneChangeStep {
    PhoneNumber,
    VerificationCode
}
