/*
 * Maps Scene objects to rows of the scene table for RecordDao, keyed by the scene id; all storage
 * rules come from RecordDao.
 */
package com.pelralia.bachmannsmart.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelralia.bachmannsmart.domain.Scene;

/**
 * The stored scenes, by id.
 */
public class SceneDao extends RecordDao<Scene> {

    public SceneDao() {
        super("scene", "id");
    }

    @Override
    protected ContentValues toValues(Scene scene) {
        ContentValues values = new ContentValues();
        values.put("id", scene.getId());
        values.put("name", scene.getSceneName());
        values.put("image_name", scene.getImageName());
        values.put("create_time", scene.getCreateTime());
        values.put("order_number", scene.getOrderNumber());
        values.put("operation", scene.getOperation());
        return values;
    }

    @Override
    protected Scene fromCursor(Cursor cursor) {
        Scene scene = new Scene();
        scene.setId(string(cursor, "id"));
        scene.setSceneName(string(cursor, "name"));
        scene.setImageName(string(cursor, "image_name"));
        // getLong is used here rather than the int helper, because values such as the
        // System.currentTimeMillis() time that LaunchActivity stores exceed int range.
        scene.setCreateTime(cursor.getLong(cursor.getColumnIndexOrThrow("create_time")));
        scene.setOrderNumber(integer(cursor, "order_number"));
        scene.setOperation(integer(cursor, "operation"));
        return scene;
    }

    @Override
    protected String[] keyOf(Scene scene) {
        // A one-value key, matching the single "id" column given to the constructor.
        return new String[] { scene.getId() };
    }

    @Override
    protected int operationOf(Scene scene) {
        return scene.getOperation();
    }
}
