/*
 * Accumulates appended strings into one string, which toString returns.
 */
package com.fenbevia.smartkeeper.xposed.util;

public class StringAppend {
	private String data = "";

	public void append(String str) {
		data += str;
	}

	@Override
	public String toString() {
		return data;
	}
}
