/*
 * Pairs one ManualHeader with a list of ManualSubHeader items. Both are held by reference without
 * copying, and each stays null until its setter is called.
 */
package hk.edu.garderio.aic.basic_lr_provider.object;

import java.util.List;

public class ManualHeaderWithSubheader {

    private ManualHeader manualHeader;
    private List<ManualSubHeader> manualSubHeaderList;

    public ManualHeader getManualHeader() {
        return manualHeader;
    }

    public void setManualHeader(ManualHeader manualHeader) {
        this.manualHeader = manualHeader;
    }

    public List<ManualSubHeader> getManualSubHeaderList() {
        return manualSubHeaderList;
    }

    public void setManualSubHeaderList(List<ManualSubHeader> manualSubHeaderList) {
        this.manualSubHeaderList = manualSubHeaderList;
    }
}
