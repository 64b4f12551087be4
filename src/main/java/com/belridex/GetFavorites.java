/*
 * Builds the favorites list in MainActivity.genreLayout: one row per saved song or station, plus a
 * header. Each row can be swiped left to delete it or tapped to start playback. initialize reads
 * three comma-separated preference strings into trimmed arrays, then starts a GetOnnowFavorites
 * task; addTextView builds each row and attaches its listeners. All rows share the static swipe
 * fields (initX, deltaX, clickBlock). dropFavorite rewrites MainActivity's arrays and the
 * preferences in the ", "-joined form that initialize splits again.
 */
package com.belridex;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Arrays;

public class GetFavorites {
	
	static RelativeLayout addRelative;
	static TextView addText;
	/**
	 * Leftward drag, in raw screen pixels, at or past which a release deletes the row; a drag of
	 * this size in either direction also sets clickBlock.
	 */
	static int deleteThreshold = 100;
	/**
	 * A row only follows the finger once the drag is more than this many pixels to the left;
	 * smaller drags, and drags to the right, keep the row at x 50.
	 */
	static int movementLock = 10;
	
	static RelativeLayout rSearch = null;
	/**
	 * Starts as the MainActivity.favorites reference and is replaced by initialize; station-row
	 * clicks index into this array by row position.
	 */
	static String[] favorites = MainActivity.favorites;
	static ImageView songImage = null;
	static int j = 0;
	static String[] artistFavorites;
	static String[] titleFavorites;
	
	/**
	 * Raw touch coordinates and offsets for the current gesture, shared by every row's touch
	 * listener.
	 */
	static float initX = 0;
	static float initY = 0;
	static float deltaX = 0;
	static float deltaY = 0;
	
	/**
	 * Set once a drag reaches deleteThreshold so the click that follows the touch is ignored;
	 * cleared 100 ms after release.
	 */
	static boolean clickBlock = false;
	
	/**
	 * Posts the delayed clickBlock reset; each release first clears any reset that is still
	 * pending.
	 */
	static Handler connectionHandler = new Handler();
	
	static RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

    static void initialize() {
    	MainActivity.gettingFavorites = true;
    	// Splitting on "," leaves the space that dropFavorite writes after each comma, so the loop
    	// below trims every entry; an empty preference splits to one empty string, not to an empty
    	// array.
    	artistFavorites = MainActivity.preferences.getString("artistFavorites", "").split(",");
    	titleFavorites = MainActivity.preferences.getString("titleFavorites", "").split(",");
		favorites = MainActivity.preferences.getString("favorites", "").split(",\\s*");
		
		// Both temp arrays are sized by the title list and filled at the same index, so the artist
		// list must have at least as many entries as the title list.
		String[] tempTitle = new String[titleFavorites.length];
		String[] tempArtist = new String[titleFavorites.length];
		for (int i = 0; i < titleFavorites.length; i++) {
			tempTitle[i] = titleFavorites[i].trim();
			tempArtist[i] = artistFavorites[i].trim();
		}
		titleFavorites = tempTitle;
		artistFavorites = tempArtist;
    	
    	// The task is started only after all three arrays are parsed and trimmed.
    	new GetOnnowFavorites().execute();
	}
	
	/**
	 * Inserts one row at child position i of genreLayout. Type "title" makes a song row with a
	 * logo, a white title line and a gray artist line; any other type makes a station row showing
	 * the trimmed callsign. The value i is the row's view id, and i + 1 is the id of its main
	 * TextView, which the click handler looks up.
	 */
	static void addTextView(String displayCallsign, final int i, String type, final String artist, final String title) {
		
	    ActionBar.LayoutParams lparams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
	    ActionBar.LayoutParams iparams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
	    RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    
	    
	    addRelative = new RelativeLayout(MainActivity.context);
	    addRelative.setLayoutParams(lparams);
	    addRelative.setTag("@+id/favoritesLayout" + i);
	    addRelative.setId(i);	    
	    MainActivity.genreLayout.addView(addRelative, i);
	    rSearch = addRelative;
	    
	    // The touch handler tells row kinds apart by this tag: "@+id/titleRelative3" contains
	    // "title", while "station" does not.
	    if (type.equals("title")) {
	    	rSearch.setTag("@+id/titleRelative" + i);
	    }
	    else {rSearch.setTag("station");}
	    
	    params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
	    
	    
	    if (rSearch != null) {
	    	addText = new TextView(MainActivity.context);
	    	addText.setLayoutParams(lparams);

	    	
	        if (type.equals("title")) {
	        	songImage = new ImageView (MainActivity.context);
	    		songImage.setImageResource(R.drawable.logo);
	    		songImage.setLayoutParams(iparams);
	    		// The image is scaleSize(70) square and the text lines are padded left by
	    		// scaleSize(80), so the text starts clear of the image.
	    		songImage.getLayoutParams().width = MainActivity.scaleSize(70);
	    		songImage.getLayoutParams().height = MainActivity.scaleSize(70);
	            songImage.setPadding(0,0,0,0);
	            songImage.setTag("@+id/favoritesImage" + i); 
	            rSearch.addView(songImage);
	            
		    	// A fresh TextView replaces the one made above, so the title line gets its own
		    	// view with id i + 1.
		    	addText = new TextView(MainActivity.context);
		    	addText.setLayoutParams(lparams);
	            addText.setTextAppearance(MainActivity.context, android.R.style.TextAppearance_Large);
	            addText.setTextColor(Color.parseColor("#FFFFFF"));
	            addText.setPadding(MainActivity.scaleSize(80), 0, 0, 0);
	            addText.setId(i + 1);
	            addText.setEllipsize(TextUtils.TruncateAt.END);
                addText.setText(title);
	            rSearch.addView(addText);
	            // Places the artist line under the title view; for example, with i = 3 the title
	            // has id 4 and the artist line is laid out below id 4.
	            rparams.addRule(RelativeLayout.BELOW, i + 1);
	            
	            addText = new TextView(MainActivity.context);
	            addText.setLayoutParams(rparams);
	            addText.setTextAppearance(MainActivity.context, android.R.style.TextAppearance_Medium);
	            addText.setTextColor(Color.parseColor("#999999"));
	            addText.setPadding(MainActivity.scaleSize(80), 0, 0, 20);
	            addText.setEllipsize(TextUtils.TruncateAt.END);
	            addText.setText(artist);
	            rSearch.addView(addText);
	        }
	        else {
	        	songImage = new ImageView (MainActivity.context);
	    		songImage.setImageResource(R.drawable.star_active);
	    		songImage.setLayoutParams(iparams);
	    		songImage.getLayoutParams().width = 80;
	    		songImage.getLayoutParams().height = 80;
	            songImage.setPadding(0,0,0,0);
	            songImage.setTag("@+id/songImage" + i); 
	        	
	        	// Station rows reuse the TextView created before the branch for the callsign.
	        	rSearch.setPadding(0, 20, 0, 20);
	        	addText.setTextAppearance(MainActivity.context, android.R.style.TextAppearance_Large);
	            addText.setTextColor(Color.parseColor("#FFFFFF"));
	            addText.setPadding(0 ,0 ,0 , 0);
	            addText.setId(i + 1);
	            addText.setText(displayCallsign.trim());
	            rSearch.addView(addText);
	        }
		    rparams.addRule(RelativeLayout.BELOW, i + 1);
           
            // Swipe left past the threshold to remove the favorite
            addRelative.setOnTouchListener(new View.OnTouchListener() {
			        @SuppressLint("ClickableViewAccessibility")
					@Override
			        public boolean onTouch(final View v, MotionEvent event) {
			            // DOWN records the start point and zeroes both offsets, so a release never
			            // sees the delta from an earlier gesture.
			            if (event.getAction() == MotionEvent.ACTION_DOWN) {
			                initX = event.getRawX();
			                initY = event.getRawY();
			                deltaX = 0;
			                deltaY = 0;
			                
			            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			            	
			                // The offset is negative when moving left. For example, a start at 400
			                // and a finger at 350 give -50, which is past -10, so the row moves to
			                // x -50 and the parent is told not to intercept the gesture.
			                deltaX = event.getRawX() - initX;
			                if (deltaX < movementLock * -1) {
				                v.getParent().requestDisallowInterceptTouchEvent(true);
			                    v.setX(deltaX);
			                }
			                else {
			                	
			                	v.setX(50);
			                	
			                }
			                
			                // Math.abs means a 100 px drag to the right also blocks the following
			                // click, even though it never deletes.
			                if (Math.abs(deltaX) >= deleteThreshold) {
			                	
			                	clickBlock = true;
			                }
			                
			            } else if (event.getAction() == MotionEvent.ACTION_UP) {

			                v.getParent().requestDisallowInterceptTouchEvent(false);
			                // Only a release at deltaX of -100 or less deletes: -80 snaps the row
			                // back to x 50, while -120 removes it.
			                if (deltaX > deleteThreshold * -1) {
			                	
			                	v.setX(50);
			                }
			                
			                else {
			                	int id;
			                	
			                	if (v.getTag().toString().indexOf("title")>-1) {
			                		// The song is found by the position of its title in this
			                		// class's titleFavorites, and the artist and title at that
			                		// index are then taken from MainActivity's arrays;
			                		// dropFavorite shrinks both pairs of arrays alike, so the
			                		// indexes stay in step. A result of -1 (not found) deletes
			                		// nothing.
			                		id = Arrays.asList(titleFavorites).indexOf(title.trim());
			                		if (id < MainActivity.artistFavorites.length && id > -1) {
			                			dropFavorite(MainActivity.artistFavorites[id], MainActivity.titleFavorites[id], null);
			                		}
			                	}
			                	else {
			                		// Station rows drop the callsign they show; their view id
			                		// stays fixed while MainActivity.favorites shrinks.
			                		if (MainActivity.favorites != null) {
				                    dropFavorite(null,  null, displayCallsign);
			                		}
			                	}
		                        
		                        // The four floats are x from 1 to minus one screen width and y
		                        // from 1 to 0, played over 200 ms; fillAfter keeps the row off
		                        // screen until onAnimationEnd removes it from genreLayout.
		                        TranslateAnimation anim = new TranslateAnimation(1, -1 * MainActivity.screenWidth, 1, 0f);
		                        anim.setDuration(200);
		                        anim.setFillAfter(true);
		                        v.startAnimation(anim);

		                        anim.setAnimationListener(new Animation.AnimationListener() {
	            			        
	            			        @Override
	            			        public void onAnimationEnd(Animation animation) {

	            			        	MainActivity.genreLayout.removeView(v);
	            			        	
	            			        }

	            			        @Override public void onAnimationRepeat(Animation animation) {}
	            			        @Override public void onAnimationStart(Animation animation) {}
	            			    });
		                        
			                }
			                
			                // Clearing pending callbacks restarts the 100 ms window on each
			                // release.
			                connectionHandler.removeCallbacksAndMessages(null);
			                connectionHandler.postDelayed(new Runnable(){
	            			    @Override 
	            			    public void run(){
			                        clickBlock = false;
	            			    }
	            			}, 100);

			            }
			            // Returning false leaves the event unconsumed, so a tap still reaches the
			            // click listener; after a long drag, clickBlock is what stops it.
			            return false;
			        }
			        
			    });
	       
	        
		    addRelative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					
					// Stops the current playback and hides the genre and search views before the
					// chosen favorite is loaded.
					if (!clickBlock) {
						
                    	MainActivity.displayGenre.setVisibility(View.INVISIBLE);
                    	
                        MainActivity.onnowHandler.removeCallbacksAndMessages(null);
                    	MainActivity.pTaskCancel = true;
                        MainActivity.stopAudio();
                        
                        v.getId(); 
                        // Id i + 1 is the title or callsign TextView of this row, which is shaded
                        // to mark the tap.
                        final TextView clicked = (TextView) v.findViewById(i + 1);
                        clicked.setBackgroundColor(0x66666666);
                        MainActivity.genreView.setVisibility(View.INVISIBLE);
                        MainActivity.searchView.setVisibility(View.INVISIBLE);

                        
                        TouchListener.animationLock = 1;
				    	MainActivity.topsongsIndex = 0;
	                	TouchListener.removeOnnow("horizontal");
	                	MainActivity.songHistory = new String[0];
	                    
	                    if (type.equals("title")) {
	                    	
	                        MainActivity.favoritesArtistControl = artist;
	                        MainActivity.artistControl = artist;
	                        MainActivity.titleControl = title;
	                    	
	                        MainActivity.activeArtist = artist;
	                        MainActivity.activeTitle = title;
	                        
		                    // Builds the query from the cleaned artist and title, in the form
		                    // "q=@artist=A%20@title=T".
		                    MainActivity.relatedParameter = "q=@artist="+MainActivity.cleanParameter(artist)+"%20@title="+MainActivity.cleanParameter(title);

						}
	                    else {
		                    // Reads this class's favorites array at the row's index, not
		                    // MainActivity.favorites, which dropFavorite shrinks.
		                    MainActivity.activeCallsign = favorites[i];
		                    MainActivity.favoritesControl = favorites[i];
		                    MainActivity.relatedParameter = favorites[i];
                        }

                    	// GetStation is started only after all the active fields above are set.
                    	new GetStation().execute();
					}
				}
		    });
	     }
	}
	
	/**
	 * With a null callsign, removes each artist/title pair matching both given values after
	 * trimming; otherwise removes each matching callsign. The new arrays have exactly one slot
	 * fewer, so exactly one entry is expected to match. Both the MainActivity arrays and the
	 * preferences are rewritten.
	 */
	static void dropFavorite(String artist, String title, String callsign) {
		
	    Log.v("DROP", artist + " " + title);
	    
	    if (callsign == null) {
			int j = 0;
			String[] holdArtist = new String[MainActivity.artistFavorites.length - 1];
			String[] holdTitle = new String[MainActivity.artistFavorites.length - 1];
			for (int i = 0; i < MainActivity.artistFavorites.length; i++) {
				// A pair is kept unless both its artist and its title match, so another song by
				// the same artist stays.
				if (!MainActivity.artistFavorites[i].trim().equals(artist.trim()) || !MainActivity.titleFavorites[i].trim().equals(title.trim())) {
					Log.v("TEST", holdArtist.length + " " + MainActivity.artistFavorites.length + " " + MainActivity.artistFavorites[i] + " " +  MainActivity.titleFavorites[i]);
					holdArtist[j] = MainActivity.artistFavorites[i].trim();
					holdTitle[j] = MainActivity.titleFavorites[i].trim();
					j++;
				}
			}
			MainActivity.artistFavorites = holdArtist;
			MainActivity.titleFavorites = holdTitle;
			// The rows look songs up in this class's lists, so they shrink alike.
			artistFavorites = holdArtist;
			titleFavorites = holdTitle;
			// The list form is "[a, b, c]"; the substring below drops the brackets to give "a, b,
			// c", which initialize splits and trims. An empty list becomes "[]" and then "".
			String artistString = (Arrays.asList(holdArtist)).toString();
			String titleString = (Arrays.asList(holdTitle)).toString();
			
			artistString = artistString.substring(1, artistString.length() - 1);
			titleString = titleString.substring(1, titleString.length() - 1);
			SharedPreferences.Editor editor = MainActivity.preferences.edit();
			editor.putString("artistFavorites", artistString);
			editor.putString("titleFavorites", titleString);
	    	// commit writes the preferences synchronously before the method returns.
	    	editor.commit();
		}
		else {
			int j = 0;
			String[] holdCallsigns = new String[MainActivity.favorites.length - 1];
			for (int i = 0; i < MainActivity.favorites.length; i++) {
				// Callsigns are compared trimmed, as the rows show them.
				if (!MainActivity.favorites[i].trim().equals(callsign.trim())) {
					holdCallsigns[j] = MainActivity.favorites[i].trim();
					j++;
				}
			}
			MainActivity.favorites = holdCallsigns;
			String callsignString = (Arrays.asList(holdCallsigns)).toString();
			callsignString = callsignString.substring(1, callsignString.length() - 1);
			SharedPreferences.Editor editor = MainActivity.preferences.edit();
			editor.putString("favorites", callsignString);
			editor.commit();
		}
	}
	
	/**
	 * Inserts a gray "FAVORITES" header bar, tagged "favorites", at child position weight in
	 * genreLayout, with 40 px of top padding above it.
	 */
	static void buildHeader(String title, int weight) {
		
	    ActionBar.LayoutParams rparams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
	    
	    RelativeLayout headerContainer = new RelativeLayout(MainActivity.context);
	    headerContainer.setTag("favorites");
	    headerContainer.setPadding(0, 40, 0, 0);
	    headerContainer.setLayoutParams(rparams);
	    MainActivity.genreLayout.addView(headerContainer, weight);
		
		TextView headerText = new TextView(MainActivity.context);
		headerText.setTextAppearance(MainActivity.context, android.R.style.TextAppearance_Small);
		headerText.setTextColor(Color.parseColor("#FFFFFF"));
		
		headerText.setBackgroundColor(Color.parseColor("#333333"));
		headerText.setPadding(20,20,0,20);
		headerText.setText("FAVORITES");
		headerText.setLayoutParams(rparams);
		
		headerContainer.addView(headerText);
	}

}
