package com.cyvonex.android.router;

public final class R {

	/**
	 * Private constructor
	 */
	private R() {
		// Empty
	}
}
