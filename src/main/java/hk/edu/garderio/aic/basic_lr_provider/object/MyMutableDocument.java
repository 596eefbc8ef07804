/*
 * Pairs a Couchbase Lite MutableDocument with a separately kept document id string; nothing here
 * ties the two together.
 */
package hk.edu.garderio.aic.basic_lr_provider.object;

import com.couchbase.lite.MutableDocument;

public class MyMutableDocument {

    private String documentId;
    private MutableDocument mutableDocument;

    /**
     * The id starts as an empty string rather than null, while the document itself stays null
     * until it is set.
     */
    public MyMutableDocument() {

        documentId = "";
    }

    public String getDocumentId() {
        return documentId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public MutableDocument getMutableDocument() {
        return mutableDocument;
    }

    public void setMutableDocument(MutableDocument mutableDocument) {
        this.mutableDocument = mutableDocument;
    }
}
