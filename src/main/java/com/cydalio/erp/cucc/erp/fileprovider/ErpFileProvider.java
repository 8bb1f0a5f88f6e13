/*
 * A FileProvider subclass that adds nothing and inherits all of its behaviour unchanged.
 */
package com.cydalio.erp.cucc.erp.fileprovider;

import androidx.core.content.FileProvider;

public class ErpFileProvider extends FileProvider {
}
