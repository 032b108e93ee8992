/*
 * Builds minimal JPEG byte arrays carrying an Exif orientation and checks that ExifUtils turns
 * them into rotation degrees, in both byte orders. Null, Exif-less or unreadable input is expected
 * to give 0.
 */
package com.cydelor.common.utils

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExifUtilsTest {
    /** A JPEG start with one APP1 Exif segment whose IFD0 holds only the orientation entry. */
    private fun jpeg(orientation: Int, littleEndian: Boolean): ByteArray {
        // u16 and u32 write a value in the chosen byte order. For orientation 6, little-endian u16
        // gives the bytes 6, 0 and big-endian gives 0, 6.
        fun u16(v: Int) = if (littleEndian) listOf(v and 0xFF, v shr 8) else listOf(v shr 8, v and 0xFF)
        fun u32(v: Int) = if (littleEndian) u16(v and 0xFFFF) + u16(v ushr 16) else u16(v ushr 16) + u16(v and 0xFFFF)
        val tiff = (if (littleEndian) listOf(0x49, 0x49, 0x2A, 0x00) else listOf(0x4D, 0x4D, 0x00, 0x2A)) +
                u32(8) + u16(1) + u16(0x0112) + u16(3) + u32(1) + u16(orientation) + u16(0) + u32(0)
        val app1 = listOf(0x45, 0x78, 0x69, 0x66, 0, 0) + tiff
        // The segment length counts its own two bytes. The TIFF block is 26 bytes and the prefix
        // 6, so app1 holds 32 bytes and the length field is 0, 34.
        val bytes = listOf(0xFF, 0xD8, 0xFF, 0xE1, (app1.size + 2) shr 8, (app1.size + 2) and 0xFF) + app1 + listOf(0xFF, 0xD9)
        return bytes.map { it.toByte() }.toByteArray()
    }

    @Test
    fun orientationTagsMapToDegreesInBothByteOrders() {
        for (littleEndian in listOf(true, false)) {
            assertEquals(0, ExifUtils.getRotationFromBytes(jpeg(1, littleEndian)))
            assertEquals(180, ExifUtils.getRotationFromBytes(jpeg(3, littleEndian)))
            assertEquals(90, ExifUtils.getRotationFromBytes(jpeg(6, littleEndian)))
            assertEquals(270, ExifUtils.getRotationFromBytes(jpeg(8, littleEndian)))
            // Orientation 2 is not one of the four rotations and gives 0.
            assertEquals(0, ExifUtils.getRotationFromBytes(jpeg(2, littleEndian)))
        }
    }

    @Test
    fun dataWithoutExifGivesNoRotation() {
        assertEquals(0, ExifUtils.getRotationFromBytes(null))
        assertEquals(0, ExifUtils.getRotationFromBytes(byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte(), 0xD9.toByte())))
        assertEquals(0, ExifUtils.getRotationFromPath("/no/such/file.jpg"))
    }
}
