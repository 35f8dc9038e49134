/*
 * Produces a device id string that stays the same across calls and, through SharedPreferences,
 * across restarts. The first call reads a stored id. If there is none, it derives a UUID from
 * ANDROID_ID, or else from the telephony device id, or else makes a random one, then saves it. The
 * UUID is cached in a static field so later calls skip both preferences and derivation.
 */
package com.valsato.cotf.hycotfhome.utils;

import static com.valsato.cotf.hycotfhome.consts.Consts.SP_Config.SP_APP_Config;
import static com.valsato.cotf.hycotfhome.consts.Consts.SP_Config.SP_APP_DeviceId;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DeviceUuidUtils {
    /**
     * Cache for the whole process. Once set, it is returned without reading preferences, so a
     * stored value changed elsewhere is not seen until the process restarts.
     */
    private static UUID uuid = null;

    public static String getDeviceUuidString(Context context) {
        // The outer test skips locking once the UUID exists. The inner test stops a thread that
        // waited for the lock from generating a second UUID.
        if (uuid == null) {
            synchronized (DeviceUuidUtils.class) {
                if(uuid == null){
                    SharedPreferences prefs = context.getSharedPreferences(
                            SP_APP_Config, Context.MODE_PRIVATE);
                    final String id = prefs.getString(SP_APP_DeviceId, null);
                    if (id != null) {
                        // UUID.fromString throws IllegalArgumentException if the stored text is
                        // not a valid UUID, and that exception reaches the caller.
                        uuid = UUID.fromString(id);
                    } else {
                        final String androidId = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

                        try {
                            // A missing ANDROID_ID, or one specific value, is not used as a seed;
                            // the telephony device id is tried instead, and failing that a random
                            // UUID.
                            // nameUUIDFromBytes gives the same UUID for the same input, so a
                            // seeded id is repeatable.
                            if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
                                uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                            } else {
                                final String deviceId = ((TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                                uuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID.randomUUID();
                            }
                        } catch (UnsupportedEncodingException e) {
                            // Rethrown unchecked so callers do not have to declare the encoding
                            // exception.
                            throw new RuntimeException(e);
                        }
                        // Saved only when newly derived, so later runs take the id != null branch
                        // and read the same value back.
                        prefs.edit().putString(SP_APP_DeviceId, uuid.toString()).apply();
                    }
                }
            }
        }
        return uuid.toString();
    }
}
