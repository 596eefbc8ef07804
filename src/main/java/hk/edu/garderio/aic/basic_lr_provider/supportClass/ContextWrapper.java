package hk.edu.garderio.aic.basic_lr_provider.supportClass;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

/**
 * Puts the app language into a context: wrap makes a new context for attachBaseContext, and
 * configContext applies it to an existing one.
 */
public class ContextWrapper extends android.content.ContextWrapper {

    public ContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context context, Locale locale) {
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return new ContextWrapper(context.createConfigurationContext(configuration));
    }

    /**
     * From API 24 the screens take the language through wrap when they are made or recreated, so
     * only the default locale changes here; the resources that other contexts share are left as
     * they are. Older versions get the locale put into the context's resources.
     */
    @SuppressWarnings("deprecation")
    public static void configContext(Context context, Locale locale) {
        Locale.setDefault(locale);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Resources resources = context.getResources();
            Configuration configuration = resources.getConfiguration();
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }
}
