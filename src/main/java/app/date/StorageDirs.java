/*
 * Holds two device-hash lists and the app's storage paths. The fixed paths under the external
 * storage root are computed once when the class loads. Each getter returns its fixed path below
 * Android 10 and a folder of the same name inside the app's internal files directory from Android
 * 10 on. None of the methods creates the directories.
 */
package app.date;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class StorageDirs {
    // Device Hashes
    public static final List testDeviceHashes = new ArrayList<>(Arrays.asList(
        "B3EEABB8EE11C2BE770B684D95219ECB",
        "B587D920075D167446766C93F442BC8F", "B25A719789CD14D493BBE81B5D5BD475",
        "8B1C14BDA096E2F3AD10673695D1D1CB", "3F72D6964F6CD803917BD1AA4A137D65",
        "36392143561188F69AAF78C524B1B541", "2394569FE0CA74820527FCDCF066AAE1",
        "DDFC4D3F0C4B4277CFAC56F8B5BD1E5C",
        "DDA879BF280CC750C6A4DCCB4EF2A683"
    ));
    /**
     * Its single entry also appears first in testDeviceHashes.
     */
    public static final List debugDeviceHash = new ArrayList<>(Collections.singletonList("B3EEABB8EE11C2BE770B684D95219ECB"));

    // Storage Path
    public static final String externalRoot = Environment.getExternalStorageDirectory().toString();
    /**
     * Built from externalRoot when the class loads, even on Android 10 and later, where the
     * getters do not return these paths.
     */
    public static final String appDir = externalRoot + "/SmartDDay";
    public static final String tmpDir = appDir + "/tmp";
    public static final String imgDir = appDir + "/img";
    public static final String backupDir = appDir + "/backup";

    // Getter Functions

    public static String getAppDir(Context context) {
        // Q is Android 10. From there the getters use getFilesDir, which needs no storage
        // permission; getTmpDir, for example, returns externalRoot + "/SmartDDay/tmp" below Q and
        // getFilesDir() + "/tmp" from Q on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return appDir;
        } else {
            return context.getFilesDir().toString();
        }
    }

    public static String getTmpDir(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return tmpDir;
        } else {
            return context.getFilesDir().toString() + "/tmp";
        }
    }

    public static String getImgDir(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return imgDir;
        } else {
            return context.getFilesDir().toString() + "/img";
        }
    }

    public static String getBackupDir(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return backupDir;
        } else {
            return context.getFilesDir().toString() + "/backup";
        }
    }
}
