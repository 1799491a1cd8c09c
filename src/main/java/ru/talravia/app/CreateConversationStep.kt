/*
 * Five steps for creating a conversation; ordinals follow declaration order.
 */
package ru.talravia.app

internal enum class CreateConversationStep {
  ChannelIntro,
  SelectUsers,
  FillInfo,
  ChannelType,
  ChannelPublicLink,
}
