/*
 * Checks the FILL family in Compose: Int extensions such as flssp, flsem and flsspPx, plus FillSp
 * and DimenFill with screen entries. Values are read through composeRead or an ImageComposeScene
 * providing LocalBraraRixContext and LocalDensity. The tests cover axis choice, em and px
 * conversions, the a and i suffixes, inverter, rotate and mode forms, entry priority,
 * recomposition on configuration and density changes, and DimenCache population.
 */
package com.brararix.kmp.compose.fill

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.Inverter
import com.brararix.kmp.common.Orientation
import com.brararix.kmp.common.UiModeType
import com.brararix.kmp.core.DimenCache
import com.brararix.kmp.core.LocalBraraRixContext
import com.brararix.kmp.testing.TestContext
import com.brararix.kmp.testing.assertFloats
import com.brararix.kmp.testing.composeRead
import com.brararix.kmp.testing.resetCache
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import kotlin.math.ln

class FillTest {
    @BeforeEach
    fun setUp() = resetCache()

    // 360×800, 270×600, 315×700 either way: normalized ratio 2.222 / 1.78 > 1.
    private val ar = 800f / 360f / 1.78f
    /**
     * Default sensitivity k of the a forms' log term.
     */
    private val k = 0.0026666666f
    private val port = TestContext(360f, 800f)
    private val land = TestContext(800f, 360f)

    /** FILL by hand: base × D / 300 × max(1, normalized aspect ratio). */
    private fun fl(base: Float, d: Float) = base * d / 300f * ar

    @Test
    fun `sp em and px forms scale their axis by the fill factor`() {
        val ctx = TestContext(360f, 800f, densityDpi = 320, fontScale = 1.5f)
        assertFloats(
            listOf(fl(16f, 360f), fl(16f, 800f), fl(16f, 360f), fl(16f, 360f) / 1.5f, fl(16f, 800f) / 1.5f,
                fl(16f, 360f) * 1.5f * 2f, fl(16f, 800f) * 2f),
            composeRead(ctx) {
                // fl(16, 360) ≈ 16 × 1.2 × 1.248 ≈ 23.97 sp; em divide by 1.5, sp px multiply by
                // 1.5 and 2, and em px only by 2.
                listOf(16.flssp.value, 16.flhsp.value, 16.flwsp.value, 16.flsem.value, 16.flhem.value,
                    16.flsspPx, 16.flhemPx)
            },
        )
        // In landscape the width is 800, so flwsp reads the long side; land has no density, so px
        // equal sp.
        assertFloats(listOf(fl(16f, 800f), fl(16f, 800f)), composeRead(land) { listOf(16.flwsp.value, 16.flwemPx) })
    }

    @Test
    fun `a adds the aspect-ratio term and i keeps scaling in multi-window`() {
        // flsspa adds 60 × k × ln(ar) for the 60 dp above 300.
        val arSw = 16f * (360f / 300f * ar + 60f * k * ln(ar))
        assertFloats(listOf(arSw), composeRead(port) { listOf(16.flsspa.value) })
        assertFloats(
            listOf(16f, 16f, fl(16f, 360f), arSw, 16f * (800f / 300f * ar + 500f * k * ln(ar))),
            composeRead(TestContext(360f, 800f, isInMultiWindowMode = true)) {
                // Plain and a forms return 16 unscaled; the i and ia forms keep scaling, and
                // flhspPxia uses the height with 500 dp above 300.
                listOf(16.flssp.value, 16.flsspa.value, 16.flsspi.value, 16.flsspia.value, 16.flhspPxia)
            },
        )
    }

    @Test
    fun `inverter forms read the named axis only in the named orientation`() {
        val small = fl(16f, 360f)
        val big = fl(16f, 800f)
        assertFloats(
            listOf(big, big, small, small, big, big),
            composeRead(port) {
                // Portrait: Ph reads the 800 height, Pw the 360 width, and L forms keep their own
                // axis.
                listOf(16.flsspPh.value, 16.flwspPh.value, 16.flhspPw.value, 16.flsspLh.value, 16.flhspLw.value,
                    16.flwspPxPh)
            },
        )
        assertFloats(
            listOf(small, big, small, big, big),
            composeRead(land) {
                // Landscape: P forms keep their axis, so flwspPh reads the 800 width; Lw reads 800
                // and Lh the 360 height.
                listOf(16.flsspPh.value, 16.flhspLw.value, 16.flwspLh.value, 16.flsspLw.value, 16.flwspPh.value)
            },
        )
    }

    @Test
    fun `rotate and mode forms pick the alternate value by orientation or UI mode`() {
        assertFloats(
            listOf(fl(16f, 360f), fl(20f, 800f), fl(16f, 360f)),
            composeRead(port) {
                // flsspRotate uses 20 only in landscape unless orientation names another;
                // flwspMode uses 20 only when the UI mode matches.
                listOf(16.flsspRotate(20).value, 16.flhspRotate(20, orientation = Orientation.PORTRAIT).value,
                    16.flwspMode(20, UiModeType.UNDEFINED).value)
            },
        )
        assertFloats(
            listOf(fl(20f, 360f), fl(20f, 800f), fl(20f, 800f)),
            composeRead(land) {
                // A qualifier argument such as WIDTH sets the axis the rotated value scales by.
                listOf(16.flsspRotate(20).value, 16.flsspRotate(20, DpQualifier.WIDTH).value,
                    16.flwspRotate(20).value)
            },
        )
        assertFloats(
            listOf(fl(20f, 360f), fl(20f, 800f), fl(20f, 800f), fl(16f, 800f)),
            composeRead(TestContext(360f, 800f, uiModeType = UiModeType.UNDEFINED)) {
                // In UNDEFINED mode the mode forms use 20, HEIGHT reading 800; naming NORMAL does
                // not match, so 16 stays.
                listOf(16.flsspMode(20, UiModeType.UNDEFINED).value,
                    16.flsspMode(20, UiModeType.UNDEFINED, DpQualifier.HEIGHT).value,
                    16.flwspMode(20, UiModeType.UNDEFINED, DpQualifier.HEIGHT).value,
                    16.flhspMode(20, UiModeType.NORMAL).value)
            },
        )
    }

    @Test
    fun `FillSp screen entry reads as sp em and px`() {
        // 360 meets the 340 threshold, so every getter uses 20; sp px are × 1.5 × 2 = × 3.
        val fs = FillSp(16).screen(DpQualifier.SMALL_WIDTH, 340, 20)
        assertFloats(
            listOf(fl(20f, 360f), fl(20f, 800f), fl(20f, 360f), fl(20f, 360f) / 1.5f, fl(20f, 800f) / 1.5f,
                fl(20f, 360f) * 3f, fl(20f, 800f) * 2f),
            composeRead(TestContext(360f, 800f, densityDpi = 320, fontScale = 1.5f)) {
                listOf(fs.flssp.value, fs.flhsp.value, fs.flwsp.value, fs.flsem.value, fs.flhem.value,
                    fs.flsspPx, fs.flhemPx)
            },
        )
        assertFloats(listOf(fl(20f, 800f), fl(20f, 800f)), composeRead(land) { listOf(fs.flwsp.value, fs.flwemPx) })
        // 270 × 600 misses the entry but has the same ratio, so ar still applies.
        assertFloats(
            List(4) { fl(16f, 270f) },
            composeRead(TestContext(270f, 600f)) { listOf(fs.flssp.value, fs.flsem.value, fs.flsspPx, fs.flsemPx) },
        )
    }

    @Test
    fun `FillSp picks by priority then largest met threshold and applies the entry's options`() {
        val fs = FillSp(16)
            .screen(Orientation.PORTRAIT, customValue = 18)
            .screen(DpQualifier.SMALL_WIDTH, 300, 20)
            .screen(DpQualifier.SMALL_WIDTH, 360, 22)
            .screen(DpQualifier.SMALL_WIDTH, 361, 99)
            .screen(UiModeType.UNDEFINED, 24)
            .screen(UiModeType.UNDEFINED, DpQualifier.HEIGHT, 800, 26)
        val read = { ctx: TestContext -> composeRead(ctx) { fs.flssp.value } }
        // 360 meets 300 and 360 but not 361, so 22; the width rules outrank the portrait entry.
        assertEquals(fl(22f, 360f), read(port), 1e-3f)
        assertEquals(fl(26f, 360f), read(TestContext(360f, 800f, uiModeType = UiModeType.UNDEFINED)), 1e-3f)
        // Landscape height 360 is short of 800, so the mode-only 24 applies.
        assertEquals(fl(24f, 360f), read(TestContext(800f, 360f, uiModeType = UiModeType.UNDEFINED)), 1e-3f)
        // 270 meets no width rule: portrait gives 18, landscape base 16.
        assertEquals(fl(18f, 270f), read(TestContext(270f, 600f)), 1e-3f)
        assertEquals(fl(16f, 270f), read(TestContext(600f, 270f)), 1e-3f)

        val em = FillSp(16).screen(DpQualifier.SMALL_WIDTH, 300, 20, DpQualifier.HEIGHT, fontScale = false)
        // An entry with only a value and an inverter applies on any screen; SW_TO_PH reads the 800
        // height.
        val inv = FillSp(16).screen(customValue = 20, inverter = Inverter.SW_TO_PH)
        assertFloats(
            listOf(fl(20f, 800f) / 2f, fl(20f, 800f), fl(20f, 800f), fl(20f, 800f) / 2f),
            composeRead(TestContext(360f, 800f, fontScale = 2f)) {
                listOf(em.flssp.value, em.flsspPx, inv.flssp.value, inv.flsem.value)
            },
        )
    }

    @Test
    fun `DimenFill screen entry reads as dp and px`() {
        val df = DimenFill(16.dp).screen(DpQualifier.SMALL_WIDTH, 340, 20.dp)
        assertFloats(
            listOf(fl(20f, 360f), fl(20f, 800f), fl(20f, 360f), fl(20f, 360f) * 2f, fl(20f, 800f) * 2f),
            composeRead(TestContext(360f, 800f, densityDpi = 320)) {
                listOf(df.flsdp.value, df.flhdp.value, df.flwdp.value, df.flsdpPx, df.flhdpPx)
            },
        )
        assertFloats(listOf(fl(20f, 800f), fl(20f, 800f)), composeRead(land) { listOf(df.flwdp.value, df.flwdpPx) })
        assertFloats(List(2) { fl(16f, 270f) }, composeRead(TestContext(270f, 600f)) { listOf(df.flsdp.value, df.flsdpPx) })
    }

    @Test
    fun `DimenFill picks by priority threshold mode and orientation and applies resolver and inverter`() {
        val df = DimenFill(16.dp)
            .screen(Orientation.LANDSCAPE, customValue = 18)
            .screen(DpQualifier.SMALL_WIDTH, 300, 20.dp, inverter = Inverter.SW_TO_PH)
            .screen(DpQualifier.SMALL_WIDTH, 360, 22)
            .screen(UiModeType.UNDEFINED, 24.dp, finalQualifierResolver = DpQualifier.HEIGHT)
            .screen(UiModeType.UNDEFINED, DpQualifier.WIDTH, 800, 26)
        val read = { ctx: TestContext -> composeRead(ctx) { df.flsdp.value } }
        assertEquals(fl(22f, 360f), read(land), 1e-3f)
        // 315 × 700 meets only the 300 rule, whose SW_TO_PH reads the 700 height.
        assertEquals(fl(20f, 700f), read(TestContext(315f, 700f)), 1e-3f)
        // Width 800 meets the combined rule, scaled by the 360 smallest width; at 360 × 800 it
        // fails and the HEIGHT resolver reads 800.
        assertEquals(fl(26f, 360f), read(TestContext(800f, 360f, uiModeType = UiModeType.UNDEFINED)), 1e-3f)
        assertEquals(fl(24f, 800f), read(TestContext(360f, 800f, uiModeType = UiModeType.UNDEFINED)), 1e-3f)
        assertEquals(fl(18f, 270f), read(TestContext(600f, 270f)), 1e-3f)
        assertEquals(fl(16f, 270f), read(TestContext(270f, 600f)), 1e-3f)
    }

    @Test
    fun `remembered values follow a new configuration and a new density`() {
        // Snapshot state, so assigning a new context recomposes the scene.
        var ctx by mutableStateOf(TestContext(360f, 800f))
        // Only the 360.75 width of the last frame meets 360.5.
        val ruled = DimenFill(16.dp).screen(UiModeType.NORMAL, DpQualifier.SMALL_WIDTH, 360.5f, customValue = 20.dp)
        val out = mutableListOf<List<Float>>()
        val scene = ImageComposeScene(8, 8) {
            CompositionLocalProvider(
                LocalBraraRixContext provides ctx,
                LocalDensity provides Density(ctx.density, ctx.configuration.fontScale),
            ) { out += listOf(16.flssp.value, 16.flsspPx, DimenFill(16.dp).flsdpPx, ruled.flsdp.value) }
        }
        val frames = try {
            listOf(TestContext(360f, 800f), TestContext(360f, 720f), TestContext(360f, 720f, densityDpi = 320),
                TestContext(360.75f, 720f, densityDpi = 320)).map {
                // The apply notification lets the scene see the new ctx before render; out.last()
                // is that frame's list.
                ctx = it
                Snapshot.sendApplyNotifications()
                scene.render()
                out.last()
            }
        } finally {
            scene.close()
        }
        // 360 × 720 has ratio 2 / 1.78 at the same width.
        val narrow = 16f * 360f / 300f * (720f / 360f / 1.78f)
        assertFloats(List(4) { fl(16f, 360f) }, frames[0])
        assertFloats(List(4) { narrow }, frames[1])
        // At 320 dpi only the two px getters double.
        assertFloats(listOf(narrow, narrow * 2f, narrow * 2f, narrow), frames[2])
        // A fractional width changes only the aspect ratio in the remember stamp.
        assertEquals(20f * 720f / 300f / 1.78f, frames[3][3], 1e-3f)
    }

    @Test
    fun `fill path caches, repopulates after clearAll and skips custom sensitivity`() {
        // Diagnostics on, so the two reads count one miss, then one hit.
        DimenCache.diagnosticsEnabled.set(true)
        val sp = composeRead(port) { 16.flssp.value }
        assertEquals(sp, composeRead(port) { 16.flssp.value })
        assertEquals(1L, DimenCache.hitCount.get())
        assertEquals(1L, DimenCache.missCount.get())
        // After clearAll empties the cache, both the sp and the px getter refill exactly one
        // entry.
        for (read in listOf<@Composable () -> Float>({ 16.flssp.value }, { 16.flsspPx })) {
            DimenCache.clearAll()
            assertEquals(0, DimenCache.stats().populated)
            assertEquals(fl(16f, 360f), composeRead(port, read = read), 1e-3f)
            assertEquals(1, DimenCache.stats().populated)
        }
        DimenCache.clearAll()
        // In portrait the rotate form keeps base 16; a custom k of 0.01 enters the log term and
        // leaves nothing cached.
        val custom = composeRead(port) { 16.flsspRotate(20, applyAspectRatio = true, customSensitivityK = 0.01f).value }
        assertEquals(16f * (360f / 300f * ar + 60f * 0.01f * ln(ar)), custom, 1e-3f)
        assertEquals(0, DimenCache.stats().populated)
    }
}
