package common;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies the language chosen on SelectLanguage (prefs "LangPrefs", key "code") to a context.
 */
public class ContextWrapperHelper {

    /**
     * Returns a context whose configuration carries the saved language, or the context itself
     * when none has been chosen.
     */
    public static Context wrap(Context context) {
        String code = context.getSharedPreferences("LangPrefs", Context.MODE_PRIVATE).getString("code", null);
        if (code == null) {
            return context;
        }
        return context.createConfigurationContext(localeConfiguration(context, code));
    }

    /** Switches the context's own resources to the language with the given code. */
    public static void setLocale(Context context, String code) {
        Resources resources = context.getResources();
        resources.updateConfiguration(localeConfiguration(context, code), resources.getDisplayMetrics());
    }

    private static Configuration localeConfiguration(Context context, String code) {
        Locale locale = new Locale(code);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return configuration;
    }
}
