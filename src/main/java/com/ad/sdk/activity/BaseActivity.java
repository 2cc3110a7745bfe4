/*
 * Asks at startup for any of three fixed runtime permissions that the app does not yet hold.
 * onCreate checks each entry of a static list through hasPermission and sends one combined request
 * for only the missing ones. A subclass that calls super.onCreate therefore gets this check every
 * time it is created.
 */
package com.ad.sdk.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends AppCompatActivity {

    private final String tag = BaseActivity.class.getSimpleName();

    /**
     * Filled once when the class loads; onCreate walks it in this order, which is also the order
     * of the request array.
     */
    private static final List<String> REQUIRED_PERMISSIONS;
    static {
        REQUIRED_PERMISSIONS = new ArrayList<>();
        REQUIRED_PERMISSIONS.add("android.permission.ACCESS_COARSE_LOCATION");
        REQUIRED_PERMISSIONS.add("android.permission.WRITE_EXTERNAL_STORAGE");
        REQUIRED_PERMISSIONS.add("android.permission.READ_EXTERNAL_STORAGE");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 检测权限
        final List<String> requirePermissions = new ArrayList<>();
        for (String permission : REQUIRED_PERMISSIONS) {
            if (!hasPermission(this, permission)) {
                requirePermissions.add(permission);
            }
        }
        if (!requirePermissions.isEmpty()) {
            // Skipped when all three permissions are granted, so no dialog appears; 0xff is the
            // request code the result callback will carry.
            ActivityCompat.requestPermissions(this, requirePermissions.toArray(new String[requirePermissions.size()]), 0xff);
        }
    }

    /**
     * Any exception from the check counts as not granted, so that permission is requested instead
     * of the activity failing.
     */
    private static boolean hasPermission(@NonNull Context context, @NonNull String permission) {
        try {
            return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {

        }
        return false;
    }
}
