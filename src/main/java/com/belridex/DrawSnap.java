/*
 * Draws a fixed tile: a filled black 50-pixel square at (30,30), with a cyan lower band and a
 * yellow upper band inset by three pixels, so a black border shows around them.
 */
package com.belridex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class DrawSnap extends View {
 
	Paint paint = new Paint();
	
	public DrawSnap(Context context) {
		super(context);
	}

    @Override 
    public void onDraw(Canvas canvas) {
    	paint.setColor(Color.BLACK);
    	paint.setStrokeWidth(3);
		canvas.drawRect(30, 30, 80, 80, paint);
		paint.setStrokeWidth(0);
		paint.setColor(Color.CYAN);
		canvas.drawRect(33, 60, 77, 77, paint);
		paint.setColor(Color.YELLOW);
		canvas.drawRect(33, 33, 77, 60, paint);
    }
}
