package com.brararix.kmp.compose.fill

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.TextUnit
import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.Inverter
import kotlin.jvm.JvmName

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
     * sets align and alignInverse by name.
     */
    @Composable get() = toDynamicFillPx(
        DpQualifier.SMALL_WIDTH,
        false,
        align = true,
        alignInverse = true
    )

// --- DP Sp Alignment ---

@get:JvmName("getFlsspPh")
val Number.flsspPh: TextUnit
    /**
     * Every getter below uses SMALL_WIDTH with the second argument true. Only the Inverter and the
     * two trailing flags change.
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
