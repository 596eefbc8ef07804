/*
 * Settings screen hosted by SettingActivity. It inflates the preference XML, fills the version and
 * current-language summaries, and wires each entry's click. Database update opens
 * DatabaseUpdateActivity, while reset and logout delegate to the activity. Language opens a picker
 * and then a confirmation dialog. Confirming runs a fixed sequence: clear materials and database
 * info, apply the locale and Constant settings, fetch database info, save user data, then refresh
 * the screen's texts.
 */
package hk.edu.garderio.aic.basic_lr_provider.view;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import hk.edu.garderio.aic.basic_lr_provider.Constant;
import hk.edu.garderio.aic.basic_lr_provider.DatabaseUpdateActivity;
import hk.edu.garderio.aic.basic_lr_provider.Function;
import hk.edu.garderio.aic.basic_lr_provider.R;
import hk.edu.garderio.aic.basic_lr_provider.SettingActivity;
import hk.edu.garderio.aic.basic_lr_provider.object.UserData;

public class SettingPreferenceFragment extends PreferenceFragmentCompat {
    SettingActivity context;

    Preference appVersionPref;
    Preference dbUpdatePref;
    Preference langPref;
    Preference resetContentPref;
    Preference logoutPref;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws if the fragment is attached to any other activity, so it can only live
        // inside SettingActivity.
        this.context = (SettingActivity) context;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The keys looked up below must exist in this XML. A missing key gives null, and the
        // setSummary or listener calls would throw.
        addPreferencesFromResource(R.xml.setting_preference);

        // Initialized
        appVersionPref = findPreference("appVersion");
        dbUpdatePref = findPreference("databaseUpdate");
        langPref = findPreference("language");
        resetContentPref = findPreference("resetContent");
        logoutPref = findPreference("logout");

        // Set App Version
        appVersionPref.setSummary("1.04.3");

        // Display currently App used language
        langPref.setSummary(Function.displayLanguage(context, Constant.getCurrentAppLang()));

        // Add on click listener on the buttons accordingly
        initOnClickListener();
    }

    private void initOnClickListener() {
        // 1. Database Update
        dbUpdatePref.setOnPreferenceClickListener(preference -> {
            startActivity(new Intent(getActivity(), DatabaseUpdateActivity.class));

            // Returning false leaves the click unconsumed, so default preference handling still
            // runs.
            return false;
        });

        // 3. Language Setting
        langPref.setOnPreferenceClickListener(preference -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setTitle(R.string.text_app_language);
            builder.setItems(getResources().getStringArray(R.array.language_array), (dialog, which) -> {
                // Translate AlertDialog Info to Application Language Info
                int newLanguageConstantInt = Function.languageFromItem(which);

                // Case for changing the same language
                // It should be blocked
                if (newLanguageConstantInt == Constant.getCurrentAppLang()) return;

                // Build confirm dialog
                new AlertDialog.Builder(context)
                        .setTitle(R.string.warning)
                        .setMessage(R.string.change_language_warning)
                        .setPositiveButton(R.string.text_ok, (dialog2, which2) -> {
                            // User confirm to change the language
                            // 1. Remove all the materials and reset database info
                            context.deleteMaterialAndResetDatabaseInfo();

                            // 2. Change and save App Language and database directory setting in support class
                            Function.configLocale(context, newLanguageConstantInt);
                            Constant.setCurrentAppLanguage(newLanguageConstantInt);
                            Constant.setLanguageChangeTrigger(true);

                            // 3. Retrieve new database info
                            context.retrieveDatabaseInfo();
                            System.out.println("Language Changed...: " + which + ", " + newLanguageConstantInt);

                            // 4. Change the app language saved in the user data
                            UserData userData = UserData.getUserData();
                            userData.setAppLang(newLanguageConstantInt);
                            // The singleton is changed first and then persisted, so the new
                            // language survives a restart.
                            UserData.saveUserData(context);

                            // 5. Reset Text and Title of current activity
                            resetCurrentActivityLanguage();
                        })
                        .setNegativeButton(R.string.text_cancel, (dialog2, which2) -> {
                            // Do nothing
                        })
                        .create()
                        .show();
            });

            builder.show();

            return false;
        });

        // 4. Reset Personal Data
        resetContentPref.setOnPreferenceClickListener(preference -> {
            context.promptResetContent();
            return false;
        });

        // 5. Logout App
        logoutPref.setOnPreferenceClickListener(preference -> {
            promptLogoutMessage();
            return false;
        });
    }

    /***********************************************************************
     ********************************* Logout Start ***************************
     ***********************************************************************/

    private void promptLogoutMessage() {
        this.context.promptLogoutMessage();
    }

    /***********************************************************************
     ******************************* Logout End *****************************
     ***********************************************************************/

    private void resetCurrentActivityLanguage() {
        // Reset the title of this activity (Setting Page)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.recreate();
        }
        else {
            context.resetTitle();
            appVersionPref.setTitle(R.string.text_app_version);
            dbUpdatePref.setTitle(R.string.text_database_update);
            langPref.setTitle(R.string.text_language);
            langPref.setSummary(Function.displayLanguage(context, Constant.getCurrentAppLang()));
            resetContentPref.setTitle(R.string.text_reset_content);
            logoutPref.setTitle(R.string.text_logout);
        }
    }
}
