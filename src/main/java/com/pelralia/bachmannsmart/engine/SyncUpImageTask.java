/*
 * Uploads at most one pending image per run to the cloud service as a multipart request that holds
 * the account credentials, the image name and the file itself. The record from
 * PendingImageDao.getFirstPending names a file in the icon directory. If that file is missing, the
 * record is deleted without an upload; after a successful upload, the record is also deleted. Work
 * happens only when MyApplication.startSyncingImage returns true, and the flag is cleared in
 * finally.
 */
package com.pelralia.bachmannsmart.engine;

import android.content.Context;
import android.util.Log;

import com.pelralia.bachmannsmart.MyApplication;
import com.pelralia.bachmannsmart.dao.PendingImageDao;
import com.pelralia.bachmannsmart.domain.PendingImage;
import com.pelralia.bachmannsmart.util.AccountPrefs;
import com.pelralia.bachmannsmart.util.IconDirectory;
import com.pelralia.droid.util.CheckUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class SyncUpImageTask extends HttpTask {
	
	private AccountPrefs accountPrefs;
	
	public SyncUpImageTask(Context context){
		accountPrefs = new AccountPrefs(context);
	}

	@Override
	public void run() {
		if(MyApplication.getInstance().startSyncingImage()){
			try{
				PendingImageDao dao = new PendingImageDao();
				PendingImage pendingImage = dao.getFirstPending();
				// A return inside the try still runs the finally block, so the image flag is
				// cleared on every exit path.
				if(pendingImage == null){
					return;
				}
				String imageName = pendingImage.getFileName();
				// An empty file name returns without deleting the record, so it stays in the DAO.
				if(CheckUtil.isEmpty(imageName)){
					return;
				}
				IconDirectory iconDirectory = new IconDirectory();
				File directory = iconDirectory.getIconDir();
				File imageFile = new File(directory, imageName);
				// A record whose file no longer exists in the icon directory is deleted, since
				// there is nothing to upload for it.
				if(!imageFile.exists()){
					dao.delete(pendingImage);
					return;
				}
				MultipartEntity mpEntity = new MultipartEntity();
				Charset charset = Charset.forName("UTF-8");
				try{
					mpEntity.addPart("accessKey", new StringBody("YOUR_ACCESS_KEY", charset));
					mpEntity.addPart("username", new StringBody(accountPrefs.getUsername(), charset));
					mpEntity.addPart("password", new StringBody(accountPrefs.getPassword(), charset));
					mpEntity.addPart("imageName", new StringBody(imageName, charset));
				}catch(UnsupportedEncodingException ex){
					Log.e("SynchUpImageTask", ex.getMessage(), ex);
				}
				// The file goes in the part named file, after the text fields.
				FileBody imageBody = new FileBody(imageFile);
				mpEntity.addPart("file", imageBody);
				boolean success = false;
				try {
					success = send("https://cloud.example/device/image/upload", mpEntity);
				} catch (Exception ex) {
					Log.e("SynchUpImageTask", ex.getMessage(), ex);
				}
				// When the upload fails, the record is kept so that a later run can try it again.
				if(success){
					//上传成功，删除记录
					dao.delete(pendingImage);
				}
			}finally{
				MyApplication.getInstance().setSyncingImage(false);
			}
		}
	}

}
