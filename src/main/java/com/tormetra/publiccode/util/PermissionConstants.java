/*
 * Groups the runtime permission names the app requests as arrays ready for a permission request.
 */
package com.tormetra.publiccode.util;

import android.Manifest;

public class PermissionConstants {
    /**
     * These arrays are public and mutable, and STORAGE_PERMISSIONS shares this very array, so
     * changing an element changes both.
     */
    public static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /** The same array as STORAGE (DataMigrationUtils.hasPermissions tells it apart by identity). */
    public static final String[] STORAGE_PERMISSIONS = STORAGE;
    public static final String[] CAMERA = {Manifest.permission.CAMERA};
    public static final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
}
