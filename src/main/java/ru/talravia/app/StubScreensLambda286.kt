/*
 * Bundles a song's title, id, primary text, artist name and blurb with ten Boolean flags, six Int
 * values and twelve callbacks. Its invoke passes all of them, then the Composer and change mask,
 * to stubScreensAction286.
 */
package ru.talravia.app

import androidx.compose.runtime.Composer
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2

/**
 * All 33 fields are vals fixed at construction. onDeleteConfirmed is the only callback taking an
 * argument, a String; the other eleven are Function0<Unit>.
 */
class StubScreensLambda286(
    private val title: String,
    private val songId: String,
    private val primary: String,
    private val artistName: String,
    private val blurb: String,
    private val canDelete: Boolean,
    private val avatarSize: Int,
    private val padSm: Int,
    private val padV: Int,
    private val favoriteBusy: Boolean,
    private val listBusy: Boolean,
    private val useandSaveBusy: Boolean,
    private val sessionToken: Boolean,
    private val downloadsAuthorized: Boolean,
    private val bottomNavializationAllowed: Boolean,
    private val downloadsAuthorized1: Boolean,
    private val authorized: Boolean,
    private val onArtistClick: Boolean,
    private val onDownloadClick: Function0<Unit>,
    private val onPlay: Function0<Unit>,
    private val onSinglePlaysUpdated: Function0<Unit>,
    private val onFavoriteToggled: Function0<Unit>,
    private val onChooseDeleteTarget: Function0<Unit>,
    private val onDeleteCancelled: Function0<Unit>,
    private val onShareClick: Function0<Unit>,
    private val onCommentClick: Function0<Unit>,
    private val onDeleteConfirmed: Function1<String, Unit>,
    private val onReportClick: Function0<Unit>,
    private val onSecondaryActionClick: Function0<Unit>,
    private val onTurnoffClick: Function0<Unit>,
    private val soundType: Int,
    private val identify: Int,
    private val likeBusy: Int,
  ) : Function2<Composer?, Int, Unit> {
  /**
   * Nothing is computed or guarded; the call below is the entire behaviour of this object.
   */
  override fun invoke(composer: Composer?, changed: Int) {
    // The 35 arguments are positional and follow field order. Runs of same-typed values can be
    // swapped without a compile error, such as downloadsAuthorized and downloadsAuthorized1,
    // onShareClick and onCommentClick, or soundType and identify. Any edit to the fields must keep
    // this list aligned with stubScreensAction286's parameters.
    stubScreensAction286(
        title,
        songId,
        primary,
        artistName,
        blurb,
        canDelete,
        avatarSize,
        padSm,
        padV,
        favoriteBusy,
        listBusy,
        useandSaveBusy,
        sessionToken,
        downloadsAuthorized,
        bottomNavializationAllowed,
        downloadsAuthorized1,
        authorized,
        onArtistClick,
        onDownloadClick,
        onPlay,
        onSinglePlaysUpdated,
        onFavoriteToggled,
        onChooseDeleteTarget,
        onDeleteCancelled,
        onShareClick,
        onCommentClick,
        onDeleteConfirmed,
        onReportClick,
        onSecondaryActionClick,
        onTurnoffClick,
        soundType,
        identify,
        likeBusy,
        composer,
        changed,
    )
  }
}
