package com.brararix.kmp.compose.density

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.brararix.kmp.code.density.densityFactor
import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.Inverter
import com.brararix.kmp.core.DimenCache
import com.brararix.kmp.core.localBraraRixContext
import com.brararix.kmp.core.rememberDynamicDimen

/** The DENSITY rule of the plain `toDynamicDensityDp`, for the composition's context. */
@Composable
fun Float.toDynamicDensityDp(
    qualifier: DpQualifier,
    inverter: Inverter = Inverter.DEFAULT,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): Dp = toDynamicDensity(DimenCache.ValueType.DP, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK).dp

/** [toDynamicDensityDp] in px (dp × density). */
@Composable
fun Float.toDynamicDensityPx(
    qualifier: DpQualifier,
    inverter: Inverter = Inverter.DEFAULT,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): Float = toDynamicDensity(DimenCache.ValueType.PX, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK)

@Composable
private fun Float.toDynamicDensity(
    valueType: DimenCache.ValueType,
    qualifier: DpQualifier,
    inverter: Inverter,
    ignoreMultiWindows: Boolean,
    applyAspectRatio: Boolean,
    customSensitivityK: Float?,
): Float {
    val context = localBraraRixContext()
    return rememberDynamicDimen(
        DimenCache.CalcType.DENSITY, valueType, qualifier, inverter,
        ignoreMultiWindows, applyAspectRatio, customSensitivityK,
    ) { densityFactor(it, context) }
}
