package ru.talravia.app

/** The two tabs of the chats screen's calls mode: every call, or the device contacts. */
internal enum class CallsModeTab {
    All,
    Contacts,
}
