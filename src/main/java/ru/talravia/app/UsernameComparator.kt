/*
 * Orders users by username, ignoring case by lowercasing both names with the device's default
 * locale, so the order can change with the locale.
 */
package ru.talravia.app

import java.util.Locale
import ru.talravia.core.network.PublicUserSummary

private class UsernameComparator : Comparator<PublicUserSummary> {
  override fun compare(a: PublicUserSummary, b: PublicUserSummary): Int {
        return compareValues(a.username.lowercase(Locale.getDefault()), b.username.lowercase(Locale.getDefault()))
  }
}
