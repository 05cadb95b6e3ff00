// Stands in for the maker's cloud SDK bit helpers for a device's word properties (e.g. t_control_value).
package com.zalmevik.hismartsdk.aylacloud.util

/** [source] with the [bitNumber] bits from [bitIndex] up set to [value]. */
fun writeBit(bitIndex: Int, bitNumber: Int, source: Int, value: Int): Int {
    val mask = ((1 shl bitNumber) - 1) shl bitIndex
    return (source and mask.inv()) or ((value shl bitIndex) and mask)
}

/** writeBit, and the field's enable bit (the bit just above it) set: a device changes only the enabled fields. */
fun writeBitWithEnableBit(bitIndex: Int, bitNumber: Int, source: Int, value: Int): Int =
    writeBit(bitIndex, bitNumber, source, value) or (1 shl (bitIndex + bitNumber))
