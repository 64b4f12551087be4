/*
 * Moves a view's X or Y a step at a time from a start to an end position by linear interpolation,
 * driven by Handler callbacks. activeAnimation and staticAnimation each keep their own set of
 * static counters and positions. Because that state is static, only one animation of each kind
 * runs at a time, and a call with loop 0 restarts it.
 */
package com.belridex;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.View;

@SuppressLint("NewApi")
public class newAnimation {
	
	
	/**
	 * Tick counter for activeAnimation; it moves from 0 to endTime, and each tick moves the view
	 * one hundredth of the way.
	 */
	static int startTime=0;
	static int endTime=100;
	static int currentTime=startTime;
	
	static float baseX=0;
	static float finalX=0;
	static int directionMod = 1;
	
	/**
	 * The same state for staticAnimation, kept apart so that the static art can move at the same
	 * time as the active art.
	 */
	static int startTime2=0;
	static int endTime2=100;
	static int currentTime2=startTime2;
	
	static float baseX2=0;
	static float finalX2=0;
	static int directionMod2 = 1;
	
	
	/**
	 * Call with loop 0 to record the start and end points; the internal re-calls pass loop 1 with
	 * -1 positions, which are ignored so the stored values stay in place.
	 */
	public static void activeAnimation(final Object display, final float startX, final float endX, int loop, final String direction) {
    	MainActivity.swipeLock="horizontal";

		if(loop==0) {
		currentTime=startTime;
		baseX=startX;
		finalX=endX;
		}
		final Handler h = new Handler();
		Runnable run = new Runnable() {
		    @Override
		    public void run() {
		    	// Position is base minus tick times 0.01 times the span; for example, base 0 and
		    	// final -1080 at tick 50 gives -540.
		    	if(currentTime<endTime) {
		        h.postDelayed(this,20);
		        currentTime++;
		    	
		    	if(direction=="horizontal") {
		    		((View) display).setX((float) (baseX-(currentTime*0.01*(baseX-finalX))));
		    	} else {
		    		
		    		if(direction== "up") { directionMod = 1; }
		    		((View) display).setY((float) (baseX-(directionMod*0.01*currentTime*(baseX-finalX))));
		    	
		    	}
		    	activeAnimation(display,-1, -1,1,direction);
		        }
		    	// Once the view's X equals endX during a slide-out, animSem is raised again, the
		    	// active art is reset to the logo and GetOnnow_og.activeArt is cleared.
		    	if(((View) display).getX() == endX && TouchListener.animDirection == "out") { MainActivity.animSem++; MainActivity.activeArt.setImageResource(R.drawable.logo); GetOnnow_og.activeArt=""; }

		    }
		};
		h.postDelayed(run, 1); 


	}
	
/**
 * Moves the static art with the second set of counters, following the same loop-0 reset rule as
 * activeAnimation.
 */
public static void staticAnimation(final Object display, final float startX, final float endX, int loop, final String direction) {
	MainActivity.swipeLock="horizontal";
	if(loop==0) {
		currentTime2=startTime2;
		baseX2=startX;
		finalX2=endX;
	}


	final Handler h = new Handler();
	Runnable run = new Runnable() {
	    @Override
	    public void run() {
	    	if(currentTime2<endTime2) {
	        h.postDelayed(this,20);
	        currentTime2++;
	    	
	    	if(direction=="horizontal") {
	    		((View) display).setX((float) (baseX2-(directionMod2*0.01*currentTime2*(baseX2-finalX2))));
	    	} else {
	    		
	    		if(direction== "up") { directionMod2 = 1; }
	    		((View) display).setY((float) (baseX2-(directionMod2*0.01*currentTime2*(baseX2-finalX2))));
	    	}
	    	staticAnimation(display,-1, -1,1,direction);
	        }

	    }
	};
	h.postDelayed(run, 1); 


}

}
