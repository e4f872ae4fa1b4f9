/*
 * Declares an empty entity class with no fields or methods.
 */
package com.zalveren.pianosymbol.util;

public class PositionEntity {
}
