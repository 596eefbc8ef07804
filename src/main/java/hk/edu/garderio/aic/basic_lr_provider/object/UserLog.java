/*
 * A mutable record of one usage log row, stored locally until it is sent. UserLogDAO's
 * not-yet-uploaded list returns these rows, and the tests read targetid from them to see which
 * item was opened.
 */
package hk.edu.garderio.aic.basic_lr_provider.object;

/**
 * One row of the user_log table: which item a user opened, when, and whether it was uploaded.
 */
public class UserLog {

    private int logid;
    private String username;
    private int targetid;
    /**
     * category and uploaded are bytes, not enums or booleans, so any byte value can be stored
     * here.
     */
    private byte category;
    private int language;
    /**
     * Kept as a string as the table stores it; nothing here parses or checks the format.
     */
    private String logDatetime;
    /**
     * The flag a row is selected by when UserLogDAO lists the rows not yet uploaded.
     */
    private byte uploaded;

    public int getLogid() {
        return logid;
    }

    public void setLogid(int logid) {
        this.logid = logid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getTargetid() {
        return targetid;
    }

    public void setTargetid(int targetid) {
        this.targetid = targetid;
    }

    public byte getCategory() {
        return category;
    }

    public void setCategory(byte category) {
        this.category = category;
    }

    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public String getLogDatetime() {
        return logDatetime;
    }

    public void setLogDatetime(String logDatetime) {
        this.logDatetime = logDatetime;
    }

    public byte getUploaded() {
        return uploaded;
    }

    public void setUploaded(byte uploaded) {
        this.uploaded = uploaded;
    }
}
