package com.pelralia.bachmannsmart.helper;

import android.content.Intent;

/**
 * Told of a successful result of a screen started through ActivityResultHelper.
 */
public interface OnActivityResultListener {

    void onResult(Intent data);
}
