/*
 * Handles a route that could not be found, given its URI, which may be null.
 */
package com.cyvonex.android.router;

import android.net.Uri;

public interface IDegradeStrategy {
	void resolveDegrade(Uri uri);
}
