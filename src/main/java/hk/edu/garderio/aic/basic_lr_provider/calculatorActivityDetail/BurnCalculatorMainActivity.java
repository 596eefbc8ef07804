/*
 * Runs a three-page burn calculator: an input page and front and back body diagrams, switched from
 * a bottom navigation bar, with one fragment per page held in fragmentList and found again in the
 * fragment manager by its tag. The paint methods take a View, as click handlers do, and pass a
 * body-part number to whichever diagram page currentPage says is showing. takeScreenShot checks
 * the storage write permission, explains or requests it, and then savePicture draws the three
 * pages into one side-by-side image, writes it to the public pictures folder, posts a notification
 * that opens it and starts a viewer. getFrontBodyBurnPercentage and getBackBodyBurnPercentage let
 * other classes in the package read the two diagram pages' results.
 */
package hk.edu.garderio.aic.basic_lr_provider.calculatorActivityDetail;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import hk.edu.garderio.aic.basic_lr_provider.Function;
import hk.edu.garderio.aic.basic_lr_provider.R;
import hk.edu.garderio.aic.basic_lr_provider.supportClass.ScreenshotUtils;
import hk.edu.garderio.aic.basic_lr_provider.view.BottomNavigationViewHelper;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

public class BurnCalculatorMainActivity extends AppCompatActivity {
    /**
     * Slots 0 to 2 hold the input, front body and back body pages, filled in onCreate; the tag
     * array has the same length so index i of both refers to the same page.
     */
    private Fragment[] fragmentList = new Fragment[4];
    private String[] fragmentTagList = new String[fragmentList.length];

    /**
     * -1 means no page is shown yet, so the first displayView(0) is not skipped by its same-page
     * check; the paint methods act only when this is 1 or 2.
     */
    private int currentPage = -1;

    BottomNavigationView navigation;
    /**
     * Static, so the count carries over between instances of this activity in the same process;
     * each save adds 1000 to it to get a notification id that differs from the previous saves'.
     */
    private static int saveCount = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_burn_calculator);

        navigation = findViewById(R.id.navigation);
        // Maps the three menu items to pages 0, 1 and 2; returning false for any other item leaves
        // the selection unchanged.
        navigation.setOnNavigationItemSelectedListener(item -> {
            switch (item.getItemId()) {
                case R.id.navigation_input:
                    displayView(0);
                    return true;
                case R.id.navigation_front_body:
                    displayView(1);
                    return true;
                case R.id.navigation_back_body:
                    displayView(2);
                    return true;
                default:
                    return false;
            }
        });
        BottomNavigationViewHelper.disableShiftMode(navigation);

        // New page instances are made on every create; the loop below swaps in any the manager
        // restored, so the array and the manager refer to the same objects.
        fragmentList[0] = new BurnCalculatorInputFragment();
        fragmentList[1] = new BurnCalculatorFrontBodyFragment();
        fragmentList[2] = new BurnCalculatorBackBodyFragment();

        // The tags come from string resources and are the only key used to find pages in the
        // manager, so changing these strings changes which restored pages are found.
        fragmentTagList[0] = getString(R.string.text_burn_calculator_input);
        fragmentTagList[1] = getString(R.string.text_burn_calculator_front_body);
        fragmentTagList[2] = getString(R.string.text_burn_calculator_back_body);
        // After a recreation the manager has restored the pages that were added: those are the
        // ones shown, so they are the ones used.
        for (int i = 0; i < fragmentList.length; i++) {
            if (getFragmentManager().findFragmentByTag(fragmentTagList[i]) != null) {
                fragmentList[i] = getFragmentManager().findFragmentByTag(fragmentTagList[i]);
            }
        }
        // Because currentPage starts at -1 this always runs, so the input page is the one shown
        // after a create, even after a recreation.
        displayView(0);
    }

    /**
     * Shows the page at index (0 input, 1 front, 2 back), adding it on first use, and hides every
     * other page already added, so pages keep their state while hidden.
     */
    private void displayView(int index) {
        // Reselecting the page already shown does nothing, which also avoids re-notifying the
        // input page.
        if (index == currentPage) {
            return;
        }

        Function.hideSoftKeyboard(this, navigation);

        // Set before the transactions so the paint methods already target the new page.
        currentPage = index;

        FragmentManager fm = getFragmentManager();

        // A page already added is only shown again. Only the input page is notified on re-show;
        // the first add does not call notifyIsShowing, nor does a page restored after a
        // recreation whose view is not made yet: it notifies itself as it makes it.
        if (fm.findFragmentByTag(fragmentTagList[index]) != null) {
            fm.beginTransaction().show(fm.findFragmentByTag(fragmentTagList[index])).commit();
            // The input page is reached through the array, not the manager, so this relies on the
            // array holding the same instance the manager shows.
            if (index == 0 && fragmentList[0].getView() != null) {
                ((BurnCalculatorInputFragment) fragmentList[0]).notifyIsShowing();
            }
        } else {
            // Added with its tag so later calls find it by tag and show it instead of adding it
            // again.
            fm.beginTransaction().add(R.id.frameLayout, fragmentList[index], fragmentTagList[index]).commit();
        }

        // Hide every other page that has already been added
        for (int i = 0; i < fragmentList.length; ++i) {
            if (index != i && fm.findFragmentByTag(fragmentTagList[i]) != null) {
                fm.beginTransaction().hide(fm.findFragmentByTag(fragmentTagList[i])).commit();
            }
        }
    }

    /**
     * Delegates to the front body page held in slot 1; the array's contents are whatever that page
     * returns.
     */
    double[] getFrontBodyBurnPercentage() {
        return ((BurnCalculatorFrontBodyFragment)fragmentList[1]).getBurnPercentage();
    }

    double[] getBackBodyBurnPercentage() {
        return ((BurnCalculatorBackBodyFragment)fragmentList[2]).getBurnPercentage();
    }

    /**
     * Body-part number 1 goes to the front or back page, whichever is showing; on the input page
     * nothing happens.
     */
    public void paintHead(View view) {
        if (currentPage == 1) {
            ((BurnCalculatorFrontBodyFragment)fragmentList[currentPage]).paintBodyPart(1);
        } else if (currentPage == 2) {
            ((BurnCalculatorBackBodyFragment)fragmentList[currentPage]).paintBodyPart(1);
        }
    }

    /**
     * Number 2 is shared by the front and back pages, as are 1, 3 and 7 to 18.
     */
    public void paintNeck(View view) {
        if (currentPage == 1) {
            ((BurnCalculatorFrontBodyFragment)fragmentList[currentPage]).paintBodyPart(2);
        } else if (currentPage == 2) {
            ((BurnCalculatorBackBodyFragment)fragmentList[currentPage]).paintBodyPart(2);
        }
    }

    public void paintTorso(View view) {
        if (currentPage == 1) {
            ((BurnCalculatorFrontBodyFragment)fragmentList[currentPage]).paintBodyPart(3);
        } else if (currentPage == 2) {
            ((BurnCalculatorBackBodyFragment)fragmentList[currentPage]).paintBodyPart(3);
        }
    }

    /**
     * Number 6 exists only on the front page, so this acts only when page 1 is showing.
     */
    public void paintPerineum(View view) {
        if (currentPage == 1) {
            ((BurnCalculatorFrontBodyFragment) fragmentList[1]).paintBodyPart(6);
        }
    }

    /**
     * Numbers 4 and 5 exist only on the back page, so the buttock handlers act only when page 2 is
     * showing.
     */
    public void paintButtockLeft(View view) {
        if (currentPage == 2) {
            ((BurnCalculatorBackBodyFragment)fragmentList[2]).paintBodyPart(4);
        }
    }

    public void paintButtockRight(View view) {
        if (currentPage == 2) {
            ((BurnCalculatorBackBodyFragment)fragmentList[2]).paintBodyPart(5);
        }
    }

    /**
     * The limb handlers pair up with odd numbers for left and even for right: upper arm 7/8,
     * forearm 9/10, hand 11/12, thigh 13/14, lower leg 15/16, foot 17/18.
     */
    public void paintUpperArmLeft(View view) {
        if (currentPage == 1) {
            ((BurnCalculatorFrontBodyFragment)fragmentList[currentPage]).paintBodyPart(7);
        } else if (currentPage == 2) {
            ((BurnCalculatorBackBodyFragment)fragmentList[currentPage]).paintBodyPart(7);
        }
    }

    public void paintUpperArmRight(View view) {
        if (currentPage == 1) {
            ((BurnCalculatorFrontBodyFragment)fragmentList[currentPage]).paintBodyPart(8);
        } else if (currentPage == 2) {
            ((BurnCalculatorBackBodyFragment)fragmentList[currentPage]).paintBodyPart(8);
        }
    }

    public void paintForearmLeft(View view) {
        if (currentPage == 1) {
            ((BurnCalculatorFrontBodyFragment)fragmentList[currentPage]).paintBodyPart(9);
        } else if (currentPage == 2) {
            ((BurnCalculatorBackBodyFragment)fragmentList[currentPage]).paintBodyPart(9);
        }
    }

    public void paintForearmRight(View view) {
        if (currentPage == 1) {
            ((BurnCalculatorFrontBodyFragment)fragmentList[currentPage]).paintBodyPart(10);
        } else if (currentPage == 2) {
            ((BurnCalculatorBackBodyFragment)fragmentList[currentPage]).paintBodyPart(10);
        }
    }

    public void paintHandLeft(View view) {
        if (currentPage == 1) {
            ((BurnCalculatorFrontBodyFragment)fragmentList[currentPage]).paintBodyPart(11);
        } else if (currentPage == 2) {
            ((BurnCalculatorBackBodyFragment)fragmentList[currentPage]).paintBodyPart(11);
        }
    }

    public void paintHandRight(View view) {
        if (currentPage == 1) {
            ((BurnCalculatorFrontBodyFragment)fragmentList[currentPage]).paintBodyPart(12);
        } else if (currentPage == 2) {
            ((BurnCalculatorBackBodyFragment)fragmentList[currentPage]).paintBodyPart(12);
        }
    }

    public void paintThighLeft(View view) {
        if (currentPage == 1) {
            ((BurnCalculatorFrontBodyFragment)fragmentList[currentPage]).paintBodyPart(13);
        } else if (currentPage == 2) {
            ((BurnCalculatorBackBodyFragment)fragmentList[currentPage]).paintBodyPart(13);
        }
    }

    public void paintThighRight(View view) {
        if (currentPage == 1) {
            ((BurnCalculatorFrontBodyFragment)fragmentList[currentPage]).paintBodyPart(14);
        } else if (currentPage == 2) {
            ((BurnCalculatorBackBodyFragment)fragmentList[currentPage]).paintBodyPart(14);
        }
    }

    public void paintLowerLegLeft(View view) {
        if (currentPage == 1) {
            ((BurnCalculatorFrontBodyFragment)fragmentList[currentPage]).paintBodyPart(15);
        } else if (currentPage == 2) {
            ((BurnCalculatorBackBodyFragment)fragmentList[currentPage]).paintBodyPart(15);
        }
    }

    public void paintLowerLegRight(View view) {
        if (currentPage == 1) {
            ((BurnCalculatorFrontBodyFragment)fragmentList[currentPage]).paintBodyPart(16);
        } else if (currentPage == 2) {
            ((BurnCalculatorBackBodyFragment)fragmentList[currentPage]).paintBodyPart(16);
        }
    }

    public void paintFootLeft(View view) {
        if (currentPage == 1) {
            ((BurnCalculatorFrontBodyFragment)fragmentList[currentPage]).paintBodyPart(17);
        } else if (currentPage == 2) {
            ((BurnCalculatorBackBodyFragment)fragmentList[currentPage]).paintBodyPart(17);
        }
    }

    public void paintFootRight(View view) {
        if (currentPage == 1) {
            ((BurnCalculatorFrontBodyFragment)fragmentList[currentPage]).paintBodyPart(18);
        } else if (currentPage == 2) {
            ((BurnCalculatorBackBodyFragment)fragmentList[currentPage]).paintBodyPart(18);
        }
    }

    /**
     * Clears only the diagram page now showing; the other diagram page keeps its painting.
     */
    public void clearAllPaint(View view) {
        if (currentPage == 1) {
            ((BurnCalculatorFrontBodyFragment)fragmentList[currentPage]).clearAllPaint();
        } else if (currentPage == 2) {
            ((BurnCalculatorBackBodyFragment)fragmentList[currentPage]).clearAllPaint();
        }
    }

    /**
     * Saves nothing unless the input page has a view; a diagram page whose view was never made is
     * replaced by its blank drawable, so the image can still be built before both diagrams were
     * opened.
     */
    private void savePicture() {
        View viewInput = fragmentList[0].getView();
        View viewFront = fragmentList[1].getView();
        View viewBack = fragmentList[2].getView();

        if (viewInput != null) {
            // Each page image is also written to the app's files directory under a fixed name, so
            // every save overwrites the last one there.
            Bitmap bitmapInput = ScreenshotUtils.getBitmapFromScrollView(viewInput.findViewById(R.id.scrollView));
            ScreenshotUtils.store(bitmapInput, "DemoInput.jpg", getFilesDir());

            Bitmap bitmapFront;
            if (viewFront != null) {
                bitmapFront = ScreenshotUtils.getBitmapFromView(viewFront.findViewById(R.id.ivFrontBody));
            } else {
                bitmapFront = BitmapFactory.decodeResource(getResources(), R.drawable.burns_calculator_front_body);
            }
            ScreenshotUtils.store(bitmapFront, "DemoFront.jpg", getFilesDir());

            Bitmap bitmapBack;
            if (viewBack != null) {
                bitmapBack = ScreenshotUtils.getBitmapFromView(viewBack.findViewById(R.id.ivFrontBody));
            } else {
                bitmapBack = BitmapFactory.decodeResource(getResources(), R.drawable.burns_calculator_back_body);
            }
            ScreenshotUtils.store(bitmapBack, "DemoBack.jpg", getFilesDir());

            // Combine input, front body and back body side by side
            Bitmap bitmap;
            // 40 px is added to the total width; the back image is drawn 20 px in from the right,
            // which leaves a 20 px gap between front and back and a 20 px right margin, with no
            // gap between input and front.
            int buffer = 40;
            Canvas canvas;
            // The height is the larger of the input and front heights, and both diagrams are
            // centred on the front image's height: an input 800 px tall and a front 600 px tall
            // give an 800 px image with the diagrams drawn 100 px down.
            bitmap = Bitmap.createBitmap(
                    bitmapInput.getWidth() + bitmapFront.getWidth() + bitmapBack.getWidth() + buffer,
                    (bitmapInput.getHeight() >= bitmapFront.getHeight()) ? bitmapInput.getHeight() : bitmapFront.getHeight(),
                    Bitmap.Config.ARGB_8888
            );
            canvas = new Canvas(bitmap);
            int color = Color.WHITE;
            // White fills the gaps and the areas above and below the shorter images.
            canvas.drawColor(color);

            canvas.drawBitmap(bitmapInput, 0, 0, null);
            canvas.drawBitmap(bitmapFront, bitmapInput.getWidth(), (bitmap.getHeight() - bitmapFront.getHeight()) / 2.0f, null);
            canvas.drawBitmap(bitmapBack, bitmap.getWidth() - bitmapBack.getWidth() - buffer / 2, (bitmap.getHeight() - bitmapFront.getHeight()) / 2.0f, null);

            Calendar calendar = Calendar.getInstance();
            File path;
            // The combined image goes to the shared pictures folder, unlike the page images above,
            // so it stays visible outside the app.
            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // Fields are year, month, day, then hour, minute, second and millisecond.
            // Calendar.MONTH is zero-based, hence + 1. Locale.US keeps ASCII digits in the file
            // name.
            String filename = String.format(Locale.US, "burn_calculator_%d%02d%02d_%02d%02d%02d%03d.jpg", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND), calendar.get(Calendar.MILLISECOND));
            Log.i("External Absolute", path.getAbsolutePath());
            Log.i("External Path", path.getPath());

            ScreenshotUtils.store(bitmap, filename, path);

            // The authority is the package name plus ".provider", which has to match a
            // FileProvider the app declares, and the file path is rebuilt from the same folder and
            // name that were just written.
            Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", new File(path + File.separator + filename));
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // Lets whichever app handles the view intent read the content URI without any storage
            // permission of its own.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "image/jpg");
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

            // This channel id replaces the one passed to the builder's constructor, because
            // setChannelId sets the same field later, so notifications go to channel "result".
            String channelID = "result";
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "burn_calculator")
                    .setSmallIcon(R.drawable.ic_calculator)
                    .setLargeIcon(bitmap)
                    .setContentTitle(getString(R.string.text_burn_calculator))
                    .setContentText(getString(R.string.text_burn_calculator_save_success))
                    .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap))
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setChannelId(channelID)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);

            // Channels exist only from Android O; the channel must exist before notify, and
            // creating it again with the same id on later saves does not make a second one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = "burn_calculator";
                String description = "Saved picture - Burn calculator";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel(channelID, name, importance);
                channel.setDescription(description);
                NotificationManager notificationManager = getSystemService(NotificationManager.class);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(channel);
                    // A new id per save means earlier notifications stay instead of being
                    // replaced.
                    notificationManager.notify(saveCount + 1000, builder.build());
                } else {
                    Log.e("GG", "cannot show notification");
                }
            } else {
                // Before Android O no channel is needed, so the notification is posted directly.
                NotificationManagerCompat.from(this).notify(saveCount + 1000, builder.build());
            }
            ++saveCount;

            // The viewer is opened at once as well as through the notification.
            startActivity(intent);
            Log.i("takeScreenShot", "Success");
        }
    }

    /**
     * Saves at once when the write permission is already granted; otherwise either explains why
     * and offers the app settings, or asks for the permission with request code 102, whose answer
     * reaches onRequestPermissionsResult.
     */
    public void takeScreenShot(View view) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.permission_request);
                builder.setMessage(R.string.text_burn_calculator_request_permission_share);
                // OK only opens this app's settings page; saving does not start again on return,
                // the user has to tap again.
                builder.setPositiveButton(R.string.text_ok, (dialog, which) -> {
                    Intent permissionRequestIntent = new Intent();
                    permissionRequestIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    permissionRequestIntent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(permissionRequestIntent);
                });
                // Cancel only closes the dialog.
                builder.setNegativeButton(R.string.text_cancel, (dialog, which) -> {
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        102);
            }
        } else {
            savePicture();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Saves only for request code 102 when the permission was granted.
        if (requestCode == 102 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            savePicture();
        }
    }
}
