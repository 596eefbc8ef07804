/*
 * Subclass of the AndroidX FileProvider that adds no behaviour of its own.
 */
package hk.edu.garderio.aic.basic_lr_provider;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
