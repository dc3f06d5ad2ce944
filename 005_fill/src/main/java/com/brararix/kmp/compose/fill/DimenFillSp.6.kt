package com.brararix.kmp.compose.fill

import androidx.compose.runtime.Composable
import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.Inverter

// Number extension properties that read fill sizes for height and width, in sp or px,
// through the dynamic fill conversion.

@Composable
val Number.flhspLwia: Long
    get() = toDynamicFillSp(DpQualifier.HEIGHT, true, Inverter.PH_TO_LW, true, true, null)

@Composable
val Number.flhspPxLw: Float
    get() = toDynamicFillPx(DpQualifier.HEIGHT, true, Inverter.PH_TO_LW, false, false, null)

@Composable
val Number.flhspPxaLw: Float
    get() = toDynamicFillPx(DpQualifier.HEIGHT, true, Inverter.PH_TO_LW, false, true, null)

@Composable
val Number.flhspPxiLw: Float
    get() = toDynamicFillPx(DpQualifier.HEIGHT, true, Inverter.PH_TO_LW, true, false, null)

@Composable
val Number.flhspPxiaLw: Float
    get() = toDynamicFillPx(DpQualifier.HEIGHT, true, Inverter.PH_TO_LW, true, true, null)

/**
 * From here the height getters pass LH_TO_PW instead of PH_TO_LW. Sp variants return Long, Px
 * variants Float.
 */
@Composable
val Number.flhspPw: Long
    get() = toDynamicFillSp(DpQualifier.HEIGHT, true, Inverter.LH_TO_PW, false, false, null)

@Composable
val Number.flhspPwa: Long
    get() = toDynamicFillSp(DpQualifier.HEIGHT, true, Inverter.LH_TO_PW, false, true, null)

@Composable
val Number.flhspPwi: Long
    get() = toDynamicFillSp(DpQualifier.HEIGHT, true, Inverter.LH_TO_PW, true, false, null)

@Composable
val Number.flhspPwia: Long
    get() = toDynamicFillSp(DpQualifier.HEIGHT, true, Inverter.LH_TO_PW, true, true, null)

@Composable
val Number.flhspPxPw: Float
    get() = toDynamicFillPx(DpQualifier.HEIGHT, true, Inverter.LH_TO_PW, false, false, null)

@Composable
val Number.flhspPxaPw: Float
    get() = toDynamicFillPx(DpQualifier.HEIGHT, true, Inverter.LH_TO_PW, false, true, null)

@Composable
val Number.flhspPxiPw: Float
    get() = toDynamicFillPx(DpQualifier.HEIGHT, true, Inverter.LH_TO_PW, true, false, null)

@Composable
val Number.flhspPxiaPw: Float
    get() = toDynamicFillPx(DpQualifier.HEIGHT, true, Inverter.LH_TO_PW, true, true, null)

/**
 * Width getters pass a null inverter.
 */
@Composable
val Number.flwsp: Long
    get() = toDynamicFillSp(DpQualifier.WIDTH, true, null, false, false, null)

@Composable
val Number.flwspa: Long
    get() = toDynamicFillSp(DpQualifier.WIDTH, true, null, false, true, null)

@Composable
val Number.flwspi: Long
    get() = toDynamicFillSp(DpQualifier.WIDTH, true, null, true, false, null)

@Composable
val Number.flwspia: Long
    get() = toDynamicFillSp(DpQualifier.WIDTH, true, null, true, true, null)

@Composable
val Number.flwspPx: Float
    get() = toDynamicFillPx(DpQualifier.WIDTH, true, null, false, false, null)
