/*
 * Orientations that a rule or a rotate form tests the screen against.
 */
package com.brararix.kmp.common

/** Orientation a rule applies in; [DEFAULT] matches both. */
enum class Orientation {
    DEFAULT,
    LANDSCAPE,
    PORTRAIT,
}
