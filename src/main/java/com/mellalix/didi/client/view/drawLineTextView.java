/*
 * A TextView that holds a Paint with a stroke width of 2 and a color from resources; subclasses
 * can read painter or override setdefault, and setPaintWidth changes the stroke width.
 */
package com.mellalix.didi.client.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mellalix.didi.client.R;

public class drawLineTextView extends TextView {
	protected Paint painter = new Paint();
	public drawLineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setdefault();
	}

	public drawLineTextView(Context context) {
		this(context,null);
	}

	protected void setdefault(){
		painter.setStrokeWidth(2);
		painter.setColor(getContext().getResources().getColor(R.color.draw_line_color));
	}
	
	public void setPaintWidth(float w){
		painter.setStrokeWidth(w);
	}

}
