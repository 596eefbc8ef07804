/*
 * Static helpers shared across the app, with no state of their own. They map a menu item or
 * language code to a locale, a database suffix and a display name. They format and parse dates,
 * and turn forum markup ([quote], [b], [img]) into HTML pieces. They also read, write and delete
 * files in app storage, convert display units, show or hide the soft keyboard, and schedule or
 * cancel a delayed evaluation upload. Language code 2 means French and every other code means
 * English in each language helper. Scheduling and cancelling the upload both use 101 as the alarm
 * request code or job id, so the two must change together.
 */
package hk.edu.garderio.aic.basic_lr_provider;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import hk.edu.garderio.aic.basic_lr_provider.supportClass.ContextWrapper;
import hk.edu.garderio.aic.basic_lr_provider.supportClass.UploadEvaluationJobService;
import hk.edu.garderio.aic.basic_lr_provider.supportClass.UploadEvaluationService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Function {
    /**
     * Combines languageFromItem and configLocale, and returns the chosen code so the caller can
     * keep it after the context locale has been switched.
     */
    public static int configLocaleFromItem(Context context, int navigationId) {
        int language = languageFromItem(navigationId);
        configLocale(context, language);
        return language;
    }

    /**
     * Menu item id 1 gives language code 2 (French); every other id, including 0 and negatives,
     * gives 1 (English).
     */
    public static int languageFromItem(int itemId) {
        if (itemId == 1) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Postfix that selects the language-specific database: code 2 gives "fr", anything else gives
     * "en".
     */
    public static String getDatabaseLangPostfix(int selectLang) {
        if (selectLang == 2) {
            return "fr";
        } else {
            return "en";
        }
    }

    /**
     * Same mapping as getDatabaseLangPostfix: 2 gives Locale.FRANCE, any other code gives
     * Locale.ENGLISH.
     */
    static Locale getCurrentLocale(int configLang) {
        if (configLang == 2) {
            return Locale.FRANCE;
        } else {
            return Locale.ENGLISH;
        }
    }

    public static void configLocale(Context context, int selectLang) {
        ContextWrapper.configContext(context, getCurrentLocale(selectLang));
    }

    /**
     * The name comes from string resources, so it is shown in the context's current locale rather
     * than in the language it names.
     */
    public static String displayLanguage(Context context, int selectLang) {
        if (selectLang == 2) {
            return context.getResources().getString(R.string.text_lang_french);
        } else {
            return context.getResources().getString(R.string.text_lang_english);
        }
    }

    /**
     * Formats the current time in the device's default time zone, using the same pattern and
     * locale that convertForumReplyTime parses with, so this output can be passed there.
     */
    public static String getCurrentDateTime() {
        Date currentTime = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TRADITIONAL_CHINESE);
        return sdf.format(currentTime);
    }

    /**
     * Deletes a file, or a whole directory tree depth first, and logs the outcome; a path that
     * does not exist is logged as a failure.
     */
    static void deleteFile(String path) {
        boolean success = false;
        File file = new File(path);
        if (file.exists()) {
            if (file.isDirectory()) {
                String[] children = file.list();
                // Children go first because File.delete refuses a directory that still has
                // entries.
                for (String child : children) {
                    deleteFile(path + File.separator + child);
                }
            }
            success = file.delete();
        }
        if (success) {
            Log.i("Delete", path);
        } else {
            Log.e("Cannot Delete", path);
        }
    }

    /**
     * Empties a directory but keeps a regular file named exceptionFile directly inside it, and
     * keeps the directory itself; on a plain file it deletes just that file.
     */
    static void deleteFile(String path, String exceptionFile) {
        boolean success = false;
        File file = new File(path);
        if (file.exists()) {
            if (file.isDirectory()) {
                String[] children = file.list();
                for (String child : children) {
                    // Only a top-level child with that exact name that is not a directory is kept;
                    // a directory with that name is still removed, and deeper levels use the
                    // one-argument deleteFile, which has no exception.
                    if (child.equals(exceptionFile)) {
                        if (!(new File(path, child)).isDirectory()) {
                            continue;
                        }
                    }
                    deleteFile(path + File.separator + child);
                }
            } else {
                success = file.delete();
            }
        }
        if (success) {
            Log.i("Delete", path);
        } else {
            Log.e("Cannot Delete", path);
        }
    }

    /**
     * Lower-cases the path first, so ".PDF" matches ".pdf". The codes are 1 html, 2 docx, 3 pptx,
     * 4 pdf, 5 jpg or jpeg, and 100 for anything else, so the initial 0 is never returned.
     */
    static int determineFileType(String filepath) {
        filepath = filepath.toLowerCase();
        int type = 0;
        if (filepath.endsWith(".pdf")) {
            type = 4;
        } else if (filepath.endsWith(".html")) {
            type = 1;
        } else if (filepath.endsWith(".docx")) {
            type = 2;
        } else if (filepath.endsWith(".pptx")) {
            type = 3;
        } else if (filepath.endsWith(".jpg") || filepath.endsWith(".jpeg")) {
            type = 5;
        } else {
            type = 100;
        }
        return type;
    }

    /**
     * Adds 0.5 before the int cast to round to the nearest pixel: 3dp at density 2.625 is 7.875,
     * plus 0.5 is 8.375, giving 8 where plain truncation would give 7.
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int spToPx(Context context, float sp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (sp / scale);
    }

    /**
     * Treats null and the text "null" in any case, such as "NULL", as missing and returns an empty
     * string; any other value, including whitespace, comes back unchanged.
     */
    public static String convertNull2EmptyString(String original) {
        if (original == null || original.equalsIgnoreCase("null")) {
            return new String("");
        }
        return original;
    }

    /**
     * The keyboard is requested only if the view accepted focus; when requestFocus returns false
     * nothing happens.
     */
    public static void showSoftKeyboard(Activity activity, View view) {
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager)
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Uses the view's application window token, so any view in the activity's window will do; a
     * missing input method service is skipped.
     */
    public static void hideSoftKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }

    /**
     * Returns whole seconds since the epoch, with integer division dropping milliseconds: 1 500 ms
     * gives 1.
     */
    public static long convertDatetime2Long(Date date) {
        return date.getTime() / 1000;
    }

    /**
     * Expects milliseconds, not the seconds that convertDatetime2Long returns, and formats day
     * first in the default locale and time zone.
     */
    public static String convertTimestamp2DateString(long timestamp) {
        Date datetimeInstant = new Date(timestamp);
        Log.i("datetimeInstant", DateFormat.getDateTimeInstance().format(datetimeInstant));
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
        return sdf.format(datetimeInstant);
    }

    /**
     * Takes milliseconds. The "Hongkong" zone id fixes the output to Hong Kong time whatever the
     * device zone is; otherwise the device default zone is used.
     */
    public static String convertTimeToString(long timestamp, boolean isHongKongTimezone) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        if (isHongKongTimezone) {
            sdf.setTimeZone(TimeZone.getTimeZone("Hongkong"));
        } else {
            sdf.setTimeZone(TimeZone.getDefault());
        }
        Date datetimeInstant = new Date(timestamp);
        return sdf.format(datetimeInstant);
    }

    /**
     * Prefixes the counter and a dot, then parses the whole string as HTML; from API 24 the
     * compact mode flag is passed, while older versions use the one-argument call.
     */
    public static Spanned convertQuestionText(int counter, String rawText) {
        String questionText = counter + ". " + rawText;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(questionText, Html.FROM_HTML_MODE_COMPACT);
        } else {
            return Html.fromHtml(questionText);
        }
    }

    /**
     * Schedules one upload about 15 minutes ahead. Below API 21 it sets a wake-up alarm for
     * UploadEvaluationService; otherwise it schedules a JobScheduler job for
     * UploadEvaluationJobService that needs any network.
     */
    public static void scheduleUploadEvaluation(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            long timeNow = (new GregorianCalendar()).getTimeInMillis();
            // 1000 * 60 * 15 is 900 000 ms, fifteen minutes of wall-clock time after now.
            long scheduleMills = timeNow + (1000 * 60 * 15);

            Intent intent = new Intent(context, UploadEvaluationService.class);
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmMgr != null) {
                // Setting an alarm for an equal PendingIntent (same service intent, request code
                // 101) replaces the earlier alarm, so repeated calls leave one pending upload.
                alarmMgr.set(AlarmManager.RTC_WAKEUP, scheduleMills,
                        PendingIntent.getService(context, 101, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                Log.i("scheduleAlarm", "alarm Scheduled at " + Function.convertTimestamp2DateString(scheduleMills));
            } else {
                Log.e("schedule alarm", "alarmManager is NULL");
            }
        } else {
            Log.i("Job Scheduler", "Scheduled at " + Function.convertTimestamp2DateString
                    ((new GregorianCalendar()).getTimeInMillis() + (1000 * 60 * 15)));
            ComponentName componentName = new ComponentName(context, UploadEvaluationJobService.class);
            // Job id 101 must match cancelScheduleUploadEvaluation; scheduling again with the same
            // id replaces any pending job.
            JobInfo.Builder builder = new JobInfo.Builder(101, componentName);
            builder.setMinimumLatency(1000 * 60 * 15);  // wait at least
            // The job may run from 900 000 ms after scheduling, and is forced at 920 000 ms, 20
            // seconds later, even if the network condition is not met.
            builder.setOverrideDeadline( (1000 * 60 * 15) + 20000); // maximum delay
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            builder.setRequiresDeviceIdle(false);
            builder.setRequiresCharging(false); // we don't care if the device is charging or not
            JobScheduler jobScheduler;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                jobScheduler = context.getSystemService(JobScheduler.class);
            } else {
                jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            }
            if (jobScheduler != null) {
                jobScheduler.schedule(builder.build());
            }
        }
    }

    /**
     * Undoes scheduleUploadEvaluation on the same API split: it cancels job 101, or cancels the
     * alarm whose PendingIntent has request code 101 and the same service intent.
     */
    public static void cancelScheduleUploadEvaluation(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler jobScheduler;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                jobScheduler = context.getSystemService(JobScheduler.class);
            } else {
                jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            }
            if (jobScheduler != null) {
                jobScheduler.cancel(101);
                Log.i("Schedule", "Cancel success");
            }
        } else {
            // The same service intent that scheduleUploadEvaluation set the alarm with
            Intent intent = new Intent(context, UploadEvaluationService.class);
            PendingIntent pendingIntent = PendingIntent.getService(context, 101, intent, 0);

            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmMgr != null) {
                alarmMgr.cancel(pendingIntent);
                Log.i("AlarmReceiver", "Cancel Alarm Success");
            }
        }
    }

    /* Format the evaluation score to 2 digits after decimal point
    *  and cut off any 0s at the end of string */
    static String convertEvaluationScore(double rawString) {
        // Locale.US keeps the separator a dot, and %.2f rounds half up: 3.456 gives "3.46"; 3.5
        // gives "3.50", then "3.5"; 4.0 gives "4.00", then "4.", then "4"; 10.0 keeps its inner
        // zero as "10".
        String formattedScore = String.format(Locale.US, "%.2f", rawString);

        // If the number is an integer, do not keep the decimal point.
        if (formattedScore.contains(".")) {
            // The regex replace all 0 character at the end of string
            // Then the regex replace the decimal point character at the end of string
            String cleanedScore = formattedScore.replaceAll("0*$", "").replaceAll("\\.$", "");
            return cleanedScore;
        } else {
            return formattedScore;
        }
    }

    /**
     * Reads a file from the app's private files directory line by line; a missing file or a read
     * error is logged and yields an empty string, as an empty file does.
     */
    public static String readFromFile(Context context, String filename) {
        String ret = "";

        try {
            InputStream inputStream = context.openFileInput(filename);

            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString ;
                StringBuilder stringBuilder = new StringBuilder();

                // readLine strips line terminators, so "\n" is added back after each line; any
                // non-empty result therefore ends with a newline, even if the file did not.
                while ((receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append(receiveString);
                    stringBuilder.append("\n");
                }

                inputStream.close();
                ret = stringBuilder.toString();
            }
        }
        catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        }

        return ret;
    }

    /**
     * MODE_PRIVATE replaces any existing content instead of appending; try-with-resources closes
     * and flushes the writer, and failures are only logged.
     */
    public static void writeToFile(Context context, String filename, String data) {
        try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(filename, Context.MODE_PRIVATE))) {
            outputStreamWriter.write(data);
        }
        catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    /**
     * Turns a reply timestamp in the getCurrentDateTime format into an age label in the largest
     * unit that fits: 90 000 ms gives "1 min", 7 200 000 ms gives "2 hour", and 90 000 000 ms
     * gives "1 day".
     */
    static String convertForumReplyTime(Date currentTime, String replyDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TRADITIONAL_CHINESE);
        try {
            Date date = sdf.parse(replyDate);
            long diff = currentTime.getTime() - date.getTime();
            // Integer division truncates, so 59 999 ms is "59s" and 3 599 999 ms is "59 min".
            if (diff < 1000 * 60) {
                return String.format(Locale.US, "%ds", diff / 1000);
            } else if (diff < 1000 * 60 * 60) {
                return String.format(Locale.US, "%d min", diff / (1000 * 60));
            } else if (diff < 1000 * 60 * 60 * 24) {
                return String.format(Locale.US, "%d hour", diff / (1000 * 60 * 60));
            } else {
                return String.format(Locale.US, "%d day", diff / (1000 * 60 * 60 * 24));
            }
        } catch (Exception e) {
            // A reply date that fails to parse is returned unchanged as the label.
            return replyDate;
        }
    }

    /**
     * Newlines become <br/> before the [img] replacement, so each segment is a single line when it
     * runs. The reluctant (.*?) ends each image at its own [/img].
     */
    static String[] convertForumContent(String rawContent) {
        // Splits the post at [quote] markers, then converts each piece: [b] pairs become <b> tags,
        // newlines become <br/>, and [img] blocks become size-limited <img> tags. The array from
        // splitQuoteContent is changed in place and returned.
        String[] listQuoteContent = splitQuoteContent(rawContent);
        Log.i("Content: ", rawContent);
        for (int p=0; p<listQuoteContent.length; p++) {
            Log.i("String " + p, listQuoteContent[p]);

            listQuoteContent[p] = convertSquareBracketToHtml(listQuoteContent[p], "b");
            listQuoteContent[p] = listQuoteContent[p].replaceAll("\\n", "<br/>");
            listQuoteContent[p] = listQuoteContent[p].replaceAll("\\[img](.*?)\\[/img]",
                    "<img src='$1' style='max-width:100%; max-height: 300px;' />");

            Log.i("list " + p, listQuoteContent[p]);
        }
        return listQuoteContent;
    }

    /**
     * Recurses on the text after the first [quote], joins the text before it onto the last piece
     * that call returned, and splits that at its first [/quote]. So "a[quote]b[/quote]c" gives
     * {"ab", "c"}, and text without [quote] comes back as one piece.
     */
    private static String[] splitQuoteContent(String rawString) {
        List<String> list = new LinkedList<>();
        if (rawString.contains("[quote]")) {
            String s1 = rawString.substring(0, rawString.indexOf("[quote]"));
            list.addAll(Arrays.asList(splitQuoteContent(
                    rawString.substring(rawString.indexOf("[quote]") + "[quote]".length()))));
            String s2 = s1 + list.get(list.size() - 1);
            if (s2.contains("[/quote]")) {
                list.remove(list.size() - 1);

                String s3 = s2.substring(0, s2.indexOf("[/quote]"));
                list.add(s3);
                String s4 = s2.substring(s2.indexOf("[/quote]") + "[/quote]".length());
                list.add(s4);
            } else {
                // an unclosed quote keeps the whole string as it is, once
                list.clear();
                list.add(rawString);
            }
        } else {
            return new String[]{rawString};
        }
        return stringList2Array(list);
    }

    private static String[] stringList2Array(List<String> list) {
        String[] newList = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            newList[i] = list.get(i);
        }
        return newList;
    }

    /**
     * Replaces a [x]...[/x] pair with <x>...</x>. The rest of the string is handled recursively
     * before the first closing tag is matched, so "x[b]y[/b]z" becomes "x<b>y</b>z".
     */
    private static String convertSquareBracketToHtml(String rawString, String characterPattern) {
        String front = '[' + characterPattern + ']';
        String back = "[/" + characterPattern + ']';
        String pattern = characterPattern;
        if (rawString.contains(front)) {
            String s1 = rawString.substring(0, rawString.indexOf(front));
            // pattern.length() + 2 skips the opening tag with both brackets, 3 characters for "b";
            // the closing tag below needs + 3 for its extra slash.
            String s2 = rawString.substring(rawString.indexOf(front) + pattern.length() + 2);
            String s3 = s1 + '<' + pattern + '>' + convertSquareBracketToHtml(s2, pattern);
            // Without a closing tag, s3 is discarded and the input is returned unchanged, so a
            // lone [b] stays as plain text.
            if (s3.contains(back)) {
                s1 = s3.substring(0, s3.indexOf(back));
                s2 = s3.substring(s3.indexOf(back) + pattern.length() + 3);
                rawString = String.format(
                        Locale.US,
                        "%s</%s>%s",
                        s1, pattern, s2);
            }
        }
        return rawString;
    }

    /**
     * Reads a dimension resource already converted to whole pixels for this context's display; the
     * input is a resource id, not a dp value.
     */
    static int dp2dx(Context context, int resId) {
        return context.getResources().getDimensionPixelSize(resId);
    }
}
