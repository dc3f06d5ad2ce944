package com.brararix.kmp.compose

import androidx.compose.ui.unit.Dp
import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.DpQualifierEntry
import com.brararix.kmp.common.Inverter
import com.brararix.kmp.common.Orientation
import com.brararix.kmp.common.UiModeType

/**
 * A dp rule of a builder: [customValue] replaces the base when the screen matches it; a lower
 * [priority] is tried first.
 */
data class CustomDpEntry(
    val uiModeType: UiModeType? = null,
    val dpQualifierEntry: DpQualifierEntry? = null,
    val orientation: Orientation? = Orientation.DEFAULT,
    val customValue: Dp,
    val finalQualifierResolver: DpQualifier? = null,
    val priority: Int,
    val inverter: Inverter? = Inverter.DEFAULT,
)
