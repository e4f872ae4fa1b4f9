/*
 * Declares an empty listener interface with nothing to implement.
 */
package com.zalveren.pianosymbol.libnew.listener;

public interface OnPianoAutoPlayListener {
}
