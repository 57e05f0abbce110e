/*
 * Pushes locally changed smart-home records to the cloud service: Wi-Fi devices, RF devices,
 * scenes, and the Wi-Fi and RF devices attached to scenes. run loads every record of each kind
 * from its DAO and picks an upload method or a delete method from the record's operation code.
 * Each of these methods builds a UTF-8 form carrying the account credentials from AccountPrefs and
 * posts it through the inherited send. Only when send returns true does it call the DAO's
 * markSynced. run does any work only when MyApplication.startSyncingDevice returns true, and it
 * clears that flag in a finally block when done.
 */
package com.pelralia.bachmannsmart.engine;

import android.content.Context;
import android.util.Log;

import com.pelralia.bachmannsmart.MyApplication;
import com.pelralia.bachmannsmart.dao.RfDeviceDao;
import com.pelralia.bachmannsmart.dao.SceneDao;
import com.pelralia.bachmannsmart.dao.SceneRfDeviceDao;
import com.pelralia.bachmannsmart.dao.SceneWifiDeviceDao;
import com.pelralia.bachmannsmart.dao.WifiDeviceDao;
import com.pelralia.bachmannsmart.domain.Device;
import com.pelralia.bachmannsmart.domain.RFDevice;
import com.pelralia.bachmannsmart.domain.Scene;
import com.pelralia.bachmannsmart.domain.SceneRfDevice;
import com.pelralia.bachmannsmart.domain.SceneWifiDevice;
import com.pelralia.bachmannsmart.util.AccountPrefs;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class SyncUpDeviceTask extends HttpTask {
	
	/**
	 * Gives the username and password that go into every request; it is queried for each request
	 * rather than once per run.
	 */
	private AccountPrefs accountPrefs;
	
	public SyncUpDeviceTask(Context context){
		accountPrefs = new AccountPrefs(context);
	}
	
	/**
	 * Uploads one Wi-Fi device for operation codes 1 and 2. The server field names differ from the
	 * getters: model is sent as companyCode and subType as authCode. Numbers become text by string
	 * concatenation, so an order number of 7 is sent as "7".
	 */
	private void syncWifiDevice(Device device){
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("accessKey", "YOUR_ACCESS_KEY"));
		paramList.add(new BasicNameValuePair("username", accountPrefs.getUsername()));
		paramList.add(new BasicNameValuePair("password", accountPrefs.getPassword()));
		paramList.add(new BasicNameValuePair("macAddress", device.getMac()));
		paramList.add(new BasicNameValuePair("companyCode", device.getModel()));
		paramList.add(new BasicNameValuePair("deviceType", device.getType()));
		paramList.add(new BasicNameValuePair("authCode", device.getSubType()));
		paramList.add(new BasicNameValuePair("deviceName", device.getName()));
		paramList.add(new BasicNameValuePair("imageName", device.getImageName()));
		paramList.add(new BasicNameValuePair("orderNumber", "" + device.getOrderNumber()));
		paramList.add(new BasicNameValuePair("lastOperation", device.getOperation() + ""));
		
		// UTF-8 keeps non-ASCII device names intact when form-encoded, and it is a charset every
		// Java platform must support.
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(paramList, HTTP.UTF_8);
		} catch (UnsupportedEncodingException ex) {
			Log.e("SynchUpDeviceTask", ex.getMessage(), ex);
		}
		boolean success = false;
		// Any exception from send is logged and leaves success false, so one failing record does
		// not stop the loops in run.
		try {
			success = send("https://cloud.example/api/device/wifi/edit", entity);
		} catch (Exception ex) {
			Log.e("SynchUpDeviceTask", ex.getMessage(), ex);
		}
		// Only a send that returns true leads to markSynced; otherwise the record is left as it
		// was, so a later run that finds the same operation code sends it again.
		if(success){
			WifiDeviceDao dao = new WifiDeviceDao();
			dao.markSynced(device);
		}
	}
	
	/**
	 * Uploads one RF device. Unlike the Wi-Fi form, it carries the numeric type and an addressCode
	 * and has no orderNumber.
	 */
	private void syncRfDevice(RFDevice device){
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("accessKey", "YOUR_ACCESS_KEY"));
		paramList.add(new BasicNameValuePair("username", accountPrefs.getUsername()));
		paramList.add(new BasicNameValuePair("password", accountPrefs.getPassword()));
		paramList.add(new BasicNameValuePair("macAddress", device.getMacAddress()));
		paramList.add(new BasicNameValuePair("type", device.getType() + ""));
		paramList.add(new BasicNameValuePair("addressCode", device.getAddressCode()));
		paramList.add(new BasicNameValuePair("deviceName", device.getDeviceName()));
		paramList.add(new BasicNameValuePair("imageName", device.getImageName()));
		paramList.add(new BasicNameValuePair("lastOperation", device.getOperation() + ""));
		
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(paramList, HTTP.UTF_8);
		} catch (UnsupportedEncodingException ex) {
			Log.e("SynchUpDeviceTask", ex.getMessage(), ex);
		}
		boolean success = false;
		try {
			success = send("https://cloud.example/api/device/rf/edit", entity);
		} catch (Exception ex) {
			Log.e("SynchUpDeviceTask", ex.getMessage(), ex);
		}
		if(success){
			RfDeviceDao dao = new RfDeviceDao();
			dao.markSynced(device);
		}
	}
	
	/**
	 * Posts one scene with its id, name, image, creation time and order number to the scene add
	 * endpoint for both code 1 and code 2. No lastOperation field is sent for scenes.
	 */
	private void syncScene(Scene scene){
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		
		paramList.add(new BasicNameValuePair("accessKey", "YOUR_ACCESS_KEY"));
		paramList.add(new BasicNameValuePair("username", accountPrefs.getUsername()));
		paramList.add(new BasicNameValuePair("password", accountPrefs.getPassword()));
		paramList.add(new BasicNameValuePair("sceneId", scene.getId()));
		paramList.add(new BasicNameValuePair("sceneName", scene.getSceneName()));
		paramList.add(new BasicNameValuePair("imageName", scene.getImageName()));
		paramList.add(new BasicNameValuePair("createTime", "" + scene.getCreateTime()));
		paramList.add(new BasicNameValuePair("orderNumber", "" + scene.getOrderNumber()));
		
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(paramList, HTTP.UTF_8);
		} catch (UnsupportedEncodingException ex) {
			Log.e("SynchUpDeviceTask", ex.getMessage(), ex);
		}
		boolean success = false;
		try {
			success = send("https://cloud.example/api/scene/add", entity);
		} catch (Exception ex) {
			Log.e("SynchUpDeviceTask", ex.getMessage(), ex);
		}
		if(success){
			SceneDao dao = new SceneDao();
			dao.markSynced(scene);
		}
	}
	
	/**
	 * Uploads one RF device that belongs to a scene. sceneId links it to that scene, the control
	 * code goes in the type field and the icon goes as imageName.
	 */
	private void syncSceneRfDevice(SceneRfDevice device){
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("accessKey", "YOUR_ACCESS_KEY"));
		paramList.add(new BasicNameValuePair("username", accountPrefs.getUsername()));
		paramList.add(new BasicNameValuePair("password", accountPrefs.getPassword()));
		paramList.add(new BasicNameValuePair("macAddress", device.getMac()));
		paramList.add(new BasicNameValuePair("addressCode", device.getAddressCode()));
		paramList.add(new BasicNameValuePair("type", device.getControlCode() + ""));
		paramList.add(new BasicNameValuePair("deviceName", device.getName()));
		paramList.add(new BasicNameValuePair("imageName", device.getIcon()));
		paramList.add(new BasicNameValuePair("sceneId", device.getSceneId()));
		paramList.add(new BasicNameValuePair("orderNumber", device.getOrderNumber() + ""));
		
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(paramList, HTTP.UTF_8);
		} catch (UnsupportedEncodingException ex) {
			Log.e("SynchUpDeviceTask", ex.getMessage(), ex);
		}
		boolean success = false;
		try {
			success = send("https://cloud.example/api/scene/rf/add", entity);
		} catch (Exception ex) {
			Log.e("SynchUpDeviceTask", ex.getMessage(), ex);
		}
		if(success){
			SceneRfDeviceDao dao = new SceneRfDeviceDao();
			dao.markSynced(device);
		}
	}
	
	/**
	 * Uploads one Wi-Fi device that belongs to a scene. It sends the same device fields as
	 * syncWifiDevice, plus sceneId, with the icon as imageName and without lastOperation.
	 */
	private void syncSceneWifiDevice(SceneWifiDevice device){
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("accessKey", "YOUR_ACCESS_KEY"));
		paramList.add(new BasicNameValuePair("username", accountPrefs.getUsername()));
		paramList.add(new BasicNameValuePair("password", accountPrefs.getPassword()));
		paramList.add(new BasicNameValuePair("macAddress", device.getMac()));
		paramList.add(new BasicNameValuePair("companyCode", device.getModel()));
		paramList.add(new BasicNameValuePair("deviceType", device.getType()));
		paramList.add(new BasicNameValuePair("authCode", device.getSubType()));
		paramList.add(new BasicNameValuePair("deviceName", device.getName()));
		paramList.add(new BasicNameValuePair("imageName", device.getIcon()));
		paramList.add(new BasicNameValuePair("sceneId", device.getSceneId()));
		paramList.add(new BasicNameValuePair("orderNumber", device.getOrderNumber() + ""));
		
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(paramList, HTTP.UTF_8);
		} catch (UnsupportedEncodingException ex) {
			Log.e("SynchUpDeviceTask", ex.getMessage(), ex);
		}
		boolean success = false;
		try {
			success = send("https://cloud.example/api/scene/wifi/add", entity);
		} catch (Exception ex) {
			Log.e("SynchUpDeviceTask", ex.getMessage(), ex);
		}
		if(success){
			SceneWifiDeviceDao dao = new SceneWifiDeviceDao();
			dao.markSynced(device);
		}
	}
	
	/**
	 * Asks the server to delete a Wi-Fi device identified only by its MAC address. A successful
	 * delete is recorded through markSynced, the same call the upload path uses.
	 */
	private void deleteWifiDevice(Device device){
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("accessKey", "YOUR_ACCESS_KEY"));
		paramList.add(new BasicNameValuePair("username", accountPrefs.getUsername()));
		paramList.add(new BasicNameValuePair("password", accountPrefs.getPassword()));
		paramList.add(new BasicNameValuePair("macAddress", device.getMac()));
		paramList.add(new BasicNameValuePair("lastOperation", device.getOperation() + ""));
		
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(paramList, HTTP.UTF_8);
		} catch (UnsupportedEncodingException ex) {
			Log.e("SynchUpDeviceTask", ex.getMessage(), ex);
		}
		boolean success = false;
		try {
			success = send("https://cloud.example/api/device/wifi/delete", entity);
		} catch (Exception ex) {
			Log.e("SynchUpDeviceTask", ex.getMessage(), ex);
		}
		if(success){
			WifiDeviceDao dao = new WifiDeviceDao();
			dao.markSynced(device);
		}
	}
	
	/**
	 * Deletes an RF device identified by MAC address and address code together; the name and image
	 * are not sent.
	 */
	private void deleteRfDevice(RFDevice device){
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("accessKey", "YOUR_ACCESS_KEY"));
		paramList.add(new BasicNameValuePair("username", accountPrefs.getUsername()));
		paramList.add(new BasicNameValuePair("password", accountPrefs.getPassword()));
		paramList.add(new BasicNameValuePair("macAddress", device.getMacAddress()));
		paramList.add(new BasicNameValuePair("addressCode", device.getAddressCode()));
		paramList.add(new BasicNameValuePair("lastOperation", device.getOperation() + ""));
		
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(paramList, HTTP.UTF_8);
		} catch (UnsupportedEncodingException ex) {
			Log.e("SynchUpDeviceTask", ex.getMessage(), ex);
		}
		boolean success = false;
		try {
			success = send("https://cloud.example/api/device/rf/delete", entity);
		} catch (Exception ex) {
			Log.e("SynchUpDeviceTask", ex.getMessage(), ex);
		}
		if(success){
			RfDeviceDao dao = new RfDeviceDao();
			dao.markSynced(device);
		}
	}
	
	/**
	 * Deletes a scene by its id alone; the devices inside the scene are handled by their own
	 * records later in run.
	 */
	private void deleteScene(Scene scene){
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("accessKey", "YOUR_ACCESS_KEY"));
		paramList.add(new BasicNameValuePair("username", accountPrefs.getUsername()));
		paramList.add(new BasicNameValuePair("password", accountPrefs.getPassword()));
		paramList.add(new BasicNameValuePair("sceneId", scene.getId()));
		
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(paramList, HTTP.UTF_8);
		} catch (UnsupportedEncodingException ex) {
			Log.e("SynchUpDeviceTask", ex.getMessage(), ex);
		}
		boolean success = false;
		try {
			success = send("https://cloud.example/api/scene/delete", entity);
		} catch (Exception ex) {
			Log.e("SynchUpDeviceTask", ex.getMessage(), ex);
		}
		if(success){
			SceneDao dao = new SceneDao();
			dao.markSynced(scene);
		}
	}
	
	/**
	 * Deletes an RF device from a scene, identified by sceneId plus addressCode; no MAC address is
	 * sent.
	 */
	private void deleteSceneRfDevice(SceneRfDevice device){
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("accessKey", "YOUR_ACCESS_KEY"));
		paramList.add(new BasicNameValuePair("username", accountPrefs.getUsername()));
		paramList.add(new BasicNameValuePair("password", accountPrefs.getPassword()));
		paramList.add(new BasicNameValuePair("sceneId", device.getSceneId()));
		paramList.add(new BasicNameValuePair("addressCode", device.getAddressCode()));
		
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(paramList, HTTP.UTF_8);
		} catch (UnsupportedEncodingException ex) {
			Log.e("SynchUpDeviceTask", ex.getMessage(), ex);
		}
		boolean success = false;
		try {
			success = send("https://cloud.example/api/scene/rf/delete", entity);
		} catch (Exception ex) {
			Log.e("SynchUpDeviceTask", ex.getMessage(), ex);
		}
		if(success){
			SceneRfDeviceDao dao = new SceneRfDeviceDao();
			dao.markSynced(device);
		}
	}
	
	/**
	 * Deletes a Wi-Fi device from a scene, identified by MAC address plus sceneId.
	 */
	private void deleteSceneWifiDevice(SceneWifiDevice device){
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("accessKey", "YOUR_ACCESS_KEY"));
		paramList.add(new BasicNameValuePair("username", accountPrefs.getUsername()));
		paramList.add(new BasicNameValuePair("password", accountPrefs.getPassword()));
		paramList.add(new BasicNameValuePair("macAddress", device.getMac()));
		paramList.add(new BasicNameValuePair("sceneId", device.getSceneId()));
		
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(paramList, HTTP.UTF_8);
		} catch (UnsupportedEncodingException ex) {
			Log.e("SynchUpDeviceTask", ex.getMessage(), ex);
		}
		boolean success = false;
		try {
			success = send("https://cloud.example/api/scene/wifi/delete", entity);
		} catch (Exception ex) {
			Log.e("SynchUpDeviceTask", ex.getMessage(), ex);
		}
		if(success){
			SceneWifiDeviceDao dao = new SceneWifiDeviceDao();
			dao.markSynced(device);
		}
	}

	@Override
	public void run() {
		// If startSyncingDevice returns false, nothing is sent and the flag is not touched. The
		// try/finally starts only after a true result, so only such a run clears the flag.
		if(MyApplication.getInstance().startSyncingDevice()){
			// Record kinds are handled in a fixed order: Wi-Fi devices, RF devices, scenes, scene
			// Wi-Fi devices, then scene RF devices. Each request is sent in turn on the thread
			// that calls run.
			try{
				// operation codes: 1 and 2 are uploaded, 3 is deleted on the server
				//wifi
				WifiDeviceDao wifiDeviceDao = new WifiDeviceDao();
				List<Device> devices = wifiDeviceDao.findAll();
				for(Device device : devices){
					int op = device.getOperation();
					// An operation code other than 1, 2 or 3 (for example 0) matches no case, so
					// the device is skipped without a request.
					switch(op){
					case 1:
					case 2:
						syncWifiDevice(device);
						break;
					case 3:
						deleteWifiDevice(device);
						break;
					}
				}
				//rf
				RfDeviceDao rfDeviceDao = new RfDeviceDao();
				List<RFDevice> rfDevices = rfDeviceDao.findAll();
				for(RFDevice device : rfDevices){
					int op = device.getOperation();
					// Same dispatch as for Wi-Fi devices; each RF record succeeds or fails on its
					// own.
					switch(op){
					case 1:
					case 2:
						syncRfDevice(device);
						break;
					case 3:
						deleteRfDevice(device);
						break;
					}
				}
				//scene
				SceneDao sceneDao = new SceneDao();
				List<Scene> scenes = sceneDao.findAll();
				for(Scene scene : scenes){
					int op = scene.getOperation();
					// Scenes come after both device lists and before the devices stored inside
					// scenes.
					switch(op){
					case 1:
					case 2:
						syncScene(scene);
						break;
					case 3:
						deleteScene(scene);
						break;
					}
				}
				//scene wifi
				SceneWifiDeviceDao sceneWifiDeviceDao = new SceneWifiDeviceDao();
				List<SceneWifiDevice> sceneWifiDevices = sceneWifiDeviceDao.findAll();
				// Scene Wi-Fi devices are processed before scene RF devices, and the same three
				// operation codes apply.
				for(SceneWifiDevice device : sceneWifiDevices){
					int op = device.getOperation();
					switch(op){
					case 1:
					case 2:
						syncSceneWifiDevice(device);
						break;
					case 3:
						deleteSceneWifiDevice(device);
						break;
					}
				}
				//scene rf
				SceneRfDeviceDao sceneRfDeviceDao = new SceneRfDeviceDao();
				List<SceneRfDevice> sceneRfDevices = sceneRfDeviceDao.findAll();
				for(SceneRfDevice device : sceneRfDevices){
					int op = device.getOperation();
					switch(op){
					case 1:
					case 2:
						syncSceneRfDevice(device);
						break;
					case 3:
						deleteSceneRfDevice(device);
						break;
					}
				}
			}finally{
				// Runs even when a DAO or markSynced call throws, so an exception out of a loop
				// does not leave the flag set.
				MyApplication.getInstance().setSyncingDevice(false);
			}
		}
	}
	
}
