// Stands in for the maker's cloud SDK temperature helpers: whole degrees as text in and out ("25" -> "77").
package com.zalmevik.hismartsdk.aylacloud

import kotlin.math.roundToInt

fun celsiusToFahrenheit(c: String): String = (c.toDouble() * 9 / 5 + 32).roundToInt().toString()

fun fahrenheitToCelsius(f: String): String = ((f.toDouble() - 32) * 5 / 9).roundToInt().toString()
