/*
 * Checks how DimenFit picks a base for the current screen and scales it by the FIT rule. Values
 * are read inside a headless composition built from a TestContext, and each test starts from an
 * empty cache. Expected values are recomputed by ft, so a change to the 300 reference or the 1.78
 * normalizer shows up as a mismatch. A context's UI mode, sides and multi-window flag decide which
 * chained screen entry applies and which side becomes D.
 */
package com.brararix.kmp.compose.fit

import androidx.compose.ui.unit.dp
import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.Inverter
import com.brararix.kmp.common.Orientation
import com.brararix.kmp.common.UiModeType
import com.brararix.kmp.testing.TestContext
import com.brararix.kmp.testing.assertFloats
import com.brararix.kmp.testing.composeRead
import com.brararix.kmp.testing.resetCache
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import kotlin.math.ln

class FitTest {
    @BeforeEach
    fun setUp() = resetCache()

    // Every screen here has long/short = 1.6, normalized 1.6 / 1.78 < 1, so fit shrinks.
    private val ar = 1280f / 800f / 1.78f

    /** FIT by hand: base × D / 300 × min(1, normalized aspect ratio). */
    private fun ft(base: Float, d: Float) = base * d / 300f * ar

    private fun sw(fit: DimenFit, ctx: TestContext) = composeRead(ctx) { fit.ftsdp.value }

    @Test
    fun `screen entry reads as ftsdp fthdp ftwdp and px forms`() {
        // At 320 dpi the density is 2. Smallest width 800 meets 600, so 32 replaces 24. ftsdp and
        // ftwdp scale by 800, fthdp by 1280, and each Px form doubles its dp value.
        val fit = DimenFit(24.dp).screen(DpQualifier.SMALL_WIDTH, 600, 32.dp)
        assertFloats(
            listOf(ft(32f, 800f), ft(32f, 1280f), ft(32f, 800f), ft(32f, 800f) * 2f, ft(32f, 1280f) * 2f,
                ft(32f, 800f) * 2f),
            composeRead(TestContext(800f, 1280f, densityDpi = 320)) {
                listOf(fit.ftsdp.value, fit.fthdp.value, fit.ftwdp.value, fit.ftsdpPx, fit.fthdpPx, fit.ftwdpPx)
            },
        )
        assertFloats(listOf(ft(32f, 1280f)), composeRead(TestContext(1280f, 800f)) { listOf(fit.ftwdp.value) })
        // Smallest width 540 misses 600, so the base 24 applies.
        assertFloats(List(2) { ft(24f, 540f) }, composeRead(TestContext(540f, 864f)) { listOf(fit.ftsdp.value, fit.ftsdpPx) })
    }

    @Test
    fun `Number overloads pick by priority UI mode and orientation`() {
        // Priority runs UI mode with qualifier first, then UI mode alone, then qualifier, then
        // orientation.
        val fit = DimenFit(24.dp)
            .screen(Orientation.LANDSCAPE, customValue = 28)
            .screen(DpQualifier.SMALL_WIDTH, 600, 32)
            .screen(UiModeType.UNDEFINED, 36)
            .screen(UiModeType.UNDEFINED, DpQualifier.WIDTH, 1000, 40.5)
        val undefined = UiModeType.UNDEFINED
        // Width 1280 meets 1000 in the UNDEFINED mode, so 40.5 wins, while D stays the smallest
        // width 800.
        assertEquals(ft(40.5f, 800f), sw(fit, TestContext(1280f, 800f, uiModeType = undefined)), 1e-3f)
        assertEquals(ft(36f, 800f), sw(fit, TestContext(800f, 1280f, uiModeType = undefined)), 1e-3f)
        // NORMAL mode skips the UNDEFINED entries, so 32 beats the landscape 28.
        assertEquals(ft(32f, 800f), sw(fit, TestContext(1280f, 800f)), 1e-3f)
        assertEquals(ft(28f, 540f), sw(fit, TestContext(864f, 540f)), 1e-3f)
        assertFloats(List(2) { ft(24f, 540f) }, composeRead(TestContext(540f, 864f)) { listOf(fit.ftsdp.value, fit.ftsdpPx) })
    }

    @Test
    fun `largest met threshold wins and orientation filters qualifier entries`() {
        val fit = DimenFit(24.dp)
            .screen(DpQualifier.SMALL_WIDTH, 600, 30.dp)
            .screen(DpQualifier.SMALL_WIDTH, 800, 32.dp)
            .screen(DpQualifier.SMALL_WIDTH, 801, 99.dp)
            .screen(UiModeType.NORMAL, DpQualifier.HEIGHT, 1280, Orientation.LANDSCAPE, 50.dp)
        // Smallest width 800 meets 600 and 800 but not 801, so 32 wins. The height entry is
        // skipped even though 1280 meets its threshold, because this screen is portrait.
        assertEquals(ft(32f, 800f), sw(fit, TestContext(800f, 1280f)), 1e-3f)
        assertEquals(ft(50f, 1280f), sw(fit, TestContext(2048f, 1280f)), 1e-3f)
        assertEquals(ft(30f, 640f), sw(fit, TestContext(640f, 1024f)), 1e-3f)
    }

    @Test
    fun `matched entry's resolver and inverter replace the getter's axis`() {
        // Both entries replace the getter's axis, so each reads the 1280 height on this portrait
        // screen.
        val byHeight = DimenFit(24.dp).screen(UiModeType.NORMAL, 20.dp, finalQualifierResolver = DpQualifier.HEIGHT)
        val inverted = DimenFit(24.dp).screen(customValue = 20.dp, inverter = Inverter.SW_TO_PH)
        assertFloats(
            listOf(ft(20f, 1280f), ft(20f, 1280f)),
            composeRead(TestContext(800f, 1280f)) { listOf(byHeight.ftwdp.value, inverted.ftsdp.value) },
        )
        assertEquals(ft(20f, 800f), sw(inverted, TestContext(1280f, 800f)), 1e-3f)
    }

    @Test
    fun `ignoreMultiWindows and aspectRatio copies change the result`() {
        val fit = DimenFit(24.dp)
        assertFloats(
            listOf(24f, ft(24f, 800f), 24f),
            composeRead(TestContext(800f, 1280f, isInMultiWindowMode = true)) {
                // In multi-window mode only the ignoreMultiWindows copy scales, and the other two
                // return 24.
                listOf(fit.ftsdp.value, fit.ignoreMultiWindows().ftsdp.value, fit.aspectRatio().ftsdp.value)
            },
        )
        // aspectRatio adds 500 × k × ln(0.899) for D 800, with k defaulting to 0.0026666666.
        assertFloats(
            listOf(ft(24f, 800f), 24f * (800f / 300f * ar + 500f * 0.0026666666f * ln(ar)),
                24f * (800f / 300f * ar + 500f * 0.01f * ln(ar))),
            composeRead(TestContext(800f, 1280f)) {
                listOf(fit.ftsdp.value, fit.aspectRatio().ftsdp.value,
                    fit.aspectRatio(sensitivityK = 0.01f).ftsdp.value)
            },
        )
    }
}
