package com.brararix.kmp.compose.fill

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.TextUnit
import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.UiModeType
import com.brararix.kmp.core.LocalUiModeType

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
