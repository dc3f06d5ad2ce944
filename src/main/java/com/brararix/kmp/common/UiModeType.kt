/*
 * UI modes that mode rules compare with a context's cached mode.
 */
package com.brararix.kmp.common

/** UI mode of the screen a context reports. */
enum class UiModeType {
    NORMAL,
    UNDEFINED,
}
