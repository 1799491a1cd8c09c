/*
 * Holds a list of StubListItem values, three id sets, two item callbacks and an optional action,
 * and applies them to a LazyListScope given at call time by passing everything to
 * stubScreensLambda62.
 */
package ru.talravia.app

import androidx.compose.foundation.lazy.LazyListScope

class StubScreensKtExternalSyntheticLambda62(val items: List<StubListItem>,
                                             val flag: Boolean,
                                             val firstIds: Set<String>,
                                             val secondIds: Set<String>,
                                             val thirdIds: Set<String>,
                                             val firstItemAction: Function1<StubListItem, Unit>,
                                             val secondItemAction: Function1<StubListItem, Unit>,
                                             val action: Function0<Unit>?) : Function1<Any?, Any?> {
    override fun invoke(listScope: Any?): Any? {
        // The argument must be a LazyListScope; anything else, null included, makes the cast
        // throw.
        return stubScreensLambda62(this.items, this.flag, this.firstIds, this.secondIds, this.thirdIds, this.firstItemAction, this.secondItemAction, this.action, listScope as LazyListScope)
    }
}
