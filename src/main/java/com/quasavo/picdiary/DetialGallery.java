package com.quasavo.picdiary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The viewer's gallery of full-screen pictures, made by the layout inflater.
 */
public class DetialGallery extends Gallery {

	/**
	 * The layout inflater uses this two-argument constructor.
	 */
	public DetialGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
