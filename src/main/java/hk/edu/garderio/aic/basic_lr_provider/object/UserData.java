/*
 * Holds the user's identity, app language, evaluation counters with their last times, and forum
 * identity in one process-wide instance, persisted to a private SharedPreferences file.
 * getUserData creates an empty instance lazily. loadUserData builds a fresh instance from the
 * stored values and swaps it in, while saveUserData writes the current instance's fourteen fields
 * under keys named after the fields. A reference fetched before loadUserData still points at the
 * old object afterwards.
 */
package hk.edu.garderio.aic.basic_lr_provider.object;

import android.content.Context;
import android.content.SharedPreferences;

public class UserData {

    /**
     * Name of the preferences file; changing it points both save and load at a different file, so
     * earlier saved values would read back as defaults.
     */
    private static final String SHARE_PREF_USER_DATA = "user_data";
    private static UserData userData;

    /**
     * Never returns null: even after setUserData(null), the next call creates a new empty
     * instance.
     */
    public static synchronized UserData getUserData() {

        if (userData == null) {

            userData = new UserData();
        }

        return userData;
    }

    /**
     * Swaps the shared instance; references that other code already holds are not updated.
     */
    public static synchronized void setUserData(UserData userData) {

        UserData.userData = userData;
    }

    private String username;
    private String sn;
    /**
     * Not set in the constructor, so it keeps the int default 0, the same value loadUserData uses
     * when the key is missing.
     */
    private int appLang;
    private boolean evaluationEnable;
    private int evaluationPreTest;
    private int evaluationPostTest;
    private int evaluationImmediate;
    private int evaluationAfter3Month;
    private long evaluationPreTestLastTime;
    private long evaluationPostTestLastTime;
    private long evaluationImmediateLastTime;
    private long evaluationAfter3MonthLastTime;
    private int forumUid;
    private String forumNickname;

    /**
     * Strings start empty rather than null, so determineIsProvider can call startsWith on a fresh
     * instance; the numeric and boolean values repeat Java's defaults.
     */
    public UserData() {

        username = "";
        sn = "";
        evaluationEnable = false;
        evaluationPreTest = 0;
        evaluationPostTest = 0;
        evaluationImmediate = 0;
        evaluationAfter3Month = 0;
        evaluationPreTestLastTime = 0;
        evaluationPostTestLastTime = 0;
        evaluationImmediateLastTime = 0;
        evaluationAfter3MonthLastTime = 0;
        forumUid = 0;
        forumNickname = "";
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public int getAppLang() {
        return appLang;
    }

    public void setAppLang(int appLang) {
        this.appLang = appLang;
    }

    public boolean isEvaluationEnable() {
        return evaluationEnable;
    }

    public void setEvaluationEnable(boolean evaluationEnable) {
        this.evaluationEnable = evaluationEnable;
    }

    public int getEvaluationPreTest() {
        return evaluationPreTest;
    }

    public void setEvaluationPreTest(int evaluationPreTest) {
        this.evaluationPreTest = evaluationPreTest;
    }

    public int getEvaluationPostTest() {
        return evaluationPostTest;
    }

    public void setEvaluationPostTest(int evaluationPostTest) {
        this.evaluationPostTest = evaluationPostTest;
    }

    public int getEvaluationImmediate() {
        return evaluationImmediate;
    }

    public void setEvaluationImmediate(int evaluationImmediate) {
        this.evaluationImmediate = evaluationImmediate;
    }

    public int getEvaluationAfter3Month() {
        return evaluationAfter3Month;
    }

    public void setEvaluationAfter3Month(int evaluationAfter3Month) {
        this.evaluationAfter3Month = evaluationAfter3Month;
    }

    public long getEvaluationPreTestLastTime() {
        return evaluationPreTestLastTime;
    }

    public void setEvaluationPreTestLastTime(long evaluationPreTestLastTime) {
        this.evaluationPreTestLastTime = evaluationPreTestLastTime;
    }

    public long getEvaluationPostTestLastTime() {
        return evaluationPostTestLastTime;
    }

    public void setEvaluationPostTestLastTime(long evaluationPostTestLastTime) {
        this.evaluationPostTestLastTime = evaluationPostTestLastTime;
    }

    public long getEvaluationImmediateLastTime() {
        return evaluationImmediateLastTime;
    }

    public void setEvaluationImmediateLastTime(long evaluationImmediateLastTime) {
        this.evaluationImmediateLastTime = evaluationImmediateLastTime;
    }

    public long getEvaluationAfter3MonthLastTime() {
        return evaluationAfter3MonthLastTime;
    }

    public void setEvaluationAfter3MonthLastTime(long evaluationAfter3MonthLastTime) {
        this.evaluationAfter3MonthLastTime = evaluationAfter3MonthLastTime;
    }

    public int getForumUid() {
        return forumUid;
    }

    public void setForumUid(int forumUid) {
        this.forumUid = forumUid;
    }

    public String getForumNickname() {
        return forumNickname;
    }

    public void setForumNickname(String forumNickname) {
        this.forumNickname = forumNickname;
    }

    /**
     * True only when the shared username begins with the character '0': "0123" gives true, while
     * "123" and "" give false. A null username set through setUsername makes startsWith throw
     * NullPointerException.
     */
    public static boolean determineIsProvider() {

        return getUserData().getUsername().startsWith("0");
    }

    /**
     * Always saves the shared instance, whatever object the caller may hold; keys must match those
     * read in loadUserData, or that value comes back as its default.
     */
    public static void saveUserData(Context context) {

        UserData userData = getUserData();

        // MODE_PRIVATE limits the file to this app; the same name and mode are used when loading.
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE_PREF_USER_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("username", userData.getUsername());
        editor.putString("sn", userData.getSn());
        editor.putInt("appLang", userData.getAppLang());
        editor.putBoolean("evaluationEnable", userData.isEvaluationEnable());
        editor.putInt("evaluationPreTest", userData.getEvaluationPreTest());
        editor.putInt("evaluationPostTest", userData.getEvaluationPostTest());
        editor.putInt("evaluationImmediate", userData.getEvaluationImmediate());
        editor.putInt("evaluationAfter3Month", userData.getEvaluationAfter3Month());
        editor.putLong("evaluationPreTestLastTime", userData.getEvaluationPreTestLastTime());
        editor.putLong("evaluationPostTestLastTime", userData.getEvaluationPostTestLastTime());
        editor.putLong("evaluationImmediateLastTime", userData.getEvaluationImmediateLastTime());
        editor.putLong("evaluationAfter3MonthLastTime", userData.getEvaluationAfter3MonthLastTime());
        editor.putInt("forumUid", userData.getForumUid());
        editor.putString("forumNickname", userData.getForumNickname());
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so no success result is returned.
        editor.apply();
    }

    public static void loadUserData(Context context) {

        // Starts from a new object, so unsaved changes on the current shared instance are
        // discarded when this one replaces it.
        UserData userData = new UserData();

        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE_PREF_USER_DATA, Context.MODE_PRIVATE);
        // Each default matches the constructor's initial value, so a missing file or key gives the
        // same state as a fresh UserData.
        userData.setUsername(sharedPreferences.getString("username", ""));
        userData.setSn(sharedPreferences.getString("sn", ""));
        userData.setAppLang(sharedPreferences.getInt("appLang", 0));
        userData.setEvaluationEnable(sharedPreferences.getBoolean("evaluationEnable", false));
        userData.setEvaluationPreTest(sharedPreferences.getInt("evaluationPreTest", 0));
        userData.setEvaluationPostTest(sharedPreferences.getInt("evaluationPostTest", 0));
        userData.setEvaluationImmediate(sharedPreferences.getInt("evaluationImmediate", 0));
        userData.setEvaluationAfter3Month(sharedPreferences.getInt("evaluationAfter3Month", 0));
        userData.setEvaluationPreTestLastTime(sharedPreferences.getLong("evaluationPreTestLastTime", 0));
        userData.setEvaluationPostTestLastTime(sharedPreferences.getLong("evaluationPostTestLastTime", 0));
        userData.setEvaluationImmediateLastTime(sharedPreferences.getLong("evaluationImmediateLastTime", 0));
        userData.setEvaluationAfter3MonthLastTime(sharedPreferences.getLong("evaluationAfter3MonthLastTime", 0));
        userData.setForumUid(sharedPreferences.getInt("forumUid", 0));
        userData.setForumNickname(sharedPreferences.getString("forumNickname", ""));
        // Published only after every field is filled, so getUserData never hands out a partly
        // loaded instance.
        UserData.setUserData(userData);
    }
}
