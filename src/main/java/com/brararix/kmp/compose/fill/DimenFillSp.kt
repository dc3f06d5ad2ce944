package com.brararix.kmp.compose.fill

import androidx.compose.runtime.Composable
import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.Orientation
import com.brararix.kmp.common.UiModeType
import com.brararix.kmp.core.LocalUiModeType
import com.brararix.kmp.core.currentScreenConfiguration
import androidx.compose.ui.unit.TextUnit
import com.brararix.kmp.common.Inverter
import kotlin.jvm.JvmName
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.sp
import com.brararix.kmp.core.BraraRixContext
import com.brararix.kmp.core.DimenCache
import com.brararix.kmp.core.DimenMetrics
import com.brararix.kmp.core.MetricsScopeHolder
import com.brararix.kmp.core.ScreenConfiguration
import com.brararix.kmp.core.layoutRememberStamp
import com.brararix.kmp.core.localBraraRixContext
import com.brararix.kmp.core.rememberDimenSp
import com.brararix.kmp.core.spRememberStamp
import com.brararix.kmp.core.fetchAndIncrement
import androidx.compose.runtime.remember
import com.brararix.kmp.core.rememberDimenSpPx

// ══════════════════════════════════════════════════════════════════════
//  ROTATE + EXPLICIT QUALIFIER  (Number → Sp)
// ══════════════════════════════════════════════════════════════════════

/** When [orientation] matches, uses [rotationValue] with explicit [finalQualifierResolver]; otherwise auto SMALL_WIDTH. */
@Composable public fun Number.flsspRotate(
    rotationValue: Number,
    finalQualifierResolver: DpQualifier? = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): TextUnit {
    val config = currentScreenConfiguration()
    // Configuration orientation codes: 1 = portrait, 2 = landscape
    val isTarget = when (orientation) {
        // Any configuration orientation code other than 1 or 2 matches neither target, so the
        // receiver branch is used.
        Orientation.LANDSCAPE -> config.orientation == 2
        Orientation.PORTRAIT  -> config.orientation == 1
        else                  -> false
    }
    // The explicit qualifier is forwarded only on the matching orientation, a null one as the
    // receiver's qualifier. Otherwise the receiver always uses SMALL_WIDTH. For example, 16.flsspRotate(20)
    // scales 20 in landscape and 16 in portrait.
    return if (isTarget) rotationValue.toDynamicFillSp(finalQualifierResolver ?: DpQualifier.SMALL_WIDTH, fontScale, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    else          toDynamicFillSp(DpQualifier.SMALL_WIDTH, fontScale, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
}

/** See [Number.flsspRotate]; explicit alternate is **H**. */
@Composable public fun Number.flhspRotate(
    rotationValue: Number,
    finalQualifierResolver: DpQualifier? = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): TextUnit {
    val config = currentScreenConfiguration()
    val isTarget = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == 2
        Orientation.PORTRAIT  -> config.orientation == 1
        else                  -> false
    }
    // Same orientation rule as flsspRotate, but HEIGHT is fixed for the receiver branch.
    return if (isTarget) rotationValue.toDynamicFillSp(finalQualifierResolver ?: DpQualifier.HEIGHT, fontScale, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    else          toDynamicFillSp(DpQualifier.HEIGHT, fontScale, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
}

/** See [Number.flsspRotate]; explicit alternate is **W**. */
@Composable public fun Number.flwspRotate(
    rotationValue: Number,
    finalQualifierResolver: DpQualifier? = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): TextUnit {
    val config = currentScreenConfiguration()
    val isTarget = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == 2
        Orientation.PORTRAIT  -> config.orientation == 1
        else                  -> false
    }
    // Same orientation rule as flsspRotate, but WIDTH is fixed for the receiver branch.
    return if (isTarget) rotationValue.toDynamicFillSp(finalQualifierResolver ?: DpQualifier.WIDTH, fontScale, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    else          toDynamicFillSp(DpQualifier.WIDTH, fontScale, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
}

// ══════════════════════════════════════════════════════════════════════
//  MODE (UiModeType) + EXPLICIT QUALIFIER  (Number → Sp)
// ══════════════════════════════════════════════════════════════════════

/** When UI mode matches, uses [modeValue] with explicit [finalQualifierResolver]; otherwise auto SMALL_WIDTH. */
@Composable public fun Number.flsspMode(
    modeValue: Number,
    uiModeType: UiModeType,
    finalQualifierResolver: DpQualifier? = null,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): TextUnit {
    val currentUiModeType = LocalUiModeType.current
    // Equality on the whole UiModeType means only an exact mode match switches to modeValue.
    return if (currentUiModeType == uiModeType) {
        // A null resolver falls back to SMALL_WIDTH, so both branches use the same qualifier
        // unless the caller overrides it. The rotate variants do not apply this fallback.
        val finalQualifier = finalQualifierResolver ?: DpQualifier.SMALL_WIDTH
        modeValue.toDynamicFillSp(finalQualifier, fontScale, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    } else {
        // The non-matching branch ignores finalQualifierResolver and scales the receiver with
        // SMALL_WIDTH.
        this.toDynamicFillSp(DpQualifier.SMALL_WIDTH, fontScale, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    }
}

/** See [Number.flsspMode]; mode match uses explicit **H** on [modeValue]. */
@Composable public fun Number.flhspMode(
    modeValue: Number,
    uiModeType: UiModeType,
    finalQualifierResolver: DpQualifier? = null,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): TextUnit {
    val currentUiModeType = LocalUiModeType.current
    return if (currentUiModeType == uiModeType) {
        // A null resolver falls back to HEIGHT, matching the qualifier the receiver branch uses.
        val finalQualifier = finalQualifierResolver ?: DpQualifier.HEIGHT
        modeValue.toDynamicFillSp(finalQualifier, fontScale, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    } else {
        this.toDynamicFillSp(DpQualifier.HEIGHT, fontScale, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    }
}

// When the current UI mode matches uiModeType, modeValue is converted with finalQualifierResolver
// (WIDTH if null); otherwise the receiver is converted with WIDTH.
@Composable
fun Number.flwspMode(
    modeValue: Number,
    uiModeType: UiModeType,
    finalQualifierResolver: DpQualifier? = null,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): TextUnit {
    // Reading the composition local here ties the result to the current UI mode, so a change of
    // mode recomposes callers and yields the other branch's value.
    val currentUiMode = LocalUiModeType.current
    
    // Only an exact match selects modeValue. Any other mode, including one close to uiModeType,
    // falls through to the receiver.
    return if (currentUiMode == uiModeType) {
        // The value converted here is modeValue, not the receiver. A null finalQualifierResolver
        // falls back to WIDTH, so both branches use the same qualifier unless one is given.
        // fontScale, ignoreMultiWindows, applyAspectRatio and customSensitivityK are passed
        // unchanged, so both branches scale with the same flags.
        modeValue.toDynamicFillSp(finalQualifierResolver ?: DpQualifier.WIDTH, fontScale, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    } else {
        // The implicit receiver is converted here, always with WIDTH. finalQualifierResolver
        // applies only when the mode matches, so a caller's qualifier never affects the fallback
        // value.
        toDynamicFillSp(DpQualifier.WIDTH, fontScale, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    }
}

/** Converts a Int, Long, Double, Float to a sp FLEX dimension (TextUnit). */
val Number.flssp: TextUnit @Composable get() = toDynamicFillSp(DpQualifier.SMALL_WIDTH, fontScale = true)
/** Converts a Int, Long, Double, Float to a sp FLEX dimension with screen aspect ratio factor. */
val Number.flsspa: TextUnit @Composable get() = toDynamicFillSp(DpQualifier.SMALL_WIDTH, fontScale = true, applyAspectRatio = true)
/** Converts a Int, Long, Double, Float to a sp FLEX dimension with multi-window/split-screen factor. */
val Number.flsspi: TextUnit @Composable get() = toDynamicFillSp(DpQualifier.SMALL_WIDTH, fontScale = true, ignoreMultiWindows = true)
/** Converts a Int, Long, Double, Float to a sp FLEX dimension with both multi-window and aspect ratio factors. */
val Number.flsspia: TextUnit @Composable get() = toDynamicFillSp(DpQualifier.SMALL_WIDTH, fontScale = true, ignoreMultiWindows = true, applyAspectRatio = true)

/** Converts a Int, Long, Double, Float to a px FLEX dimension (Float length). */
val Number.flsspPx: Float @Composable get() = toDynamicFillPx(DpQualifier.SMALL_WIDTH, fontScale = true)
/** Converts a Int, Long, Double, Float to a px FLEX dimension with screen aspect ratio factor. */
val Number.flsspPxa: Float @Composable get() = toDynamicFillPx(DpQualifier.SMALL_WIDTH, fontScale = true, applyAspectRatio = true)
/** Converts a Int, Long, Double, Float to a px FLEX dimension with multi-window/split-screen factor. */
val Number.flsspPxi: Float @Composable get() = toDynamicFillPx(DpQualifier.SMALL_WIDTH, fontScale = true, ignoreMultiWindows = true)
/** Converts a Int, Long, Double, Float to a px FLEX dimension with both multi-window and aspect ratio factors. */
val Number.flsspPxia: Float @Composable get() = toDynamicFillPx(DpQualifier.SMALL_WIDTH, fontScale = true, ignoreMultiWindows = true, applyAspectRatio = true)


/** Converts a Int, Long, Double, Float to an sp FLEX dimension NONE-FONTSCALE (TextUnit). */
val Number.flsem: TextUnit @Composable get() = toDynamicFillSp(DpQualifier.SMALL_WIDTH, fontScale = false)
/** Converts a Int, Long, Double, Float to an sp FLEX dimension NONE-FONTSCALE with screen aspect ratio factor. */
val Number.flsema: TextUnit @Composable get() = toDynamicFillSp(DpQualifier.SMALL_WIDTH, fontScale = false, applyAspectRatio = true)
/** Converts a Int, Long, Double, Float to an sp FLEX dimension NONE-FONTSCALE with multi-window/split-screen factor. */
val Number.flsemi: TextUnit @Composable get() = toDynamicFillSp(DpQualifier.SMALL_WIDTH, fontScale = false, ignoreMultiWindows = true)
/** Converts a Int, Long, Double, Float to an sp FLEX dimension NONE-FONTSCALE with both multi-window and aspect ratio factors. */
val Number.flsemia: TextUnit @Composable get() = toDynamicFillSp(DpQualifier.SMALL_WIDTH, fontScale = false, ignoreMultiWindows = true, applyAspectRatio = true)

/** Converts a Int, Long, Double, Float to a px FLEX dimension NONE-FONTSCALE (Float length). */
val Number.flsemPx: Float @Composable get() = toDynamicFillPx(DpQualifier.SMALL_WIDTH, fontScale = false)
/** Converts a Int, Long, Double, Float to a px FLEX dimension NONE-FONTSCALE with screen aspect ratio factor. */
val Number.flsemPxa: Float @Composable get() = toDynamicFillPx(DpQualifier.SMALL_WIDTH, fontScale = false, applyAspectRatio = true)
/** Converts a Int, Long, Double, Float to a px FLEX dimension NONE-FONTSCALE with multi-window/split-screen factor. */
val Number.flsemPxi: Float @Composable get() = toDynamicFillPx(DpQualifier.SMALL_WIDTH, fontScale = false, ignoreMultiWindows = true)

/**
 * **Easy fill control.**
 *
 * **Names**
 *
 * - **Logical / scaled:** `flsemPxia`, `flsspPh`, `flsspPha`, `flsspPhi`,
 *   `flsspPhia`, `flsspLh` (+ `a` / `i` / `ia`).
 * - **Px:** `flsspPxPh`, `flsspPxLh` (+ `a` / `i` / `ia`).
 *
 */

@get:JvmName("getFlsemPxia")
val Number.flsemPxia: Float
    /**
     * Unlike the other entries, this one passes false as the second argument and no Inverter, and
     * sets ignoreMultiWindows and applyAspectRatio by name.
     */
    @Composable get() = toDynamicFillPx(
        DpQualifier.SMALL_WIDTH,
        false,
        ignoreMultiWindows = true,
        applyAspectRatio = true
    )

// --- DP Sp Alignment ---

@get:JvmName("getFlsspPh")
val Number.flsspPh: TextUnit
    /**
     * Every getter in this section uses SMALL_WIDTH with the second argument true. Only the Inverter
     * and the two trailing flags change.
     */
    @Composable get() = toDynamicFillSp(DpQualifier.SMALL_WIDTH, true, Inverter.SW_TO_PH, false, false)

/**
 * JvmName fixes the JVM getter name, so renaming the Kotlin property keeps the Java-visible name.
 */
@get:JvmName("getFlsspPha")
val Number.flsspPha: TextUnit
    /**
     * The suffix sets the last two flags. "a" makes the fifth argument true, "i" makes the fourth
     * argument true, and "ia" makes both true.
     */
    @Composable get() = toDynamicFillSp(DpQualifier.SMALL_WIDTH, true, Inverter.SW_TO_PH, false, true)

@get:JvmName("getFlsspPhi")
val Number.flsspPhi: TextUnit
    @Composable get() = toDynamicFillSp(DpQualifier.SMALL_WIDTH, true, Inverter.SW_TO_PH, true, false)

@get:JvmName("getFlsspPhia")
val Number.flsspPhia: TextUnit
    @Composable get() = toDynamicFillSp(DpQualifier.SMALL_WIDTH, true, Inverter.SW_TO_PH, true, true)

@get:JvmName("getFlsspPxPh")
val Number.flsspPxPh: Float
    /**
     * Px getters take the same arguments as the Sp ones but return a Float from toDynamicFillPx.
     */
    @Composable get() = toDynamicFillPx(DpQualifier.SMALL_WIDTH, true, Inverter.SW_TO_PH, false, false)

@get:JvmName("getFlsspPxaPh")
val Number.flsspPxaPh: Float
    @Composable get() = toDynamicFillPx(DpQualifier.SMALL_WIDTH, true, Inverter.SW_TO_PH, false, true)

@get:JvmName("getFlsspPxiPh")
val Number.flsspPxiPh: Float
    @Composable get() = toDynamicFillPx(DpQualifier.SMALL_WIDTH, true, Inverter.SW_TO_PH, true, false)

@get:JvmName("getFlsspPxiaPh")
val Number.flsspPxiaPh: Float
    @Composable get() = toDynamicFillPx(DpQualifier.SMALL_WIDTH, true, Inverter.SW_TO_PH, true, true)


// Landscape Porcentagem (Usa LH como referência nativa)

@get:JvmName("getFlsspLh")
val Number.flsspLh: TextUnit
    /**
     * These use the same flag table as the Ph group, with SW_TO_LH as the Inverter.
     */
    @Composable get() = toDynamicFillSp(DpQualifier.SMALL_WIDTH, true, Inverter.SW_TO_LH, false, false)

@get:JvmName("getFlsspLha")
val Number.flsspLha: TextUnit
    @Composable get() = toDynamicFillSp(DpQualifier.SMALL_WIDTH, true, Inverter.SW_TO_LH, false, true)

@get:JvmName("getFlsspLhi")
val Number.flsspLhi: TextUnit
    @Composable get() = toDynamicFillSp(DpQualifier.SMALL_WIDTH, true, Inverter.SW_TO_LH, true, false)

@get:JvmName("getFlsspLhia")
val Number.flsspLhia: TextUnit
    @Composable get() = toDynamicFillSp(DpQualifier.SMALL_WIDTH, true, Inverter.SW_TO_LH, true, true)

@get:JvmName("getFlsspPxLh")
val Number.flsspPxLh: Float
    @Composable get() = toDynamicFillPx(DpQualifier.SMALL_WIDTH, true, Inverter.SW_TO_LH, false, false)

@get:JvmName("getFlsspPxaLh")
val Number.flsspPxaLh: Float
    @Composable get() = toDynamicFillPx(DpQualifier.SMALL_WIDTH, true, Inverter.SW_TO_LH, false, true)

@get:JvmName("getFlsspPxiLh")
val Number.flsspPxiLh: Float
    @Composable get() = toDynamicFillPx(DpQualifier.SMALL_WIDTH, true, Inverter.SW_TO_LH, true, false)

@get:JvmName("getFlsspPxiaLh")
val Number.flsspPxiaLh: Float
    @Composable get() = toDynamicFillPx(DpQualifier.SMALL_WIDTH, true, Inverter.SW_TO_LH, true, true)

// ================================================
// FONT SIZE EXTENSIONS (Returns TextUnit)
// ================================================

val Number.flsspPw: TextUnit
  /**
   * Suffix "a" sets the fifth argument and "i" sets the fourth, so the four getters in each group
   * cover every combination of those two flags. The second argument is always true and the last is
   * always null in this section.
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
 * The HEIGHT getters start here. A null Inverter counts as Inverter.DEFAULT.
 */
val Number.flhsp: TextUnit
    @Composable get() = toDynamicFillSp(DpQualifier.HEIGHT, true, null, false, false, null)

// Composable height-based fill properties; each forwards to toDynamicFillSp or toDynamicFillPx.
public val Number.flhspa: TextUnit @Composable get() = this.toDynamicFillSp(DpQualifier.HEIGHT, true, null, false, true)
/**
 * The suffix sets the last two flags: "i" sets the fourth argument, "a" the fifth, and "ia" both.
 * Every group below follows the same pattern.
 */
public val Number.flhspi: TextUnit @Composable get() = this.toDynamicFillSp(DpQualifier.HEIGHT, true, null, true, false)
public val Number.flhspia: TextUnit @Composable get() = this.toDynamicFillSp(DpQualifier.HEIGHT, true, null, true, true)

// ── pixels (Float result) ─────────────────────────────────────────────────

/** Fill-mode float pixels (height side). */
public val Number.flhspPx: Float @Composable get() = this.toDynamicFillPx(DpQualifier.HEIGHT, true, null, false, false)
/**
 * Px getters return a Float from toDynamicFillPx instead of a TextUnit, with the same flag layout as
 * the sp getters.
 */
public val Number.flhspPxa: Float @Composable get() = this.toDynamicFillPx(DpQualifier.HEIGHT, true, null, false, true)
public val Number.flhspPxi: Float @Composable get() = this.toDynamicFillPx(DpQualifier.HEIGHT, true, null, true, false)
public val Number.flhspPxia: Float @Composable get() = this.toDynamicFillPx(DpQualifier.HEIGHT, true, null, true, true)

// ── em ───────────────────────────────────────────────────────────────────

/** Fill-mode em variant on available height. */
public val Number.flhem: TextUnit @Composable get() = this.toDynamicFillSp(DpQualifier.HEIGHT, false, null, false, false)
/**
 * Em getters differ from the sp ones only by passing false as the second argument. The qualifier,
 * inverter and suffix flags follow the same scheme.
 */
public val Number.flhema: TextUnit @Composable get() = this.toDynamicFillSp(DpQualifier.HEIGHT, false, null, false, true)
public val Number.flhemi: TextUnit @Composable get() = this.toDynamicFillSp(DpQualifier.HEIGHT, false, null, true, false)
public val Number.flhemia: TextUnit @Composable get() = this.toDynamicFillSp(DpQualifier.HEIGHT, false, null, true, true)
public val Number.flhemPx: Float @Composable get() = this.toDynamicFillPx(DpQualifier.HEIGHT, false, null, false, false)
public val Number.flhemPxa: Float @Composable get() = this.toDynamicFillPx(DpQualifier.HEIGHT, false, null, false, true)
public val Number.flhemPxi: Float @Composable get() = this.toDynamicFillPx(DpQualifier.HEIGHT, false, null, true, false)
public val Number.flhemPxia: Float @Composable get() = this.toDynamicFillPx(DpQualifier.HEIGHT, false, null, true, true)

// ── height bridge — use available width to drive height-axis sp ──────────

/** Fill-mode dynamic: height sp, available WIDTH drives the height value. */
public val Number.flhspLw: TextUnit @Composable get() = this.toDynamicFillSp(DpQualifier.HEIGHT, true, Inverter.PH_TO_LW, false, false)
/**
 * Lw getters keep the HEIGHT qualifier and change only the inverter argument.
 */
public val Number.flhspLwa: TextUnit @Composable get() = this.toDynamicFillSp(DpQualifier.HEIGHT, true, Inverter.PH_TO_LW, false, true)
public val Number.flhspLwi: TextUnit @Composable get() = this.toDynamicFillSp(DpQualifier.HEIGHT, true, Inverter.PH_TO_LW, true, false)

// Number extension properties that read fill sizes for height and width, in sp or px,
// through the dynamic fill conversion.

@get:Composable
val Number.flhspLwia: TextUnit
    get() = toDynamicFillSp(DpQualifier.HEIGHT, true, Inverter.PH_TO_LW, true, true, null)

@get:Composable
val Number.flhspPxLw: Float
    get() = toDynamicFillPx(DpQualifier.HEIGHT, true, Inverter.PH_TO_LW, false, false, null)

@get:Composable
val Number.flhspPxaLw: Float
    get() = toDynamicFillPx(DpQualifier.HEIGHT, true, Inverter.PH_TO_LW, false, true, null)

@get:Composable
val Number.flhspPxiLw: Float
    get() = toDynamicFillPx(DpQualifier.HEIGHT, true, Inverter.PH_TO_LW, true, false, null)

@get:Composable
val Number.flhspPxiaLw: Float
    get() = toDynamicFillPx(DpQualifier.HEIGHT, true, Inverter.PH_TO_LW, true, true, null)

/**
 * From here the height getters pass LH_TO_PW instead of PH_TO_LW. Sp variants return TextUnit, Px
 * variants Float.
 */
@get:Composable
val Number.flhspPw: TextUnit
    get() = toDynamicFillSp(DpQualifier.HEIGHT, true, Inverter.LH_TO_PW, false, false, null)

@get:Composable
val Number.flhspPwa: TextUnit
    get() = toDynamicFillSp(DpQualifier.HEIGHT, true, Inverter.LH_TO_PW, false, true, null)

@get:Composable
val Number.flhspPwi: TextUnit
    get() = toDynamicFillSp(DpQualifier.HEIGHT, true, Inverter.LH_TO_PW, true, false, null)

@get:Composable
val Number.flhspPwia: TextUnit
    get() = toDynamicFillSp(DpQualifier.HEIGHT, true, Inverter.LH_TO_PW, true, true, null)

@get:Composable
val Number.flhspPxPw: Float
    get() = toDynamicFillPx(DpQualifier.HEIGHT, true, Inverter.LH_TO_PW, false, false, null)

@get:Composable
val Number.flhspPxaPw: Float
    get() = toDynamicFillPx(DpQualifier.HEIGHT, true, Inverter.LH_TO_PW, false, true, null)

@get:Composable
val Number.flhspPxiPw: Float
    get() = toDynamicFillPx(DpQualifier.HEIGHT, true, Inverter.LH_TO_PW, true, false, null)

@get:Composable
val Number.flhspPxiaPw: Float
    get() = toDynamicFillPx(DpQualifier.HEIGHT, true, Inverter.LH_TO_PW, true, true, null)

/**
 * Width getters pass a null inverter.
 */
@get:Composable
val Number.flwsp: TextUnit
    get() = toDynamicFillSp(DpQualifier.WIDTH, true, null, false, false, null)

@get:Composable
val Number.flwspa: TextUnit
    get() = toDynamicFillSp(DpQualifier.WIDTH, true, null, false, true, null)

@get:Composable
val Number.flwspi: TextUnit
    get() = toDynamicFillSp(DpQualifier.WIDTH, true, null, true, false, null)

@get:Composable
val Number.flwspia: TextUnit
    get() = toDynamicFillSp(DpQualifier.WIDTH, true, null, true, true, null)

@get:Composable
val Number.flwspPx: Float
    get() = toDynamicFillPx(DpQualifier.WIDTH, true, null, false, false, null)

// Width-based fill dimensions as Number extension properties: sp and em values, their px
// forms, and landscape-height (PW_TO_LH) variants.
@get:Composable
val Number.flwspPxa: Float
    get() = toDynamicFillPx(DpQualifier.WIDTH, fontScale = true, applyAspectRatio = true)

@get:Composable
val Number.flwspPxi: Float
    get() = toDynamicFillPx(DpQualifier.WIDTH, fontScale = true, ignoreMultiWindows = true)

@get:Composable
val Number.flwspPxia: Float
    get() = toDynamicFillPx(DpQualifier.WIDTH, fontScale = true, ignoreMultiWindows = true, applyAspectRatio = true)

/**
 * The em forms differ from the sp forms only by passing fontScale = false.
 */
@get:Composable
val Number.flwem: TextUnit
    get() = toDynamicFillSp(DpQualifier.WIDTH, fontScale = false)

@get:Composable
val Number.flwema: TextUnit
    get() = toDynamicFillSp(DpQualifier.WIDTH, fontScale = false, applyAspectRatio = true)

@get:Composable
val Number.flwemi: TextUnit
    get() = toDynamicFillSp(DpQualifier.WIDTH, fontScale = false, ignoreMultiWindows = true)

@get:Composable
val Number.flwemia: TextUnit
    get() = toDynamicFillSp(DpQualifier.WIDTH, fontScale = false, ignoreMultiWindows = true, applyAspectRatio = true)

@get:Composable
val Number.flwemPx: Float
    get() = toDynamicFillPx(DpQualifier.WIDTH, fontScale = false)

@get:Composable
val Number.flwemPxa: Float
    get() = toDynamicFillPx(DpQualifier.WIDTH, fontScale = false, applyAspectRatio = true)

@get:Composable
val Number.flwemPxi: Float
    get() = toDynamicFillPx(DpQualifier.WIDTH, fontScale = false, ignoreMultiWindows = true)

@get:Composable
val Number.flwemPxia: Float
    get() = toDynamicFillPx(DpQualifier.WIDTH, fontScale = false, ignoreMultiWindows = true, applyAspectRatio = true)

/**
 * The Lh forms pass Inverter.PW_TO_LH as the third positional argument, directly after fontScale. The
 * other forms leave it out.
 */
@get:Composable
val Number.flwspLh: TextUnit
    get() = toDynamicFillSp(DpQualifier.WIDTH, fontScale = true, Inverter.PW_TO_LH)

@get:Composable
val Number.flwspLha: TextUnit
    get() = toDynamicFillSp(DpQualifier.WIDTH, fontScale = true, Inverter.PW_TO_LH, applyAspectRatio = true)

@get:Composable
val Number.flwspLhi: TextUnit
    get() = toDynamicFillSp(DpQualifier.WIDTH, fontScale = true, Inverter.PW_TO_LH, ignoreMultiWindows = true)

@get:Composable
val Number.flwspLhia: TextUnit
    get() = toDynamicFillSp(
        DpQualifier.WIDTH,
        fontScale = true,
        Inverter.PW_TO_LH,
        ignoreMultiWindows = true,
        applyAspectRatio = true
    )

@get:Composable
val Number.flwspPxLh: Float
    get() = toDynamicFillPx(DpQualifier.WIDTH, fontScale = true, Inverter.PW_TO_LH)

@get:Composable
val Number.flwspPxaLh: Float
    get() = toDynamicFillPx(DpQualifier.WIDTH, fontScale = true, Inverter.PW_TO_LH, applyAspectRatio = true)

@get:Composable
val Number.flwspPxiLh: Float
    get() = toDynamicFillPx(DpQualifier.WIDTH, fontScale = true, Inverter.PW_TO_LH, ignoreMultiWindows = true)

/**
 * Unlike every getter below, this one passes Inverter.PW_TO_LH instead of LW_TO_PH, with both
 * trailing flags true.
 */
val Number.flwspPxiaLh: Float
    @Composable
    get() = this.toDynamicFillPx(DpQualifier.WIDTH, true, Inverter.PW_TO_LH, true, true)

// Width-qualified fill sizes (sp variants) using Inverter.LW_TO_PH

val Number.flwspPh: TextUnit
    @Composable
    get() = this.toDynamicFillSp(DpQualifier.WIDTH, true, Inverter.LW_TO_PH, false, false)


val Number.flwspPha: TextUnit
    @Composable
    get() = this.toDynamicFillSp(DpQualifier.WIDTH, true, Inverter.LW_TO_PH, false, true)


val Number.flwspPhi: TextUnit
    @Composable
    get() = this.toDynamicFillSp(DpQualifier.WIDTH, true, Inverter.LW_TO_PH, true, false)


val Number.flwspPhia: TextUnit
    @Composable
    get() = this.toDynamicFillSp(DpQualifier.WIDTH, true, Inverter.LW_TO_PH, true, true)

/**
 * Px variants pass the same arguments to toDynamicFillPx and return Float rather than TextUnit.
 */
val Number.flwspPxPh: Float
    @Composable
    get() = this.toDynamicFillPx(DpQualifier.WIDTH, true, Inverter.LW_TO_PH, false, false)

val Number.flwspPxaPh: Float
    @Composable
    get() = this.toDynamicFillPx(DpQualifier.WIDTH, true, Inverter.LW_TO_PH, false, true)

val Number.flwspPxiPh: Float
    @Composable
    get() = this.toDynamicFillPx(DpQualifier.WIDTH, true, Inverter.LW_TO_PH, true, false)

val Number.flwspPxiaPh: Float
    @Composable
    get() = this.toDynamicFillPx(DpQualifier.WIDTH, true, Inverter.LW_TO_PH, true, true)

// Width-qualified fill sizes (em variants, second flag false) using Inverter.LW_TO_PH
val Number.flwemPh: TextUnit
    /**
     * The second argument is the only difference from the matching flwsp getter.
     */
    @Composable
    get() = this.toDynamicFillSp(DpQualifier.WIDTH, false, Inverter.LW_TO_PH, false, false)


val Number.flwemPha: TextUnit
    @Composable
    get() = this.toDynamicFillSp(DpQualifier.WIDTH, false, Inverter.LW_TO_PH, false, true)


val Number.flwemPhi: TextUnit
    @Composable
    get() = this.toDynamicFillSp(DpQualifier.WIDTH, false, Inverter.LW_TO_PH, true, false)


val Number.flwemPhia: TextUnit
    @Composable
    get() = this.toDynamicFillSp(DpQualifier.WIDTH, false, Inverter.LW_TO_PH, true, true)

val Number.flwemPxPh: Float
    @Composable
    get() = this.toDynamicFillPx(DpQualifier.WIDTH, false, Inverter.LW_TO_PH, false, false)

val Number.flwemPxaPh: Float
    @Composable
    get() = this.toDynamicFillPx(DpQualifier.WIDTH, false, Inverter.LW_TO_PH, false, true)

val Number.flwemPxiPh: Float
    @Composable
    get() = this.toDynamicFillPx(DpQualifier.WIDTH, false, Inverter.LW_TO_PH, true, false)

val Number.flwemPxiaPh: Float
    @Composable
    get() = this.toDynamicFillPx(DpQualifier.WIDTH, false, Inverter.LW_TO_PH, true, true)

@Composable
public fun Number.toDynamicFillSp(qualifier: DpQualifier, fontScale: Boolean, inverter: Inverter? = Inverter.DEFAULT, ignoreMultiWindows: Boolean = false, applyAspectRatio: Boolean = false, customSensitivityK: Float? = null): TextUnit {
    val configuration = currentScreenConfiguration()
    val context = localBraraRixContext()
    val density = LocalDensity.current
    val baseValue = this.toFloat()
    // Orientation value 2 means landscape
    val isLandscape = configuration.orientation == 2

    // `fontScale` enters the key through the value type, so scaled and unscaled results never
    // share an entry.
    val cacheKey = DimenCache.buildKey(
        baseValue = baseValue,
        isLandscape = isLandscape,
        ignoreMultiWindows = ignoreMultiWindows,
        calcType = DimenCache.CalcType.FILL,
        qualifier = qualifier,
        inverter = inverter ?: Inverter.DEFAULT,
        applyAspectRatio = applyAspectRatio,
        valueType = if (fontScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE,
        customSensitivityK = customSensitivityK,
    )
    val spStamp = spRememberStamp(layoutRememberStamp(configuration), density)
    return rememberFillSp(cacheKey, spStamp, context, density, baseValue, configuration, qualifier, inverter ?: Inverter.DEFAULT, fontScale, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
}

/**
 * Calculate fill-based sp value for Compose context.
 *
 * @param baseValue The base value in sp units
 * @param qualifier The DpQualifier type determining which scale factor to use
 * @param inverter The Inverter to control scaling direction for this operation
 * @param ignoreMultiWindows When true, keep scaling in multi-window contexts
 * @param applyAspectRatio When true, apply scaling based on screen aspect ratio
 * @param customSensitivityK Optional custom sensitivity for the aspect-ratio adjustment
 * @param configuration The [ScreenConfiguration] from Compose context providing screen dimensions
 * @return Scaled value in sp units based on screen dimensions
 */
fun calculateFillSpValueCompose(
    baseValue: Float,
    qualifier: DpQualifier,
    inverter: Inverter,
    ignoreMultiWindows: Boolean,
    applyAspectRatio: Boolean,
    customSensitivityK: Float?,
    configuration: ScreenConfiguration,
): Float = calculateFillDpCompose(baseValue, configuration, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK)

/**
 * Cached sp resolution: looks up [cacheKey] in the partition of the current metrics, computes and
 * stores the value on a miss, and returns it as sp through [rememberDimenSp].
 */
@Composable
internal fun rememberFillSp(
    cacheKey: Long,
    spStamp: Long,
    context: BraraRixContext?,
    density: Density,
    baseValue: Float,
    configuration: ScreenConfiguration,
    qualifier: DpQualifier,
    inverter: Inverter,
    fontScale: Boolean,
    ignoreMultiWindows: Boolean,
    applyAspectRatio: Boolean,
    customSensitivityK: Float?,
    match: Boolean = true,
    passthrough: TextUnit = TextUnit.Unspecified,
): TextUnit = rememberDimenSp(cacheKey, spStamp, match, passthrough) {
    run {
        // Computes the value with the given metrics set as the current scope
        val compute: (DimenMetrics) -> Float = { metrics ->
            val previous = MetricsScopeHolder.current
            if (previous === metrics) {
                val scaledValue = calculateFillSpValueCompose(baseValue, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, configuration)
                // Without font scaling the value is divided by the font scale so that `.sp`
                // cancels it out: 16 at fontScale 1.5 gives 10.67 sp, which renders as 16.
                if (fontScale) scaledValue else (scaledValue / density.fontScale)
            } else {
                // The previous scope is restored in `finally`, so an exception from the
                // calculation cannot leave these metrics installed for later callers.
                MetricsScopeHolder.current = metrics
                try {
                    val scaledValue = calculateFillSpValueCompose(baseValue, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, configuration)
                    if (fontScale) scaledValue else (scaledValue / density.fontScale)
                } finally {
                    MetricsScopeHolder.current = previous
                }
            }
        }

        // Resolve the metrics that select this context's cache partition.
        val storedMetrics = if (context != null) {
            DimenCache.metricsFor(context)
        } else {
            // Without a context, the current metrics scope is used before the shared fallback
            // metrics.
            DimenCache.metricsScope ?: DimenCache.fallbackMetrics.get()
        }

        // A disabled cache, a custom sensitivity or a key flagged for bypass is computed directly
        // and nothing is written to the partition.
        val spValue: Float = if (!DimenCache.isEnabled.get() || DimenCache.hasCustomSensitivityKey(cacheKey) || DimenCache.shouldBypassCache(cacheKey)) {
            compute(storedMetrics)
        } else {
            val fast = DimenCache.fastPartitionSlot.get()
            // The fast slot is reused only for the identical metrics instance and a real
            // partition; otherwise the partition is looked up and the slot refreshed.
            val partition = if (fast.partition !== DimenCache.EMPTY_PARTITION && fast.metrics === storedMetrics) {
                fast.partition
            } else {
                DimenCache.cacheFor(storedMetrics).also { DimenCache.fastPartitionSlot.set(DimenCache.FastPartitionSlot(storedMetrics, it)) }
            }
            val slotIdx = DimenCache.slotFor(cacheKey)
            val seen = partition.entries[slotIdx]
            // A slot holds one entry, and different keys can map to the same slot, so a hit needs
            // both a non-empty slot and an equal key; anything else is a miss that recomputes and
            // overwrites.
            if (seen.valueBits != DimenCache.EMPTY_ENTRY.valueBits && seen.key == cacheKey) {
                if (DimenCache.diagnosticsEnabled.get()) DimenCache.hitCount.fetchAndIncrement()
                Float.fromBits(seen.valueBits)
            } else {
                if (DimenCache.diagnosticsEnabled.get()) DimenCache.missCount.fetchAndIncrement()
                val calculatedValue = compute(storedMetrics)
                // NaN and infinite results are returned but never stored, so the next call
                // recomputes them instead of reading them back.
                if (!calculatedValue.isFinite()) {
                    calculatedValue
                } else {
                    // Only overwriting an occupied slot counts as an eviction; filling an empty
                    // slot does not.
                    if (DimenCache.diagnosticsEnabled.get() && seen.valueBits != DimenCache.EMPTY_ENTRY.valueBits) {
                        DimenCache.evictionCount.fetchAndIncrement()
                    }
                    // Entry carries only the 64-bit key + the computed float; scope is the partition.
                    partition.entries[slotIdx] = DimenCache.CacheEntry(cacheKey, calculatedValue.toRawBits())
                    calculatedValue
                }
            }
        }

        spValue.sp
    }
}

// Resolves a fill-sp value to pixels through the DimenCache. The computation is remembered
// as a lambda and handed to rememberDimenSpPx together with the cache key and stamp.
@Composable
fun rememberFillSpPx(
    cacheKey: Long,
    flsspPxStamp: Long,
    androidContext: BraraRixContext?,
    density: Density,
    baseValue: Float,
    configuration: ScreenConfiguration,
    qualifier: DpQualifier,
    inverter: Inverter,
    fontScale: Boolean,
    ignoreMultiWindows: Boolean,
    applyAspectRatio: Boolean,
    customSensitivityK: Float?,
    match: Boolean = true,
    passthrough: Float = Float.NaN,
): Float {
    val compute: () -> Float = remember(
        cacheKey, androidContext, baseValue, qualifier, inverter, ignoreMultiWindows,
        applyAspectRatio, customSensitivityK, configuration, fontScale, density
    ) {
        {
            // Context-specific metrics win; otherwise the active scope is used, then the fallback.
            val liveMetrics: DimenMetrics = if (androidContext != null) {
                DimenCache.metricsFor(androidContext)
            } else {
                DimenCache.metricsScope ?: DimenCache.fallbackMetrics.get()
            }

            val scaledPx: () -> Float = {
                val scaledVal = calculateFillSpValueCompose(
                    baseValue, qualifier, inverter, ignoreMultiWindows,
                    applyAspectRatio, customSensitivityK, configuration
                )
                // Without font scaling the system font scale is divided out again
                val spValue = if (fontScale) scaledVal.sp else (scaledVal / density.fontScale).sp
                with(density) { spValue.toPx() }
            }

            // Runs the computation with liveMetrics as the current metrics scope
            val computeInScope: () -> Float = {
                val previous = MetricsScopeHolder.current
                if (previous === liveMetrics) {
                    // When liveMetrics is already current, no swap is needed.
                    scaledPx()
                } else {
                    MetricsScopeHolder.current = liveMetrics
                    try {
                        scaledPx()
                    } finally {
                        // The previous scope is restored even if the computation throws, so nested
                        // callers keep their metrics.
                        MetricsScopeHolder.current = previous
                    }
                }
            }

            // Keys with a custom sensitivity or marked for bypass are computed on every call and
            // never stored.
            if (
                DimenCache.isEnabled.get() &&
                !DimenCache.hasCustomSensitivityKey(cacheKey) &&
                !DimenCache.shouldBypassCache(cacheKey)
            ) {
                var cacheRef = DimenCache.fastPartitionSlot.get()
                // The fast slot is reused only when it holds a real partition for this exact
                // metrics instance; otherwise the partition is looked up and republished.
                if (
                    cacheRef.partition === DimenCache.EMPTY_PARTITION ||
                    cacheRef.metrics !== liveMetrics
                ) {
                    val newCache = DimenCache.cacheFor(liveMetrics)
                    cacheRef = DimenCache.FastPartitionSlot(liveMetrics, newCache)
                    DimenCache.fastPartitionSlot.set(cacheRef)
                }
                val cache = cacheRef.partition
                val slot = DimenCache.slotFor(cacheKey)
                val cached = cache.entries.get(slot)

                // An empty slot is recognised by its value bits. The key check rejects an entry
                // left in this slot by a different key.
                if (
                    cached.valueBits != DimenCache.EMPTY_ENTRY.valueBits &&
                    cached.key == cacheKey
                ) {
                    if (DimenCache.diagnosticsEnabled.get()) {
                        DimenCache.hitCount.fetchAndIncrement()
                    }
                    // Values are stored as raw bits, so a hit returns exactly the float that was
                    // computed.
                    Float.fromBits(cached.valueBits)
                } else {
                    if (DimenCache.diagnosticsEnabled.get()) {
                        DimenCache.missCount.fetchAndIncrement()
                    }

                    val newValue = computeInScope()

                    if (!newValue.isFinite()) {
                        // Non-finite results are returned but not cached
                        newValue
                    } else {
                        // Evictions are counted only when a non-empty entry is overwritten, not
                        // when an empty slot is filled.
                        if (
                            DimenCache.diagnosticsEnabled.get() &&
                            cached.valueBits != DimenCache.EMPTY_ENTRY.valueBits
                        ) {
                            DimenCache.evictionCount.fetchAndIncrement()
                        }
                        // A new entry replaces whatever occupied the slot, whatever its key.
                        cache.entries.set(
                            slot,
                            DimenCache.CacheEntry(
                                key = cacheKey,
                                valueBits = newValue.toRawBits()
                            )
                        )
                        newValue
                    }
                }
            } else {
                computeInScope()
            }
        }
    }
    return rememberDimenSpPx(cacheKey, flsspPxStamp, match, passthrough, compute)
}

/**
 * Convert fill font-size (sp) to pixels (Float).
 *
 * The result is cached by a key built from the value and options and by a stamp
 * built from the screen configuration and density.
 *
 * **Target return**: Float (px).
 */
@Composable
public fun Number.toDynamicFillPx(
    qualifier: DpQualifier,
    fontScale: Boolean,
    inverter: Inverter? = Inverter.DEFAULT,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): Float {
    // Read from composition locals, so the result follows the current configuration and density.
    val config: ScreenConfiguration = currentScreenConfiguration()
    val context: BraraRixContext = localBraraRixContext()
    val density: Density = LocalDensity.current
    // The key keeps landscape apart from portrait, and scaled sp apart from unscaled sp through
    // the value type, so these variants never share a cached pixel value.
    val cacheKey: Long = DimenCache.buildKey(
        toFloat(),
        // 2 = landscape orientation
        config.orientation == 2,
        ignoreMultiWindows,
        DimenCache.CalcType.FILL,
        qualifier,
        inverter ?: Inverter.DEFAULT,
        applyAspectRatio,
        if (fontScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE,
        customSensitivityK,
    )
    // The stamp is derived from both the layout configuration and the density, so a change in
    // either yields a new stamp for the cached result.
    val flsspPxStamp: Long = spRememberStamp(layoutRememberStamp(config), density)
    return rememberFillSpPx(
        cacheKey,
        flsspPxStamp,
        context,
        density,
        toFloat(),
        config,
        qualifier,
        inverter ?: Inverter.DEFAULT,
        fontScale,
        ignoreMultiWindows,
        applyAspectRatio,
        customSensitivityK,
    )
}
