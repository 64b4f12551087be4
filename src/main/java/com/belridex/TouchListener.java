/*
 * Turns fling gestures into screen changes and runs the slide animations for the current station's
 * art and text, using state imported statically from MainActivity. onFling runs only while animSem
 * is 0. It then sorts the gesture as vertical or horizontal and acts on it: an upward swipe opens
 * search, a downward swipe opens the genre panel, and a leftward swipe clears the current station
 * with removeOnnow and starts GetRelated. removeOnnow raises animSem. The text reveal runs as a
 * chain: showCallsign ends by calling showArtist, which ends by calling showTitle, and showTitle
 * finally resets animSem and the locks so that flings are accepted again.
 */
package com.belridex;

import static com.belridex.MainActivity.*;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.util.Arrays;

@SuppressLint("NewApi")
public class TouchListener extends GestureDetector.SimpleOnGestureListener {
	/**
	 * Set to true when the callsign slide-in starts.
	 */
	static boolean displayCallsignVisible = false;
	public static boolean killOnnow=false;
	/**
	 * removeOnnow sets this to "out", and newAnimation checks for that value before it swaps the
	 * art back to the logo.
	 */
	static String animDirection = "in";
	static int animationLock = 0;
	static String displayGenre = "";
	/**
	 * Computed once, when the class is first loaded, from the screen width at that moment, so the
	 * art and text leave by a full screen width to the left.
	 */
	public static float endX= -1*MainActivity.screenWidth;
	/**
	 * Star icon edge length, computed once at class load and used as the square bounds of every
	 * star drawable.
	 */
	static int scaleSize = MainActivity.scaleSize(MainActivity.starScale);
    /**
     * The no-argument Handler binds to the looper of the thread that loads this class, so delayed
     * animation starts run on that thread.
     */
    static final Handler animateHandler = new Handler();
    /**
     * loadHandler delays the loading spinner, and connectionHandler clears originLock after a
     * short window.
     */
    Handler loadHandler = new Handler(), connectionHandler = new Handler();
    public Context context= MainActivity.context;
  /**
   * Thresholds in pixels of travel (horizontal and vertical) and pixels per second of fling speed;
   * for example, an upward swipe must move more than 200 px at over 100 px/s.
   */
  public int horizontalSensitivity = 30;
  public int verticalSensitivity = 200;
  public int sensitivityVelocity = 100;

    /**
     * Only logs move events and returns false, so the event is never consumed here.
     */
    public boolean onTouch(View v, MotionEvent event) {
    switch (event.getAction()) {
    case MotionEvent.ACTION_MOVE:
        Log.v("ACTION", "MOVE");
    }
    return false;
  }


  /**
   * Returns false in every path, so the fling is never reported as consumed.
   */
  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      String rootDirection = "horizontal";
	    // deltaX and deltaY come from MainActivity; for example, deltaY -300 with deltaX 40 makes
	    // the gesture vertical, and a deltaY of 0 always leaves it horizontal.
	    if(Math.abs(deltaY)>Math.abs(deltaX) && deltaY != 0) { rootDirection = "vertical"; }
    	    // A nonzero animSem means a station change animation is still running, so the fling is
    	    // ignored apart from a log line.
    	    if (animSem == 0){

      try {  
        // The start Y minus the end Y is positive when the finger moved up; for example, 900 to
        // 600 gives 300, which passes the 200 threshold.
        if (e1.getY() - e2.getY() > verticalSensitivity && Math.abs(velocityY) > sensitivityVelocity &&  rootDirection.equals("vertical")) {
          Log.v("SWIPE", "UP");
          // verticalLock marks that a vertical panel is open, and the left and right arrows are
          // hidden while it shows.
          verticalLock = true;
        	hideArrows(true);
            animateVertical(searchView,true,"search");

        	// With no active search the prompt is greyed; otherwise the spinner shows and the
        	// stored search runs again.
        	if(activeSearch==null) { searchText.setTextColor(Color.parseColor("#CCCCCC")); }    	
        	if(activeSearch!=null) { pTaskCancel=false;  searchProgress.setVisibility(View.VISIBLE); new GetSearch().execute(); }

        }else if(e2.getY() -e1.getY() > verticalSensitivity && Math.abs(velocityY) > sensitivityVelocity &&  rootDirection.equals("vertical")){
          Log.v("SWIPE", "DOWN");
          verticalLock = true;
          hideArrows(true);
          // The "down" argument is not read by switchGenre.
          switchGenre("down");
        }else if (e1.getX() - e2.getX() > horizontalSensitivity && Math.abs(velocityX) > sensitivityVelocity ) {
          originLock = true;
          // Dropping pending callbacks first means repeated swipes restart the 200 ms originLock
          // window instead of an earlier timer clearing it too soon.
          connectionHandler.removeCallbacksAndMessages(null);

          connectionHandler.postDelayed(new Runnable() {
              public void run() {
                	  originLock = false;
              }
          }, 200);
          
          Log.v("SWIPE", "LEFT");
        	hideArrows(false);
			button.setText("Loading");
            // Both art views are put back at the base Y before they slide out sideways.
            activeArt.setY(startY);
            staticArt.setY(startY);
			TranslateAnimation slide2 = new TranslateAnimation(0,-750,0,0);
			slide2.setDuration(100);
			// Starts the slide-out of the art and text, stops audio and raises animSem, which
			// blocks further flings until showTitle completes.
			removeOnnow("horizontal");
        	// Restarts the related-station walk from the first entry and flags that new content is
        	// wanted.
        	relatedIteration=0;
        	getNew=true;
        	
    		// The spinner appears only if 500 ms pass without another left swipe cancelling it;
    		// showCallsign hides it again when the new station's text starts to slide in.
    		loadHandler.removeCallbacksAndMessages(null);
            loadHandler.postDelayed(new Runnable() {
                public void run() {
                		mainLoading.setVisibility(View.VISIBLE);
            	}
            },500);
            
        	new GetRelated().execute();
        	firstLoad=false;
        
        } else {
          Log.v("SWIPE", "RIGHT");
          originLock = true;
          connectionHandler.removeCallbacksAndMessages(null);

          connectionHandler.postDelayed(new Runnable() {
              public void run() {
            	  originLock = false;
              }
          }, 200);
          
        }
        animationLock=0;
      } catch (Exception e) {
      	GetOnnowFavorites.addCallsigns();
      	getGenre();
          Log.v("FLING","EXCEPTION: "+e.toString());
        }
    	}else{
    		Log.v("ANIMATION BLOCKED", "SEM = "+animSem);
    	}
      return false;
    }




	/**
	 * Starts the animation 100 ms later on animateHandler; display must be a View, or the cast
	 * fails when the runnable runs.
	 */
	public static void animateText(final Object display, final Animation anim) {
		animateHandler.postDelayed(new Runnable() {
			public void run() {
				((View) display).startAnimation(anim);
			}
		}, 100);
	}
	
	  /**
	   * Clears the highlight from every genre row before sliding the genre panel in; the
	   * "favorites" type makes the panel load favorites once it has arrived.
	   */
	  public static void switchGenre(String direction) {
			int childCount = genreLayout.getChildCount();
		    for (int i=0; i < childCount; i++) {
		        View v = genreLayout.getChildAt(i);
		        v.setBackgroundColor(Color.TRANSPARENT);
		    }
		  genreView.setVisibility(View.VISIBLE);
          animateVertical(genreView,true,"favorites");
	    }
	  
	  public void switchSearch() {
		  searchView.setVisibility(View.VISIBLE);
	  }

	/**
	 * Tears down the current station's display: it stops audio, cancels onnowTask with
	 * interruption and sets killOnnow and forceOnnow before starting the exit animations.
	 */
	public static void removeOnnow(String direction) {
		stopAudio();
			killOnnow=true;
			
			if(onnowTask!=null) {
				onnowTask.cancel(true);
			}
   
		forceOnnow=true;
		showArrows(false);
		pauseImage.setVisibility(View.INVISIBLE);
		playImage.setVisibility(View.INVISIBLE);
		// animSem stays raised until showTitle's animation ends and resets it to 0.
		animSem++;
		Log.v("REMOVE ONNOW", "TRIGGERED");
		animDirection = "out";
		// Both art views are made fully opaque so that the slide-out is visible.
		activeArt.setAlpha(255);
		staticArt.setAlpha(255);
		float initPosition = activeArt.getX();
		float artPosition = staticArt.getX();
		if(direction == "up" || direction == "down") {
			    initPosition = activeArt.getY()+startY;
			    artPosition = artBase;
			    // For vertical exits the static art is first snapped to its base X.
			    staticArt.setX(artBase);
		}
		// Each text view gets its own animation object, and fillAfter keeps the views at the
		// off-screen offset after 500 ms.
		TranslateAnimation slide3 = new TranslateAnimation(0, endX, 0, 0);
		TranslateAnimation slide4 = new TranslateAnimation(0, endX, 0, 0);
		TranslateAnimation slide5 = new TranslateAnimation(0, endX, 0, 0);
	    slide3.setDuration(500);
	    slide3.setFillAfter(true);
	    slide4.setDuration(500);
	    slide4.setFillAfter(true);
	    slide5.setDuration(500);
	    slide5.setFillAfter(true);

				
                animateText(displayTitle, slide3);
				animateText(displayArtist, slide4);
				animateText(displayCallsign, slide5);
                
			
			// Horizontal exits send the active art to endX and bring the static art to artBase;
			// "up" sends the active art one screen height above, and any other direction sends it
			// one screen height below.
			if(direction == "horizontal") {
				newAnimation.activeAnimation(activeArt, activeArt.getX(), endX,0, direction);
				newAnimation.staticAnimation(staticArt, staticArt.getX(), artBase,0, direction);
			} else if(direction == "up") {
				newAnimation.activeAnimation(activeArt, activeArt.getY(), -1*screenHeight,0, direction);
				newAnimation.staticAnimation(staticArt, staticArt.getY(), artBase-startY,0, direction);
			} else {
				newAnimation.activeAnimation(activeArt, activeArt.getY(), screenHeight,0, direction);
				newAnimation.staticAnimation(staticArt, staticArt.getY(), artBase-startY,0, direction);
			}

	}
	
	/**
	 * Shows the three text views and slides the callsign in from 600 px to the right; its end
	 * starts the artist and then the title slide-ins.
	 */
	public static void showCallsign() {
		
		displayCallsign.setVisibility(View.VISIBLE);
		displayArtist.setVisibility(View.VISIBLE);
		displayTitle.setVisibility(View.VISIBLE);
        // The lock only produces a log line here; the slide-in still runs.
        if(callsignAnimationLock==true) { 
        	Log.e("SHOW CALLSIGN ANIMATION","BLOCKED DISABLED");
        }
		TranslateAnimation slide6 = new TranslateAnimation(600, 0, 0, 0);
	    slide6.setDuration(300);
	    slide6.setFillAfter(true);
	    Log.v("SHOW CALLSIGN ANIMATION","CALLED");
	    slide6.setAnimationListener(new AnimationListener() {
			  @Override
			  public void onAnimationStart(Animation animation) {
				  // When the slide starts, the spinner is hidden, the locks are set and the
				  // favorite lists are read from preferences.
				  mainLoading.setVisibility(View.INVISIBLE);
				  displayCallsignVisible = true;
				  callsignAnimationLock = true;
				  String artistFavorites[] = preferences.getString("artistFavorites","").split(",");
			    	// The title and station lists split on a comma plus any spaces after it, so
			    	// "KABC, WXYZ" gives the two entries "KABC" and "WXYZ".
			    	String titleFavorites[] = preferences.getString("titleFavorites","").split(",\\s*");  
				  String favorites[] = preferences.getString("favorites","").split(",\\s*");
				  subMain.setY(0);
		        // The callsign text gets an "On: " prefix, while the favorites check uses the bare
		        // trimmed callsign.
		        displayCallsign.setText("On: " + activeCallsign); 
		        Drawable img;
		        
		        // A stored entry must equal the callsign; a partial name such as "KAB" does not match
		        // a stored "KABC".
		        if(favorites != null && Arrays.asList(favorites).contains(activeCallsign.trim())) {
		        	img = MainActivity.context.getResources().getDrawable(R.drawable.star_active);
			        // setCompoundDrawables uses the drawable's own bounds, so they are set to a
			        // scaleSize square before attaching.
			        img.setBounds(0, 0, scaleSize, scaleSize);
			        displayCallsign.setCompoundDrawablePadding(MainActivity.scaleSize(MainActivity.starPadding));
			        displayCallsign.setCompoundDrawables(img, null, null, null);
		        } else {
		        	img = MainActivity.context.getResources().getDrawable(R.drawable.star_inactive);
			        	img.setBounds(0, 0, scaleSize, scaleSize);
			        	displayCallsign.setCompoundDrawablePadding(MainActivity.scaleSize(MainActivity.starPadding));
			        displayCallsign.setCompoundDrawables(img, null, null, null);
		        }
		        

				// The trimmed title goes through cleanFavorites before it is looked up in the
				// stored titles, so the check is against the cleaned form.
				if(titleFavorites != null && Arrays.asList(titleFavorites).contains(cleanFavorites(activeTitle.trim(), null))) {
		        	img = MainActivity.context.getResources().getDrawable(R.drawable.star_active);
			        img.setBounds(0, 0, scaleSize, scaleSize);
			        displayTitle.setCompoundDrawablePadding(MainActivity.scaleSize(MainActivity.starPadding));
			        displayTitle.setCompoundDrawables(img, null, null, null);
		        } else {
		        	img = MainActivity.context.getResources().getDrawable(R.drawable.star_inactive);
			        	img.setBounds(0, 0, scaleSize, scaleSize);
			        	displayTitle.setCompoundDrawablePadding(MainActivity.scaleSize(MainActivity.starPadding));
			        displayTitle.setCompoundDrawables(img, null, null, null);
		        }
				
			  }
			 
			  @Override
			  public void onAnimationRepeat(Animation animation) {
			  }
			 
			  @Override
			  public void onAnimationEnd(Animation animation) {
				  // Continues the chain: callsign, then artist, then title.
				  showArtist();
			  }
			});
				
				animateText(displayCallsign, slide6);			
	}
	
	  /**
	   * Sets the artist text and slides it in from 600 px to the right over 300 ms; when it ends,
	   * the title slide starts.
	   */
	  public static void showArtist() {	  
			TranslateAnimation slide7 = new TranslateAnimation(600, 0, 0, 0);
		    slide7.setDuration(300);
		    slide7.setFillAfter(true);
		    truncateText(displayArtist, activeArtist);    
					
		   animateText(displayArtist, slide7);
                // The listener is attached right after the post, and the animation only starts 100
                // ms later, so it is already in place when it fires.
                slide7.setAnimationListener(new AnimationListener() {
      			  @Override
      			  public void onAnimationStart(Animation animation) {
      			  }
      			 
      			  @Override
      			  public void onAnimationRepeat(Animation animation) {
      			  }
      			 
      			  @Override
      			  public void onAnimationEnd(Animation animation) {
      				 showTitle();
      			  }
      			});
		

		              
		}
	  
	  /**
	   * Last step of the reveal chain: sets the title text and slides it in like the artist.
	   */
	  public static void showTitle() {	  
			TranslateAnimation slide7 = new TranslateAnimation(600, 0, 0, 0);
		    slide7.setDuration(300);
		    slide7.setFillAfter(true);
		    truncateText(displayTitle, activeTitle);
					
		   animateText(displayTitle, slide7);
                slide7.setAnimationListener(new AnimationListener() {
      			  @Override
      			  public void onAnimationStart(Animation animation) {
      			  }
      			 
      			  @Override
      			  public void onAnimationRepeat(Animation animation) {
      			  }
      			 
      			  @Override
      			  public void onAnimationEnd(Animation animation) {
                  	// Releasing animSem and the locks here is what lets onFling accept the next
                  	// swipe.
                  	animationLock = 0;
      			    animSem=0;
      			    callsignAnimationLock = false;
      			  }
      			});
		

		              
		}
	  
	  /**
	   * Nudges subMain 10 px upward over 300 ms, and fillAfter keeps it raised; the listener does
	   * nothing.
	   */
	  public static void moveArt() {
		    	TranslateAnimation slide9 = new TranslateAnimation(0, 0, 0, -10);
			    slide9.setDuration(300);
			    slide9.setFillAfter(true);
			    
	               slide9.setAnimationListener(new AnimationListener() {
	         			  @Override
	         			  public void onAnimationStart(Animation animation) {
	         			  }
	         			 
	         			  @Override
	         			  public void onAnimationRepeat(Animation animation) {
	         			  }
	         			 
	         			  @Override
	         			  public void onAnimationEnd(Animation animation) {
	         				
	         			  }
	         			});
	   		            	ralroTor(subMain, slide9);	         
	         			
	   		}
	  
		/**
		 * Same delayed start as animateText: the animation begins 100 ms later on animateHandler.
		 */
		public static void ralroTor(final Object display, final Animation anim) {
			animateHandler.postDelayed(new Runnable() {
				public void run() {
					((View) display).startAnimation(anim);
				}
			}, 100);
		}
	  
	  /**
	   * Sets the text in full without shortening it; a null displayText throws when the String
	   * copy is made.
	   */
	  public static void truncateText(final Object displayObject,String displayText) {
		  String trunkTitle = new String(displayText);
	  ((TextView) displayObject).setText(trunkTitle);
	  }

	  /**
	   * Toggles the soft keyboard, so it opens if hidden and closes if shown.
	   */
	  public void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
	  }
	  
	  /**
	   * The animation is built from the view's current Y before setY(0) runs, so the view is
	   * placed at 0 but drawn from its old spot; for example, from Y 1200 with show true it slides
	   * down to 0 over 300 ms.
	   */
	  static void animateVertical (final View view, final boolean show, final String type) {
		    TranslateAnimation anim = null;		    
		    if(show == false) {
		    	int polarity = 1;
		        if(type.equals("up")) { polarity=-1; }
		    	// When hiding, "up" sends the view one screen height upward; any other type sends
		    	// it downward.
		    	anim =  new TranslateAnimation(0, 0, view.getY(), polarity*screenHeight);
		    } else {
		        anim =  new TranslateAnimation(0, 0, view.getY(), 0);
		    }
		    anim.setDuration(300);		  
		    view.setY(0);
		    view.startAnimation(anim);
		    anim.setAnimationListener(new AnimationListener() {
				  @Override
				  public void onAnimationStart(Animation animation) {
			
				  }
				 
				  @Override
				  public void onAnimationRepeat(Animation animation) {
				  }
				 
				  @Override
				  public void onAnimationEnd(Animation animation) {
					  // Without fillAfter a hidden view would snap back to Y 0 when the animation
					  // ends, so it is made invisible here.
					  if(show == false) { view.setVisibility(View.INVISIBLE); } else {
					  view.setVisibility(View.VISIBLE); 
					  // The favorites list is loaded only after the genre panel has fully arrived.
					  if(type.equals("favorites")) {
					  GetFavorites.initialize();
					  }
					  }
				  }
				});

		}
	  
	  /**
	   * Does nothing while originLock is set, that is, within 200 ms after a horizontal fling.
	   */
	  static void removeVertical (final View view, final String direction) {
		  Log.e("REVOME", String.valueOf(MainActivity.originLock));
		  if(MainActivity.originLock == false) {
			    int polarity = 1;
			    // Only "down" slides the view downward; every other direction slides it up.
			    if(!direction.equals("down")) { polarity=-1; }
			    TranslateAnimation anim =  new TranslateAnimation(0, 0, view.getY(), polarity*screenHeight);
			    anim.setDuration(300);		  
			    view.setY(0);
			    view.startAnimation(anim);
				  anim.setAnimationListener(new AnimationListener() {
						  @Override
						  public void onAnimationStart(Animation animation) {
					
						  }
						 
						  @Override
						  public void onAnimationRepeat(Animation animation) {
						  }
						 
						  @Override
						  public void onAnimationEnd(Animation animation) {
							  // After the slide the view is moved off screen for real, to one
							  // screen height below, or above for "up", since the animation does
							  // not keep its end offset.
							  float endY = screenHeight;
							  if(direction.equals("up")) { endY=-1*screenHeight; }
							  view.setY(endY);
						  }
						});
		  }
		}

}
