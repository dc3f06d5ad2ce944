package com.brararix.kmp.compose.fill

import androidx.compose.runtime.Composable
import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.Inverter

// Composable height-based fill properties; each forwards to toDynamicFillSp or toDynamicFillPx.
public val Number.flhspa: Long @Composable get() = this.toDynamicFillSp(DpQualifier.HEIGHT, true, null, false, true)
/**
 * The suffix sets the last two flags: "i" sets the fourth argument, "a" the fifth, and "ia" both.
 * Every group below follows the same pattern.
 */
public val Number.flhspi: Long @Composable get() = this.toDynamicFillSp(DpQualifier.HEIGHT, true, null, true, false)
public val Number.flhspia: Long @Composable get() = this.toDynamicFillSp(DpQualifier.HEIGHT, true, null, true, true)

// ── pixels (Float result) ─────────────────────────────────────────────────

/** Fill-mode float pixels (height side). */
public val Number.flhspPx: Float @Composable get() = this.toDynamicFillPx(DpQualifier.HEIGHT, true, null, false, false)
/**
 * Px getters return a Float from toDynamicFillPx instead of a Long, with the same flag layout as
 * the sp getters.
 */
public val Number.flhspPxa: Float @Composable get() = this.toDynamicFillPx(DpQualifier.HEIGHT, true, null, false, true)
public val Number.flhspPxi: Float @Composable get() = this.toDynamicFillPx(DpQualifier.HEIGHT, true, null, true, false)
public val Number.flhspPxia: Float @Composable get() = this.toDynamicFillPx(DpQualifier.HEIGHT, true, null, true, true)

// ── em ───────────────────────────────────────────────────────────────────

/** Fill-mode em variant on available height. */
public val Number.flhem: Long @Composable get() = this.toDynamicFillSp(DpQualifier.HEIGHT, false, null, false, false)
/**
 * Em getters differ from the sp ones only by passing false as the second argument. The qualifier,
 * inverter and suffix flags follow the same scheme.
 */
public val Number.flhema: Long @Composable get() = this.toDynamicFillSp(DpQualifier.HEIGHT, false, null, false, true)
public val Number.flhemi: Long @Composable get() = this.toDynamicFillSp(DpQualifier.HEIGHT, false, null, true, false)
public val Number.flhemia: Long @Composable get() = this.toDynamicFillSp(DpQualifier.HEIGHT, false, null, true, true)
public val Number.flhemPx: Float @Composable get() = this.toDynamicFillPx(DpQualifier.HEIGHT, false, null, false, false)
public val Number.flhemPxa: Float @Composable get() = this.toDynamicFillPx(DpQualifier.HEIGHT, false, null, false, true)
public val Number.flhemPxi: Float @Composable get() = this.toDynamicFillPx(DpQualifier.HEIGHT, false, null, true, false)
public val Number.flhemPxia: Float @Composable get() = this.toDynamicFillPx(DpQualifier.HEIGHT, false, null, true, true)

// ── height bridge — use available width to drive height-axis sp ──────────

/** Fill-mode dynamic: height sp, available WIDTH drives the height value. */
public val Number.flhspLw: Long @Composable get() = this.toDynamicFillSp(DpQualifier.HEIGHT, true, Inverter.PH_TO_LW, false, false)
/**
 * Lw getters keep the HEIGHT qualifier and change only the inverter argument.
 */
public val Number.flhspLwa: Long @Composable get() = this.toDynamicFillSp(DpQualifier.HEIGHT, true, Inverter.PH_TO_LW, false, true)
public val Number.flhspLwi: Long @Composable get() = this.toDynamicFillSp(DpQualifier.HEIGHT, true, Inverter.PH_TO_LW, true, false)
