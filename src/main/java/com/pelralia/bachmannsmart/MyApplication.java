package com.pelralia.bachmannsmart;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.pelralia.bachmannsmart.engine.SyncUpDeviceTask;
import com.pelralia.bachmannsmart.engine.SyncUpImageTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The application: reachable from anywhere through getInstance(), it keeps the flags that stop
 * two syncs from running at once and starts the sync up to the cloud every SYNC_INTERVAL ms, off
 * the main thread.
 */
public class MyApplication extends Application {

    public static final long SYNC_INTERVAL = 60000L;

    private static MyApplication instance;

    private final AtomicBoolean syncingDevice = new AtomicBoolean();
    private final AtomicBoolean syncingImage = new AtomicBoolean();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ExecutorService syncExecutor;

    private final Runnable sync = new Runnable() {
        @Override
        public void run() {
            if (syncExecutor == null) {
                syncExecutor = Executors.newSingleThreadExecutor();
            }
            syncExecutor.execute(new SyncUpDeviceTask(MyApplication.this));
            syncExecutor.execute(new SyncUpImageTask(MyApplication.this));
            handler.postDelayed(this, SYNC_INTERVAL);
        }
    };

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        handler.postDelayed(sync, SYNC_INTERVAL);
    }

    public void setSyncingDevice(boolean syncingDevice) {
        this.syncingDevice.set(syncingDevice);
    }

    /** Sets the flag in the same step that finds it clear, so that of two runs only one starts. */
    public boolean startSyncingDevice() {
        return syncingDevice.compareAndSet(false, true);
    }

    public void setSyncingImage(boolean syncingImage) {
        this.syncingImage.set(syncingImage);
    }

    /** As startSyncingDevice, for the image upload. */
    public boolean startSyncingImage() {
        return syncingImage.compareAndSet(false, true);
    }

    /** The setting "search_disabled" stops the device search broadcasts. */
    public boolean isSearchDisabled() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("search_disabled", false);
    }
}
