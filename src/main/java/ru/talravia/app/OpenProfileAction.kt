/*
 * A click callback that passes the captured host username, which may be null, to the profile
 * handler.
 */
package ru.talravia.app

internal class OpenProfileAction(
    private val onOpenProfile: (String?) -> Unit,
    private val hostUsername: String?
) : () -> Unit {
    override fun invoke() {
        onOpenProfile(hostUsername)
    }
}
