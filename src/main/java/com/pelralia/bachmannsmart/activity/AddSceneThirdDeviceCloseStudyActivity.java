package com.pelralia.bachmannsmart.activity;

/**
 * The same screen as AddSceneThirdDeviceStudyActivity, opened for its own request: the extras carry the difference.
 */
public class AddSceneThirdDeviceCloseStudyActivity extends AddSceneThirdDeviceStudyActivity {
}
