package com.pelralia.bachmannsmart.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The replies to the study screen: the service's answer to its study request (4144), the
 * request's timeout (4098) and the progress' time limit (65535).
 */
public class ReverseStudyHandler extends Handler {

    private final AddSceneReverseDeviceStudyActivity activity;

    public ReverseStudyHandler(AddSceneReverseDeviceStudyActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 4144:
            removeMessages(4098);
            removeMessages(65535);
            activity.hasSingleStudy = true;
            activity.dismissProgress();
            break;
        case 4098:
            removeMessages(65535);
            activity.dismissProgress();
            break;
        case 65535:
            activity.dismissProgress();
            break;
        default:
            super.handleMessage(msg);
        }
    }
}
