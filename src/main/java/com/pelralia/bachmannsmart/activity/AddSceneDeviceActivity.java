/*
 * Lets the user add one of the known devices to a scene, choosing a control action, a name and an
 * icon. Picking a device rebuilds the control spinner. The bind button then does one of two
 * things: it saves a wifi scene record at once, or, for the RF device types, it stores an RF
 * record and opens a study or address-search screen through activityResultHelper. onActivityResult
 * finishes those flows for request codes 4 to 7, using RF records kept in fields that also go
 * through the saved instance state. Before any record is saved, the chosen icon is written as a
 * PNG and logged as a pending image.
 */
package com.pelralia.bachmannsmart.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.pelralia.bachmannsmart.R;
import com.pelralia.bachmannsmart.adapter.IconGridAdapter;
import com.pelralia.bachmannsmart.util.IconDirectory;
import com.pelralia.bachmannsmart.dao.PendingImageDao;
import com.pelralia.bachmannsmart.dao.SceneRfDeviceDao;
import com.pelralia.bachmannsmart.dao.SceneWifiDeviceDao;
import com.pelralia.bachmannsmart.helper.ActivityResultHelper;
import com.pelralia.bachmannsmart.helper.OnActivityResultListener;
import com.pelralia.bachmannsmart.domain.Device;
import com.pelralia.bachmannsmart.domain.PendingImage;
import com.pelralia.bachmannsmart.domain.Scene;
import com.pelralia.bachmannsmart.domain.SceneRfDevice;
import com.pelralia.bachmannsmart.domain.SceneWifiDevice;
import com.pelralia.bachmannsmart.engine.DeviceManager;
import com.pelralia.droid.util.ByteBufUtil;
import com.pelralia.droid.util.CheckUtil;
import com.pelralia.droid.util.IOUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class AddSceneDeviceActivity extends Activity {
	
	protected Resources resources;
	
	/**
	 * Eight bitmaps shown in the icon grid; the grid's selected position indexes this list when
	 * saveDeviceIcon writes the file.
	 */
	ArrayList<Bitmap> deviceIcons;
	IconGridAdapter iconAdapter;
	private GridView iconGrid;
	Context context;
	Spinner mainDeviceSpinner;
	Spinner controlSpinner;
	EditText nameEdit;
	private Button bindButton;
    private ImageView backImage;
	/**
	 * Control codes by spinner position: the bind click and both save methods read
	 * controlCodes.get(controlSpinner.getSelectedItemPosition()), so this list needs an entry for
	 * every position of whichever name list the control spinner shows.
	 */
	ArrayList<Integer> controlCodes = new ArrayList<Integer>();
	private ArrayList<String> singleControlNames = new ArrayList<String>();
	private String[] controlSingleNames;
	private String[] controlNames;
	private ArrayList<String> controlNameList = new ArrayList<String>();
	/**
	 * Only restored from and written to the saved instance state in this class.
	 */
	File tempFile;    
	
	/**
	 * Records created just before a study screen opens; the result for request code 5, 6 or 7
	 * reads the matching one, so all three are also kept in the saved instance state.
	 */
	SceneRfDevice singleRfDevice;
	SceneRfDevice secondRfDevice;
	SceneRfDevice thirdRfDevice;
	List<Device> devices;
	private Scene scene;
	/**
	 * Null until the first onResume, which builds a new helper on every resume.
	 */
	ActivityResultHelper activityResultHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_scene_device);
		context = this;
		resources = getResources();
		// Codes are filled before initViews, because both device selection and the bind click
		// index into them.
		initControlCodes();
		initViews();
	}
	
	// initialize control codes, consistent with control names
	private void initControlCodes() {
		// set control codes
		controlCodes.add(0);
		// Order matters: positions 0 and 1 hold codes 0 and 1, the two codes the bind click treats
		// as single RF device actions.
		controlCodes.add(1);
		controlCodes.add(3);
		controlCodes.add(4);
		controlCodes.add(10);
		controlCodes.add(11);
		controlCodes.add(17);
		controlCodes.add(19);
		controlCodes.add(20);
		controlCodes.add(21);
		controlCodes.add(22);
	}

	private void initViews() {
		iconGrid = findViewById(R.id.gv_icons);
		bindButton = findViewById(R.id.btn_bing);
        backImage = findViewById(R.id.iv_back);
		mainDeviceSpinner = findViewById(R.id.sp_main_device);
		controlSpinner = findViewById(R.id.sp_control);
		nameEdit = findViewById(R.id.et_name);
		// Devices are loaded before the selection listener is set, because updateControlSpinner
		// indexes devices by the selected position.
		loadDevices();
		mainDeviceSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				updateControlSpinner(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
        backImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		bindButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Both selected spinner positions index straight into devices and controlCodes.
                Device device = devices.get(mainDeviceSpinner.getSelectedItemPosition());
                int ctrlCode = controlCodes.get(controlSpinner.getSelectedItemPosition());
                // The three checks are tried in order. A type "11" device with code 0 or 1 always
                // takes the first branch, even when its subtype is "12". Example: type "11",
                // subtype "12", code 3 goes to the second branch, but with code 1 it goes to the
                // first.
                boolean isSingleRfDevice = TextUtils.equals("11", device.getType()) && (ctrlCode == 0 
                		|| ctrlCode == 1);
                boolean isSecondRfDevice = TextUtils.equals("11", device.getType()) && TextUtils.equals("12", device.getSubType());
                boolean isThirdRfDevice = TextUtils.equals("12", device.getType());
                if (isSingleRfDevice) {
                    String addressCode = device.getAddressCode();
                    if (!CheckUtil.isEmpty(addressCode)) {
                    	// Code 0 becomes type 1 and code 1 becomes type 2; the same number is the
                    	// created record's control code and the intent's type extra.
                    	int type = ctrlCode == 0 ? 1 : 2;
                    	// The record is saved before the study screen opens and is kept in a
                    	// field, so the result for request code 5 can find it.
                    	singleRfDevice = createRfDevice(type);
                        Intent intent = new Intent();
                        if (ctrlCode == 0) {
                            intent.setClass(AddSceneDeviceActivity.this, AddSceneDeviceStudyActivity.class);
                        } else {
                            intent.setClass(AddSceneDeviceActivity.this, AddSceneDeviceCloseStudyActivity.class);
                        }
                        intent.putExtra("mac", device.getMac());
                        intent.putExtra("type", type);
                        intent.putExtra("address_code", addressCode);
                        activityResultHelper.startActivityForResult(intent, 5);
                    } else {
                        // No stored address yet: the search screen runs under request code 4, and
                        // the address it returns is saved by saveRfDeviceWithCode.
                        Intent intent = new Intent(AddSceneDeviceActivity.this, AddSceneDeviceSearchAddressActivity.class);
                        intent.putExtra("mac", device.getMac());
                        intent.putExtra("type", ctrlCode == 0 ? 1 : 2);
                        activityResultHelper.startActivityForResult(intent, 4);
                    }
                } else if (isSecondRfDevice) {
                	String addressCode = device.getAddressCode();
                    if (!CheckUtil.isEmpty(addressCode)) {
                    	// Control code 0 is stored whatever the selected code was; the result
                    	// comes back under request code 6.
                    	secondRfDevice = createRfDevice(0);
                        Intent intent = new Intent();
                        if (ctrlCode == 0) {
                            intent.setClass(AddSceneDeviceActivity.this, AddSceneReverseDeviceStudyActivity.class);
                        } else {
                            intent.setClass(AddSceneDeviceActivity.this, AddSceneReverseDeviceCloseStudyActivity.class);
                        }
                        intent.putExtra("mac", device.getMac());
                        intent.putExtra("type", 0);
                        intent.putExtra("address_code", addressCode);
                        activityResultHelper.startActivityForResult(intent, 6);
	                } else {
	                	// Same request code 4 as the single-device search, so all three searches
	                	// share one result path.
	                	Intent intent=new Intent(AddSceneDeviceActivity.this,AddSceneReverseDeviceSearchAddressActivity.class);
	                	intent.putExtra("type", 0);
	                    intent.putExtra("mac", device.getMac());
	                    activityResultHelper.startActivityForResult(intent, 4);
	                }
                } else if (isThirdRfDevice) {
                	String addressCode = device.getAddressCode();
                    if (!CheckUtil.isEmpty(addressCode)) {
                    	// Same pattern as above, but the result comes back under request code 7.
                    	thirdRfDevice = createRfDevice(0);
                        Intent intent = new Intent();
                        if (ctrlCode == 0) {
                            intent.setClass(AddSceneDeviceActivity.this, AddSceneThirdDeviceStudyActivity.class);
                        } else {
                            intent.setClass(AddSceneDeviceActivity.this, AddSceneThirdDeviceCloseStudyActivity.class);
                        }
                        intent.putExtra("mac", device.getMac());
                        intent.putExtra("type", 0);
                        intent.putExtra("address_code", addressCode);
                        activityResultHelper.startActivityForResult(intent, 7);
	                } else {
	                	// Unlike the other two searches, no type extra is sent.
	                	Intent intent=new Intent(AddSceneDeviceActivity.this,AddSceneThirdDeviceSearchAddressActivity.class);
	                    intent.putExtra("mac", device.getMac());
	                    activityResultHelper.startActivityForResult(intent, 4);
	                }
                } else {
                	// Every device not matched above ends here, including type "11" devices whose
                	// subtype is not "12" and whose code is neither 0 nor 1.
                	saveWifiDevice();
                }
            }
        });
		
		// The returned value, 0, selects the first icon at start.
		int mark = loadDeviceIcons();
		iconAdapter = new IconGridAdapter(this, deviceIcons);
		iconAdapter.setSelectedPosition(mark);
		iconGrid.setAdapter(iconAdapter);
		// A tap only moves the selection; the file is written later by saveDeviceIcon.
		iconGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				iconAdapter.setSelectedPosition(position);
				iconAdapter.notifyDataSetChanged();
			}
			
		});
		// The scene is read after the listeners are attached; every use of scene.getId() happens
		// in click or result handlers that run later.
		scene = getIntent().getParcelableExtra("scene");
	}
	
	private int loadDeviceIcons() {
		deviceIcons = new ArrayList<Bitmap>();
		deviceIcons.add(BitmapFactory.decodeResource(resources, R.drawable.bulb_95_95));
		deviceIcons.add(BitmapFactory.decodeResource(resources, R.drawable.tv_95_95));
		deviceIcons.add(BitmapFactory.decodeResource(resources, R.drawable.air_conditioning_95_95));
		deviceIcons.add(BitmapFactory.decodeResource(resources, R.drawable.water_dispenser_95_95));
		deviceIcons.add(BitmapFactory.decodeResource(resources, R.drawable.fan_95_95));
		deviceIcons.add(BitmapFactory.decodeResource(resources, R.drawable.rice_cooker_95_95));
		deviceIcons.add(BitmapFactory.decodeResource(resources, R.drawable.washer_95_95));
		// This last entry, index 7, is the only icon saveDeviceIcon stores under a random file
		// name.
		deviceIcons.add(BitmapFactory.decodeResource(resources, R.drawable.mark_add_normal));
		return 0;
	}

	/**
	 * Keeps device order, so spinner position i shows the name of devices.get(i).
	 */
	private List<String> toNameList(List<Device> list) {
		List<String> nameList = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			nameList.add(list.get(i).getName());
		}
		return nameList;
	}
	
	private void loadDevices() {
		devices = DeviceManager.getInstance().getDevices();
		List<String> nameList = toNameList(devices);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                context,
                R.layout.custom_spinner_text_item,
                nameList);
		adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
		mainDeviceSpinner.setAdapter(adapter);
	}
	
	/**
	 * Types "11" and "16" get the single-control names, and types "12" and "15" get the full list.
	 * Any other type keeps whatever adapter the control spinner already had, and gets the full
	 * list when it has none yet.
	 */
	private void updateControlSpinner(int pos) {
		// The two name lists are filled in onResume by clearing and refilling the same list
		// objects, so adapters built here show the current names.
		Device device = devices.get(pos);
		if (device.getType().equals("11") || device.getType().equals("16")) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
	                context,
	                R.layout.custom_spinner_text_item,
	                singleControlNames);
			adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
			controlSpinner.setAdapter(adapter);
		} else if (device.getType().equals("12") || device.getType().equals("15") || controlSpinner.getAdapter() == null) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
	                context,
	                R.layout.custom_spinner_text_item,
	                controlNameList);
			adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
			controlSpinner.setAdapter(adapter);
		}
	}
	
    private void setControlSingleNames(String[] controlSingleNames) {
		singleControlNames.clear();
		for (String s: controlSingleNames) {
			singleControlNames.add(s);
		}
	}
    
	private void setControlNameList(String[] controlNames) {
		controlNameList.clear();
		for (String s: controlNames) {
			controlNameList.add(s);
		}
	}
	
	/**
	 * Saves the icon and logs it as a pending image, assigns a fresh random address that is free
	 * in the scene, stores the given control code as is, and always sets the single flag to 2. The
	 * record goes through SceneRfDeviceDao before it is returned, so it is already stored when the
	 * study screen opens.
	 */
	private SceneRfDevice createRfDevice(int controlCode) {
        String iconFilePath = saveDeviceIcon();
        if (! CheckUtil.isEmpty(iconFilePath)) {
            PendingImage pendingImage = new PendingImage();
            pendingImage.setFileName(iconFilePath);
            PendingImageDao pendingImageDao = new PendingImageDao();
            pendingImageDao.save(pendingImage);
        }
        String name = nameEdit.getText().toString().trim();
        Device device = devices.get(mainDeviceSpinner.getSelectedItemPosition());
        String addressCode = generateRandomAddress();
        String sceneId = scene.getId();
        
        SceneRfDevice srd = new SceneRfDevice();
        srd.setMac(device.getMac());
        srd.setName(name);
        srd.setIcon(iconFilePath);
        srd.setControlCode(controlCode);
        srd.setAddressCode(addressCode);
        srd.setSceneId(sceneId);
        srd.setSingle(2);
        
        SceneRfDeviceDao sceneRfDeviceDao = new SceneRfDeviceDao();
        sceneRfDeviceDao.save(srd, false);
        return srd;
	}
	
	/**
	 * Reads the stored record back by mac, address code and scene id and hands it to insertAll in
	 * a one-element list. It is called only from onActivityResult, when a study screen reports no
	 * study.
	 */
	private void saveRfDeviceToList(SceneRfDevice sceneRfDevice) {
		SceneRfDeviceDao sceneRfDeviceDao = new SceneRfDeviceDao();
		SceneRfDevice srfd = sceneRfDeviceDao.find(sceneRfDevice.getMac(), sceneRfDevice.getAddressCode(), sceneRfDevice.getSceneId());
		List<SceneRfDevice> srfds = new ArrayList<SceneRfDevice>();
		srfds.add(srfd);
		sceneRfDeviceDao.insertAll(srfds);
	}

	/**
	 * Returns the bare file name, not the full path. Positions 0 to 6 map to fixed names, for
	 * example "dev_2.png" for index 2, and an existing file with that name is reused without
	 * rewriting; index 7 gets a new UUID name on each call.
	 */
	protected String saveDeviceIcon() {
		String fileName;
		IconDirectory iconDirectory = new IconDirectory();
		File iconDirFile = iconDirectory.getIconDir();
		File file;
	    int index = iconAdapter.getSelectedPosition();
	    Bitmap icon = deviceIcons.get(index);
	    if (index < 7) {
	    	fileName = "dev_" + index + ".png";
	    	file = new File(iconDirFile, fileName);
	    } else {
	    	String uuid = UUID.randomUUID().toString();
			fileName = uuid + ".png";
			file = new File(iconDirFile, fileName);
	    }
		// If the stream cannot be opened, the error is logged and the name is still returned.
		if (!file.exists()) {
            OutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(file);
                icon.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            } catch (FileNotFoundException e) {
                Log.e("AddSceneDeviceActivity", e.getMessage(), e);
            } finally {
                IOUtil.closeQuietly(outputStream);
            }
        }
		return fileName;
	}

	// picks a random 6-digit hex address that is not yet used in this scene
	private String generateRandomAddress() {
		String addressCode;
		while (true) {
			// nextInt's bound is exclusive, so values run from 0 to 0xFFFFFE; a new Random is
			// created on each pass.
			int random = new Random().nextInt(0xFFFFFF);
			// substring(2) drops the first two characters of the hex text.
			addressCode = ByteBufUtil.bytesToHex(ByteBufUtil.intToBytes(random)).substring(2);
			SceneRfDeviceDao sceneRfDeviceDao = new SceneRfDeviceDao();
			// Keeps drawing until exists reports the code unused in this scene; the number of
			// retries has no cap.
			boolean exists = sceneRfDeviceDao.exists(addressCode, scene.getId());
			if (!exists) {
				break;
			}
		}
		return addressCode;
	}
	
	/**
	 * Saves an RF record with an address that a search screen returned under request code 4.
	 * Unlike createRfDevice, it stores the selected spinner code and derives the single flag from
	 * it: code 0 gives 1, and any other code, for example 4, gives 2. The caller finishes the
	 * screen afterwards.
	 */
	public void saveRfDeviceWithCode(String addressCode) {
		int controlCode = controlCodes.get(controlSpinner.getSelectedItemPosition());
		int isSingle = 2;
		if (controlCode == 0) {
			isSingle = 1;
		} 
		String iconFileName = saveDeviceIcon();
		if (!CheckUtil.isEmpty(iconFileName)) {
			PendingImage pendingImage = new PendingImage();
			pendingImage.setFileName(iconFileName);
			PendingImageDao pendingImageDao = new PendingImageDao();
			pendingImageDao.save(pendingImage);
		}
		Device device = devices.get(mainDeviceSpinner.getSelectedItemPosition());
		String name = nameEdit.getText().toString().trim();
		String mac = device.getMac();
		String sceneId = scene.getId();
		
		SceneRfDevice srd = new SceneRfDevice();
		srd.setMac(mac);
		srd.setName(name);
		srd.setIcon(iconFileName);
		srd.setControlCode(controlCode);
		srd.setAddressCode(addressCode);
		srd.setSceneId(sceneId);
		srd.setSingle(isSingle);
		
		SceneRfDeviceDao sceneRfDeviceDao = new SceneRfDeviceDao();
		sceneRfDeviceDao.save(srd, false);
	}
	
	/**
	 * Saves the selected device as a wifi scene record and closes the screen. When the device's
	 * mac is already in this scene, a long toast is shown, nothing is saved and the screen stays
	 * open.
	 */
	public void saveWifiDevice() {
		Device device = devices.get(mainDeviceSpinner.getSelectedItemPosition());
		String mac = device.getMac();
		String sceneId = scene.getId();
		
		// check whether the wifi device is already in the scene
    	SceneWifiDeviceDao sceneWifiDeviceDao = new SceneWifiDeviceDao();
    	boolean hasDevice = sceneWifiDeviceDao.hasDevice(mac, sceneId);
    	if (hasDevice) {
    		Toast.makeText(AddSceneDeviceActivity.this, getResources().getString(R.string.tip_has_scene_wifi_device), Toast.LENGTH_LONG).show();
    		return;
    	}
		
		int controlCode = controlCodes.get(controlSpinner.getSelectedItemPosition());
		// Same single flag rule as saveRfDeviceWithCode: 1 only for code 0.
		int isSingle = 2;
		if (controlCode == 0) {
			isSingle = 1;
		} 
		String iconFileName = saveDeviceIcon();
		if (!CheckUtil.isEmpty(iconFileName)) {
			PendingImage pendingImage = new PendingImage();
			pendingImage.setFileName(iconFileName);
			PendingImageDao pendingImageDao = new PendingImageDao();
			pendingImageDao.save(pendingImage);
		}
		String name = nameEdit.getText().toString().trim();
		
		SceneWifiDevice swd = new SceneWifiDevice();
		swd.setMac(mac);
		swd.setName(name);
		swd.setIcon(iconFileName);
		// Model, type and subtype are copied from the device so the scene record describes it
		// without a lookup.
		swd.setModel(device.getModel());
		swd.setType(device.getType());
		swd.setSubType(device.getSubType());
		swd.setSceneId(sceneId);
		swd.setSingle(isSingle);
		
		sceneWifiDeviceDao.save(swd, false);
		finish();
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored entirely, including the forward to the helper.
        if (Activity.RESULT_OK == resultCode) {
            if (4 == requestCode) {
                String addressCode = data.getStringExtra("address_code");
                // An empty address returns early, which also skips the super call and the helper
                // forward below.
                if (CheckUtil.isEmpty(addressCode)) {
                    return;
                } else {
                	saveRfDeviceWithCode(addressCode);
                	finish();
                }
            } else if (5 == requestCode) {
            	// Missing extras read as "has study" true and "finish" false, so such a result
            	// neither inserts nor closes. The study screens' back key sets only
            	// has_single_study.
            	boolean hasSingleStudy = data.getBooleanExtra("has_single_study", true);
            	boolean isFinish = data.getBooleanExtra("isFinish", false);
            	if (!hasSingleStudy) {
            		saveRfDeviceToList(singleRfDevice);
            	}
            	if (isFinish) {
            		finish();
            	}
            } else if (6 == requestCode) {
            	boolean hasSingleStudy = data.getBooleanExtra("has_single_study", true);
            	boolean isFinish = data.getBooleanExtra("isFinish", false);
            	if (!hasSingleStudy) {
            		saveRfDeviceToList(secondRfDevice);
            	}
            	if (isFinish) {
            		finish();
            	}
            } else if (7 == requestCode) {
            	boolean hasSingleStudy = data.getBooleanExtra("has_single_study", true);
            	boolean isFinish = data.getBooleanExtra("isFinish", false);
            	if (!hasSingleStudy) {
            		saveRfDeviceToList(thirdRfDevice);
            	}
            	if (isFinish) {
            		finish();
            	}
            }
            // Reached for every RESULT_OK result except an empty search address; finish() above
            // only schedules the close, so this still runs.
            super.onActivityResult(requestCode, resultCode, data);
            // A screen recreated by the system gets its results before onResume sets the helper.
            if (null != activityResultHelper) {
                activityResultHelper.onActivityResult(requestCode, resultCode, data);
            }
		}
    }

	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Keys match those written in onSaveInstanceState.
        super.onRestoreInstanceState(savedInstanceState);
        if (null != savedInstanceState) {
            String tempFilePath = savedInstanceState.getString("tempFilePath");
            if (!CheckUtil.isEmpty(tempFilePath)) {
                tempFile = new File(tempFilePath);
            }
            // The records a study screen's result refers to, kept in case the screen was recreated.
            singleRfDevice = (SceneRfDevice) savedInstanceState.getSerializable("singleRfDevice");
            secondRfDevice = (SceneRfDevice) savedInstanceState.getSerializable("secondRfDevice");
            thirdRfDevice = (SceneRfDevice) savedInstanceState.getSerializable("thirdRfDevice");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // get single control name
        controlSingleNames = getResources().getStringArray(R.array.control_single_name_array);
        setControlSingleNames(controlSingleNames);
        // get control name
        controlNames = getResources().getStringArray(R.array.control_name_array);
        setControlNameList(controlNames);
		
        // The listener is empty, so results are handled only by the code in onActivityResult.
        activityResultHelper = new ActivityResultHelper(this, new OnActivityResultListener() {

            @Override
            public void onResult(Intent data) {
            }
        });		
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (null != tempFile) {
            outState.putString("tempFilePath", tempFile.getAbsolutePath());
        }
        // Null fields are stored too and come back as null on restore.
        outState.putSerializable("singleRfDevice", singleRfDevice);
        outState.putSerializable("secondRfDevice", secondRfDevice);
        outState.putSerializable("thirdRfDevice", thirdRfDevice);
    }

}
