package ru.talravia.app

/** Which member list the channel management sheet shows. */
enum class ChannelManagementSheetMode {
    Administrators,
    Subscribers,
    Blacklist,
}
