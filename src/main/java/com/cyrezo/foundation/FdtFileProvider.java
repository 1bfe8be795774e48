/*
 * Declares an app-specific FileProvider subclass that adds no behaviour of its own.
 */
package com.cyrezo.foundation;

import android.support.v4.content.FileProvider;

public class FdtFileProvider extends FileProvider {
}
