/*
 * Provides a device identifier that stays the same across calls. getDeviceId2 first uses a static
 * cache, then the app's SharedPreferences under DEVICE_ID. Only when the value is still "0" does
 * it call readDeviceId. That method takes ANDROID_ID, falls back to the telephony device id and
 * finally to a random long, and hashes the result to upper-case SHA-1 hex, which is then stored.
 */
package sound;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class DeviceIdHelper
{
    /**
     * "0" is the marker for "no identifier yet" and is also the preferences default when DEVICE_ID
     * is absent.
     */
    private static String defaultId = "0", deviceId = null;

    private static String readDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // One specific ANDROID_ID value is treated the same as a missing one.
        if("9774d56d682e549c".equals(id) || id == null)
            id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        // A random value differs on every generation, so only the stored preference keeps it
        // stable afterwards.
        if(id == null) id = String.valueOf(new Random().nextLong());
        return sha1Hex(id);
    }

    public static String sha1Hex(String str) {
        MessageDigest digest = null;
        byte[] result=null;
        try {
            digest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        }
        try {
            //This is the byte array of the SHA-1 hash.
            result = digest.digest(str.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        StringBuilder sb = new StringBuilder();
        for (byte b : result) {
            // Two upper-case hex digits per byte, so the 20-byte SHA-1 digest becomes a
            // 40-character string.
            sb.append(String.format("%02X", b));
        }
        String hex=sb.toString();

        return hex;
    }

    public static String getDeviceId2 (Context context) {
        if(deviceId == null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            deviceId = prefs.getString("DEVICE_ID", defaultId);
            Log.d("MainActivity", "ID from SharedPreferences: " + deviceId);
        }
        // Checked on every call, so a cached or stored "0" triggers generation and persistence.
        if(deviceId.equals(defaultId)) {
            deviceId = readDeviceId(context);
            Log.d("MainActivity", "GenerateID: " + deviceId);
            if(deviceId != null)
                context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString("DEVICE_ID", deviceId).apply();
        }

        return deviceId;
    }
}
