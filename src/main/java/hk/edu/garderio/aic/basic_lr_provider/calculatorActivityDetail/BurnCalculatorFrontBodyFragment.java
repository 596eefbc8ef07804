/*
 * Lets the user mark burned skin on a front-view body picture and reports what fraction of each
 * body region's pixels is marked. onCreateView starts a worker thread that runs initializeData.
 * That method either parses a cached classification from burn_calculator_front.txt or sorts the
 * drawable's pixels into transparent, black outline and white body, files white pixels into
 * sixteen region index lists using density-specific geometry tests, and writes the cache. Finger
 * strokes (paintColor) and whole-region fills (paintBodyPart) turn white pixels of the shared
 * pixels array into markedColor under the fragment's monitor, then copy the array into newBmp.
 * getBurnPercentage and calculateBurnPercentage count marked pixels per list, using region codes
 * 1-3 and 6-18, the same codes paintBodyPart takes.
 */
package hk.edu.garderio.aic.basic_lr_provider.calculatorActivityDetail;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.edu.garderio.aic.basic_lr_provider.Function;
import hk.edu.garderio.aic.basic_lr_provider.R;

import java.util.LinkedList;
import java.util.List;

/**
 * The instance's own monitor is the single lock shared by the synchronized paintColor and the
 * synchronized block in paintBodyPart, since that lambda's this is the fragment.
 */
public class BurnCalculatorFrontBodyFragment extends Fragment {
    private Context context;

    private TextView tv;
    /**
     * Row-major ARGB buffer behind newBmp, where pixel (x, y) sits at width * y + x. After
     * classification it holds 0, Color.BLACK or Color.WHITE, and painting adds markedColor. Every
     * paint step copies the whole array back into newBmp.
     */
    int[] pixels;
    Bitmap newBmp;
    private ImageView ivFrontBody;
    LinearLayout loadingView;

    /**
     * Set by the worker thread once the pixels, the lists and the touch listener are in place;
     * getBurnPercentage returns zeros until then.
     */
    boolean isReady = false;

    /**
     * -1 means no earlier point of the current stroke is known, so the next touch paints a single
     * dab without interpolating a line.
     */
    int previousDrawPixelX = -1;
    int previousDrawPixelY = -1;

    /**
     * Each list holds row-major indexes into pixels for one region. A pixel from the drawable goes
     * into at most one list: the first test in dividePart that matches it.
     */
    List<Integer> headIndex = new LinkedList<>();
    List<Integer> neckIndex = new LinkedList<>();
    List<Integer> torsoIndex = new LinkedList<>();
    List<Integer> perineumIndex = new LinkedList<>();

    List<Integer> upperArmLeft = new LinkedList<>();
    List<Integer> upperArmRight = new LinkedList<>();
    List<Integer> forearmLeft = new LinkedList<>();
    List<Integer> forearmRight = new LinkedList<>();
    List<Integer> handLeft = new LinkedList<>();
    List<Integer> handRight = new LinkedList<>();

    List<Integer> thighLeft = new LinkedList<>();
    List<Integer> thighRight = new LinkedList<>();
    List<Integer> lowerLegLeft = new LinkedList<>();
    List<Integer> lowerLegRight = new LinkedList<>();
    List<Integer> footLeft = new LinkedList<>();
    List<Integer> footRight = new LinkedList<>();

    /**
     * One shared array, refilled and returned by every getBurnPercentage call, so callers holding
     * an earlier result see it change.
     */
    double[] burnPercentage = new double[16];

    /**
     * Dab radius in bitmap pixels. The base of 8 is multiplied by the clamped density in
     * initializeData.
     */
    int strokeWidth = 8;

    /**
     * Holds DisplayMetrics.density clamped to MAX_SCALE. Its exact value (1.5, 2, 3 or anything
     * else) picks which coordinate set every region test uses.
     */
    float scaledDensity;
    final int MAX_SCALE = 3;
    /**
     * 0.75 at density 1.5 and 1 otherwise. It shrinks the coordinates written for density 2 to the
     * 1.5 picture, so x 220 becomes 165.
     */
    float imgCompareRatio = 1;

    /**
     * View size in pixels, captured by the global layout listener; both stay 0 until the first
     * layout with a non-zero width.
     */
    int imageViewY, imageViewX;

    /**
     * Number of white body pixels, counted during classification or while reading the cache; it is
     * the denominator of the on-screen ratio.
     */
    int totalAvailablePixel = 0;
    /**
     * Pixels turned to markedColor since the last clearAllPaint. Only white pixels are recoloured,
     * so no pixel is counted twice.
     */
    int markedPixel = 0;
    /**
     * As a signed int this colour (0xFFC96246) is below 0xFFCCCCCC, so the lightness test in
     * paintColor rejects it and painted pixels are never re-marked.
     */
    int markedColor = Color.rgb(201, 98, 70);


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The hosting activity; initializeData and paintBodyPart later cast it to Activity to post
        // work to the UI thread.
        context = getActivity();
        final ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_burn_calculator_front_body, container, false);

        loadingView = (LinearLayout) rootView.findViewById(R.id.loadingView);


        ivFrontBody = (ImageView) rootView.findViewById(R.id.ivFrontBody);
        tv = (TextView) rootView.findViewById(R.id.tv);

        // Decoding, classifying every pixel and the file work run off the UI thread; the loading
        // view stays until initializeData posts back.
        new Thread(() -> initializeData()).start();

        return rootView;
    }

    /**
     * Fills slot k with the marked fraction (0 to 1, not a percent) of one region. For example,
     * 300 marked pixels out of 1200 in the head list put 0.25 in slot 0. Before isReady is set,
     * every slot is 0.
     */
    public double[] getBurnPercentage() {
        if (!isReady) {
            for (int i = 0; i < burnPercentage.length; i++) {
                burnPercentage[i] = 0;
            }
        } else {
            // Codes 4 and 5 have no list here, so slots 0-2 take codes 1-3, and slot n for n of 3
            // or more takes code n + 3.
            burnPercentage[0] = calculateBurnPercentage(1);
            burnPercentage[1] = calculateBurnPercentage(2);
            burnPercentage[2] = calculateBurnPercentage(3);
            burnPercentage[3] = calculateBurnPercentage(6);
            burnPercentage[4] = calculateBurnPercentage(7);
            burnPercentage[5] = calculateBurnPercentage(8);
            burnPercentage[6] = calculateBurnPercentage(9);
            burnPercentage[7] = calculateBurnPercentage(10);
            burnPercentage[8] = calculateBurnPercentage(11);
            burnPercentage[9] = calculateBurnPercentage(12);
            burnPercentage[10] = calculateBurnPercentage(13);
            burnPercentage[11] = calculateBurnPercentage(14);
            burnPercentage[12] = calculateBurnPercentage(15);
            burnPercentage[13] = calculateBurnPercentage(16);
            burnPercentage[14] = calculateBurnPercentage(17);
            burnPercentage[15] = calculateBurnPercentage(18);
        }

        return burnPercentage;
    }

    private void initializeData() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Log.i("Density", metrics.scaledDensity + " " + metrics.densityDpi);

        // The drawable is scaled by the screen density alone; the font scale leaves it as it is.
        scaledDensity = metrics.density;
        // Density is capped at 3. The compound assignment then truncates 8 × density to an int: 12
        // at 1.5, 16 at 2, 21 at 2.625, and 24 at 3 or above.
        if (scaledDensity > MAX_SCALE) scaledDensity = MAX_SCALE;
        strokeWidth *= scaledDensity <= MAX_SCALE ? scaledDensity : MAX_SCALE;

        // Only exactly 1.5 shrinks the density-2 coordinates; other densities keep a ratio of 1.
        if (scaledDensity == 1.5) imgCompareRatio = 0.75f;

        // An empty cache string sends classification to the drawable. Otherwise the cache is
        // parsed, and readPresetData itself falls back to the drawable when the version line does
        // not match.
        String presetData = Function.readFromFile(context, "burn_calculator_front.txt");

        if (presetData.isEmpty()) {
            readFromImage();
        } else {
            readPresetData(presetData);
        }

        // Touch coordinates are used directly as bitmap pixel coordinates, with no scaling between
        // the view and the bitmap.
        ivFrontBody.setOnTouchListener((v, event) -> {
            // Lifting the finger forgets the previous point, so the next press does not draw a
            // line joining it to the last stroke.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                previousDrawPixelX = -1;
                previousDrawPixelY = -1;
                return false;
            }
            // Leaving the view also breaks the stroke, so a finger that re-enters elsewhere does
            // not paint a line across the gap.
            if (event.getX() < 0 || event.getX() >= imageViewX) {
                previousDrawPixelX = -1;
                previousDrawPixelY = -1;
                return false;
            } else if (event.getY() < 0 || event.getY() >= imageViewY) {
                previousDrawPixelX = -1;
                previousDrawPixelY = -1;
                return false;
            }

            int x = (int) event.getX();
            int y = (int) event.getY();
            // The old point is copied before the fields are overwritten, because the interpolation
            // below needs both ends.
            int prevX = previousDrawPixelX, prevY = previousDrawPixelY;

            previousDrawPixelX = x;
            previousDrawPixelY = y;

            Log.i("Location", x + ", " + y);
            paintColor(x, y);

            // Fast moves would leave gaps between dabs, so points spaced about half a stroke width
            // apart are painted between the previous and current positions. Only MOVE events with
            // a known previous point qualify.
            if (event.getAction() == MotionEvent.ACTION_MOVE && prevX >= 0) {
                int interpolation = 2;
                double tmp = Math.pow(x - prevX, 2) + Math.pow(y - prevY, 2);
                double distanceLine = Math.sqrt(tmp);
                // strokeWidth / 2 is integer division, so width 21 gives a spacing of 10. Example
                // at width 16: a 40-pixel move gives 40 / 8 = 5 points.
                int numPoint = (int) (distanceLine / (strokeWidth / 2));
                if (numPoint > 0) {
                    double xInterPoint = (x - prevX) / (double) numPoint;
                    double yInterPoint = (y - prevY) / (double) numPoint;
                    Log.i("distanceLine", numPoint + ", " + xInterPoint + ", " + yInterPoint + ", " + distanceLine);
                    int jump = 1;
                    // At density 2 or less only every second interpolation point is painted, each
                    // advancing two steps.
                    if (scaledDensity <= 2) jump = interpolation;

                    // Stops before the last step because (x, y) was already painted. In the
                    // 40-pixel example along x with jump 2, the steps are 8 each and dabs land at
                    // prevX + 16 and prevX + 32, then the loop ends at i = 4.
                    for (int i = 0; i < numPoint - 1; i += jump) {
                        // prevX and prevY are ints, so the compound assignment truncates each
                        // added offset before the dab.
                        prevX += xInterPoint * jump;
                        prevY += yInterPoint * jump;
                        paintColor(prevX, prevY);
                    }
                }
            }
            // Refreshes the counter text after each touch event.
            showMarkAndTotalPixel();
            return true;
        });

        // Set before the UI work is posted, so getBurnPercentage may compute while the loading
        // view is still showing.
        isReady = true;
        ((Activity) context).runOnUiThread(() -> {
            // The view shows newBmp itself; later paints change that bitmap's pixels and only need
            // invalidate to appear.
            ivFrontBody.setImageBitmap(newBmp);
            // Until the layout pass that the bitmap brings, imageViewX and imageViewY are 0, and
            // the touch bounds check rejects every touch; registered any earlier, the listener
            // could take the size of the still empty view, and a page restored hidden is laid out
            // empty until it is shown. It removes itself once it has a size, so the size is
            // captured only once.
            ivFrontBody.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            Log.i("Image View", ivFrontBody.getWidth() + " " + ivFrontBody.getHeight());
                            imageViewX = ivFrontBody.getWidth();
                            imageViewY = ivFrontBody.getHeight();
                            if (imageViewX > 0) ivFrontBody.getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                        }
                    });
            ((ViewGroup) loadingView.getParent()).removeView(loadingView);
        });
    }

    /**
     * The ratio divides by totalAvailablePixel, which is counted while classifying the drawable or
     * reading the cache.
     */
    private void showMarkAndTotalPixel() {
        // Float division, so 500 marked of 2000 shows "Marked 500/2000(25.0%)". With both counts 0
        // the percentage prints NaN.
        tv.setText("Marked " + markedPixel + "/" + totalAvailablePixel + "("
                + ((float) markedPixel / totalAvailablePixel) * 100 + "%)");
    }

    /**
     * Builds the white, black and transparent picture from the drawable, fills the region lists
     * and saves the cache.
     */
    private void readFromImage() {
        //------------------old image---------------------------------------
        Bitmap oldBit = BitmapFactory.decodeResource(context.getResources(), R.drawable.burns_calculator_front_body);

        // output bitmap:
        newBmp = Bitmap.createBitmap(oldBit.getWidth(), oldBit.getHeight(), Bitmap.Config.ARGB_8888);
        // pixel information from old image:
        pixels = new int[oldBit.getHeight() * oldBit.getWidth()];
        Log.i("oldBit.getHeight()", oldBit.getHeight() + "");
        Log.i("oldBit.getWidth()", oldBit.getWidth() + "");
        // Copies the whole decoded bitmap into pixels, row by row, with stride equal to the width.
        oldBit.getPixels(pixels, 0, oldBit.getWidth(), 0, 0,
                oldBit.getWidth(), oldBit.getHeight());

        boolean available;
        // The per-row available flag ends up true exactly when the current pixel became white, so
        // dividePart runs for every white pixel and for no other.
        for (int i = 0; i < oldBit.getHeight(); i++) {
            available = false;
            for (int j = 0; j < oldBit.getWidth(); j++) {
                // light opaque pixels become white body area, other visible pixels black outline,
                // the rest transparent
                int pixelColor = pixels[(oldBit.getWidth() * i) + j];

                if (!available) {
                    // Fully transparent pixels, and any with alpha below 64, become 0.
                    if (pixelColor != 0 && Color.alpha(pixelColor) >= 64) {
                        // The signed compare passes opaque colours whose packed RGB is at least
                        // 0xCCCCCC, with red deciding first. So 0xFFCCCCCC and 0xFFD00000 pass,
                        // while 0xFFCBFFFF fails and becomes black.
                        if (pixelColor >= 0xFFCCCCCC && Color.alpha(pixelColor) >= 255) {
                            pixels[(oldBit.getWidth() * i) + j] = Color.WHITE;
                            totalAvailablePixel++;
                            available = true;
                        } else {
                            pixels[(oldBit.getWidth() * i) + j] = Color.BLACK;
                        }
                    } else {
                        pixels[(oldBit.getWidth() * i) + j] = 0;
                    }
                } else {
                    if (pixelColor != 0 && Color.alpha(pixelColor) >= 64) {
                        if (pixelColor >= 0xFFCCCCCC && Color.alpha(pixelColor) >= 255) {
                            pixels[(oldBit.getWidth() * i) + j] = Color.WHITE;
                            totalAvailablePixel++;
                        } else {
                            pixels[(oldBit.getWidth() * i) + j] = Color.BLACK;
                            available = false;
                        }
                    } else {
                        pixels[(oldBit.getWidth() * i) + j] = 0;
                        available = false;
                    }
                }
                if (available) {
                    // Stores the row-major index, the same form that paintBodyPart,
                    // calculateBurnPercentage and clearPixelIndex use to address pixels.
                    dividePart(j, i, (oldBit.getWidth() * i) + j);
                }
            }
        }
        // The classified array becomes the displayed picture; oldBit is read only up to this
        // point.
        newBmp.setPixels(pixels, 0, newBmp.getWidth(), 0, 0,
                newBmp.getWidth(), newBmp.getHeight());
        // Runs before any painting, so the cache holds only 0, black and white.
        writeAllPresetData();
    }

    /**
     * Expects "version 2", then region lines ("head 10 11 …"), then "pixel W H", then one line per
     * row of space-separated ARGB ints.
     */
    private void readPresetData(String s) {
        String[] lines = s.split("\\n");
        // Any other first line is treated as stale: the drawable is classified again, which
        // overwrites the cache.
        if (!lines[0].equalsIgnoreCase("version 2")) {
            readFromImage();
            return;
        }

        int firstLineOfPixel = -1;

        int i = 1;
        for (; i < lines.length; i++) {
            String line = lines[i];

            if (line.startsWith("pixel")) {
                firstLineOfPixel = i;
                break;
            }

            // Every line before the "pixel" header is handed to readPresetBodyIndex; unknown
            // headers are ignored there.
            readPresetBodyIndex(line);
        }

        // Header tokens are "pixel", width and height, so "pixel 440 800" gives a 352000-entry
        // array.
        String[] pixelDetail = lines[firstLineOfPixel].split(" ");
        int width = Integer.parseInt(pixelDetail[1]);
        int height = Integer.parseInt(pixelDetail[2]);
        pixels = new int[width * height];

        i = firstLineOfPixel + 1;
        for (; i < lines.length; i++) {
            String line = lines[i];
            String[] pixel = line.split(" ");

            for (int j = 0; j < pixel.length; j++) {
                // "0" tokens are skipped because a new int array is already all zero.
                if (!pixel[j].equals("0")) {
                    // The row offset uses this line's token count as the width, which equals W for
                    // files produced by writeAllPresetData.
                    pixels[((i - firstLineOfPixel - 1) * pixel.length) + j] =
                            Integer.parseInt(pixel[j]);
                    // the body's pixels are the white ones, as the drawable's classification
                    // counted them
                    if (pixels[((i - firstLineOfPixel - 1) * pixel.length) + j] == Color.WHITE) {
                        // Color.WHITE is -1, so only tokens reading -1 add to the total, matching
                        // the white pixels counted by the drawable path.
                        totalAvailablePixel++;
                    }
                }
            }
        }

        // A fresh mutable bitmap receives the cached pixels; the region lists came from the file,
        // so dividePart is not run on this path.
        newBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        newBmp.setPixels(pixels, 0, width, 0, 0,
                width, height);
    }

    /**
     * Appends each number after the header word to that region's list; a line with the header
     * alone adds nothing.
     */
    private void readPresetBodyIndex(String line) {
        String[] string = line.split(" ");
        List<Integer> listNeedToAdd = null;
        switch (string[0]) {
            case "head":
                listNeedToAdd = headIndex;
                break;
            case "neck":
                listNeedToAdd = neckIndex;
                break;
            case "torso":
                listNeedToAdd = torsoIndex;
                break;
            case "perineum":
                listNeedToAdd = perineumIndex;
                break;
            case "upper_arm_left":
                listNeedToAdd = upperArmLeft;
                break;
            case "upper_arm_right":
                listNeedToAdd = upperArmRight;
                break;
            case "forearm_left":
                listNeedToAdd = forearmLeft;
                break;
            case "forearm_right":
                listNeedToAdd = forearmRight;
                break;
            case "hand_left":
                listNeedToAdd = handLeft;
                break;
            case "hand_right":
                listNeedToAdd = handRight;
                break;
            case "thigh_left":
                listNeedToAdd = thighLeft;
                break;
            case "thigh_right":
                listNeedToAdd = thighRight;
                break;
            case "lower_leg_left":
                listNeedToAdd = lowerLegLeft;
                break;
            case "lower_leg_right":
                listNeedToAdd = lowerLegRight;
                break;
            case "foot_left":
                listNeedToAdd = footLeft;
                break;
            case "foot_right":
                listNeedToAdd = footRight;
                break;
            default:
                return;
        }

        for (int j = 1; j < string.length; j++) {
            // Integer.parseInt throws NumberFormatException on a token that is not a whole number.
            listNeedToAdd.add(Integer.parseInt(string[j]));
        }
    }

    /**
     * Serialises the format readPresetData expects. A width-3 picture [0, -1, -1, 0, 0, -1] ends
     * as "pixel 3 2\n0 -1 -1\n0 0 -1", with no trailing newline.
     */
    private void writeAllPresetData() {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("version ").append(2).append("\n");

        addIndexToString(stringBuilder, "head", headIndex);
        addIndexToString(stringBuilder, "neck", neckIndex);
        addIndexToString(stringBuilder, "torso", torsoIndex);
        addIndexToString(stringBuilder, "perineum", perineumIndex);
        addIndexToString(stringBuilder, "upper_arm_left", upperArmLeft);
        addIndexToString(stringBuilder, "upper_arm_right", upperArmRight);
        addIndexToString(stringBuilder, "forearm_left", forearmLeft);
        addIndexToString(stringBuilder, "forearm_right", forearmRight);
        addIndexToString(stringBuilder, "hand_left", handLeft);
        addIndexToString(stringBuilder, "hand_right", handRight);
        addIndexToString(stringBuilder, "thigh_left", thighLeft);
        addIndexToString(stringBuilder, "thigh_right", thighRight);
        addIndexToString(stringBuilder, "lower_leg_left", lowerLegLeft);
        addIndexToString(stringBuilder, "lower_leg_right", lowerLegRight);
        addIndexToString(stringBuilder, "foot_left", footLeft);
        addIndexToString(stringBuilder, "foot_right", footRight);

        stringBuilder.append("pixel ").append(newBmp.getWidth())
                .append(" ").append(newBmp.getHeight()).append("\n");

        // A newline goes before each index that starts a row (i % width == 0) and a space before
        // every other index except the first.
        for (int i = 0; i < pixels.length; i++) {
            if (i > 0) {
                if (i % newBmp.getWidth() == 0) {
                    stringBuilder.append("\n");
                } else {
                    stringBuilder.append(" ");
                }
            }
            stringBuilder.append(pixels[i]);
        }

        // Same file name that initializeData reads, so the next fragment instance takes the cached
        // path.
        Function.writeToFile(context, "burn_calculator_front.txt", stringBuilder.toString());
    }

    /**
     * Writes one "header i1 i2 …" line; an empty list still writes the header and a newline.
     */
    private void addIndexToString(StringBuilder stringBuilder, String header, List<Integer> index) {
        stringBuilder.append(header);
        for (int i : index) {
            stringBuilder.append(" ").append(i);
        }
        stringBuilder.append("\n");
    }

    private int[] getDefaultPresetPixel() {
        if (scaledDensity == 1.5) {

        } else if (scaledDensity > 2) {

        } else if (scaledDensity == 2) {

        }

        return new int[5];
    }

    /**
     * Tests run in a fixed order and the first match wins. Later tests are loose (isForearmRight
     * is only x < 140 at density 2) and depend on earlier regions having claimed their pixels.
     * White pixels that match nothing stay in no list but still count in totalAvailablePixel.
     */
    private void dividePart(int x, int y, int index) {
        if (isHead(x, y)) {
            headIndex.add(index);
        } else if (isNeck(x, y)) {
            neckIndex.add(index);
        } else if (isTorso(x, y)) {
            torsoIndex.add(index);
        } else if (isPerineum(x, y)) {
            perineumIndex.add(index);
        } else if (isUpperArmLeft(x, y)) {
            upperArmLeft.add(index);
        } else if (isUpperArmRight(x, y)) {
            upperArmRight.add(index);
        } else if (isForearmLeft(x, y)) {
            forearmLeft.add(index);
        } else if (isForearmRight(x, y)) {
            forearmRight.add(index);
        } else if (isHandLeft(x, y)) {
            handLeft.add(index);
        } else if (isHandRight(x, y)) {
            handRight.add(index);
        } else if (isThighLeft(x, y)) {
            thighLeft.add(index);
        } else if (isThighRight(x, y)) {
            thighRight.add(index);
        } else if (isLowerLegLeft(x, y)) {
            lowerLegLeft.add(index);
        } else if (isLowerLegRight(x, y)) {
            lowerLegRight.add(index);
        } else if (isFootLeft(x, y)) {
            footLeft.add(index);
        } else if (isFootRight(x, y)) {
            footRight.add(index);
        }
    }

    /**
     * Marks every white pixel within strokeWidth of (x, y). At width 16, a touch at (100, 200)
     * scans x 84-116 and y 184-215, clipped to the bitmap.
     */
    private synchronized void paintColor(int x, int y) {
        int left, right, top, bottom;
        left = (x - strokeWidth >= 0) ? x - strokeWidth : 0;
        right = (x + strokeWidth <= newBmp.getWidth()) ? x + strokeWidth : newBmp.getWidth();
        top = (y - strokeWidth >= 0) ? y - strokeWidth : 0;
        bottom = (y + strokeWidth <= newBmp.getHeight()) ? y + strokeWidth : newBmp.getHeight();

        // Squared radius, compared against squared distances so no square root is needed: 16 gives
        // 256.
        double distance = Math.pow(strokeWidth, 2);
        distance = Math.round(distance);
        for (int i = top; i < bottom; i++) {
            for (int j = left; j <= right; j++) {
                if ((newBmp.getWidth() * i) + j < pixels.length) {
                    int pixelColor = pixels[(newBmp.getWidth() * i) + j];

                    if (j >= left && j <= right) {
                        // Only light opaque pixels qualify, which after classification means
                        // white; black outline, transparent and marked pixels are left alone.
                        if (pixelColor != markedColor && pixelColor != 0 && pixelColor >= 0xFFCCCCCC &&
                                Color.alpha(pixelColor) >= 255) {
                            if (j == x || i == y || Math.pow(j - x, 2) + Math.pow(i - y, 2) <= distance) {
                                pixels[(newBmp.getWidth() * i) + j] = markedColor;
                                markedPixel++;
                            }
                        }
                    }
                }
            }
        }

        // Each dab copies the entire array into the bitmap, not just the changed square.
        newBmp.setPixels(pixels, 0, newBmp.getWidth(), 0, 0,
                newBmp.getWidth(), newBmp.getHeight());

        // Callers here are the touch listener, which runs on the UI thread where invalidate must
        // be called.
        ivFrontBody.invalidate();
    }

    /**
     * Marks all still-white pixels of one region on a worker thread. It takes the same codes as
     * calculateBurnPercentage: 1-3 and 6-18.
     */
    public void paintBodyPart(int part) {
        new Thread(() -> {
                    List<Integer> list = null;
                    switch (part) {
                        case 1:
                            list = headIndex;
                            break;
                        case 2:
                            list = neckIndex;
                            break;
                        case 3:
                            list = torsoIndex;
                            break;
                        case 6:
                            list = perineumIndex;
                            break;
                        case 7:
                            list = upperArmLeft;
                            break;
                        case 8:
                            list = upperArmRight;
                            break;
                        case 9:
                            list = forearmLeft;
                            break;
                        case 10:
                            list = forearmRight;
                            break;
                        case 11:
                            list = handLeft;
                            break;
                        case 12:
                            list = handRight;
                            break;
                        case 13:
                            list = thighLeft;
                            break;
                        case 14:
                            list = thighRight;
                            break;
                        case 15:
                            list = lowerLegLeft;
                            break;
                        case 16:
                            list = lowerLegRight;
                            break;
                        case 17:
                            list = footLeft;
                            break;
                        case 18:
                            list = footRight;
                            break;
                    }

                    // Codes without a list, such as 4 or 5, return without painting or updating
                    // the text.
                    if (list == null) return;

                    // The lock keeps a finger's dabs (paintColor) out while the part is painted.
                    synchronized (this) {
                        for (int i : list) {
                            // Pixels already marked by a finger are skipped, so markedPixel is not
                            // counted twice.
                            if (pixels[i] == Color.WHITE) {
                                pixels[i] = markedColor;
                                markedPixel++;
                            }
                        }

                        newBmp.setPixels(pixels, 0, newBmp.getWidth(), 0, 0,
                                newBmp.getWidth(), newBmp.getHeight());
                    }

                    ((Activity) context).runOnUiThread(() -> {
                        // View updates must run on the UI thread, so the repaint and the counter
                        // refresh are posted there after the lock is released.
                        ivFrontBody.invalidate();
                        showMarkAndTotalPixel();
                    });
                }

        ).start();


    }

    /**
     * Three coordinate sets: density 1.5 or 2 (density-2 coordinates times imgCompareRatio),
     * exactly 3 (literal pixels), and any other density (small coordinates times imgCompareRatio,
     * which is 1 there).
     */
    private boolean isHead(int x, int y) {
        if (scaledDensity == 1.5 || scaledDensity == 2) {
            // Every row down to 99 is head, then ever narrower centred steps follow the chin; at
            // density 1.5 the first bound is 99 × 0.75 = 74.25.
            if (y <= 99 * imgCompareRatio)
                return true;
            else if (x >= 200 * imgCompareRatio && x <= 244 * imgCompareRatio && y <= 102 * imgCompareRatio)
                return true;
            else if (x >= 204 * imgCompareRatio && x <= 240 * imgCompareRatio && y <= 104 * imgCompareRatio)
                return true;
            else if (x >= 206 * imgCompareRatio && x <= 236 * imgCompareRatio && y <= 106 * imgCompareRatio)
                return true;
            else if (x >= 212 * imgCompareRatio && x <= 232 * imgCompareRatio && y <= 108 * imgCompareRatio)
                return true;
            else if (x >= 218 * imgCompareRatio && x <= 228 * imgCompareRatio && y <= 110 * imgCompareRatio)
                return true;
        } else if (scaledDensity == MAX_SCALE) {
            // At density 3 the coordinates are literal pixels, with no ratio applied.
            if (y <= 148)
                return true;
            else if (x >= 305 && x <= 379 && y <= 150)
                return true;
            else if (x >= 307 && x <= 376 && y <= 155)
                return true;
            else if (x >= 309 && x <= 370 && y <= 159)
                return true;
            else if (x >= 316 && x <= 366 && y <= 162)
                return true;
            else if (x >= 325 && x <= 360 && y <= 165)
                return true;
            else if (x >= 327 && x <= 358 && y <= 168)
                return true;
            else if (x >= 334 && x <= 354 && y <= 171)
                return true;
        } else {
            // Reached by densities such as 1, 2.625 or anything else not exactly 1.5, 2 or 3.
            if (y <= 47 * imgCompareRatio)
                return true;
            else if (x >= 98 * imgCompareRatio && x <= 118 * imgCompareRatio && y <= 49 * imgCompareRatio)
                return true;
            else if (x >= 101 * imgCompareRatio && x <= 116 * imgCompareRatio && y <= 51 * imgCompareRatio)
                return true;
            else if (x >= 104 * imgCompareRatio && x <= 113 * imgCompareRatio && y <= 53 * imgCompareRatio)
                return true;
        }
        return false;
    }

    /**
     * A full-width band just below the head. Its top row overlaps the head's last row, and
     * dividePart gives that row to the head.
     */
    private boolean isNeck(int x, int y) {
        if (scaledDensity == MAX_SCALE) {
            if (y >= (148) && y <= (198)) {
                return true;
            }
        } else if (scaledDensity == 1.5 || scaledDensity == 2) {
            if (y >= 99 * imgCompareRatio && y <= 122 * imgCompareRatio)
                return true;
        } else {
            if (y > 47 * imgCompareRatio && y <= 61 * imgCompareRatio)
                return true;
        }

        return false;
    }

    /**
     * A rectangle whose lower part has both corners cut by sloped lines and a round notch cut from
     * the middle bottom.
     */
    private boolean isTorso(int x, int y) {
        if (scaledDensity != 1.5 && scaledDensity != 2) {
            if (scaledDensity == MAX_SCALE) {
                if (y >= (198) && y <= (548)) {
                    return x >= (215) && x <= 456;
                } else if (y <= (590) && x >= 215 && x <= 456) {
                    // lower corners are cut diagonally, the middle bottom by a circle
                    if (x <= (292)) {
                        if (292 == x) return y <= 591f;
                        return 43f / 70 <= (591f - y) / (292 - x);
                    } else if (x >= (380)) {
                        if (380 == x) return y <= 591f;
                        return 43f / -78 >= (591f - y) / (380 - x);
                    } else if (y <= 570) {
                        return true;
                    } else {
                        return Math.sqrt(Math.pow(336 - x, 2) + Math.pow(615 - y, 2)) >= 45;
                    }
                }
            } else {
                // The notch is a circle of radius 15 centred 15 pixels below row 186, midway
                // between leftX and rightX.
                float leftX = 92 * imgCompareRatio, rightX = 124 * imgCompareRatio, bottomY = 192 * imgCompareRatio;
                if (y < 61 * imgCompareRatio || y > bottomY)
                    return false;
                else if (y <= 175 * imgCompareRatio) {
                    return x >= 69 * imgCompareRatio && x <= 144 * imgCompareRatio;
                } else if (x < 72 * imgCompareRatio || x > 144 * imgCompareRatio) {
                    return false;
                } else {
                    if (x <= leftX) {
                        if (leftX == x) return y <= bottomY;
                        return (bottomY - 184 * imgCompareRatio) / (leftX - 72 * imgCompareRatio) <= (bottomY - y) / (leftX - x);
                    } else if (x >= rightX) {
                        if (rightX == x) return y <= bottomY;
                        return (bottomY - 184 * imgCompareRatio) / (rightX - 144 * imgCompareRatio) >= (bottomY - y) / (rightX - x);
                    } else if (y <= 186 * imgCompareRatio) {
                        return true;
                    } else {
                        return Math.sqrt(Math.pow((rightX + leftX) / 2f - x, 2) + Math.pow(186 * imgCompareRatio + 15 - y, 2)) >= 15;
                    }
                }
            }
        } else {
            // At density 2 the body spans x 140-298 down to row 360. Below that, corner cuts meet
            // at bottomY 394.
            float leftX = 194 * imgCompareRatio, rightX = 248 * imgCompareRatio, bottomY = 394 * imgCompareRatio;
            if (y <= 122 * imgCompareRatio || y >= bottomY)
                return false;
            else if (y <= 360 * imgCompareRatio) {
                return x >= 140 * imgCompareRatio && x <= 298 * imgCompareRatio;
            } else if (x < 140 * imgCompareRatio || x > 298 * imgCompareRatio) {
                return false;
            } else {
                if (x <= leftX) {
                    if (leftX == x) return y <= bottomY;
                    // Keeps pixels above the line from (194, 394) through (148, 360), slope 34 /
                    // 46 ≈ 0.74 at density 2. (190, 385) gives 9 / 4 = 2.25 and stays torso; (170,
                    // 385) gives 9 / 24 = 0.375 and is cut.
                    return (bottomY - 360 * imgCompareRatio) / (leftX - 148 * imgCompareRatio) <= (bottomY - y) / (leftX - x);
                } else if (x >= rightX) {
                    if (rightX == x) return y <= bottomY;
                    // Mirror of the left corner: the denominator is negative for x > rightX, so a
                    // larger drop relative to the run keeps the pixel.
                    return (bottomY - 360 * imgCompareRatio) / (rightX - 292 * imgCompareRatio) >= (bottomY - y) / (rightX - x);
                } else if (y <= 380 * imgCompareRatio) {
                    return true;
                } else {
                    // At density 2 the notch is a circle of radius 30 centred at (221, 410);
                    // pixels inside it are not torso.
                    return Math.sqrt(Math.pow((rightX + leftX) / 2f - x, 2) + Math.pow(380 * imgCompareRatio + 30 - y, 2)) >= 30;
                }
            }
        }

        return false;
    }

    /**
     * A central vertical strip; only pixels the head, neck and torso did not claim reach this
     * test, so it covers what lies below the torso.
     */
    private boolean isPerineum(int x, int y) {
        if (scaledDensity != 1.5 && scaledDensity != 2) {
            if (scaledDensity == MAX_SCALE) {
                if (y <= (685)) {
                    if (x >= 290 && x <= 386)
                        return true;
                }
            } else {
                if (y <= 218 * imgCompareRatio) {
                    if (x >= 92 * imgCompareRatio && x <= 120 * imgCompareRatio)
                        return true;
                }
            }
        } else {
            if (y <= 445 * imgCompareRatio) {
                if (x >= 190 * imgCompareRatio && x <= 250 * imgCompareRatio)
                    return true;
            }
        }

        return false;
    }

    /**
     * Covers the low-x side of the picture. Rows down to 265 are taken whole; below them a sloped
     * cut keeps the pixels above the line.
     */
    private boolean isUpperArmRight(int x, int y) {
        if (scaledDensity == 1.5 || scaledDensity == 2) {
            if (x >= 90 * imgCompareRatio && x < 140 * imgCompareRatio) {
                if (y <= 265 * imgCompareRatio)
                    return true;
                else if ((140 * imgCompareRatio) == x) {
                    return y <= 290 * imgCompareRatio;
                } else {
                    // The threshold is (265 - 290) / (90 - 140) = 0.5 at density 2; (120, 275)
                    // gives 15 / 20 = 0.75 and stays arm.
                    return (265 * imgCompareRatio - 290 * imgCompareRatio) / (90 * imgCompareRatio - 140 * imgCompareRatio)
                            <= (290 * imgCompareRatio - y) / (140 * imgCompareRatio - x);
                }
            }
        } else if (scaledDensity == MAX_SCALE) {
            if (x >= (135) && x < (215)) {
                if (y <= (408))
                    return true;
                else if (214f == x) {
                    return y <= 445f;
                } else {
                    // 0.46835443 is (445 - 408) / (214 - 135) = 37 / 79, the slope from (135, 408)
                    // to (214, 445).
                    return 0.46835443f <= (445f - y) / (214f - x);
                }
            }
        } else {
            if (x < 70 * imgCompareRatio) {
                if (y <= 128 * imgCompareRatio)
                    return true;
                else if (67 * imgCompareRatio == x) {
                    return y <= 140 * imgCompareRatio;
                } else {
                    return (128 * imgCompareRatio - 140 * imgCompareRatio) / (44 * imgCompareRatio - 67 * imgCompareRatio)
                            <= (140 * imgCompareRatio - y) / (67 * imgCompareRatio - x);
                }
            }
        }

        return false;
    }

    /**
     * High-x counterpart of isUpperArmRight, with its own bounds and a slope of opposite sign.
     */
    private boolean isUpperArmLeft(int x, int y) {
        if (scaledDensity == 1.5 || scaledDensity == 2) {
            if (x > 298 * imgCompareRatio && x <= 355 * imgCompareRatio) {
                if (y <= 265 * imgCompareRatio)
                    return true;
                else if ((355 * imgCompareRatio) == x) {
                    return y <= 265 * imgCompareRatio;
                } else {
                    return (282 * imgCompareRatio - 265 * imgCompareRatio) / (315 * imgCompareRatio - 355 * imgCompareRatio)
                            <= (265 * imgCompareRatio - y) / (355 * imgCompareRatio - x);
                }
            }
        } else if (scaledDensity == MAX_SCALE) {
            if (x > 456 && x <= 542) {
                if (y <= (408))
                    return true;
                else if (545f == x) {
                    return y <= 407f;
                } else {
                    return -0.44615385f <= (407f - y) / (545f - x);
                }
            }
        } else {
            if (x >= 145 * imgCompareRatio && x <= 173 * imgCompareRatio) {
                if (y <= 130 * imgCompareRatio)
                    return true;
                else if ((173 * imgCompareRatio) == x) {
                    return y <= 130 * imgCompareRatio;
                } else {
                    return (141 * imgCompareRatio - 130 * imgCompareRatio) / (154 * imgCompareRatio - 173 * imgCompareRatio)
                            <= (130 * imgCompareRatio - y) / (173 * imgCompareRatio - x);
                }
            }
        }

        return false;
    }

    /**
     * Tested after both upper arms and the torso, so "x < 140" effectively means the low-x limb
     * below the upper arm, down to a sloped cut.
     */
    private boolean isForearmRight(int x, int y) {
        if (scaledDensity == 1.5 || scaledDensity == 2) {
            if (x < 140 * imgCompareRatio) {
                if (y <= 370 * imgCompareRatio)
                    return true;
                else if ((78 * imgCompareRatio) == x) {
                    return y <= 384 * imgCompareRatio;
                } else {
                    // Threshold (370 - 384) / (48 - 78) = 14 / 30 ≈ 0.47, a line through (78,
                    // 384).
                    return (370 * imgCompareRatio - 384 * imgCompareRatio) / (48 * imgCompareRatio - 78 * imgCompareRatio)
                            <= (384 * imgCompareRatio - y) / (78 * imgCompareRatio - x);
                }
            }

        } else if (scaledDensity == MAX_SCALE) {
            if (x < (215)) {
                if (y <= (568))
                    return true;
                else if (124f == x) {
                    return y <= 598f;
                } else {
                    return 0.6f <= (598f - y) / (124f - x);
                }
            }
        } else {
            if (x < 66 * imgCompareRatio) {
                if (y <= 180 * imgCompareRatio)
                    return true;
                else if ((39 * imgCompareRatio) == x) {
                    return y <= 189 * imgCompareRatio;
                } else {
                    return (180 * imgCompareRatio - 189 * imgCompareRatio) / (22 * imgCompareRatio - 39 * imgCompareRatio)
                            <= (189 * imgCompareRatio - y) / (39 * imgCompareRatio - x);
                }
            }
        }

        return false;
    }

    /**
     * High-x mirror, so the threshold is negative and the comparison flips to >=.
     */
    private boolean isForearmLeft(int x, int y) {
        if (scaledDensity == 1.5 || scaledDensity == 2) {
            if (x > 298 * imgCompareRatio) {
                if (y <= 370 * imgCompareRatio)
                    return true;
                else if ((360 * imgCompareRatio) == x) {
                    return y <= 388 * imgCompareRatio;
                } else {
                    return (370 * imgCompareRatio - 388 * imgCompareRatio) / (397 * imgCompareRatio - 360 * imgCompareRatio)
                            >= (388 * imgCompareRatio - y) / (360 * imgCompareRatio - x);
                }
            }

        } else if (scaledDensity == MAX_SCALE) {
            if (x > 456) {
                if (y <= (570))
                    return true;
                else if (560f == x) {
                    return y <= 595f;
                } else {
                    return -0.5f >= (595f - y) / (560f - x);
                }
            }
        } else {
            if (x > 153 * imgCompareRatio) {
                if (y <= 180 * imgCompareRatio)
                    return true;
                else if ((176 * imgCompareRatio) == x) {
                    return y <= 189 * imgCompareRatio;
                } else {
                    return (180 * imgCompareRatio - 189 * imgCompareRatio) / (194 * imgCompareRatio - 176 * imgCompareRatio)
                            >= (189 * imgCompareRatio - y) / (176 * imgCompareRatio - x);
                }
            }
        }

        return false;
    }

    /**
     * Whatever low-x pixel is left past x 74 at density 2, once the arm tests above have declined
     * it.
     */
    private boolean isHandRight(int x, int y) {
        if (scaledDensity == 1.5 || scaledDensity == 2) {
            if (x <= 74 * imgCompareRatio)
                return true;
        } else if (scaledDensity == MAX_SCALE) {
            if (x <= (111))
                return true;
        } else {
            if (x <= 33 * imgCompareRatio)
                return true;
        }

        return false;
    }

    private boolean isHandLeft(int x, int y) {
        if (scaledDensity == 1.5 || scaledDensity == 2) {
            if (x >= 368 * imgCompareRatio)
                return true;
        } else if (scaledDensity == MAX_SCALE) {
            if (x >= (576))
                return true;
        } else {
            if (x >= 182 * imgCompareRatio)
                return true;
        }

        return false;
    }

    /**
     * At density 2 column 220 matches neither side (right needs x ≤ 219, left x ≥ 221), so its
     * white pixels join no list.
     */
    private boolean isThighRight(int x, int y) {
        if (scaledDensity == 1.5 || scaledDensity == 2) {
            if (x <= 219 * imgCompareRatio && y <= 574 * imgCompareRatio)
                return true;
        } else if (scaledDensity == MAX_SCALE) {
            if (x <= (338) && y <= 880)
                return true;
        } else {
            if (x <= 107 && y <= 280)
                return true;
        }

        return false;
    }

    private boolean isThighLeft(int x, int y) {
        if (scaledDensity == 1.5 || scaledDensity == 2) {
            if (x >= 221 * imgCompareRatio && y < 574 * imgCompareRatio)
                return true;
        } else if (scaledDensity == MAX_SCALE) {
            if (x >= (339) && y < 880)
                return true;
        } else {
            if (x >= 108 * imgCompareRatio && y <= 280 * imgCompareRatio)
                return true;
        }

        return false;
    }

    /**
     * Rows the thigh tests left, down to 738 at density 2.
     */
    private boolean isLowerLegRight(int x, int y) {
        if (scaledDensity == 1.5 || scaledDensity == 2) {
            if (x <= 219 * imgCompareRatio && y < 738 * imgCompareRatio)
                return true;
        } else if (scaledDensity == MAX_SCALE) {
            if (x <= (338) && y < 1107)
                return true;
        } else {
            if (x <= 107 * imgCompareRatio && y <= 360 * imgCompareRatio)
                return true;
        }

        return false;
    }

    private boolean isLowerLegLeft(int x, int y) {
        if (scaledDensity == 1.5 || scaledDensity == 2) {
            if (x >= 221 * imgCompareRatio && y < 738 * imgCompareRatio)
                return true;
        } else if (scaledDensity == MAX_SCALE) {
            if (x >= (342) && y < 1107)
                return true;
        } else {
            if (x >= 108 * imgCompareRatio && y <= 360 * imgCompareRatio)
                return true;
        }

        return false;
    }

    /**
     * Everything on the low-x side from row 738 down at density 2.
     */
    private boolean isFootRight(int x, int y) {
        if (scaledDensity == 1.5 || scaledDensity == 2) {
            if (x <= 219 * imgCompareRatio && y >= 738 * imgCompareRatio)
                return true;
        } else if (scaledDensity == MAX_SCALE) {
            if (x <= (338) && y >= 1107)
                return true;
        } else {
            if (x <= 107 * imgCompareRatio && y >= 360 * imgCompareRatio)
                return true;
        }

        return false;
    }

    private boolean isFootLeft(int x, int y) {
        if (scaledDensity == 1.5 || scaledDensity == 2) {
            if (x >= 221 * imgCompareRatio && y >= 738 * imgCompareRatio)
                return true;
        } else if (scaledDensity == MAX_SCALE) {
            if (x >= (342) && y >= 1107)
                return true;
        } else {
            if (x >= 108 * imgCompareRatio && y >= 360 * imgCompareRatio)
                return true;
        }

        return false;
    }

    /**
     * Returns marked pixels over list size, for example 30 of 120 gives 0.25. An unknown code
     * returns 0, and an empty list gives 0 / 0.0, which is NaN.
     */
    double calculateBurnPercentage(int part) {
        List<Integer> list = null;
        int burnPixel = 0;
        switch (part) {
            case 1: // head
                list = headIndex;
                break;
            case 2: // neck
                list = neckIndex;
                break;
            case 3: // chest
                list = torsoIndex;
                break;
            case 6: // pelvis
                list = perineumIndex;
                break;
            case 7: // upper arm left
                list = upperArmLeft;
                break;
            case 8: // upper arm right
                list = upperArmRight;
                break;
            case 9: // lower arm left
                list = forearmLeft;
                break;
            case 10: // lower arm right
                list = forearmRight;
                break;
            case 11: // hand left
                list = handLeft;
                break;
            case 12: // hand right
                list = handRight;
                break;
            case 13: // thigh left
                list = thighLeft;
                break;
            case 14: // thigh right
                list = thighRight;
                break;
            case 15: // leg left
                list = lowerLegLeft;
                break;
            case 16: // leg right
                list = lowerLegRight;
                break;
            case 17: // foot left
                list = footLeft;
                break;
            case 18: // foot right
                list = footRight;
                break;
        }

        if (list == null) return 0;

        for (int i : list) {
            // Only markedColor counts; white, black and transparent entries add nothing.
            if (pixels[i] == markedColor) {
                burnPixel++;
            }
        }

        return burnPixel / (double) list.size();
    }

    /**
     * Restores every indexed pixel to white, the value each had when it was classified, and zeroes
     * the counter, then redraws once.
     */
    public void clearAllPaint() {
        clearPixelIndex(headIndex);
        clearPixelIndex(neckIndex);
        clearPixelIndex(torsoIndex);
        clearPixelIndex(perineumIndex);
        clearPixelIndex(upperArmLeft);
        clearPixelIndex(upperArmRight);
        clearPixelIndex(forearmLeft);
        clearPixelIndex(forearmRight);
        clearPixelIndex(handLeft);
        clearPixelIndex(handRight);
        clearPixelIndex(thighLeft);
        clearPixelIndex(thighRight);
        clearPixelIndex(lowerLegLeft);
        clearPixelIndex(lowerLegRight);
        clearPixelIndex(footLeft);
        clearPixelIndex(footRight);
        // Reset to zero rather than reduced, since every listed pixel was just made white.
        markedPixel = 0;

        newBmp.setPixels(pixels, 0, newBmp.getWidth(), 0, 0,
                newBmp.getWidth(), newBmp.getHeight());

        ivFrontBody.invalidate();
    }

    /**
     * Writes white whether or not the pixel was marked; the caller pushes the array into the
     * bitmap afterwards.
     */
    private void clearPixelIndex(List<Integer> list) {
        for (int i : list) {
            pixels[i] = Color.WHITE;
        }
    }


}
