package com.velberia.shiyou.omnisdk.api.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

/**
 * Java语言下调用工具类
 */
public class OmniJavaUtils {
    /**
     * 获取图片uri类
     */
    public static void getImageUri(Context context, String filePath, ImageUriCallback callback) {
        // Bridges the suspend function to Java through a hand-built Continuation.
        OmniUtils.getImageUri(context, filePath, new Continuation<Uri>() {
            @Override
            public CoroutineContext getContext() {
                // No dispatcher or job is supplied, so resumption runs wherever OmniUtils resumes
                // it.
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object o) {
                // Treats anything but a Uri (null when the image cannot be loaded, or a Kotlin
                // Result failure) and an empty string form of the result as failure.
                if (!(o instanceof Uri) || TextUtils.isEmpty(o.toString())) {
                    callback.onFailure();
                } else {
                    callback.onSuccess((Uri) o);
                }
            }
        });
    }

    /**
     * 获取图片uri类
     */
    public static Uri getImageUriSync(Context context, String path) {
        // Blocking variant; avoid calling it on the main thread if it does I/O.
        return OmniUtils.getImageUriSync(context, path);
    }

    /**
     * 将指定对象转成json字符串
     */
    public static String toJson(Object obj) {
        return OmniUtils.toJson(obj);
    }

    /**
     * json字符串转对象
     */
    @SuppressWarnings("unchecked")
    public static <T> T fromJson(String json) {
        return (T) com.velberia.shiyou.omnisdk.basic.JsonUtils.INSTANCE.fromJson(json, Object.class);
    }

    /**
     * 获取value
     *
     * @param key      key
     * @param defValue 默认值
     */
    public static Object getValue(String key, String json, Object defValue) {
        return OmniUtils.getValue(key, json, defValue);
    }

    /**
     * 获取到图片uri回调
     */
    public interface ImageUriCallback {
        /**
         * 成功
         *
         * @param uri 图片uri
         */
        void onSuccess(Uri uri);

        /**
         * 失败
         */
        void onFailure();
    }
}
