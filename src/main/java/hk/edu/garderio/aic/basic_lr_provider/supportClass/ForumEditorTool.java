/*
 * Wires a RichEditor to a horizontal toolbar of formatting buttons in an activity.
 * initEditorAndBottomBar() sets the editor's font, colours and placeholder. It binds each toolbar
 * button to one formatting command plus a brief colour flash from animateTap(), and ties the
 * toolbar's visibility to the editor's focus. The class holds no state, and the helper must be
 * called after the activity's layout, which holds the button ids, is set.
 */
package hk.edu.garderio.aic.basic_lr_provider.supportClass;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.HorizontalScrollView;

import androidx.appcompat.app.AppCompatActivity;

import hk.edu.garderio.aic.basic_lr_provider.Function;
import hk.edu.garderio.aic.basic_lr_provider.R;

import jp.wasabeef.richeditor.RichEditor;

public class ForumEditorTool {
    /**
     * Initialize the editor and bottom bar
     * Initialize and connect them
     * @param c context
     * @param a activity
     * @param richEditor rich editor library
     * @param bottomBar bottom bar providing functions
     */
    public static void initEditorAndBottomBar(
            final Context c,
            final AppCompatActivity a,
            final RichEditor richEditor,
            final HorizontalScrollView bottomBar) {

        // initialize editor
        richEditor.setEditorFontSize(Function.spToPx(c, c.getResources().getDimension(R.dimen.text_size_normal)));
        richEditor.setEditorFontColor(Color.BLACK);
        richEditor.setEditorBackgroundColor(Color.TRANSPARENT);
        richEditor.setPlaceholder(c.getString(R.string.content));

        // findViewById results are used without a null check, so the layout must contain all eight
        // action ids or this throws NullPointerException.
        a.findViewById(R.id.action_bold).setOnClickListener(v -> {
            richEditor.setBold();
            animateTap(c, v);
        });

        a.findViewById(R.id.action_italic).setOnClickListener(v -> {
            richEditor.setItalic();
            animateTap(c, v);
        });

        a.findViewById(R.id.action_subscript).setOnClickListener(v -> {
            richEditor.setSubscript();
            animateTap(c, v);
        });

        a.findViewById(R.id.action_superscript).setOnClickListener(v -> {
            richEditor.setSuperscript();
            animateTap(c, v);
        });

        a.findViewById(R.id.action_strikethrough).setOnClickListener(v -> {
            richEditor.setStrikeThrough();
            animateTap(c, v);
        });

        a.findViewById(R.id.action_underline).setOnClickListener(v -> {
            richEditor.setUnderline();
            animateTap(c,v);
        });

        a.findViewById(R.id.action_insert_bullets).setOnClickListener(v -> {
            richEditor.setBullets();
            animateTap(c,v);
        });

        a.findViewById(R.id.action_insert_numbers).setOnClickListener(v -> {
            richEditor.setNumbers();
            animateTap(c,v);
        });

        // handle focus change
        richEditor.setOnFocusChangeListener((v, hasFocus) -> {
            // GONE removes the toolbar from layout rather than just hiding it, so it takes no
            // space while the editor is unfocused.
            bottomBar.setVisibility(hasFocus ? View.VISIBLE : View.GONE);

            // clear the formatting and content when the editor lose focus and no contents
            if(!hasFocus && richEditor.getHtml() != null && richEditor.getHtml().equalsIgnoreCase("<br>")) {
                richEditor.setHtml("");
            }
        });
    }

    private static void animateTap(Context c, View v) {
        int colorFrom = c.getResources().getColor(R.color.colorPrimary);
        int colorTo = c.getResources().getColor(android.R.color.black);
        // ArgbEvaluator blends each colour channel, so the fade passes through intermediate
        // colours rather than jumping.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.setDuration(250); // milliseconds
        // Each frame writes the blended colour as the view's background, so when the animation
        // ends the background stays black.
        colorAnimation.addUpdateListener(animator -> v.setBackgroundColor((int) animator.getAnimatedValue()));
        colorAnimation.start();
    }
}
