/*
 * Lists favorite station callsigns as rows in MainActivity.subSearch, and each tap starts that
 * station. Unlike GetFavorites, it keeps its state in instance fields, shows no songs and has no
 * swipe deletion. initialize clears the container and calls addTextView once per callsign.
 */
package com.belridex;

import android.app.ActionBar;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class GetFavorites_backup {
	
	RelativeLayout addRelative;
	TextView addText;

	RelativeLayout rSearch = null;
	/**
	 * Takes the MainActivity.favorites reference when the object is built; initialize loops over
	 * this field but checks MainActivity.favorites for null.
	 */
	String[] favorites = MainActivity.favorites;
	ImageView songImage = null;

	void initialize() {
    
		// Clearing first means a repeat call does not duplicate the rows.
		MainActivity.subSearch.removeAllViews();

    	if (MainActivity.favorites != null) {
			MainActivity.rArrow.setVisibility(View.INVISIBLE);
			MainActivity.searchLayout.setVisibility(View.VISIBLE);
			// The index i becomes the row's tag suffix, and i + 1 becomes the id of its callsign
			// TextView.
			for (int i = 0; i < favorites.length; i++) {
				addTextView(favorites[i].toString(), i);
			}	
		}
		
	}
	
	void addTextView(String displayCallsign, final int i) {
		
	    ActionBar.LayoutParams lparams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
	    ActionBar.LayoutParams iparams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
	    RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    
	    addRelative = new RelativeLayout(MainActivity.context);
	    addRelative.setLayoutParams(lparams);
	    addRelative.setTag("@+id/relativeLayout" + i);	    
	    MainActivity.subSearch.addView(addRelative);
	    rSearch = addRelative;
	    
	    songImage = new ImageView (MainActivity.context);
	    songImage.setImageResource(R.drawable.star_active);
	    songImage.setLayoutParams(iparams);
	    songImage.getLayoutParams().width = 150;
	    songImage.getLayoutParams().height = 150;
	    songImage.setPadding(0,0,0,0);
	    songImage.setTag("@+id/songImage" + i); 
	    
	    
	    if (rSearch != null) {
	        rSearch.addView(songImage);
	    	addText = new TextView(MainActivity.context);
	    	addText.setLayoutParams(lparams);
            addText.setTextAppearance(MainActivity.context, android.R.style.TextAppearance_Large);
            addText.setTextColor(Color.parseColor("#FFFFFF"));
            // A left padding of 220 px keeps the callsign clear of the 150 px star image.
            addText.setPadding(220,20,0,0);
            addText.setId(i + 1);
            addText.setText(displayCallsign);
            rSearch.addView(addText);
            rparams.addRule(RelativeLayout.BELOW, i + 1);

		    addRelative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    MainActivity.displayGenre.setVisibility(View.INVISIBLE);
                	
                    MainActivity.onnowHandler.removeCallbacksAndMessages(null);
                	MainActivity.pTaskCancel = true;
                    MainActivity.stopAudio();
                    
                    v.getId(); 
                    // Id i + 1 finds this row's callsign TextView, which is shaded to mark the
                    // tap.
                    final TextView clicked = (TextView) v.findViewById(i + 1);
                    clicked.setBackgroundColor(0x66666666);
                    MainActivity.genreView.setVisibility(View.INVISIBLE);
                    MainActivity.searchView.setVisibility(View.INVISIBLE);

                    
                    TouchListener.animationLock = 1;
			    	MainActivity.topsongsIndex = 0;
                	TouchListener.removeOnnow("horizontal");
                	MainActivity.songHistory = new String[0];
                    
                    // Each of the three fields gets the callsign at the row's index in this
                    // instance's array.
                    MainActivity.activeCallsign = favorites[i];
                    MainActivity.favoritesControl = favorites[i];
                    MainActivity.relatedParameter = favorites[i];

                	new GetStation().execute();
				}
		    });
	     }
	}

}
