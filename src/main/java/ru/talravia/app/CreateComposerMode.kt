/*
 * Modes carry a wire string and a display title.
 */
package ru.talravia.app

internal enum class CreateComposerMode(val wire: String, val title: String) {
  Post("post", "Публикация"),
  Story("story", "История"),
  Live("live", "Эфир");

  companion object {
    fun fromWire(raw: String): CreateComposerMode {
      val normalized = raw.trim().lowercase()
      // Matching ignores case and outer spaces: " Story " gives Story, anything unmatched gives
      // Post.
      return entries.firstOrNull { it.wire == normalized } ?: Post
    }
  }
}
