package com.caldario.libs.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * App-wide settings store over one SharedPreferences file, and the holder of the application
 * context the other helpers of this library use. The application calls init once at start.
 */
public class CWSys {

    private static final String PREFS_NAME = "cw_sys_prefs";

    private static Context appContext;

    /**
     * Keeps the application context; must run before any other call of this class.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The application context given to init, or null before init.
     */
    public static Context getContext() {
        return appContext;
    }

    private static SharedPreferences prefs() {
        if (appContext == null) {
            throw new IllegalStateException("CWSys.init has not been called");
        }
        return appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getSharedString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    /**
     * A null value removes the key.
     */
    public static void setSharedString(String key, String value) {
        if (value == null) {
            prefs().edit().remove(key).apply();
        } else {
            prefs().edit().putString(key, value).apply();
        }
    }

    public static boolean getSharedBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void setSharedBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static int getSharedInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void setSharedInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static long getSharedLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void setSharedLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    /**
     * Stores the object in Java serialized form (Base64 text). A null object removes the key.
     */
    public static void setSharedSerializable(String key, Serializable object) throws IOException {
        if (object == null) {
            prefs().edit().remove(key).apply();
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        try {
            out.writeObject(object);
        } finally {
            out.close();
        }
        prefs().edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
    }

    /**
     * The object stored under key, or null when there is none.
     */
    public static Object getSharedSerializable(String key) throws IOException, ClassNotFoundException {
        String text = prefs().getString(key, null);
        if (text == null) {
            return null;
        }
        byte[] data;
        try {
            data = Base64.decode(text, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new IOException("bad stored value for " + key, e);
        }
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }
}
