/*
 * Declares an empty class with no fields, methods or supertype.
 */
package com.fenbevia.risk.model;

public class SummeryInfoVBDWM {
}
