/*
 * Checks the Compose DimenDensity, built on Dp values, against the plain densityScaledDp results:
 * dp and Px getters, the xdpi factor, and rule choice with resolver and inverter, each read inside
 * composeRead.
 */
package com.brararix.kmp.compose.density

import androidx.compose.ui.unit.dp
import com.brararix.kmp.code.density.densityScaledDp
import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.Inverter
import com.brararix.kmp.common.Orientation
import com.brararix.kmp.common.UiModeType
import com.brararix.kmp.testing.TestContext
import com.brararix.kmp.testing.composeRead
import com.brararix.kmp.testing.resetCache
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class DimenDensityComposeTest {
    @BeforeEach
    fun setUp() = resetCache()

    @Test
    fun `dsdp dhdp dwdp and the Px getters read the met rule, xdpi included, as the plain form does`() {
        // xdpi 400 against 320 dpi gives 0.8; the 600 smallest width meets the 24 dp rule, so dsdp
        // = 24 × 2 × 0.8 = 38.4 dp and 76.8 px.
        val ctx = TestContext(600f, 960f, densityDpi = 320, xdpi = 400f)
        val d = DimenDensity(16.dp).screen(DpQualifier.SMALL_WIDTH, 600, 24.dp)
        val dp = composeRead(ctx) { listOf(d.dsdp.value, d.dhdp.value, d.dwdp.value) }
        val px = composeRead(ctx) { listOf(d.dsdpPx, d.dhdpPx, d.dwdpPx) }
        val expected = listOf(600f, 960f, 600f).map { 24f * it / 300f * (320f / 400f) }
        for (i in 0..2) {
            assertEquals(expected[i], dp[i], 1e-4f)
            assertEquals(expected[i] * 2f, px[i], 1e-4f)
        }
        // The plain form must give exactly the same px, compared without tolerance.
        val plain = 16.densityScaledDp().screen(DpQualifier.SMALL_WIDTH, 600, 24).dsdpDhdpDwdpPx(ctx)
        assertEquals(plain.toList(), px)
        val narrow = TestContext(360f, 640f)
        assertEquals(16f * 360f / 300f, composeRead(narrow) { d.dsdp.value }, 1e-4f)
    }

    @Test
    fun `priorities, thresholds, resolver and inverter choose the rule in a composition`() {
        // Same rules as the plain priority test, except that the landscape rule swaps to the width
        // and the 400 rule reads the height.
        val d = DimenDensity(10.dp)
            .screen(Orientation.LANDSCAPE, 40.dp, inverter = Inverter.SW_TO_LW)
            .screen(DpQualifier.SMALL_WIDTH, 400, 30.dp, finalQualifierResolver = DpQualifier.HEIGHT)
            .screen(DpQualifier.SMALL_WIDTH, 600, 35.dp)
            .screen(UiModeType.UNDEFINED, 20.dp)
            .screen(UiModeType.UNDEFINED, DpQualifier.SMALL_WIDTH, 600, customValue = 50.dp)
        val undefined = UiModeType.UNDEFINED
        fun read(ctx: TestContext) = composeRead(ctx) { d.dsdp.value }
        assertEquals(50f * 700f / 300f, read(TestContext(700f, 1000f, uiModeType = undefined)), 1e-4f)
        assertEquals(20f * 500f / 300f, read(TestContext(500f, 800f, uiModeType = undefined)), 1e-4f)
        assertEquals(35f * 600f / 300f, read(TestContext(600f, 900f)), 1e-4f)
        // 450 meets only the 400 rule, whose HEIGHT resolver reads 800.
        assertEquals(30f * 800f / 300f, read(TestContext(450f, 800f)), 1e-4f)
        // 1000 × 350 falls to the landscape rule, and SW_TO_LW reads the 1000 width there.
        assertEquals(40f * 1000f / 300f, read(TestContext(1000f, 350f)), 1e-4f)
        assertEquals(10f * 350f / 300f, read(TestContext(350f, 1000f)), 1e-4f)
    }
}
