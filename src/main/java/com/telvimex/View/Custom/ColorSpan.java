/*
 * Adds nothing to ForegroundColorSpan: the colour passed in goes straight to the superclass.
 */
package com.telvimex.View.Custom;

import android.text.style.ForegroundColorSpan;

/**
 * Colours the text it spans, e.g. the red "New" after a menu title.
 */
public class ColorSpan extends ForegroundColorSpan {

	public ColorSpan(int color) {
		super(color);
	}
}
