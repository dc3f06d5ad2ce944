/*
 * Checks LogarithmicSp, which picks a base from its screen entries and scales it by base × (1 +
 * ln(D / 300)). The sp getters use the smallest width, the height or the width as D. The em
 * getters divide the composition's font scale back out, and the Px forms convert with the
 * composition Density. Tests cover entry priority, per-entry inverters, qualifiers and fontScale
 * flags, the multi-window fallback and the aspect-ratio term, each from an empty cache.
 */
package com.brararix.kmp.compose.logarithmic

import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.Inverter
import com.brararix.kmp.common.Orientation
import com.brararix.kmp.common.UiModeType
import com.brararix.kmp.testing.TestContext
import com.brararix.kmp.testing.assertFloats
import com.brararix.kmp.testing.composeRead
import com.brararix.kmp.testing.resetCache
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import kotlin.math.ln

class LogarithmicSpTest {
    @BeforeEach
    fun setUp() = resetCache()

    /** The LOGARITHMIC rule by hand: base × (1 + ln(D / 300)). */
    private fun log(base: Float, d: Float) = base * (1f + ln(d / 300f))

    /**
     * Base 16, raised to 20 from smallest width 600.
     */
    private val sp = LogarithmicSp(16).screen(DpQualifier.SMALL_WIDTH, 600, 20)

    private fun ssp(l: LogarithmicSp, ctx: TestContext) = composeRead(ctx) { l.logssp.value }

    @Test
    fun `logssp uses 20 from sw 600 inclusive and 16 below, growing slower than D over 300`() {
        assertEquals(log(16f, 599f), ssp(sp, TestContext(599f, 900f)), 1e-3f)
        // At exactly 600 the entry applies, giving 20 × (1 + ln 2) ≈ 33.9.
        assertEquals(20f * (1f + ln(600f / 300f)), ssp(sp, TestContext(600f, 900f)), 1e-3f)
        val large = ssp(sp, TestContext(1200f, 1600f))
        assertEquals(log(20f, 1200f), large, 1e-3f)
        // At 1200 the result is about 47.7, well under the linear 80.
        assertTrue(large < 20f * 1200f / 300f)
    }

    @Test
    fun `loghsp and logwsp scale by the height and the width`() {
        val (h, w) = composeRead(TestContext(700f, 1000f)) { sp.loghsp.value to sp.logwsp.value }
        assertEquals(log(20f, 1000f), h, 1e-3f)
        assertEquals(log(20f, 700f), w, 1e-3f)
    }

    @Test
    fun `em getters divide the font scale out so they render the same px at any fontScale`() {
        val v = log(20f, 700f) // sw 700 on a 700 x 1000 screen
        for (fontScale in listOf(1f, 2f)) {
            val ctx = TestContext(700f, 1000f, densityDpi = 320, fontScale = fontScale)
            val em = composeRead(ctx) { listOf(sp.logsem.value, sp.loghem.value, sp.logwem.value) }
            // Density is 2 here. At fontScale 2 the em value halves, while its px stays v × 2, the
            // same as at fontScale 1.
            assertFloats(listOf(v, log(20f, 1000f), v).map { it / fontScale }, em, 1e-3f)
            val px = composeRead(ctx) { listOf(sp.logsemPx, sp.loghemPx, sp.logwemPx) }
            assertFloats(listOf(v * 2f, log(20f, 1000f) * 2f, v * 2f), px, 1e-2f)
        }
    }

    @Test
    fun `px getters are the sp converted with the composition Density`() {
        val ctx = TestContext(700f, 1000f, densityDpi = 320, fontScale = 1.5f)
        val px = composeRead(ctx) { listOf(sp.logsspPx, sp.loghspPx, sp.logwspPx) }
        // Px multiplies the sp value by density 2 and font scale 1.5.
        val expected = listOf(log(20f, 700f), log(20f, 1000f), log(20f, 700f)).map { it * 2f * 1.5f }
        assertFloats(expected, px, 1e-2f)
    }

    @Test
    fun `entries pick by priority, then largest threshold, then orientation`() {
        val l = LogarithmicSp(16)
            .screen(Orientation.LANDSCAPE, 12)
            .screen(DpQualifier.SMALL_WIDTH, 600, 20)
            .screen(DpQualifier.SMALL_WIDTH, 700, 22)
            .screen(UiModeType.UNDEFINED, 30)
            .screen(UiModeType.UNDEFINED, DpQualifier.SMALL_WIDTH, 650, 26)
        val undefined = UiModeType.UNDEFINED
        // At 720 the UNDEFINED entry with sw 650 outranks every other match.
        assertEquals(log(26f, 720f), ssp(l, TestContext(720f, 1000f, uiModeType = undefined)), 1e-3f)
        // At 620 the 650 threshold misses, so UNDEFINED's own 30 applies.
        assertEquals(log(30f, 620f), ssp(l, TestContext(620f, 1000f, uiModeType = undefined)), 1e-3f)
        // In NORMAL mode 600 and 700 are both met, so the larger, 22, wins.
        assertEquals(log(22f, 720f), ssp(l, TestContext(720f, 1000f)), 1e-3f)
        // Landscape with smallest width 500 meets only the orientation entry.
        assertEquals(log(12f, 500f), ssp(l, TestContext(800f, 500f)), 1e-3f)
        assertEquals(log(16f, 500f), ssp(l, TestContext(500f, 800f)), 1e-3f)
    }

    @Test
    fun `a matched entry's inverter and final qualifier replace the getter's axis`() {
        val inverted = LogarithmicSp(16).screen(DpQualifier.SMALL_WIDTH, 600, 20, inverter = Inverter.SW_TO_PH)
        // SW_TO_PH reads the 1000 height in portrait and 700 in landscape.
        assertEquals(log(20f, 1000f), ssp(inverted, TestContext(700f, 1000f)), 1e-3f)
        assertEquals(log(20f, 700f), ssp(inverted, TestContext(1000f, 700f)), 1e-3f)
        val resolved = LogarithmicSp(16).screen(DpQualifier.SMALL_WIDTH, 600, 20, DpQualifier.WIDTH)
        // WIDTH as the final qualifier scales by the 1000 width.
        assertEquals(log(20f, 1000f), ssp(resolved, TestContext(1000f, 700f)), 1e-3f)
    }

    @Test
    fun `a matched entry's fontScale false divides the font scale out of the sp getters`() {
        val l = LogarithmicSp(16).screen(DpQualifier.SMALL_WIDTH, 600, 20, fontScale = false)
        // Only the matched entry divides out fontScale 2. Below 600 the base 16 keeps the font
        // scale.
        assertEquals(log(20f, 700f) / 2f, ssp(l, TestContext(700f, 1000f, fontScale = 2f)), 1e-3f)
        assertEquals(log(16f, 500f), ssp(l, TestContext(500f, 1000f, fontScale = 2f)), 1e-3f)
    }

    @Test
    fun `multi-window returns the base unscaled unless ignored, and aspectRatio adds its term`() {
        val mw = TestContext(700f, 1000f, isInMultiWindowMode = true)
        // Multi-window returns the matched 20 unscaled.
        assertEquals(20f, ssp(sp, mw), 1e-4f)
        assertEquals(log(20f, 700f), ssp(sp.ignoreMultiWindows(), mw), 1e-3f)
        // 400 x 1000: ratio 2.5, normalized by 1.78; term (D - 300) × k × ln(normalized ratio).
        val ar = TestContext(400f, 1000f)
        val lnAr = ln(2.5f / 1.78f)
        assertEquals(16f * (1f + ln(400f / 300f) + 100f * 0.0026666666f * lnAr), ssp(LogarithmicSp(16).aspectRatio(), ar), 1e-3f)
        assertEquals(16f * (1f + ln(400f / 300f) + 100f * 0.01f * lnAr), ssp(LogarithmicSp(16).aspectRatio(sensitivityK = 0.01f), ar), 1e-3f)
    }

}
