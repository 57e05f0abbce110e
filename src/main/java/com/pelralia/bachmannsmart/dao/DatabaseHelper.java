/*
 * Creates the app's SQLite database, "bachmannsmart.db" at version 1, and hands it out. Every DAO
 * reaches it through get(), which ties the helper to the current MyApplication instance. onCreate
 * builds all six tables the first time the file is opened.
 */
package com.pelralia.bachmannsmart.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelralia.bachmannsmart.MyApplication;

/**
 * The app's one SQLite database. Every record table has an operation column: the change still
 * to be sent to the cloud (1 add, 2 edit, 3 delete, 0 none).
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static DatabaseHelper instance;
    private final Context context;

    private DatabaseHelper(Context context) {
        super(context, "bachmannsmart.db", null, 1);
        this.context = context;
    }

    /** The helper of the running application; a new application gets a new helper. */
    public static synchronized DatabaseHelper get() {
        MyApplication app = MyApplication.getInstance();
        // A helper made for an earlier application object is closed and replaced. get() relies on
        // MyApplication.onCreate having set the instance first.
        if (instance == null || instance.context != app) {
            if (instance != null) {
                instance.close();
            }
            instance = new DatabaseHelper(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Keyed by mac alone; online and querying are stored as 0/1 integers.
        db.execSQL("CREATE TABLE wifi_device (mac TEXT PRIMARY KEY, name TEXT, model TEXT, type TEXT, "
                + "sub_type TEXT, address_code TEXT, image_name TEXT, ip TEXT, version TEXT, "
                + "online INTEGER, querying INTEGER, order_number INTEGER, operation INTEGER)");
        // One row per gateway and address code, so the same code under two gateways gives two
        // rows.
        db.execSQL("CREATE TABLE rf_device (mac TEXT, address_code TEXT, type INTEGER, name TEXT, "
                + "image_name TEXT, operation INTEGER, PRIMARY KEY (mac, address_code))");
        db.execSQL("CREATE TABLE scene (id TEXT PRIMARY KEY, name TEXT, image_name TEXT, "
                + "create_time INTEGER, order_number INTEGER, operation INTEGER)");
        db.execSQL("CREATE TABLE scene_wifi_device (mac TEXT, scene_id TEXT, name TEXT, icon TEXT, "
                + "model TEXT, type TEXT, sub_type TEXT, single INTEGER, order_number INTEGER, "
                + "operation INTEGER, PRIMARY KEY (mac, scene_id))");
        // The key is the scene and the address code only, without the mac: an address code can
        // appear once per scene, whatever its gateway.
        db.execSQL("CREATE TABLE scene_rf_device (scene_id TEXT, address_code TEXT, mac TEXT, name TEXT, "
                + "icon TEXT, control_code INTEGER, single INTEGER, order_number INTEGER, "
                + "operation INTEGER, PRIMARY KEY (scene_id, address_code))");
        // AUTOINCREMENT ids only grow, so ordering by id yields the oldest entry first.
        db.execSQL("CREATE TABLE pending_image (id INTEGER PRIMARY KEY AUTOINCREMENT, file_name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
