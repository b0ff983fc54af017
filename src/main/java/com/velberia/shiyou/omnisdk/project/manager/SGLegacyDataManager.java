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

    public static String readDeviceId(Context context) {
        return readValue(context, "android_id");
    }

    public static void removeDeviceId(Context context) {
        writeValue(context, "android_id", REMOVED_CONTENT);
    }

    public static void writeDeviceId(Context context, String str) {
        writeValue(context, "android_id", str);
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

    public static int getLastLoginType(Context context) {
        String str = readValue(context, "login_type");
        if (str != null) {
            try {
                if (str.length() > 0) {
                    return Integer.parseInt(str);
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

    public static boolean isAutoLogin(Context context) {
        return ("1".equals(readValue(context, "login_directly")));
    }

    public static boolean isLoggedOut(Context context) {
        return ("1".equals(readValue(context, "login_out")));
    }

    public static void removeUserData(Context context) {
        removeLastLoginType(context);
        removeUid(context);
        removeTokenId(context);
        removeTokenExTime(context);
    }

    public static String readValue(Context context, String str) {
        String strReadString = null;
        try {
            strReadString = readString(context, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (strReadString == null || strReadString.trim().equals(REMOVED_CONTENT) || strReadString.equalsIgnoreCase(REMOVED_CONTENT)) {
            return null;
        }
        return strReadString;
    }

    private static String readString(Context context, String str) {
        // The app's private preferences win; the shared file on external storage, which other apps
        // can write, is only read for a key that they don't hold.
        String strPref = getStrByPref(context, str, REMOVED_CONTENT, EG_SDK_PREF_TAG);
        if (strPref != null && strPref.length() > 0) {
            return strPref;
        }
        Map<String, String> mapReadPrefsFromSdcard;
        if (hasSdCardPermission(context) && (mapReadPrefsFromSdcard = readPrefsFromSdcard(EG_SDK_SDCARD_DIR, EG_SDK_SDCARD_FILE)) != null && mapReadPrefsFromSdcard.containsKey(str)) {
            String str2 = mapReadPrefsFromSdcard.get(str);
            if (str2 != null && str2.length() > 0) {
                return str2;
            }
        }
        return strPref;
    }

    public static String getStrByPref(Context context, String str, String str2, String str3) {
        if (context == null) {
            return str2;
        }
        context = context.getApplicationContext();
        return context.getSharedPreferences(str3, Context.MODE_PRIVATE).getString(str, str2);
    }

    private static Map<String, String> readPrefsFromSdcard(String str, String str2) {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + str + str2);
        if (file.exists()) {
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(file);
                int iAvailable = fileInputStream.available();
                if (iAvailable > 0) {
                    byte[] bArr = new byte[iAvailable + 1];
                    if (fileInputStream.read(bArr) > 0) {
                        return getKeyValueMap(new String(bArr));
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

    private static Map<String, String> getKeyValueMap(String str) {
        String[] strArrSplit;
        HashMap map = new HashMap();
        for (String str2 : str.split("\\|")) {
            if (str2.indexOf(";") > 0 && (strArrSplit = str2.split(";")) != null && strArrSplit.length >= 2) {
                map.put(strArrSplit[0], strArrSplit[1]);
            }
        }
        return map;
    }

    public static void writeValue(Context context, String str, String str2) {
        try {
            saveString(context, str, str2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void saveString(Context context, String str, String str2) {
        if (hasSdCardPermission(context)) {
            Map<String, String> map = readPrefsFromSdcard(EG_SDK_SDCARD_DIR, EG_SDK_SDCARD_FILE);
            if (map == null) {
                map = new HashMap<>();
            }
            map.put(str, str2);
            writePrefsToSdcard(map, EG_SDK_SDCARD_DIR, EG_SDK_SDCARD_FILE);
        }
        saveByPref(context, str, str2, EG_SDK_PREF_TAG);
    }

    public static void saveByPref(Context context, String str, String str2, String str3) {
        try {
            context.getApplicationContext().getSharedPreferences(str3, Context.MODE_PRIVATE).edit().putString(str, str2).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean writePrefsToSdcard(Map<String, String> map, String str, String str2) {
        File file_dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + str);
        if (!file_dir.exists()) {
            file_dir.mkdir();
        }
        if (!file_dir.exists()) {
            return false;
        }
        return writeMapByOs(map, new File(file_dir.getAbsolutePath() + str2));
    }

    private static boolean writeMapByOs(Map<String, String> map, File file) {
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            Iterator<String> it = map.keySet().iterator();
            StringBuilder sb = new StringBuilder();
            while (it.hasNext()) {
                String next = (String) it.next();
                String str = (String) map.get(next);
                sb.append(next);
                sb.append(";");
                sb.append(str);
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

    private static boolean hasSdCardPermission(Context context) {
        return PermissionManager.INSTANCE.hasSdCardPermission(context)
                && Environment.getExternalStorageState().equals("mounted");
    }
}
