/*
 * Picks the scene to open at start and forwards to the scene editor. It then finishes, so pressing
 * back from the editor does not return here.
 */
package com.pelralia.bachmannsmart.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelralia.bachmannsmart.R;
import com.pelralia.bachmannsmart.dao.SceneDao;
import com.pelralia.bachmannsmart.domain.Scene;

import java.util.UUID;

/**
 * The launcher: opens the add-scene-device screen for the first stored scene, saving a new one
 * when there is none.
 */
public class LaunchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SceneDao sceneDao = new SceneDao();
        Scene scene = null;
        for (Scene stored : sceneDao.findAll()) {
            // Operation 3 marks a scene whose deletion still waits for upload, so it is skipped;
            // with stored operations 3 then 0, the second scene is taken.
            if (stored.getOperation() != 3) {
                scene = stored;
                break;
            }
        }
        if (scene == null) {
            scene = new Scene();
            scene.setId(UUID.randomUUID().toString());
            scene.setSceneName(getString(R.string.default_scene_name));
            scene.setCreateTime(System.currentTimeMillis());
            // This scene is unsynced and not yet stored, so save gives it operation 1 and it waits
            // for upload as an add.
            sceneDao.save(scene, false);
        }
        Intent intent = new Intent(this, AddSceneDeviceActivity.class);
        intent.putExtra("scene", scene);
        startActivity(intent);
        finish();
    }
}
