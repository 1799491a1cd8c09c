package ru.talravia.app

private enum class CreateConversationStep {
  ChannelIntro,
  SelectUsers,
  FillInfo,
  ChannelType,
  ChannelPublicLink,
}
