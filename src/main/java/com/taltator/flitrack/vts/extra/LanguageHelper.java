/*
 * Builds a Locale from the language code, makes it the process default and writes it into the
 * configuration of both the given context's resources and the application context's resources.
 */
package com.taltator.flitrack.vts.extra;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Switches the app's resources to a language, so strings loaded afterwards come in that language.
 */
public class LanguageHelper {

    public void setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        update(context.getResources(), locale);
        update(context.getApplicationContext().getResources(), locale);
    }

    private void update(Resources resources, Locale locale) {
        // A copy of the current configuration keeps every other setting and changes only the
        // locale.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
