/*
 * Immutable holder of three read-only values: Floats set and value, and a Long time.
 */
package com.pelralia.yonghuitv.ui

class ValueEvent(val set: Float, val time: Long, val value: Float)
