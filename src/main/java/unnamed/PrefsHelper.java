/*
 * Reads one value of any stored type from the env_check shared preferences and returns the given
 * default when the key is absent.
 */
package unnamed;

import android.content.Context;

public class PrefsHelper {

    public static final String PREFS_NAME = "env_check";

    /**
     * 读取key对应的值，没有时返回默认值
     */
    public static Object get(Context context, String key, Object defaultValue) {
        // getAll returns every entry, so the value comes back boxed without a type-specific
        // getter.
        Object value = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getAll().get(key);
        return value != null ? value : defaultValue;
    }
}
