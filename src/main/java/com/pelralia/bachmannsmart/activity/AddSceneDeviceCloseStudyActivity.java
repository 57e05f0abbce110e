package com.pelralia.bachmannsmart.activity;

/**
 * The same screen as AddSceneDeviceStudyActivity, opened for its own request: the extras carry the difference.
 */
public class AddSceneDeviceCloseStudyActivity extends AddSceneDeviceStudyActivity {
}
