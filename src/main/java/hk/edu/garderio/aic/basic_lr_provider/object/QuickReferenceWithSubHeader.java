/*
 * Pairs one QuickReferenceHeader with a list of QuickReference items. The header's accessors are
 * named after referenceHeader, and both fields stay null until set.
 */
package hk.edu.garderio.aic.basic_lr_provider.object;

import java.util.List;

public class QuickReferenceWithSubHeader {

    private QuickReferenceHeader referenceHeader;
    private List<QuickReference> quickReferenceList;

    public QuickReferenceHeader getReferenceHeader() {
        return referenceHeader;
    }

    public void setReferenceHeader(QuickReferenceHeader referenceHeader) {
        this.referenceHeader = referenceHeader;
    }

    public List<QuickReference> getQuickReferenceList() {
        return quickReferenceList;
    }

    public void setQuickReferenceList(List<QuickReference> quickReferenceList) {
        this.quickReferenceList = quickReferenceList;
    }
}
