package com.brararix.kmp.compose

import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.DpQualifierEntry
import com.brararix.kmp.common.Inverter
import com.brararix.kmp.common.Orientation
import com.brararix.kmp.common.UiModeType

/**
 * An sp rule of a builder: [customValue] replaces the base when the screen matches it; a lower
 * [priority] is tried first. [fontScale] tells whether the user's font scale applies.
 */
data class CustomSpEntry(
    val uiModeType: UiModeType? = null,
    val dpQualifierEntry: DpQualifierEntry? = null,
    val orientation: Orientation? = Orientation.DEFAULT,
    val customValue: Number,
    val finalQualifierResolver: DpQualifier? = null,
    val priority: Int,
    val inverter: Inverter? = Inverter.DEFAULT,
    val fontScale: Boolean = true,
)
