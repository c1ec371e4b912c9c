/*
 * Runs an interval workout: a preparation countdown, then alternating work and rest countdowns for
 * a configured number of sets, with voice cues, music, a circular dial and a running stopwatch.
 * Settings come from shared preferences in onCreate and again in onResume, which then resets
 * everything to the preparation phase. The Start button toggles between resumeTimers and
 * pauseTimers. Each phase is an inner Timer wrapping a CountDownTimer; its ticks update the dial
 * and invalidate TimerView. TimerView.onDraw performs the phase changes by reading each Timer's
 * newTimerSpeech and isFinished flags, then creating, starting and dropping Timers. A Handler
 * runnable separately refreshes the stopwatch text once a second.
 */
package com.landalin.intervaltimer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.landalin.UI.Button;
import com.landalin.UI.ColorTheme;
import com.landalin.UI.Title;
import com.landalin.graphics.CircleTimer;
import com.landalin.utilities.Mathematic;
import com.landalin.utilities.PlaySound;
import com.landalin.utilities.SoundManager;
import com.landalin.utils.Advert;
import com.landalin.utils.Constants;
import com.landalin.utils.Dialogs;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the buttons from activity_timer. TimerView's touches go to an
 * anonymous listener set in onCreate, while this class's own onTouch only returns false.
 */
public class IntervalTimerActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener
{

    /**
     * Created during field initialisation, so it posts updateTimerMethod to the main thread's
     * looper.
     */
    private Handler myHandler = new Handler();
    /**
     * Stopwatch state in ms. timeInMillies is the segment since the last start, timeSwap is the
     * sum of earlier segments, and finalTime is their total as last computed.
     */
    long timeInMillies = 0L;
    /**
     * Value of uptimeMillis at the last resumeTimers. This clock does not advance during deep
     * sleep.
     */
    private long startTime = 0L;
    long timeSwap = 0L;
    long finalTime = 0L;

    /**
     * Phase codes held in currentTimer and prevTimer and switched on by the timer* methods. Any
     * other value falls to their empty default cases.
     */
    private final int PREP_TIMER = 1;
    private final int WORK_TIMER = 2;
    private final int REST_TIMER = 3;
    /**
     * ARGB colours given to the dial for each phase.
     */
    private final int PREP_COLOR = 0xFFFFDF04;
    private final int WORK_COLOR = 0xFFFF047A;
    private final int REST_COLOR = 0xFFAF04FF;
    SoundManager voices;

    /**
     * Keys into voices. They equal the indices of voice_id because onCreate registers each clip
     * under its array index.
     */
    private final int THREE_TO_ONE = 0;
    private final int REST = 1;
    private final int WORKOUT = 2;
    private final int WORKOUT_COMPLETED = 3;
    Typeface titFace, timeFace;

    /**
     * Raw resource id of the chosen track, -1 for a file path held in workMusicPath or
     * restMusicPath, or -10 for no music. Set in onResume.
     */
    int currentWorkMusic, currentRestMusic;
    /**
     * currentTimer is the running phase. prevTimer names the phase whose Timer onDraw drops after
     * a switch.
     */
    int currentTimer, prevTimer;

    /**
     * Degrees of dial per second of the whole workout, 360 / totalTime; with the defaults 360 /
     * 240 = 1.5.
     */
    float circleAngle;

    // Layout
    android.widget.Button startButton, stopButton;
    ImageButton giftButton, lockButton, soundButton, colorButton;
    RelativeLayout layout;


    // Mathematic
    Mathematic math;

    /**
     * Purchase flags read from preferences. adsRemoved decides whether ads are initialised and
     * interstitials shown.
     */
    boolean proUnlocked, adsRemoved, rated, bothPurchased;
    SharedPreferences prefs = null;
    private int sets = 8;
    /**
     * Durations in seconds. totalTime counts every work period, one preparation and a rest only
     * between sets, so the defaults give 8*20 + 10 + 7*10 = 240 s.
     */
    private long prepTime = 10, restTime = 10, workTime = 20, totalTime = (sets * workTime) + prepTime + (sets - 1) * restTime;
    private final long interval = 1;
    /**
     * The same durations in ms. intervalMills is the number of ms per configured unit and stays
     * 1000.
     */
    private long intervalMills = 1000, prepTimeMills = prepTime * intervalMills, restTimeMills = restTime * intervalMills, workTimeMills = workTime * intervalMills;
    /**
     * Number of work periods started so far. onDraw raises it on each entry into work, and a Timer
     * finishing with repetition >= sets ends the workout.
     */
    int repetition = 0;
    String workTitle, prepTitle, restTitle, completeTitle;


    /**
     * firstStart chooses between playing and resuming music and is cleared in onResume.
     * timerResumed is set by a pause so the next timerStart resumes music rather than restarting
     * it. runing mirrors the Start/Pause toggle.
     */
    boolean firstStart, timerResumed, musicResumed, runing;

    /**
     * width and height are the view size taken in TimerView.onMeasure. tick is the number of
     * CountDownTimer ticks per second of the most recently created Timer.
     */
    int width, height, tick;
    boolean alarm;

    List<String> links;

    /**
     * onDraw tells the phase partly by which of these are non-null, so each phase switch nulls the
     * Timer it leaves through timerDestroy.
     */
    private Timer prepTimer, workTimer, restTimer;

    String workMusicPath, restMusicPath;

    ColorTheme theme;
    TimerView tView;
    CircleTimer circleTimer;
    Paint digPaint;
    /**
     * Strings drawn by TimerView: the stopwatch, the "started | total" set count, and the length
     * of the whole workout.
     */
    String stopWatchText, repText, totalTimeText;
    /**
     * Text positions computed in TimerView.onMeasure.
     */
    float repTxtY, tit_y, tit_x;

    long currentTime, adsShowedTime;

    Advert advert;
    String playedMusic;
    public boolean isMyAdsClicked;
    ProgressDialog pd;
    Resources res;
    Activity thisActivity;

    Button settingsButton;
    boolean settingsClicked;

    /**
     * Indexed by the THREE_TO_ONE, REST, WORKOUT and WORKOUT_COMPLETED constants.
     */
    public static int voice_id[] = {R.raw.three_two_one,
            R.raw.rest,
            R.raw.workout,
            R.raw.workout_completed};



    /**
     * Called only when ads are not removed, so advert otherwise stays null. Each use of it outside
     * an adsRemoved check tests for null first.
     */
    private void initAds(){
        advert = new Advert(this);
        advert.initUnityAds();
        advert.initAdmobAds();
    }


    /**
     * Below Lollipop, vector resources are inflated through VectorDrawableCompat. From API 21,
     * Resources.getDrawable with the context theme handles them directly.
     */
    public static Drawable getDrawable (int id, Context c) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        return VectorDrawableCompat.create(c.getResources(), id, c.getTheme());
        else
            return c.getResources().getDrawable(id, c.getTheme());
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Lets AppCompat load vector drawables from resources on older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        res = getResources();
        thisActivity = this;
        Window window = getWindow();


        // No title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        window.setFormat(PixelFormat.RGBA_8888);

        // One font for the title and the texts, and one for the dial digits.
        titFace = Typeface.createFromAsset(getAssets(), "fonts/AndroidClockMono-Light.ttf");
        timeFace = Typeface.createFromAsset(getAssets(), "fonts/FUT_OB.TTF");

        // Registers the four voice clips, each under its index in voice_id.
        voices = new SoundManager(this);
        for (int i = 0; i < voice_id.length; i++)
            voices.add(i, voice_id[i]);

        prepTitle = res.getString(R.string.preparation);
        workTitle = res.getString(R.string.workout);
        restTitle = res.getString(R.string.rest);
        completeTitle = res.getString(R.string.workout_complete);

        prefs = getSharedPreferences("com.landalin.tabatatimer", MODE_PRIVATE);
        rated = prefs.getBoolean("rated", false);
        adsRemoved = prefs.getBoolean("ads_removed", false);
        bothPurchased = prefs.getBoolean("both_purchased", false);
        proUnlocked = true;
        // Having both purchases also counts as ads removed.
        if (bothPurchased)
        {
            adsRemoved = true;
            proUnlocked = true;
        }

        // The defaults match the field initialisers: 8 sets, 10 s preparation, 20 s work and 10 s
        // rest.
        sets = prefs.getInt("sets_name", 8);
        prepTime = prefs.getInt("prep_name", 10);
        workTime = prefs.getInt("work_name", 20);
        restTime = prefs.getInt("rest_name", 10);
        totalTime = (sets * workTime) + prepTime + (sets - 1) * restTime;

        intervalMills = 1000;
        prepTimeMills = prepTime * intervalMills;
        restTimeMills = restTime * intervalMills;
        workTimeMills = workTime * intervalMills;

        int defaultTheme = prefs.getInt("color_theme", 5);
        theme = new ColorTheme(this, defaultTheme);

        // Built before setContentView and added to the layout below. Its constructor reads theme
        // and creates math, so theme must exist first.
        tView = new TimerView(this);
        tView.setKeepScreenOn(true);
        // settingsButton exists only after TimerView's first onMeasure, which builds it, so this
        // handler relies on the view having been measured.
        tView.setOnTouchListener(new View.OnTouchListener()
        {

            public boolean onTouch(View view, MotionEvent event)
            {

                float x, y;
                int action = event.getAction();
                x = event.getX();
                y = event.getY();


                switch (action)
                {
                    case MotionEvent.ACTION_DOWN:

                        // A hit on the settings button pauses the workout and opens
                        // SettingsActivity; onResume resets the workout on return. Any other touch
                        // goes to performClick.
                        if ((settingsButton.Click(x, y)))
                        {
                            firstStart = true;
                            pauseTimers();
                            settingsClicked = true;
                            startSettings();
                        } else{
                            tView.performClick();
                        }

                        break;
                }

                // Returning false leaves the event to the view's own onTouchEvent.
                return false;
            }

        });



        setContentView(R.layout.activity_timer);

        if(!adsRemoved){
            initAds();
        }

        layout = findViewById(R.id.layout_timer);
        // Centres the dial view inside layout_timer.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        layout.addView(tView, params);

        // The workout always begins with preparation, and timerCreate builds prepTimer from the
        // durations just loaded.
        currentTimer = PREP_TIMER;
        prevTimer = PREP_TIMER;
        timerCreate(currentTimer);


        repText = getRepText(repetition,sets);
        stopWatchText = getStrTime(0);
        // Seconds to ms; 240 s shows as "04:00".
        totalTimeText = getStrTime(totalTime * 1000);

        startButton = findViewById(R.id.startButton);
        startButton.setClickable(true);
        startButton.setOnClickListener(this);

        stopButton = findViewById(R.id.stopButton);
        stopButton.setClickable(true);
        stopButton.setOnClickListener(this);

        giftButton = findViewById(R.id.giftButton);
        giftButton.setClickable(true);
        giftButton.setOnClickListener(this);

        lockButton = findViewById(R.id.lockButton);
        // The lock, sound and colour buttons all open the same buy-pro dialog in onClick.
        lockButton.setImageDrawable(getDrawable(R.drawable.ic_unlock_round, this));
        lockButton.setClickable(true);
        lockButton.setOnClickListener(this);

        soundButton = findViewById(R.id.soundButton);
        soundButton.setImageDrawable(getDrawable(R.drawable.ic_sound_round, this));
        soundButton.setClickable(true);
        soundButton.setOnClickListener(this);

        colorButton = findViewById(R.id.colorButton);
        colorButton.setImageDrawable(getDrawable(R.drawable.ic_color_round, this));
        colorButton.setClickable(true);
        colorButton.setOnClickListener(this);

        totalTime = (prepTime + workTime*sets + restTime*(sets-1));

        // State before the first Start: not running, no paused segment, and music to begin from
        // the start.
        runing = false;
        timerResumed = false;
        musicResumed = false;
        firstStart = true;
    }

    /**
     * Guarded by settingsClicked. The touch handler sets it just before calling, while Stop and
     * workout completion clear it.
     */
    private void startSettings() {
        if(!settingsClicked) return;

        Intent k = new Intent(this, SettingsActivity.class);
        startActivity(k);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);

    }


    /**
     * Formats started sets over total sets; 3 and 8 give "3 | 8".
     */
    private String getRepText(int repetition, int sets) {
        return Integer.toString(repetition) + " | " + Integer.toString(sets);
    }


    @Override
    public void onResume()
    {
        // Runs on first show and on every return, including from SettingsActivity. It reloads the
        // flags, durations and music choices and ends in resetTimer, so a workout in progress
        // restarts from preparation.
        super.onResume();
        if (advert != null)
            advert.resume();

        // Update permission status (for unlock / lock)
        rated = prefs.getBoolean("rated", false);
        adsRemoved = prefs.getBoolean("ads_removed", false);
        bothPurchased = prefs.getBoolean("both_purchased", false);
        proUnlocked = prefs.getBoolean("pro_unlocked", false);

        // Logs and then clears firstStart. After this, a Start passes false until Stop or the
        // settings tap sets it again.
        Log.e("firstStart:", Boolean.toString(firstStart));
        firstStart = false;
        sets = prefs.getInt("sets_name", 8);
        prepTime = prefs.getInt("prep_name", 10);
        workTime = prefs.getInt("work_name", 20);
        restTime = prefs.getInt("rest_name", 10);
        totalTime = (sets * workTime) + prepTime + (sets - 1) * restTime;

        intervalMills = 1000;
        prepTimeMills = prepTime * intervalMills;
        restTimeMills = restTime * intervalMills;
        workTimeMills = workTime * intervalMills;

        repText = getRepText(repetition,sets);
        stopWatchText = getStrTime(finalTime);
        totalTimeText = getStrTime(totalTime * 1000);


        // -1: music from a file path, -10: no music selected
        int music_id = prefs.getInt("work_music", 0);
        // An index inside Constants.workMusic picks a bundled track. Any other value selects the
        // file path, and an empty path becomes -10. For example, 0 picks the first track, and -1
        // with path "" gives -10.
        if (music_id >= 0 && music_id < Constants.workMusic.length)
        {
            currentWorkMusic = Constants.workMusic[music_id];
        }else{
            currentWorkMusic = -1;
            workMusicPath = prefs.getString("work_music_path", "");
            if (workMusicPath.equals("")) {
                currentWorkMusic = -10;
            }
        }



        // The same choice for the rest track, read from its own keys.
        int rest_id = prefs.getInt("rest_music", 0);
        if (rest_id >= 0 && rest_id < Constants.restMusic.length)
        {
            currentRestMusic = Constants.restMusic[rest_id];
        }else{
            currentRestMusic = -1;
            restMusicPath = prefs.getString("rest_music_path", "");
            if (restMusicPath.equals("")) currentRestMusic = -10;
        }

        // Always called here, so leaving the screen and returning discards the current workout
        // position.
        resetTimer();
    } // onResume()

    @Override
    public void onPause()
    {

        // Forwards the pause to advert when ads were initialised. The timers and stopwatch are not
        // paused here.
        if (advert != null)
            advert.pause();
        super.onPause();
    }



    @Override
    public void onBackPressed()
    {
        // Cancels and drops the current phase Timer and stops music before the ad and the finish.
        timerStop(currentTimer);
        timerDestroy(currentTimer);

        if (advert != null)
            advert.showUnityAds();
        super.onBackPressed();


    }



    @Override
    public void onDestroy()
    {
        // The phase timer and the stopwatch go with the screen, so neither runs on into a
        // destroyed activity.
        timerStop(currentTimer);
        myHandler.removeCallbacks(updateTimerMethod);
        voices.destroy();
        // Nulled so that a tick still delivered after this finds circleTimer null and returns
        // early in onTick.
        circleTimer = null;
        prepTimer = null;
        workTimer = null;
        restTimer = null;
        tView = null;
        if (advert != null)
            advert.destroy();
        super.onDestroy();

    }


    @Override
    public void onClick(View v)
    {
        // Start doubles as Pause: each press flips runing, then either resumes or pauses.
        if (v.getId() == startButton.getId())
        {
            // A finished work timer is not started again: a complete workout stays so until Stop.
            if (workTimer != null && workTimer.isFinished) return;
            runing = !runing;
            if (runing)
            {
                // firstStart is passed down to decide between playing and resuming work or rest
                // music.
                resumeTimers(firstStart);

            }else{
                pauseTimers();
            }

        }else if (v.getId() == stopButton.getId())
        {
            // Stop returns to the preparation phase and marks the next start as fresh.
            // settingsClicked is cleared before the interstitial appears.
            firstStart = true;
            resetTimer();
            if (!adsRemoved) {
                settingsClicked = false;
                advert.showInterstitial();
            }
        }else if (v.getId() == giftButton.getId())
        {
            if (advert != null)
                advert.showInterstitial();
        } else if (v.getId() == lockButton.getId())
        {

            Dialogs.BuyProDialog(this, getString(R.string.pro_title), getString(R.string.pro_dialog));

        } else if (v.getId() == soundButton.getId())
        {

            Dialogs.BuyProDialog(this, getString(R.string.pro_title), getString(R.string.pro_dialog));

        } else if (v.getId() == colorButton.getId())
        {

            Dialogs.BuyProDialog(this, getString(R.string.pro_title), getString(R.string.pro_dialog));

        }
    } // onClick()



    /**
     * Order of a start: voices, then the phase Timer with its sound, then the stopwatch from a
     * fresh startTime posted to run at once.
     */
    private void resumeTimers(boolean firstStart)
    {

        startButton.setText(res.getString(R.string.but_pause));
        voices.resume();
        timerStart(currentTimer, timerResumed, firstStart);

        // New segment base; timeSwap still holds the earlier segments.
        startTime = SystemClock.uptimeMillis();
        myHandler.postDelayed(updateTimerMethod, 0);
    }

    private void pauseTimers()
    {
        // The running segment, up to now, is added to the total, so the stopwatch continues from
        // the same value after a resume.
        timeInMillies = SystemClock.uptimeMillis() - startTime;
        timeSwap += timeInMillies;
        // Stops the stopwatch and pauses voices, the phase Timer and music. timerPause sets
        // timerResumed so the next start resumes music.
        myHandler.removeCallbacks(updateTimerMethod);
        voices.pause();
        timerPause(currentTimer);
        startButton.setText(res.getString(R.string.but_resume));
    }

    /**
     * Returns to a fresh workout. The current phase Timer is cancelled and dropped, a new
     * prepTimer is built, the stopwatch and dial are zeroed and the set count becomes 0. Nothing
     * is started, and the button reads Start again.
     */
    private void resetTimer()
    {
        startButton.setText(res.getString(R.string.but_start));
        runing = false;
        timerResumed = false;

        timerStop(currentTimer);
        timerDestroy(currentTimer);
        myHandler.removeCallbacks(updateTimerMethod);
        currentTimer = PREP_TIMER;
        // circleTimer may still be null here, before TimerView's first onMeasure creates it.
        if(circleTimer != null)
            circleTimer.setColor(PREP_COLOR);
        prevTimer = currentTimer;
        timerCreate(currentTimer);
        timerInit(currentTimer);

        timeSwap = 0L;
        finalTime = 0L;
        if(circleTimer != null)
            circleTimer.setCircleAngle(0);
        stopWatchText = getStrTime(0L);

        // mainTitle is likewise created in onMeasure and may be null on the first resume.
        if (tView.mainTitle != null)
            tView.mainTitle.setTitle(prepTitle);
        repetition = 0;
        repText = getRepText(repetition, sets);
        tView.invalidate();
    }


    /**
     * Splits ms into whole minutes and seconds and drops the ms remainder: 125000 gives "02:05"
     * and 59999 gives "00:59". Minutes are not capped, so 6000000 gives "100:00".
     */
    protected String getStrTime(long milliseconds)
    {
        long sec = milliseconds / 1000;
        long min = 0;
        if (sec >= 60)
        {
            min = sec / 60;
            sec = sec - (min * 60);
        }

        return String.format("%02d:%02d", min, sec);
    }

    /**
     * Sets tick = 360 / duration ticks per second, so a phase yields about 360 onTick calls. Work
     * of 20 s gives tick 18, an interval of 1000 / 18 = 55 ms and about 363 ticks. Durations over
     * 360 s give tick 0, raised to 1, which means one tick a second. Durations must be positive,
     * since 360 / 0 throws ArithmeticException.
     */
    private void timerCreate(int timer_state)
    {

        switch (timer_state)
        {
            case PREP_TIMER:
                tick = (int)(360 / prepTime);
                if (tick == 0) tick = 1;
                prepTimer = new Timer(prepTimeMills,(intervalMills/tick));
                break;
            case WORK_TIMER:

                tick = (int)(360 / workTime);
                if (tick == 0) tick = 1;
                workTimer = new Timer(workTimeMills,(intervalMills/tick));


                break;
            case REST_TIMER:
                tick = (int)(360 / restTime);
                if (tick == 0) tick = 1;
                restTimer = new Timer(restTimeMills,(intervalMills/tick));

                break;
            default:
        }
    }

    /**
     * Drops the reference only and does not cancel the CountDownTimer. timerStop does the
     * cancelling where needed.
     */
    private void timerDestroy(int timer_state)
    {
        switch (timer_state)
        {
            case PREP_TIMER:
                if (prepTimer != null)
                    prepTimer = null;
                break;
            case WORK_TIMER:
                if (workTimer != null)
                    workTimer = null;
                break;
            case REST_TIMER:
                if (restTimer != null)
                    restTimer = null;
                break;
            default:
        }
    }

    /**
     * Shows the phase's full duration on the dial before it starts and recomputes the degrees per
     * second of the whole workout. Does nothing to the dial until TimerView has created
     * circleTimer.
     */
    private void timerInit(int timer_state)
    {
        long timerTime = 0 ;

        switch (timer_state)
        {
            case PREP_TIMER:
                timerTime = prepTimeMills;
                break;
            case WORK_TIMER:
                timerTime = workTimeMills;

                break;
            case REST_TIMER:
                timerTime = restTimeMills;
                break;
            default:
        }

        if(circleTimer != null){
            circleAngle = (360f/totalTime);
            circleTimer.setTime(timerTime);
            circleTimer.setStrValue(getStrTime(timerTime));
        }
    }


    /**
     * Starts the phase Timer, building it if needed, then its sound. Preparation plays the tick
     * sound, and work and rest play their chosen music. For music, timerResumed resumes after a
     * pause, firstStart plays from the start, and otherwise the track resumes where an earlier
     * phase paused it. This is how work music continues across rest periods.
     */
    private void timerStart(int timer_state, boolean timerResumed, boolean firstStart)
    {
        // Volume goes back to 100 on each start because onTick calls PlaySound.fade near the end
        // of every phase.
        PlaySound.setVolume(100.0f);
        int color = PREP_COLOR;

        switch (timer_state)
        {
            case PREP_TIMER:
                if (prepTimer == null) timerCreate(timer_state);
                // start() does nothing on a Timer that is already running.
                prepTimer.start();
                color = PREP_COLOR;
                if (timerResumed)
                    PlaySound.resume();
                else
                    PlaySound.play(this, R.raw.tick, true);

                break;
            case WORK_TIMER:
                if (workTimer == null) timerCreate(timer_state);
                workTimer.start();
                color = WORK_COLOR;
                if (currentWorkMusic == -1)
                {
                    Log.i("currentWorkMusic= ", Integer.toString(currentWorkMusic));
                    if (timerResumed) PlaySound.resume(workMusicPath);
                    else if (firstStart) PlaySound.play(workMusicPath, true);
                    else PlaySound.resume(workMusicPath);

                } else if (currentWorkMusic == -10)
                {

                    Log.i("currentWorkMusic= ", Integer.toString(currentWorkMusic));

                }
                else
                {
                    if (timerResumed) PlaySound.resume(Integer.toString(currentWorkMusic));
                    else if (firstStart) PlaySound.play(this, currentWorkMusic, true);
                    else PlaySound.resume(Integer.toString(currentWorkMusic));

                }

                break;
            case REST_TIMER:
                color = REST_COLOR;
                if (restTimer == null) timerCreate(timer_state);
                restTimer.start();

                if (currentRestMusic == -1)
                {
                    if (timerResumed) PlaySound.resume(restMusicPath);
                    else if (firstStart) PlaySound.play(restMusicPath, true);
                    else PlaySound.resume(restMusicPath);

                } else if (currentRestMusic == -10)
                {

                    Log.i("currentRestMusic= ", Integer.toString(currentRestMusic));

                }
                else
                {
                    if (timerResumed) PlaySound.resume(Integer.toString(currentRestMusic));
                    else if (firstStart) PlaySound.play(this, currentRestMusic, true);
                    else PlaySound.resume(Integer.toString(currentRestMusic));

                }
                break;
            default:
        }
        if(circleTimer != null)
            circleTimer.setColor(color);
    }

    /**
     * Pauses only a running Timer, because Timer.pause throws when already paused. A null Timer
     * returns before music is paused or timerResumed is set.
     */
    private void timerPause(int timer_state)
    {
        switch (timer_state)
        {
            case PREP_TIMER:
                if (prepTimer == null) return;
                if (!prepTimer.isPaused()) prepTimer.pause();

                break;
            case WORK_TIMER:
                if (workTimer == null) return;
                if (!workTimer.isPaused()) workTimer.pause();

                break;
            case REST_TIMER:
                if (restTimer == null) return;
                if (!restTimer.isPaused()) restTimer.pause();
                break;
            default:
        }
        timerResumed = true;
        PlaySound.pause();
    }

    /**
     * Cancels the phase Timer, which sets its millisRemaining to 0, and stops all music. The Timer
     * object is kept until timerDestroy.
     */
    private void timerStop(int timer_state)
    {
        switch (timer_state)
        {
            case PREP_TIMER:
                if (prepTimer != null)
                    prepTimer.cancel();

                break;
            case WORK_TIMER:
                if (workTimer != null)
                    workTimer.cancel();

                break;
            case REST_TIMER:
                if (restTimer != null)
                    restTimer.cancel();
                break;
            default:
        }
        PlaySound.stop();
    }



    /**
     * A pausable countdown. It keeps millisRemaining from the last tick, and each start after a
     * pause builds a fresh CountDownTimer for just that remainder. Its onTick and onFinish drive
     * the dial, the voice cues and the flags onDraw reads to switch phase.
     */
    public class Timer
    {

        /**
         * {@link android.os.CountDownTimer} class equivalent
         */

        long millisInFuture = 0;

        /**
         * {@link android.os.CountDownTimer} class equivalent
         */
        long countDownInterval = 0;



        /**
         *  Time left until the countdown is done
         */
        long millisRemaining = 0;

        /**
         *  The state of the counter. used only to control and throw exceptions
         */
        boolean isPaused = true;

        /**
         * The internal CountDownTimer, rebuilt on every start
         */
        CountDownTimer cTimer = null;

        /**
         * Flags for the voice announcements
         */

        boolean newTimerSpeechPlayed, played;
        /**
         * newTimerSpeech is raised in the last second and cleared by onDraw after the next voice
         * plays. isFinished is set by onFinish and read by onDraw and the Start button.
         */
        boolean newTimerSpeech;
        boolean isFinished;

        /**
         * @param millisInFuture
         *      The number of millis in the future from the call to {@link #start()}
         *      until the countdown is done and {@link #onFinish()} is called.
         * @param countDownInterval
         *      The interval along the way to receive
         *      {@link #onTick(long)} callbacks.
         */
        public Timer(long millisInFuture, long countDownInterval)
        {
            // A new Timer counts as paused with the full duration remaining, so its first start()
            // builds the inner timer.
            this.millisInFuture = millisInFuture;
            this.countDownInterval = countDownInterval;
            this.millisRemaining = this.millisInFuture;
            isFinished = false;
        }

        /**
         *  The equivalent of the @{link android.os.CountDownTimer(millisInFuture, countDownInterval)} constructor.
         *  You use this method to create internal CountDownTimer object with callbacks
         */
        public void createTimer(Context context, int music_id, boolean continuePlay)
        {


            MediaPlayer.create(context, music_id);
            // Builds the same inner timer and callbacks as createTimer().
            cTimer = new CountDownTimer(millisRemaining, countDownInterval)
            {
                @Override
                public void onTick(long millisUntilFinished)
                {

                    millisRemaining = millisUntilFinished;
                    Timer.this.onTick(millisUntilFinished);

                }

                @Override
                public void onFinish()
                {


                    Timer.this.onFinish();
                }


            };


        }

        /**
         *  The equivalent of the @{link android.os.CountDownTimer(millisInFuture, countDownInterval)} constructor.
         *  You use this method to create internal CountDownTimer object with callbacks
         */
        public void createTimer()
        {
            cTimer = new CountDownTimer(millisRemaining, countDownInterval)
            {
                @Override
                public void onTick(long millisUntilFinished)
                {

                    // Storing millisUntilFinished on each tick is what lets pause and a later
                    // start continue from the remainder.
                    millisRemaining = millisUntilFinished;
                    Timer.this.onTick(millisUntilFinished);

                }

                @Override
                public void onFinish()
                {



                    Timer.this.onFinish();

                }

            };


        }

        /**
         * The equivalent of the (@link {@link android.os.CountDownTimer#start()}), also resumes from a pause
         */
        public final synchronized Timer start()
        {

            // While running, start() returns without effect, so repeated presses cannot stack
            // inner timers.
            if (isPaused)
            {
                // timer is in pause mode. need to rebuild and start from this pause
                createTimer();
                cTimer.start();
                isPaused = false;
            }
            return this;
        }

        /**
         * The equivalent of the (@link {@link android.os.CountDownTimer#cancel()})
         */
        public final void cancel()
        {
            if (cTimer != null) // just in case if you call cancel() and it wasnt started yet.
                cTimer.cancel();
            millisRemaining = 0;
        }

        /**
         * Will pause the CountDownTimerPausable.
         * @throws IllegalStateException It will throw exception if {@link #pause()} will be called twice without calling {@link #start()} first
         */
        public void pause() throws IllegalStateException
        {
            if (this.isPaused)
            {
                throw new IllegalStateException("CountDownTimerPausable is already in pause state, start counter before pausing it.");
            }

            // The remainder keeps its last tick's value, so up to one tick interval is counted
            // again after resuming.
            cTimer.cancel();
            this.isPaused = true;
        }

        /**
         * Will return you the state of the timer.
         * @return true if in pause state, false if not in pause state.
         */
        public boolean isPaused()
        {
            return isPaused;
        }

        /**
         * Fills the phase dial, marks the Timer finished and redraws so onDraw can switch phase.
         * If this ends the last set, music stops, the stopwatch shows the full length, the
         * completion voice plays and the stopwatch runnable is removed. After a 1.3 s wait, an
         * interstitial is shown when ads are on. The voice flags and timerResumed are then
         * cleared.
         */
        public void onFinish()
        {


            if(circleTimer != null)
                circleTimer.setAngle(360);
            if(tView != null)
                tView.invalidate();

            isFinished = true;

            // repetition counts work periods started, so with 8 sets it reaches 8 when the eighth
            // work period begins, and that Timer's finish completes the workout.
            if (repetition >= sets)
            {
                PlaySound.stop();
                stopWatchText = totalTimeText;
                circleTimer.setCircleAngle(360);
                voices.play(WORKOUT_COMPLETED);

                if(tView != null)
                    tView.mainTitle.setTitle(completeTitle);

                myHandler.removeCallbacks(updateTimerMethod);
                delay(1300);
                if(!adsRemoved) {
                    settingsClicked = false;
                    advert.showInterstitial();
                }


            }
            newTimerSpeechPlayed = false;
            played = false;
            timerResumed = false;



        }

        /**
         * Spins on System.currentTimeMillis until the given ms have passed, holding the calling
         * thread meanwhile.
         */
        private void delay(long miliseconds){
            long currentMillis = System.currentTimeMillis();
            while(System.currentTimeMillis() < (currentMillis+miliseconds)){}

        }

        /**
         * Callback fired on regular interval.
         * @param millisUntilFinished The amount of time until finished.
         */
        public void onTick(long millisUntilFinished)



        {
            // Returns early before the dial exists or after onDestroy has nulled it.
            if(circleTimer == null) return;
            circleTimer.setStrValue(getStrTime(millisUntilFinished));
            // Remaining time in seconds via math.roundPlus with 1. Between 4 and 3 s, the
            // three-two-one voice plays once and PlaySound.fade(1000) is called. Between 1 and 0
            // s, newTimerSpeech is raised once for onDraw.
            float seconds = math.roundPlus((float)millisUntilFinished/1000, 1);
            if (seconds <= 4 && seconds > 3 && !played)
            {
                played = true;

                voices.play(THREE_TO_ONE);
                PlaySound.fade(1000);

            }
            else if (seconds <= 1 && seconds > 0 && !newTimerSpeechPlayed)
            {
                newTimerSpeechPlayed = true;
                newTimerSpeech = true;
            }
            circleTimer.tick();
            tView.invalidate();

        }

    }

    /**
     * Stopwatch total = earlier segments + time since startTime, shown as mm:ss. The dial angle is
     * degrees per second times whole seconds, using long division, so 61500 ms at 1.5 gives 61 *
     * 1.5 = 91.5.
     */
    private Runnable updateTimerMethod = new Runnable()
    {

        public void run()
        {
            timeInMillies = SystemClock.uptimeMillis() - startTime;

            finalTime = timeSwap + timeInMillies;
            stopWatchText = getStrTime(finalTime);
            // Обновление циферблата

            if(circleTimer != null){
                circleTimer.setCircleAngle(circleAngle * (finalTime/1000));

            }

            // Runs once a second until removeCallbacks in pauseTimers, resetTimer, onDestroy or at
            // the end of the workout.
            myHandler.postDelayed(this, 1000);
        }

    };

    /**
     * Returns false, leaving every event to the view's own handling.
     */
    public boolean onTouch(View v, MotionEvent event)
    {

        return false;
    } // onTouch

    /**
     * Draws the title bar, settings button, dial and texts. Its onDraw also moves the workout from
     * phase to phase, so switches happen only on a redraw, which each Timer tick and finish
     * requests.
     */
    private class TimerView extends View
    {

        boolean firstRepetition;
        public Title mainTitle;
        Paint separatorPaint;
        Paint timePaint;
        Paint titlePaint;
        int radius;

        /**
         * Also creates the math helper that Timer.onTick uses, so ticks depend on this view having
         * been built.
         */
        public TimerView(Context context)
        {
            super(context);

            // CREATE OBJECTS - CLASSES
            math = new Mathematic();

            separatorPaint = new Paint();
            separatorPaint.setColor(theme.lightColor);
            separatorPaint.setStyle(Paint.Style.STROKE);
            separatorPaint.setStrokeWidth(2.0f);

            titlePaint = new Paint();
            titlePaint.setColor(theme.titleBackColor);
            titlePaint.setDither(true);
            titlePaint.setAntiAlias(true);
            titlePaint.setStyle(Paint.Style.FILL);
            titlePaint.setTextSize(res.getDimension(R.dimen.work_title));
            titlePaint.setTypeface(titFace);
            titlePaint.setTextAlign(Paint.Align.CENTER);

            timePaint = new Paint();
            timePaint.setColor(theme.lightColor);
            timePaint.setDither(true);
            timePaint.setAntiAlias(true);
            timePaint.setStyle(Paint.Style.FILL);
            timePaint.setTextSize(res.getDimension(R.dimen.main_title));
            timePaint.setTypeface(titFace);
            timePaint.setTextAlign(Paint.Align.CENTER);


        }

        @Override
        public void onConfigurationChanged(Configuration newConfig)
        {

            super.onConfigurationChanged(newConfig);
            if (newConfig.orientation != newConfig.ORIENTATION_PORTRAIT)
            {

            } else if (newConfig.orientation != newConfig.ORIENTATION_LANDSCAPE)
            {

            }

        }

        /**
         * Takes the full size offered and rebuilds the title and settings button on every pass.
         * The dial is created on the first pass and only resized afterwards, so its phase state
         * survives. In landscape (width > height) the dial moves to the left quarter, and the
         * texts are centred at three quarters of the width.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {
            height = MeasureSpec.getSize(heightMeasureSpec);
            width = MeasureSpec.getSize(widthMeasureSpec);

            this.setMeasuredDimension(width, height);

            float textSize = res.getDimension(R.dimen.main_title);
            int titleHeight = res.getDimensionPixelSize(R.dimen.main_title_size);

            if(width > height) {
                // For example, width 1920 gives a 128 px title, so the settings button is 96 px
                // square at x 1920 - 96 - 10 = 1814 and y 64 - 48 = 16.
                titleHeight = width / 15;
            }

            mainTitle = new Title(prepTitle,
                    titFace,
                    textSize,
                    theme.titleTxtColor,
                    theme.titleBackColor,
                    width,
                    titleHeight);

            int butSettSize = titleHeight*3/4;
            Bitmap bitUnsel = Bitmap.createScaledBitmap(
                    BitmapFactory.decodeResource(getContext().getResources(), R.drawable.butt_settings1), butSettSize, butSettSize, false);
            Bitmap bitSel = Bitmap.createScaledBitmap(
                    BitmapFactory.decodeResource(getContext().getResources(), R.drawable.butt_settings1), butSettSize, butSettSize, false);

            int margin = width - bitUnsel.getWidth() - 10;
            int y = titleHeight/2 - bitUnsel.getHeight() / 2;

            settingsButton = new Button(getContext(), margin, y, butSettSize, butSettSize, bitUnsel, bitSel, R.raw.menuclick);


            // The dial radius leaves three ring widths inside half the width. With width 1080 and
            // a title reporting 120 px, tmpRadius = 960 / 30 = 32 and radius = 540 - 96 = 444.
            int tmpRadius = (width - mainTitle.getHeight())/30;
            if(width>height)
                tmpRadius = (height - titleHeight)/25;

            radius = width/2 - tmpRadius *3;
            if (circleTimer == null)
            {
                circleTimer = new CircleTimer(width, height, radius, res.getDimension(R.dimen.time_value),tmpRadius, theme);
                circleTimer.setTypeface(timeFace);
                if(width>height)
                    circleTimer.setCenterX(width * 0.25f, radius);
                // First creation also sets the preparation colour and duration. The degrees per
                // second come from the current totalTime.
                circleAngle = 360f/totalTime;
                circleTimer.setCircleAngleSpeed(circleAngle);
                currentTimer = PREP_TIMER;
                circleTimer.setColor(PREP_COLOR);
                timerInit(currentTimer);
            }else
            {
                circleTimer.setScreenSize(width, height, radius, tmpRadius);
                if(width>height)
                    circleTimer.setCenterX(width * 0.25f, radius);

            }

            String tit = mainTitle.getTitle();

            // Portrait puts the title text above the dial and the set count inside its top edge,
            // both offset by half the text height. With height 1920 and radius 444, tit_y = 960 -
            // 444 - 148 - textHeight.
            if(height > width)
            {
                tit_x = width / 2;

                Rect textBbox = new Rect();
                titlePaint.getTextBounds(tit, 0, tit.length(), textBbox);
                int textHeight = textBbox.height() / 2;

                tit_y = height / 2 - radius - radius/3 - textHeight;
                repTxtY = height / 2 - radius + radius/3 + textHeight;

            }
            else
            {
                Rect textBbox = new Rect();
                titlePaint.getTextBounds(tit, 0, tit.length(), textBbox);
                int textHeight = textBbox.height() / 2;

                tit_x = width * 0.75f;
                tit_y = mainTitle.getHeight() - textHeight;
                repTxtY = height/2 - textHeight;
            }


        }



        /**
         * Phase switching comes before drawing. Preparation's last second plays the workout voice,
         * and its finish starts work, raises the set count and drops prepTimer. A work Timer's
         * last second plays the rest voice, and its finish with sets left pauses work music,
         * starts rest and drops workTimer. Rest is checked only while workTimer is null, and its
         * finish pauses rest music, resumes work and raises the count.
         */
        @Override
        protected void onDraw(Canvas canvas)
        {
            super.onDraw(canvas);


            if (prepTimer != null)
            {
                if (prepTimer.newTimerSpeech)
                {


                    voices.play(WORKOUT);
                    prepTimer.newTimerSpeech = false;
                    // Marks that the workout voice played, which makes the first work and first
                    // rest start their music from the beginning.
                    firstRepetition = true;

                } else if(prepTimer.isFinished)
                {
                    PlaySound.stop();
                    currentTimer = WORK_TIMER;
                    circleTimer.setColor(WORK_COLOR);
                    timerCreate(currentTimer);
                    timerInit(currentTimer);
                    timerStart(currentTimer, timerResumed, firstRepetition);
                    tView.mainTitle.setTitle(workTitle);
                    repetition++;
                    repText = getRepText(repetition, sets);
                    // prevTimer is still PREP_TIMER at this point, so this drops prepTimer.
                    timerDestroy(prevTimer);
                }
            }

            if (workTimer != null)
            {
                if (workTimer.newTimerSpeech)
                {
                    voices.play(REST);
                    workTimer.newTimerSpeech = false;

                } else if(workTimer.isFinished)
                {
                    if (repetition < sets)
                    {

                        if (currentWorkMusic == -1)
                            PlaySound.pause(workMusicPath);
                        else if (currentWorkMusic != -10)
                            PlaySound.pause(Integer.toString(currentWorkMusic));
                        prevTimer = currentTimer;
                        currentTimer = REST_TIMER;
                        circleTimer.setColor(REST_COLOR);
                        // Nulling workTimer is what sends later frames to the rest branch below.
                        timerDestroy(prevTimer);
                        timerCreate(currentTimer);
                        timerInit(currentTimer);
                        timerStart(currentTimer, timerResumed, firstRepetition);
                        // Later rests resume their music instead of restarting it.
                        firstRepetition = false;
                        tView.mainTitle.setTitle(restTitle);
                    }
                }
            } else
            {
                if (restTimer != null)
                {
                    if (restTimer.newTimerSpeech)
                    {
                        voices.play(WORKOUT);
                        restTimer.newTimerSpeech = false;

                    } else if (restTimer.isFinished)
                    {
                        if (repetition < sets)
                        {
                            if (currentRestMusic == -1)
                                PlaySound.pause(restMusicPath);
                            else if (currentRestMusic != -10)
                            {
                                Log.i("currentRestMusic= ", Integer.toString(currentRestMusic));
                                PlaySound.pause(Integer.toString(currentRestMusic));
                            }

                            prevTimer = currentTimer;
                            currentTimer = WORK_TIMER;
                            circleTimer.setColor(WORK_COLOR);
                            timerDestroy(prevTimer);
                            timerCreate(currentTimer);
                            timerInit(currentTimer);
                            // Passing false makes work music resume where it paused when this rest
                            // began, unless a pause set timerResumed.
                            timerStart(currentTimer, timerResumed, false);
                            tView.mainTitle.setTitle(workTitle);

                            repetition++;
                            repText = getRepText(repetition,sets);
                        }
                    }
                }


            }

            // DRAW STUFF
            mainTitle.Draw(canvas);
            settingsButton.Draw(canvas);
            if(circleTimer != null)
                circleTimer.Draw(canvas);


            // Half the title text height centres each text vertically. The total length sits half
            // a radius above the dial centre and the stopwatch half a radius below it.
            Rect textBbox = new Rect();
            titlePaint.getTextBounds(totalTimeText, 0, totalTimeText.length(), textBbox);
            float yText = textBbox.height()/2;

            canvas.drawText(totalTimeText, circleTimer.getCenterX(), circleTimer.getCenterY() - radius/2 + yText, timePaint);
            canvas.drawText(stopWatchText, circleTimer.getCenterX(), circleTimer.getCenterY() + radius/2 + yText, timePaint);

            canvas.drawText(repText, tit_x, repTxtY - yText, timePaint);

        }


    }



    /**
     * True when the active network is connected or connecting, and false when there is no active
     * network.
     */
    public boolean isOnline()
    {
        ConnectivityManager cm = (ConnectivityManager)getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting())
        {
            return true;
        }
        return false;
    }

    /**
     * Reads a text resource in the background and stores each line in links. The list is replaced
     * only once the connection's input stream has opened.
     */
    private class BackTask extends AsyncTask<String, Integer, Void>
    {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();


        }

        @Override
        protected Void doInBackground(String... params)
        {
            // Reads the lines from the given link into the links list

            try
            {
                // params[0] is the address to read.
                String link = params[0];
                URL url = new URL(link);
                HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                // 20 s for connecting and for each read.
                connection.setConnectTimeout(20000);
                connection.setReadTimeout(20000);
                InputStream is = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                links = new ArrayList<String>();
                for (; ; )
                {
                    String s = reader.readLine();
                    if (s == null)
                        break;
                    else
                        links.add(s);
                }
                reader.close();
            } catch (Exception e)
            {
                // On any failure, the stack trace is printed and the progress dialog is dismissed
                // if present. links keeps what it held or had read so far.
                e.printStackTrace();
                if (pd != null)
                    pd.dismiss();

                return null;
            }


            return null;
        }


        @Override
        protected void onPostExecute(Void result)
        {
        }

    }




}
