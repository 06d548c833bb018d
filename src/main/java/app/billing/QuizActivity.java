/*
 * Base screen for a quiz app. Subclasses supply every layout, view id, string array, default value
 * and target class through abstract getters. onCreate wires the play, share, help, question-type,
 * answer-type and buy-ad-free buttons, sets up the banner ad, and warns when the ringer is not in
 * normal mode. The chosen question and answer types are written to the default shared preferences
 * under pref_question_type and pref_answer_type, the same keys whose summaries the settings
 * fragment refreshes. The purchase button's look follows the setWaitScreen and updateUi overrides
 * of BillingActivity hooks.
 */
package app.billing;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import sound.AudioUtils;
import sound.CommonUtils;
import com.dd.processbutton.iml.ActionProcessButton;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Common quiz activity with share and answers selection actions
 *
 */
public abstract class QuizActivity extends BillingActivity {

    /**
     * These view fields are all assigned in onCreate and stay null until then.
     */
    View questionTypeButton;
    View answerTypeButton;
    View shareButton;
    View helpButton;
    TextView linkView;
    /**
     * The buy-ad-free button; setWaitScreen, updateUi and its own click handler all change its
     * progress and enabled state.
     */
    ActionProcessButton actionButton;
    View playButton;
    private final static String TAG = "MainActivity";

    /**
     * onCreate, the option dialogs, sharing and the banner setup read these subclass-supplied ids,
     * defaults and classes.
     */
    protected abstract int getAnswerButtonRes();
    protected abstract String getDefaultAnswerType();
    protected abstract int getQuestionButtonRes();
    protected abstract int getScreenshotRes();
    protected abstract Class getPlayClass();
    protected abstract Class getHelpClass();
    protected abstract int getPlayButtonRes();
    protected abstract int getAnswerEntriesRes();
    protected abstract int getQuestionTitleRes();
    protected abstract int getDialogButtonRes();
    protected abstract int getAnswerTitleRes();
    protected abstract int getQuestionValuesRes();
    protected abstract int getQuestionEntriesRes();
    protected abstract String getDefaultQuestionType();
    protected abstract int getShareTitleRes();
    protected abstract int getAnswerValuesRes();
    protected abstract int getHelpButtonRes();
    protected abstract int getRingerWarningRes();
    protected abstract int getLinkTextRes();
    /**
     * When true, setupBannerAd calls builder.i(true) on the ad request.
     */
    protected abstract boolean isTestDeviceMode();
    protected abstract boolean isAdsEnabled();
    protected abstract int getAdViewRes();
    protected abstract int getLayoutRes();

    protected abstract int getShareButtonRes();


    protected abstract int getProgressButtonRes();

    /**
     * Runs right after the share chooser is started, not after the user finishes or cancels
     * sharing.
     */
    protected abstract void onShareFinished();

    @Override
    protected void setWaitScreen(int set) {
        Log.d(TAG, "setWaitScreen : " + set);
        actionButton.setProgress(set);
        if (set == -1 || set == 0) {
            actionButton.setEnabled(true);
        } else {
            actionButton.setEnabled(false);
        }
    }

    @Override
    public void updateUi() {
        Log.d(TAG, "updateUi");
        // Guards against a call made before onCreate has found the button.
        if (actionButton != null) {
            // In the ad-free state, the button shows full progress and stays disabled so the
            // purchase cannot be offered again.
            if (isAdFree()) {
                actionButton.setProgress(100);
                actionButton.setEnabled(false);
                // Hide ad banner
                getAdView().setVisibility(View.GONE);
            } else {
                // Offer purchase
                actionButton.setEnabled(true);
            }
        }

    }

    /**
     * Opens the play screen
     */
    protected void openPlayScreen() {
        // The ad-free flag is passed as an extra so the play screen gets the status taken at launch
        // rather than looking it up itself.
        final Intent startPlay = new Intent(QuizActivity.this, getPlayClass());
        startPlay.putExtra("adfree", isAdFree());
        QuizActivity.this.startActivity(startPlay);
    }

    /**
     * Opens screen with help
     */
    protected void openHelpScreen() {
        startActivity(new Intent(this, getHelpClass()));
    }

    /**
     * Opens dialog with list of elements and sets selected element to preferences
     */
    protected void showOptionDialog(int valuesRes, String key, String defaultValue, int entriesRes, int titleRes) {
        // Finds the index of the stored value in the values array, starting from the given
        // default. For example, with values {"a","b","c"} and "c" stored, selected is 2; if the
        // stored value is absent from the array, selected stays 0.
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        final String[] items = getResources().getStringArray(valuesRes);
        final String type = preferences.getString(key, defaultValue);
        int selected = 0;
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(type)) {
                selected = i;
                break;
            }
        }

        // The dialog lists entriesRes while the callback indexes the valuesRes array with the same
        // position, so the two arrays must have the same length and order.
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.items(entriesRes);
        builder.title(titleRes);
        // Passing -1 opens the dialog with nothing preselected. The stored choice is applied after
        // show through setSelectedIndex.
        builder.itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View view, int which, final CharSequence text) {
                // When nothing is chosen, false is returned and no preference is written.
                if (-1 == which) {
                    Log.d(TAG, "Nothing selected");
                    return false;
                } else {
                    Log.d(TAG, "which : " + which + "; text:" + text + "; id:" + items[which]);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString(key, items[which]);
                    // commit writes synchronously. If the settings fragment is resumed, its change
                    // listener refreshes the matching summary.
                    editor.commit();
                    return true;
                }
            }
        });
        builder.positiveText(getDialogButtonRes());

        final MaterialDialog dialog = builder.show();
        dialog.setSelectedIndex(selected);
    }

    /**
     * Shares application
     */
    private void shareApp() {
        // Invoke Sharing functionality
        final Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The title, text and subject come from CommonUtils.getStringByName, using the names
        // share_title, share_text and share_subject.
        shareIntent.putExtra(Intent.EXTRA_TITLE,
            CommonUtils.getStringByName(getApplicationContext(), "share_title", true));
        shareIntent.putExtra(Intent.EXTRA_TEXT,
            CommonUtils.getStringByName(getApplicationContext(), "share_text", true));
        shareIntent.putExtra(Intent.EXTRA_SUBJECT,
            CommonUtils.getStringByName(getApplicationContext(), "share_subject", true));
        // Runs after the text extras are set. If the screenshot cannot be written, the intent is
        // still sent as text/plain.
        attachScreenshot(shareIntent);

        startActivity(Intent.createChooser(shareIntent, getResources().getText(getShareTitleRes())));

        // Called right after the chooser is launched, without waiting for the share result.
        onShareFinished();
    }

    private void attachScreenshot(Intent shareIntent) {
        // Decodes the subclass's screenshot drawable and writes it as a JPEG at quality 100 into a
        // new temp file named app_share*.jpg in the external cache directory. Each share creates
        // another file.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), getScreenshotRes());
        File cacheDir = getApplicationContext().getExternalCacheDir();
        FileOutputStream outStream;
        File pictureFile = null;
        try {
            pictureFile = File.createTempFile("app_share", ".jpg", cacheDir);
            outStream = new FileOutputStream(pictureFile);
            try {
                bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                outStream.flush();
            } finally {
                // The stream is closed in finally, so it is released even when compress or flush
                // throws.
                outStream.close();
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            // On any IOException, the file reference is dropped, so nothing is attached and the
            // intent keeps its text type.
            pictureFile = null;
        }
        if (pictureFile != null) {
            Log.d(TAG, "Attach screenshoot");
            // Once a picture exists, the MIME type switches to image/jpg and the file is attached
            // as EXTRA_STREAM.
            shareIntent.setType("image/jpg");
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pictureFile));
        }
    }

    /**
     * If ringer mode is not normal we should... well, remember about it.
     */
    private void checkRingerAndVibration() {
        // Only a non-normal ringer raises the alert; the vibration state is logged but does not
        // affect the result.
        boolean isRingerOn = AudioUtils.isRingerNormal(getApplicationContext());
        // isvibration
        boolean isVibration = AudioUtils.isVibrateMode(getApplicationContext());
        Log.d(TAG, "checkRingerIsOn : " + isRingerOn);
        Log.d(TAG, "checkVibrationIsOn : " + isVibration);
        if (!isRingerOn) {
            showAlert(getApplicationContext().getResources().getString(getRingerWarningRes()));
        }
    }

    private void setupBannerAd() {
        // The ad view is stored first so that every later getAdView call in this method returns
        // it.
        setAdView((AdView) findViewById(getAdViewRes()));
        // When ads are disabled or the ad-free purchase is owned, the banner is hidden and no
        // request is built.
        if (!isAdsEnabled() || isAdFree()) {
            Log.d(TAG, "BannerAd : Ads is not activated.");
            // Hide the banner ads if the ads isn't enabled.
            getAdView().setVisibility(View.GONE);
            return;
        }

        if (getAdView() == null) {
            return;

        }
        // Initialize Ads
        String deviceId = CommonUtils.md5Hex(Settings.Secure.getString(getContentResolver(),
            Settings.Secure.ANDROID_ID)).toUpperCase();
        final AdRequest.Builder builder = new AdRequest.Builder();
        // This fixed hashed id is registered as a test device on every request.
        builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        if (isTestDeviceMode()) {
            builder.i(true);
        }
        // The current device is registered as a test device only in debug mode.
        if (isDebugMode()) {
            builder.addTestDevice(deviceId);
        }
        final AdRequest adRequest = builder.build();
        // Logs whether the built request treats the current device as a test device.
        Log.d(TAG, "BannerAd : " + getTitle() + ": Adding a test device : " + deviceId + " ? "
            + adRequest.isTestDevice(getApplicationContext()));

        // Loads the ad and makes the banner visible; this is reached only when ads are enabled and
        // not purchased.
        getAdView().loadAd(adRequest);
        getAdView().setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before any findViewById. The play, help, question and answer
        // buttons are used without null checks, so the layout must contain them, while the share
        // button and link view are optional.
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        setContentView(getLayoutRes());

        setupBannerAd();
        playButton = findViewById(getPlayButtonRes());

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlayScreen();
            }
        });

        // Share button
        shareButton = findViewById(getShareButtonRes());
        if (shareButton != null) {
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareApp();
                }
            });
        }
        // Help button
        helpButton = findViewById(getHelpButtonRes());
        // The help button is wired only on API 14 and newer; on older versions it is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Supports SDK IceCreamSandwich and newer
            helpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openHelpScreen();
                }
            });
        } else {
            helpButton.setVisibility(View.GONE);
        }
        // questionTypeButton
        questionTypeButton = findViewById(getQuestionButtonRes());
        questionTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the chosen question type under pref_question_type, preselecting the
                // current value or the subclass default.
                showOptionDialog(getQuestionValuesRes(), "pref_question_type", getDefaultQuestionType(),
                    getQuestionEntriesRes(), getQuestionTitleRes());

            }
        });

        // answerTypeButton
        answerTypeButton = findViewById(getAnswerButtonRes());
        answerTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow for the answer type, stored under pref_answer_type.
                showOptionDialog(getAnswerValuesRes(), "pref_answer_type", getDefaultAnswerType(), getAnswerEntriesRes(),
                    getAnswerTitleRes());

            }
        });

        actionButton = (ActionProcessButton) findViewById(getProgressButtonRes());
        // Starts in the purchased state when ad-free is already owned, matching what updateUi
        // shows.
        if (isAdFree()) {
            actionButton.setProgress(100);
            actionButton.setEnabled(false);
        }
        actionButton.setMode(ActionProcessButton.Mode.ENDLESS); // Endless progress animation
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled and set to 50 before the purchase starts, so a second tap
                // cannot launch another purchase; setWaitScreen or updateUi later restore its
                // state.
                actionButton.setEnabled(false);
                actionButton.setProgress(50);
                onBuyAdFreeClicked();
            }
        });

        linkView = (TextView) findViewById(getLinkTextRes());
        if (linkView != null) {
            // LinkMovementMethod makes links in the text view respond to taps.
            linkView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // Check ringer and warning about it;
        checkRingerAndVibration();

    }
    @Override
    protected void onDestroy() {
        // Only delegates to the superclass; the activity holds nothing of its own to release.
        super.onDestroy();
    }


}
