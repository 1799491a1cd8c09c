/*
 * Packs every value and callback needed by eventItemContent into one object that Compose can call
 * as a composable body taking a Composer and a changed mask. The fields are fixed at construction,
 * so each call renders from the same snapshot of item, details, messages and flags. New values
 * require a new instance.
 */
package ru.talravia.app

import androidx.compose.runtime.Composer
import ru.talravia.core.network.EventDetails
import ru.talravia.core.network.PublicUserSummary

internal class EventItemContentLambda(
    private val item: SearchMapEventItem,
    private val details: EventDetails?,
    private val summary: PublicUserSummary?,
    private val list: List<ChatMessage>,
    private val text: String,
    private val isLoading: Boolean,
    private val isJoined: Boolean,
    private val isOwner: Boolean,
    private val subtitle: String?,
    private val isEnabled: Boolean,
    private val isSaving: Boolean,
    private val onOpenOrganizer: () -> Unit,
    private val onJoinClick: () -> Unit,
    private val onSaveClick: () -> Unit,
    private val onShareClick: () -> Unit,
    private val onOpenEvent: () -> Unit,
    private val onBack: () -> Unit,
    private val index: Int,
    private val count: Int
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // The Composer and changed mask are not stored; they come from each call and are passed
        // last, after the nineteen captured values in constructor order.
        eventItemContent(this.item, this.details, this.summary, this.list, this.text, this.isLoading, this.isJoined, this.isOwner, this.subtitle, this.isEnabled, this.isSaving, this.onOpenOrganizer, this.onJoinClick, this.onSaveClick, this.onShareClick, this.onOpenEvent, this.onBack, this.index, this.count, composer, changed)
    }
}
