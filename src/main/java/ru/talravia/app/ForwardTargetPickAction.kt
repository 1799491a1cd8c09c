/*
 * Binds one forward target to a pick callback as a no-argument function.
 */
package ru.talravia.app

private class ForwardTargetPickAction(
    private val onPick: (ForwardTargetOption) -> Unit,
    private val option: ForwardTargetOption,
) : () -> Unit {
    override fun invoke() = onPick(option)
}
