/*
 * A study screen that binds to NetworkService while resumed and, when the study button is pressed,
 * sends the launch extras to it as a request. Service replies and the screen's own delayed timeout
 * messages all go to StudyHandler through replyMessenger, and StudyServiceConnection is given this
 * activity. The back key returns RESULT_OK with has_single_study, which the caller uses to decide
 * whether to insert its stored record.
 */
package com.pelralia.bachmannsmart.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelralia.bachmannsmart.R;
import com.pelralia.bachmannsmart.domain.Device;
import com.pelralia.bachmannsmart.engine.DeviceManager;
import com.pelralia.bachmannsmart.service.NetworkService;

public class AddSceneDeviceStudyActivity extends Activity {

    private static final String TAG = AddSceneDeviceStudyActivity.class.getSimpleName();
    private ProgressDialog progressDialog;
    private LinearLayout background = null;
    private Button studyButton;
    private String addressCode;
    
    /**
     * Set true by sendToService and returned to the caller on back; package-private, so classes in
     * this package can read or change it.
     */
    boolean hasSingleStudy = false;
    /**
     * Not assigned in this class; every send checks it for null first.
     */
    Messenger serviceMessenger;
    final StudyHandler replyHandler = new StudyHandler(this);
    final Messenger replyMessenger;
    private final ServiceConnection serviceConnection = new StudyServiceConnection(this);
    
    private String mac;
    int type;
    private Bundle extras;
    private Device device;

    {
        // Runs after the field initializers above it, so replyHandler already exists when the
        // messenger wraps it.
        replyMessenger = new Messenger(replyHandler);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_scene_device_study);
        initViews();
    }
    
    private void initViews() {
        // The extras must hold mac, type and address_code; the whole bundle is later sent as the
        // study request's payload.
        extras = getIntent().getExtras();
        mac = extras.getString("mac");
        type = extras.getInt("type");
        addressCode = extras.getString("address_code");
        studyButton = findViewById(R.id.btn_study);
        studyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request goes first and the dialog second; the dialog posts its own 35-second
                // message to the same handler.
                sendStudyRequest();
                showProgress(replyHandler);
            }
        });
        background = findViewById(R.id.background);
        background.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps outside the panel shake it instead of closing the screen.
                Animation shake = AnimationUtils.loadAnimation(AddSceneDeviceStudyActivity.this, R.anim.shake);
                findViewById(R.id.control_panel).startAnimation(shake);
            }

        });
        // The empty listener makes the panel clickable, so taps on the panel itself are consumed
        // there.
        findViewById(R.id.control_panel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }
    
    private void bindToService() {
        Intent intent = new Intent(this, NetworkService.class);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * When connected, sends message 2 carrying replyMessenger before unbinding; a RemoteException
     * is ignored.
     */
    private void unbindFromService() {
        if (serviceMessenger != null) {
            try {
                Message msg = Message.obtain(null, 2);
                msg.replyTo = replyMessenger;
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
            }
        }
        // Unbound even when the connection has not delivered the messenger yet.
        unbindService(serviceConnection);
    }

    /**
     * With no messenger yet, the request is dropped without notice, but the click still shows the
     * progress dialog. The message carries the extras bundle and no replyTo.
     */
    final void sendStudyRequest() {
        if (null != serviceMessenger) {
            try {
                Message message = Message.obtain(null, 4144, extras);
                serviceMessenger.send(message);
                // send message to self, detect time out
                replyHandler.sendEmptyMessageDelayed(4097, 10000L);
            	
            } catch (RemoteException e) {
            }
        }
    }

    private void sendToService(int what) {
        // The flag is set before the messenger check, so it is true even if nothing is sent.
        hasSingleStudy = true;
        device = DeviceManager.getInstance().getDevice(mac);
        if (null != serviceMessenger) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("item", device);
            bundle.putString("addressCode", addressCode);
            // The bundle holds the device found by mac and the address code from the extras;
            // replyTo lets the service answer to replyHandler.
            Message message = Message.obtain(null, what, bundle);
            message.replyTo = replyMessenger;
            try {
                serviceMessenger.send(message);
            } catch (RemoteException e) {
            }
        }
    }
    
    protected void dismissProgress() {
        if ((null != progressDialog) && (progressDialog.isShowing())) {
            progressDialog.dismiss();
        }
    }

    protected void showProgress(Handler handler) {
        // Any earlier dialog is dismissed first, so only one is shown at a time.
        dismissProgress();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.refresh_tip));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        handler.sendEmptyMessageDelayed(65535, 35000L);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Bound on each resume and unbound in onStop.
        bindToService();
    }

    @Override
    protected void onStop() {
        unbindFromService();
        super.onStop();
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only has_single_study is put in the result, so the caller reads isFinish as false
			// and stays open.
			Intent intent = new Intent();
			intent.putExtra("has_single_study", hasSingleStudy);
			setResult(Activity.RESULT_OK, intent);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
