package ru.talravia.app

import ru.talravia.core.network.BackendEndpoints

/**
 * The session's image source: the endpoints images of this session are served from, handed to the
 * screens by talravia.ui.SessionProfileProvider.
 */
class SessionImageRepository(
    val backendEndpoints: BackendEndpoints,
    val debug: Boolean,
)
