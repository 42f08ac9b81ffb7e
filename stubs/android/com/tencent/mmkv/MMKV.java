// Stands in for the MMKV key-value store (com.tencent.mmkv.MMKV): its native library does not load
// on a desktop JVM. One store per MMKV id, whoever asks for it, written to a file per id under the
// root dir that initialize sets (<files dir>/mmkv).
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class MMKV {
    public static final int MULTI_PROCESS_MODE = 2;

    private static final Map<String, MMKV> instances = new HashMap<>();
    private static String rootDir;

    private final Properties values = new Properties();
    private final String id;
    private File file;

    private MMKV(String id) {
        this.id = id;
        bind();
    }

    /** Points this store at its file under the current root dir and reads what the file holds. */
    private void bind() {
        synchronized (values) {
            file = rootDir == null ? null : new File(rootDir, id);
            values.clear();
            if (file != null && file.isFile()) {
                try (InputStream in = new FileInputStream(file)) {
                    values.load(in);
                } catch (IOException ignored) {
                    // an unreadable file starts the store empty
                }
            }
        }
    }

    /** Sets the root dir; stores already open move to their files under the new root. */
    public static String initialize(Context context) {
        String dir = new File(context.getFilesDir(), "mmkv").getAbsolutePath();
        synchronized (instances) {
            if (!dir.equals(rootDir)) {
                rootDir = dir;
                for (MMKV kv : instances.values()) {
                    kv.bind();
                }
            }
        }
        return dir;
    }

    public static MMKV mmkvWithID(String mmapID) {
        return mmkvWithID(mmapID, 1);
    }

    public static MMKV mmkvWithID(String mmapID, int mode) {
        String id = String.valueOf(mmapID);
        synchronized (instances) {
            MMKV kv = instances.get(id);
            if (kv == null) {
                kv = new MMKV(id);
                instances.put(id, kv);
            }
            return kv;
        }
    }

    public boolean encode(String key, String value) {
        if (value == null) {
            remove(key);
        } else {
            put(key, value);
        }
        return true;
    }

    public boolean encode(String key, boolean value) {
        return put(key, String.valueOf(value));
    }

    public boolean encode(String key, int value) {
        return put(key, String.valueOf(value));
    }

    public boolean encode(String key, long value) {
        return put(key, String.valueOf(value));
    }

    public boolean encode(String key, float value) {
        return put(key, String.valueOf(value));
    }

    public boolean encode(String key, double value) {
        return put(key, String.valueOf(value));
    }

    public String decodeString(String key, String defaultValue) {
        synchronized (values) {
            return values.getProperty(key, defaultValue);
        }
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        String v = decodeString(key, null);
        return v == null ? defaultValue : Boolean.parseBoolean(v);
    }

    public int decodeInt(String key, int defaultValue) {
        try {
            return Integer.parseInt(decodeString(key, null));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public long decodeLong(String key, long defaultValue) {
        try {
            return Long.parseLong(decodeString(key, null));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public float decodeFloat(String key, float defaultValue) {
        try {
            return Float.parseFloat(decodeString(key, null));
        } catch (NumberFormatException | NullPointerException e) {
            return defaultValue;
        }
    }

    public double decodeDouble(String key, double defaultValue) {
        try {
            return Double.parseDouble(decodeString(key, null));
        } catch (NumberFormatException | NullPointerException e) {
            return defaultValue;
        }
    }

    /** SharedPreferences form of decodeString. */
    public String getString(String key, String defValue) {
        return decodeString(key, defValue);
    }

    /** SharedPreferences.Editor form of encode; the value is stored at once. */
    public MMKV putString(String key, String value) {
        encode(key, value);
        return this;
    }

    /** Writes are already saved by each put; kept for the SharedPreferences.Editor form. */
    public void apply() {
    }

    public void remove(String key) {
        synchronized (values) {
            if (values.remove(key) != null) {
                save();
            }
        }
    }

    private boolean put(String key, String value) {
        synchronized (values) {
            values.setProperty(key, value);
            return save();
        }
    }

    private boolean save() {
        if (file == null) {
            return true;
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            values.store(out, null);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
