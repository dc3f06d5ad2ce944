package com.brararix.kmp.core

import java.util.concurrent.atomic.AtomicLong

/** [AtomicLong.getAndIncrement] under the name the diagnostics counters are called by. */
fun AtomicLong.fetchAndIncrement(): Long = getAndIncrement()
