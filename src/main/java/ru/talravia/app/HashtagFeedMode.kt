package ru.talravia.app

private enum class HashtagFeedMode {
    Top,
    Recent
}
