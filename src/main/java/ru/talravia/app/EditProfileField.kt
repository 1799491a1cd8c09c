/*
 * Private enum naming the four editable profile fields.
 */
package ru.talravia.app

private enum class EditProfileField { Name, Username, Bio, Location }
