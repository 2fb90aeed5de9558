package com.cyvonex.libs.hyper;

/**
 * Adds nothing; it exposes the commons-lang3 methods under this package.
 */
public class StringEscapeUtils extends org.apache.commons.lang3.StringEscapeUtils {
}
