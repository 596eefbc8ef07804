/*
 * Binds one set of update widgets and its DatabaseUpdateObject to a click handler, so several rows
 * can share DatabaseUpdateActivity's logic. The constructor captures all six references once, and
 * every click passes them back unchanged.
 */
package hk.edu.garderio.aic.basic_lr_provider;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import hk.edu.garderio.aic.basic_lr_provider.object.DatabaseUpdateObject;

public final class DatabaseUpdateClickListener implements View.OnClickListener{

    public final DatabaseUpdateActivity activity;
    public final TextView titleView;
    public final TextView messageView;
    public final ProgressBar progressBar;
    public final Button actionButton;
    public final DatabaseUpdateObject updateObject;

    public DatabaseUpdateClickListener(DatabaseUpdateActivity activity, TextView titleView, TextView messageView, ProgressBar progressBar, Button actionButton, DatabaseUpdateObject updateObject){

        this.activity = activity;
        this.titleView = titleView;
        this.messageView = messageView;
        this.progressBar = progressBar;
        this.actionButton = actionButton;
        this.updateObject = updateObject;

    }

    @Override
    public final void onClick(View v) {
        // Passes the stored widgets, the update object and the clicked view, so handleUpdateClick
        // can tell which row to update without looking anything up.
        activity.handleUpdateClick(titleView,messageView,progressBar,actionButton,updateObject,v);
    }
}
