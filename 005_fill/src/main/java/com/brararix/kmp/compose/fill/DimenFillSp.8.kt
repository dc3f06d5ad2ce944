package com.brararix.kmp.compose.fill

import androidx.compose.runtime.Composable
import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.Inverter

/**
 * Unlike every getter below, this one passes Inverter.PW_TO_LH instead of LW_TO_PH, with both
 * trailing flags true.
 */
val Number.flwspPxiaLh: Float
    @Composable
    get() = this.toDynamicFillPx(DpQualifier.WIDTH, true, Inverter.PW_TO_LH, true, true)

// Width-qualified fill sizes (sp variants) using Inverter.LW_TO_PH

val Number.flwspPh: Long
    @Composable
    get() = this.toDynamicFillSp(DpQualifier.WIDTH, true, Inverter.LW_TO_PH, false, false)


val Number.flwspPha: Long
    @Composable
    get() = this.toDynamicFillSp(DpQualifier.WIDTH, true, Inverter.LW_TO_PH, false, true)


val Number.flwspPhi: Long
    @Composable
    get() = this.toDynamicFillSp(DpQualifier.WIDTH, true, Inverter.LW_TO_PH, true, false)


val Number.flwspPhia: Long
    @Composable
    get() = this.toDynamicFillSp(DpQualifier.WIDTH, true, Inverter.LW_TO_PH, true, true)

/**
 * Px variants pass the same arguments to toDynamicFillPx and return Float rather than Long.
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
val Number.flwemPh: Long
    /**
     * The second argument is the only difference from the matching flwsp getter.
     */
    @Composable
    get() = this.toDynamicFillSp(DpQualifier.WIDTH, false, Inverter.LW_TO_PH, false, false)


val Number.flwemPha: Long
    @Composable
    get() = this.toDynamicFillSp(DpQualifier.WIDTH, false, Inverter.LW_TO_PH, false, true)


val Number.flwemPhi: Long
    @Composable
    get() = this.toDynamicFillSp(DpQualifier.WIDTH, false, Inverter.LW_TO_PH, true, false)


val Number.flwemPhia: Long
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
