/*
 * Bundles one DatabaseInfo record and an int language with the Android views that show it: a
 * title, two summary text views, an update button and a progress bar. It has only getters and
 * setters, and it keeps plain references, so holding this object also keeps those views reachable.
 */
package hk.edu.garderio.aic.basic_lr_provider.object;

import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DatabaseUpdateObject {

    /**
     * A shared reference, not a copy: if it came from DatabaseInfo's cached list, setters on it
     * change the cached record.
     */
    private DatabaseInfo databaseInfo;
    private int language;
    private TextView title;
    private TextView summary1;
    private TextView summary2;
    private Button btnUpdate;
    private ProgressBar progressBar;

    public DatabaseInfo getDatabaseInfo() {
        return databaseInfo;
    }

    public void setDatabaseInfo(DatabaseInfo databaseInfo) {
        this.databaseInfo = databaseInfo;
    }

    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public TextView getTitle() {
        return title;
    }

    public void setTitle(TextView title) {
        this.title = title;
    }

    public TextView getSummary1() {
        return summary1;
    }

    public void setSummary1(TextView summary1) {
        this.summary1 = summary1;
    }

    public TextView getSummary2() {
        return summary2;
    }

    public void setSummary2(TextView summary2) {
        this.summary2 = summary2;
    }

    public Button getBtnUpdate() {
        return btnUpdate;
    }

    public void setBtnUpdate(Button btnUpdate) {
        this.btnUpdate = btnUpdate;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }
}
