/*
 * Shows a full-screen settings screen that a custom View draws by hand, and saves every change at
 * once to a private SharedPreferences file. onCreate reads purchase flags and fonts. onResume
 * rereads labels, theme, set count and the three durations, then sets a new view whose onMeasure
 * builds the title, menu, track selector and numpad from those fields. Touches go to whichever
 * overlay is open; otherwise ACTION_DOWN picks a menu row and ACTION_UP hands it to start().
 * Picked audio files come back through onActivityResult, which stores the path and the chosen
 * item.
 */
package com.landalin.intervaltimer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.landalin.UI.Button;
import com.landalin.UI.ColorTheme;
import com.landalin.UI.IntNumpad;
import com.landalin.UI.Menu;
import com.landalin.UI.Title;
import com.landalin.UI.TrackSelector;
import com.landalin.utilities.PlaySound;
import com.landalin.utilities.Time;
import com.landalin.utils.Constants;
import com.landalin.utils.Dialogs;
import com.landalin.utils.GetFilePathFromDevice;
import com.landalin.utils.RealPathUtils;

/**
 * Settings screen drawn entirely by the custom SettingsView; every choice is written straight to
 * the "com.landalin.tabatatimer" preferences, and onResume reloads them so edits made in
 * SetTimeActivity show up on return.
 */
public class SettingsActivity extends Activity {
	/**
	 * Number of sets; the numpad keeps it to 0..99, and a 0 entered there is stored as 1.
	 */
	private int sets;
	/**
	 * Filesystem path of the user-picked audio file, saved under the music key plus "_path" when
	 * the selector's OK is pressed.
	 */
	String path;

	/**
	 * Durations are kept in seconds; initMenu multiplies by 1000 before formatting, so 20 shows as
	 * the Time.getStrTime text for 20000 ms.
	 */
	private long prepTime;
	private long workTime;
	private long restTime;
	int time;
	
	String workLable;
	String restLable;
	Typeface face;
	Typeface titleFace;
	Typeface numpadFace;
	Resources res;
	View settingsView;
	IntNumpad numpad;
	TrackSelector trackSelector;
	ColorTheme theme;
	Typeface tableFace;
    /**
     * Raw sound resources of the list now open in the selector (work or rest), chosen in start()
     * and indexed by currentMusic for previews.
     */
    int[] tracks;
    Typeface itemFace;
    /**
     * Selector index of the chosen track, or -1 when the last tap hit no item.
     */
    int currentMusic;
    int currentWorkMusic;
    int currentRestMusic;
    /**
     * Preference key ("work_music" or "rest_music") for the chosen track index; the path key is
     * built by appending "_path".
     */
    String musicName;
    /**
     * Menu row (5 or 6) whose value text shows the chosen track label.
     */
    int musicItem;
	int trackLableIndex;
	/**
	 * Preference key ("work_lable" or "rest_lable") where the label index is stored.
	 */
	String trackLableName;
	boolean backPress=false;
	MediaPlayer mp;
	boolean alarm;
	/**
	 * Request code that onActivityResult answers by reading the MediaStore DATA column.
	 */
	public static final int RESULT_LOAD_MUSIC=0;
	boolean adsRemoved;
	boolean proUnlocked;
	boolean bothPurchased;
	SharedPreferences prefs=null;
	boolean isShared;
	/**
	 * Request code used by startMusicChooser; onActivityResult resolves its Uri with
	 * GetFilePathFromDevice.
	 */
	public static final int RESULT_GET_CONTENT=1;
    /**
     * Set after a file is picked; initTrackSelector then reopens the selector with OK enabled when
     * the view is next measured.
     */
    boolean userTrack=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
			Window window = getWindow();
			// Must come before setContentView, or Android throws an AndroidRuntimeException.
			requestWindowFeature(Window.FEATURE_NO_TITLE);					
			// Full Screen
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);		    								
			window.setFormat(PixelFormat.RGBA_8888);
			settingsView=new SettingsView(this);        			
			setContentView(settingsView);						
			prefs=getSharedPreferences("com.landalin.tabatatimer", Context.MODE_PRIVATE);
			isShared=prefs.getBoolean("shared_network",false);
			adsRemoved=prefs.getBoolean("ads_removed",false);
			bothPurchased=prefs.getBoolean("both_purchased",false);		
			proUnlocked=true;
			// Buying both items counts as ads removed as well.
			if(bothPurchased){adsRemoved=true;proUnlocked=true;};			
			itemFace = Typeface.createFromAsset(getAssets(), "fonts/FUT_O.TTF");
			titleFace = Typeface.createFromAsset(getAssets(),  "fonts/AndroidClockMono-Light.ttf");
			numpadFace = Typeface.createFromAsset(getAssets(),  "fonts/AndroidClockMono-Light.ttf");
			res=getResources();						
	}		
	
	@Override
	public void onResume() {	
		adsRemoved=prefs.getBoolean("ads_removed",false);
		bothPurchased=prefs.getBoolean("both_purchased",false);		
		proUnlocked=true;
		if(bothPurchased){adsRemoved=true;proUnlocked=true;};
		
		int workLableIndex;
		workLableIndex=prefs.getInt("work_lable",0);
		System.out.println("worklableIndexOnResume="+workLableIndex);		
		// The stored int is an index into Constants.trackLable, which maps it to a string resource
		// for menu row 5.
		workLable=getResources().getString(Constants.trackLable[workLableIndex]);
		
		int restLableIndex;		
		restLableIndex=prefs.getInt("rest_lable",0);
		System.out.println("restLableIndexOnResume="+restLableIndex);		
		restLable=getResources().getString(Constants.trackLable[restLableIndex]);				
		
		alarm=prefs.getBoolean("alarm", true);
		// Theme 5 is the default when none has been saved.
		int color_theme=prefs.getInt("color_theme", 5);
		
		// The theme object is made once and then updated in place, so widgets built later read the
		// current colours.
		if(theme==null) {
			theme=new ColorTheme(this, color_theme);
		}else theme.setTheme(this, color_theme);	
		
		// Defaults when nothing is saved: 8 sets, 10 s prep, 20 s work, 10 s rest.
		sets=prefs.getInt("sets_name", 8);		
		prepTime=prefs.getInt("prep_name", 10);
		workTime=prefs.getInt("work_name", 20);
		restTime=prefs.getInt("rest_name", 10);
		
		// onPause clears settingsView, so a fresh view is built here and its onMeasure rebuilds
		// every widget from the values just read.
		if(settingsView==null){
			settingsView=new SettingsView(this);    										
		}        			
		setContentView(settingsView);
		
		super.onResume();   	
	}
	
	@Override
	public void onDestroy() {
		settingsView=null;
		super.onDestroy();}

	@Override
	public void onPause() {		
		// Dropping the view makes onResume build a new one, which is how changes made in
		// SetTimeActivity reach the menu.
		settingsView=null;		
		super.onPause();}	
	
	
	
	/**
	 * Back is consumed with no action; the screen is left through the Done button.
	 */
	@Override	
	public void onBackPressed()
	{		
	}
   
///////////////////////////////////////////////////////////////////////////////	
	private class SettingsView extends View{			
	int height;
	int width;	
	Paint backPaint;
	Button butOk;
	Menu menu;
	Title title;
	/**
	 * Menu row under the last ACTION_DOWN; ACTION_UP passes it to start() and then sets it to -1,
	 * which matches no case there.
	 */
	int itemId=-10;
	/**
	 * Row highlighted by the previous tap, unpicked on the next ACTION_DOWN.
	 */
	int lastItemId=0;
	/**
	 * Last track previewed, restored when the user-file entry is tapped.
	 */
	int prevMusic=0;
	long adsShowedTime;		
	
	public SettingsView(Context context) {
		super(context);
	}		

	private void initNumpad(){
		// Portrait uses 4/5 of the width and half the height (1080x1920 gives 864x960); landscape
		// uses half the width and 9/10 of the height (1920x1080 gives 960x972).
		int padW=width-width/5;
		int padH=height/2;
		
		if(width > height){padW=width/2;padH=height-height/10;}
		
		numpad=new IntNumpad(getBaseContext(), titleFace, 
				res.getDimension(R.dimen.main_title),
				width/2, height/2, padW, padH, 
	    		1,0, theme);
	    numpad.setScreenSize(width, height);
	    numpad.setButtons(getBaseContext(), res.getString(R.string.but_cancel),
	    		res.getString(R.string.but_done), face, 
	    		res.getDimension(R.dimen.pad_button), theme,0);		
	    numpad.setKeys(getBaseContext(), R.drawable.backspace, numpadFace, 
	    		res.getDimension(R.dimen.pad_key), theme, R.raw.menuclick);	    						
	    // Together these allow two digits, 0 to 99.
	    numpad.setLimit(99);
	    numpad.setDigLimit(2);	 	    		
	}
	
	
	/**
	 * Builds the square track list centred on screen; when returning from the file picker it also
	 * reopens the list and restores the saved labels.
	 */
	private void initTrackSelector(){

		int cols=10;
		int rows=20;
		// The selector is square: its side is used for both width and height
		int trackSize=width-width/20;
		
		// In landscape the side comes from the height instead, so 1080 high gives 1026.
		if(width> height){trackSize=height-height/20;}		
			
    	TypedArray typeArray = getBaseContext().getResources().obtainTypedArray(R.array.tracks);	            	
    	float okButHeight=getBaseContext().getResources().getDimension(R.dimen.ok_height);
    	Bitmap trackBut=BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.okbutton_press);
    	Bitmap imgPro=BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.pro);
    	trackSelector=new TrackSelector(typeArray, trackBut, okButHeight,
    			width/2, height/2, trackSize, trackSize, cols, rows, theme);
    	if(!proUnlocked&&!bothPurchased){trackSelector.setProImgs(imgPro, 1, 5);}
	    trackSelector.setScreenSize(width, height);
	    if(userTrack) {
	    	// The entry before last in trackLable stands for a user-picked file.
	    	currentMusic=Constants.trackLable.length-2;//user file pick
	    	trackSelector.Open();
	    	trackSelector.okEnable();
			musicItem=prefs.getInt("music_item", -1);
			int workLableIndex;
			workLableIndex=prefs.getInt("work_lable", 0);
			System.out.println("workLableIndexOnMesh="+workLableIndex);		
			workLable=getResources().getString(Constants.trackLable[workLableIndex]);			
			int restLableIndex;		
			restLableIndex=prefs.getInt("rest_lable", 0);
			System.out.println("restLableIndexOnMesh="+restLableIndex);
			
			// An out-of-range saved index falls back to 0 before the string lookup.
			if(restLableIndex < 0 || restLableIndex >= Constants.trackLable.length)					
				restLableIndex = 0;

			restLable=getResources().getString(Constants.trackLable[restLableIndex]);	
	    }	    			
	}
	
 /**
  * Builds one menu row per title from settings_menu_txt, starting at top, each a fourteenth of the
  * screen high (137 px on a 1920 screen), plus the Done button.
  */
 private void initMenu(int top){
		int w=width;
		int h=height/14;
		int color=theme.titleBackColor;
		int textSize=(int)getResources().getDimension(R.dimen.settings_menu_item)-3;				
		String shared="";
		
		if(prefs.getBoolean("shared_network",false))shared=res.getString(R.string.yes);else shared=res.getString(R.string.no);
		
		String titles[]=getResources().getStringArray(R.array.settings_menu_txt);
		// Indexed by the same i as titles: 0 sets, 2 to 4 the times, 5 and 6 the track labels, 7
		// the shared flag.
		String values[]={Integer.toString(sets), "1", Time.getStrTime(prepTime*1000), 
				Time.getStrTime(workTime*1000), Time.getStrTime(restTime*1000), workLable, restLable,
				shared, "", "" , "", ""};

		int textColor, rectColor;
		
		menu=new Menu(0,top,w,h,0,-1,-1,-1,0);										
		for(int i=0;i<titles.length;i++){
					String text=titles[i];
					textColor=Color.BLACK;
					rectColor=color;
					// Rows 0 to 3 get the locked suffix and grey colours while neither pro flag is
					// set.
					if(!proUnlocked&&!bothPurchased){if(i==0||i==1||i==2||i==3){
						text=titles[i]+" "+res.getString(R.string.locked);
						textColor=Color.GRAY;
						rectColor=Color.GRAY;
					}}
					menu.addItem(getBaseContext(), text, values[i], null, textSize, textColor, rectColor, itemFace,0);					
					menu.setSeparator(theme.softLightColor, 1, width/80);							
		}						
		// The Done button fills the bottom tenth: on a 1920 screen its top is 1728 and its height
		// 192.
		float butOkTop=height-height/10;
		butOk=new Button(getContext(), getResources().getString(R.string.done), face, 
						getResources().getDimension(R.dimen.main_title), 
						0, butOkTop, width, (int)(height-butOkTop), theme.lightColor, Color.WHITE, 0);										
	}		
	
	
	/**
	 * Every widget is built here because the screen size is known only once measuring starts; each
	 * new measure pass rebuilds them all.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
					
		height = MeasureSpec.getSize(heightMeasureSpec);						
		width = MeasureSpec.getSize(widthMeasureSpec);					
		
		setMeasuredDimension(width, height);	                        		
	             
		backPaint=new Paint();
		backPaint.setDither(true);            
		backPaint.setAntiAlias(true);
		backPaint.setColor(theme.backColor);                                            
		backPaint.setStyle(Paint.Style.FILL);
		String titleT = getResources().getString(R.string.settings_title);
		float titleSize = getResources().getDimension(R.dimen.main_title);
		int titleHeight = height/15;
		// In landscape the title height comes from the width, so 1920x1080 gives 128.
		if(width>height)titleHeight=width/15;				
		
		title = new Title(titleT,titleFace,titleSize,
				theme.titleTxtColor, theme.titleBackColor, width, titleHeight);
		initTrackSelector();
		// The menu starts just below the title with a gap of height/40, e.g. 128 + 48 = 176 on a
		// 1920 screen.
		initMenu(titleHeight+height/40);
		
		initNumpad();				
	 }		 		
	
	/**
	 * The selector and numpad are drawn last so that, when open, they cover the menu.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			canvas.drawRect(0,0,width,height,backPaint);						
			title.Draw(canvas);
			menu.Draw(canvas);
			butOk.Draw(canvas);	
			trackSelector.Show(canvas);
			numpad.Show(canvas);
	}
	
	
	private void startMyActivity(Class<?> cl){
		Intent intent = new Intent(SettingsActivity.this, cl);					
		SettingsActivity.this.startActivity(intent);	  	
     }		
	
	/**
	 * Acts on the menu row released in ACTION_UP; an index with no case does nothing.
	 */
	private void start(int itemId) {
		switch(itemId){
		case 0:
			// The numpad starts at zero instead of the current set count.
			numpad.Open();
			numpad.setZeroResult();
			invalidate();					
		break;
		case 1:
				Dialogs.BuyProDialog(SettingsActivity.this, getString(R.string.pro_title), getString(R.string.pro_dialog));
				
		break;
		case 2:
			 Intent intent=new Intent(SettingsActivity.this, SetTimeActivity.class);
			 // The extra names the preference key SetTimeActivity edits; onResume picks up the new
			 // value on return.
			 intent.putExtra("time_name", "prep_name");
			 SettingsActivity.this.startActivity(intent);
			 SettingsActivity.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);					
		break;
		case 3:
				 Intent intent1=new Intent(SettingsActivity.this, SetTimeActivity.class);
				 intent1.putExtra("time_name", "work_name");
				 SettingsActivity.this.startActivity(intent1);
				 SettingsActivity.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);					
		break;
		case 4:
			 Intent intent2=new Intent(SettingsActivity.this, SetTimeActivity.class);
			 intent2.putExtra("time_name", "rest_name");
			 SettingsActivity.this.startActivity(intent2);
			 SettingsActivity.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);					
		break;		
		case 5:	
			// Cases 5 and 6 point the selector at one list: the sounds to preview, the menu row to
			// update and the two preference keys to write.
			musicItem=5;
			tracks=Constants.workMusic;
			trackLableName="work_lable";			
			trackSelector.Open();	           	 			
			currentMusic=currentWorkMusic;
			musicName="work_music";			
			trackSelector.Open();			
		break;
		case 6:
			musicItem=6;
			tracks=Constants.restMusic;
			trackLableName="rest_lable";
			currentMusic=currentRestMusic;
			musicName="rest_music";
			trackSelector.Open();		
		break;
		case 7:			
   		 	Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
   		 	emailIntent.setType("text/plain");   		 	
   		 	emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.message_subject));
   		 	emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
   		 	emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"feedback@mail.example"});   		   	
   		 	SettingsActivity.this.startActivity(Intent.createChooser(emailIntent, "Share via"));
	   		break;
        
        // Cases 8 to 10 open store pages through the market scheme; with no handler the call
        // throws ActivityNotFoundException, which onTouchEvent catches.
        case 8:
              Intent intent3 = new Intent(Intent.ACTION_VIEW);
              intent3.setData(Uri.parse("market://details?id=" + "com.landalin.intervaltimerpro"));
              SettingsActivity.this.startActivity(intent3);
        break;
        case 9:
            Intent intent4 = new Intent(Intent.ACTION_VIEW);
            intent4.setData(Uri.parse("market://details?id=" + "com.landalin.timertabatawear"));
            SettingsActivity.this.startActivity(intent4);
        break;
        case 10:
            Intent intent5 = new Intent(Intent.ACTION_VIEW);
            intent5.setData(Uri.parse("market://details?id=" + "com.landalin.intervaltimer"));
            SettingsActivity.this.startActivity(intent5);
      break;
		}	
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {								
		final int action=ev.getAction();
		float x=ev.getX();
		float y=ev.getY();		

		switch (action){

		case MotionEvent.ACTION_DOWN: {
			
			// While the numpad is open it takes every press: OK saves, Cancel closes, anything
			// else is passed on as a key tap.
			if(numpad.isOpened()){
						if(numpad.okClicked(x, y)){	
								sets=(int)numpad.getValue();
								// 0 is not a valid set count, so it is stored as 1.
								if (sets==0){sets=1;};								
								prefs.edit().putInt("sets_name", sets).commit();
								menu.getItem(0).setValue(Integer.toString(sets));		
								numpad.Close();
							}else if (numpad.cancelClicked(x, y)){
								numpad.Close();																							
							} else numpad.setResult(x, y);
						invalidate();
			}else if(trackSelector.isOpened()){
							// OK stops any preview and, once a track is chosen, writes its label
							// index, track index and path under keys such as "work_lable",
							// "work_music" and "work_music_path".
							if(trackSelector.okButton.Click(x,y)){
								PlaySound.stop();
								if (currentMusic==-1)return true;									
									if(trackSelector.isLocked(currentMusic)){
										finish();										
									} else{
										menu.getItem(musicItem).setValue(res.getString(Constants.trackLable[currentMusic]));
										prefs.edit().putInt(trackLableName, currentMusic).commit();
										prefs.edit().putInt(musicName, currentMusic).commit();		
										String musicPathName=musicName+"_path";
										prefs.edit().putString(musicPathName, path).commit();	
										trackSelector.Close();
									}						
							}else {
								PlaySound.stop();									
									// A tap on an item stops the old preview and hit-tests the
									// list; -1 means no item was hit.
									currentMusic=trackSelector.clickedItem(ev.getX(),ev.getY());	
									
									if(currentMusic!=-1){
										// The user-file entry shows the purchase dialog and goes
										// back to the previous choice; the last entry is chosen
										// without a preview; any other item plays its sound from
										// tracks.
										if(currentMusic == Constants.trackLable.length-2){
											Dialogs.BuyProDialog(SettingsActivity.this, getString(R.string.pro_title), getString(R.string.pro_dialog));
											currentMusic = prevMusic;
										}else if(currentMusic != Constants.trackLable.length-1) {
												prevMusic = currentMusic;
												PlaySound.play(getBaseContext(), tracks[currentMusic], true);									
										}									
									}									
							}
					invalidate();					
				}else if(butOk.Click(x, y)){
						butOk.Pick();
						invalidate();
				}else{
						// Only the row is recorded here; start() runs on ACTION_UP.
						itemId=menu.onClick(ev.getX(),ev.getY());
						menu.getItem(lastItemId).unPick();
				}				
			} break;		
				
			case MotionEvent.ACTION_UP: {												
				// While an overlay is open, releases are ignored because ACTION_DOWN already
				// handled the press.
				if(numpad.isOpened()||trackSelector.isOpened()){								
				} else{								
						if(butOk.Click(x, y)){
									butOk.unPick();
									invalidate();
									if(!adsRemoved&&!bothPurchased){
										adsShowedTime=prefs.getLong("ads_showed_time", 0);										
									}
									// Leaves with the reverse of the slide used to open
									// SetTimeActivity.
									finish();				
									overridePendingTransition(R.anim.left_in, R.anim.right_out);												
						}else {
								// The store rows open nothing on a device with no app store.
								try {
									start(itemId);
								} catch (ActivityNotFoundException e) {
									Log.e("Error:", e.toString());
								}
								// Clearing itemId keeps a later release that did not start on a
								// row from running the same action again.
								if (itemId>=0){lastItemId=itemId;itemId=-1;}								
								invalidate();		
				}																												
											}				
				}break;
				
			case MotionEvent.ACTION_MOVE: {										
			} break;
						 }return true;}
		
		}

	/**
	 * Opens a system chooser for any audio content; the result comes back with RESULT_GET_CONTENT.
	 */
	private void startMusicChooser() {
		try {
			Intent intent = new Intent();
			intent.setType("audio/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(intent, "Select Audio "), RESULT_GET_CONTENT);
		} catch (Exception e) {
			Log.e("Error:", e.getMessage());
		}
	}

	@Override
	public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults)
	{
		// Request 2 continues to the chooser only when the first permission is granted; a denial,
		// or an empty result from an interrupted request, shows a message and closes the screen.
		if (requestCode == 2 && grantResults.length > 0 &&
				grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			startMusicChooser();
		} else {
			Toast.makeText(this, this.getString(R.string.perm_message), Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null data intent, e.g. when the picker is cancelled, leaves everything unchanged.
		if(data!= null) {
			if (requestCode == RESULT_LOAD_MUSIC) {
				if (resultCode == Activity.RESULT_OK) {
					Uri selectedMediaUri = data.getData();
					// The MediaStore DATA column of the first row is read; getRealPathFromURI
					// gives null when the query finds no row.
					path = getRealPathFromURI(getBaseContext(), selectedMediaUri);
					Log.e("path= ", path);
					PlaySound.play(path, true);
					userTrack = true;
					// The row index is saved too, so initTrackSelector can restore it once
					// userTrack reopens the selector.
					prefs.edit().putInt("music_item", musicItem).commit();
					prefs.edit().putInt(trackLableName, currentMusic).commit();
					prefs.edit().putInt(musicName, currentMusic).commit();
					return;
				}
			}else if (requestCode == RESULT_GET_CONTENT) {
				path = GetFilePathFromDevice.getPath(getBaseContext(), data.getData());
				// A Uri that resolves to no path shows an error and saves nothing.
				if(path!=null){
						Log.e("path= ", path);
						PlaySound.play(path, true);
						userTrack=true;
						prefs.edit().putInt("music_item", musicItem).commit();
						prefs.edit().putInt(trackLableName, currentMusic).commit();
						prefs.edit().putInt(musicName, currentMusic).commit();
				}else {
						Toast.makeText(SettingsActivity.this, SettingsActivity.this.getString(R.string.error_loading_track), Toast.LENGTH_LONG).show();
				}
				return;
			}
			// Any other result restarts the app from its launcher activity
			Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
			// CLEAR_TOP removes the activities above the launcher activity if it is already in the
			// task.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
	}
	
	/**
	 * Queries only the DATA column and reads it from the first row; try-with-resources closes the
	 * cursor when the method returns.
	 */
	private static String getRealPathFromURI(Context context, Uri contentUri) {
		String[] proj = {MediaStore.Audio.Media.DATA};		
		
		CursorLoader loader = new CursorLoader(context, contentUri, proj, null, null, null);
		// Calling loadInBackground directly runs the query on the calling thread.
		try (Cursor cursor = loader.loadInBackground()) {
			if (cursor == null || !cursor.moveToFirst())
				return null;
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
			return cursor.getString(column_index);
		}
	}

	/**
	 * Each branch calls one RealPathUtils helper and returns its result unchanged.
	 */
	public static String getPathFromURI(Context context, Uri uri) {
		// The resolver is chosen by API level: below 11, 11 to 18, 19 (KITKAT) up to N, and N or
		// later.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
			return RealPathUtils.getRealPathFromURI_BelowAPI11(context, uri);
		}
		else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB
				&&Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT){
			return RealPathUtils.getRealPathFromURI_API11to18(context, uri);
		}
		else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
			return RealPathUtils.getRealPathFromURI_API19(context, uri);
		}
		else {return RealPathUtils.getRealPathFromURI_API25(context, uri);}


	}	
}
