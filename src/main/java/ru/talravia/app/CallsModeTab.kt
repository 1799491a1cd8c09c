package ru.talravia.app

/** Tabs of the chats screen's calls mode: every recent call, or only calls with contacts. */
enum class CallsModeTab {
    All,
    Contacts,
}
