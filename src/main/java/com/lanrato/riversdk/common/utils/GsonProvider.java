/*
 * Lazily creates one shared Gson on the first getGson call, using double-checked locking on a
 * volatile field so concurrent first calls build only one instance.
 */
package com.lanrato.riversdk.common.utils;

import com.google.gson.Gson;

public class GsonProvider {
    private static volatile Gson gsonInstance;
    private static final Object lock = new Object();

    public static Gson getGson() {
        if (gsonInstance == null) {
            synchronized (lock) {
                if (gsonInstance == null) {
                    gsonInstance = new Gson();
                }
            }
        }
        return gsonInstance;
    }
}
