package com.pelralia.bachmannsmart.helper;

import android.app.Activity;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

/**
 * Starts screens for a result on behalf of an activity and hands the successful results of those
 * requests to the listener; the activity passes its onActivityResult calls on.
 */
public class ActivityResultHelper {

    private final Activity activity;
    private final OnActivityResultListener listener;
    private final Set<Integer> requests = new HashSet<Integer>();

    public ActivityResultHelper(Activity activity, OnActivityResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        requests.add(requestCode);
        activity.startActivityForResult(intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requests.remove(requestCode) && resultCode == Activity.RESULT_OK) {
            listener.onResult(data);
        }
    }
}
