/*
 * A study screen for the reverse device path that binds to NetworkService while resumed and, when
 * the study button is pressed, sends its launch extras as a request. Replies and delayed
 * self-messages go to ReverseStudyHandler through replyMessenger. The back key returns RESULT_OK
 * with has_single_study to the caller.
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
import com.pelralia.bachmannsmart.service.NetworkService;

public class AddSceneReverseDeviceStudyActivity extends Activity {

    private static final String TAG = AddSceneReverseDeviceStudyActivity.class.getSimpleName();
    private ProgressDialog progressDialog;
    private LinearLayout background = null;
    private Button studyButton;
    
    /**
     * Reset in initViews; nothing in this class sets it to true, though package-private access
     * lets other classes in the package change it.
     */
    boolean hasSingleStudy = false;
    /**
     * Not assigned in this class; sends are skipped while it is null.
     */
    Messenger serviceMessenger;
    final ReverseStudyHandler replyHandler = new ReverseStudyHandler(this);
    final Messenger replyMessenger;
    private final ServiceConnection serviceConnection = new ReverseStudyServiceConnection(this);
    
    private Bundle extras;
    int type;

    {
        // Runs after the field initializers above it, so replyHandler already exists.
        replyMessenger = new Messenger(replyHandler);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_scene_reverse_device_study);
        initViews();
    }

    private void initViews() {
    	hasSingleStudy = false;
        extras = getIntent().getExtras();
        // Only type is read here, but the whole extras bundle is still sent as the request
        // payload.
        type = extras.getInt("type");
        studyButton = findViewById(R.id.btn_reverse_study);
        studyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	sendStudyRequest();
            	// The dialog posts its own 35-second message to replyHandler after the request is
            	// sent.
            	showProgress(replyHandler);
            }
        });
        background = findViewById(R.id.reverse_device_backgroud);
        background.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Animation shake = AnimationUtils.loadAnimation(AddSceneReverseDeviceStudyActivity.this, R.anim.shake);
                findViewById(R.id.control_panel).startAnimation(shake);
            }

        });
        // The empty listener makes the panel consume its own taps, while taps on the background
        // shake it.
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
     * When connected, sends message 2 carrying replyMessenger before unbinding.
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

    final void sendStudyRequest() {
        if (null != serviceMessenger) {
            try {
                Message message = Message.obtain(null, 4144, extras);
                serviceMessenger.send(message);
                // send message to self, detect time out
                replyHandler.sendEmptyMessageDelayed(4098, 10000L);
            	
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
			// The result carries only has_single_study, so the caller reads isFinish as false and
			// stays open.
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
