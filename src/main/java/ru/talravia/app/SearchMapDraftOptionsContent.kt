/*
 * Renders a map-options panel that edits three draft states owned by the caller: a base style
 * chosen from three segmented buttons, and two switches for traffic and points of interest. Each
 * control reads the current draft value to show its state and writes the new value straight back
 * on click. The caller sees every change through the shared MutableState objects.
 */
package ru.talravia.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The caller creates and keeps the three states and reads their values back after the user
 * interacts.
 */
internal class SearchMapDraftOptionsContent(
    private val draftTraffic: MutableState<Boolean>,
    private val draftPoi: MutableState<Boolean>,
    private val draftStyle: MutableState<SearchMapBaseStyle>,
) {
    /**
     * As an invoke operator, an instance can be called like a composable function. Reading each
     * .value during composition makes this content recompose whenever any draft changes.
     */
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 18.dp),
        ) {
            Text(
                text = "Тип карты",
                color = Color(0xFF697380),
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Spacer(modifier = Modifier.height(12.dp))
            // The 6.dp padding is applied after the clip and background, so it insets the buttons
            // inside the rounded tinted track rather than around it.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(20.dp))
                    .background(Color(0xFFD0DEE8))
                    .padding(6.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // A button counts as selected only when draftStyle equals its value, so a style
                // other than these three leaves no button highlighted. Clicking a button
                // overwrites the draft, which moves the highlight on the next recomposition.
                SearchMapTypeButton(
                    label = "Стандарт",
                    selected = draftStyle.value == SearchMapBaseStyle.Standard,
                    onClick = { draftStyle.value = SearchMapBaseStyle.Standard },
                )
                SearchMapTypeButton(
                    label = "Спутник",
                    selected = draftStyle.value == SearchMapBaseStyle.Satellite,
                    onClick = { draftStyle.value = SearchMapBaseStyle.Satellite },
                )
                SearchMapTypeButton(
                    label = "Гибрид",
                    selected = draftStyle.value == SearchMapBaseStyle.Hybrid,
                    onClick = { draftStyle.value = SearchMapBaseStyle.Hybrid },
                )
            }
            Spacer(modifier = Modifier.height(20.dp))
            // onCheckedChange passes in the new boolean, which is stored unchanged. The switch
            // therefore shows whatever draftTraffic holds, including changes made outside this
            // panel.
            SearchMapToggleRow(
                title = "Пробки",
                checked = draftTraffic.value,
                onCheckedChange = { draftTraffic.value = it },
            )
            Spacer(modifier = Modifier.height(8.dp))
            SearchMapToggleRow(
                title = "Точки интереса",
                checked = draftPoi.value,
                onCheckedChange = { draftPoi.value = it },
            )
        }
    }
}
