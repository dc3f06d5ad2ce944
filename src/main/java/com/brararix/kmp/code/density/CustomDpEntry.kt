package com.brararix.kmp.code.density

import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.DpQualifierEntry
import com.brararix.kmp.common.Inverter
import com.brararix.kmp.common.Orientation
import com.brararix.kmp.common.UiModeType

/**
 * A density rule of [DimenDensity]: [customValue] dp replaces the base when the screen matches
 * it; a lower [priority] is tried first.
 */
public data class CustomDpEntry(
    val uiModeType: UiModeType? = null,
    val dpQualifierEntry: DpQualifierEntry? = null,
    val orientation: Orientation? = Orientation.DEFAULT,
    val customValue: Float,
    val finalQualifierResolver: DpQualifier? = null,
    val priority: Int,
    val inverter: Inverter? = Inverter.DEFAULT,
)
