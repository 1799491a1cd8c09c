/*
 * Draws one lazy-grid cell as a tappable card for the MapEventThemeOption at the given index,
 * built from that option's gradient, icon, title and description. Tapping writes the option's id
 * into the shared selectedTheme state, and the "auto" option is stored as null. Every card reads
 * the same state back to decide whether it shows the check mark, so picking one card moves the
 * mark off any other.
 */
package ru.talravia.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.unit.dp

private class ThemeGridItemContent(
  private val items: List<Any>,
  private val selectedTheme: MutableState<String?>
) {
  @Composable
  fun invoke(
    scope: LazyGridItemScope,
    index: Int
  ) {
    // Every entry of items must be a MapEventThemeOption, or this cast throws ClassCastException;
    // index must also lie within items.
    val theme = items[index] as MapEventThemeOption
    Surface(
      modifier = Modifier
        .height(210.dp)
        .clip(RoundedCornerShape(22.dp))
        .clickable {
          // Null stands for auto here, and the check-mark test below maps null back to "auto", so
          // both sides must change together.
          selectedTheme.value = if (theme.id == "auto") null else theme.id
        },
      shape = RoundedCornerShape(22.dp),
      shadowElevation = 12.dp
    ) {
      Box(
        modifier = Modifier.fillMaxSize().background(
          androidx.compose.ui.graphics.Brush.verticalGradient(
            listOf(theme.gradientStart, theme.gradientEnd)
          )
        )
      ) {
        Row(
          modifier = Modifier.fillMaxSize().padding(14.dp),
          verticalAlignment = Alignment.CenterVertically,
          horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
          Box(
            modifier = Modifier
              .size(74.dp)
              .clip(RoundedCornerShape(18.dp))
              .background(Color.White.copy(alpha = 0.14f)),
            contentAlignment = Alignment.Center
          ) {
            Icon(
              theme.icon,
              null,
              tint = if (theme.gradientStart.luminance() > 0.45f) Color(0xFF102A43)
              else Color.White,
              modifier = Modifier.size(40.dp)
            )
          }
          // Weight 1 gives the text all the width left between the icon box and the optional check
          // mark.
          Column(modifier = Modifier.weight(1f)) {
            Text(theme.title, style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.height(4.dp))
            Text(theme.description, style = MaterialTheme.typography.bodySmall)
          }
          // Only the card whose id equals the stored value (null meaning "auto") shows the check mark.
          if ((selectedTheme.value ?: "auto") == theme.id) {
            Icon(Icons.Default.Check, null, tint = MaterialTheme.colorScheme.primary)
          }
        }
      }
    }
  }
}
