package ru.talravia.core.network

/**
 * The one failure type of [BackendStoriesApi] results: the server's "error" text, the cause's
 * message, or a fixed fallback.
 */
class BackendProfileApiException(message: String) : Exception(message)
