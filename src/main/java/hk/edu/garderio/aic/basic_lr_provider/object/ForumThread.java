/*
 * A mutable record of one forum thread as the list download fills it. Because it is Serializable,
 * the whole object, including the fields that have no getters, is copied into the "thread" extra.
 */
package hk.edu.garderio.aic.basic_lr_provider.object;

import java.io.Serializable;

/**
 * One forum thread as getForumThreadList.php lists it. It travels as the "thread" extra.
 */
public class ForumThread implements Serializable {

    /**
     * ForumThreadDetailActivity uses this id in its post-list request.
     */
    private int threadId;
    private String title;
    private int category;
    private int channel;
    private String createdBy;
    /**
     * The times are kept as the server's strings; nothing here parses them.
     */
    private String createdTime;
    private String lastReplyTime;
    private String latest;
    /**
     * numPost and numRead are stored as given, with no check against the posts that were actually
     * loaded.
     */
    private int numPost;
    private int numRead;

    public int getThreadId() {
        return threadId;
    }

    public void setThreadId(int threadId) {
        this.threadId = threadId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public void setLastReplyTime(String lastReplyTime) {
        this.lastReplyTime = lastReplyTime;
    }

    public String getLatest() {
        return latest;
    }

    public void setLatest(String latest) {
        this.latest = latest;
    }

    public int getNumPost() {
        return numPost;
    }

    public void setNumPost(int numPost) {
        this.numPost = numPost;
    }

    public void setNumRead(int numRead) {
        this.numRead = numRead;
    }
}
