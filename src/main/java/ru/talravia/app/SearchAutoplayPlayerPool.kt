/*
 * Keeps a fixed set of muted, looping ExoPlayer instances, one per slot index, which callers
 * attach to a TextureView together with a playback URL. bind loads media only when the slot's URL
 * changes, swaps the surface only when the view changes, then starts playback. unbind,
 * clearAllBindings and pauseAll stop playback. resumeBoundPlayers restarts only the slots that
 * still hold a view. Once release has run, every method except playerForSlot returns at once.
 */
package ru.talravia.app

import android.content.Context
import android.view.TextureView
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

class SearchAutoplayPlayerPool(
    context: Context,
    poolSize: Int,
) {
    private data class Slot(
        val player: ExoPlayer,
        var boundTextureView: TextureView? = null,
        var mediaUrl: String = "",
    )

    private val slots: List<Slot>
    /**
     * Set once by release and checked first by every method that changes a slot.
     */
    private var released: Boolean = false

    init {
        // A pool size of zero or less still builds one slot.
        val count = poolSize.coerceAtLeast(1)
        slots = List(count) {
            val renderersFactory = buildSafeVideoRenderersFactory(context)
            val exoPlayer = ExoPlayer.Builder(context, renderersFactory).build()
            exoPlayer.repeatMode = Player.REPEAT_MODE_ALL
            exoPlayer.playWhenReady = false
            exoPlayer.volume = 0f
            exoPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
            Slot(player = exoPlayer)
        }
    }

    /**
     * Valid indices run from 0 to the slot count minus one; any other index throws.
     */
    fun playerForSlot(slotIndex: Int): ExoPlayer = slots[slotIndex].player

    fun bind(slotIndex: Int, playbackUrl: String, textureView: TextureView) {
        if (released) return
        val slot = slots[slotIndex]
        // Preparing again only when the URL changes keeps the current position when the same item
        // is bound again.
        if (slot.mediaUrl != playbackUrl) {
            slot.player.setMediaItem(MediaItem.fromUri(playbackUrl))
            slot.player.prepare()
            slot.mediaUrl = playbackUrl
        }
        if (slot.boundTextureView !== textureView) {
            // The old view is detached before the new one is set, so each slot tracks at most one
            // view.
            slot.boundTextureView?.let { previous -> slot.player.clearVideoTextureView(previous) }
            slot.boundTextureView = textureView
            slot.player.setVideoTextureView(textureView)
        }
        slot.player.playWhenReady = true
    }

    fun unbind(slotIndex: Int, textureView: TextureView?) {
        if (released) return
        val slot = slots[slotIndex]
        val current = slot.boundTextureView ?: return
        // A non-null view only detaches the slot if it is the one currently bound.
        if (textureView != null && textureView !== current) return
        // A null view argument therefore detaches whatever view the slot holds.
        slot.player.clearVideoTextureView(current)
        slot.boundTextureView = null
        slot.player.playWhenReady = false
    }

    fun clearAllBindings() {
        if (released) return
        slots.forEach { slot ->
            slot.boundTextureView?.let { texture ->
                slot.player.clearVideoTextureView(texture)
            }
            slot.boundTextureView = null
            slot.player.playWhenReady = false
        }
    }

    fun pauseAll() {
        if (released) return
        slots.forEach { slot ->
            slot.player.playWhenReady = false
        }
    }

    fun resumeBoundPlayers() {
        if (released) return
        slots.forEach { slot ->
            slot.player.playWhenReady = slot.boundTextureView != null
        }
    }

    fun release() {
        if (released) return
        // The flag is set before the players are released, so a second call returns early.
        released = true
        slots.forEach { slot ->
            slot.boundTextureView?.let { texture ->
                slot.player.clearVideoTextureView(texture)
            }
            slot.boundTextureView = null
            slot.player.release()
        }
    }
}
