package com.pelralia.bachmannsmart.activity;

/**
 * The same screen as AddSceneReverseDeviceStudyActivity, opened for its own request: the extras carry the difference.
 */
public class AddSceneThirdDeviceStudyActivity extends AddSceneReverseDeviceStudyActivity {
}
