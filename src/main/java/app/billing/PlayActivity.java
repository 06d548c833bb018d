/*
 * Runs one picture-and-sound quiz screen. Each round asks a PlayerManager for a set of pictures
 * and one current item, plays that item as a sound clip, spoken text or both, and waits for the
 * player to tap the matching picture. A right tap fades the grid into a coloured highlight, plays
 * the answer audio and schedules a click on the answer image; that click starts the next round,
 * sometimes after an ad dialog. Playback starts only once the screen is resumed, the sound is
 * loaded and text-to-speech, when it is on, has both passed its data check and finished onInit.
 * Banner, interstitial, rewarded and in-app house ads are used only when isAdsEnabled is true and
 * the app is not ad free, and subclasses supply every id and the game through abstract hooks.
 */
package app.billing;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import sound.ClickGuardListener;
import sound.CommonUtils;
import sound.InternalAdInfo;
import sound.PlayerManager;
import sound.SoundItem;

import com.dd.processbutton.iml.ActionProcessButton;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public abstract class PlayActivity extends BillingActivity implements TextToSpeech.OnInitListener, RewardedVideoAdListener {

    private static final String TAG = "PlayActivity";

    /**
     * Milliseconds from the end of the right-answer fade to the automatic answer-image click. It
     * is static, so once onCreate raises it to 5000 the value stays for later instances of this
     * activity in the same process.
     */
    private static int adDelayMs = 4000;

    //fields
    Animation animation;
    /**
     * Views are found through subclass-supplied ids. Several are looked up lazily on first use and
     * then cached, and releaseReferences nulls most of them on destroy.
     */
    View mainButton;
    View shareButton;
    View closeAdButton;
    View skipButton;
    View ttsReadyView;
    View gameView;
    /**
     * Tapping it replays the question audio, and one second after a wrong guess it plays the shake
     * animation.
     */
    View tapView;
    /**
     * Takes the colour of the correct picture and fades in over the grid after a right answer;
     * setupRound hides it again.
     */
    View highlightView;

    View infoView;

    /**
     * Hidden while a house ad is shown and used as the screenshot source when sharing. It is
     * looked up lazily, so it may still be null in attachScreenshot, which then falls back to
     * findViewById.
     */
    View contentView;

    // TTS Things

    boolean soundLoaded = false;
    /**
     * Holds the value returned by loadSound: the resource id, 0 when loading threw, or -1 when the
     * game has no sound. Here it is only logged.
     */
    int soundId;
    /**
     * soundDone and ttsDone are reset by each playVoiceSound call. A channel that is not needed
     * for that step also counts as done, and stopAllAudio only stops a channel whose flag is set.
     */
    boolean soundDone = false;
    boolean ttsDone = false;
    /**
     * True once both channels of a playVoiceSound call counted as done. It keeps
     * playFirstTimeIfReady from replaying the question when onResume or a TTS callback fires
     * again, and only game.prepare in setupRound clears it.
     */
    boolean played = false;
    /**
     * True from onResume until onPause or onStop. While it is false, playFirstTimeIfReady does
     * nothing.
     */
    boolean guiReady = false;
    /**
     * When false, the next setupRound keeps the current round instead of preparing a new one, and
     * then sets this back to true. A restored state clears it so the player comes back to the
     * same pictures.
     */
    boolean doNextAtLoad = true;

    /**
     * Slots per round. setupRound looks up views named picture_0 up to picture_3 with this value,
     * and the fallback colours cover only indexes 0 to 3.
     */
    int pictureCount = 4;

    // Sound Things

    MediaPlayer soundPlayer;
    AudioManager audioManager;

    /**
     * volumeRatio is stream volume over maximum volume for the music stream, computed in
     * buildSoundPlayer. For example, 6 of 15 gives 0.4. It is only logged.
     */
    float volumeRatio;
    float maxVolume;
    float streamVolume;

    /**
     * Counts sound starts since the last buildSoundPlayer call, which resets it to 0.
     */
    int playCount;

    /**
     * The item to guess this round. Its name also forms the TTS string key and the utterance ids
     * that TtsProgressListener compares against.
     */
    private SoundItem currentItem;

    PlayerManager game;

    /**
     * Grows by one on each correct tap. It is protected so subclasses can read it.
     */
    protected int score;

    /**
     * Per-slot caches of views found by generated names: picture_i, picture_i_container,
     * picture_i_overlay and picture_i_alpha. They are filled during the first round and reused
     * afterwards. Entry i always belongs to slot i, because a failed lookup is stored as null
     * rather than skipped.
     */
    List<RelativeLayout> containerLayouts;
    List<ImageView> pictureViews;
    List<ImageView> overlayViews;
    List<View> alphaViews;
    ActionProcessButton ttsButton;

    ImageView answerImage;

    /**
     * Set when the right-answer fade ends and cleared by the answer image's click. That click does
     * nothing while the flag is false, so the round can be left only once.
     */
    boolean autoNextPending = false;

    /**
     * Created only when ads are enabled and not ad free; every other use sits behind the same
     * checks.
     */
    InterstitialAd interstitialAd;

    // Internal Ads Things

    View internalAdView;
    ImageView internalAdImage;
    TextView internalAdText;

    // Rewards Things

    RewardedVideoAd rewardedVideoAd;
    /**
     * Gates both the creation and the requests of the rewarded video.
     */
    boolean rewardedVideoEnabled = true;
    /**
     * Set once the shuffled house-ad list is empty, so the ad dialog stops calling showInternalAd.
     */
    boolean noMoreInternalAds = false;
    /**
     * Set by onRewarded. For the rest of this activity instance it suppresses the ad dialog and
     * further rewarded requests. It is not written to the saved state.
     */
    boolean rewardEarned = false;
    /**
     * Set when the main button shows an interstitial. Closing that ad, or a rewarded video, then
     * opens the next activity instead of starting a round.
     */
    boolean pendingAdShow = false;
    /**
     * Correct answers counted for ad pacing. The ad dialog opens when it is a multiple of 3, and
     * it survives recreation through the COUNTER_AD key.
     */
    int adCounter = 0;

    // Auto Next Logic
    private Handler autoNextHandler = null;
    private Runnable autoNextRunnable = null;

    // TTS Vars
    private boolean ttsActivated = false;
    private TextToSpeech tts;
    /**
     * ttsReady needs both the passing data check (ttsStarted) and a successful onInit
     * (ttsEngineOk). Whichever of the two callbacks arrives second sets ttsReady to true.
     */
    private boolean ttsEngineOk = false;
    private boolean ttsStarted = false;
    private boolean ttsReady = false;
    /**
     * Request code of the TTS data check; onActivityResult acts only on results that carry it.
     */
    private int ttsCheckRequestCode = 0;

    /**
     * Which channels play for the question (nCheck 0) and for the answer (nCheck 1). They are set
     * from preferences in onCreate.
     */
    private boolean ttsForQuestion = false;
    private boolean soundForQuestion = false;
    private boolean ttsForAnswer = false;
    private boolean soundForAnswer = false;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // On recreation the saved DO_NEXT_AT_LOAD is always false, because onSaveInstanceState
        // writes it that way. The first setupRound therefore skips game.prepare.
        if (savedInstanceState != null) {
            // Restore value of members from saved state
            doNextAtLoad = savedInstanceState.getBoolean("DO_NEXT_AT_LOAD");
            adCounter = savedInstanceState.getInt("COUNTER_AD", 0);
        }

        // Read Ad Infos
        InternalAdInfo.getAll().clear();
        loadInternalAds();
        Collections.shuffle(InternalAdInfo.getAll());
        Log.d(TAG, "initInternalAds done : " +  InternalAdInfo.getAll().toString());

        Log.d(TAG, "onCreate : doNext ? " + doNextAtLoad);

        // Must run before any findViewById call below.
        setContentView(getLayoutId());

        game = createGame(getApplicationContext());
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Preference codes as the code reads them: "1" is sound and "2" is voice, and for answers
        // "3" is both. For example, question "2" with answer "3" turns TTS on for both steps and
        // also plays the sound after the answer voice.
        String strQuestionType = sharedPrefs.getString("pref_question_type", "1");

        // When the game has no sound, only the default changes to "2". A value already stored in
        // preferences is still returned as it is.
        if (!game.isEnabled()) {
            //If no sound in this game, default to TTS
            strQuestionType = sharedPrefs.getString("pref_question_type",  "2");
        }

        String strAnswerType = sharedPrefs.getString("pref_answer_type", "1");
        if (!game.isEnabled()) {
            //If no sound in this game, default to TTS
            strAnswerType = sharedPrefs.getString("pref_answer_type",  "2");
        }

        Log.d(TAG, "onCreate : strQuestionType  ? " + strQuestionType);
        // TTS is needed as soon as either step uses voice.
        if (strQuestionType.equals("2") || strAnswerType.equals("2") || strAnswerType.equals("3") ) {
            //voice
            ttsActivated = true;
            ttsForQuestion = (strQuestionType.equals("2"));
            ttsForAnswer = (strAnswerType.equals("2") || strAnswerType.equals("3"));
            Log.d(TAG, "onCreate : ttsActivated  ? " + ttsActivated);
        }

        soundForQuestion = (strQuestionType.equals("1"));
        soundForAnswer = (strAnswerType.equals("1") || strAnswerType.equals("3"));

        // With both voice and sound for the answer, the sound starts only after the speech ends
        // (see TtsProgressListener), so the delay before the next round grows from 4000 to 5000
        // ms.
        if (ttsForAnswer && soundForAnswer) {
            //If Voice for answer, give TTS 1 sec more to play after sound
            adDelayMs = 5000;
        }

        // TTS Initialization
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && ttsActivated) {
            // The TTS button shows endless progress until onActivityResult hides it and reveals
            // ttsReadyView.
            Log.d(TAG, "onCreate : init tts");
            ttsButton = (ActionProcessButton) findViewById(getTtsButtonId());
            ttsButton.setMode(ActionProcessButton.Mode.ENDLESS);
            ttsButton.setVisibility(View.VISIBLE);
            ttsButton.setProgress(50);
            ttsReadyView = findViewById(getTtsReadyViewId());
            ttsReadyView.setVisibility(View.GONE);

            // Asks the platform's TTS engine to check its voice data. The result arrives in
            // onActivityResult under ttsCheckRequestCode, and only a passing result creates the
            // TextToSpeech instance.
            Intent checkIntent = new Intent();
            checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            startActivityForResult(checkIntent, ttsCheckRequestCode);
        } else {
            // Also reached on older platforms when a voice preference is set. The ttsFor flags
            // keep their values, so speak then returns true without speaking.
            ttsActivated = false;
        }

        if (isAdsEnabled() && !isAdFree()) {
            MobileAds.initialize(this, getAdAppId());

            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getInterstitialAdUnitId());

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // pendingAdShow separates an interstitial opened from the main button from one
                    // opened after a correct answer. Only the latter loads a fresh interstitial
                    // and starts a new round.
                    if (pendingAdShow) {
                        pendingAdShow = false;
                        startNextActivity();
                    } else {
                        requestNewInterstitial();
                        setupRound();
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.d(TAG, "onAdFailedToLoad : " + errorCode);
                }

                @Override
                public void onAdLoaded() {
                    Log.d(TAG, "onAdLoaded");
                }
            });

            //Init Interstitial
            requestNewInterstitial();

            //Init rewarded ad
            if (rewardedVideoEnabled) {
                // The rewarded instance exists only under the same ad checks, and later code tests
                // it for null.
                rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
                rewardedVideoAd.setRewardedVideoAdListener(this);
                requestNewRewardedVideo();
            }
        }

        // createBannerAd handles the ads-off case itself, by hiding the banner.
        createBannerAd();

        // Loads only when rewardedVideoAd was created above.
        createRewardedVideoAd();

        // Looked up before setupRound, whose wrong-answer handler later shakes this view.
        tapView = findViewById(getTapViewId());
        //Animation
        animation = AnimationUtils.loadAnimation(this, getShakeAnimationId());

        //Make the game
        setupRound();

        //Setup clicks
        tapView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nCheck 0 replays the question audio for the current round.
                playVoiceSound(0);
            }
        });

        mainButton = findViewById(getMainButtonId());
        // The guarded click and the long click both lead to showInterstitialOrNext.
        mainButton.setOnClickListener(new ClickGuardListener(300) {
            @Override
            public void onFastClick() {
                showInterstitialOrNext();
            }
        });
        mainButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showInterstitialOrNext();
                return true;
            }
        });

        shareButton = findViewById(getShareButtonId());
        // The guarded click and the long click both share the game.
        shareButton.setOnClickListener(new ClickGuardListener(300, "shareDoubleClic") {
            @Override
            public void onFastClick() {
                shareGame();
            }
        });
        shareButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                shareGame();
                return true;
            }
        });
        skipButton = findViewById(getSkipButtonId());
        // After the first setupRound, doNextAtLoad is true, so skipping always prepares a fresh
        // round.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupRound();
            }
        });

        enableImmersiveMode();

        if (infoView == null) {
            infoView = findViewById(getInfoViewId());
        }

        Log.d(TAG, "*****************" + getScreenSize(getApplicationContext()));
    }

    /**
     * Pauses the clip, and stops speech, each only when its done flag from the last playVoiceSound
     * is set. Pausing also requires the player to be playing and the game to have sound. It always
     * returns true.
     */
    private boolean stopAllAudio() {
        if (soundLoaded && soundDone) {
            if (soundPlayer != null && soundPlayer.isPlaying() && game.isEnabled()) {
                soundPlayer.pause();
            }
        }
        if (ttsActivated && ttsReady && ttsDone) {
            if (tts != null) {
                tts.stop();
            }
        }
        return true;
    }

    /**
     * Walks the tree depth first. It detaches each background drawable's callback and empties
     * every ViewGroup once its children have been handled, so the drawables stop referring to the
     * views.
     */
    private void recycleViewTree(View v) {
        if (v.getBackground() != null) {
            v.getBackground().setCallback(null);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); ++i) {
                recycleViewTree(((ViewGroup) v).getChildAt(i));
            }
            ((ViewGroup) v).removeAllViews();
        }
    }

    /**
     * Formats the default display's pixel size as "{width,height}", for example "{1080,1920}". The
     * result is only logged.
     */
    private static String getScreenSize(Context context) {
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        final Display display = windowManager.getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        return "{" + outMetrics.widthPixels + "," + outMetrics.heightPixels + "}";
    }

    /**
     * Resolves a view id from its resource name within the app package; getIdentifier returns 0
     * when no such id exists.
     */
    private static int getResourceId(Context context, String pVariableName) {
        return context.getResources().getIdentifier(pVariableName,"id", context.getPackageName());
    }

    /**
     * Hides the status and navigation bars. The listener applies the same flags again whenever the
     * fullscreen flag is cleared, for example after the user swipes the bars in, and
     * onWindowFocusChanged does the same when focus returns.
     */
    private void enableImmersiveMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE

                            // Set the content to appear under the system bars so that the
                            // content doesn't resize when the system bars hide and show.
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

                            // Hide the nav bar and status bar
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN

                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY );

            final View decorView = getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        // The system bars are visible again: hide them.
                        decorView.setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE

                                        // Set the content to appear under the system bars so that the
                                        // content doesn't resize when the system bars hide and show.
                                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

                                        // Hide the nav bar and status bar
                                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN

                                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    }
                }
            });
        }
    }

    /**
     * Renders the content view through its drawing cache into a bitmap and writes it as a JPEG at
     * quality 100 to a temp file in the external cache dir. It then switches the intent to
     * image/jpg and attaches the file Uri.
     */
    private void attachScreenshot(Intent i) {
        // Take a screenshoot
        View v1 = contentView == null ? findViewById(getContentViewId()) : contentView;
        v1.setDrawingCacheEnabled(true);

        // Lays the view out at its current size before the cache is built from those bounds.
        v1.layout(0, 0, v1.getWidth(), v1.getHeight());
        v1.buildDrawingCache(true);
        // Created while the drawing cache is still enabled, before the next line turns it off.
        Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());

        v1.setDrawingCacheEnabled(false);

        File cache = getApplicationContext().getExternalCacheDir();
        File saveFile = null;
        try {
            // createTempFile puts a unique part between the prefix and ".jpg", so each share
            // writes a new file.
            saveFile = File.createTempFile("findgeneric_share",".jpg",cache);
            FileOutputStream fos = new FileOutputStream(saveFile);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                // Closing in finally releases the stream even when compress or flush throws.
                fos.close();
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            saveFile = null;
        }
        // If the temp file could not be created or written, the intent stays plain text with no
        // attachment.
        if (saveFile != null) {
            Log.d(TAG, "Attach screenshoot");
            i.setType("image/jpg");
            i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(saveFile));
        }
    }

    /**
     * Sets the start alpha at once, then animates to dest over 600 ms. Clearing the listener drops
     * any end action left on the view's animator by an earlier animation.
     */
    private synchronized void fadeViewTo(final View view, float src, float dest) {
        view.setAlpha(src);
        view.animate().alpha(dest).setDuration(600).setListener(null);
    }

    /**
     * The ad checks come first, so interstitialAd is touched only when it was created. A loaded
     * interstitial is shown with pendingAdShow set, and its close handler then opens the next
     * activity; otherwise the next activity opens at once.
     */
    private void showInterstitialOrNext() {
        if (isAdsEnabled() && !isAdFree() && interstitialAd.isLoaded()) {
            interstitialAd.show();
            pendingAdShow = true;
        } else {
            startNextActivity();
        }
    }

    /**
     * Creates a new player for the raw resource and releases the old one only after the new one
     * exists. It returns the id, or 0 when creation threw. In that case the assignment never
     * happens, so soundPlayer and soundLoaded keep their previous values.
     */
    private int loadSound(int newSoundId) {
        //Reload sound
        int res = newSoundId;

        // buildSoundPlayer runs only while no player exists, which reads the volume levels and
        // routes the volume keys to the music stream.
        if (soundPlayer == null) {
            soundPlayer = buildSoundPlayer();
        }

        try {
            Log.d(TAG, "load sound " + newSoundId);
            MediaPlayer oldPlayer = soundPlayer;
            soundPlayer = MediaPlayer.create(this, newSoundId);
            if (oldPlayer != null) {
                oldPlayer.release();
            }
            soundLoaded = true;
        } catch (Exception e) {
            e.printStackTrace();
            res = 0; //Sound loaded failed
        }

        return  res;
    }

    /**
     * Reads the music stream volume, computes volumeRatio, resets playCount and routes the
     * hardware volume keys to the music stream. It returns the soundPlayer field as it is.
     */
    private MediaPlayer buildSoundPlayer() {
        Log.d(TAG, "buildSoundPlayer()");

        {
            // For sound levels
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            volumeRatio = streamVolume / maxVolume;
        }

        playCount = 0;

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        return soundPlayer;
    }

    /**
     * Builds a round in a fixed order. It prepares or keeps the game state, loads the current
     * item's sound, rebinds the answer image and fills each slot with its image, colour, hidden
     * overlay and click handler. It then shows the grid, hides the highlight and tries the first
     * playback.
     */
    private synchronized void setupRound() {

        //Get a new random list
        if (doNextAtLoad) {
            // prepare picks new results and a new current item. played is cleared so the question
            // plays again for the new round.
            game.prepare(pictureCount);
            played = false;
        } else {
            // Keeping the round uses up the restore flag, so the next call prepares a new round.
            doNextAtLoad = true;
        }

        currentItem = game.getCurrentItem();
        // Without sound the id is -1 and soundLoaded keeps its previous value.
        if (game.isEnabled()) {
            soundId = loadSound(currentItem.getSoundId());
        } else {
            soundId = -1;
        }

        if (gameView == null) {
            gameView = findViewById(getGameViewId());
        }

        if (highlightView == null) {
            highlightView = findViewById(getHighlightViewId());
        }
        if (answerImage == null) {
            answerImage = (ImageView) findViewById(getAnswerImageId());
        }
        answerImage.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), game.getCurrentItem().getImageId()));
        // The listener is replaced every round and acts only while autoNextPending is set. It
        // cancels the pending automatic click first, so the same round cannot be left twice. It
        // then stops the audio and either starts a round or opens the ad dialog.
        answerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (autoNextPending) {
                    autoNextPending = false;
                    if (autoNextHandler != null) {
                        autoNextHandler.removeCallbacks(autoNextRunnable);
                        autoNextRunnable = null;
                        autoNextHandler = null;
                    }
                    // Stop the TTS if Activated...
                    stopAllAudio();
                    Log.d(TAG, "counterAd=" + adCounter + ", counterAd % 3 = " + adCounter % 3);

                    // The dialog opens when ads are on, no reward was earned and adCounter is a
                    // multiple of 3. The correct tap has already incremented the counter, so this
                    // happens after the 3rd, 6th and later correct answers.
                    if (isAdsEnabled() && !isAdFree() && !rewardEarned && ((adCounter % 3) == 0)) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(PlayActivity.this);
                        builder.setMessage(getResources().getText(getAdDialogMessageId()));
                        builder.setPositiveButton(getResources().getText(getAdDialogPositiveId()), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // User clicked OK button
                                boolean displayAds = false;
                                // Accepting shows a loaded rewarded video, whose close callback
                                // starts the next round.
                                if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
                                   rewardedVideoAd.show();
                                   displayAds = true;
                                }
                                // Without a rewarded video, a house ad is tried first, then a
                                // loaded interstitial whose close handler starts a round, and as a
                                // last resort the round starts directly.
                                if ((adCounter % 3) == 0 && !displayAds) {
                                    if (!noMoreInternalAds) {
                                        displayAds = showInternalAd();
                                    }
                                    Log.d(TAG, "displayAds=" + displayAds);
                                    if (!displayAds && interstitialAd.isLoaded()) {
                                        interstitialAd.show();
                                    } else if (!displayAds) {
                                        setupRound();
                                    }
                                } else if (!displayAds) {
                                    setupRound();
                                }
                            }
                        });
                        builder.setNegativeButton(getResources().getText(getAdDialogNegativeId()), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // User cancelled the dialog
                                if ((adCounter % 3) == 0) {
                                    // Declining skips the rewarded video but still shows a house
                                    // ad or a loaded interstitial when one is available.
                                    boolean displayAds = false;
                                    if (!noMoreInternalAds) {
                                        displayAds = showInternalAd();
                                    }
                                    Log.d(TAG, "displayAds=" + displayAds);
                                    if (!displayAds && interstitialAd.isLoaded()) {
                                        interstitialAd.show();
                                    } else if (!displayAds) {
                                        setupRound();
                                    }
                                } else {
                                    setupRound();
                                }
                            }
                        });
                        // Create the AlertDialog object and show it
                        AlertDialog dialog = builder.create();
                        dialog.show();

                    } else {
                        setupRound();
                    }

                }
            }
        });

        //Set images
        if (containerLayouts == null) {
            // Created once and kept across rounds, so the view lookups below happen only during
            // the first round.
            containerLayouts  = new ArrayList<RelativeLayout>();
        }
        if (pictureViews == null) {
            pictureViews  = new ArrayList<ImageView>();
        }
        if (overlayViews == null) {
            overlayViews  = new ArrayList<ImageView>();
        }
        if (alphaViews == null) {
            alphaViews  = new ArrayList<View>();
        }
        // Slot i shows results.get(i). A slot past the end of the result list is only logged and
        // keeps the image and listener from an earlier round.
        for (int i=0; i < pictureCount; i++) {

            Log.d(TAG, "picture_" + i);
            // Get the ImageView

            final String imageName = "picture_" + i;
            ImageView img;
            // The first round looks the view up by name, and later rounds reuse the cached entry.
            if (pictureViews.size() <= i) {
                //Create and keep for reuse
                img = (ImageView) findViewById(getResourceId(getApplicationContext(), imageName));
                pictureViews.add(img);
            } else {
                Log.d(TAG, "use imageViewList : " + i);
                img = pictureViews.get(i);
            }
            if (img == null) {
                Log.d(TAG, "imageview " + imageName + " is null");
            } else {
                //New Item list
                if (i < game.getResults().size()) {
                    SoundItem currentItem = game.getResults().get(i);
                    if (currentItem != null) {
                        Log.d(TAG, "item : " + currentItem.getId() + ", imageId: " + currentItem.getImageId());
                        RelativeLayout container;
                        if (containerLayouts.size() <= i) {
                            // Not in Cache, look for resource
                            final String containerName = "picture_" + i + "_container";
                            int containerId = getResourceId(getApplicationContext(), containerName);
                            Log.d(TAG, "look for " + containerName);
                            container =  (RelativeLayout) findViewById(containerId);
                            if (container == null) {
                                Log.d(TAG, " !!! unable to find " + containerName);
                            }
                            // Added even when null, so that cache index i keeps matching slot i.
                            containerLayouts.add(container);

                        } else {
                            // Found in cache
                            Log.d(TAG, "use imageContainerList : " + i);
                            container = containerLayouts.get(i);
                        }

                        // A non-null item colour wins. Otherwise slots 0 to 3 take the first to
                        // fourth colour resources, and any further slot keeps its current
                        // background.
                        Integer color = currentItem.getColor(getApplicationContext(), Utils.class);
                        if (container != null && color != null) {
                            container.setBackgroundColor(color);
                        } else {
                            if (i==0 && container != null) {
                                int firstColor  = ContextCompat.getColor(getApplicationContext(), getFirstColorId());
                                container.setBackgroundColor(firstColor);
                            } else if (i==1 && container != null) {
                                int secondColor  = ContextCompat.getColor(getApplicationContext(), getSecondColorId());
                                container.setBackgroundColor(secondColor);
                            } else if (i==2 && container != null) {
                                int thridColor  = ContextCompat.getColor(getApplicationContext(), getThirdColorId());
                                container.setBackgroundColor(thridColor);
                            } else if (i==3 && container != null) {
                                int fourthColor = ContextCompat.getColor(getApplicationContext(), getFourthColorId());
                                container.setBackgroundColor(fourthColor);
                            }
                        }

                        img.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), currentItem.getImageId()));

                        // Get the ImageOverlay

                        final ImageView overlay;
                        if (overlayViews.size() <= i) {
                            // Not in Cache, look for resource
                            overlay = (ImageView) findViewById(getResourceId(getApplicationContext(), "picture_" + i + "_overlay"));
                            overlayViews.add(overlay);
                        } else {
                            Log.d(TAG, "use imageViewOverLayList : " + i);
                            overlay = overlayViews.get(i);
                        }

                        // Get the lower alpha

                        final View alpha;
                        if (alphaViews.size() <= i) {
                            // Not in Cache, look for resource
                            int id = getResourceId(getApplicationContext(), "picture_" + i + "_alpha");
                            alpha =  findViewById(id);
                            alphaViews.add(alpha);
                        } else {
                            Log.d(TAG, "use imageViewAlphaList : " + i);
                            alpha = alphaViews.get(i);
                        }

                        final SoundItem item = currentItem;

                        // The correct picture's colour, or its slot's fallback colour, becomes the
                        // highlight shown after a right answer.
                        if (item.equals(game.getCurrentItem())) {
                            //Identify Highlight
                            if (color != null) {
                                highlightView.setBackgroundColor(color);
                            } else  if (i == 0) {
                                int firstColor  = ContextCompat.getColor(getApplicationContext(), getFirstColorId());
                                highlightView.setBackgroundColor(firstColor);
                            } else if (i == 1) {
                                int secondColor  = ContextCompat.getColor(getApplicationContext(), getSecondColorId());
                                highlightView.setBackgroundColor(secondColor);
                            } else if (i == 2) {
                                int thridColor  = ContextCompat.getColor(getApplicationContext(), getThirdColorId());
                                highlightView.setBackgroundColor(thridColor);
                            } else if (i == 3) {
                                int fourthColor  = ContextCompat.getColor(getApplicationContext(), getFourthColorId());
                                highlightView.setBackgroundColor(fourthColor);
                            }
                        }

                        // A slot without an overlay view gets no new click handler this round.
                        // Each handled slot starts hidden with a fully clear alpha layer.
                        if (overlay != null) {
                            overlay.setVisibility(View.INVISIBLE);
                            if (alpha != null) {
                                alpha.setAlpha(0.0f);
                            }
                            img.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Compares with the game's current item at click time, not at
                                    // setup time.
                                    if (item.equals(game.getCurrentItem())) {
                                        //Set the ok overlay
                                        overlay.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), getRightAnswerImageId()));
                                        overlay.setVisibility(View.VISIBLE);
                                        stopAllAudio();
                                        // The counter and score grow only once per round, because
                                        // fadeToOverlay then replaces every picture listener with
                                        // a no-op.
                                        adCounter++;
                                        score = score + 1;

                                        //Fade the gameview.
                                        fadeToOverlay(gameView, highlightView);

                                    } else if (overlay.getVisibility() != View.VISIBLE) {
                                        // A wrong picture is marked only once, since a visible
                                        // overlay makes later taps on it do nothing. Its alpha
                                        // layer fades to 0.5, the wrong mark shows, and one second
                                        // later tapView plays the shake animation.
                                        if (alpha != null) {
                                            //slight fade
                                            fadeViewTo(alpha, 0, 0.5f);
                                        }
                                        //Set the Error overlay
                                        overlay.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), getWrongAnswerImageId()));
                                        overlay.setVisibility(View.VISIBLE);
                                        //Task to show the tap image
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Start the animation
                                                if (tapView != null) {
                                                    tapView.startAnimation(animation);
                                                }
                                            }
                                        }, 1000);
                                    }
                                }
                            });
                        }
                    }
                } else {
                    Log.d(TAG, " NOT ENOUGH PIX in currentItemList !!!!!!");
                }
            }
        }
        // Restores the grid, which the previous fadeToOverlay left invisible at alpha 0.
        gameView.setVisibility(View.VISIBLE);
        gameView.setAlpha(1);
        highlightView.setVisibility(View.INVISIBLE);

        // Plays the question if everything is ready now; otherwise onResume, onActivityResult or
        // onInit will try again.
        playFirstTimeIfReady();
    }

    /**
     * Plays the question only when the screen is resumed, the sound is loaded or not needed,
     * nothing has played this round, and TTS is off or ready. It is called from setupRound,
     * onResume, onActivityResult and onInit, so whichever of these happens last starts the
     * playback.
     */
    private synchronized void playFirstTimeIfReady() {

        Log.d(TAG, "playFirstTime() " +
                "- guiReady?" + guiReady +
                ", soundLoaded?" + soundLoaded +
                ", played?" + played + ", ttsActivated?" + ttsActivated + ", ttsReady?" + ttsReady + ", hasSound?" + game.isEnabled());

        if (guiReady && (soundLoaded || !game.isEnabled()) && !played && (!ttsActivated || ttsReady)) {
            playVoiceSound(0);
        }
    }

    /**
     * Hides the banner when ads are off or the app is ad free. Otherwise it attaches a logging
     * listener, builds a request and loads it.
     */
    private void createBannerAd() {
        setAdView((AdView) findViewById(getBannerViewId()));
        if (!isAdsEnabled() || isAdFree()) {
            Log.d(TAG, "BannerAd : Ads is not activated.");
            getAdView().setVisibility(View.GONE);
        } else {
            Log.d(TAG, this.getTitle() + "createBannerAd()");

            if (null == getAdView()) {
                return;
            }

            getAdView().setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.d(TAG, "bannerAd onAdLoaded");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.d(TAG, "bannerAd onAdFailedToLoad : " + errorCode);
                }
            });

            String android_id = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // The upper-cased MD5 hex of ANDROID_ID; it is added as a test device only in debug
            // mode.
            String testDeviceId = CommonUtils.md5Hex(android_id).toUpperCase();

            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            String nexus4_id ="B3EEABB8EE11C2BE770B684D95219ECB";

            // The fixed id is added to every request this method builds.
            adRequestBuilder.addTestDevice(nexus4_id);

            if (isDebugMode()) {
                Log.d(TAG, this.getTitle()+"bannerAd addTestDevice");
                adRequestBuilder.addTestDevice(testDeviceId);
            }


            if (isTestAdsEnabled()) {
                adRequestBuilder.i(true);
            }
            AdRequest adRequest = adRequestBuilder.build();

            // Logs whether the built request treats this device as a test device.
            Log.d(TAG, "BannerAd : " + this.getTitle() + ": Adding a test device : " + testDeviceId + " ? " + adRequest.isTestDevice(getApplicationContext()));

            // Load ads into the banner
            getAdView().loadAd(adRequest);
            getAdView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Restarts the clip from position 0 when the step (0 for the question, 1 for the answer) uses
     * sound and a clip is loaded, and returns whether it started. It is called directly by
     * playVoiceSound, or from TtsProgressListener.onDone after the speech ends.
     */
    private boolean playSound(int nCheck) {

        boolean done = false;

        if ((nCheck ==  0 && soundForQuestion) ||
            (nCheck == 1 && soundForAnswer)) {
          //PLay the sound after the voice
            if (soundLoaded) {
                soundPlayer.seekTo(0);
                soundPlayer.start();
                playCount++;
                done = true;
                Log.d(TAG, "playSound : " + soundId + " @ volume : " + volumeRatio);
            }
        }
        return done;
    }

    /**
     * Builds the same request as the banner and loads it into the rewarded instance when one
     * exists.
     */
    private void createRewardedVideoAd() {
        if (!isAdsEnabled() || isAdFree() || !rewardedVideoEnabled) {
            Log.d(TAG, "rewardedVideoAd : Ads is not activated.");
        } else {
            Log.d(TAG, this.getTitle()+" createRewardedVideoAd()");

            String android_id = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String testDeviceId = CommonUtils.md5Hex(android_id).toUpperCase();

            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            String nexus4_id ="B3EEABB8EE11C2BE770B684D95219ECB";
            adRequestBuilder.addTestDevice(nexus4_id);
            if (isDebugMode()){
                adRequestBuilder.addTestDevice(testDeviceId);
            }
            if (isTestAdsEnabled()) {
                adRequestBuilder.i(true);
            }

            AdRequest adRequest = adRequestBuilder.build();

            if (rewardedVideoAd != null) {
                rewardedVideoAd.loadAd(getRewardedAdUnitId(), adRequest);
            }
        }
    }

    /**
     * Replaces every picture's listener with a no-op so no later guess counts, then cross-fades
     * newView in and contentView out over 600 ms. When the fade ends it plays the answer audio and
     * schedules the answer image's click. The parameter contentView hides the field of the same
     * name; the caller passes gameView.
     */
    private synchronized void fadeToOverlay(final View contentView, final View newView) {

        //Disable menu
        for (ImageView i:pictureViews) {
            i.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NOTHING
                }
            });
        }

        newView.setAlpha(0f);
        newView.setVisibility(View.VISIBLE);

        newView.animate().alpha(1f).
                setDuration(600).
                setListener(null);

        contentView.animate().alpha(0f).
                setDuration(600).
                setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {

                        contentView.setVisibility(View.INVISIBLE);
                        // nCheck 1 plays the answer's voice, sound or both.
                        playVoiceSound(1);

                        // Go to the next round automatically after a delay
                        autoNextPending = true;
                        autoNextHandler = new Handler();
                        autoNextRunnable = new Runnable() {
                        @Override
                        public void run() {
                            answerImage.callOnClick();
                        }
                    };
                        autoNextHandler.postDelayed(autoNextRunnable, adDelayMs); //Default : 4000, 5000 for voice
                    }
                });
    }

    /**
     * Builds the same request as the banner and loads a fresh interstitial. It is called at start
     * and after each interstitial closed from the answer flow.
     */
    private void requestNewInterstitial() {
        if (!isAdsEnabled() || isAdFree()) {
            Log.d(TAG, "Ads is not activated.");
        } else {
            Log.d(TAG, this.getTitle()+"requestNewInterstitial()");

            String android_id = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String testDeviceId = CommonUtils.md5Hex(android_id).toUpperCase();

            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            String nexus4_id ="B3EEABB8EE11C2BE770B684D95219ECB";
            adRequestBuilder.addTestDevice(nexus4_id);
            if (isDebugMode()){
                adRequestBuilder.addTestDevice(testDeviceId);
            }
            if (isTestAdsEnabled()) {
                adRequestBuilder.i(true);
            }
            AdRequest adRequest = adRequestBuilder.build();

            Log.d(TAG, this.getTitle()+": Adding a test device : " + testDeviceId + " ? " + adRequest.isTestDevice(getApplicationContext()));

            // Load ads into Interstitial Ads
            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Removes the first house ad from the shared list, fills the ad overlay with its icon and
     * label, shows the overlay over the hidden content and returns true. With an empty list it
     * returns false. Closing the overlay brings the content back and starts a new round.
     */
    private boolean showInternalAd() {
        boolean shown = false;
        if (!InternalAdInfo.getAll().isEmpty()) {
            final InternalAdInfo info = InternalAdInfo.getAll().get(0);
            InternalAdInfo.getAll().remove(0);
            Log.d(TAG, "internalAds : " + InternalAdInfo.getAll().toString());
            if (internalAdView == null) {
                internalAdView = findViewById(getInternalAdViewId());
            }
            if (contentView == null) {
                contentView = findViewById(getContentViewId());
            }
            // The close listener is bound only once, when the button is first looked up.
            if (closeAdButton == null) {
                closeAdButton = findViewById(getCloseAdButtonId());
                closeAdButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        internalAdView.setVisibility(View.GONE);
                        contentView.setVisibility(View.VISIBLE);
                        doNextAtLoad = true;
                        setupRound();
                    }
                });
            }
            if (internalAdImage == null) {
                internalAdImage = (ImageView) findViewById(getInternalAdImageId());
                internalAdText = (TextView) findViewById(getInternalAdTextId());
            }
            internalAdImage.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), info.getIcon()));
            internalAdText.setText(info.getLabelId());

            internalAdImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "appPackageName=" + info.getPackageName());
                    try {
                        // Opens the store app link and falls back to the store's web page when no
                        // activity handles market: links.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + info.getPackageName())));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + info.getPackageName())));
                    }
                }
            });

            internalAdView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.INVISIBLE);

            shown = true;
        }

        // Also true right after the last ad was taken, so the flag is set even when this call
        // showed an ad.
        if (InternalAdInfo.getAll() == null || InternalAdInfo.getAll().isEmpty())  {
            noMoreInternalAds = true;
        }
        return shown;
    }

    /**
     * Same request as the banner's, but skipped once a reward has been earned, so no new video
     * loads after onRewarded.
     */
    private void requestNewRewardedVideo() {
        if (!isAdsEnabled() || isAdFree() || !rewardedVideoEnabled || rewardEarned) {
            Log.d(TAG, "Ads is not activated.");
        } else {
            Log.d(TAG, this.getTitle() + " requestNewRewardedVideo()");

            String android_id = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String testDeviceId = CommonUtils.md5Hex(android_id).toUpperCase();

            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            String nexus4_id ="B3EEABB8EE11C2BE770B684D95219ECB";
            adRequestBuilder.addTestDevice(nexus4_id);
            if (isDebugMode()){
                adRequestBuilder.addTestDevice(testDeviceId);
            }
            if (isTestAdsEnabled()) {
                adRequestBuilder.i(true);
            }
            AdRequest adRequest = adRequestBuilder.build();

            Log.d(TAG, this.getTitle()+": Adding a test device : " + testDeviceId + " ? " + adRequest.isTestDevice(getApplicationContext()));

            // Load rewarded Ads into rewarded videoAd
            if (rewardedVideoAd != null) {
                rewardedVideoAd.loadAd(getRewardedAdUnitId(), adRequest);
            }
        }
    }

    /**
     * Sends a plain-text share through a chooser, with title, text and subject strings looked up
     * by name and a screenshot when one could be saved. onShareComplete runs right after the
     * chooser is launched, not after the user finishes sharing.
     */
    private void shareGame() {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TITLE, CommonUtils.getStringByName(getApplicationContext(), "share_title", true));
        i.putExtra(Intent.EXTRA_TEXT, CommonUtils.getStringByName(getApplicationContext(), "share_text", true));
        i.putExtra(Intent.EXTRA_SUBJECT, CommonUtils.getStringByName(getApplicationContext(), "share_subject", true));
        attachScreenshot(i);

        startActivity(Intent.createChooser(i, getResources().getText(getShareTitleId())));
        onShareComplete();
    }

    /**
     * nCheck 0 plays the question and 1 the answer. When voice is chosen for the step it is spoken
     * now, and any sound for that step waits for TtsProgressListener; otherwise the sound plays at
     * once. played becomes true only if both channels counted as done. For example, question voice
     * with TTS not yet ready leaves played false, so playFirstTimeIfReady can retry.
     */
    public void playVoiceSound(int nCheck) {
        soundDone = false;
        ttsDone = false;
        Log.d(TAG, "playVoiceSound : ttsActivated  ? " + ttsActivated);

        //PLay the voiceS
        if ((nCheck ==  0 && ttsForQuestion) ||
            (nCheck == 1 && ttsForAnswer)) {
            //PLay the voice and then the sound S
            ttsDone = speak(nCheck);
        } else {
            // A step without voice has nothing to wait for, so it counts as done.
            ttsDone = true; // Don't need to wait for TTS
        }

        if ((nCheck ==  0 && !ttsForQuestion) ||
                (nCheck == 1 && !ttsForAnswer)) {
            //Play the sound directly when no voice is used
            soundDone = playSound(nCheck);
        } else {
            soundDone = true; // Don't need to wait for Sound
        }

        played = soundDone && ttsDone;
    }

    /**
     * Speaks the string resource named "tts_" plus the item name on the music stream, replacing
     * any earlier speech, with utterance id name_nCheck. Newer platforms take a Bundle and older
     * ones a HashMap. It returns false only when TTS is on but not ready; a missing string or TTS
     * being off still returns true.
     */
    @SuppressLint("NewApi")
    private boolean speak(int nCheck) {
        Log.d(TAG, "speak - tts begin");

        if (ttsActivated) {

            if (ttsReady) {
                String key = "tts_" + currentItem.getName();
                String tts_text = CommonUtils.getStringByName(getApplicationContext(), key, true);
                if (tts_text != null) {
                    Log.d(TAG, "speak - tts TextToSpeech ready to play : " + tts_text);
                    Bundle ttsParams = new Bundle();
                    ttsParams.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, AudioManager.STREAM_MUSIC);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        tts.speak(tts_text, TextToSpeech.QUEUE_FLUSH, ttsParams, currentItem.getName() + "_" + nCheck);
                    } else {
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, currentItem.getName() + "_" + nCheck);
                        tts.speak(tts_text, TextToSpeech.QUEUE_FLUSH, params);
                    }
                } else {
                    Log.e(TAG, "speak - tts key unavailable : " + key);
                }
            } else {
                Log.d(TAG, "speak - tts TextToSpeech is not ready");
                return false;
            }
        }
        return true;
    }



    /**
     * Links the end of speech to the sound. onDone splits the utterance id at underscores, and
     * when the first part still names the current item it plays the sound for that step. For
     * example, "cat_1" plays the answer sound only if the current item is still named cat, so
     * speech that ends after the round has moved on is ignored.
     */
    public class TtsProgressListener extends UtteranceProgressListener {
        @Override
        public void onStart(String s) {
            Log.d(TAG, "utterance Start: " + s);
        }

        @Override
        public void onDone(String s) {
            Log.d(TAG, "utterance Done: " + s);

            String[] ttsInfo = s.split("_");
            String ttsObject = ttsInfo[0];
            if (ttsObject == null || ttsInfo.length < 1 || !ttsObject.equals(currentItem.getName())) {
                Log.d(TAG, "utterance : too late, the currentSound is not the one played");
            } else {
                Integer nCheck = Integer.parseInt(ttsInfo[1]);

                if (nCheck == null) {
                    Log.e(TAG, "onUtteranceCompleted is not an integer : " + s);
                    return;
                } else {
                    playSound(nCheck);
                }
            }

        }

        @Override
        public void onError(String s) {
            Log.d(TAG, "utterance Error: " + s);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // On a passing check it creates the engine, marks it started and becomes ready if onInit
        // already succeeded. It then swaps the loading button for ttsReadyView and tries the first
        // playback.
        if (requestCode == ttsCheckRequestCode){
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {

                // success, create the TTS instance
                tts = new TextToSpeech(this, this);
                tts.setOnUtteranceProgressListener(new TtsProgressListener());

                ttsStarted = true;
                // onInit may already have run; if not, onInit sets ttsReady itself when it
                // succeeds.
                ttsReady = ttsEngineOk;

                Log.d(TAG, "onActivityResult : ttsReady");

                // Remove loading and show button
                if (ttsButton == null) {
                    ttsButton = (ActionProcessButton) findViewById(getTtsButtonId());
                }
                ttsButton.setProgress(100);
                ttsButton.setVisibility(View.GONE);

                if (ttsReadyView == null) {
                    ttsReadyView = findViewById(getTtsReadyViewId());
                }
                ttsReadyView.setVisibility(View.VISIBLE);


                playFirstTimeIfReady();

            } else {
                // missing data, install it
                Intent installIntent = new Intent();
                installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installIntent);
            }
        }

    }

    // implements TextToSpeech.OnInitListener
    @Override
    public void onInit(int status) {
        Log.d(TAG, "OnInit - Status [" + status + "] : TextToSpeech.SUCCESS=0");
        // Success marks the engine usable, but readiness also needs the data check. An error shows
        // a toast, and any other status is ignored.
        if (status == TextToSpeech.SUCCESS) {
            Log.d(TAG, "tts Success!");
            ttsEngineOk = true;

            ttsReady = ttsStarted;

            playFirstTimeIfReady();


        } else if (status == TextToSpeech.ERROR) {
            Log.e(TAG, "tts Error!");
            Toast.makeText(this, "Sorry! Text To Speech failed...", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the subclass's next screen; this activity is not finished here.
     */
    protected void startNextActivity() {
        this.startActivity(new Intent(PlayActivity.this,
                getNextActivityClass()));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (rewardedVideoAd != null) {
            rewardedVideoAd.pause(this);
        }
        // Keeps playFirstTimeIfReady from starting audio while the screen is in the background.
        guiReady = false;
        Log.d(TAG, "onPause");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG, "onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        Log.d(TAG, "counterAd=" + adCounter);
        // Set before the playback attempt below so a round that became ready while paused plays
        // now.
        guiReady = true;
        if (rewardedVideoAd != null) {
            rewardedVideoAd.resume(this);
        }


        playFirstTimeIfReady();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState()");
        // Always writes false, whatever the field holds, so a recreated activity keeps its current
        // round. The adfree key is written but not read in this class.
        outState.putBoolean("DO_NEXT_AT_LOAD", false);
        outState.putInt("COUNTER_AD", adCounter);
        outState.putBoolean("adfree", isAdFree());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        guiReady = false;
        Log.d(TAG, "onStop");
        // Subclass hook run after each stop.
        onPlayStopped();
    }

    @Override
    @SuppressLint("NewApi")
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Applies the immersive flags again whenever the window regains focus, for example after a
        // dialog or an ad closes.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasFocus) {
            getWindow().getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE

                                    // Set the content to appear under the system bars so that the
                                    // content doesn't resize when the system bars hide and show.
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

                                    // Hide the nav bar and status bar
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN

                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Detaches drawables and empties the root view tree before the engine and fields are
        // released.
        recycleViewTree(findViewById(getRootViewId()));

        // Destroy TTS
        if (tts != null) {
            tts.shutdown();
        }

        releaseReferences();

        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy(this);
        }
        super.onDestroy();
    }

    /**
     * Called from onDestroy. It releases the sound player and cancels the pending automatic click
     * before nulling the handler, so the queued runnable cannot click a released view. It then
     * nulls the view, game and engine references.
     */
    public void releaseReferences() {
        animation = null;
        currentItem = null;

        if (soundPlayer != null) {
            soundPlayer.release();
        }
        soundPlayer = null;
        game = null;
        pictureViews = null;
        overlayViews = null;
        mainButton = null;
        closeAdButton = null;
        tapView = null;
        skipButton = null;
        ttsReadyView = null;
        internalAdView = null;
        internalAdImage = null;
        infoView = null;
        gameView = null;
        highlightView = null;
        interstitialAd = null;
        if (autoNextHandler != null) {
            autoNextHandler.removeCallbacks(autoNextRunnable);
        }
        autoNextHandler = null;
        autoNextRunnable = null;
        tts = null;


        //Try to force GC
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        Log.d(TAG, this.getTitle()+" onRewardedVideoAdLoaded()");
        if (isDebugMode()) {
            Toast.makeText(this, "onRewardedVideoAdLoaded", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Log.d(TAG, this.getTitle() + " onRewardedVideoAdOpened()");
        if (isDebugMode()) {
            Toast.makeText(this, "onRewardedVideoAdOpened", Toast.LENGTH_SHORT).show();
        }
        // Shown on every opening, in release builds too, unlike the debug-only toasts.
        Toast.makeText(this, getResources().getText(getRewardedToastId()), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRewardedVideoStarted() {
        Log.d(TAG, this.getTitle()+" onRewardedVideoStarted()");
        if (isDebugMode()) {
            Toast.makeText(this, "onRewardedVideoStarted", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRewardedVideoCompleted() {
        Log.d(TAG, this.getTitle()+" onRewardedVideoCompleted()");
        if (isDebugMode()) {
            Toast.makeText(this, "onRewardedVideoCompleted! ", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests the next video (skipped once a reward was earned) and then mirrors the
     * interstitial's close handler: it opens the next activity if the main button started the ad,
     * and otherwise starts a new round.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        Log.d(TAG, this.getTitle()+" onRewardedVideoAdClosed()");
        if (isDebugMode()) {
            Toast.makeText(this, "onRewardedVideoAdClosed", Toast.LENGTH_SHORT).show();
        }
        requestNewRewardedVideo();

        // Start next activity ?
        if (pendingAdShow) {
            pendingAdShow = false;
            startNextActivity();
        } else {
            setupRound();
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Log.d(TAG, this.getTitle()+" onRewardedVideoAdLeftApplication()");
        if (isDebugMode()) {
            Toast.makeText(this, "onRewardedVideoAdLeftApplication", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRewarded(RewardItem reward) {
        Log.d(TAG, this.getTitle()+" onRewarded()");
        if (isDebugMode()) {
            Toast.makeText(this, "onRewarded! currency: " + reward.getType() + "  amount: " +
                    reward.getAmount(), Toast.LENGTH_SHORT).show();
        }
        // From now on this activity shows no ad dialog and loads no further rewarded videos.
        rewardEarned = true;
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        Log.d(TAG, this.getTitle()+" onRewardedVideoAdFailedToLoad()");
        if (isDebugMode()) {
            Toast.makeText(this, "onRewardedVideoAdFailedToLoad", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Billing events need no handling on this screen.
     */
    protected void onBillingEvent(int eventCode) {
    }

    @Override
    protected void setWaitScreen(int progress) {
        // No purchase is started from the play screen, so there is no progress to show.
        Log.d(TAG, "setWaitScreen : " + progress);
    }

    /**
     * Hides the banner once the app becomes ad free.
     */
    @Override
    public void updateUi() {
        Log.d(TAG, "updateUi");
        if (isAdFree()) {
            getAdView().setVisibility(View.GONE);
        }
    }

    /**
     * Subclass hooks: resource ids for the layout, views, images, colours and strings, ad ids and
     * switches, the game factory and lifecycle callbacks.
     */
    protected abstract boolean isAdsEnabled();
    protected abstract int getWrongAnswerImageId();

    protected abstract int getRightAnswerImageId();

    protected abstract int getBannerViewId();

    protected abstract String getAdAppId();

    protected abstract int getMainButtonId();

    protected abstract int getCloseAdButtonId();

    protected abstract int getHighlightViewId();

    protected abstract int getGameViewId();

    protected abstract int getInfoViewId();

    protected abstract int getContentViewId();

    protected abstract int getTtsButtonId();

    protected abstract int getSkipButtonId();

    protected abstract int getAnswerImageId();

    protected abstract int getTtsReadyViewId();

    protected abstract int getTapViewId();

    protected abstract int getRootViewId();

    protected abstract int getShareButtonId();

    protected abstract int getInternalAdImageId();

    protected abstract int getLayoutId();

    protected abstract int getInternalAdViewId();

    protected abstract Class getNextActivityClass();

    /**
     * Called once in onCreate with the application context; the returned game drives every round.
     */
    protected abstract PlayerManager createGame(Context context);

    protected abstract int getAdDialogMessageId();

    protected abstract int getAdDialogNegativeId();

    protected abstract int getAdDialogPositiveId();

    protected abstract int getFirstColorId();

    protected abstract int getSecondColorId();

    protected abstract int getThirdColorId();

    protected abstract int getFourthColorId();

    protected abstract int getRewardedToastId();

    protected abstract int getShareTitleId();

    protected abstract boolean isTestAdsEnabled();

    protected abstract int getInternalAdTextId();

    protected abstract String getRewardedAdUnitId();
    protected abstract String getInterstitialAdUnitId();

    /**
     * Must fill InternalAdInfo.getAll(); onCreate clears the list before calling it and shuffles
     * the list afterwards.
     */
    protected abstract void loadInternalAds();

    protected abstract int getShakeAnimationId();

    /**
     * Runs right after the share chooser is launched.
     */
    protected abstract void onShareComplete();

    /**
     * Called from onStop, after guiReady has been cleared.
     */
    protected abstract void onPlayStopped();


}
