/*
 * Shows a back-body outline bitmap on which a user marks burned skin, either by dragging a finger
 * or by filling a whole body part, and reports for each part the fraction of its pixels that are
 * marked. onCreateView starts a worker thread running initializeData. That thread picks
 * density-dependent sizes and fills the pixels array and the per-part index lists, either from a
 * cached text file or by scanning the drawable. It then attaches the touch listener and hands the
 * bitmap to the UI thread. The pixels array is the working model: every edit changes it and then
 * copies it whole into newBmp, while markedPixel and totalAvailablePixel feed the counter text.
 * getBurnPercentage, paintBodyPart and clearAllPaint reach the same array through the part lists.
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

public class BurnCalculatorBackBodyFragment extends Fragment {
    /**
     * Set to the hosting Activity in onCreateView. initializeData uses it from the worker thread
     * for resources and file access, and it is cast to Activity for runOnUiThread.
     */
    private Context context;

    private TextView tv;
    /**
     * The bitmap shown in ivBackBody; after each change to pixels the whole array is copied into
     * it with setPixels.
     */
    Bitmap newBmp;
    private ImageView ivBackBody;

    /**
     * Dropped from its parent once the bitmap is set, so it stays in the layout only while
     * initializeData runs.
     */
    LinearLayout loadingView;

    /**
     * Set by initializeData once the pixel data and part lists exist; until then getBurnPercentage
     * reports zeros instead of reading them.
     */
    boolean isReady = false;

    /**
     * -1 in both means no previous point; the touch listener sets this at gesture end or when a
     * touch leaves the view.
     */
    int previousDrawPixelX = -1;
    int previousDrawPixelY = -1;

    /**
     * ARGB values in row-major order, index y * width + x. After loading, every slot is
     * transparent (0), opaque black or white (0xffffffff), and painting turns white slots to
     * markedColor.
     */
    int[] pixels;

    /**
     * Width and height of the image view, 0 until the layout listener in initializeData records
     * them; the touch listener rejects points outside them.
     */
    int imageViewX, imageViewY;

    //Part index
    List<Integer> headIndex = new LinkedList<>();
    /**
     * Each list, with headIndex above, holds indices into pixels for one body part. dividePart
     * fills them from the scanned drawable, where each white pixel goes to at most one list, and
     * readPresetBodyIndex fills them from the cached file.
     */
    List<Integer> neckIndex = new LinkedList<>();
    List<Integer> torsoIndex = new LinkedList<>();
    List<Integer> buttockLeftIndex = new LinkedList<>();
    List<Integer> buttockRightIndex = new LinkedList<>();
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
     * One slot for each part id getBurnPercentage asks for: 1 to 5 and 7 to 18, as getPartIndex
     * has no id 6.
     */
    double[] burnPercentage = new double[17];

    /**
     * Radius, in bitmap pixels, of the disc paintColor marks; initializeData multiplies it once by
     * the capped density, so 8 becomes 12 at 1.5, 16 at 2 and 24 at 3.
     */
    int strokeWidth = 8;
    /**
     * Highest density with its own part bounds; larger densities are capped to it.
     */
    final int MAX_SCALE = 3;

    //Scale for 1.5
    float imgCompareRatio = 1;

    /**
     * DisplayMetrics.density capped at MAX_SCALE. The part tests compare it with exactly 1.5, 2
     * and 3; any other value, such as 2.625, takes their default bounds.
     */
    float scaledDensity;

    /**
     * Read by readFromImage to decide whether to write the cache file after scanning.
     */
    boolean saveOriginalPixel = false;

    /**
     * Number of white pixels found while loading, the denominator of the counter text.
     */
    int totalAvailablePixel = 0;
    /**
     * Pixels turned to markedColor by paintColor and paintBodyPart; clearAllPaint sets it back to
     * 0.
     */
    int markedPixel = 0;

    /**
     * Color.rgb(201, 98, 70) packs to 0xffc96246, which is below 0xffcccccc, so the white tests in
     * paintColor skip marked pixels and calculateBurnPercentage finds them by equality.
     */
    int markedColor = Color.rgb(201, 98,70);

    public BurnCalculatorBackBodyFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Stored for initializeData, which runs on the worker thread started below.
        context = getActivity();

        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_burn_calculator_back_body, container, false);

        loadingView = rootView.findViewById(R.id.loadingView);

        ivBackBody = (ImageView) rootView.findViewById(R.id.ivFrontBody);

        tv = rootView.findViewById(R.id.tv);

        // Decoding and scanning the drawable, or parsing the cache file, happens off the UI
        // thread; the layout is returned at once with loadingView shown.
        new Thread(() -> initializeData()).start();

        return rootView;
    }

    /**
     * Returns the shared burnPercentage array, refilled on every call, so a caller that keeps it
     * sees later calls overwrite it. Each slot is calculateBurnPercentage's fraction from 0 to 1,
     * not a value out of 100.
     */
    public double[] getBurnPercentage() {
        // Before initializeData finishes, the lists and pixels may not be filled, so the array is
        // zeroed instead.
        if (!isReady) {
            for (int i = 0; i < burnPercentage.length; i++) {
                burnPercentage[i] = 0;
            }

            return burnPercentage;
        }

        // Slots follow getPartIndex ids in order but skip id 6, so slot 5 holds id 7 and slot 16
        // holds id 18.
        burnPercentage[0] = calculateBurnPercentage(1);
        burnPercentage[1] = calculateBurnPercentage(2);
        burnPercentage[2] = calculateBurnPercentage(3);
        burnPercentage[3] = calculateBurnPercentage(4);
        burnPercentage[4] = calculateBurnPercentage(5);
        burnPercentage[5] = calculateBurnPercentage(7);
        burnPercentage[6] = calculateBurnPercentage(8);
        burnPercentage[7] = calculateBurnPercentage(9);
        burnPercentage[8] = calculateBurnPercentage(10);
        burnPercentage[9] = calculateBurnPercentage(11);
        burnPercentage[10] = calculateBurnPercentage(12);
        burnPercentage[11] = calculateBurnPercentage(13);
        burnPercentage[12] = calculateBurnPercentage(14);
        burnPercentage[13] = calculateBurnPercentage(15);
        burnPercentage[14] = calculateBurnPercentage(16);
        burnPercentage[15] = calculateBurnPercentage(17);
        burnPercentage[16] = calculateBurnPercentage(18);

        return burnPercentage;
    }

    private void initializeData() {

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        Log.i("Density", displayMetrics.scaledDensity + " " + displayMetrics.densityDpi);

        // The drawable is scaled by the screen density alone; the font scale leaves it as it is.
        scaledDensity = displayMetrics.density;

        //Cap the density at the largest supported scale
        if (scaledDensity > MAX_SCALE) {
            scaledDensity = MAX_SCALE;
        }

        // The compound assignment casts the float product back to int, e.g. 8 * 2.625 = 21.
        strokeWidth *= scaledDensity <= MAX_SCALE ? scaledDensity : MAX_SCALE;

        // 0.75 is 1.5 / 2, so at density 1.5 the part tests reuse their density-2 bounds scaled
        // down, e.g. the head limit 86 becomes 64.5; at every other density the ratio stays 1.
        if (scaledDensity == 1.5) {
            imgCompareRatio = 0.75f;
        }

        //Only save for density of 2 or lower
        saveOriginalPixel = scaledDensity <= 2;

        //Read part from file
        String fileContent = Function.readFromFile(context, "burn_calculator_back.txt");

        // An empty result sends loading to the drawable scan; readPresetData also falls back to
        // the scan when the first line is not "version 2". The cache records no density, so a
        // saved file is read as is at any density.
        if (fileContent.isEmpty()) {
            readFromImage();
        } else {
            readPresetData(fileContent);
        }

        // Each accepted touch marks a disc at the finger; during a drag it also marks discs along
        // the segment from the previous point, so a fast move leaves no gaps.
        ivBackBody.setOnTouchListener((view, event) -> {

            // Ending the gesture forgets the previous point, so the next drag does not connect to
            // this one.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                previousDrawPixelX = -1;
                previousDrawPixelY = -1;

                return false;
            }

            //Ignore touches outside the image view
            if (event.getX() < 0 || event.getX() >= imageViewX
                    || event.getY() < 0 || event.getY() >= imageViewY) {
                // Leaving the view breaks the stroke, so coming back inside starts fresh instead
                // of joining across the edge.
                previousDrawPixelX = -1;
                previousDrawPixelY = -1;

                return false;
            }

            // View coordinates go to paintColor unchanged, as bitmap pixel coordinates.
            int currentPixelX = (int) event.getX();
            int currentPixelY = (int) event.getY();

            // The previous point is copied before being replaced, because the interpolation below
            // walks from it to the current point.
            int referPixelX = previousDrawPixelX;
            int referPixelY = previousDrawPixelY;

            previousDrawPixelX = currentPixelX;
            previousDrawPixelY = currentPixelY;

            Log.i("Location", currentPixelX + ", " + currentPixelY);

            // The current point is painted on every accepted event, ACTION_DOWN included.
            paintColor(currentPixelX, currentPixelY);

            // Only a move with a known previous point interpolates; ACTION_DOWN just starts a new
            // stroke.
            if (event.getAction() == MotionEvent.ACTION_MOVE && referPixelX >= 0) {
                double distanceLine = Math.sqrt(Math.pow(currentPixelX - referPixelX, 2) + Math.pow(currentPixelY - referPixelY, 2));

                // Steps are half a stroke width apart, and strokeWidth / 2 is integer division.
                // With strokeWidth 16 and a 40-pixel move, 40 / 8 gives 5 steps, each 8 pixels
                // along x for a horizontal move.
                int numberOfLoop = (int)(distanceLine / (double)(strokeWidth / 2));

                if (numberOfLoop > 0) {
                    double xInc = (double)(currentPixelX - referPixelX) / numberOfLoop;
                    double yInc = (double)(currentPixelY - referPixelY) / numberOfLoop;

                    Log.i("distanceLine", numberOfLoop + ", " + xInc + ", " + yInc + ", " + distanceLine);

                    // At density 2 or lower every second step is drawn, each moving two
                    // increments.
                    int pixelDistance = scaledDensity <= 2 ? 2 : 1;

                    // Example: from (100, 100) to (140, 100) with 5 steps and pixelDistance 2, i
                    // takes 0 and 2, painting (116, 100) and (132, 100). The end point was painted
                    // above and the start on the previous event. Each position is truncated to int
                    // and the next step starts from it.
                    for (int i = 0; i < numberOfLoop - 1; i += pixelDistance) {
                        int drawPixelX = (int)(referPixelX + xInc * pixelDistance);
                        int drawPixelY = (int)(referPixelY + yInc * pixelDistance);

                        paintColor(drawPixelX, drawPixelY);

                        referPixelX = drawPixelX;
                        referPixelY = drawPixelY;
                    }
                }
            }

            // Refreshes the counter text after every disc for this event is marked.
            showMarkAndTotalPixel();

            // Returning true for ACTION_DOWN keeps the rest of the gesture's events coming to this
            // listener.
            return true;
        });

        // Set only after pixels and every part list are filled, since getBurnPercentage reads them
        // once this is true.
        isReady = true;

        //Update the image
        ((Activity)context).runOnUiThread(() -> {
            // Views may only be changed on the UI thread, so the bitmap is set inside this posted
            // block.
            ivBackBody.setImageBitmap(newBmp);
            //Get view pane
            ViewTreeObserver vto = ivBackBody.getViewTreeObserver();
            // Records the view size once it has one and then unregisters. Until the layout pass that
            // the bitmap brings, imageViewX and imageViewY stay 0, so the bounds check rejects every
            // touch; registered any earlier, the listener could take the size of the still empty
            // view, and a page restored hidden is laid out empty until it is shown.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    Log.i("Image View", ivBackBody.getWidth() + " " + ivBackBody.getHeight());
                    imageViewX = ivBackBody.getWidth();
                    imageViewY = ivBackBody.getHeight();

                    if (imageViewX > 0) ivBackBody.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                }
            });

            // The loading overlay is removed through its parent once the bitmap is in place.
            ViewGroup viewGroup = (ViewGroup) loadingView.getParent();
            viewGroup.removeView(loadingView);
        });
    }

    /**
     * Builds the counter text from the fields, e.g. 150 of 600 gives "Marked 150/600(25.0%)". It
     * sets a TextView, so callers run it on the UI thread: the touch listener directly and
     * paintBodyPart through runOnUiThread.
     */
    private void showMarkAndTotalPixel() {
        // totalAvailablePixel grows in readFromImage and readPresetData. With 0 the float division
        // yields NaN or Infinity instead of throwing.
        tv.setText("Marked " + markedPixel + "/" + totalAvailablePixel + "(" + ((float)markedPixel / (float)totalAvailablePixel * 100) + "%)");
    }

    /**
     * Decodes the drawable and reduces each pixel to transparent, black or white. It counts the
     * white ones and files each into a part list through dividePart, then builds newBmp from the
     * result. Rows are scanned top to bottom so the index y * width + x matches the layout
     * setPixels expects.
     */
    private void readFromImage() {
        Bitmap oldBit =  BitmapFactory.decodeResource(context.getResources(), R.drawable.burns_calculator_back_body);
        // Decoded bitmaps are immutable by default, so a new ARGB_8888 bitmap of the same size
        // receives the reduced pixels.
        newBmp = Bitmap.createBitmap(oldBit.getWidth(), oldBit.getHeight(), Bitmap.Config.ARGB_8888);

        // One int per pixel, filled by getPixels in row-major order with the stride equal to the
        // width.
        pixels = new int[oldBit.getWidth() * oldBit.getHeight()];

        Log.i("oldBit.getHeight()",oldBit.getHeight() + "");

        Log.i("oldBit.getWidth()",oldBit.getWidth() + "");

        oldBit.getPixels(pixels, 0, oldBit.getWidth(), 0, 0, oldBit.getWidth(), oldBit.getHeight());

        for (int y = 0; y < oldBit.getHeight(); y++) {
            // The flag ends up true exactly when the current pixel is white: each branch below
            // sets or keeps it true on a white pixel and sets it false on any other, so dividePart
            // sees every white pixel and only those.
            boolean isInBodyRow = false;

            for (int x = 0; x < oldBit.getWidth(); x++) {
                int color = pixels[(oldBit.getWidth() * y) + x];

                if (!isInBodyRow) {
                    // Alpha under 64 counts as transparent. The white test inside compares the
                    // packed ARGB value as a signed int: opaque colors are negative, and its alpha
                    // check drops the non-negative values that also compare above 0xffcccccc. What
                    // passes is 0xffcccccc through 0xffffffff in numeric order, red byte first, so
                    // 0xffcd0000 passes too.
                    if (color != Color.TRANSPARENT && Color.alpha(color) >= 64) {
                        //Not transparent
                        if (color >= 0xffcccccc && Color.alpha(color) >= 0xff) {
                            //Mark it is white color
                            pixels[(oldBit.getWidth() * y) + x] = 0xffffffff;
                            // Only white pixels are counted, so totalAvailablePixel is the number
                            // of paintable pixels.
                            totalAvailablePixel++;
                            isInBodyRow = true;
                        } else {
                            //Not white color
                            isInBodyRow = false;
                            //Mark non-acceptable color as black
                            pixels[(oldBit.getWidth() * y) + x] = 0XFF000000;
                        }

                    } else {
                        isInBodyRow = false;
                        pixels[(oldBit.getWidth() * y) + x] = Color.TRANSPARENT;
                    }

                } else {
                    //Detect the transparent or reach edge
                    if (color == Color.TRANSPARENT || Color.alpha(color) < 64) {
                        isInBodyRow = false;
                        pixels[(oldBit.getWidth() * y) + x] = Color.TRANSPARENT;

                    } else {
                        if (color >= 0xffcccccc && Color.alpha(color) >= 0xff) {
                            //Mark it is white color
                            pixels[(oldBit.getWidth() * y) + x] = 0xffffffff;
                            totalAvailablePixel++;

                        } else {
                            //Not white
                            isInBodyRow = false;
                            //Mark it not acceptable color as black
                            pixels[(oldBit.getWidth() * y) + x] = 0XFF000000;
                        }
                    }
                }

                //Record the pixel into its body part
                if (isInBodyRow) {
                    // Row-major index into pixels, the same value the part lists and the cache
                    // file store.
                    int currentIndex = (oldBit.getWidth() * y) + x;
                    dividePart(x, y, currentIndex);
                }

            }
        }

        // Copies the reduced array into newBmp; the stride equals the width, so rows hold no
        // padding.
        newBmp.setPixels(pixels, 0, newBmp.getWidth(), 0, 0, newBmp.getWidth(), newBmp.getHeight());

        // The cache is written before any painting, so it holds only transparent, black and white
        // values.
        if (saveOriginalPixel) {
            writePresetData();
        }
    }

    /**
     * Parses the cache written by writePresetData. The format is a "version 2" line, then one line
     * per part with its name and pixel indices. A "pixel width height" line follows, then one line
     * of space-separated int values per image row.
     */
    private void readPresetData(String fileContent) {
        String[] contentLines = fileContent.split("\\n");

        // equalsIgnoreCase accepts any letter case. Any other first line falls back to the
        // drawable scan, with the part lists still empty for dividePart to fill.
        if (!contentLines[0].equalsIgnoreCase("version 2")) {
            readFromImage();
            return;
        }

        int imageStartLine = -1;

        // Part lines are read until the first line starting with "pixel". Without such a line
        // imageStartLine stays -1 and the index below throws ArrayIndexOutOfBoundsException.
        for (int i = 1; i < contentLines.length; i++) {
            if (contentLines[i].startsWith("pixel")) {
                imageStartLine = i;
                break;

            } else {
                readPresetBodyIndex(contentLines[i]);
            }
        }

        String[] imageSize = contentLines[imageStartLine].split(" ");

        // Width and height are the 2nd and 3rd tokens, e.g. "pixel 300 600" gives 300 and 600.
        int width = Integer.parseInt(imageSize[1]);
        int height = Integer.parseInt(imageSize[2]);

        pixels = new int[width * height];

        for (int i = imageStartLine + 1; i < contentLines.length; i++) {
            String[] rgbArray = contentLines[i].split(" ");

            for (int j = 0; j < rgbArray.length; j++) {
                // A new int array is all 0, which is Color.TRANSPARENT, so "0" tokens need no
                // write.
                if (rgbArray[j].equals("0")) { continue; }

                // The row's token count is used as the width; rows written by writePresetData have
                // exactly width tokens, so token 2 of the third image row lands at 2 * width + 2.
                int currentIndex = ((i - imageStartLine - 1) * rgbArray.length) + j;
                // parseInt reads the signed form StringBuilder wrote, e.g. white as -1 and opaque
                // black as -16777216.
                pixels[currentIndex] = Integer.parseInt(rgbArray[j]);
                // the body's pixels are the white ones, as readFromImage counted them
                if (pixels[currentIndex] == 0xffffffff) {
                    totalAvailablePixel++;
                }
            }
        }

        // Unlike readFromImage, this path does not call writePresetData, so the cache file is left
        // as read.
        newBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        newBmp.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Adds the indices on one "name i1 i2 ..." line to the list for that name; a repeated name
     * appends to the same list.
     */
    private void readPresetBodyIndex(String content) {
        String[] pixelArray = content.split(" ");
        List<Integer> partList;

        switch (pixelArray[0]) {
            case "head":
                partList = headIndex;
                break;
            case "neck":
                partList = neckIndex;
                break;
            case "torso":
                partList = torsoIndex;
                break;
            case "buttock_left":
                partList = buttockLeftIndex;
                break;
            case "buttock_right":
                partList = buttockRightIndex;
                break;
            case "upper_arm_left":
                partList = upperArmLeft;
                break;
            case "upper_arm_right":
                partList = upperArmRight;
                break;
            case "forearm_left":
                partList = forearmLeft;
                break;
            case "forearm_right":
                partList = forearmRight;
                break;
            case "hand_left":
                partList = handLeft;
                break;
            case "hand_right":
                partList = handRight;
                break;
            case "thigh_left":
                partList = thighLeft;
                break;
            case "thigh_right":
                partList = thighRight;
                break;
            case "lower_leg_left":
                partList = lowerLegLeft;
                break;
            case "lower_leg_right":
                partList = lowerLegRight;
                break;
            case "foot_left":
                partList = footLeft;
                break;
            case "foot_right":
                partList = footRight;
                break;
            default:
                partList = null;
                break;
        }

        // Unknown names, such as the "perineum" line writePresetData writes, leave partList null
        // and add nothing.
        if (partList == null) { return; }

        // Tokens from the second on are indices; a name alone on its line adds nothing.
        for (int x = 1; x < pixelArray.length; x++) {
            partList.add(Integer.parseInt(pixelArray[x]));
        }
    }

    /**
     * Writes the format readPresetData parses, so later starts can load the indices and pixels
     * without scanning the drawable.
     */
    private void writePresetData() {
        StringBuilder pixelArray = new StringBuilder();

        pixelArray.append("version ").append(2).append("\n");

        addIndexToString(pixelArray, "head", headIndex);
        addIndexToString(pixelArray, "neck", neckIndex);
        addIndexToString(pixelArray, "torso", torsoIndex);
        addIndexToString(pixelArray, "buttock_left", buttockLeftIndex);
        addIndexToString(pixelArray, "buttock_right", buttockRightIndex);
        // This line repeats buttockLeftIndex under a name readPresetBodyIndex has no case for, so
        // reading it back adds nothing.
        addIndexToString(pixelArray, "perineum", buttockLeftIndex);
        addIndexToString(pixelArray, "upper_arm_left", upperArmLeft);
        addIndexToString(pixelArray, "upper_arm_right", upperArmRight);
        addIndexToString(pixelArray, "forearm_left", forearmLeft);
        addIndexToString(pixelArray, "forearm_right", forearmRight);
        addIndexToString(pixelArray, "hand_left", handLeft);
        addIndexToString(pixelArray, "hand_right", handRight);
        addIndexToString(pixelArray, "thigh_left", thighLeft);
        addIndexToString(pixelArray, "thigh_right", thighRight);
        addIndexToString(pixelArray, "lower_leg_left", lowerLegLeft);
        addIndexToString(pixelArray, "lower_leg_right", lowerLegRight);
        addIndexToString(pixelArray, "foot_left", footLeft);
        addIndexToString(pixelArray, "foot_right", footRight);

        // The size line marks where part lines end and pixel rows begin for readPresetData.
        pixelArray.append("pixel ").append(newBmp.getWidth()).append(" ").append(newBmp.getHeight()).append("\n");

        // A newline goes before each value that starts a row and a space before every other one.
        // Each text row therefore holds exactly width values and nothing trails the last; with
        // width 3, six values come out as "a b c", newline, "d e f".
        for (int i = 0; i < pixels.length; i++) {
            if (i > 0) {
                if (i % newBmp.getWidth() == 0) {
                    pixelArray.append("\n");

                } else {
                    pixelArray.append(" ");
                }
            }

            int arrayData = pixels[i];

            pixelArray.append(arrayData);
        }

        Function.writeToFile(context, "burn_calculator_back.txt", pixelArray.toString());
    }

    /**
     * Appends the name, then a space and each index, then a newline; an empty list gives the name
     * alone.
     */
    private void addIndexToString(StringBuilder pixelArray, String initString, List<Integer> indexList) {
        pixelArray.append(initString);

        for (int i : indexList) {
            pixelArray.append(" ").append(i);
        }

        pixelArray.append("\n");
    }

    /**
     * Tests run in a fixed order and the first match wins, which the tests rely on: isHead and
     * isNeck check y only, and isThighLeft would also match head pixels if tried first. At density
     * 2, (200, 300) fails head and neck and falls in the torso box. (200, 500) fails every test
     * from torso through the hands and lands in thighLeft, since x <= 224 and y <= 574. A pixel no
     * test matches joins no list.
     */
    private void dividePart(int x, int y, int currentIndex) {
        if (isHead(x, y)) {
            headIndex.add(currentIndex);

        } else if (isNeck(x, y)) {
            neckIndex.add(currentIndex);

        } else if (isTorso(x, y)) {
            torsoIndex.add(currentIndex);

        } else if (isButtockLeft(x, y)) {
            buttockLeftIndex.add(currentIndex);

        } else if (isButtockRight(x, y)) {
            buttockRightIndex.add(currentIndex);

        } else if (isUpperArmLeft(x, y)) {
            upperArmLeft.add(currentIndex);

        } else if (isUpperArmRight(x, y)) {
            upperArmRight.add(currentIndex);

        } else if (isForearmLeft(x, y)) {
            forearmLeft.add(currentIndex);

        } else if (isForearmRight(x, y)) {
            forearmRight.add(currentIndex);

        } else if (isHandLeft(x, y)) {
            handLeft.add(currentIndex);

        } else if (isHandRight(x, y)) {
            handRight.add(currentIndex);

        } else if (isThighLeft(x, y)) {
            thighLeft.add(currentIndex);

        } else if (isThighRight(x, y)) {
            thighRight.add(currentIndex);

        } else if (isLowerLegLeft(x, y)) {
            lowerLegLeft.add(currentIndex);

        } else if (isLowerLegRight(x, y)) {
            lowerLegRight.add(currentIndex);

        } else if (isFootLeft(x, y)) {
            footLeft.add(currentIndex);

        } else if (isFootRight(x, y)) {
            footRight.add(currentIndex);
        }
    }

    /**
     * Marks with markedColor every white pixel within strokeWidth of the point, then copies pixels
     * into newBmp and invalidates the view. It is synchronized on the fragment, as is the block in
     * paintBodyPart, so a drag and a whole-part fill do not edit pixels at the same time.
     */
    private synchronized void paintColor(int currentPixelX, int currentPixelY) {
        // The square around the point is clipped to the bitmap at 0 and at its width and height.
        int startPixelX = (currentPixelX - strokeWidth) >= 0 ? currentPixelX - strokeWidth : 0;
        int endPixelX = (currentPixelX + strokeWidth) <= newBmp.getWidth() ? currentPixelX + strokeWidth : newBmp.getWidth();

        int startPixelY = (currentPixelY - strokeWidth) >= 0 ? currentPixelY - strokeWidth : 0;
        int endPixelY = (currentPixelY + strokeWidth) <= newBmp.getHeight() ? currentPixelY + strokeWidth : newBmp.getHeight();

        // Squared radius, so the disc test needs no square root. With strokeWidth 16 it is 256:
        // (cx + 10, cy + 12) gives 100 + 144 = 244 and is painted, while (cx + 12, cy + 12) gives
        // 288 and is not.
        int distance = (int)Math.round(Math.pow(strokeWidth, 2));

        for (int y = startPixelY; y < endPixelY; y++) {
            for (int x = startPixelX; x <= endPixelX; x++) {
                int arrayIndex = (newBmp.getWidth() * y) + x;

                if (arrayIndex >= pixels.length) { continue; }

                int color = pixels[(newBmp.getWidth() * y) + x];

                // Already marked, transparent and black pixels are skipped, which keeps
                // markedPixel at one count per pixel and leaves the outline unchanged.
                if (x < startPixelX || x > endPixelX || color == markedColor
                        || color == Color.TRANSPARENT
                        || color < 0xffcccccc
                        || Color.alpha(color) < 0xff) { continue; }

                if (x == currentPixelX || y == currentPixelY || Math.pow(x - currentPixelX, 2) + Math.pow(y - currentPixelY, 2) <= distance) {
                    pixels[(newBmp.getWidth() * y) + x] = markedColor;

                    markedPixel++;
                }
            }
        }

        newBmp.setPixels(pixels, 0, newBmp.getWidth(), 0, 0, newBmp.getWidth(), newBmp.getHeight());
        ivBackBody.invalidate();
    }

    //Paint a whole part of the body by its part id
    public void paintBodyPart(int id) {
        //Paint in another thread
        new Thread(() -> {
            // id uses getPartIndex's numbering; an unknown id, 6 included, returns without
            // painting.
            List<Integer> partIndex = getPartIndex(id);

            if (partIndex == null) {
                return;
            }

            // Only pure white slots change, so markedPixel counts each pixel once. The lock keeps
            // a finger's dabs (paintColor) out while the part is painted.
            synchronized (this) {
                for (int i : partIndex) {
                    //Only not painted array slot can be repainted
                    if (pixels[i] == 0xffffffff) {
                        pixels[i] = markedColor;

                        markedPixel++;
                    }

                }

                //Update the image
                newBmp.setPixels(pixels, 0, newBmp.getWidth(), 0, 0, newBmp.getWidth(), newBmp.getHeight());
            }

            ((Activity) context).runOnUiThread(() -> {
                // The view and the counter text may only be touched on the UI thread, so both
                // updates are posted there after the lock is released.
                ivBackBody.invalidate();

                showMarkAndTotalPixel();
            });
        }).start();

    }

    /**
     * Define the body part
     *
     * @param x the x position of the pixel
     * @param y the y position of the pixel
     * @return whether the pixel belongs to the body part
     */

    private boolean isHead(int x, int y) {
        // Only densities of exactly 1.5 and 2 take this branch, the 1.5 case with imgCompareRatio
        // 0.75. The head is every row from the top to the limit whatever x is, so y <= 86 at
        // density 2.
        if (scaledDensity == 1.5 || scaledDensity == 2) {
            //Scale density 2
            return y <= 86 * imgCompareRatio;
        }

        // scaledDensity is capped at 3, so this branch also takes any density above 3; a density
        // that is not exactly 1.5, 2 or 3 uses the default bounds after it.
        if (scaledDensity == 3) {
            //Scale density for 3
            return y <= 128;
        }
        //Default size
        return y <= 41 * imgCompareRatio;
    }

    /**
     * Reached in dividePart only after isHead failed, so the neck is the band of rows just below
     * the head, e.g. 86 < y <= 122 at density 2.
     */
    private boolean isNeck(int x, int y) {
        if (scaledDensity == 1.5 || scaledDensity == 2) {
            //Scale density 2
            return y <= 122 * imgCompareRatio;
        }

        if (scaledDensity == 3) {
            //Scale density for 3
            return y <= 188;
        }
        //Default size
        return y <= 60 * imgCompareRatio;
    }

    /**
     * An axis-aligned box; at density 2 it spans x 147 to 304 and y 122 to 384.
     */
    private boolean isTorso(int x, int y) {
        if (scaledDensity == 1.5 || scaledDensity == 2) {
            //Scale density 2
            return y >= 122 * imgCompareRatio
                    && y <= 384 * imgCompareRatio
                    && x >= 147 * imgCompareRatio
                    && x <= 304 * imgCompareRatio;
        }

        // imgCompareRatio is 0.75 only at density 1.5, so here and in every default branch it is 1
        // and the factors leave the bounds unchanged.
        if (scaledDensity == 3) {
            //Scale density for 3
            return y >= 188 * imgCompareRatio && y <= 594 * imgCompareRatio
                    && x >= 227 * imgCompareRatio && x <= 468 * imgCompareRatio;
        }
        //Default size
        return y >= 42 * imgCompareRatio
                && y <= 188 * imgCompareRatio
                && x >= 71 * imgCompareRatio
                && x <= 148 * imgCompareRatio;
    }

    /**
     * At density 2, within x 144 to 223, rows 384 to 424 all belong. Rows down to 450 belong when
     * they lie on or above the diagonal through (144, 424) and (182, 448). From x 216 on, rows
     * down to 447 belong.
     */
    private boolean isButtockLeft(int x, int y) {
        if (scaledDensity == 1.5 || scaledDensity == 2) {
            //Scale density 2
            if (x < 144 * imgCompareRatio || x > 223 * imgCompareRatio) {
                return false;
            }

            if (x >= 144 * imgCompareRatio && x <= 223 * imgCompareRatio
                    && y >= 384 * imgCompareRatio && y <= 424 * imgCompareRatio) {
                //First quartile
                return true;
            }

            if ((y <384 * imgCompareRatio) || (y > 450 * imgCompareRatio)) {
                return false;
            }

            if (x >= 216 * imgCompareRatio) {
                //Third quartile
                return y <= 447 * imgCompareRatio;
            }

            float oneX = 144 * imgCompareRatio;
            float oneY = 424 * imgCompareRatio;

            float twoX = 182 * imgCompareRatio;
            float twoY = 448 * imgCompareRatio;

            //Diagonal line
            float diagSlope = (twoY - oneY) / (twoX - oneX);

            // A pixel in the line's starting column would make the division below by zero, so it
            // is accepted directly.
            if (oneX == x) {
                //Is on the line
                return true;
            }

            // Right of oneX and below oneY both parts of the fraction are negative, so this keeps
            // pixels on or above the line. With slope 24 / 38 ≈ 0.63, (182, 440) gives 16 / 38 ≈
            // 0.42 and passes; (160, 440) gives 16 / 16 = 1 and fails.
            return diagSlope >= (oneY - y) / (oneX - x);

        }

        if (scaledDensity == 3) {
            //Scale density for 3
            if (x < 221 * imgCompareRatio || x > 344 * imgCompareRatio) {
                return false;
            }

            if (x >= 221 * imgCompareRatio && x <= 344 * imgCompareRatio
                    && y >= 594 * imgCompareRatio && y <= 651 * imgCompareRatio) {
                //First quartile
                return true;
            }

            if ((y < 594 * imgCompareRatio) || (y > 691 * imgCompareRatio)) {
                //Not sure it is on line last two point
                return false;
            }

            if (x >= 334 * imgCompareRatio) {
                //Third quartile
                return y <= 687 * imgCompareRatio;
            }

            float oneX = 221 * imgCompareRatio;
            float oneY = 651 * imgCompareRatio;

            float twoX = 280 * imgCompareRatio;
            float twoY = 689 * imgCompareRatio;

            //Diagonal line
            float diagSlope = (twoY - oneY) / (twoX - oneX);

            if (oneX == x) {
                //Is on the line
                return true;
            }

            return diagSlope >= (oneY - y) / (oneX - x);
        }
        //Default size
        if (x < 70 * imgCompareRatio || x > 109 * imgCompareRatio) {
            return false;
        }

        if (x >= 70 * imgCompareRatio && x <= 109 * imgCompareRatio
                && y >= 188 * imgCompareRatio && y <= 204 * imgCompareRatio) {
            //First quartile
            return true;
        }

        if (y < 188 || (y > 220 * imgCompareRatio)) {
            return false;
        }

        if (x >= 104 * imgCompareRatio) {
            //Third quartile
            return y <= 218* imgCompareRatio;
        }

        float oneX = 70 * imgCompareRatio;
        float oneY = 206 * imgCompareRatio;

        float twoX = 89 * imgCompareRatio;
        float twoY = 218 * imgCompareRatio;

        //Diagonal line
        float diagSlope = (twoY - oneY) / (twoX - oneX);

        if (oneX == x) {
            //Is on the line
            return true;
        }

        return diagSlope >= (oneY - y) / (oneX - x);
    }

    /**
     * Mirror of isButtockLeft. At density 2 the box spans x 224 to 302, the diagonal runs from
     * (302, 423) down-left to (263, 449), and columns up to 231 keep rows down to 448.
     */
    private boolean isButtockRight(int x, int y) {
        if (scaledDensity == 1.5 || scaledDensity == 2) {
            //Scale density 2
            if (x < 224 * imgCompareRatio || x > 302 * imgCompareRatio) {
                return false;
            }

            if (x >= 224 * imgCompareRatio && x <= 302 * imgCompareRatio
                    && y >= 384 * imgCompareRatio && y <= 424 * imgCompareRatio) {
                //First quartile
                return true;
            }

            if (y <384 * imgCompareRatio || (y > 450 * imgCompareRatio)) {
                //Not sure it is on line last two point
                return false;
            }

            if (x <= 231 * imgCompareRatio) {
                //Third quartile
                return y <= 448* imgCompareRatio;
            }

            float oneX = 302 * imgCompareRatio;
            float oneY = 423 * imgCompareRatio;

            float twoX = 263 * imgCompareRatio;
            float twoY = 449 * imgCompareRatio;

            //Diagonal line
            float diagSlope = (twoY - oneY) / (twoX - oneX);

            if (oneX == x) {
                //Is on the line
                return true;
            }

            // The slope is 26 / -39 ≈ -0.67. Left of oneX the denominator is positive and below
            // oneY the numerator negative, so the test keeps pixels on or above the line. (280,
            // 430) gives -7 / 22 ≈ -0.32 and passes; (290, 440) gives -17 / 12 ≈ -1.42 and fails.
            return diagSlope <= (oneY - y) / (oneX - x);
        }

        if (scaledDensity == 3) {
            //Scale density for 3
            if (x < 345 * imgCompareRatio || x > 463 * imgCompareRatio) {
                return false;
            }

            if (x >= 345 * imgCompareRatio && x <= 463 * imgCompareRatio
                    && y >= 594 * imgCompareRatio && y <= 651 * imgCompareRatio) {
                //First quartile
                return true;
            }

            if ((y < 594 * imgCompareRatio) || (y > 691 * imgCompareRatio)) {
                //Not sure it is on line last two point
                return false;
            }

            if (x <= 354 * imgCompareRatio) {
                //Third quartile
                return y <= 688 * imgCompareRatio;
            }

            float oneX = 461 * imgCompareRatio;
            float oneY = 651 * imgCompareRatio;

            float twoX = 417 * imgCompareRatio;
            float twoY = 683 * imgCompareRatio;

            //Diagonal line
            float diagSlope = (twoY - oneY) / (twoX - oneX);

            if (oneX == x) {
                //Is on the line
                return true;
            }

            return diagSlope <= (oneY - y) / (oneX - x);
        }
        //Default size
        if (x < 110 * imgCompareRatio || x > 147 * imgCompareRatio) {
            return false;
        }

        if (x >= 110 * imgCompareRatio && x <= 147 * imgCompareRatio
                && y >= 188 * imgCompareRatio && y <= 204 * imgCompareRatio) {
            //First quartile
            return true;
        }

        if (y < 188 * imgCompareRatio || (y > 220 * imgCompareRatio)) {
            //Not sure it is on line last two point
            return false;
        }

        if (x <= 116 * imgCompareRatio) {
            //Third quartile
            return y <= 218 * imgCompareRatio;
        }

        float oneX = 147 * imgCompareRatio;
        float oneY = 206 * imgCompareRatio;

        float twoX = 127 * imgCompareRatio;
        float twoY = 219 * imgCompareRatio;

        //Diagonal line
        float diagSlope = (twoY - oneY) / (twoX - oneX);

        if (oneX == x) {
            //Is on the line
            return true;
        }

        return diagSlope <= (oneY - y) / (oneX - x);
    }

    /**
     * At density 2 the arm is the column band x 90 to 146. Rows to 265 belong and rows from 320 do
     * not; rows between belong when on or above the line from (90, 265) to (140, 290).
     */
    private boolean isUpperArmLeft(int x, int y) {
        if (scaledDensity == 1.5 || scaledDensity == 2) {
            //Scale density 2
            if (x >= 90 * imgCompareRatio && x < 147 * imgCompareRatio) {
                if (y <= 265 * imgCompareRatio) {
                    //Below this
                    return true;
                }

                if (y >= 320 * imgCompareRatio) {
                    return false;
                }

                float diagSlope = (265 * imgCompareRatio - 290 * imgCompareRatio) / (90 * imgCompareRatio - 140 * imgCompareRatio);

                if (140 * imgCompareRatio == x) {
                    return y <= (290 * imgCompareRatio);
                }

                // The slope is -25 / -50 = 0.5. (120, 275) gives 15 / 20 = 0.75 and passes; (120,
                // 285) gives 5 / 20 = 0.25 and fails, falling to the later tests.
                return diagSlope <= (float)(290 * imgCompareRatio - y) / (float)(140 * imgCompareRatio - x);
            }

            return false;
        }

        if (scaledDensity == 3) {
            //Scale density for 3
            if (x >= 135 && x < 227) {
                if (y <= 408) {
                    //Below this
                    return true;
                }

                if (y >= 500) {
                    return false;
                }

                // A fixed slope measured against the point (214, 445); rows between 408 and 500
                // pass when (445 - y) / (214 - x) reaches it.
                float diagSlope = 0.46835443f;

                if (214 == x) {
                    return y <= 445;
                }

                return diagSlope <= (float)(445 - y) / (float) (214 - x);
            }

            return false;
        }
        //Default size
        if (x < 72 * imgCompareRatio) {
            if (y <= 128 * imgCompareRatio) {
                //Below this
                return true;
            }

            // Slope -12 / -23 ≈ 0.52 for the line from (44, 128) to (67, 140); rows below 128 pass
            // when on or above it.
            float diagSlope = (128 * imgCompareRatio - 140 * imgCompareRatio) / (44 * imgCompareRatio - 67 * imgCompareRatio);

            if (67 * imgCompareRatio == x) {
                return y <= (140 * imgCompareRatio);
            }

            return diagSlope <= (float)(140 * imgCompareRatio - y) / (float)(67 * imgCompareRatio - x);
        }

        return false;
    }

    /**
     * Mirror at density 2: the band is x 299 to 355, and the line runs from (355, 265) to (315,
     * 282) with slope 17 / -40 = -0.425.
     */
    private boolean isUpperArmRight(int x, int y) {
        if (scaledDensity == 1.5 || scaledDensity == 2) {
            //Scale density 2
            if (x > 298 * imgCompareRatio && x <= 355 * imgCompareRatio) {
                if (y <= 265 * imgCompareRatio) {
                    //Above this
                    return true;
                }

                if (y >= 320 * imgCompareRatio) {
                    return false;
                }

                float diagSlope = (282 * imgCompareRatio - 265 * imgCompareRatio) / (315 * imgCompareRatio - 355 * imgCompareRatio);

                if (355 * imgCompareRatio == x) {
                    return y <= (265 * imgCompareRatio);
                }

                // Left of x 355 this keeps rows with y <= 265 + 0.425 * (355 - x), e.g. rows down
                // to about 282 at x 315.
                return diagSlope <= (float)(265 * imgCompareRatio - y) / (float)(355 * imgCompareRatio - x);
            }

            return false;
        }

        if (scaledDensity == 3) {
            //Scale density for 3
            if (x > 456 && x <= 542) {
                if (y <= 408) {
                    //Above this
                    return true;
                }

                float diagSlope = -0.44615385f;

                if (545 == x) {
                    return y <= 407;
                }

                return diagSlope <= (float)(407 - y) / (float) (545 - x);
            }

            return false;
        }
        //Default size
        if (x >= 145 * imgCompareRatio && x <= 173 * imgCompareRatio) {
            if (y <= 130 * imgCompareRatio) {
                //Above this
                return true;

            }

            float diagSlope = (141 * imgCompareRatio - 130 * imgCompareRatio) / (154 * imgCompareRatio - 173 * imgCompareRatio);

            if (173 * imgCompareRatio == x) {
                return y <= (130 * imgCompareRatio);
            }

            // Slope 11 / -19 ≈ -0.58 for the line from (173, 130) to (154, 141); the test keeps
            // pixels on or above it.
            return diagSlope <= (float)(130 * imgCompareRatio - y) / (float)(173 * imgCompareRatio - x);
        }

        return false;
    }

    /**
     * At density 2 every column left of 140 that the earlier tests left over is tried. Rows to 370
     * belong, and lower rows belong when on or above the line from (48, 370) to (78, 384).
     */
    private boolean isForearmLeft(int x, int y) {
        if (scaledDensity == 1.5 || scaledDensity == 2) {
            //Scale density 2
            if (x < 140 * imgCompareRatio) {
                if (y <= 370 * imgCompareRatio) {
                    //Below this
                    return true;
                }

                float diagSlope = (370 * imgCompareRatio - 384 * imgCompareRatio) / (48 * imgCompareRatio - 78 * imgCompareRatio);

                if (78 * imgCompareRatio == x) {
                    return y <= (384 * imgCompareRatio);
                }

                // The slope is -14 / -30 ≈ 0.47; (60, 372) gives 12 / 18 ≈ 0.67 and passes.
                return diagSlope <= (float)(384 * imgCompareRatio - y) / (float)(78 * imgCompareRatio - x);
            }

            return false;
        }

        if (scaledDensity == 3) {
            //Scale density for 3
            if (x < 215) {
                if (y <= 568) {
                    //Below this
                    return true;
                }

                float diagSlope = 0.6f;

                if (124 == x) {
                    return y <= 598;
                }

                return diagSlope <= (float)(598 - y) / (float) (124 - x);
            }

            return false;
        }

        //Default size
        if (x < 66 * imgCompareRatio) {
            if (y <= 180 * imgCompareRatio) {
                //Below this
                return true;
            }

            float diagSlope = (180 * imgCompareRatio - 189 * imgCompareRatio) / (22 * imgCompareRatio - 39 * imgCompareRatio);

            if (39 * imgCompareRatio == x) {
                return y <= (189 * imgCompareRatio);
            }

            return diagSlope <= (float)(189 * imgCompareRatio - y) / (float)(39 * imgCompareRatio - x);
        }

        return false;
    }

    /**
     * At density 2 columns right of 310 are tried. Rows to 370 belong, and lower rows belong when
     * on or above the line from (360, 388) to (397, 370).
     */
    private boolean isForearmRight(int x, int y) {
        if (scaledDensity == 1.5 || scaledDensity == 2) {
            //Scale density 2
            if (x > 310 * imgCompareRatio) {
                if (y <= 370 * imgCompareRatio) {
                    //Below this
                    return true;
                }

                float diagSlope = (370 * imgCompareRatio - 388 * imgCompareRatio) / (397 * imgCompareRatio - 360 * imgCompareRatio);

                if (360 * imgCompareRatio == x) {
                    return y <= (388 * imgCompareRatio);
                }

                // The slope is -18 / 37 ≈ -0.49 and the comparison is >=. Right of x 360 the
                // denominator is negative: (380, 375) gives 13 / -20 = -0.65 and passes, while
                // (380, 385) gives 3 / -20 = -0.15 and fails.
                return diagSlope >= (float)(388 * imgCompareRatio - y) / (float)(360 * imgCompareRatio - x);
            }

            return false;
        }

        if (scaledDensity == 3) {
            //Scale density for 3
            if (x > 456) {
                if (y <= 570) {
                    //Below this
                    return true;
                }

                if (y >= 602) {
                    return false;
                }

                float diagSlope = -0.5f;

                if (560 == x) {
                    return y <= 595;
                }

                return diagSlope >= (float)(595 - y) / (float) (560 - x);
            }

            return false;
        }

        //Default size
        if (x > 153 * imgCompareRatio) {
            if (y <= 180 * imgCompareRatio) {
                //Below this
                return true;
            }

            // Float division gives -0.5 for the line through (176, 189).
            float diagSlope = -9.f / 18.f;

            if (176 * imgCompareRatio == x) {
                return y <= (189 * imgCompareRatio);
            }

            return diagSlope >= (float)(189 * imgCompareRatio - y) / (float)(176 * imgCompareRatio - x);
        }

        return false;
    }

    /**
     * Reached in dividePart only after every earlier test failed, so the hand is whatever remains
     * left of the limit, x <= 74 at density 2.
     */
    private boolean isHandLeft(int x, int y) {
        if (scaledDensity == 1.5 || scaledDensity == 2) {
            //Scale density 2
            return x <= 74 * imgCompareRatio;
        }

        if (scaledDensity == 3) {
            //Scale density for 3
            return x <= 111;
        }

        //Default size
        return x <= 33 * imgCompareRatio;
    }

    /**
     * Like isHandLeft on the right side: whatever remains from x 368 on at density 2.
     */
    private boolean isHandRight(int x, int y) {
        if (scaledDensity == 1.5 || scaledDensity == 2) {
            //Scale density 2
            return x >= 368 * imgCompareRatio;
        }

        if (scaledDensity == 3) {
            //Scale density for 3
            return x >= 576;
        }

        //Default size
        return x >= 182 * imgCompareRatio;
    }

    /**
     * At density 2 the left half up to row 574, taken only after every arm and hand test failed;
     * columns 224 and 225 split left from right, as in the buttock tests.
     */
    private boolean isThighLeft(int x, int y) {
        if (scaledDensity == 1.5 || scaledDensity == 2) {
            //Scale density 2
            return x <= 224 * imgCompareRatio && y <= 574 * imgCompareRatio;
        }

        if (scaledDensity == 3) {
            //Scale density for 3
            return x <= 344 && y <= 880;
        }

        //Default size
        return x <= 109 && y <= 280;
    }

    /**
     * Right-half counterpart of isThighLeft, from column 225 at density 2.
     */
    private boolean isThighRight(int x, int y) {
        if (scaledDensity == 1.5 || scaledDensity == 2) {
            //Scale density 2
            return x >= 225 * imgCompareRatio && y <= 574 * imgCompareRatio;
        }

        if (scaledDensity == 3) {
            //Scale density for 3
            return x >= 345 && y < 880;
        }

        //Default size
        return x >= 110 * imgCompareRatio && y <= 280 * imgCompareRatio;
    }

    /**
     * Reached after isThighLeft failed, so at density 2 it takes left-half rows 575 to 737.
     */
    private boolean isLowerLegLeft(int x, int y) {
        if (scaledDensity == 1.5 || scaledDensity == 2) {
            //Scale density 2
            return x <= 224 * imgCompareRatio && y < 738 * imgCompareRatio;
        }

        if (scaledDensity == 3) {
            //Scale density for 3
            return x <= 344 && y < 1107;
        }

        //Default size
        return x <= 107 * imgCompareRatio && y <= 360 * imgCompareRatio;
    }

    private boolean isLowerLegRight(int x, int y) {
        if (scaledDensity == 1.5 || scaledDensity == 2) {
            //Scale density 2
            return x >= 225 * imgCompareRatio && y < 738 * imgCompareRatio;
        }

        if (scaledDensity == 3) {
            //Scale density for 3
            return x >= 345 && y < 1107;
        }

        //Default size
        return x >= 108 * imgCompareRatio && y <= 360 * imgCompareRatio;
    }

    /**
     * Rows from 738 down at density 2, the rest of the left half after isLowerLegLeft.
     */
    private boolean isFootLeft(int x, int y) {
        if (scaledDensity == 1.5 || scaledDensity == 2) {
            //Scale density 2
            return x <= 224 * imgCompareRatio && y >= 738 * imgCompareRatio;
        }

        if (scaledDensity == 3) {
            //Scale density for 3
            return x <= 344 && y >= 1107;
        }

        //Default size
        return x <= 107 * imgCompareRatio && y >= 360 * imgCompareRatio;
    }

    private boolean isFootRight(int x, int y) {
        if (scaledDensity == 1.5 || scaledDensity == 2) {
            //Scale density 2
            return x >= 225 * imgCompareRatio && y >= 738 * imgCompareRatio;
        }

        if (scaledDensity == 3) {
            //Scale density for 3
            return x >= 345 && y >= 1107;
        }

        //Default size
        return x >= 108 * imgCompareRatio && y >= 360 * imgCompareRatio;
    }

    /**
     * Returns one part's marked share as a fraction from 0 to 1, counting list slots equal to
     * markedColor; e.g. 30 marked of 120 gives 0.25. An unknown id gives 0; a known part with an
     * empty list gives 0.0 / 0.0, which is NaN.
     */
    double calculateBurnPercentage(int id) {
        List<Integer> partIndexList = getPartIndex(id);

        if (partIndexList == null) { return 0; }

        // A local count that shadows the markedPixel field, so the fragment-wide total is left
        // alone.
        int markedPixel = 0;

        for (int index : partIndexList) {
            int color = pixels[index];

            if (color == markedColor) {
                markedPixel++;
            }
        }

        double percentage = (double)markedPixel / (double)(partIndexList.size());

        return percentage;
    }

    /**
     * Sets every pixel held in a part list back to white and markedPixel to 0, then redraws. It
     * runs on the caller's thread and calls invalidate directly, so it is meant for the UI thread,
     * and it leaves the counter text as it was.
     */
    public void clearAllPaint() {
        clearPixelIndex(headIndex);
        clearPixelIndex(neckIndex);
        clearPixelIndex(torsoIndex);
        clearPixelIndex(buttockLeftIndex);
        clearPixelIndex(buttockRightIndex);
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
        markedPixel = 0;

        //Update the image
        newBmp.setPixels(pixels, 0, newBmp.getWidth(), 0, 0, newBmp.getWidth(), newBmp.getHeight());
        ivBackBody.invalidate();
    }

    /**
     * Writes white over each listed slot; the lists hold only slots that were white at load, so
     * the black outline is not touched.
     */
    private void clearPixelIndex(List<Integer> indexList) {
        for (int index : indexList) {
            pixels[index] = 0xffffffff;
        }
    }

    /**
     * Maps the part ids used by paintBodyPart, getBurnPercentage and calculateBurnPercentage to
     * their lists. Ids 1 to 5 and 7 to 18 are known; any other id, 6 included, gives null.
     */
    private List<Integer> getPartIndex(int id) {
        List<Integer> partIndexList;

        switch (id) {
            case 1:
                partIndexList = headIndex;
                break;
            case 2:
                partIndexList = neckIndex;
                break;
            case 3:
                partIndexList = torsoIndex;
                break;
            case 4:
                partIndexList = buttockLeftIndex;
                break;
            case 5:
                partIndexList = buttockRightIndex;
                break;
            case 7:
                partIndexList = upperArmLeft;
                break;
            case 8:
                partIndexList = upperArmRight;
                break;
            case 9:
                partIndexList = forearmLeft;
                break;
            case 10:
                partIndexList = forearmRight;
                break;
            case 11:
                partIndexList = handLeft;
                break;
            case 12:
                partIndexList = handRight;
                break;
            case 13:
                partIndexList = thighLeft;
                break;
            case 14:
                partIndexList = thighRight;
                break;
            case 15:
                partIndexList = lowerLegLeft;
                break;
            case 16:
                partIndexList = lowerLegRight;
                break;
            case 17:
                partIndexList = footLeft;
                break;
            case 18:
                partIndexList = footRight;
                break;
            default:
                partIndexList = null;
                break;
        }

        return partIndexList;
    }

}
