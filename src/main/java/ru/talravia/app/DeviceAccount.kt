/*
 * Holds an account's user id, username and optional avatar URL.
 */
package ru.talravia.app

internal data class DeviceAccount(
  val userId: String,
  val username: String,
  val avatarUrl: String?
)
