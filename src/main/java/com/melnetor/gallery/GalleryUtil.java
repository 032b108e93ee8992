package com.melnetor.gallery;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.cydelor.base.album.PhotoInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device photos from MediaStore and groups them by album (bucket).
 */
public class GalleryUtil {

    /** One album: its id, its name and its photos, newest first. */
    public static class BucketInfo {
        public String bucket_id;
        public String bucket_display_name;
        private List<PhotoInfo> innerItem = new ArrayList<>();

        public List<PhotoInfo> getInnerItem() {
            return innerItem;
        }

        public void setInnerItem(List<PhotoInfo> innerItem) {
            this.innerItem = innerItem;
        }
    }

    /** The MediaStore table for a media mode: 2 video, anything else images. */
    public static Uri contentUri(int mediaMode) {
        return mediaMode == 2 ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    /** Every row of the media table, newest first; an unreadable table gives an empty list. */
    public static List<PhotoInfo> queryPhotos(Context context, int mediaMode) {
        List<PhotoInfo> list = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        Uri uri = contentUri(mediaMode);
        String[] projection = {
                MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.BUCKET_ID,
                MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
                MediaStore.MediaColumns.DATE_MODIFIED,
                MediaStore.MediaColumns.MIME_TYPE
        };
        try (Cursor cursor = resolver.query(uri, projection, null, null,
                MediaStore.MediaColumns.DATE_MODIFIED + " DESC")) {
            if (cursor == null) return list;
            while (cursor.moveToNext()) {
                PhotoInfo info = new PhotoInfo();
                info.set_id(cursor.getInt(0));
                info.set_data(cursor.getString(1));
                info.setBucket_id(cursor.getString(2));
                info.setBucket_display_name(cursor.getString(3));
                info.setDate_modified(cursor.getLong(4));
                info.setMime_type(cursor.getString(5));
                info.setUriStr(Uri.withAppendedPath(uri, String.valueOf(info.get_id())).toString());
                list.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /** Groups [photos] by album, in the order each album first appears. */
    public static List<BucketInfo> groupByBucket(List<PhotoInfo> photos) {
        Map<String, BucketInfo> map = new LinkedHashMap<>();
        for (PhotoInfo info : photos) {
            String id = info.getBucket_id() == null ? "" : info.getBucket_id();
            BucketInfo bucket = map.get(id);
            if (bucket == null) {
                bucket = new BucketInfo();
                bucket.bucket_id = id;
                bucket.bucket_display_name = info.getBucket_display_name();
                map.put(id, bucket);
            }
            bucket.getInnerItem().add(info);
        }
        return new ArrayList<>(map.values());
    }
}
