/*
 * Wraps SharedPreferences files, with one cached instance per file name. getInstance returns the
 * instance for a name and creates it under a class lock on first use. Blank names map to the file
 * "mSpUtils", which getDefault also uses. Each put writes through a new editor, with commit
 * (synchronous) or apply (asynchronous); the plain put methods always use apply.
 */
package com.cydalio.erp.cucc.erp.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.cydalio.erp.cucc.im.DemoCache;

import java.util.HashMap;
import java.util.Map;

/**
 * <pre>
 *     desc   : Preference 相关工具类
 * </pre>
 */
@SuppressLint("ApplySharedPref")
public final class SPUtils {

  /**
   * Opened from the context DemoCache returns, so that context must be set before the first
   * instance is built.
   */
  public SharedPreferences preferences;

  /**
   * Keyed by file name after blank names are replaced; the mode only takes effect on the first
   * call for a name.
   */
  public static final Map<String, SPUtils> instances = new HashMap<>();

  public static SPUtils getDefault() {
    return getInstance("", Context.MODE_PRIVATE);
  }

  public static SPUtils getInstance(String spName, int mode) {
    if (SPUtils.isBlank(spName)) {
      spName = "mSpUtils";
    }
    // The first lookup takes no lock; the second one, under the lock, stops two threads from each
    // creating an instance for the same name.
    SPUtils spUtils = instances.get(spName);
    if (spUtils == null) {
      synchronized (SPUtils.class) {
        spUtils = instances.get(spName);
        if (spUtils == null) {
          spUtils = new SPUtils(spName, mode);
          instances.put(spName, spUtils);
        }
      }
    }
    return spUtils;
  }

  public SPUtils(String spName, int mode) {
    preferences = DemoCache.getContext().getSharedPreferences(spName, mode);
  }

  /**
   * With commit the value is on disk before the method returns, and commit's boolean result is
   * ignored. With apply the value is visible in memory at once and written later.
   */
  public void putStringCommit(@NonNull String key, String value, boolean isCommit) {
    if (isCommit) {
      preferences.edit().putString(key, value).commit();
    } else {
      preferences.edit().putString(key, value).apply();
    }
  }

  public String getString(@NonNull String key, String defaultValue) {
    return preferences.getString(key, defaultValue);
  }

  public int getInt(@NonNull String key) {
    // A missing key yields -1.
    return getInt(key, -1);
  }

  public int getInt(@NonNull String key, int defaultValue) {
    return preferences.getInt(key, defaultValue);
  }

  public void putLongCommit(@NonNull String key, long value, boolean isCommit) {
    if (isCommit) {
      preferences.edit().putLong(key, value).commit();
    } else {
      preferences.edit().putLong(key, value).apply();
    }
  }

  public void put(@NonNull String key, String value) {
    putStringCommit(key, value, false);
  }

  public long getLong(@NonNull String key, long defaultValue) {
    return preferences.getLong(key, defaultValue);
  }

  public void putLong(@NonNull String key, long value) {
    putLongCommit(key, value, false);
  }

  public void putBooleanCommit(@NonNull String key, boolean value, boolean isCommit) {
    if (isCommit) {
      preferences.edit().putBoolean(key, value).commit();
    } else {
      preferences.edit().putBoolean(key, value).apply();
    }
  }

  public boolean getBoolean(@NonNull String key, boolean defaultValue) {
    return preferences.getBoolean(key, defaultValue);
  }

  public void put(@NonNull String key, boolean value) {
    putBooleanCommit(key, value, false);
  }

  /**
   * Returns true for null, empty or whitespace-only text; for example "  " is blank and " a" is
   * not.
   */
  public static boolean isBlank(final String cs) {
    if (cs == null) {
      return true;
    }
    int sz = cs.length();
    for (int i = 0; i < sz; i++) {
      if (!Character.isWhitespace(cs.charAt(i))) {
        return false;
      }
    }
    return true;
  }


}
