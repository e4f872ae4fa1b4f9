/*
 * Declares an empty utility class with no fields or methods.
 */
package com.zalveren.pianosymbol.libnew.utils;

public class AudioUtils {
}
