/*
 * Holds app-wide settings and device identity in static fields shared across the app. setInfo
 * fills the device fields from an activity. On Android 10 and later, it uses a MediaDrm device id
 * and a fixed phone number. On older releases, it uses telephony ids, with getMacAddress as a
 * fallback. Whatever each branch computes, DEVICE_UUID ends as the id saved in shared preferences,
 * which is created on first run from the time and random numbers.
 */
package com.selronix.hunting;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class Common {
    public static final String TAG = "DEBUG";
    public static final Boolean DEV = true;

    public static final String HOST = "shop.example";
    public static final String ERROR_404_URL = "file:///android_asset/error.html";

    public static final String BASE_URL = "https://" + HOST;
    public static final String TAG_MESSAGE = "MESSENGER";
    public static final String SENDER_ID = "YOUR_SENDER_ID";

    public static String TEMP_MESSAGE = null;
    /**
     * The DEVICE_* fields, PHONE_NUMBER and APP_VERSION hold their initial values until setInfo
     * runs, so code reading them earlier sees null or the defaults.
     */
    public static String DEVICE_UUID = null;
    public static String DEVICE_ID_NUM = null;
    public static String APP_VERSION = null;

    public static String OS = "android";
    public static String REG_ID = null;
    public static String DEVICE_NAME = null;
    public static String DEVICE_MODEL = null;
    public static String DEVICE_VERSION = null;
    public static Boolean PUSH_ALERT = true;
    public static Boolean PUSH_VIBRATE = true;
    public static Boolean PUSH_SOUND = true;
    public static String PHONE_NUMBER = "";
    public static String GooglePlayLicenseKey = "";

    public static final String mall_id = "hunting";

    /**
     * Returns the wlan0 hardware address as colon-separated hex, or "" when there is none.
     */
    public static String getMacAddress() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the interface named wlan0 (in any case) is used; if none exists, the loop
                // ends and "" is returned.
                if (!nif.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // %02X prints each byte as two uppercase hex digits, negative bytes included;
                    // for example, 0x0A and 0xFF give "0A:FF:", and the trailing colon is dropped
                    // below.
                    res1.append(String.format("%02X:", b));
                }

                // drop the trailing separator
                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception ex) {
        }
        // Reached when no wlan0 exists or any step throws, with "" meaning no address.
        return "";
    }

    /**
     * Must run before the fields it fills are read; the activity supplies the context for
     * telephony, settings and preferences.
     */
    public static void setInfo(MainActivity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // This fixed UUID selects the DRM scheme given to MediaDrm; it is also DEVICE_UUID on
            // this branch until the stored id replaces it.
            UUID widewineUuid = new UUID(-0x121074568629b532L, -0x5c37d8232ae2de13L);
            try {
                MediaDrm wvDrm = new MediaDrm(widewineUuid);
                byte[] widevineId = wvDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
                // The raw id bytes become Base64 text, and trim removes the line break that
                // Base64.DEFAULT appends.
                DEVICE_ID_NUM = Base64.encodeToString(widevineId, Base64.DEFAULT).trim();
                wvDrm.close();
            } catch (UnsupportedSchemeException e) {
                // If the scheme is unsupported, DEVICE_ID_NUM keeps its previous value, which is
                // null on the first call.
                e.printStackTrace();
            }

            DEVICE_UUID = widewineUuid.toString();

            // This branch reads no line number and always uses this fixed value.
            PHONE_NUMBER = "+821000000000";
        } else {
            final TelephonyManager tm = (TelephonyManager) activity.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
            // Concatenating with "" turns a null id into the text "null", which is why the check
            // below tests for that string.
            final String tmDevice = "" + tm.getDeviceId();
            DEVICE_ID_NUM = tmDevice;
            if (DEVICE_ID_NUM == null || DEVICE_ID_NUM.equals("null") || DEVICE_ID_NUM.equals("")) {
                DEVICE_ID_NUM = getMacAddress();
            }

            final String tmSerial, androidId;
            tmSerial = "" + tm.getSimSerialNumber();
            androidId = "" + Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Built from three hash codes: the Android id hash forms the high half, and the device
            // id hash shifted up 32 bits, ORed with the SIM serial hash, forms the low half.
            UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
            DEVICE_UUID = deviceUuid.toString();

            TelephonyManager tMgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            PHONE_NUMBER = tMgr.getLine1Number();
            // getLine1Number may return null, in which case the same fixed number as the newer
            // branch is used.
            if (PHONE_NUMBER == null) {
                PHONE_NUMBER = "+821000000000";
            }
        }

        SharedPreferences pref = activity.getBaseContext().getSharedPreferences("pref", Context.MODE_PRIVATE);
        String deviceuid_aram = pref.getString("deviceuid_" + mall_id, "");
        // The saved id replaces whatever DEVICE_UUID was computed above, so the per-branch values
        // last only until here.
        DEVICE_UUID = deviceuid_aram;

        // Empty means no id has been saved yet. A new id is made from the 14-digit time
        // (yyyyMMddhhmmss, on a 12-hour clock) plus three "_"+number parts, each number from 0 to
        // 999999, such as the time followed by "_52_803411_9007".
        if (deviceuid_aram.equals("") || deviceuid_aram == null) {
            Date dt = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmss");
            String time = sdf.format(dt);
            int rand;
            String tempstr = "";
            for (int i = 0; i < 3; ++i) {
                rand = (int) (Math.random() * 1000000);
                tempstr = tempstr + "_" + String.valueOf(rand);
            }
            DEVICE_UUID = time + tempstr;

            SharedPreferences.Editor pEdit = pref.edit();
            pEdit.putString("deviceuid_" + mall_id, DEVICE_UUID);
            // commit writes synchronously, so the id is stored before setInfo returns and later
            // calls reuse it.
            pEdit.commit();
        }
        DEVICE_VERSION = String.valueOf(Build.VERSION.SDK_INT);
        DEVICE_MODEL = Build.MODEL;
        DEVICE_NAME = Build.MANUFACTURER;
        // APP_VERSION receives the OS release string, while DEVICE_VERSION holds the SDK number,
        // for example "29".
        APP_VERSION = Build.VERSION.RELEASE;
    }

    public static final String ID_PushMessage = "com.selronix.hunting.PushMessage";
    public static final String ID_DeviceRegistered = "com.selronix.hunting.DeviceRegistered";
}
