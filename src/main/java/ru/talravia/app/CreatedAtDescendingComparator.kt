/*
 * Orders search hits newest first by swapping the arguments to compareValues on createdAtMs.
 */
package ru.talravia.app

private class CreatedAtDescendingComparator : Comparator<ChatSearchMessageHit> {
  override fun compare(a: ChatSearchMessageHit, b: ChatSearchMessageHit): Int {
        return compareValues(b.createdAtMs, a.createdAtMs)
  }
}
