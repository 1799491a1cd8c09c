package ru.talravia.app

internal enum class ForwardTargetKind {
    Private,
    Group
}
