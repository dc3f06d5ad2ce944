package com.brararix.kmp.compose.fill

import androidx.compose.runtime.Composable
import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.Inverter

// Width-based fill dimensions as Number extension properties: sp and em values, their px
// forms, and line-height (PW_TO_LH) variants.
@get:Composable
val Number.flwspPxa: Float
    get() = toDynamicFillPx(DpQualifier.WIDTH, isSp = true, useAreaScaling = true)

@get:Composable
val Number.flwspPxi: Float
    get() = toDynamicFillPx(DpQualifier.WIDTH, isSp = true, isInverted = true)

@get:Composable
val Number.flwspPxia: Float
    get() = toDynamicFillPx(DpQualifier.WIDTH, isSp = true, isInverted = true, useAreaScaling = true)

/**
 * The em forms differ from the sp forms only by passing isSp = false.
 */
@get:Composable
val Number.flwem: Long
    get() = toDynamicFillSp(DpQualifier.WIDTH, isSp = false)

@get:Composable
val Number.flwema: Long
    get() = toDynamicFillSp(DpQualifier.WIDTH, isSp = false, useAreaScaling = true)

@get:Composable
val Number.flwemi: Long
    get() = toDynamicFillSp(DpQualifier.WIDTH, isSp = false, isInverted = true)

@get:Composable
val Number.flwemia: Long
    get() = toDynamicFillSp(DpQualifier.WIDTH, isSp = false, isInverted = true, useAreaScaling = true)

@get:Composable
val Number.flwemPx: Float
    get() = toDynamicFillPx(DpQualifier.WIDTH, isSp = false)

@get:Composable
val Number.flwemPxa: Float
    get() = toDynamicFillPx(DpQualifier.WIDTH, isSp = false, useAreaScaling = true)

@get:Composable
val Number.flwemPxi: Float
    get() = toDynamicFillPx(DpQualifier.WIDTH, isSp = false, isInverted = true)

@get:Composable
val Number.flwemPxia: Float
    get() = toDynamicFillPx(DpQualifier.WIDTH, isSp = false, isInverted = true, useAreaScaling = true)

/**
 * The Lh forms pass Inverter.PW_TO_LH as the third positional argument, directly after isSp. The
 * other forms leave it out.
 */
@get:Composable
val Number.flwspLh: Long
    get() = toDynamicFillSp(DpQualifier.WIDTH, isSp = true, Inverter.PW_TO_LH)

@get:Composable
val Number.flwspLha: Long
    get() = toDynamicFillSp(DpQualifier.WIDTH, isSp = true, Inverter.PW_TO_LH, useAreaScaling = true)

@get:Composable
val Number.flwspLhi: Long
    get() = toDynamicFillSp(DpQualifier.WIDTH, isSp = true, Inverter.PW_TO_LH, isInverted = true)

@get:Composable
val Number.flwspLhia: Long
    get() = toDynamicFillSp(
        DpQualifier.WIDTH,
        isSp = true,
        Inverter.PW_TO_LH,
        isInverted = true,
        useAreaScaling = true
    )

@get:Composable
val Number.flwspPxLh: Float
    get() = toDynamicFillPx(DpQualifier.WIDTH, isSp = true, Inverter.PW_TO_LH)

@get:Composable
val Number.flwspPxaLh: Float
    get() = toDynamicFillPx(DpQualifier.WIDTH, isSp = true, Inverter.PW_TO_LH, useAreaScaling = true)

@get:Composable
val Number.flwspPxiLh: Float
    get() = toDynamicFillPx(DpQualifier.WIDTH, isSp = true, Inverter.PW_TO_LH, isInverted = true)
