package ru.talravia.app

private enum class IncomingMarkResult {
    Accepted,
    Duplicate,
    Stale,
}
