/*
 * Reads an image's rotation in degrees from an ExifInterface opened on a file path, from the media
 * store orientation column for non-file URIs, or from raw JPEG bytes parsed by hand. The byte
 * parser walks the JPEG segment markers to the Exif APP1 segment, reads the TIFF byte order, jumps
 * to the first IFD and scans its 12-byte entries for the orientation tag. Problems the parser
 * detects are logged and give 0.
 */
package com.cydelor.common.utils;

import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;

/**
 * 功能 ：旋转读取工具类.
 * 解析JPEG的header来获取Orientation
 */
public class ExifUtils {

    private static final String TAG = "ExifUtils";
    private static final String[] ORIENTATION_COLUMNS =
            new String[]{MediaStore.Images.ImageColumns.ORIENTATION};


    /**
     * 从ExifInterface获取旋转
     *
     * @param exifInterface Jpg
     * @return Int 旋转角度 0，90，180，270
     */
    public static int getRotationFromExif(ExifInterface exifInterface) {
        int rotation = 0;
        if (exifInterface != null) {
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, -1);
            // A missing tag reads as -1 and leaves rotation at 0; mirrored or transposed
            // orientations fall to the default branch.
            if (orientation != -1) {
                // We only recognize a subset of orientation tag values
                switch (orientation) {
                    case ExifInterface.ORIENTATION_NORMAL:
                        rotation = 0;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotation = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotation = 270;
                        break;
                    default:
                        rotation = ExifInterface.ORIENTATION_UNDEFINED;
                        break;
                }
            }
        }

        return rotation;
    }

    /**
     * 从路径中获取旋转
     *
     * @param path 路径
     * @return 旋转大小
     */
    public static int getRotationFromPath(String path) {
        int degree = 0;
        try {
            // An unreadable file makes the constructor throw IOException, which leaves the result
            // at 0.
            ExifInterface exif = new ExifInterface(path);
            degree = getRotationFromExif(exif);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return degree;
    }

    /**
     * 文件路径读取Exif，其他uri查询媒体库
     *
     * @param context 上下文
     * @param uri     通用相对路径
     * @return 旋转角度
     */
    public static int getRotationFromUri(Uri uri, Context context) {
        int rotation = 0;
        // Only "file" URIs are read with ExifInterface; other URIs rely on the orientation stored
        // by the media provider, already in degrees.
        if ("file".equals(uri.getScheme())) {
            rotation = getRotationFromPath(uri.getPath());
        } else {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, ORIENTATION_COLUMNS, null, null, null);
                if (cursor != null && cursor.moveToNext()) {
                    // Only the first row is read; an empty result or any query error leaves 0.
                    rotation = cursor.getInt(0);
                }
            } catch (Exception ignored) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return rotation;
    }

    /**
     * 内容型旋转方案
     *
     * @param data Jpegbuffer数据
     * @return 旋转角度
     */
    public static int getRotationFromBytes(byte[] data) {
        if (data == null) return 0;

        // 先定位到APP1的Header,也就是Exif Header
        int offset = 0;
        int length = 0;

        // The condition consumes the 0xFF prefix byte, so offset then points at the marker byte;
        // scanning stops at the first byte that is not 0xFF or when fewer than four bytes remain.
        while (offset + 3 < data.length && (data[offset++] & 0xFF) == 0xFF) {
            int marker = data[offset] & 0xFF;

            // 跳过填充字节
            if (marker == 0xFF) {
                // Offset is not advanced, so the next loop test consumes this extra 0xFF as a new
                // prefix.
                continue;
            }

            // 不应该碰到SOS头
            if (marker == 0xDA) {
                break;
            }

            // Offset now points at the two-byte big-endian segment length, which counts itself but
            // not the marker.
            ++offset;

            // 跳过SOI和TEM标记
            if (marker == 0xD8 || marker == 0x01) {
                // These markers carry no length field, so the next marker follows directly.
                continue;
            }
            if (marker == 0xD9) {
                break;
            }

            // 读取数据段大小
            length = readBytesAsInt(data, offset, 2, false);

            // A length below 2 cannot cover its own field, and one running past the array means
            // the data is truncated.
            if (length < 2 || offset + length > data.length) {
                LogUtil.debug(TAG, "Invalid length");
                return 0;
            }

            // 定位至Exif段
            if (marker == 0xE1 && length >= 8
                    && readBytesAsInt(data, offset + 2, 4, false) == 0x45786966
                    && readBytesAsInt(data, offset + 6, 2, false) == 0) {
                // Skipping the 2 length bytes, 4 identifier bytes and 2 zero bytes leaves offset
                // at the TIFF header and length as the TIFF data size.
                offset += 8;
                length -= 8;
                break;
            }

            offset += length;
            // Resetting length makes a loop that ends without finding the Exif segment fail the
            // check below.
            length = 0;
        }

        // JpegHeader is found. Now parse the TIFF data
        if (length <= 8) {
            LogUtil.info(TAG, "Orientation not found");
            return 0;
        }

        int tag = readBytesAsInt(data, offset, 4, false);
        if (tag != 0x49492A00 && tag != 0x4D4D002A) {
            LogUtil.debug(TAG, "Invalid byte order");
            return 0;
        }

        // The byte-order word is compared big-endian; the first value selects little-endian reads
        // for everything that follows.
        boolean littleEndian = (tag == 0x49492A00);

        // The IFD0 offset is relative to the TIFF header, and adding 2 lands just past the
        // entry-count field: with offset 8, count is 10, offset moves 10 bytes into the TIFF data
        // and the entry count is read from the 2 bytes before it. Values below 10 would point
        // inside the 8-byte header.
        int count = readBytesAsInt(data, offset + 4, 4, littleEndian) + 2;
        if (count < 10 || count > length) {
            LogUtil.debug(TAG, "Invalid offset");
            return 0;
        }
        offset += count;
        length -= count;

        // 解析TIFF中的每条信息，直到找到相关信息
        count = readBytesAsInt(data, offset - 2, 2, littleEndian);
        // Each IFD entry is 12 bytes: tag, type, value count and a 4-byte value field; the
        // orientation short sits at the start of that field, 8 bytes in.
        while (count-- > 0 && length >= 12) {
            tag = readBytesAsInt(data, offset, 2, littleEndian);
            if (tag == 0x0112) {
                // 找到之后我们读取它的数据信息
                int orientation = readBytesAsInt(data, offset + 8, 2, littleEndian);
                // Orientation values 1, 3, 6 and 8 map to 0, 180, 90 and 270 degrees; mirrored
                // values end in the log below and give 0.
                switch (orientation) {
                    case 1:
                        return 0;
                    case 3:
                        return 180;
                    case 6:
                        return 90;
                    case 8:
                        return 270;
                }
                LogUtil.debug(TAG, "Unsupported orientation");
                return 0;
            }
            offset += 12;
            length -= 12;
        }

        LogUtil.info(TAG, "Orientation not found");
        return 0;
    }

    /**
     * 按指定字节序将字节转成int
     */
    private static int readBytesAsInt(byte[] data, int offset,
                                      int length, boolean littleEndian) {
        // Shifts in one byte at a time, starting from the last byte for little-endian: bytes 0x12
        // 0x34 read as 0x1234 big-endian and 0x3412 little-endian.
        int value = 0;
        int i = littleEndian ? length - 1 : 0;
        int step = littleEndian ? -1 : 1;
        while (length-- > 0) {
            value = (value << 8) | (data[offset + i] & 0xFF);
            i += step;
        }
        return value;
    }
}
