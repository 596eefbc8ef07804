/*
 * Shows an image in a zoomable view with an optional text overlay, both taken from the "img" and
 * "description" intent extras. A non-empty description is converted from HTML to plain text.
 * Tapping the image toggles the overlay with 150 ms slide-and-fade animations. The overlay's
 * layout alpha is saved at start so showing it restores that value instead of full opacity.
 */
package hk.edu.garderio.aic.basic_lr_provider;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import hk.edu.garderio.aic.basic_lr_provider.view.TouchImageView;

public class TouchImageActivity extends BaseActivity {
    Context context;
    TouchImageView imageView;
    TextView descriptionTextView;
    ScrollView descriptionScrollView;
    /**
     * Overlay alpha read from the layout in onCreate; the show animation fades back to this value.
     */
    float alphaValue = 1f;
    /**
     * Cleared when the description is empty, which turns image taps into no-ops.
     */
    boolean canShowHideLayer = true;

    protected void onCreate(Bundle b) {
        super.onCreate(b);

        setContentView(R.layout.activity_touch_image_view);

        this.context = this;
        this.setTitle("");

        this.imageView = findViewById(R.id.touchImage);
        this.descriptionScrollView = findViewById(R.id.description_layer);
        this.descriptionTextView = findViewById(R.id.description);
        alphaValue = descriptionScrollView.getAlpha();
        String imgPath = this.getIntent().getStringExtra("img");
        String description = this.getIntent().getStringExtra("description");
        System.out.println("imgPath: " + imgPath);
        // The "description" extra must be present; a null value would throw here.
        if (description.isEmpty()) {
            canShowHideLayer = false;
            descriptionScrollView.setVisibility(View.GONE);
        } else {
            // Html.fromHtml drops the markup, so the overlay shows plain text only.
            description = Html.fromHtml(description).toString();
            System.out.println("description: " + description);
        }

        try {
            // The "img" extra is parsed as a URI; any failure is only printed, and the activity
            // stays open.
            Uri path = Uri.parse(imgPath);
            imageView.setImageURI(path);
            descriptionTextView.setText(description);
        } catch (Exception e) {
            System.out.println("Error to open " + imgPath);
            System.out.println(e.toString());
        }

        imageView.setOnClickListener(view -> {
            if (!canShowHideLayer)
                return;

            if (descriptionScrollView.getVisibility() == View.VISIBLE) {
                hideDescriptionLayerWithAnimate(descriptionScrollView);
            } else {
                showDescriptionLayerWithAnimate(descriptionScrollView);
            }
        });
    }

    private void hideDescriptionLayerWithAnimate(final View mView) {
        // Slides the view down by a quarter of its height while fading it out; a 400 px overlay
        // moves 100 px. GONE is set only when the animation ends, so a tap during the animation
        // still sees the view as VISIBLE.
        mView.animate()
                .translationY(mView.getHeight() / 4.0f)
                .alpha(0.0f)
                .setDuration(150)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mView.setVisibility(View.GONE);
                    }
                });
    }

    private void showDescriptionLayerWithAnimate(final View mView) {
        // Made visible before animating so the fade-in can be seen, then moved back to its resting
        // position.
        mView.setVisibility(View.VISIBLE);
        mView.animate()
                .translationY(0.0f)
                .alpha(alphaValue)
                .setDuration(150)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                });
    }

    /**
     * Public and takes a View, so it can act as a click handler; it behaves like the system back
     * action.
     */
    public void goBack(View view) {
        this.onBackPressed();
    }
}
