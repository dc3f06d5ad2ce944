package com.brararix.kmp.compose.fill

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.TextUnit
import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.Inverter

// ================================================
// FONT SIZE EXTENSIONS (Returns TextUnit)
// ================================================

val Number.flsspPw: TextUnit
  /**
   * Suffix "a" sets the fifth argument and "i" sets the fourth, so the four getters in each group
   * cover every combination of those two flags. The second argument is always true and the last is
   * always null in this file.
   */
  @Composable get() = toDynamicFillSp(DpQualifier.SMALL_WIDTH, true, Inverter.SW_TO_PW, false, false, null)

val Number.flsspPwa: TextUnit
  @Composable get() = toDynamicFillSp(DpQualifier.SMALL_WIDTH, true, Inverter.SW_TO_PW, false, true, null)

val Number.flsspPwi: TextUnit
  @Composable get() = toDynamicFillSp(DpQualifier.SMALL_WIDTH, true, Inverter.SW_TO_PW, true, false, null)

val Number.flsspPwia: TextUnit
  @Composable get() = toDynamicFillSp(DpQualifier.SMALL_WIDTH, true, Inverter.SW_TO_PW, true, true, null)

// ================================================
// FLUID sp PIXEL RETURN (Returns Float)
// ================================================
// Accessed via receiver: [number].flsspPx___

val Number.flsspPxPw: Float
  /**
   * These take the same arguments in the same order as the TextUnit group above. Each Px getter is
   * therefore the Float counterpart of the sp getter with the matching suffix.
   */
  @Composable get() = toDynamicFillPx(DpQualifier.SMALL_WIDTH, true, Inverter.SW_TO_PW, false, false, null)

val Number.flsspPxaPw: Float
  @Composable get() = toDynamicFillPx(DpQualifier.SMALL_WIDTH, true, Inverter.SW_TO_PW, false, true, null)

val Number.flsspPxiPw: Float
  @Composable get() = toDynamicFillPx(DpQualifier.SMALL_WIDTH, true, Inverter.SW_TO_PW, true, false, null)

val Number.flsspPxiaPw: Float
  @Composable get() = toDynamicFillPx(DpQualifier.SMALL_WIDTH, true, Inverter.SW_TO_PW, true, true, null)


// ================================================
// WIDTH-BASED FONT SIZE EXTENSIONS (Returns TextUnit)
// ================================================

val Number.flsspLw: TextUnit
  /**
   * This group differs from the Pw group only by Inverter.SW_TO_LW.
   */
  @Composable get() = toDynamicFillSp(DpQualifier.SMALL_WIDTH, true, Inverter.SW_TO_LW, false, false, null)

val Number.flsspLwa: TextUnit
  @Composable get() = toDynamicFillSp(DpQualifier.SMALL_WIDTH, true, Inverter.SW_TO_LW, false, true, null)

val Number.flsspLwi: TextUnit
  @Composable get() = toDynamicFillSp(DpQualifier.SMALL_WIDTH, true, Inverter.SW_TO_LW, true, false, null)

val Number.flsspLwia: TextUnit
  @Composable get() = toDynamicFillSp(DpQualifier.SMALL_WIDTH, true, Inverter.SW_TO_LW, true, true, null)

// ================================================
// width-based sp PIXEL RETURN (Returns Float)
// ================================================

val Number.flsspPxLw: Float
  @Composable get() = toDynamicFillPx(DpQualifier.SMALL_WIDTH, true, Inverter.SW_TO_LW, false, false, null)

val Number.flsspPxaLw: Float
  @Composable get() = toDynamicFillPx(DpQualifier.SMALL_WIDTH, true, Inverter.SW_TO_LW, false, true, null)

val Number.flsspPxiLw: Float
  @Composable get() = toDynamicFillPx(DpQualifier.SMALL_WIDTH, true, Inverter.SW_TO_LW, true, false, null)

val Number.flsspPxiaLw: Float
  @Composable get() = toDynamicFillPx(DpQualifier.SMALL_WIDTH, true, Inverter.SW_TO_LW, true, true, null)
/**
 * This is the only getter here that uses DpQualifier.HEIGHT and the only one with a null Inverter.
 */
val Number.flhsp: TextUnit
    @Composable get() = toDynamicFillSp(DpQualifier.HEIGHT, true, null, false, false, null)
