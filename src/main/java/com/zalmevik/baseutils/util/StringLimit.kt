/*
 * True when the string has 2 to 30 characters inclusive.
 */
package com.zalmevik.baseutils.util

fun String.isLegal(): Boolean = this.length in 2..30
