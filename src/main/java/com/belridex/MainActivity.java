/*
 * Runs a one-screen streaming radio player. onCreate reads the saved genre, the saved artist/title
 * and the favorites from the default SharedPreferences, binds views to static fields and wires
 * click, key and touch listeners that slide the genre and search panels, switch stations and
 * toggle playback. Playback goes from playAudio to testStream, which builds a MultiPlayer around
 * the shared callback clb. That callback sets the static status fields (playerStatus, triggerPlay,
 * streamPlayed, animSem) that the touch handler, the button and the network loop read.
 * Self-rescheduling Handler loops check connectivity and broadcast track metadata every second
 * until onDestroy clears them. The static view fields are null until onCreate has bound them.
 */
package com.belridex;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;


/**
 * Most state lives in static fields, so static helpers such as goBack, showArrows, getGenre and
 * the player callback reach views and flags without an instance.
 */
@SuppressLint({ "NewApi", "CutPasteId" })
public class MainActivity extends Activity {
	
	// Keys of the mTrackers map, one constant per tracker kind.
	public enum TrackerName {
	    APP_TRACKER,
	    GLOBAL_TRACKER,
	    ECOMMERCE_TRACKER
	  }
	
	// Back first closes whichever overlay is showing (genre, search, about, terms or hidden)
	// through goBack. Only from the bare main screen does it ask to exit. loadArt is cleared in
	// both cases, before either path runs.
	@Override
	public void onBackPressed() {
	   loadArt = false; // stops image fetching

	   if (genreView.getVisibility() == View.VISIBLE || 
	       searchView.getVisibility() == View.VISIBLE ||
	       aboutLayout.getVisibility() == View.VISIBLE ||
	       termsLayout.getVisibility() == View.VISIBLE ||
	       hiddenLayout.getVisibility() == View.VISIBLE) { 
		   goBack(); 
	   } else {
	       this.promptExit();               
	   }
	}

	// This static overload takes (Context, Class) and so does not replace Activity.getIntent().
	// REORDER_TO_FRONT brings an existing instance of the target activity forward instead of
	// stacking a new one.
	private static Intent getIntent(Context context, Class<?> cls) {
	    Intent intent = new Intent(context, cls);
	    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	    return intent;
	}
		
	// Tracker objects keyed by TrackerName.
	HashMap <TrackerName, Tracker> mTrackers = new HashMap <> (); 
 	int mAppWidgetId; 
 	public FlashAACPlayer flashaacPlayer;
 	public com.spoledge.aacdecoder.AACPlayer aacPlayer;
 	String savedFavorites, savedSongFavorites;
 	public String tempImage = "http://art-host.example/darkCorner/cat.jpg";
 	public Bitmap outputImage = null;
 	
	// favorites holds saved station callsigns parsed from the comma-joined "favorites" preference.
	// It stays null while nothing is saved.
	public static String[] favorites, stationList;
	// Parallel arrays: index i of artistFavorites and index i of titleFavorites describe one saved
	// song. Code that walks them assumes equal lengths.
	public static String[] artistFavorites = null, titleFavorites = null; 
	// Scratch copies used by saveFavorite while it grows a favorites array by one slot.
	static String[] favoritesHold = {}, artistFavoritesHold = {}, titleFavoritesHold = {}; 
	
	// starScale and starPadding are in dp and become pixels through scaleSize. favoritesLimit
	// gates the "Limit Reached" dialog in saveFavorite.
	static int starScale = 25, starPadding = 5, favoritesLimit = 50;
	
	public static View view, scrollView, searchLayout, genreView, searchView;

	static View screenView; 
	public static ScrollView searchScroll = null, genreScroll = null;
	public static LinearLayout subSearch = null, predictContent = null, genreLayout = null; 
	public static RelativeLayout genreRelative = null, rGenre = null,
			subMain, aboutLayout = null, termsLayout = null, hiddenLayout = null, rArrow;
	public static ImageView snapmusicReady, staticArt, activeArt, playImage, pauseImage;
	public static Button button, next;
	
	// genreAlpha runs from 255 down to 0 in genreFade, and genreStep is the amount removed per 100
	// ms tick.
	public int genreAlpha = 255, genreStep = 30; 
	static boolean gettingFavorites = false, getNew = false, focusSem = false, callsignAnimationLock = false, favoritesSearch = false;
	static int favoritesIteration = 0, imageStep = 10; 
	public static int relatedIteration = 0;
	static boolean relatedSwitch = false, firstLoad = true;
	static boolean exactMatch = false;
	static boolean verticalLock = false, appFocus = true, notificationUpdate = false;
	
	public static String activeSearch = null, activeSearchArtist = null, getStreamUrl = null, streamUrl = null, relatedParameter = null;
	static String stationId = null, playerMeta = "", versionName;
	static String selectedArtist = null, activeArtist = null, activeCallsign = "", activeId = "",
	activeTitle = null, displayArt = "";
	public static String favoritesControl = "", favoritesArtistControl = "", onnowArt = "";
	public static String[] stationHistory = {}; // recent/related: each new one gets added
	static String[] songHistory = {};
	// 20 by 20 table of strings, shuffled row-wise by shuffleArray.
	static String[][] relatedArray = new String[20][20];
	public static boolean initialize = true, forceOnnow = false, originLock = false; 
	// Vertical rest position for subMain, computed in onWindowFocusChanged once the screen size is
	// known.
	public static float centerBase = 0;
	public static com.spoledge.aacdecoder.MultiPlayer metaStream = null;
	public static int streamPlayed = 0;
	public static String predictSearch = null;
	// playerStopped uses this handler to clear triggerPlay 500 ms after a stop.
	public static Handler triggerHandler = new Handler();
	
	public static String artistControl = "", titleControl = "";
	public static TextView displayCallsign, displayTitle, displayArtist, displayGenre, displayVersion, termsText, addText;
	public TextView intro1 = null, intro2 = null, intro3 = null, intro4 = null;
	
	public static Context context;
	static AudioManager am;
	static PowerManager pm;
	
	// Kept as a float and compared against Build.VERSION_CODES to choose between old and new
	// display-size calls.
	float sdkVersion = Build.VERSION.SDK_INT; 
	// triggerPlay is 1 while a play request is pending or just after a stop. The main touch
	// handler refuses a new tap-to-play while it is set.
	public static int triggerPlay = 0, iteration = 0, startY = 0;
	public int loadingLock = 0;
	public static boolean pTaskCancel = false;
	public static GetPredict pTask = null; 
	public static GetOnnow onnowTask = null; 
	public static GetRelated recoTask = null; 
	public static boolean searchLock = false; 
	public static boolean loadArt = false;
	public static String snapArtist = "", snapTitle = "", snapLast = ""; 
	public static boolean snapPlayed = false;
	public static boolean predictLock = false; 
	public static int searchDefault = R.string.searchDefault, searchDefaultColor = R.string.searchDefault;
	public static Boolean playerSem = false;
	// network is 1 or 0, written by the connectivity loop. playerStatus is 1 once decoded audio is
	// flowing. scanState 1 makes playerStarted start showImage.
	public static int network = 1, scanState = 0, playerStatus = 0; 
	public static int searchArtIteration = 0;
	private GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;

	static SharedPreferences preferences;
	
	// Display names of the genres. The array index doubles as the view id of each row built in
	// getGenre, so the click handler maps a row back to its name with v.getId().
	static String[] genreList = { "Top 40", "70s", "80s", "90s", "Adult Contemporary", "Alternative", "Christian",
			"Classic Rock", "Classical", "Country", "Electronic / Dance", "Hip Hop", "Hits", "Jazz", "Latin Hits",
			"Metal", "Oldies", "R & B" };
	static String activeGenre = "";
	// animSem is nonzero while an animation runs. Drag tracking, taps and the delayed genre switch
	// are skipped until it returns to 0.
	static int genrePosition = 0, genreLength = genreList.length, initialSearch = 1, animSem = 0;
	static float artBase = 0, staticBase = 0, artBaseY = 0, viewHalf = 0, artHalf = 0, deltaX = 0, deltaY = 0,
			screenWidth = 0, screenHeight = 0;
	// Empty until the first MOVE of a gesture, then "horizontal". It is reset to empty on every
	// DOWN.
	static String swipeLock = "";
	static Boolean genreSwipe = false;
	static int topsongsIndex = 0;
	
	// Every non-empty change cancels the previous GetPredict task and starts a new one, so only
	// the task for the latest text stays live. predictLock suppresses this. predictSearch is
	// updated even when no task starts.
	public TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			predictSearch = s.toString();
			if (!predictLock && !s.toString().equals("")) {
				pTaskCancel = true;
				if (pTask != null) {
					pTask.cancel(true);
				}
				pTask = new GetPredict();
				pTask.execute();
			}
		}

		@Override
		public void afterTextChanged(Editable s) { }

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
	};
	
	// stops playback when audio focus is lost while the app is in the background
	AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		// Audio-focus loss codes are negative (LOSS, LOSS_TRANSIENT, LOSS_TRANSIENT_CAN_DUCK) and
		// gains are positive, so focusChange <= 0 reacts only to losses. appFocus is false only
		// after onWindowFocusChanged has seen the window lose focus.
		@Override
		public void onAudioFocusChange(int focusChange) {
			Log.v("FOCUS!", "CHANGED " + focusChange);
			if (focusChange <= 0 && !appFocus) {
				playerStatus = 0;
				stopAudio();
				pauseImage.setVisibility(View.VISIBLE);
			}
		}
	};
	
	// The order matters: the content view must be set before any findViewById, and the preferences
	// must be read before cleanPreferences and the genre choice, which depend on them.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Crash reporting is initialised before the rest of setup, so failures during setup are
		// recorded.
		Fabric.with(this, new Crashlytics());

        setContentView(R.layout.activity_main);
        loadFadeAnimation = AnimationUtils.loadAnimation(this, R.xml.load_fade);
        
        
        // When this activity is not the root of its task, this copy finishes at once and skips all
        // setup. The static fields keep whatever the running instance set.
        if (!isTaskRoot()) { finish(); } else {
        
			// telephone interaction detect
			phoneListener = new PhoneCallListener();
			telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.listen(phoneListener,PhoneStateListener.LISTEN_CALL_STATE);
        
	        // The application context is stored statically for getGenre, scaleSize,
	        // buildNotification and the favorites code, which have no activity reference.
	        MainActivity.context = getApplicationContext(); 
	       	am = (AudioManager) getSystemService(AUDIO_SERVICE); 
	       	pm = (PowerManager) getSystemService(POWER_SERVICE); 
			// buildNotification wraps this MAIN/LAUNCHER intent in its PendingIntent, so tapping
			// the notification reopens the app.
			notificationIntent = new Intent(this, MainActivity.class);
			notificationIntent.setAction(Intent.ACTION_MAIN);
			notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

	        // Starts the one-second AVRCP metadata broadcast loop.
	        bluetoothNotifyChange("com.android.music.metachanged");	
			
			// versionName is shown in the About panel. It stays null if the package lookup fails.
			try   { 
			    versionName =  this.getPackageManager().getPackageInfo(this.getPackageName(), 0 ).versionName;
			  } catch (PackageManager.NameNotFoundException e)   { }
			
			// Starts the one-second connectivity loop. The boolean result is not needed here.
			isNetworkAvailable(); 
			
			preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.context);
					
			String savedGenre = preferences.getString("savedGenre", "");
			String savedArtist = preferences.getString("savedArtist", "");
			String savedTitle = preferences.getString("savedTitle", "");
			// Checked for empty first because splitting "" on "," gives one empty element, not an
			// empty array. The check keeps favorites null when nothing is stored.
			if (!preferences.getString("favorites", "").equals("")) { 
				favorites = preferences.getString("favorites", "").split(",");
			}
			
			if (!preferences.getString("artistFavorites", "").equals("")) {
				artistFavorites = preferences.getString("artistFavorites", "").split(",");
			}
			
			if (!preferences.getString("titleFavorites", "").equals("")) {
				titleFavorites = preferences.getString("titleFavorites", "").split(",");
			}
			
			// Runs after artistFavorites and titleFavorites are parsed, because it filters them in
			// place and writes the result back.
			cleanPreferences(); 
					
			// A saved song takes precedence over a genre. When both savedArtist and savedTitle are
			// present, artistControl and titleControl seed the station and activeGenre is left
			// untouched.
			if (!savedArtist.equals("") && !savedTitle.equals("")) {
				 activeCallsign = ""; 
				 artistControl = savedArtist;
				 titleControl = savedTitle; 
				 favoritesArtistControl = artistControl;
			} else {
					// With neither an in-memory nor a saved genre, the first entry ("Top 40") is
					// used. Otherwise activeGenre takes savedGenre.
					if (activeGenre.equals("") && savedGenre.equals("")) {
							activeGenre = genreList[0]; // defaults to first item
					} else {
							activeGenre = savedGenre; 
					}
			}			

			locale = context.getResources().getConfiguration().locale.getCountry();
		
			Log.v("SDK VERSION", sdkVersion + "");
			Log.v("COUNTRY CODE", locale);
			
			// Every later request built from partnerToken carries the intl flag when the device
			// region is not the US.
			if (!locale.equals("US")) { international = "&intl=1"; partnerToken += international; }

			// Before Honeycomb the deprecated Display width and height are used, and later
			// versions use getSize. onWindowFocusChanged measures the screen again once layout is
			// done.
			if (sdkVersion < Build.VERSION_CODES.HONEYCOMB) { 
				screenWidth = getWindowManager().getDefaultDisplay().getWidth();
				screenHeight = getWindowManager().getDefaultDisplay().getHeight();
			} else {
				screenView = getWindow().findViewById(android.R.id.content);				
				Display display = getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				screenWidth = size.x;
				screenHeight = size.y - screenView.getHeight();
			}
			
			setTitle("");
			
			// associate objects to GUI
			searchScroll = (ScrollView) findViewById(R.id.scroll_genre_layout); 
			genreScroll = (ScrollView) findViewById(R.id.genre_layout);
			subSearch = (LinearLayout) findViewById(R.id.sub_search_layout);
			predictContent = (LinearLayout) findViewById(R.id.predict_content); 
			genreLayout = (LinearLayout) findViewById(R.id.sub_genre_layout); 
			termsLayout = (RelativeLayout) findViewById(R.id.terms_layout); 
			aboutLayout = (RelativeLayout) findViewById(R.id.about_layout); 
			searchLayout = (RelativeLayout) findViewById(R.id.search_layout); 
			searchProgress = (ProgressBar) searchLayout.findViewById(R.id.search_progress); 
			mainLoading = (ProgressBar) findViewById(R.id.main_loading);
			hiddenLayout = (RelativeLayout) findViewById(R.id.hidden_layout);
			subMain = (RelativeLayout) findViewById(R.id.sub_main);
			displayArtist = (TextView) findViewById(R.id.artistView);		
			displayTitle = (TextView) findViewById(R.id.titleView);
			displayCallsign = (TextView) findViewById(R.id.callsignView);
			displayGenre = (TextView) findViewById(R.id.activeGenre);
			displayVersion = (TextView) findViewById(R.id.about_header);
			termsText = (TextView) findViewById(R.id.termsText);
			activeArt = (ImageView) findViewById(R.id.imageView1);
			staticArt = (ImageView) findViewById(R.id.imageView2);
			playImage = (ImageView) findViewById(R.id.imageView3);
			pauseImage = (ImageView) findViewById(R.id.imageView4);
			snapmusicReady = (ImageView) findViewById(R.id.snapmusicReady);
			view = findViewById(R.id.layout_main);
			genreView = findViewById(R.id.genre_layout);
			searchView = findViewById(R.id.search_layout);
			searchText = (EditText) findViewById(R.id.searchText);
			searchButton = (ImageButton) findViewById(R.id.searchButton);
			
			playImage.setX(40);
			pauseImage.setX(10);

			// staticArt rests just past the right edge, and staticBase records that spot. A
			// leftward drag moves activeArt and staticArt by the same deltaX, so the next image
			// slides in as the current one slides out.
			staticArt.setX(screenWidth);
			staticBase = staticArt.getX(); 

			artBaseY = activeArt.getY();
			
			// Tapping the artist name runs an exact-match search for the current artist and slides
			// the search panel up. pTaskCancel is cleared before the GetSearch task starts, so
			// that task is not treated as cancelled.
			displayArtist.setOnClickListener
			(new View.OnClickListener()
			    {
			    @Override
			    public void onClick(View v) {
			    	exactMatch = true; 
					subSearch.removeAllViews();
					activeSearch = activeArtist; 
					searchText.setText(activeArtist);
	
					getSearch(activeArtist);
		        	hideArrows(true);
					TouchListener.animateVertical(searchView, true, "up");
					pTaskCancel = false;
					searchProgress.setVisibility(ProgressBar.VISIBLE);	
					(new GetSearch()).execute();
			    }
			});
			
			// Shows only the terms panel. The arrow overlay and the other info panels are hidden.
			termsText.setOnClickListener
			(new View.OnClickListener()
			    {
			    @Override
			    public void onClick(View v) {
					rArrow.setVisibility(View.INVISIBLE);
					aboutLayout.setVisibility(View.INVISIBLE);
					termsLayout.setVisibility(View.VISIBLE);
					hiddenLayout.setVisibility(View.INVISIBLE);				
			    }
			});

			// Tapping the snap indicator builds a station from the snapped song. With snapArtist
			// "Adele" and snapTitle "Hello", relatedParameter becomes "q=Adele%20Hello". The genre
			// and search panels close and the now-playing state is reset before GetStation runs.
			snapmusicReady.setOnClickListener
			(new View.OnClickListener()
			    {
			    @Override
			    public void onClick(View v) {
			    	Log.v("SNAP READY", snapArtist + " " + snapTitle);

			    	snapLast = snapArtist + " " + snapTitle;
			    	
			        snapPlayed = true;

			    	snapmusicReady.setVisibility(View.INVISIBLE);
			    	stopAudio();
			    	activeArtist = snapArtist; // because station is based on original
			    	activeTitle = snapTitle; // because station is based on original
			    	relatedParameter = "q=" + cleanParameter(snapArtist + " " + snapTitle);
			    	
			    	genreView.setVisibility(View.INVISIBLE);
			    	searchView.setVisibility(View.INVISIBLE);
			    	TouchListener.showCallsign();
				    TouchListener.animationLock = 1;
				    topsongsIndex = 0; // since new station
				    TouchListener.removeOnnow("horizontal"); 
				    songHistory = new String[] {}; // since new station
			    	(new GetStation()).execute();
			    }
			});
			
			searchText.addTextChangedListener(textWatcher);
			
			// The genre label opens the genre panel by sliding it down.
			displayGenre.setOnClickListener
			(new View.OnClickListener()
			    {
			    @Override
			    public void onClick(View v) {
					TouchListener.switchGenre("down");
			    }
			});
					
			preferences.edit();
			// Tapping the callsign saves the current station as a favorite, subject to the limit
			// and duplicate checks in saveFavorite.
			displayCallsign.setOnClickListener
			(new View.OnClickListener()
			    {
			    @Override
			    public void onClick(View v) {
					saveFavorite("callsign");
			    }
			});
			
			// Tapping the title saves the current song, or removes it if it is already saved.
			displayTitle.setOnClickListener
			(new View.OnClickListener()
			    {
			    @Override
			    public void onClick(View v) {
					saveFavorite("title");
			    }
			});
			
			
			// Tapping the field empties it and sets the text color to black, so a tap always
			// starts a fresh query.
			searchText.setOnClickListener
			(new View.OnClickListener()
			    {
			    @Override
			    public void onClick(View v) {
			    	searchText.requestFocus();
			    	searchText.getText().clear();
			    	searchText.setTextColor(Color.parseColor("#000000"));
					
			    }
			});
	
			// search interaction action
			searchButton.setOnClickListener
			(new View.OnClickListener()
			    {
			    // Clears the old results before the new search, then hides the soft keyboard using
			    // the focused view's window token.
			    @Override
			    public void onClick(View v) {
					subSearch.removeAllViews();
					activeSearch = searchText.getText().toString(); 
					getSearch(searchText.getText().toString());
					
					InputMethodManager imm = (InputMethodManager)
						    getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			    }
			});
			
			
			
			// Only key-down events of non-volume keys are handled, and all of them are consumed by
			// returning true. Volume keys and key-up events return false, so the system still
			// adjusts volume.
			searchText.setOnKeyListener
	        (new View.OnKeyListener()
	        {
	            @Override
	            public boolean onKey(View v, int keyCode, KeyEvent event) {
	                if (event.getAction() == KeyEvent.ACTION_DOWN) {
	                	if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
	                		Log.v("KEY", "PRESS " + keyCode);
			            	// The digit is appended by hand and the cursor moved to the end.
			            	if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) { // numbers
			            		char getNumber = event.getDisplayLabel();
			            		searchText.setText(searchText.getText().toString()+getNumber);
			            		searchText.setSelection(searchText.getText().length()); // retain selector value
			                } else if (keyCode == KeyEvent.KEYCODE_BACK) {
			                	// The arrows come back in full (with labels) only when no station
			                	// callsign is shown. Back then closes an open panel, or stops
			                	// audio and ends the process from the main screen.
			                	if (displayCallsign.getText().equals("")) { showArrows(true); } else { showArrows(false); }
			                	loadArt = false; // to cancel image fetch
			                	if (genreView.getVisibility() == View.VISIBLE || searchView.getVisibility() == View.VISIBLE ) {
			                		goBack();			                		
			                	} else {
			                		stopAudio(); finish(); System.exit(0);
			                	}
			                } else if (keyCode == KeyEvent.KEYCODE_DEL && searchText.getText().length() > 0) { // backspace
			                	// The length > 0 guard keeps subSequence(0, -1) from running on an
			                	// empty field. The cursor is moved back to the end after the text
			                	// is replaced.
			                	CharSequence backspaceText = searchText.getText().subSequence(0, searchText.getText().length()-1);
			            		searchText.setText(backspaceText);			            	
			            		searchText.setSelection(searchText.getText().length()); // retain selector value
			                } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
	                			// Enter acts like the search button: it clears the old results,
	                			// stores the query in activeSearch, starts the search and hides
	                			// the keyboard.
	                			subSearch.removeAllViews();
	                			activeSearch = searchText.getText().toString(); 
	                			getSearch(searchText.getText().toString());
								InputMethodManager imm = (InputMethodManager)
									    getSystemService(INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			                }
			            	return true;
	                    }  else {
	                        return false;
	                    }
	                } else {
	                    return false;
	                }
	            }
	        });


			
			  /////////////////////////////////////////////////
			  // main gesture controller for center activeArt //
			  /////////////////////////////////////////////////
			gestureDetector = new GestureDetector(new TouchListener());

			
			// initX and initY hold the finger's DOWN position for the whole gesture. gestureLock
			// stays true after a detected gesture until a posted timer clears it.
			view.setOnTouchListener(new View.OnTouchListener() {
					// get starting positions
					float initX = 0, initY = 0;
					boolean gestureLock = false; 

					@SuppressLint("NewApi")
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Returning false with no network means no drag, tap or gesture is
						// handled.
						if (network == 0) { // if no network, turn off all touch events at once
							return false;
						} else {
							// get dimensions of view elements							
							float artFull = activeArt.getWidth(); 
							float viewFull = view.getMeasuredWidth(); 
							artHalf = activeArt.getWidth() / 2;
							viewHalf = view.getMeasuredWidth() / 2;
							// artBase is the X that centres activeArt. For example, a 1080 px view
							// and a 600 px image give (1080 - 600) / 2 = 240.
							artBase =  (viewFull - artFull) / 2;
							genreSwipe = false; 
		  
		    	         // gesture detection  			        
					        if (gestureDetector.onTouchEvent(event) || gestureLock) { 
					        	Log.v("GESTURE", "WTF");  

			        			gestureLock = true; 
				            	Handler h = new Handler(); 
				    			h.removeCallbacksAndMessages(null); 
				    			h.postDelayed(new Runnable() {
				    		           @Override
				    		           public void run() {
				    		        	   gestureLock = false; 
				    		           }
				    		    }, 1000);

					        }
					        
							// The DOWN position is the reference for every MOVE until the next
							// DOWN. searchView is parked just below the screen, and favorite rows
							// are removed from the genre list before the new gesture.
							if (event.getAction() == MotionEvent.ACTION_DOWN) {    
								initX = event.getX(); // absolute positions -- don't change unless another down action
								initY = event.getY();
								deltaX = 0;
								deltaY = 0;
								swipeLock = "";
								searchView.setY(screenHeight); // enforce screen at position for next action
								clearFavorites();
					        	
							} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
									// Drags are tracked only while no animation runs. Vertical
									// movement counts when |deltaY| > |deltaX| / 2. For example,
									// deltaX 40 and deltaY -25 give 25 > 20, and -25 is at most
									// -10, so the search panel shows at screenHeight - 31.25,
									// following the finger at 1.25 times its speed.
									if (animSem == 0) { 
											 deltaX = event.getX() - initX; // relative difference 
											 deltaY = event.getY() - initY; // get pixel value
											 if (Math.abs(deltaY) > Math.abs(deltaX / 2)) {

												 if (deltaY <= -10) { // up
														 genreView.setY(-1 * screenHeight); 
														 searchView.setVisibility(View.VISIBLE); 
														 searchView.setY((float) (screenHeight - Math.abs(deltaY*1.25))); // invert the dragging
												 }
												 if (deltaY >= 10) { // down
														 searchView.setY(screenHeight); 
														 genreView.setVisibility(View.VISIBLE);
														 genreView.setY((float) (-1 * screenHeight + Math.abs(deltaY*1.25)));
												 }
											 }

											 // Horizontal tracking also runs on the same MOVE.
											 // Only leftward drags (deltaX < 0) move the two
											 // images, and rightward drags leave them in place.
											 if (swipeLock == "" || swipeLock == "horizontal") { // horizontal 
												 swipeLock = "horizontal";
												 if (deltaX < 0) {
															 activeArt.setVisibility(View.VISIBLE);
															 activeArt.setX(artBase + deltaX);
															 staticArt.setX(staticBase + deltaX);				
															 staticArt.setY(startY);
												 }
											 }

										} 
									} else if (event.getAction() == MotionEvent.ACTION_UP) {
										
										// After 100 ms, any open panel is slid back unless
										// verticalLock was set in the meantime. verticalLock is
										// cleared afterwards in both cases, so it holds off only
										// one release.
										Handler h = new Handler();
										h.postDelayed(new Runnable() {
							         	   @Override
							         	   public void run() {	
							         			   if (!verticalLock) {
							         					originLock = false; // reopening slides
													  	if (searchView.getVisibility() == View.VISIBLE) {
													  		 TouchListener.animateVertical(searchView, false, "down");
													  	 } 

													     if (genreView.getVisibility() == View.VISIBLE) {
													  		 TouchListener.animateVertical(genreView, false, "up");
													  	 } 
							         			   }
											     verticalLock = false; 	
									  		
										       }
							         	
										}, 100);
										
										// A tap is a release with deltaX in [-3, 3), deltaY below
										// 3, no animation running and originLock clear. Any other
										// release counts as the end of a drag.
										if (deltaX < 3 && deltaX >= -3 && deltaY <  3 && animSem == 0 && !originLock) {
										// While a play request is pending, the tap is swallowed
										// and the art is not reset to its rest position.
										if (triggerPlay == 1) {
											return false;
										}
										// Three cases: while scanning and playing, a tap stops the
										// scan; when stopped and no search panel is open, it
										// starts the stream and sets triggerPlay; otherwise it
										// stops playback and shows the pause icon.
										if (scanState == 1 && activeCallsign != null && playerStatus == 1) { // pausing
												scanState = 0; 
												playImage.setVisibility(View.INVISIBLE);
												pauseImage.setVisibility(View.INVISIBLE);
										} else if (playerStatus == 0 && triggerPlay == 0 && searchView.getVisibility() != View.VISIBLE) { // playing 
												triggerPlay = 1;
												if (activeCallsign != null) {
														 try { 
															  Log.v("START AUDIO", "TRUE");
															  playAudio(streamUrl);
														 } catch (Exception e1) { Log.e("PLAY PAUSE BUTTON", "EXCEPTION"); }
												 }
										} else if (searchView.getVisibility() != View.VISIBLE) { // pausing
												playerStatus = 0;
												stopAudio();
												pauseImage.setVisibility(View.VISIBLE);
										}
										} else { 
											// After a drag with no animation running, activeArt
											// shows the logo when GetArt has no art.
											if (animSem == 0) {
												if ("".equals(GetArt.activeArt)) { activeArt.setImageResource(R.drawable.logo); }
											}
										}

											// Unless originLock holds the images in place, both
											// images snap back to their rest positions and the
											// right arrow becomes fully opaque again.
											if (!originLock) {
												 activeArt.setX(artBase);
												 activeArt.setY(artBaseY + startY);
												 staticArt.setX(staticBase); 
												 staticArt.setY(artBaseY + startY);
												 rArrow.setAlpha(1f); 	
											}

									} 
									// Returning true keeps the MOVE and UP events of this gesture
									// coming to this listener.
									return true;
								}
			}
			});

			
			searchScroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener(){
				@Override
				public void onScrollChanged(){
				}
			});
			
			
			
			// Detects when the genre list is pinned at an edge: once two or more MOVE events see
			// scrollY unchanged, scrolling no longer moves it. Pinned below the top (scrollY > 0)
			// closes the panel. Pinned at 0 reloads favorites unless a load is already running.
			// scrollTrigger limits this to once per gesture.
			genreScroll.setOnTouchListener(new View.OnTouchListener() {
					float deltaY = 0;
					boolean isDown = false;
					int scrollStop = 0, scrollSem = 0, scrollValue = 0;
					boolean scrollTrigger = false;
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {

					    	isDown = true; 
							deltaY = 0;
							scrollStop = 0;
							scrollSem = 0;
							scrollTrigger = false;
						}
					
						if (event.getAction() == MotionEvent.ACTION_MOVE) {

							++scrollSem;
							deltaY += genreScroll.getScrollY();
							
							if ((scrollSem >=2) && (scrollValue == genreScroll.getScrollY()) && !scrollTrigger) { 

								if (scrollValue > 0) {
									goBack();
								} else {
									if (!gettingFavorites) { // doesn't trigger if there's currently a get favorites operation going on
										clearFavorites();
										GetFavorites.initialize();
									}
								}
								
								scrollTrigger = true; 
							}
							
							scrollValue = genreScroll.getScrollY();
							
						}
						
						if (event.getAction() == MotionEvent.ACTION_UP) {
							scrollSem = 0; 
							isDown = false;
							scrollTrigger = false;
							deltaY = 0;
						}
						
						// Returning false lets the ScrollView still scroll on these events.
						return false;
					}
						
			});
	
			
			// Same edge test as the genre list, but only the top edge (scrollY 0) matters and it
			// closes the panel. With no once-per-gesture flag, each further MOVE while pinned
			// calls goBack again.
			searchScroll.setOnTouchListener(new View.OnTouchListener() {
				float deltaY = 0;
				boolean isDown = false;
				int scrollStop = 0, scrollSem = 0, scrollValue = 0;
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						isDown = true; 
						deltaY = 0;
						scrollStop = 0;
						scrollSem = 0;
					}
					
					if (event.getAction() == MotionEvent.ACTION_MOVE) {

						++scrollSem;
						deltaY += searchScroll.getScrollY();

						if ((scrollSem >=2) && (scrollValue == searchScroll.getScrollY()) && (scrollValue <= 0)) { 
							goBack(); 
						}
						
						scrollValue = searchScroll.getScrollY();
						
					}
					
					if (event.getAction() == MotionEvent.ACTION_UP) {
						scrollSem = 0; 
						isDown = false;
						deltaY = 0;
					}
					
					return false;
				}
			});

			displayGenre.setText(activeGenre);
			button = (Button) findViewById(R.id.button1);
			next = (Button) findViewById(R.id.button2);

			// The same three-way play, pause and scan-stop logic as a tap on the art. The label
			// shows "Loading" first and is then set to "Pause" just before playAudio.
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (scanState == 1 && activeCallsign != null && playerStatus == 1) { 
						scanState = 0; button.setText("Pause");	// stopping

					} else if (playerStatus == 0) { 
						button.setText("Loading");
						if (activeCallsign != null) {
							try { button.setText("Pause"); playAudio(streamUrl); } catch (Exception e) { Log.e("PLAY PAUSE BUTTON", "EXCEPTION"); }
						}
						
					} else { 
						stopAudio(); button.setText("Play");
					}
				}
			});

			next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
	
			// getGenre must run after genreLayout and context are bound. GetSnap starts once the
			// UI is ready.
			getGenre();
			new GetSnap().execute();

        }
        
	}
	
	// The search string is not passed to GetSearch. Every caller in this file sets activeSearch
	// beforehand.
	protected void getSearch(String search) {
		(new GetSearch()).execute();
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	// Each menu item shows one info panel and hides the other panels and the arrow overlay. goBack
	// later hides them all again.
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
		case R.id.action_about: 
			displayVersion.setText("About" + "\n" + "version: "  + versionName);
			rArrow.setVisibility(View.INVISIBLE);
			termsLayout.setVisibility(View.INVISIBLE);
			aboutLayout.setVisibility(View.VISIBLE);
			
			hiddenLayout.setVisibility(View.INVISIBLE);
            return true;
		case R.id.action_hidden:
			rArrow.setVisibility(View.INVISIBLE);
			termsLayout.setVisibility(View.INVISIBLE);
			aboutLayout.setVisibility(View.INVISIBLE);
			hiddenLayout.setVisibility(View.VISIBLE);
            return true;
		default:
			return super.onOptionsItemSelected(item);
        }
    }
	
	// Looks up the play button again on each call and sets its label.
	public void playerButton(String keyword) {
		Button playerButton = (Button) findViewById(R.id.button1);
		playerButton.setText(keyword);
	}
	
	// Stops the current player and clears streamPlayed until the new stream's callback sets it
	// again. testStream then builds a player for the static streamUrl, and the pause icon is
	// hidden at once instead of waiting for audio.
	public static void playAudio(String url) throws Exception {
		
		stopAudio();
		streamPlayed = 0;
		testStream();
		pauseImage.setVisibility(View.INVISIBLE);
		
	}

	// Stops the player only if one exists, so it is a no-op before the first play.
	public static void stopAudio() {
		if (multiPlayer != null) {
			multiPlayer.stop();
		}
	}
	
	// Fisher–Yates shuffle of whole rows, done in place, and the same array is returned. For
	// length 3, i = 2 swaps row 2 with a random row 0..2, then i = 1 swaps row 1 with row 0 or 1.
	static String[][] shuffleArray(String[][] randomArray) {
		Random rnd = new Random();
		for (int i = randomArray.length - 1; i > 0; i--) {
			int index = rnd.nextInt(i + 1);
			String[] swap = randomArray[index];
			randomArray[index] = randomArray[i];
			randomArray[i] = swap;
		}
		return randomArray;
	}
	
	// Starts a GetRelated task directly.
	public static void simulateSwipe() {
		Log.v("SIMULATE SWIPE", "LEFT");
		new GetRelated().execute();
	}
	
	// Returns false for a null context, for no active network, or when the connectivity lookup
	// throws.
	public static boolean isNetworkAvailable(Context context) {
		boolean available = false;
		if (context != null) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			try {
				NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
				if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
					available = true;
				}
			} catch (Exception e) {
				Log.e("TAG", e.getMessage());
			}
		}
		return available;
	}
	
	// checks connectivity once a second and updates the display and playback accordingly
	private boolean isNetworkAvailable() {
		// NetworkInfo is read when the check is scheduled and judged one second later when the
		// Runnable runs. Clearing networkHandler first keeps only one pending check at a time. The
		// boolean result reflects the snapshot taken now.
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		Handler h = networkHandler;
		h.removeCallbacksAndMessages(null);
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				// On a return from no network, the saved track text is restored, and if
				// playerStatus was still 1 the stream is started again. playerStopped leaves
				// playerStatus at 1 while offline, which makes this restart possible.
				if (activeNetworkInfo != null && activeNetworkInfo.getState().toString().equalsIgnoreCase("CONNECTED")) {
					if (network == 0) {
						displayTitle.setText(activeTitle);
						displayArtist.setText(activeArtist);
						displayCallsign.setText(activeCallsign);
						if (activeCallsign != "") { }
						if (playerStatus == 1 && streamUrl != null && streamUrl != "") {
							try {
								playAudio(streamUrl);
							} catch (Exception e) { }
						}
					}
					network = 1;
				} else {
					network = 0;
					displayTitle.setText("No network connection");
					displayArtist.setText("");
					displayCallsign.setText("");
				}
				// While the screen is off, notificationUpdate is set. On the first tick with the
				// screen on, the flag is cleared and a new GetOnnow runs with notificationBuild
				// set.
				if (pm.isScreenOn() && notificationUpdate) {
					notificationBuild = true;
					notificationUpdate = false;
					if (onnowTask != null) {
						onnowTask.cancel(true);
					}
					onnowTask = new GetOnnow();
					onnowTask.execute();
				} else if (!pm.isScreenOn()) {
					notificationUpdate = true;
				}
				// Schedules the next check, so the loop runs every second until onDestroy clears
				// networkHandler.
				MainActivity.this.isNetworkAvailable();
			}
		}, 1000);
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	// Runs "logcat -d" and writes its output to a file on external storage, replacing earlier
	// contents because FileWriter is opened with append false. readLine drops line endings and
	// nothing is added back, so the lines are joined end to end and one newline closes the file.
	public void appendLog() {
		try {
			Process process = Runtime.getRuntime().exec("logcat -d");
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			StringBuilder log = new StringBuilder();
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				log.append(line);
			}
			bufferedReader.close();
			process.destroy();
			File logFile = new File("sdcard/6sr_log.file");
			if (!logFile.exists()) {
				try {
					logFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, false));
				buf.append(log);
				buf.newLine();
				buf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (IOException e) { }
	}
	
	// When nothing has focus, a new detached View supplies the window token.
	public static void hide_keyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focused = activity.getCurrentFocus();
		if (focused == null) {
			focused = new View(activity);
		}
		inputMethodManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
	}
	
	public static void hide_keyboard_from(Context context, View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	// builds the genre list in the genre layout
	public static void getGenre() {
		// Builds a "GENRES" header followed by one row per genre. Every row and the header carry
		// the tag "genre", so clearFavorites keeps them while removing other rows. Each row and
		// its label get the genre's index as id.
		ActionBar.LayoutParams lparams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
		ActionBar.LayoutParams rparams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		RelativeLayout headerContainer = new RelativeLayout(context);
		headerContainer.setTag("genre");
		headerContainer.setPadding(0, 40, 0, 0);
		headerContainer.setLayoutParams(rparams);
		genreLayout.addView(headerContainer);
		TextView headerText = new TextView(context);
		headerText.setTextAppearance(context, android.R.style.TextAppearance_Small);
		headerText.setTextColor(Color.parseColor("#FFFFFF"));
		headerText.setBackgroundColor(Color.parseColor("#333333"));
		headerText.setPadding(20, 20, 0, 20);
		headerText.setText("GENRES");
		headerText.setLayoutParams(rparams);
		headerContainer.addView(headerText);
		for (int i = 0; i < genreList.length; i++) {
			genreRelative = new RelativeLayout(context);
			genreRelative.setLayoutParams(rparams);
			genreRelative.setTag("genre");
			genreRelative.setId(i);
			genreLayout.addView(genreRelative);
			rGenre = genreRelative;
			addText = new TextView(context);
			addText.setLayoutParams(lparams);
			addText.setTextAppearance(context, android.R.style.TextAppearance_Large);
			addText.setTextColor(Color.parseColor("#FFFFFF"));
			addText.setPadding(0, 20, 0, 20);
			addText.setId(i);
			addText.setText(genreList[i].replaceAll("0's", "0s"));
			rGenre.addView(addText);
			rGenre.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideArrows(false);
					// Picking a genre clears the saved artist and title, so the next launch falls
					// back to this genre. The label shortens two long names, and audio stops
					// before switchGenre.
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("savedArtist", "");
					editor.putString("savedTitle", "");
					editor.commit();
					int index = v.getId();
					activeGenre = genreList[index];
					displayGenre.setText(activeGenre.replaceAll("Electronic / Dance", "Electronic")
							.replaceAll("Adult Contemporary", "Adult"));
					displayGenre.setVisibility(View.VISIBLE);
					pTaskCancel = true;
					stopAudio();
					v.setBackgroundColor(0x66666666);
					switchGenre(genreList[index]);
				}
			});
		}
	}

	// broadcasts the current track for Bluetooth (AVRCP) and repeats every second
	private void bluetoothNotifyChange(String what) {

	  // The broadcast is sent only when artist, title and GetArt.activeAlbum are all non-null. The
	  // one-second reschedule happens either way.
	  Intent avrcp = new Intent("com.android.music.metachanged");

	  if (activeArtist != null && activeTitle != null && GetArt.activeAlbum != null) {
			avrcp.putExtra("artist", activeArtist);

			avrcp.putExtra("album", GetArt.activeAlbum);

			avrcp.putExtra("track", activeTitle);
			getApplicationContext().sendBroadcast(avrcp);
	  }

	  // bluetoothHandler is cleared before posting, so only one broadcast is ever pending.
	  Handler h = bluetoothHandler; 
		h.removeCallbacksAndMessages(null); 
		h.postDelayed(new Runnable() {
		     @Override
		     public void run() {
				bluetoothNotifyChange("com.android.music.metachanged");
		     }
		}, 1000);
	}
	
	
		
	static Animation loadFadeAnimation; 

	static NotificationManager notificationManager = null;
	static boolean notificationBuild = false;
	public static void buildNotification(Context context, Intent intent) { 	
		// Clicking the notification launches notificationIntent, which is set only in onCreate.
		Intent launchIntent = MainActivity.notificationIntent;
		String artist = activeArtist + " - ";
		String title = activeTitle; 

		// The text is "artist - title", for example "Adele - Hello". It is left empty when either
		// part is null or empty.
		if (activeArtist == null || title == null) { artist = ""; title = ""; }
		if ("".equals(activeArtist) || "".equals(title)) { artist = ""; title = ""; }		
				
		notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
		int smallIcon = R.drawable.logo_main;		
		Notification.Builder mBuilder =
		        new Notification.Builder(context)
		        .setSmallIcon(smallIcon)
		        .setContentTitle("6 Seconds")
		        .setContentText(artist + title);
		
		Notification builtNotification = mBuilder.build();
		// AUTO_CANCEL removes the notification when it is tapped.
		builtNotification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
		
		PendingIntent pendingIntent = PendingIntent.getActivity(
		        context, 0,
		        launchIntent,
		        0);
		
		builtNotification.setLatestEventInfo(context, "6 Seconds", artist + title, pendingIntent);
		// The fixed id 1000 makes each call replace the previous notification instead of adding
		// another.
		notificationManager.notify(1000, builtNotification);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// focusSem stays true for 3 s after any focus change, but is cleared at once when activeId
		// is empty.
		super.onWindowFocusChanged(true);
		focusSem = true;
		if (activeId.equals("")) {
			focusSem = false;
		}
		Handler focusHandler = new Handler();
		focusHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				focusSem = false;
			}
		}, 3000);
		// Losing focus stops the now-playing polling and posts the notification. If audio is
		// playing, focus is requested with afChangeListener, so a later loss stops playback.
		// Regaining focus with a station set restarts polling and requests focus with no listener.
		if (!hasFocus) {
			notificationUpdate = true;
			appFocus = false;
			TouchListener.killOnnow = true;
			stopOnnow();
			if (playerStatus == 1) {
				am.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			}
			buildNotification(context, null);
		} else if (!activeCallsign.equals("")) {
			forceOnnow = true;
			appFocus = true;
			TouchListener.killOnnow = false;
			am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			startOnnow();
		} else {
			forceOnnow = true;
		}
		// By now layout is done, so the main view's right and bottom edges give the usable screen
		// size.
		if (sdkVersion < Build.VERSION_CODES.HONEYCOMB) {
			screenWidth = getWindowManager().getDefaultDisplay().getWidth();
			screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		} else {
			getWindow().findViewById(android.R.id.content);
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			screenWidth = view.getRight();
			screenHeight = view.getBottom();
		}
		if (activeId != null) {
			startOnnow();
		}
		// Centres subMain with a 50 px upward shift. For example, screenHeight 1800 and art height
		// 600 give 900 - 300 - 50 = 550.
		centerBase = screenHeight / 2 - activeArt.getHeight() / 2 - 50;
		if (activeCallsign == null || activeCallsign.equals("")) {
			subMain.setY(centerBase);
		}
		// Only the first focus after start builds the arrow overlay (id 99) with the down, left
		// and up indicators. The down arrow is moved from a Y offset of 1 to 20 px over 500 ms and
		// held there. When that ends, a 300 ms move from 1 to -20 px follows.
		if (initialize) {
			initialize = false;
			displayGenre.setText(activeGenre);
			displayGenre.setVisibility(View.VISIBLE);
			if (displayCallsign.getText().equals("")) {
				ActionBar.LayoutParams aparams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
				rArrow = new RelativeLayout(context);
				rArrow.setLayoutParams(aparams);
				rArrow.setTag("@+id/arrowLayout");
				rArrow.setId(99);
				((ViewGroup) view).addView(rArrow);
				addSwipeArrow("down");
				addSwipeArrow("left");
				addSwipeArrow("up");
				final ImageView initiateArrow = (ImageView) view.findViewWithTag("@+id/down_arrow");
				anim = new TranslateAnimation(1, 0, 1, 20);
				anim.setDuration(500);
				anim.setInterpolator(new AccelerateDecelerateInterpolator());
				anim.setFillAfter(true);
				anim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) { }

					@Override
					public void onAnimationEnd(Animation animation) {
						anim = new TranslateAnimation(1, 0, 1, -20);
						anim.setDuration(300);
						initiateArrow.startAnimation(anim);
					}

					@Override
					public void onAnimationRepeat(Animation animation) { }
				});
				initiateArrow.startAnimation(anim);
			}
		}
	}
	
	// Choosing "Yes" clears notifications, stops audio, finishes the activity and ends the
	// process, so the static state and the handler loops do not outlive it.
	public void promptExit() {
		new AlertDialog.Builder(this).setMessage("Are you sure you want to exit?").setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						notificationManager.cancelAll();
						stopAudio();
						finish();
						System.exit(0);
					}
				}).setNegativeButton("No", null).show();
	}
	
	// Closes any open panel with its slide animation and hides the info panels. The arrows come
	// back with their labels only when no station callsign is shown.
	static void goBack() {
		if (searchView.getVisibility() == View.VISIBLE) {
			TouchListener.animateVertical(searchView, false, "down");
		}
		if (genreView.getVisibility() == View.VISIBLE) {
			TouchListener.animateVertical(genreView, false, "up");
		}
		aboutLayout.setVisibility(View.INVISIBLE);
		termsLayout.setVisibility(View.INVISIBLE);
		hiddenLayout.setVisibility(View.INVISIBLE);
		if (displayCallsign.getText().equals("")) { showArrows(true); } else { showArrows(false); }
	}
	
	// removes saved song favorites whose artist is "null"
	static void cleanPreferences() {

		// Saved strings are joined with ", ", so split(",") leaves a leading space on every entry
		// after the first; the contains test looks for that " null" form. For example, artists
		// "Adele, null, Muse" give x = 1 and a two-slot result, "Adele, Muse". Titles at the same
		// indices are kept alongside them.
		int x = 0, j = 0; 
		if (artistFavorites != null) {

			
			if (Arrays.asList(artistFavorites).contains(" null")) {
				
				for (int i = 0; i < titleFavorites.length; i++) {
		        	if (artistFavorites[i].trim().equals("null")) {
		                x++;
		        	} 		        	
				}
				
				String[] tempTitle = new String[(titleFavorites.length - x)];
				String[] tempArtist = new String[(titleFavorites.length - x)];
				
				Log.v(":LIH", (titleFavorites.length - x) + "");
				
				for (int i = 0; i < titleFavorites.length; i++) {
		        	if (!artistFavorites[i].trim().equals("null")) {
						tempTitle[j] = titleFavorites[i].trim(); 
						tempArtist[j] = artistFavorites[i].trim(); 
						j++; // keeps counting for valid entries 
		        	} 	
				}
				
				titleFavorites = tempTitle; 
				artistFavorites = tempArtist; 
				
				// Arrays.asList(...).toString() gives "[a, b]". Removing the first and last
				// characters leaves the ", "-joined form stored in the preferences.
				String artistString = Arrays.asList(artistFavorites).toString();
				String titleString = Arrays.asList(titleFavorites).toString();
				artistString = artistString.substring(1, artistString.length() - 1);
				titleString = titleString.substring(1, titleString.length() - 1);				
				
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("artistFavorites", artistString);
				editor.putString("titleFavorites", titleString);
				editor.commit();
				
			} 
			
		}
		
	}
	
	
	
	
	void clearFavorites() { 
		// Keeps the header and genre rows (tagged "genre") and removes every other child of the
		// genre list, such as rows added for favorites.
		int childCount = genreLayout.getChildCount();
	        for (int i = 0; i < childCount; i++) {
		        View child = genreLayout.getChildAt(i);
		        if (child != null) {
		        if (!child.getTag().equals("genre")) {
		        	genreLayout.removeView(child);		     
		        } 
		        } else {
		        	Log.e("MAIN ACTIVITY CLEARFAVORITES", "THIS NEEDS TO BE FIXED"); 
		        	clearFavorites();
		        }
	        }
	}
	
	static int scaleSize(int size) {
		// convert the dp to pixel
	    Resources r = context.getResources();
	    // Converts dp to pixels at the current display density and truncates. For example, 25 dp
	    // at density 2.0 gives 50 px.
	    int px = (int) TypedValue.applyDimension(
	                TypedValue.COMPLEX_UNIT_DIP,
	                size, 
	                r.getDisplayMetrics()
	            );
		return px;
	}	
	
	// For a callsign, the stored list is read again from the preferences and the callsign is added
	// only if absent, so a repeat save changes nothing. A single entry is stored as the bare
	// callsign, and several as a ", "-joined list. The active star is drawn on success.
	public void saveFavorite(String type) {
		int scaleSize = scaleSize(starScale);
		
		if (type.equals("callsign")) {
		
			// The dialog appears only once more than favoritesLimit entries are stored.
			if (favorites != null && favorites.length > favoritesLimit) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Limit Reached");
				builder.setMessage("You can only save up to " + favoritesLimit + " favorites.");
				// add the buttons
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				           @Override
				           public void onClick(DialogInterface dialog, int id) {
				           } });

				// create and show the alert dialog
				Dialog d = builder.create();
				d.show();
			} else {  
		
	
			if (favorites != null && !preferences.getString("favorites", "").equals("")) { 
				// checking because of edge case when favorites deleted
				favorites = preferences.getString("favorites", "").split(",");
			} else {
				favorites = null; 
			}
       	 
			boolean addFavorite = false; // do nothing, default
			if (favorites != null && favorites.length > 0 ) {
				// The duplicate test compares the stored entries, trimmed, with the callsign.
				if (!Arrays.asList(preferences.getString("favorites", "").split(",\\s*")).contains(activeCallsign.trim())){
					// The new array is one slot longer, copies the trimmed old entries, and leaves
					// its last slot for the current callsign.
					addFavorite = true; 
					favoritesHold = favorites; // copy contents
					favorites = new String[favoritesHold.length+1]; 
					for(int i = 0; i < favoritesHold.length; i++) { favorites[i] = favoritesHold[i].trim(); }; 
				} 
			} else if (favorites == null || favorites.length <= 0) {
				 addFavorite = true; 
				 favorites = new String[1]; // default
			}
			
			if (addFavorite) { favorites[favorites.length - 1] = activeCallsign.trim(); 
				String favoritesString = Arrays.asList(favorites).toString();
				favoritesString = favoritesString.substring(1, favoritesString.length() - 1);
				
				if (favorites.length == 1) { favoritesString = activeCallsign; }

				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("favorites", favoritesString);
				editor.commit();
				
				Drawable img = context.getResources().getDrawable(R.drawable.star_active);
				img.setBounds(0, 0, scaleSize, scaleSize);
				displayCallsign.setCompoundDrawablePadding(scaleSize(starPadding));
				displayCallsign.setCompoundDrawables(img, null, null, null);				
			}
			}
		} else if (type.equals("title")) { 
			
			// For a song, the same limit applies to artistFavorites. Both parallel arrays are read
			// again from the preferences before they are compared.
			if (artistFavorites != null && artistFavorites.length > favoritesLimit) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Limit Reached");
				builder.setMessage("You can only save up to " + favoritesLimit + " favorites.");
				// add the buttons
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				           @Override
				           public void onClick(DialogInterface dialog, int id) {
				           } });

				// create and show the alert dialog
				Dialog d = builder.create();
				d.show();
			} else {
			
			// Only the artist string is checked for empty, so the title list is read whenever
			// artists exist. The two lists must stay the same length.
			if (artistFavorites != null && !preferences.getString("artistFavorites", "").equals("")) { 
				// checking because of edge case when favorites deleted
				artistFavorites = preferences.getString("artistFavorites", "").split(",");
				titleFavorites = preferences.getString("titleFavorites", "").split(",");
			} else {
				artistFavorites = null; 
				titleFavorites = null; 
			}
       	 
			boolean addArtistFavorite = false; // do nothing, default
			if (artistFavorites != null && artistFavorites.length > 0 ) {
				// Saving an already saved song (its artist and title stored as a pair) toggles it
				// off. A match drops the artist/title pair and shows the inactive star instead of
				// adding it again.
				boolean saved = false;
				for (int i = 0; i < titleFavorites.length && i < artistFavorites.length; i++) {
					// Entries are compared with commas already escaped by cleanFavorites, because
					// stored values are kept escaped.
					saved = saved || (titleFavorites[i].trim().equals(cleanFavorites(activeTitle.trim(), null)) && artistFavorites[i].trim().equals(cleanFavorites(activeArtist.trim(), null)));
				}
				// When the song is not yet saved, both arrays grow by one slot, and every copied
				// entry is trimmed and comma-escaped.
				if (!saved){
					addArtistFavorite = true; 
					artistFavoritesHold = artistFavorites; // copy contents
					titleFavoritesHold = titleFavorites; // copy contents
					artistFavorites = new String[artistFavoritesHold.length+1]; 
					titleFavorites = new String[titleFavoritesHold.length+1]; 
		
					for(int i = 0; i < artistFavoritesHold.length; i++) {
						artistFavorites[i] = cleanFavorites((artistFavoritesHold[i].trim()), null);
						titleFavorites[i] = cleanFavorites((titleFavoritesHold[i].trim()), null);
					}; 
				} else { 
					// delete single favorite artist/title
					GetFavorites.dropFavorite(cleanFavorites(activeArtist.trim(), null), cleanFavorites(activeTitle.trim(), null), null);
					// After the drop, the inactive star replaces the icon.
					Drawable img = context.getResources().getDrawable(R.drawable.star_inactive);
					img.setBounds(0, 0, scaleSize, scaleSize);
					displayTitle.setCompoundDrawablePadding(scaleSize(starPadding));
					displayTitle.setCompoundDrawables(img, null, null, null);				
									
				}
			} else if (artistFavorites == null || artistFavorites.length <= 0) {
				addArtistFavorite = true; 
				artistFavorites = new String[1]; 
				titleFavorites = new String[1]; 
			}
			
			Log.v("WTF", addArtistFavorite + "");
			if (addArtistFavorite) { 
				// Escaping commas keeps a title such as "Hello, Goodbye" (stored as "Hello%2C
				// Goodbye") from being split into two entries on the next read.
				artistFavorites[artistFavorites.length-1] = cleanFavorites(activeArtist.trim(), null); // default
				titleFavorites[titleFavorites.length-1] = cleanFavorites(activeTitle.trim(), null); // default
				String artistFavoritesString = Arrays.asList(artistFavorites).toString();
				String titleFavoritesString = Arrays.asList(titleFavorites).toString();
				artistFavoritesString = artistFavoritesString.substring(1, artistFavoritesString.length() - 1);
				titleFavoritesString = titleFavoritesString.substring(1, titleFavoritesString.length() - 1);
				
				// With a single entry, the value is stored without trimming, instead of the joined
				// form.
				if (artistFavorites.length == 1) {
					artistFavoritesString = cleanFavorites(activeArtist, null);
					titleFavoritesString = cleanFavorites(activeTitle, null);
				} 
				
				preferences = PreferenceManager.getDefaultSharedPreferences(context);
				preferences.edit();
				// artistFavorites and titleFavorites are written in one editor and one commit.
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("artistFavorites", artistFavoritesString);
				editor.putString("titleFavorites", titleFavoritesString);
				editor.commit();
				
				Drawable img = context.getResources().getDrawable(R.drawable.star_active);
				img.setBounds(0, 0, scaleSize, scaleSize);
				displayTitle.setCompoundDrawablePadding(scaleSize(starPadding));
				displayTitle.setCompoundDrawables(img, null, null, null);				
			}
		}
		}
	}

	// The loop runs once (i = 0), so the i*30 terms add nothing. Each call adds a white label and
	// an arrow image to rArrow. The tags "<direction>_text" and "<direction>_arrow" are the
	// substrings that showArrows and hideArrows match on.
	public void addSwipeArrow(String direction) { // add arrow indicator

		for (int i = 0; i < 1; i++) {
				
				ActionBar.LayoutParams iparams = null;
				ImageView knob = new ImageView(context);
				iparams = new ActionBar.LayoutParams(
						ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT); 
				
				int w = scaleSize(50);
				int h = scaleSize(16);

				// The default X centres the 50 dp wide arrow. The left arrow replaces it with
				// screenWidth - 20 dp.
				float xPos = (screenWidth / 2) - (w / 2), yPos = 0;

				addText = new TextView(context);
				RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				RelativeLayout.LayoutParams tParam = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

				addText.setTextColor(Color.parseColor("#FFFFFF"));
				addText.setTextSize(18);

			    addText.setTag("@+id/" + direction + "_text");


				if (direction.equals("up")) {
						textParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
						textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
								RelativeLayout.TRUE);
						addText.setPadding(0,0,0,10);
						addText.setText("SEARCH");
						rArrow.addView(addText, textParams);
						knob.setImageResource(R.drawable.up_arrow);
						
						// The up arrow sits 16 dp × 2.8 above the bottom. At density 2,
						// scaleSize(16) = 32 px, so it sits 89.6 px above the bottom edge.
						yPos = (float) (screenHeight - (scaleSize(16)*2.8));  
						
						Log.v("SCREEN HEIGHT", screenHeight + "" );

						addText.setId(0);
						rArrow.setId(0);

				} else if (direction.equals("down")) {
						textParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
						addText.setPadding(0,10,0,0);
						addText.setText("FAVES");
						rArrow.addView(addText, textParams);

						knob.setImageResource(R.drawable.down_arrow);
						
						getResources();
						
						// The down arrow sits 16 dp × 1.8 below the top, which is 57.6 px at
						// density 2.
						yPos = (float) ((i*30) + (scaleSize(16)*1.8)); 
						
						addText.setId(0);
						rArrow.setId(0);
				} else if (direction.equals("left")) { 
						textParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
						textParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
								RelativeLayout.TRUE);
						addText.setPadding(0,scaleSize(16), scaleSize(5), 0);
						addText.setText("NEXT");
						rArrow.addView(addText, textParams);

						w = scaleSize(16);
						h = scaleSize(50);

						knob.setImageResource(R.drawable.left_arrow);
						
						// The left arrow is 16 by 50 dp, with its top 50 dp above the vertical
						// centre.
						yPos = (screenHeight / 2) - h; 
						xPos = screenWidth - (i*30) - scaleSize(20); 
						
						addText.setId(1);
						rArrow.setId(1);

				}
		 		
				knob.setLayoutParams(iparams);
				knob.getLayoutParams().width = w ; 
				knob.getLayoutParams().height = h; 
				knob.setX(xPos);
				knob.setY(yPos);
				knob.setTag("@+id/" + direction + "_arrow");
				
				rArrow.addView(knob);
		
		}
	}
	
	// Each arrow fade step adds 0.04 alpha, starting from 0.48 and waiting 256 ms per step.
	// Reaching 0.56 starts the next arrow, and the last arrow waits 1000 ms before the next chain.
	float animationIncrement = 0.04f, animationStartAlpha = .48f; 
	int animationSpeed = 256, animationWait = 1000, animationThreshold = 56;
	
	// Fades one arrow up from 0.48 by 0.04 per 256 ms step until alpha reaches 1. The threshold
	// test uses the alpha read at the start of each call. The call that sees 0.56 (0.48, 0.52,
	// then 0.56, about 512 ms in) starts the arrow tagged "arrowImage_left" plus the next index.
	// After index 2, the up-arrow chain starts after animationWait.
	public void animateLeftArrow(final View v, Boolean on, final int index) {
		final float alphaChange = animationIncrement;	
		final float alpha = v.getAlpha();
		final int iteration = index;
		
        if (on) { v.setAlpha(animationStartAlpha); 
        	 animateLeftArrow(v, false, index);
        } else {
        	 if (alpha < 1) {
     		    Handler h = new Handler();
       			h.postDelayed(new Runnable() {
       		         @Override
       		           public void run() {

       		        	v.setAlpha(alpha+alphaChange);
       		        	animateLeftArrow(v, false, index);
        			  }
       		},animationSpeed);
        	 } 
        }
        

        if (Math.round(100*alpha) == animationThreshold) { 
           	if (iteration < 2) {
        		final int nextIteration = iteration+1;
        		final ImageView subArrow = (ImageView) view.findViewWithTag("@+id/" + "arrowImage_left" + nextIteration);  
       		 animateLeftArrow(subArrow, true, nextIteration);
           	} else {
           		Handler h = new Handler();
       			h.postDelayed(new Runnable() {
       		         @Override
       		           public void run() {
       		        	final ImageView initiateArrow = (ImageView) view.findViewWithTag("@+id/" + "arrowImage_" + "up0"); 
       		        	 animateUpArrow(initiateArrow, true, 0);
       			  }
		       		},animationWait);
           	}
        }
       
	}
	
	TranslateAnimation anim;

	// Works like animateLeftArrow for the up arrows. After index 2, a delayed lookup of the down
	// arrow runs, and nothing else is started.
	public void animateUpArrow(final View v, Boolean on, final int index) { 
		final float alphaChange = animationIncrement;	
		final float alpha = v.getAlpha();
		final int iteration = index;
		
        if (on) { v.setAlpha(animationStartAlpha); 
        	animateUpArrow(v, false, index);
        } else {

       	 if (alpha < 1) {
    		    Handler h = new Handler();
      			h.postDelayed(new Runnable() {
      		         @Override
      		           public void run() {

      		        	v.setAlpha(alpha+alphaChange);
       		        	animateUpArrow(v, false, index); // necessary for looping		
       			  }
      		},animationSpeed);
       	 } 
        }
        

        if (Math.round(100*alpha)  == animationThreshold) { 
        	if (iteration < 2) {
        		final int nextIteration = iteration+1;
        		ImageView subArrow = (ImageView) view.findViewWithTag("@+id/" + "arrowImage_up" + nextIteration);  
       		 	animateUpArrow(subArrow, true, nextIteration);
        	} else {
        		
        		Handler h = new Handler();
    			h.postDelayed(new Runnable() {
    		         @Override
    		           public void run() {
    		        	   final ImageView downArrow = (ImageView) MainActivity.view.findViewWithTag("@+id/" + "arrowImage_down0");  
    			  }
	       		},animationWait);
    		
    		}
        }
	} 

	
	
	
	/**
	 * animation helper methods
	 */
	public static void showArrows(boolean changeText) {
		
		// With changeText true, every child of the overlay is shown. Otherwise labels are hidden,
		// non-left items are shown, the up arrow moves to screenHeight - 20 dp and the down arrow
		// to the top. Label tags also contain their direction, so the "text" test is checked
		// before "up" and "down".
		rArrow.setVisibility(View.VISIBLE);
		int childCount = rArrow.getChildCount();
	    
    	if (changeText) {
	        for (int i = 0; i < childCount; i++) {
	        	View child = rArrow.getChildAt(i);
	        	if (child != null) {
	        		child.setVisibility(View.VISIBLE);
	        	}
	        }
    	} else {
	        for (int i = 0; i < childCount; i++) {
		        View child = rArrow.getChildAt(i);
		        if (child != null) {
			        Object tag = child.getTag();
		        	String tagItem = "" + tag;
		        	  if (!(tagItem.indexOf("left") > -1)) { // for non-left arrows
		        		  child.setVisibility(View.VISIBLE);
		              }
		        	  if (tagItem.indexOf("text") > -1) {
		        		  child.setVisibility(View.INVISIBLE);
		        	  } else if (tagItem.indexOf("up") >= 0) {
		        		  child.setY(screenHeight - scaleSize(20));
		        	  } else if (tagItem.indexOf("down") >= 0) {
		        		  child.setY(0);					        		  
		        	  }
		        }
	        }
    	}
	}
	
	// With hideAll true, the whole overlay is hidden. Otherwise only items whose tag contains
	// "left" are hidden.
	public static void hideArrows(boolean hideAll) {
		
    	if (hideAll) {
    		rArrow.setVisibility(View.INVISIBLE);			
    	} else { 
			int childCount = rArrow.getChildCount();
	        for (int i = 0; i < childCount; i++) {
	        	View child = rArrow.getChildAt(i);
	        	if (child != null) {
		        	Object tag = child.getTag();
		        	String tagItem = "" + tag;
		        	  if (tagItem.indexOf("left") > -1) { 
		        		 child.setVisibility(View.INVISIBLE); 
		              }
	        	}
	        }
			
		}
	}
	
	// Uri.encode leaves '.', '*' and the apostrophe unescaped, so the lines below escape the first
	// two and drop the apostrophe. For example, "Don't Stop 2.0" becomes "Don't%20Stop%202.0" and
	// then "Dont%20Stop%202%2E0".
	public static String cleanParameter(String parameter) {
		// encodes a value for use as a URL parameter
		
		parameter = Uri.encode(parameter);
		parameter = parameter.replaceAll("\\ ", "%20");		
		parameter = parameter.replaceAll("\\.", "%2E");		
		parameter = parameter.replaceAll("\\&", "%26");		
		parameter = parameter.replaceAll("\\*", "%2A");		
		parameter = parameter.replaceAll("\\|", "%7C");		
		parameter = parameter.replaceAll("\\`", "");		
		parameter = parameter.replaceAll("\\'", "");		
				
		return parameter; 
	}
	

	// Escaping ("a,b" to "a%2Cb") keeps a value with commas from splitting into extra entries in a
	// comma-joined favorites list. Any non-null direction reverses the escape.
	public static String cleanFavorites(String parameter, String direction) {
		// escapes commas when direction is null, unescapes them otherwise
			if (direction == null) { parameter = parameter.replaceAll(",", "%2C"); } 
			else { parameter = parameter.replaceAll("%2C", ","); }
		return parameter; 		
	}
	
	//////////////
	// start onnow
	
	static void startReco() {
		// Cancelling the previous task first keeps at most one GetRelated started here alive.
		if (recoTask != null) {
			recoTask.cancel(true);
		}
		recoTask = new GetRelated(); 				
		recoTask.execute(); 
		
	}
	
	// Besides cancelling the task, this drops anything pending on recoHandler.
	static void stopReco() {
		if (recoTask != null) {
			recoHandler.removeCallbacksAndMessages(null); 
			recoTask.cancel(true);
		}
	}
	
	
	
	static void startOnnow() {
		// At most one GetOnnow started here is live at a time. onWindowFocusChanged and the
		// player's start callback both come through here.
		if (onnowTask != null) {
			onnowTask.cancel(true);
		}
		onnowTask = new GetOnnow(); 				
		onnowTask.execute(); 
		
	}
	
	// Also clears onnowHandler, so a pending GetOnnow repeat does not fire after stopping.
	static void stopOnnow() {
		if (onnowTask != null) {
			onnowHandler.removeCallbacksAndMessages(null); 
			onnowTask.cancel(true);
		}
	}
	

	
	public static String partnerToken = "PARTNER_TOKEN";
	public static int checkCompilations = 0;
	static String international = ""; 

	static String locale = ""; // aka region
	
	
	public static int switchState = 0;
	// backupPosition is reset to 1 whenever decoded audio starts flowing.
	static int backupPosition = 1;
	public static Handler runningHandler = new Handler(), playHandler = new Handler(); 

	static String[] backupStations = {};
	static URLConnection conn = null;
	
	
	static DefaultHttpClient httpclient = new DefaultHttpClient(new BasicHttpParams());
	public static com.spoledge.aacdecoder.MultiPlayer multiPlayer; 
	public static com.spoledge.aacdecoder.IcyURLStreamHandler icyPlayer; 
	// Shared by every imageFade call: a new fade sets it back to 255.
	static int imageAlpha = 0;

	// Lowers alpha from 255 by imageStep (10) every 40 ms: 26 steps, about 1 s, ending at 0.
	// imageAlpha is shared, so starting a fade resets any fade already running.
	public static void imageFade(final ImageView curImage, Boolean on) { 
        if (on) { 
        	curImage.setVisibility(View.VISIBLE);
        	imageAlpha = 255;
        } else {
        	if (imageAlpha <= 0) { imageAlpha = 0;}
        }

        if (imageAlpha >= 0) {
       		Handler h = new Handler();
			h.postDelayed(new Runnable() {
		         @Override
		           public void run() {
					curImage.setAlpha(imageAlpha); 
					if (imageAlpha > 0) { 
						imageFade(curImage, false); 
						imageAlpha -= imageStep;
					} else {
						curImage.setAlpha(0);
					}	
			  }
		},40);
        }
	}

	public static void switchGenre(String genre) { 	
		 // Clearing artistControl, titleControl and backupStations makes the next station come
		 // from the genre instead of a song. The saved name is the display name, such as "Top 40".
		 artistControl = "";
		 titleControl = "";
		 backupStations = new String[] {};
		 
		 SharedPreferences.Editor editor = preferences.edit();
			editor.putString("savedGenre", genre);
			editor.commit();

		 // Two display names map to different query terms: "Top 40" becomes "Music" and "Hits"
		 // becomes "Hit Music". Decades gain an apostrophe, so "80s" becomes "80's".
		 if (genre.equals("Top 40")) {
			genre = "Music";
		 } else if (genre.equals("Hits")) {
			genre = "Hit Music";
		 }
		 
		 activeGenre = genre.replaceAll("0s", "0's");

		 Handler h = new Handler();
		 h.removeCallbacksAndMessages(null);
		 h.postDelayed(new Runnable() {
	           @Override
	           public void run() {

	    	    // If an animation is still running when the 500 ms delay ends, no new station is
	    	    // fetched and the genre panel stays visible.
	    	    if (animSem == 0) { 
			    	TouchListener.removeOnnow("horizontal");
	    			new GetRelated().execute(); 
					genreView.setVisibility(View.INVISIBLE);
	    	    }
           }
	    }, 500);

	}

	// Each 100 ms tick lowers genreAlpha by 30: 255, 225, down to 15, then -15. The next call
	// clamps that to 0, and that tick sets alpha 0 and resets genreAlpha to 255 for the next fade.
	public void genreFade() {
		if (genreAlpha <= 0) { genreAlpha = 0;}
		Handler h = new Handler();
		h.removeCallbacksAndMessages(null); 
		h.postDelayed(new Runnable() {
	         @Override
	           public void run() {
						if (genreAlpha > 0) { 
							genreAlpha -= genreStep; 
							genreView.setAlpha(genreAlpha / 255f);
							genreFade();
						} else { genreView.setAlpha(genreAlpha / 255f); genreAlpha = 255; }						
		  }
		},100);		
	}
	
	public static void testStream() {
		try {
			// The JVM accepts only one URLStreamHandlerFactory, so every call after the first
			// throws and is ignored. The first registration lets "icy" URLs open through the
			// decoder's handler.
			URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
				@Override
				public URLStreamHandler createURLStreamHandler(String protocol) {
                      return "icy".equals(protocol) ? new com.spoledge.aacdecoder.IcyURLStreamHandler() : null; 
				}
			});
		} catch (Throwable e) { // the factory can only be set once
		}

		URL url = null;
		try {
			url = new URL(streamUrl);
		} catch (MalformedURLException e2) {
			Log.e("MALFORMED", streamUrl);
		}
	
		try {
			conn = url.openConnection();
			
			// Any previous player is stopped before a new one is built, so two streams never
			// decode at once.
			if (multiPlayer != null) {
				multiPlayer.stop();
				multiPlayer.setDecodeBufferCapacityMs(10);					
			}
			
			// Each new player reports to the shared clb callback. It buffers 1000 ms of audio and
			// starts decoding streamUrl asynchronously.
			multiPlayer = new com.spoledge.aacdecoder.MultiPlayer(clb);
			
			multiPlayer.setAudioBufferCapacityMs(1000);
			
			multiPlayer.playAsync(streamUrl);						
			multiPlayer.getMetadataEnabled();
			
		} catch (IOException e) {
			Log.e("ICY TEST", "FAIL");
		}
	}
	public static int activePlaying = 0;
	
	// One callback object serves every player that testStream creates, and it changes the static
	// status fields the UI reads.
	static com.spoledge.aacdecoder.PlayerCallback clb = new com.spoledge.aacdecoder.PlayerCallback() {

	      @Override
	      public void playerStarted() {
	    	  playerSem = false;
	    	  
	      Looper.prepare();
	   
		  // Now-playing polling restarts 1 s after playback begins. The Runnable runs on the
		  // thread that created onnowHandler1.
		  onnowHandler1.removeCallbacksAndMessages(null);
		  onnowHandler1.postDelayed(new Runnable() {
		       @Override
		      public void run() {
		   			 startOnnow();	     
		      }
		 		}, 1000);					
		
		  // A pending switch (switchState 1) turns scanning on, and scanning starts a showImage
		  // task.
		  if (switchState == 1) {	 
				scanState = 1;
		  }				 
		  if (scanState == 1) {  		    
			  new showImage().execute();
		  }
	      }

		  @Override
		  public void playerPCMFeedBuffer(boolean isPlaying, int bufSizeMs, int bufCapacityMs) {
		  
			  // The first buffer with audio playing marks the stream live: it clears the tap lock
			  // and any animation lock and sets playerStatus to 1.
			  if (isPlaying) { 
				triggerPlay = 0; 
			 	if (animSem > 0) { animSem = 0;}
				streamPlayed = 1;
				playerStatus = 1;
				backupPosition = 1;
			  }

		  }

	      @Override
	      public void playerStopped(int perf) {
	    	  // Taps are refused for 500 ms after a stop. playerStatus is reset only while the
	    	  // network is up, so a drop-out leaves it at 1 and the connectivity loop restarts the
	    	  // stream on reconnect.
	    	  triggerPlay = 1;
			  triggerHandler.removeCallbacksAndMessages(null); 
			  triggerHandler.postDelayed(new Runnable() {
				   @Override
				   public void run() {
					   triggerPlay = 0;
				   }
				  }, 500);	  
			  
			if (network == 1) {
				playerStatus = 0; 
			}
	      }

	      @Override
	      public void playerException(Throwable t) {
	    	  	// wasPlaying is read before playerStatus is cleared, because it decides whether
	    	  	// the stream is retried.
	    	  	boolean wasPlaying = playerStatus == 1;
	    	  	triggerPlay = 0;
 	    	  	Log.e("PLAYER", "EXCEPTION"); 
	    	  	streamPlayed = 0;
				playerStatus = 0;
				animSem = 0;
				stopAudio();
	    		Log.e("PLAYER EXCEPTION" , t.toString() + " STREAM: " + streamUrl);	
		    	
	    		// Retries the same stream once after a failure of a stream that was playing; one that
	    		// fails to start is left stopped.
	    		if (wasPlaying) {
	    			testStream();
	    		}

	  		}

	      @Override
	      public void playerMetadata(String key, String value) {
	    	  streamPlayed = 0; 
			  activePlaying = 1;
	    	  
				// A StreamTitle without " - " (for example a bare station name) leaves playerMeta
				// empty. Any other key also clears it. The notification is rebuilt before
				// playerMeta is updated.
				if (key == null || value == null) { playerMeta = ""; } 
				else if (key.equals("StreamTitle")) {
					buildNotification(context, null); 
				  playerMeta = value;
				  if (value.indexOf(" - ") <= -1) { playerMeta = ""; }
				  Log.v("META", key + ": " + value); 
				} else {
					playerMeta = ""; 
		    	 }
	      }

		@Override
		public void playerAudioTrackCreated(AudioTrack at) {
		}
	  };
	
	public static Handler removeHandler = new Handler(); 
	
	static EditText searchText; 
	ImageButton searchButton; 
	public static ProgressBar searchProgress, mainLoading;


	// onnowHandler1 carries the delayed start from playerStarted. recoHandler and onnowHandler are
	// the ones stopReco and stopOnnow clear.
	static Handler onnowHandler1 = new Handler(), recoHandler = new Handler(), onnowHandler = new Handler(); 
	
	static Intent notificationIntent; 
	
	// Separate per-activity handlers let each one-second loop cancel only its own pending post.
	Handler networkHandler = new Handler(), bluetoothHandler = new Handler();
	PhoneCallListener phoneListener;
	TelephonyManager telephonyManager;

	// The network check and the track broadcast reschedule themselves, and the call-state
	// listener stays registered, until the activity is destroyed.
	@Override
	protected void onDestroy() {
		networkHandler.removeCallbacksAndMessages(null);
		bluetoothHandler.removeCallbacksAndMessages(null);
		if (phoneListener != null) {
			telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		}
		super.onDestroy();
	}
	
}
