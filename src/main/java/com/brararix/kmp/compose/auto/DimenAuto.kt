package com.brararix.kmp.compose.auto

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.Inverter
import com.brararix.kmp.core.DimenCache
import com.brararix.kmp.core.rememberDynamicDimen
import com.brararix.kmp.core.spPxValueType
import com.brararix.kmp.core.spValueType
import kotlin.math.sqrt

/** AUTO factor: `√(D / 300)`, half the scaled family's growth in log terms, so text follows the screen gently. */
internal fun autoFactor(dimensionDp: Float): Float = sqrt(maxOf(dimensionDp, 0f) * DimenCache.INV_BASE_RATIO)

/**
 * The AUTO rule in sp: [value] × [autoFactor] of the qualifier's screen dp. Without [fontScale]
 * the user's font scale is divided out.
 */
@Composable
fun toDynamicAutoSp(
    value: Number,
    qualifier: DpQualifier,
    fontScale: Boolean,
    inverter: Inverter,
    ignoreMultiWindows: Boolean,
    applyAspectRatio: Boolean,
    customSensitivityK: Float?,
): TextUnit = value.rememberDynamicDimen(
    DimenCache.CalcType.AUTO, spValueType(fontScale), qualifier, inverter,
    ignoreMultiWindows, applyAspectRatio, customSensitivityK, ::autoFactor,
).sp

/** [toDynamicAutoSp] in px, converted with the composition's Density. */
@Composable
fun toDynamicAutoPx(
    value: Number,
    qualifier: DpQualifier,
    fontScale: Boolean,
    inverter: Inverter,
    ignoreMultiWindows: Boolean,
    applyAspectRatio: Boolean,
    customSensitivityK: Float?,
): Float = value.rememberDynamicDimen(
    DimenCache.CalcType.AUTO, spPxValueType(fontScale), qualifier, inverter,
    ignoreMultiWindows, applyAspectRatio, customSensitivityK, ::autoFactor,
)
