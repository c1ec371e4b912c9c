/*
 * Lets the user pick one interval length (prep, work or rest) in minutes and seconds and stores it
 * in seconds in shared preferences, under the key passed in the "time_name" extra. TimeView draws
 * a title and two concentric CirclePickers, outer for seconds and inner for minutes, and builds
 * them on each measure pass from the loaded value. Dragging a picker's pointer turns the touch
 * point into an angle with coordsToDegrees and moves that pointer. Done saves minutes*60+seconds,
 * never less than minTime, and Done, Cancel or Back may then show a Unity video ad.
 */
package com.landalin.intervaltimer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.landalin.UI.ColorTheme;
import com.landalin.UI.Title;
import com.landalin.graphics.CirclePicker;
import com.landalin.utilities.Mathematic;
import com.landalin.utilities.Time;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class SetTimeActivity extends Activity implements View.OnClickListener, View.OnTouchListener, IUnityAdsListener{
	TimeView tView;
	ColorTheme theme;
	Typeface titFace;
	SharedPreferences prefs=null;
	RelativeLayout layout;
	Paint valPaint, txtPaint;

	CirclePicker secondsPicker, minutesPicker;

	Button doneButton, cancelButton;
	String timeName, title, strTimeValue;
	/**
	 * Last touch point of a drag, updated after each move so the next move is measured from it.
	 */
	float tit_x, tit_y, yTextOffset, xDown, xMove, yDown, yMove, deltaX, deltaY;
	boolean secondsPointerClicked, minutesPointerClicked, actionMove=false;
	double tan_angle;
	/**
	 * Floor in seconds for the total: 5 while the minutes picker reads zero, 0 once it reads more,
	 * so a saved interval is at least 5 seconds.
	 */
	int width, height, minTime=5;
	Mathematic math;
	Resources res;
	
	private int sets;
	/**
	 * Loaded interval length in seconds; the pickers are built from it in TimeView.onMeasure.
	 */
	private long time, startTime;
	
	//ads
	boolean bothPurchased, proUnlocked, adsRemoved;  
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate( Bundle savedInstanceState ){
		super.onCreate( savedInstanceState );
		
		res = getResources();
		
		// Registers this activity as the ad listener, with the game id taken from a string
		// resource.
		UnityAds.initialize(SetTimeActivity.this, getResources().getString(R.string.unity_id), this); 
		UnityAds.setDebugMode(false);
		
		Window win = getWindow();
		// Window features must be requested before setContentView further down, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		win.setFormat( PixelFormat.RGBA_8888 );
		
		titFace = Typeface.createFromAsset( getAssets(), "fonts/AndroidClockMono-Light.ttf" );
		
		prefs = getSharedPreferences("com.landalin.tabatatimer", Context.MODE_PRIVATE);
		
		timeName = getIntent().getStringExtra("time_name");		
		// Stored in seconds under the key passed as "time_name"; when nothing is saved yet, the
		// defaults that Settings and the timer use: 20 for work, 10 for prep and rest.
		time = prefs.getInt(timeName, timeName.equals("work_name") ? 20 : 10);	
		
		//color theme:
		int intTheme = prefs.getInt("color_theme", 5);		
		theme = new ColorTheme( this, intTheme );
		
		valPaint = new Paint();
		valPaint.setColor( theme.itemTxtColor );
		valPaint.setStyle( Style.FILL);
		valPaint.setTypeface( titFace );				
		valPaint.setTextAlign( Paint.Align.CENTER );				
		valPaint.setTextSize( res.getDimension( R.dimen.set_time_value ));  
		
		Rect r = new Rect();
		// The cast applies before the division, so e.g. 95 seconds becomes 1 and 35; the text is
		// measured once here to get a vertical offset.
		strTimeValue = Time.getStrTime( (int)time/60, (int)time%60 );		
		valPaint.getTextBounds( strTimeValue, 0, strTimeValue.length(), r );
		// Half the text height, added to the picker centre in onDraw so the value's baseline sits
		// low enough for the text to look centred.
		yTextOffset = r.height()/2;
		
		tView = new TimeView( this );
		
		// The pickers are created only in TimeView.onMeasure, so this listener relies on layout
		// having happened before the first touch.
		tView.setOnTouchListener(new View.OnTouchListener(){
	        public boolean onTouch (View v, MotionEvent event) {
	        	//catches the touch gesture and determines what was clicked and if it was moved around:
	        	
	        	boolean hit = false;            
	            int action = event.getAction();
	            float cX = event.getX(); 
	            float cY = event.getY();
	            		
	            switch (action)  {
	            case MotionEvent.ACTION_DOWN:
	            	xDown = 0;
	            	yDown = 0;
	            	// Both pointers are tested, and the seconds pointer wins when a touch lands on
	            	// both.
	            	secondsPointerClicked=secondsPicker.pointer.Click(cX, cY);
	            	minutesPointerClicked=minutesPicker.pointer.Click(cX, cY);	   
	            	
	            	if (secondsPointerClicked){            		            		
	            		xDown = cX;
	            		yDown = cY;
	            		hit = true;
	            	}else if (minutesPointerClicked ){            		            		
	            		xDown = cX;
	            		yDown = cY;
	            		hit = true;
	            	}else
	            		tView.performClick();	            	
	            	break;
	            case MotionEvent.ACTION_UP:	            	
	            	actionMove = false;		            		            	                      
	                break;	                
	            case MotionEvent.ACTION_MOVE:
	            	actionMove = true;	            		            		
	            	xMove=event.getX(); yMove=event.getY();	            	
	            	
	            	if (secondsPointerClicked){	
	            		//pointer was clicked and moved
	            		deltaX = xMove-xDown;	            		
	            		deltaY = yMove-yDown;            		
	            		
	            		float newAngle=coordsToDegrees( xMove, yMove, secondsPicker.getCenterX(), secondsPicker.getCenterY() );
	            		
	            		// The floor is recomputed from the current minutes and handed to the
	            		// picker before the new angle is applied.
	            		minTime = 5;
	            		if (minutesPicker.getTime()>0)
	            			minTime = 0;	            		
	            		
	            		secondsPicker.setMinTime( minTime );
	            		secondsPicker.movePointer( newAngle ); 

	            	}else if (minutesPointerClicked ){  
	            		//pointer was clicked and moved
	            		deltaX = xMove-xDown;	            		
	            		deltaY = yMove-yDown;      	            		
	            		
	            		float newAngle=coordsToDegrees( xMove, yMove, minutesPicker.getCenterX(), minutesPicker.getCenterY() );		            		

	            		minutesPicker.movePointer( newAngle );                    		
	            		
	            		// Dragging minutes back to zero raises the seconds floor to 5 again and
	            		// moves the seconds pointer up to that floor if it stands below, so the
	            		// total can never drop below 5 seconds.
	            		if (minutesPicker.getTime()>0){ 
	            			minTime = 0;
	            		} else{
	            			minTime = 5;
	            			secondsPicker.setMinTime( minTime );
	            			secondsPicker.movePointer( secondsPicker.timeToAngle( secondsPicker.getTime() ) );
	            		}                		
	            	}	            		            		            
	            	
	            	// The move point becomes the new reference point for the next move event.
	            	xDown = xMove;
	            	yDown = yMove;	

	                break;
	            }              
	            
	            // The display text is rebuilt from both pickers after every event, and invalidate
	            // triggers onDraw.
	            strTimeValue = Time.getStrTime( minutesPicker.getTime(), secondsPicker.getTime() );	            		            		  
	            tView.invalidate();		            		
	            
	             // Returning true for a gesture that started on a pointer keeps the move and up
	             // events coming to this listener.
	             return (hit || secondsPointerClicked || minutesPointerClicked );	            
	        }
	    });				
		
		setContentView( R.layout.activity_time_set );
		layout = findViewById( R.id.layout_time_set );
			
		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lParams.addRule( RelativeLayout.CENTER_HORIZONTAL);
		lParams.addRule( RelativeLayout.CENTER_IN_PARENT);
		layout.addView( tView, lParams );				
		
		title = res.getString( R.string.set )+" "+ getTitle( timeName );
				
		doneButton = findViewById(R.id.doneButton);
		doneButton.setClickable(true);
		doneButton.setOnClickListener(this);
		
		cancelButton = findViewById(R.id.cancelButton);
		cancelButton.setClickable(true);
		cancelButton.setOnClickListener(this);
	}
	
	/**
	 * Maps the preference key to a localized label, case-insensitively; any key other than the
	 * three known ones falls back to the prep label.
	 */
	private String getTitle( String timeVal ) {
		String result = res.getString( R.string.prep_time );
		
		if( timeVal.equalsIgnoreCase( "prep_name" ) )
			result = res.getString( R.string.prep_time );
		else if( timeVal.equalsIgnoreCase( "work_name" ) )
			result = res.getString( R.string.work_time);
		else if( timeVal.equalsIgnoreCase( "rest_name" ) )
			result = res.getString( R.string.rest_time);
						
		return result;
	}	
	
	private class TimeView extends View{
		Paint separatorPaint, titlePaint;
		int radius;
		Title mainTitle;
		
		public TimeView(Context context){
			super( context );

			math = new Mathematic();
				
			//Paint for the seperator line at Done Button:
			separatorPaint = new Paint();
			separatorPaint.setColor( theme.lightColor );
			separatorPaint.setStyle( Style.STROKE);
			separatorPaint.setStrokeWidth( 2 );
			
			//title text paint
			titlePaint = new Paint();
			titlePaint.setColor( theme.titleBackColor );
			titlePaint.setStyle( Style.FILL);
			titlePaint.setTextSize( res.getDimension( R.dimen.work_title ) );  
			titlePaint.setTypeface( titFace );
			titlePaint.setTextAlign( Paint.Align.CENTER );
			
			//values text paint
			txtPaint = new Paint();
			txtPaint.setColor( theme.titleBackColor );
			txtPaint.setStyle( Style.FILL);
			txtPaint.setTextSize( res.getDimension( R.dimen.work_title ) );  
			txtPaint.setTypeface( titFace );
			txtPaint.setTextAlign( Paint.Align.CENTER );
		}			
		
		@Override
		protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec){			
		    // Takes the full size offered by the parent and stores it in the activity's width and
		    // height fields, which onDraw also uses.
		    height = MeasureSpec.getSize( heightMeasureSpec );
		    width = MeasureSpec.getSize( widthMeasureSpec );
		    setMeasuredDimension( width, height );		    
		    
		    float largeTextSize=res.getDimension( R.dimen.main_title );
			
			int titleHeight = height / 12;					    
		    // The title band is a twelfth of the longer side, e.g. 1920/12 = 160 px on a 1080x1920
		    // screen.
		    if (width > height) titleHeight = width / 12;		    
		    
			mainTitle = new Title( title, titFace, largeTextSize, theme.titleTxtColor, theme.titleBackColor, width, titleHeight );
			
			// pickers fit the shorter side of the view
			int width = SetTimeActivity.this.width;
			if (SetTimeActivity.this.width > height)			
				width = height;			
			int titleRadius = width/18;
			radius = width/2-titleRadius;

			int sec = (int)(time%60);
			int min = (int)(time/60);
			
			// A stored value of one minute or more drops the seconds floor to zero, e.g. 62 s
			// gives 1 min 2 s unchanged, while a stored 3 s is raised to 5.
			if (min>0)				
				minTime=0;
			
			if (sec<minTime){
				sec=minTime;				
			} 

			secondsPicker = new CirclePicker( sec, SetTimeActivity.this.width/2, height/2, radius, titleRadius, titFace, res.getDimension( R.dimen.time_value), theme, true );				
			secondsPicker.createPointer( "S", titFace, res.getDimension( R.dimen.pointer_txt), 5, theme );
			secondsPicker.setColor( theme.titleBackColor );
			secondsPicker.setPointerColor( theme.lightColor );
			secondsPicker.setMinTime( minTime );

			radius -= titleRadius*3;
			minutesPicker = new CirclePicker( min, SetTimeActivity.this.width/2, height/2, radius, titleRadius, titFace, res.getDimension( R.dimen.time_value), theme, true );				
			minutesPicker.createPointer( "M", titFace, res.getDimension( R.dimen.pointer_txt), 5, theme );
			minutesPicker.setColor( theme.lightColor );
			minutesPicker.setPointerColor( theme.titleBackColor );			
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
						
			//title 			
			mainTitle.Draw( canvas );			
			
			//times display and pickers :
			secondsPicker.Draw( canvas );
			minutesPicker.Draw( canvas );						
			
            canvas.drawText( strTimeValue, secondsPicker.getCenterX(), secondsPicker.getCenterY()+yTextOffset, valPaint );			
			
			// The separator sits 1.7 button heights above the bottom edge, and the vertical line
			// between the two buttons is inset by height/120 at both ends.
			float yBorder = height-doneButton.getHeight()*1.7f;
			canvas.drawLine( 0, yBorder, width, yBorder, separatorPaint );			
			
			canvas.drawLine( width/2, yBorder+height/120, width/2, height-height/120, separatorPaint );
		}		
	}	
	
	/**
	 * Returns degrees measured clockwise on screen starting from the 3 o'clock direction, in the
	 * range -90 to 270. A is set when the touch is right of the centre and B when it is above it,
	 * since screen y grows downward. asin gives the angle from the horizontal, 0 to 90, and each
	 * quadrant maps it to a clockwise angle from 12 o'clock before 90 is subtracted.
	 */
	private float coordsToDegrees( float mouseX, float mouseY, float picX, float picY ){				
		int A, B; 
		A=B=0;			

		int angle_value = 0;
		float deltaX = mouseX-picX;
		float deltaY = mouseY-picY;
		double hipotenuse = Math.sqrt( deltaX*deltaX + deltaY*deltaY );							
		
		//first verify coordinates of mouseX and mouseY in relation to picX and picY:
		if ( mouseX > picX )			
			A=1;			
		if ( mouseY < picY )			
			B=1;

		angle_value = (int) ( (180.0/Math.PI) * (Math.asin( Math.abs(deltaY) / hipotenuse )));   

		if (A!=0 && B!=0)
			angle_value = 90 - angle_value; 

		else if (A!=0 && B==0)
			angle_value = 90 + angle_value;				

		else if (A==0 && B==0)
			angle_value = 270 - angle_value;				

		else if (A==0 && B!=0)
			angle_value = 270 + angle_value;		

		angle_value -= 90;		
		
		return angle_value;
	} 
	
	@Override
	public void onResume(){
		// Purchase flags are read on every resume, so they pick up changes made while the activity
		// was paused.
		bothPurchased = prefs.getBoolean( "both_purchased", false );
		adsRemoved = prefs.getBoolean( "ads_removed", false );		
		proUnlocked = prefs.getBoolean( "pro_unlocked", false );
		super.onResume();		
    }	
	
	@Override
	public void onBackPressed() {                
		// The ad is shown only when the "video" placement has loaded; otherwise Back simply closes
		// the screen.
		if (UnityAds.isReady("video")==true){
            UnityAds.show(SetTimeActivity.this, "video");		
		}
		super.onBackPressed();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();		
	}

	@Override
	public void onClick(View v) {		
		if (v.getId() == doneButton.getId()){
			int sec, min, time;
			
		    sec = secondsPicker.getTime();
		    min = minutesPicker.getTime();
		    
		    // Total length in seconds, e.g. 1 min 30 s gives 90, clamped to the floor last set
		    // during dragging.
		    time= min*60 + sec;
		    
		    if (time<minTime)
		    	time=minTime;
		    		    		    	    
		    // commit writes synchronously, so the value is stored before finish returns control to
		    // the calling screen.
		    prefs.edit().putInt(timeName,time ).commit();			
		    
		    finish();
		}else if (v.getId() == cancelButton.getId()){
			finish();			
		}
		
		// This runs after either button, even though finish has already been called.
		if (UnityAds.isReady("video")==true){
            UnityAds.show(SetTimeActivity.this, "video");		
		}
	}
	
	/**
	 * Ad callbacks do nothing, so whether an ad is shown depends only on the isReady checks.
	 */
	@Override
    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
    }

	@Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState state) {
    }

	@Override
    public void onUnityAdsReady(String placementId) {
    }

	@Override
    public void onUnityAdsStart(String placementId) {
    }	

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Returning false means a view using the activity itself as its touch listener never
		// consumes events; TimeView uses its own listener instead.
		return false;
	}	
}
