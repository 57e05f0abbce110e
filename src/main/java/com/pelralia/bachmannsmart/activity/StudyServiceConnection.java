/*
 * Binds the study screen to the service through Messengers. On connect it stores the service's
 * Messenger in the screen, then sends message 1 with the screen's reply Messenger, so that the
 * service can answer the screen.
 */
package com.pelralia.bachmannsmart.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Connects the study screen to NetworkService: keeps the service's Messenger and registers the
 * screen's reply Messenger with message 1.
 */
public class StudyServiceConnection implements ServiceConnection {

    private final AddSceneDeviceStudyActivity activity;

    public StudyServiceConnection(AddSceneDeviceStudyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Stored before the send, so the screen can send requests once this method has run.
        activity.serviceMessenger = new Messenger(service);
        Message msg = Message.obtain(null, 1);
        msg.replyTo = activity.replyMessenger;
        try {
            activity.serviceMessenger.send(msg);
        } catch (RemoteException e) {
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Null after a disconnect; senders must check for null before using it.
        activity.serviceMessenger = null;
    }
}
