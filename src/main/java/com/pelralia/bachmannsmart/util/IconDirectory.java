package com.pelralia.bachmannsmart.util;

import com.pelralia.bachmannsmart.MyApplication;

import java.io.File;

/**
 * The folder of the device icons, "icons" in the app's files folder.
 */
public class IconDirectory {

    public File getIconDir() {
        File dir = new File(MyApplication.getInstance().getFilesDir(), "icons");
        dir.mkdirs();
        return dir;
    }
}
