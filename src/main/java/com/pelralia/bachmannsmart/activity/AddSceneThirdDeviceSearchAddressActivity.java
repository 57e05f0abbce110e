package com.pelralia.bachmannsmart.activity;

/**
 * The same screen as AddSceneDeviceSearchAddressActivity, opened for its own request: the extras carry the difference.
 */
public class AddSceneThirdDeviceSearchAddressActivity extends AddSceneDeviceSearchAddressActivity {
}
