package com.brararix.kmp.compose.logarithmic

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.Inverter
import com.brararix.kmp.core.DimenCache
import com.brararix.kmp.core.logarithmicFactor
import com.brararix.kmp.core.rememberDynamicDimen
import com.brararix.kmp.core.spPxValueType
import com.brararix.kmp.core.spValueType

/**
 * The LOGARITHMIC rule in sp: the receiver × `(1 + ln(D / 300))`, D the qualifier's screen dp, so
 * it grows slower than the scaled family on large screens. Without [fontScale] the user's font
 * scale is divided out.
 */
@Composable
fun Number.toDynamicLogarithmicSp(
    qualifier: DpQualifier,
    fontScale: Boolean = true,
    inverter: Inverter = Inverter.DEFAULT,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): TextUnit = rememberDynamicDimen(
    DimenCache.CalcType.LOGARITHMIC, spValueType(fontScale), qualifier, inverter,
    ignoreMultiWindows, applyAspectRatio, customSensitivityK, ::logarithmicFactor,
).sp

/** [toDynamicLogarithmicSp] in px, converted with the composition's Density. */
@Composable
fun Number.toDynamicLogarithmicPx(
    qualifier: DpQualifier,
    fontScale: Boolean = true,
    inverter: Inverter = Inverter.DEFAULT,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): Float = rememberDynamicDimen(
    DimenCache.CalcType.LOGARITHMIC, spPxValueType(fontScale), qualifier, inverter,
    ignoreMultiWindows, applyAspectRatio, customSensitivityK, ::logarithmicFactor,
)
