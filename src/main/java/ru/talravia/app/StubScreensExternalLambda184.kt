/*
 * Keeps sixteen values fixed at construction, among them the item list and the selected index, and
 * as a Function2<Composer?, Int, Unit> fits wherever that function type is expected.
 */
package ru.talravia.app

import androidx.compose.runtime.Composer

/** Forwards the captured values and the composer to [stubScreensContentLambda184]. */
class StubScreensExternalLambda184(
    val header: String,
    val items: List<String>,
    val selectedIndex: Int,
    val title: String,
    val subtitle: String,
    val caption: String,
    val enabled: Boolean,
    val onRefresh: () -> Unit,
    val onSelect: (Int) -> Unit,
    val onDelete: (Int) -> Unit,
    val onEdit: (Int) -> Unit,
    val onOpen: (String) -> Unit,
    val onClose: (String) -> Unit,
    val rows: Int,
    val columns: Int,
    val spacing: Int,
) : Function2<Composer?, Int, Unit> {
    override fun invoke(
        p1: Composer?,
        p2: Int,
    ) {
        // Order matters: selectedIndex, rows, columns and spacing are all Int, and onSelect,
        // onDelete and onEdit all take an Int, so a swap would compile unnoticed.
        stubScreensContentLambda184(
            header, items, selectedIndex, title, subtitle, caption, enabled,
            onRefresh, onSelect, onDelete, onEdit, onOpen, onClose, rows,
            columns, spacing, p1, p2
        )
    }
}
