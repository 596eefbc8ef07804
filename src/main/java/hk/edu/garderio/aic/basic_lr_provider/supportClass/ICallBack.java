/*
 * Single-method callback reporting whether an operation succeeded.
 */
package hk.edu.garderio.aic.basic_lr_provider.supportClass;

public interface ICallBack {
    void callback(boolean isSuccess);
}
