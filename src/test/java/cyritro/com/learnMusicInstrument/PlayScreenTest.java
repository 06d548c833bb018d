/*
 * Exercises the game screen, reached the way a user reaches it: preferences choose the question
 * and answer types, the launcher activity starts, and the intent its play button fires builds the
 * game activity. A listener set before each test records every media player the app creates, so
 * sound() is the newest one, and a rising player count marks the start of a new round or sound.
 * Helpers find the current instrument from the drawable shown in the large picture and map it
 * through the parallel instrument arrays. idle moves the looper clock to test the game's delayed
 * fades, auto-next and double-tap windows, while stepUntil runs single tasks.
 */
package cyritro.com.learnMusicInstrument;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageView;

import cyritro.com.learngenericmodule.widget.RelativeSquareLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PlayScreenTest extends Host {
    /**
     * NAMES, PIX, RAW and TTS are indexed by one instrument number k from 0 to 5. They must keep
     * the same order, because item() finds k through PIX and the tests then read RAW[k], TTS[k]
     * and NAMES[k].
     */
    static final String[] NAMES = {"piano", "guitar", "violin", "drum", "trumpet", "flute"};
    static final int[] PIX = {R.drawable.pix_piano_01, R.drawable.pix_guitar_01, R.drawable.pix_violin_01,
            R.drawable.pix_drum_01, R.drawable.pix_trumpet_01, R.drawable.pix_flute_01};
    static final int[] RAW = {R.raw.sound_piano_01, R.raw.sound_guitar_01, R.raw.sound_violin_01,
            R.raw.sound_drum_01, R.raw.sound_trumpet_01, R.raw.sound_flute_01};
    static final int[] TTS = {R.string.tts_piano, R.string.tts_guitar, R.string.tts_violin,
            R.string.tts_drum, R.string.tts_trumpet, R.string.tts_flute};
    /**
     * PICS, CONTAINERS, OVERLAYS, ALPHAS and COLORS are indexed by grid position 0 to 3, and entry
     * i of each describes the same cell.
     */
    static final int[] PICS = {R.id.picture_0, R.id.picture_1, R.id.picture_2, R.id.picture_3};
    static final int[] CONTAINERS = {R.id.picture_0_container, R.id.picture_1_container,
            R.id.picture_2_container, R.id.picture_3_container};
    static final int[] OVERLAYS = {R.id.picture_0_overlay, R.id.picture_1_overlay,
            R.id.picture_2_overlay, R.id.picture_3_overlay};
    static final int[] ALPHAS = {R.id.picture_0_alpha, R.id.picture_1_alpha, R.id.picture_2_alpha,
            R.id.picture_3_alpha};
    static final int[] COLORS = {R.color.color_background_pix_0, R.color.color_background_pix_1,
            R.color.color_background_pix_2, R.color.color_background_pix_3};

    /**
     * Filled in creation order by the listener set in recordPlayers. JUnit makes a new test object
     * for each test, so every list starts empty.
     */
    final List<ShadowMediaPlayer> players = new ArrayList<>();
    ActivityController<PlayActivity> ctl;

    @Before
    public void recordPlayers() {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    ActivityController<PlayActivity> build(String question, String answer) throws Exception {
        // The types are committed before launch so the game reads them when it is created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_question_type", question).putString("pref_answer_type", answer).commit();
        installPlayStore();
        Activity main = launch().get();
        main.findViewById(R.id.playToFindButton).performClick();
        // Reuses the intent the play button started, so extras such as adfree match a real start.
        // The controller is returned uncreated so each test chooses how far to drive the
        // lifecycle.
        return ctl = Robolectric.buildActivity(PlayActivity.class, shadowOf(main).getNextStartedActivity());
    }

    void open(String question, String answer) throws Exception {
        build(question, answer).setup();
        // idle(0) runs the tasks already due at the current clock without moving time forward.
        idle(0);
    }

    PlayActivity play() {
        return ctl.get();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void stepUntil(BooleanSupplier condition) {
        // Runs at most 500 tasks one at a time, so the caller can see a state that exists between
        // two tasks. If the condition never holds it stops quietly, and the next assertion fails
        // instead.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    Intent ttsCheck() {
        // Consumes the next started-for-result intent, so each start can be read only once.
        return shadowOf(play()).getNextStartedActivityForResult().intent;
    }

    ShadowTextToSpeech voice() {
        // Completes both halves of speech setup: the passed voice-data check creates the engine,
        // and a successful init lets the question be spoken before this returns.
        shadowOf(play()).receiveResult(ttsCheck(), TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle(0);
        return tts;
    }

    <T extends View> T view(int id) {
        return play().findViewById(id);
    }

    static int res(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    int item() {
        // Finds the k whose PIX matches the large picture; for example, pix_drum_01 gives 3. A
        // picture outside the six throws.
        int answer = res(view(R.id.picture_extended));
        for (int k = 0; k < PIX.length; k++) {
            if (PIX[k] == answer) return k;
        }
        throw new AssertionError("answer " + answer);
    }

    int right() {
        // Grid position, 0 to 3, whose picture is the same drawable as the answer.
        for (int i = 0; i < 4; i++) {
            if (res(view(PICS[i])) == PIX[item()]) return i;
        }
        throw new AssertionError("answer not in the grid");
    }

    int[] round() {
        // Snapshot of five ids: the four grid pictures, then the large picture at index 4.
        int[] ids = new int[5];
        for (int i = 0; i < 4; i++) ids[i] = res(view(PICS[i]));
        ids[4] = res(view(R.id.picture_extended));
        return ids;
    }

    ShadowMediaPlayer sound() {
        return players.get(players.size() - 1);
    }

    /** Picks the right picture and waits out the fade and the 4 s auto-next. */
    void win() {
        view(PICS[right()]).performClick();
        // The wrong-pick test brackets the next round's sound between 4550 and 4750 ms after a
        // right pick, so 4700 ms lets that round start before the next call.
        idle(4700);
    }

    Map<String, String> lastHit() {
        List<Map<String, String>> hits = AnalyticsApplication.getInstance().getTracker().hits;
        return hits.get(hits.size() - 1);
    }

    @Test
    public void sixInstrumentsEachHavePictureSoundAndSpokenName() throws Exception {
        open("2", "1");
        ShadowTextToSpeech tts = voice();
        Set<Integer> seen = new HashSet<>();
        for (int round = 0; round < 6; round++) {
            int k = item();
            // Six rounds with no repeated instrument means each of the six appears exactly once.
            assertTrue(seen.add(k));
            // Even with a spoken question the round creates a player for the item's raw sound.
            assertEquals(RAW[k], sound().getSourceResId());
            assertEquals(play().getString(TTS[k]), tts.getLastSpokenText());
            view(R.id.next_button).performClick();
        }
    }

    @Test
    public void roundShowsFourDifferentPicturesOnThemeColoursWithTheAnswerAmongThem() throws Exception {
        open("1", "1");
        assertTrue(view(R.id.layout_square) instanceof RelativeSquareLayout);
        Set<Integer> pictures = new HashSet<>();
        for (int i = 0; i < 4; i++) {
            pictures.add(res(view(PICS[i])));
            assertEquals(play().getColor(COLORS[i]), ((ColorDrawable) view(CONTAINERS[i]).getBackground()).getColor());
            assertEquals(View.INVISIBLE, view(OVERLAYS[i]).getVisibility());
        }
        assertEquals(4, pictures.size());
        assertTrue(pictures.contains(PIX[item()]));
        // getIdentifier returns 0 for an unknown name, so the layout defines no fifth picture and
        // the grid holds exactly four.
        assertEquals(0, play().getResources().getIdentifier("picture_4", "id", play().getPackageName()));
    }

    @Test
    public void soundQuestionPlaysOnceResumed() throws Exception {
        // Stopping at start shows the sound is created but not played until the screen resumes.
        build("1", "1").create().start();
        idle(0);
        assertFalse(sound().isReallyPlaying());
        ctl.postCreate(null).resume().visible();
        assertTrue(sound().isReallyPlaying());
        assertEquals(RAW[item()], sound().getSourceResId());
    }

    @Test
    public void voiceQuestionWhenInitPrecedesCheckAndAnswerVoiceThenSoundFor5s() throws Exception {
        open("2", "3");
        assertEquals(0, shadowOf(play()).peekNextStartedActivityForResult().requestCode);
        Intent check = ttsCheck();
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
        ((TextToSpeech.OnInitListener) play()).onInit(TextToSpeech.SUCCESS);
        // onInit on the activity before the check result creates no engine. The engine appears
        // when the check passes and speaks at once, because init has already been reported.
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
        shadowOf(play()).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals(play().getString(TTS[item()]), tts.getLastSpokenText());
        // With a spoken question, no media player is playing 1100 ms later.
        idle(1100);
        assertFalse(sound().isReallyPlaying());
        tts.clearLastSpokenText();
        view(PICS[right()]).performClick();
        // The answer name is spoken through a posted task, and the sound starts only on a later
        // task that idle(0) runs.
        stepUntil(() -> tts.getLastSpokenText() != null);
        assertEquals(play().getString(TTS[item()]), tts.getLastSpokenText());
        assertFalse(sound().isReallyPlaying());
        idle(0);
        assertTrue(sound().isReallyPlaying());
        // The sound after a spoken answer lasts between 4800 and 5100 ms: no new player at 4800,
        // and the next round's player by 5100.
        int n = players.size();
        idle(4800);
        assertEquals(n, players.size());
        idle(300);
        assertEquals(n + 1, players.size());
    }

    @Test
    public void voiceQuestionWhenCheckPrecedesInit() throws Exception {
        open("2", "1");
        shadowOf(play()).receiveResult(ttsCheck(), TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // With the check before init, the engine exists but says nothing until onInit reports
        // success.
        assertNull(tts.getLastSpokenText());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(play().getString(TTS[item()]), tts.getLastSpokenText());
    }

    @Test
    public void wrongPickMarksAndShakesRightPickScoresAndMovesOn() throws Exception {
        open("1", "1");
        int ok = right(), wrong = (ok + 1) % 4;
        view(PICS[wrong]).performClick();
        assertEquals(View.VISIBLE, view(OVERLAYS[wrong]).getVisibility());
        assertEquals(R.drawable.nok, res(view(OVERLAYS[wrong])));
        // 900 ms after a wrong pick its picture is at half alpha, and the hint button starts
        // shaking between 900 and 1050 ms.
        idle(900);
        assertEquals(0.5f, view(ALPHAS[wrong]).getAlpha(), 0.01f);
        View hint = view(R.id.playSoundButton);
        assertTrue(shadowOf(hint).getAnimations().isEmpty());
        idle(150);
        assertEquals(1, shadowOf(hint).getAnimations().size());

        view(PICS[ok]).performClick();
        assertEquals(R.drawable.ok, res(view(OVERLAYS[ok])));
        // 650 ms after a right pick, the grid is hidden and the large picture is fully shown on
        // the chosen cell's colour.
        idle(650);
        assertEquals(View.INVISIBLE, view(R.id.layout_pictures_four).getVisibility());
        assertEquals(1f, view(R.id.layout_pictures_extended).getAlpha(), 0.01f);
        assertEquals(((ColorDrawable) view(CONTAINERS[ok]).getBackground()).getColor(),
                ((ColorDrawable) view(R.id.layout_pictures_extended).getBackground()).getColor());
        assertTrue(sound().isReallyPlaying());
        // No new player appears 4550 ms after the right pick, but one does by 4750 ms, which is
        // the next round.
        int n = players.size();
        idle(3900);
        assertEquals(n, players.size());
        idle(200);
        assertEquals(n + 1, players.size());
        assertEquals(View.VISIBLE, view(R.id.layout_pictures_four).getVisibility());
        // The Sound/Played hit is read after pause and stop. Its value is "1" after one right pick
        // here and "0" in the skip test, where none was made.
        ctl.pause().stop();
        assertEquals("Sound", lastHit().get("category"));
        assertEquals("Played", lastHit().get("action"));
        assertEquals("1", lastHit().get("value"));
    }

    @Test
    public void skipDrawsANewRoundAndTheHintReplaysTheQuestion() throws Exception {
        open("1", "1");
        idle(1100);
        assertFalse(sound().isReallyPlaying());
        view(R.id.playSoundButton).performClick();
        assertTrue(sound().isReallyPlaying());
        ctl.pause().stop().restart().resume();
        int first = item();
        ShadowMediaPlayer firstSound = sound();
        view(R.id.next_button).performClick();
        // Skipping moves the old player to END, so it is released before the new round's player is
        // made.
        assertEquals(ShadowMediaPlayer.State.END, firstSound.getState());
        assertNotEquals(first, item());
        assertEquals(RAW[item()], sound().getSourceResId());
        assertTrue(sound().isReallyPlaying());
        ctl.pause().stop();
        assertEquals("0", lastHit().get("value"));
        // Destroying the screen releases the current player too.
        ctl.destroy();
        assertEquals(ShadowMediaPlayer.State.END, sound().getState());
    }

    @Test
    public void thirdRightAnswerOffersVideoWhoseRewardEndsTheOffer() throws Exception {
        open("1", "1");
        win();
        win();
        int n = players.size();
        win();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // While the video offer is open, the round after the third win has not started.
        assertEquals(n, players.size());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Accepting posts a toast, so single tasks are run until it exists.
        stepUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(play().getString(R.string.playVideoAds), ShadowToast.getTextOfLatestToast());
        assertEquals(n, players.size());
        idle(0);
        assertEquals(n + 1, players.size());
        win();
        win();
        win();
        // Three more wins show no new dialog and each adds one player (n+1 plus 3 is n+4), so a
        // rewarded video ends the offer.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(n + 4, players.size());
    }

    @Test
    public void declinedVideoShowsCrossPromotionOnceThenTheInterstitial() throws Exception {
        open("1", "1");
        win();
        win();
        win();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertEquals(View.VISIBLE, view(R.id.layout_internal_ads).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.layout_without_ads).getVisibility());
        assertEquals(R.drawable.icon_ad_learnanimalsounds, res(view(R.id.internal_ads_image)));
        assertEquals(play().getString(R.string.internal_ads_learnAnimalSounds),
                ((android.widget.TextView) view(R.id.internal_ads_text)).getText().toString());
        view(R.id.internal_ads_image).performClick();
        Intent store = shadowOf(play()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=cyritro.com.learnAnimalSounds"), store.getData());
        int n = players.size();
        // Leaving the promotion starts the held round at once: n+1.
        view(R.id.backButtonInternalAd).performClick();
        assertEquals(View.GONE, view(R.id.layout_internal_ads).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.layout_without_ads).getVisibility());
        assertEquals(n + 1, players.size());
        win();
        win();
        win();
        // Two more wins make n+3. The third reopens the offer and holds its round, and declining
        // again skips the promotion; the held round starts only when the looper runs, giving n+4.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(View.GONE, view(R.id.layout_internal_ads).getVisibility());
        assertEquals(n + 3, players.size());
        idle(0);
        assertEquals(n + 4, players.size());
    }

    @Test
    public void declinedVideoShowsTheInterstitialWhenThePromotedAppIsInstalled() throws Exception {
        // A resolvable launcher intent for the promoted package makes it count as installed, so
        // declining never shows the promotion.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("cyritro.com.learnAnimalSounds");
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "cyritro.com.learnAnimalSounds";
        info.activityInfo.name = "Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcher, info);
        open("1", "1");
        win();
        win();
        win();
        int n = players.size();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(View.GONE, view(R.id.layout_internal_ads).getVisibility());
        assertEquals(n, players.size());
        idle(0);
        assertEquals(n + 1, players.size());
    }

    @Test
    public void backActsOnDoubleTapOrLongPressAfterTheInterstitial() throws Exception {
        open("1", "1");
        View back = view(R.id.backButton);
        back.performClick();
        // Clicks 400 ms apart are separate taps: the second only shows the backDoubleClic toast.
        // Clicks 100 ms apart form a double tap, and its start of the launcher screen is posted,
        // so it appears only after idle(0).
        idle(400);
        back.performClick();
        assertEquals(play().getString(R.string.backDoubleClic), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(play()).getNextStartedActivity());
        idle(400);
        back.performClick();
        idle(100);
        back.performClick();
        assertNull(shadowOf(play()).getNextStartedActivity());
        idle(0);
        assertEquals(MainActivity.class.getName(), shadowOf(play()).getNextStartedActivity().getComponent().getClassName());
        // A long press starts the launcher screen with no wait.
        back.performLongClick();
        assertEquals(MainActivity.class.getName(), shadowOf(play()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareSendsChooserWithTextsAndScreenshot() throws Exception {
        open("1", "1");
        View share = view(R.id.shareButton);
        // Share follows the same double-tap rule: 400 ms apart only toasts, while 100 ms apart
        // opens the chooser.
        share.performClick();
        idle(400);
        share.performClick();
        assertEquals(play().getString(R.string.shareDoubleClic), ShadowToast.getTextOfLatestToast());
        idle(400);
        share.performClick();
        idle(100);
        share.performClick();
        Intent chooser = shadowOf(play()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(play().getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(play().getString(R.string.share_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(play().getString(R.string.share_title), send.getStringExtra(Intent.EXTRA_TITLE));
        Uri shot = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(shot.getPath()).length() > 0);
        assertEquals("PlayActivity", lastHit().get("category"));
        assertEquals("share", lastHit().get("action"));
    }

    @Test
    public void recreatedScreenKeepsTheRoundEvenWhileTimersRun() throws Exception {
        open("1", "1");
        int[] round = round();
        int ok = right();
        view(PICS[(ok + 1) % 4]).performClick();
        view(PICS[ok]).performClick();
        // The screen is recreated 300 ms into the fade after a right pick, while the fade and
        // auto-next timers are pending.
        idle(300);
        ctl.recreate();
        // Recreation pauses and stops the old screen, which sends the hit that records the one
        // right pick.
        assertEquals("1", lastHit().get("value"));
        assertTrue(sound().isReallyPlaying());
        // Five seconds later, past the 4 s auto-next, all five pictures match the snapshot taken
        // before the picks, so the recreated screen still shows that round.
        idle(5000);
        assertArrayEquals(round, round());
    }

    @Test
    public void missingVoiceDataAsksToInstallItAndFailedInitSaysSo() throws Exception {
        open("2", "1");
        Intent check = ttsCheck();
        // A failed check asks to install voice data and creates no engine.
        shadowOf(play()).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null);
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(play()).getNextStartedActivity().getAction());
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
        shadowOf(play()).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // A failed init shows a toast and speaks nothing.
        tts.getOnInitListener().onInit(TextToSpeech.ERROR);
        assertEquals("Sorry! Text To Speech failed...", ShadowToast.getTextOfLatestToast());
        assertNull(tts.getLastSpokenText());
    }

    @Test
    public void utteranceForAnItemNoLongerShownIsIgnored() throws Exception {
        open("2", "3");
        ShadowTextToSpeech tts = voice();
        int old = item();
        view(PICS[right()]).performClick();
        // 5700 ms after the right pick a new round is showing, and its question sound has not
        // started yet.
        idle(5700);
        assertNotEquals(old, item());
        assertFalse(sound().isReallyPlaying());
        // Utterance ids are an instrument name plus "_1", for example "drum_1" for k 3. Completion
        // of the old item's id starts nothing, while the current item's id starts its sound.
        tts.getUtteranceProgressListener().onDone(NAMES[old] + "_1");
        assertFalse(sound().isReallyPlaying());
        tts.getUtteranceProgressListener().onDone(NAMES[item()] + "_1");
        assertTrue(sound().isReallyPlaying());
    }
}
