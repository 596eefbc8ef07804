/*
 * Base class for the app's activities. On creation it sets the action-bar title from the manifest
 * label and shows the up arrow unless a subclass turns it off. The up arrow finishes the activity.
 * On Android N and later, the base context is wrapped with the app's selected locale before
 * anything else uses it.
 */
package hk.edu.garderio.aic.basic_lr_provider;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import hk.edu.garderio.aic.basic_lr_provider.supportClass.ContextWrapper;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Read during onCreate, so a subclass must change it before calling super.onCreate.
     */
    boolean isDisplayBackButton = true;
    /**
     * Keeps the unwrapped context exactly as the system passed it in.
     */
    Context primaryBaseActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resetTitle();
        if(isDisplayBackButton && getSupportActionBar() !=null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    public void resetTitle() {
        try {
            int label = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).labelRes;
            // A labelRes of 0 means no label resource, so the title is left as it is.
            if (label  != 0) {
                setTitle(label);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Title", "Name not found");
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        this.primaryBaseActivity = newBase;
        // Older versions get the context unwrapped, so the locale override applies only from N on.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            super.attachBaseContext( ContextWrapper.wrap(newBase, Function.getCurrentLocale(Constant.getCurrentAppLang())));
        }else{
            super.attachBaseContext(newBase);
        }
    }

    /**
     * the back button on the title bar finishes this activity
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
