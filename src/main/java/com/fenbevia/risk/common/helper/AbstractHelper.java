/*
 * Base that only keeps the Context passed in, as a public field for subclasses.
 */
package com.fenbevia.risk.common.helper;

import android.content.Context;

public abstract class AbstractHelper {
    public Context context;

    public AbstractHelper(Context context) {
        this.context = context;
    }
}
