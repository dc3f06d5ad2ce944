/*
 * Checks the Compose scaledSp getters, which return sp for the context that composeRead provides,
 * and the headless fallback when none is provided.
 */
package com.brararix.kmp.compose

import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.unit.Density
import com.brararix.kmp.core.defaultPlatformContext
import com.brararix.kmp.testing.TestContext
import com.brararix.kmp.testing.composeRead
import com.brararix.kmp.testing.resetCache
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class ScaledSpTest {
    @BeforeEach
    fun setUp() = resetCache()

    @Test
    fun `scaledSp reads the scaled family in sp from the provided context`() {
        val ctx = TestContext(360f, 640f, densityDpi = 440)
        val (s, h, w) = composeRead(ctx) {
            val sp = 16.scaledSp()
            Triple(sp.ssp.value, sp.hsp.value, sp.wsp.value)
        }
        // 16 × 360 / 300 = 19.2 sp; sp carry no density factor, and wsp equals ssp because the
        // portrait width is the smallest width.
        assertEquals(19.2f, s, 1e-4f)
        assertEquals(16f * 640f / 300f, h, 1e-4f)
        assertEquals(19.2f, w, 1e-4f)
    }

    @Test
    fun `headless, there is no platform context and composables scale against the reference canvas`() {
        assertNull(defaultPlatformContext())
        // Stays NaN if the scene never composes, so the assertion would then fail.
        var read = Float.NaN
        val scene = ImageComposeScene(8, 8, Density(1f)) { read = 16.scaledSp().hsp.value }
        scene.render()
        scene.close()
        // The expectation implies a 533 dp reference height for hsp when no platform context
        // exists.
        assertEquals(16f * 533f / 300f, read, 1e-4f)
    }
}
