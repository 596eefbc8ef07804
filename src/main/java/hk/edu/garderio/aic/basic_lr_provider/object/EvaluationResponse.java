/*
 * Serializable record of one response string tied to two int ids, rid and rfid; the fields start
 * at 0, 0 and null and change only through the setters.
 */
package hk.edu.garderio.aic.basic_lr_provider.object;

import java.io.Serializable;

public class EvaluationResponse implements Serializable {

    private int rid;
    private int rfid;
    private String response;

    public int getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public int getRfid() {
        return rfid;
    }

    public void setRfid(int rfid) {
        this.rfid = rfid;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
