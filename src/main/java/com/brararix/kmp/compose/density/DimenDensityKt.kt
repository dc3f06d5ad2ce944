package com.brararix.kmp.compose.density

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.Inverter
import com.brararix.kmp.core.layoutRememberStamp
import com.brararix.kmp.core.localBraraRixContext
import com.brararix.kmp.code.density.toDynamicDensityDp as toDynamicDensityDpFor

/** The plain-code DENSITY rule for the composition's context, remembered per screen. */
@Composable
fun Float.toDynamicDensityDp(
    qualifier: DpQualifier,
    inverter: Inverter = Inverter.DEFAULT,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): Dp {
    val context = localBraraRixContext()
    val stamp = layoutRememberStamp(context.configuration)
    return remember(this, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, stamp, context) {
        toDynamicDensityDpFor(context, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }.dp
}

/** [toDynamicDensityDp] in px (dp × density). */
@Composable
fun Float.toDynamicDensityPx(
    qualifier: DpQualifier,
    inverter: Inverter = Inverter.DEFAULT,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): Float {
    val dp = toDynamicDensityDp(qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    return with(LocalDensity.current) { dp.toPx() }
}
