package com.brararix.kmp.compose.fill

import androidx.compose.runtime.Composable
import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.Orientation
import com.brararix.kmp.common.UiModeType
import com.brararix.kmp.core.LocalUiModeType
import com.brararix.kmp.core.currentScreenConfiguration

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
): Long {
    val config = currentScreenConfiguration()
    // Configuration orientation codes: 1 = portrait, 2 = landscape
    val isTarget = when (orientation) {
        // Any configuration orientation code other than 1 or 2 matches neither target, so the
        // receiver branch is used.
        Orientation.LANDSCAPE -> config.orientation == 2
        Orientation.PORTRAIT  -> config.orientation == 1
        else                  -> false
    }
    // The explicit qualifier is forwarded as given, including null, and only on the matching
    // orientation. Otherwise the receiver always uses SMALL_WIDTH. For example, 16.flsspRotate(20)
    // scales 20 in landscape and 16 in portrait.
    return if (isTarget) rotationValue.toDynamicFillSp(finalQualifierResolver, fontScale, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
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
): Long {
    val config = currentScreenConfiguration()
    val isTarget = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == 2
        Orientation.PORTRAIT  -> config.orientation == 1
        else                  -> false
    }
    // Same orientation rule as flsspRotate, but HEIGHT is fixed for the receiver branch.
    return if (isTarget) rotationValue.toDynamicFillSp(finalQualifierResolver, fontScale, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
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
): Long {
    val config = currentScreenConfiguration()
    val isTarget = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == 2
        Orientation.PORTRAIT  -> config.orientation == 1
        else                  -> false
    }
    // Same orientation rule as flsspRotate, but WIDTH is fixed for the receiver branch.
    return if (isTarget) rotationValue.toDynamicFillSp(finalQualifierResolver, fontScale, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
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
): Long {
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
): Long {
    val currentUiModeType = LocalUiModeType.current
    return if (currentUiModeType == uiModeType) {
        // A null resolver falls back to HEIGHT, matching the qualifier the receiver branch uses.
        val finalQualifier = finalQualifierResolver ?: DpQualifier.HEIGHT
        modeValue.toDynamicFillSp(finalQualifier, fontScale, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    } else {
        this.toDynamicFillSp(DpQualifier.HEIGHT, fontScale, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    }
}
