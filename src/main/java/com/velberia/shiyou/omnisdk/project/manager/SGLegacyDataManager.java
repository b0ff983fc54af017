/*
 * Keeps login-related strings (device id, token and its expiry, uid, last login type and two
 * flags) in two stores: the app's private SharedPreferences and, when the permission and mount
 * check passes, a shared text file on external storage. The typed accessors all go through
 * readValue and writeValue. Reads take the preference value first and fall back to the file.
 * Writes update the file first, by reading the whole map, changing one key and rewriting it, then
 * the preferences. The file holds key;value entries, each followed by '|'. Removal writes
 * REMOVED_CONTENT, which readValue reports as null.
 */
package com.velberia.shiyou.omnisdk.project.manager;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SGLegacyDataManager {

    private static final String EG_SDK_PREF_TAG = "com.sgsdk.client.sdkxs.acc2";
    private static final String EG_SDK_SDCARD_DIR = "/com.sgsdk.client.sdkxs";
    private static final String EG_SDK_SDCARD_FILE = "/acc";
    private static final String REMOVED_CONTENT = "";

    public SGLegacyDataManager() {}

    /**
     * Returns null when the id was never stored or has been removed.
     */
    public static String readDeviceId(Context context) {
        return readValue(context, "android_id");
    }

    public static void removeDeviceId(Context context) {
        writeValue(context, "android_id", REMOVED_CONTENT);
    }

    public static void writeDeviceId(Context context, String deviceId) {
        writeValue(context, "android_id", deviceId);
    }

    public static String readTokenId(Context context) {
        return readValue(context, "tokenid");
    }

    public static void removeTokenId(Context context) {
        writeValue(context, "tokenid", REMOVED_CONTENT);
    }

    public static String readTokenExTime(Context context) {
        return readValue(context, "tokenid_expire_time");
    }

    public static void removeTokenExTime(Context context) {
        writeValue(context, "tokenid_expire_time", REMOVED_CONTENT);
    }

    public static String readUid(Context context) {
        return readValue(context, "long_uid");
    }

    public static void removeUid(Context context) {
        writeValue(context, "long_uid", REMOVED_CONTENT);
    }

    /**
     * Yields -1 for a missing, removed or non-numeric value; for example "2" gives 2, while "abc"
     * throws NumberFormatException, which is caught and printed, so the result is -1.
     */
    public static int getLastLoginType(Context context) {
        String loginType = readValue(context, "login_type");
        if (loginType != null) {
            try {
                if (loginType.length() > 0) {
                    return Integer.parseInt(loginType);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return -1;
    }

    public static void removeLastLoginType(Context context) {
        writeValue(context, "login_type", REMOVED_CONTENT);
    }

    /**
     * True only for the exact string "1"; "true" or "01" give false.
     */
    public static boolean isAutoLogin(Context context) {
        return ("1".equals(readValue(context, "login_directly")));
    }

    public static boolean isLoggedOut(Context context) {
        return ("1".equals(readValue(context, "login_out")));
    }

    /**
     * Clears login type, uid, token and expiry but keeps the device id and both flags. Each clear
     * is a separate write, so the external file is read and rewritten four times.
     */
    public static void removeUserData(Context context) {
        removeLastLoginType(context);
        removeUid(context);
        removeTokenId(context);
        removeTokenExTime(context);
    }

    /**
     * Swallows storage exceptions and folds missing, removed or whitespace-only values into null,
     * so callers need only a null check.
     */
    public static String readValue(Context context, String key) {
        String value = null;
        try {
            value = readString(context, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (value == null || value.trim().equals(REMOVED_CONTENT) || value.equalsIgnoreCase(REMOVED_CONTENT)) {
            return null;
        }
        return value;
    }

    private static String readString(Context context, String key) {
        // The app's private preferences win; the shared file on external storage, which other apps
        // can write, is only read for a key that they don't hold.
        String prefValue = getStrByPref(context, key, REMOVED_CONTENT, EG_SDK_PREF_TAG);
        // Any non-empty preference value returns here, and the external file is not opened.
        if (prefValue != null && prefValue.length() > 0) {
            return prefValue;
        }
        Map<String, String> sdcardPrefs;
        // The file is consulted only when the permission check passes, storage is mounted, the
        // file parses and it contains the key.
        if (hasSdCardPermission(context) && (sdcardPrefs = readPrefsFromSdcard(EG_SDK_SDCARD_DIR, EG_SDK_SDCARD_FILE)) != null && sdcardPrefs.containsKey(key)) {
            String sdcardValue = sdcardPrefs.get(key);
            if (sdcardValue != null && sdcardValue.length() > 0) {
                return sdcardValue;
            }
        }
        // Reached when neither store has a non-empty value, so this returns whatever the
        // preferences gave, at most an empty string.
        return prefValue;
    }

    /**
     * A null context returns defaultValue without touching storage; otherwise the application
     * context is used, so the passed context's own lifetime does not matter.
     */
    public static String getStrByPref(Context context, String key, String defaultValue, String prefName) {
        if (context == null) {
            return defaultValue;
        }
        context = context.getApplicationContext();
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    /**
     * Builds the path as the external storage root plus dirName plus fileName, each name carrying
     * its own leading slash. Returns null when the file is missing or empty, when the single read
     * returns nothing, or when reading throws.
     */
    private static Map<String, String> readPrefsFromSdcard(String dirName, String fileName) {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + dirName + fileName);
        if (file.exists()) {
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(file);
                int available = fileInputStream.available();
                if (available > 0) {
                    byte[] bytes = new byte[available + 1];
                    if (fileInputStream.read(bytes) > 0) {
                        // Bytes are decoded with the platform default charset.
                        return getKeyValueMap(new String(bytes));
                    }
                }
                fileInputStream.close();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Splits on '|' and then on ';'. For example "a;1|b;2|" gives {a=1, b=2}. An entry without
     * ';', or starting with it, is skipped, and "d;x;y" keeps only d=x.
     */
    private static Map<String, String> getKeyValueMap(String content) {
        String[] keyValue;
        Map<String, String> map = new HashMap<>();
        for (String entry : content.split("\\|")) {
            if (entry.indexOf(";") > 0 && (keyValue = entry.split(";")) != null && keyValue.length >= 2) {
                map.put(keyValue[0], keyValue[1]);
            }
        }
        return map;
    }

    /**
     * Failures are printed and dropped, so callers cannot tell whether the value was stored.
     */
    public static void writeValue(Context context, String key, String value) {
        try {
            saveString(context, key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void saveString(Context context, String key, String value) {
        // Rebuilding from the existing file map keeps the other keys; if the file cannot be read,
        // a new map holding only this key is written.
        if (hasSdCardPermission(context)) {
            Map<String, String> map = readPrefsFromSdcard(EG_SDK_SDCARD_DIR, EG_SDK_SDCARD_FILE);
            if (map == null) {
                map = new HashMap<>();
            }
            map.put(key, value);
            writePrefsToSdcard(map, EG_SDK_SDCARD_DIR, EG_SDK_SDCARD_FILE);
        }
        // The preferences are written whether or not the external file was updated.
        saveByPref(context, key, value, EG_SDK_PREF_TAG);
    }

    public static void saveByPref(Context context, String key, String value, String prefName) {
        try {
            // commit() writes synchronously; its boolean result is ignored.
            context.getApplicationContext().getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * mkdir creates only the last directory level, so false is returned if the directory still
     * does not exist afterwards.
     */
    private static boolean writePrefsToSdcard(Map<String, String> map, String dirName, String fileName) {
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + dirName);
        if (!dir.exists()) {
            dir.mkdir();
        }
        if (!dir.exists()) {
            return false;
        }
        return writeMapByOs(map, new File(dir.getAbsolutePath() + fileName));
    }

    /**
     * Opening the stream truncates the file, and the whole map is written in one call, in HashMap
     * iteration order. Returns true once the bytes are flushed, and false if any step throws.
     */
    private static boolean writeMapByOs(Map<String, String> map, File file) {
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            Iterator<String> it = map.keySet().iterator();
            StringBuilder sb = new StringBuilder();
            while (it.hasNext()) {
                String key = it.next();
                String value = map.get(key);
                sb.append(key);
                sb.append(";");
                sb.append(value);
                sb.append("|");
            }
            fileOutputStream.write(sb.toString().getBytes());
            fileOutputStream.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Both the PermissionManager check and a mounted external storage state are needed before the
     * file is read or written.
     */
    private static boolean hasSdCardPermission(Context context) {
        return PermissionManager.INSTANCE.hasSdCardPermission(context)
                && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
