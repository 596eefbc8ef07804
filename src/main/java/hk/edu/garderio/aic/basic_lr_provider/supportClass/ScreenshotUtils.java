package hk.edu.garderio.aic.basic_lr_provider.supportClass;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Draws views into bitmaps and saves bitmaps as JPEG files.
 */
public class ScreenshotUtils {

    /**
     * The whole scrolled content, not only the part on screen.
     */
    public static Bitmap getBitmapFromScrollView(ScrollView scrollView) {
        View content = scrollView.getChildAt(0);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, scrollView.getWidth()), Math.max(1, content.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        content.draw(canvas);
        return bitmap;
    }

    public static Bitmap getBitmapFromView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Creates the directory when missing; a failed write is only logged.
     */
    public static void store(Bitmap bitmap, String filename, File directory) {
        directory.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(directory, filename))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e("ScreenshotUtils", "Cannot store " + filename, e);
        }
    }
}
