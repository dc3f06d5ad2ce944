/*
 * Checks the density-aware dimension built by densityScaledDp: a base dp value plus screen rules,
 * read as dp through the Base getters and as px through dsdp, dhdp, dwdp, px(ctx, q) and
 * dsdpDhdpDwdpPx. The tests pin which rule wins, how a rule's resolver or inverter changes the
 * axis, the densityDpi / xdpi factor, the multi-window fallback and the aspect-ratio term.
 */
package com.brararix.kmp.code.density

import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.Inverter
import com.brararix.kmp.common.Orientation
import com.brararix.kmp.common.UiModeType
import com.brararix.kmp.testing.TestContext
import com.brararix.kmp.testing.resetCache
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import kotlin.math.ln

class DimenDensityTest {
    @BeforeEach
    fun setUp() = resetCache()

    @Test
    fun `dsdp gives the met rule's px on a wide screen and the base's on a narrow one`() {
        // From smallest width 600 the value is 24: 600 × 960 gives 24 × 600 / 300 × 2 = 96 px; 360
        // misses it, so 16 × 360 / 300 × 2 = 38.4 px.
        val d = 16.densityScaledDp().screen(DpQualifier.SMALL_WIDTH, 600, 24)
        assertEquals(24f * 600f / 300f * 2f, d.dsdp(TestContext(600f, 960f, densityDpi = 320)), 1e-4f)
        assertEquals(16f * 360f / 300f * 2f, d.dsdp(TestContext(360f, 640f, densityDpi = 320)), 1e-4f)
    }

    @Test
    fun `the px getters, px(q), the Base forms and dsdpDhdpDwdpPx agree per axis`() {
        val d = 10.densityScaledDp()
        // Portrait tells height from the rest, landscape tells width from the rest.
        for ((ctx, sw, h, w) in listOf(
            Quad(TestContext(500f, 800f, densityDpi = 320), 500f, 800f, 500f),
            Quad(TestContext(800f, 500f, densityDpi = 320), 500f, 500f, 800f),
        )) {
            // Expected dp per axis; the px forms are these times 2 for 320 dpi.
            val dp = Triple(10f * sw / 300f, 10f * h / 300f, 10f * w / 300f)
            assertEquals(dp.first, d.dsdpBase(ctx), 1e-4f)
            assertEquals(dp.second, d.dhdpBase(ctx), 1e-4f)
            assertEquals(dp.third, d.dwdpBase(ctx), 1e-4f)
            assertEquals(dp.first * 2f, d.dsdp(ctx), 1e-4f)
            assertEquals(dp.second * 2f, d.dhdp(ctx), 1e-4f)
            assertEquals(dp.third * 2f, d.dwdp(ctx), 1e-4f)
            assertEquals(dp.second * 2f, d.px(ctx, DpQualifier.HEIGHT), 1e-4f)
            val (ps, ph, pw) = d.dsdpDhdpDwdpPx(ctx)
            assertEquals(dp.first * 2f, ps, 1e-4f)
            assertEquals(dp.second * 2f, ph, 1e-4f)
            assertEquals(dp.third * 2f, pw, 1e-4f)
        }
    }

    @Test
    fun `the factor reads the panel xdpi and an unknown xdpi counts as the logical dpi`() {
        val d = 16.densityScaledDp()
        // xdpi 400 against densityDpi 320 scales by 0.8: 32 × 0.8 = 25.6 dp; xdpi 0 leaves the
        // factor at 1, giving 32.
        assertEquals(16f * 600f / 300f * (320f / 400f), d.dsdpBase(TestContext(600f, 960f, 320, xdpi = 400f)), 1e-4f)
        assertEquals(16f * 600f / 300f, d.dsdpBase(TestContext(600f, 960f, 320, xdpi = 0f)), 1e-4f)
        // The cached height path with aspect ratio keeps panels of one configuration apart.
        val aspect = d.applyAspectRatio()
        // Log term for 600 × 960: the 660 dp above 300, times k, times the log of the normalized
        // 1.6 ratio.
        val arTerm = (960f - 300f) * 0.0026666666f * ln(960f / 600f * 0.5617978f)
        assertEquals(16f * (960f / 300f + arTerm), aspect.dhdpBase(TestContext(600f, 960f, 320)), 1e-3f)
        // Runs right after the read above on the same configuration, so a cached result that
        // ignored xdpi would fail here.
        assertEquals(16f * (320f / 400f) * (960f / 300f + arTerm),
            aspect.dhdpBase(TestContext(600f, 960f, 320, xdpi = 400f)), 1e-3f)
    }

    @Test
    fun `priorities 1 to 4 pick in order and the largest met threshold wins`() {
        // Base 10; landscape 40; smallest width 400 → 30 and 600 → 35; UI mode UNDEFINED 20;
        // UNDEFINED with smallest width 600 → 50.
        val d = 10.densityScaledDp()
            .screen(Orientation.LANDSCAPE, 40)
            .screen(DpQualifier.SMALL_WIDTH, 400, 30)
            .screen(DpQualifier.SMALL_WIDTH, 600, 35)
            .screen(UiModeType.UNDEFINED, 20)
            .screen(UiModeType.UNDEFINED, DpQualifier.SMALL_WIDTH, 600, 50)
        val undefined = UiModeType.UNDEFINED
        // At 700 in UNDEFINED the combined rule wins over the mode-only one; at 500 it fails, so
        // 20 applies.
        assertEquals(50f * 700f / 300f, d.dsdpBase(TestContext(700f, 1000f, uiModeType = undefined)), 1e-4f)
        assertEquals(20f * 500f / 300f, d.dsdpBase(TestContext(500f, 800f, uiModeType = undefined)), 1e-4f)
        // Without that mode the width rules decide, and the larger met threshold, 600, beats 400.
        assertEquals(35f * 600f / 300f, d.dsdpBase(TestContext(600f, 900f)), 1e-4f)
        assertEquals(30f * 450f / 300f, d.dsdpBase(TestContext(450f, 800f)), 1e-4f)
        // 1000 × 350 is landscape with smallest width 350, below every width rule, so 40 applies;
        // portrait 350 × 1000 falls back to base 10.
        assertEquals(40f * 350f / 300f, d.dsdpBase(TestContext(1000f, 350f)), 1e-4f)
        assertEquals(10f * 350f / 300f, d.dsdpBase(TestContext(350f, 1000f)), 1e-4f)
    }

    @Test
    fun `the match's finalQualifierResolver and inverter replace the requested axis`() {
        // The HEIGHT resolver makes a dsdp read scale by the 800 height.
        val resolved = 10.densityScaledDp().screen(DpQualifier.SMALL_WIDTH, 300, 20, finalQualifierResolver = DpQualifier.HEIGHT)
        assertEquals(20f * 800f / 300f, resolved.dsdpBase(TestContext(400f, 800f)), 1e-4f)
        // SW_TO_LW swaps to the width only in landscape: 900 there, the 500 smallest width in
        // portrait.
        val inverted = 10.densityScaledDp().screen(DpQualifier.SMALL_WIDTH, 300, 20, inverter = Inverter.SW_TO_LW)
        assertEquals(20f * 900f / 300f, inverted.dsdpBase(TestContext(900f, 500f)), 1e-4f)
        assertEquals(20f * 500f / 300f, inverted.dsdpBase(TestContext(500f, 900f)), 1e-4f)
    }

    @Test
    fun `multi-window returns the base unless ignored and aspect ratio adds its log term`() {
        val multi = TestContext(600f, 960f, isInMultiWindowMode = true)
        // Multi-window returns the 16 dp base unscaled; ignoreMultiWindows restores 16 × 600 / 300
        // = 32.
        assertEquals(16f, 16.densityScaledDp().dsdpBase(multi), 1e-4f)
        assertEquals(16f * 600f / 300f, 16.densityScaledDp().ignoreMultiWindows().dsdpBase(multi), 1e-4f)
        val arTerm = (960f - 300f) * 0.0026666666f * ln(960f / 600f * 0.5617978f)
        assertEquals(16f * (960f / 300f + arTerm), 16.densityScaledDp().applyAspectRatio().dhdpBase(TestContext(600f, 960f)), 1e-3f)
    }
}

/**
 * Pairs a context with its expected smallest width, height and width so the loop can destructure
 * all four.
 */
private data class Quad(val ctx: TestContext, val sw: Float, val h: Float, val w: Float)
