/*
 * TextView that reads iconWidth and iconHeight from its XML attributes and, when both are
 * positive, sizes every compound drawable to that width and height.
 */
package com.solrorex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.chestnutwy.R;
import com.solrorex.AppStyleables;

public class LTIconTextView extends TextView {

	private int iconWidth;			//icon宽度
	private int iconHeight;			//icon高度

	public LTIconTextView(Context context) {
		this(context, null);
	}

	public LTIconTextView(Context context, AttributeSet attr) {
		super(context, attr, 0);
		
		TypedArray typedArray = context.obtainStyledAttributes(attr, AppStyleables.Styleable.IconTextView);
		for (int i = 0, count = typedArray.getIndexCount(); i < count; i++) {
			int index = typedArray.getIndex(i);
			if (index == R.styleable.IconTextView_iconWidth) iconWidth = (int) typedArray.getDimension(index, 0);
			else if (index == R.styleable.IconTextView_iconHeight) iconHeight = (int) typedArray.getDimension(index, 0);
		}
		
		// With either size missing or zero the drawables keep their own bounds; the TypedArray is
		// still recycled before returning.
		if (iconWidth <= 0 || iconHeight <= 0) {
			typedArray.recycle();
			return;
		}
		
		Drawable[] drawables = getCompoundDrawables();
		for (Drawable drawable : drawables)
			if (drawable != null) drawable.setBounds(0, 0, iconWidth, iconHeight);
		
		// Set again so the TextView takes up the new bounds; setCompoundDrawables uses each
		// drawable's bounds as they stand.
		setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
		typedArray.recycle();
	}

}
