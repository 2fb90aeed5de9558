/*
 * Declares an empty abstract type with no fields or methods.
 */
package com.fenbevia.risk.cache;

public abstract class AbstractCache {

}
