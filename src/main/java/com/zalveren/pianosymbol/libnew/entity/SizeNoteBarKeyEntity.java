/*
 * Declares an empty entity class with no fields or methods.
 */
package com.zalveren.pianosymbol.libnew.entity;

public class SizeNoteBarKeyEntity {
}
