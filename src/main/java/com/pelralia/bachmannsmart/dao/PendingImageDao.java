/*
 * Keeps a queue of image file names in pending_image. save appends an entry, getFirstPending reads
 * the head, and delete removes an entry by its id once it has been handled.
 */
package com.pelralia.bachmannsmart.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelralia.bachmannsmart.domain.PendingImage;

/**
 * Icon files waiting for upload, oldest first.
 */
public class PendingImageDao {

    private SQLiteDatabase db() {
        return DatabaseHelper.get().getWritableDatabase();
    }

    public void save(PendingImage image) {
        ContentValues values = new ContentValues();
        values.put("file_name", image.getFileName());
        // insert returns the new row id, or -1 when the insert fails, and that value becomes the
        // image's id.
        image.setId(db().insert("pending_image", null, values));
    }

    /** The oldest entry, or null when none waits. */
    public PendingImage getFirstPending() {
        // Ordered by id ascending and limited to one row, so the smallest id, that is the earliest
        // saved entry, comes back.
        Cursor cursor = db().query("pending_image", null, null, null, null, null, "id", "1");
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            PendingImage image = new PendingImage();
            image.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
            image.setFileName(cursor.getString(cursor.getColumnIndexOrThrow("file_name")));
            return image;
        } finally {
            // Closed in finally on both paths, including the early null return.
            cursor.close();
        }
    }

    public void delete(PendingImage image) {
        db().delete("pending_image", "id=?", new String[] { String.valueOf(image.getId()) });
    }
}
