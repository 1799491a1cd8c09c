/*
 * Stand-in for the Agora RTC SDK (io.agora.rtc:full-sdk), which can't run on this JVM (see
 * ../Constants.kt): the view a local or remote video is drawn in. The stand-in engine only keeps
 * it; nothing is drawn. Written from the app's callers.
 */
package io.agora.rtc2.video

import android.view.View

class VideoCanvas(val view: View?, val renderMode: Int, val uid: Int) {
    companion object {
        const val RENDER_MODE_HIDDEN = 1
    }
}
