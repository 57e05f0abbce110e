/*
 * Screens talk to the service through a Messenger whose handler runs on the main thread, so the
 * clients list is only read and changed there. A study request looks the device up by mac on the
 * main thread. It then sends the UDP settings on one background thread, so requests go out one at
 * a time in arrival order. Finally it posts back to the main thread to tell every registered
 * client.
 */
package com.pelralia.bachmannsmart.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.pelralia.bachmannsmart.domain.Device;
import com.pelralia.bachmannsmart.engine.DeviceManager;
import com.pelralia.bachmannsmart.engine.UdpSender;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Talks to the devices for the screens bound to it. Messages: 1 registers the sender's replyTo,
 * 2 unregisters it, 4144 sends the study request in the message's bundle (extras "mac", "type",
 * "address_code") to that device, then answers every client with 4144. A mac that no stored
 * device has sends and answers nothing.
 */
public class NetworkService extends Service {

    private final List<Messenger> clients = new ArrayList<Messenger>();
    /**
     * One worker thread, so UDP sends never overlap and keep the order they were asked for in.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so registering, unregistering and the notification loop all run on
     * one thread and clients needs no lock.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                clients.add(msg.replyTo);
                break;
            case 2:
                clients.remove(msg.replyTo);
                break;
            case 4144:
                study((Bundle) msg.obj);
                break;
            default:
                super.handleMessage(msg);
            }
        }
    };
    private final Messenger messenger = new Messenger(handler);

    private void study(final Bundle extras) {
        // getDevice gives null both for an unknown mac and for a device marked deleted (operation
        // 3), and either ends the request silently.
        final Device device = DeviceManager.getInstance().getDevice(extras.getString("mac"));
        if (device == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                UdpSender.getInstance().sendDeviceSettings(device, extras);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Iterates over a copy because a failed send removes that client from the
                        // list inside the loop.
                        for (Messenger client : new ArrayList<Messenger>(clients)) {
                            try {
                                client.send(Message.obtain(null, 4144));
                            } catch (RemoteException e) {
                                // A client that can no longer be reached is dropped, so later
                                // notices skip it.
                                clients.remove(client);
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        // shutdown lets an already queued send run to the end but accepts no new work.
        executor.shutdown();
        super.onDestroy();
    }
}
