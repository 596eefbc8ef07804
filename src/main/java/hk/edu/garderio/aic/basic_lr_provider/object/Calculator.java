package hk.edu.garderio.aic.basic_lr_provider.object;

import java.io.Serializable;

/**
 * One calculator of the menu and the screen that computes it. It travels as the "calculator" extra.
 */
public class Calculator implements Serializable {

    private int cid;
    private String name;
    private Class<?> classJava;

    public void setCid(int cid) {
        this.cid = cid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Class<?> getClassJava() {
        return classJava;
    }

    public void setClassJava(Class<?> classJava) {
        this.classJava = classJava;
    }
}
