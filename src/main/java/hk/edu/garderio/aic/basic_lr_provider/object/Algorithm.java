/*
 * Serializable bean holding a name and three int ids, with plain getters and setters and no
 * checks; the ints start at 0 and the name at null until set.
 */
package hk.edu.garderio.aic.basic_lr_provider.object;

import java.io.Serializable;

/**
 * Every field is a primitive or a String, so Java serialization of an instance needs nothing
 * further.
 */
public class Algorithm implements Serializable {

    private int aid;
    private int ahid;
    private String name;

    private int aqid;

    public int getAid() {
        return aid;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }

    public int getAhid() {
        return ahid;
    }

    public void setAhid(int ahid) {
        this.ahid = ahid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAqid() {
        return aqid;
    }

    public void setAqid(int aqid) {
        this.aqid = aqid;
    }


}
