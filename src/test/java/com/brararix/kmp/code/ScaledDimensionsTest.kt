/*
 * Checks the code-side scaling extensions on Int, Float and Number against hand-worked values,
 * each test starting from a cleared cache. A TestContext gives width and height in dp and a
 * densityDpi, and px expectations are the scaled dp times 2.75 at 440 dpi or 2 at 320 dpi. The
 * fast getters (sdp, hdp, wdp and their a forms) are checked against the keyed i forms and against
 * toDynamicScaledPx and toDynamicScaledDp, which take qualifier, inverter and options as
 * arguments.
 */
package com.brararix.kmp.code

import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.Inverter
import com.brararix.kmp.testing.TestContext
import com.brararix.kmp.testing.resetCache
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import kotlin.math.ln

class ScaledDimensionsTest {
    /**
     * phone drives the plain forms; tall drives the aspect-ratio forms, because its 800 / 360
     * ratio differs from the 1.78 reference.
     */
    private val phone = TestContext(360f, 640f, densityDpi = 440)
    private val tall = TestContext(360f, 800f, densityDpi = 320)

    @BeforeEach
    fun setUp() = resetCache()

    @Test
    fun `sdp hdp and wdp scale by smallest width, height and width against 300 dp`() {
        // 16 × 360 / 300 = 19.2 dp, times 2.75 = 52.8 px; hdp reads the 640 height and wdp the 360
        // width.
        assertEquals(52.8f, 16.sdp(phone), 1e-3f)
        assertEquals(16f * 640f / 300f * 2.75f, 16.hdp(phone), 1e-3f)
        assertEquals(16f * 360f / 300f * 2.75f, 16f.wdp(phone), 1e-3f)
        // Rotating swaps width and height, yet sdp still reads the 360 smallest width while wdp
        // now reads 640.
        val landscape = TestContext(640f, 360f, densityDpi = 440)
        assertEquals(52.8f, (16 as Number).sdp(landscape), 1e-3f)
        assertEquals(16f * 640f / 300f * 2.75f, 16.wdp(landscape), 1e-3f)
    }

    @Test
    fun `the a forms apply the aspect-ratio multiplier on the fast and keyed paths alike`() {
        val lnAr = ln((800f / 360f) / 1.78f)
        // The a factor is 1 + (360 − 300) × (1/300 + k × ln(normalized ratio)), which equals 360 /
        // 300 plus the log term scaled by the 60 dp above 300; hdpa uses 800 − 300 = 500 instead.
        val swMultiplier = 1f + 60f * (1f / 300f + 0.0026666666f * lnAr)
        assertEquals(16f * swMultiplier * 2f, 16.sdpa(tall), 1e-3f)
        assertEquals(16f * swMultiplier * 2f, 16.sdpia(tall), 1e-3f)
        assertEquals(16f * (1f + 500f * (1f / 300f + 0.0026666666f * lnAr)) * 2f, 16.hdpa(tall), 1e-3f)
        // customSensitivityK replaces the default k in the log term only.
        assertEquals(16f * (1f + 60f * (1f / 300f + 0.001f * lnAr)) * 2f,
            16.toDynamicScaledPx(tall, DpQualifier.SMALL_WIDTH, applyAspectRatio = true, customSensitivityK = 0.001f), 1e-3f)
    }

    @Test
    fun `the fast and keyed forms agree outside multi-window mode`() {
        assertEquals(16.sdp(phone), 16.sdpi(phone), 1e-4f)
        assertEquals(16.hdp(phone), 16.hdpi(phone), 1e-4f)
        assertEquals(16.wdp(phone), (16 as Number).wdpi(phone), 1e-4f)
        assertEquals(16.sdpa(tall), (16 as Number).sdpia(tall), 1e-4f)
        assertEquals(16.sdp(phone), (16 as Number).toDynamicScaledPx(phone, DpQualifier.SMALL_WIDTH), 1e-4f)
        // toDynamicScaledDp leaves out the density factor: 19.2 rather than 52.8.
        assertEquals(19.2f, 16.toDynamicScaledDp(phone, DpQualifier.SMALL_WIDTH), 1e-4f)
        assertEquals(16f * 640f / 300f, (16 as Number).toDynamicScaledDp(phone, DpQualifier.HEIGHT), 1e-4f)
    }

    @Test
    fun `multi-window mode returns the value unscaled unless the i forms ignore it`() {
        val split = TestContext(360f, 640f, densityDpi = 440, isInMultiWindowMode = true)
        // In multi-window the value is only converted to px, 16 × 2.75 = 44, whatever the
        // qualifier; the inverter and a forms fall back the same way, and the Dp form returns 16.
        assertEquals(16f * 2.75f, 16.toDynamicScaledPx(split, DpQualifier.SMALL_WIDTH), 1e-4f)
        assertEquals(16f * 2.75f, (16 as Number).toDynamicScaledPx(split, DpQualifier.HEIGHT), 1e-4f)
        assertEquals(16f, 16.toDynamicScaledDp(split, DpQualifier.WIDTH), 1e-4f)
        assertEquals(16f * 2.75f, 16.sdpPh(split), 1e-4f)
        assertEquals(16f * 2.75f, 16.hdpa(split), 1e-4f)
        // The i forms keep scaling, matching the phone results above.
        assertEquals(52.8f, 16.sdpi(split), 1e-3f)
        assertEquals(16f * 640f / 300f * 2.75f, 16.hdpi(split), 1e-3f)
        assertEquals(16f * 640f / 300f, 16.toDynamicScaledDp(split, DpQualifier.HEIGHT, ignoreMultiWindows = true), 1e-3f)
    }

    @Test
    fun `inverter forms swap the axis only in the orientation they name`() {
        val portrait = TestContext(360f, 640f)
        val landscape = TestContext(640f, 360f)
        // With no densityDpi the expectations carry no density factor; 640 and 360 are the long
        // and short sides of both contexts.
        val byHeight = 16f * 640f / 300f
        val byShortSide = 16f * 360f / 300f
        assertEquals(byHeight, 16.sdpPh(portrait), 1e-3f)
        // Ph swaps to the height only in portrait; in landscape it keeps the 360 smallest width.
        assertEquals(byShortSide, 16.sdpPh(landscape), 1e-3f)
        assertEquals(byShortSide, 16.sdpLh(portrait), 1e-3f)
        assertEquals(byShortSide, 16.sdpLh(landscape), 1e-3f)
        assertEquals(byShortSide, 16.sdpPw(portrait), 1e-3f)
        // Lw swaps to the width only in landscape, giving 640 there and 360 in portrait.
        assertEquals(byHeight, 16.sdpLw(landscape), 1e-3f)
        assertEquals(byShortSide, 16.sdpLw(portrait), 1e-3f)
        assertEquals(byHeight, 16.hdpLw(landscape), 1e-3f)
        assertEquals(byHeight, 16.hdpLw(portrait), 1e-3f)
        assertEquals(byShortSide, 16.hdpPw(portrait), 1e-3f)
        assertEquals(byHeight, 16.wdpPh(landscape), 1e-3f)
        assertEquals(byHeight, 16.wdpPh(portrait), 1e-3f)
        assertEquals(byShortSide, 16.wdpLh(landscape), 1e-3f)
        assertEquals(byShortSide, 16.wdpLh(portrait), 1e-3f)
        // With SW_TO_PH in portrait the dimension becomes the 640 height, so 640 − 300 = 340
        // scales the log term.
        assertEquals(16f * (1f + 340f * (1f / 300f + 0.0026666666f * ln((640f / 360f) / 1.78f))),
            16.toDynamicScaledDp(portrait, DpQualifier.SMALL_WIDTH, Inverter.SW_TO_PH, applyAspectRatio = true), 1e-3f)
    }
}
