/*
 * Declares a class with no members, so it carries no behaviour.
 */
package com.fenbevia.risk.common.exceptions;

public class ExceptionHelper {
}
