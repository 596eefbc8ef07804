package hk.edu.garderio.aic.basic_lr_provider;

import android.content.Context;
import android.os.Handler;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * App-wide settings shared across screens: the languages and content databases that the app
 * supports, and the state that the screens hand to each other (app language, file root, the main
 * screen's handler). Language numbers follow Function: 1 English, 2 French.
 */
public class Constant {
    public static final String[] SUPPORT_LANGUAGE_SHORT_FORM = {"en", "fr"};
    /**
     * Same order as SUPPORT_LANGUAGE_SHORT_FORM, so index i names the same language in both.
     */
    public static final int[] SUPPORT_LANGUAGE_NUMBER = {1, 2};

    public static final String[] SUPPORT_DATABASE_TYPE = {"manual", "quick_reference", "algorithm", "lecture"};
    /**
     * Types whose content is all in the database rows, so no material zip is downloaded.
     */
    public static final String[] NO_NEED_DOWNLOAD_ZIP_FOR_UPDATE = {"algorithm"};

    private static int currentAppLanguage = 1;
    private static String fileRootDirectory = "";
    private static boolean languageChangeTrigger = false;
    private static Handler mainHandler;

    /**
     * Database name to its title in the context's language, in SUPPORT_DATABASE_TYPE order.
     */
    public static Map<String, String> createDatabaseMap(Context context) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("manual", context.getString(R.string.text_manual));
        map.put("quick_reference", context.getString(R.string.text_quick_reference));
        map.put("algorithm", context.getString(R.string.text_algorithm));
        map.put("lecture", context.getString(R.string.text_lectures));
        return map;
    }

    public static int getCurrentAppLang() {
        return currentAppLanguage;
    }

    public static void setCurrentAppLanguage(int language) {
        currentAppLanguage = language;
    }

    /**
     * The content follows the app language: "en" or "fr".
     */
    public static String getCurrentDbLang() {
        return Function.getDatabaseLangPostfix(currentAppLanguage);
    }

    public static String getFileRootDirectory() {
        return fileRootDirectory;
    }

    public static void setFileRootDirectory(String directory) {
        fileRootDirectory = directory;
    }

    public static boolean getLanguageChangeTrigger() {
        return languageChangeTrigger;
    }

    public static void setLanguageChangeTrigger(boolean trigger) {
        languageChangeTrigger = trigger;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static void setMainHandler(Handler handler) {
        mainHandler = handler;
    }
}
