/*
 * Configures the billing library's PlayActivity with this app's views, drawables, colour, string
 * and animation resources, and its ad settings. createGame supplies the sound game as a
 * ReflectiveFieldProvider, and getBillingConfig supplies a StringResourceTable. Both are fetched
 * on first call and cached in fields. Analytics events are sent through AnalyticsApplication when
 * a share completes and when play stops, the latter carrying the current score. The internal ad
 * slot is filled with one other app's promotion, and getNextActivityClass returns MainActivity.
 */
package cyritro.com.learnMusicInstrument;

import android.content.Context;

import sound.CommonUtils;
import sound.InternalAdInfo;
import sound.PlayerManager;
import cyritro.com.learnMusicInstrument.settings.ReflectiveFieldProvider;
import cyritro.com.learnMusicInstrument.settings.StringResourceTable;

public class PlayActivity extends app.billing.PlayActivity
{
    /**
     * Set by the first createGame call and returned unchanged afterwards.
     */
    ReflectiveFieldProvider soundHelper;
    CommonUtils analyticsHelper;

    @Override
    protected boolean isTestAdsEnabled()
    {
        return false;
    }

    @Override
    protected boolean isAdsEnabled()
    {
        return true;
    }

    @Override
    protected int getBannerViewId()
    {
        return R.id.adView;
    }

    @Override
    protected int getSkipButtonId()
    {
        return R.id.next_button;
    }

    @Override
    protected int getInternalAdTextId()
    {
        return R.id.internal_ads_text;
    }

    @Override
    protected int getInternalAdImageId()
    {
        return R.id.internal_ads_image;
    }

    @Override
    protected int getRightAnswerImageId()
    {
        // The right-answer and wrong-answer images are the ok and nok drawables.
        return R.drawable.ok;
    }

    @Override
    protected int getWrongAnswerImageId()
    {
        return R.drawable.nok;
    }

    @Override
    protected int getTtsReadyViewId()
    {
        // The TTS-ready view and the loading TTS button are separate views, both supplied to the
        // base.
        return R.id.playButtonLayout;
    }

    @Override
    protected int getTtsButtonId()
    {
        return R.id.loadingTtsButton;
    }

    @Override
    protected int getTapViewId()
    {
        return R.id.playSoundButton;
    }

    @Override
    protected int getInfoViewId()
    {
        return R.id.layout_square;
    }

    @Override
    protected int getContentViewId()
    {
        return R.id.layout_without_ads;
    }

    @Override
    protected int getAnswerImageId()
    {
        return R.id.picture_extended;
    }

    @Override
    protected int getShakeAnimationId()
    {
        return R.anim.shake;
    }

    @Override
    protected int getFirstColorId()
    {
        // The four getters return color_background_pix_0 through pix_3 in order.
        return R.color.color_background_pix_0;
    }

    @Override
    protected int getSecondColorId()
    {
        return R.color.color_background_pix_1;
    }

    @Override
    protected int getThirdColorId()
    {
        return R.color.color_background_pix_2;
    }

    @Override
    protected int getFourthColorId()
    {
        return R.color.color_background_pix_3;
    }

    @Override
    protected int getHighlightViewId()
    {
        return R.id.layout_pictures_extended;
    }

    @Override
    protected int getCloseAdButtonId()
    {
        return R.id.backButtonInternalAd;
    }

    @Override
    protected int getMainButtonId()
    {
        return R.id.backButton;
    }

    @Override
    protected int getShareButtonId()
    {
        return R.id.shareButton;
    }

    @Override
    protected int getAdDialogMessageId()
    {
        return R.string.playDialogRewardsMessage;
    }

    @Override
    protected int getAdDialogPositiveId()
    {
        return R.string.playDialogRewardsYes;
    }

    @Override
    protected int getRewardedToastId()
    {
        return R.string.playVideoAds;
    }

    @Override
    protected int getGameViewId()
    {
        return R.id.layout_pictures_four;
    }

    @Override
    protected int getAdDialogNegativeId()
    {
        return R.string.playDialogRewardsNo;
    }

    @Override
    protected int getInternalAdViewId()
    {
        return R.id.layout_internal_ads;
    }

    @Override
    protected int getShareTitleId()
    {
        return R.string.share_menu_item;
    }

    @Override
    protected PlayerManager createGame(Context c)
    {
        // The context is used only on the first call; later calls return the cached provider
        // whatever context they pass.
        if (soundHelper == null)
            soundHelper = ReflectiveFieldProvider.getInstance(c);
        return soundHelper;
    }

    @Override
    protected CommonUtils getBillingConfig()
    {
        // Lazily created per activity instance, separately from the one MainActivity holds.
        if (analyticsHelper == null)
            analyticsHelper = new StringResourceTable();
        return analyticsHelper;
    }

    //Google play result code
    @Override
    protected int getOkButtonId()
    {
        return R.string.alertNeutralButton;
    }

    @Override
    protected int getPurchaseFailedMessageId()
    {
        return R.string.billingErrorAuthenticationFailed;
    }

    @Override
    protected int getConsumeFailedMessageId()
    {
        return R.string.billingErrorConsuming;
    }

    @Override
    protected int getPurchaseErrorMessageId()
    {
        return R.string.billingErrorUnknown;
    }

    @Override
    protected int getPayloadInvalidMessageId()
    {
        return R.string.billingErrorUnknownCancel;
    }

    @Override
    protected int getQueryErrorMessageId()
    {
        return R.string.billingQueryInventoryFailed;
    }

    @Override
    protected int getSetupFailedMessageId()
    {
        return R.string.billingSettingUp;
    }

    @Override
    protected int getAdFreeThanksMessageId()
    {
        return R.string.buyAdFreeThankYou;
    }

    @Override
    protected boolean isDebugMode()
    {
        return false;
    }

    @Override
    protected void onShareComplete()
    {
        // Sends the same "PlayActivity"/"share" event as MainActivity's onShareFinished.
        AnalyticsApplication.getInstance().sendEvent("PlayActivity", "share");
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_play;
    }

    @Override
    protected int getRootViewId()
    {
        return R.id.RootView;
    }

    @Override
    protected String getRewardedAdUnitId()
    {
        return "YOUR_REWARDED_AD_UNIT_ID";
    }

    @Override
    protected String getAdAppId()
    {
        return "YOUR_ADMOB_APP_ID";
    }

    @Override
    protected String getInterstitialAdUnitId()
    {
        return "YOUR_INTERSTITIAL_AD_UNIT_ID";
    }

    @Override
    protected void onPlayStopped()
    {
        // score is not declared in this class; its value at the moment play stops becomes the
        // event value, and getInstance must have been set by AnalyticsApplication's onCreate or
        // this call throws.
        AnalyticsApplication.getInstance().sendEventWithValue("Sound", "Played", score);
    }

    @Override
    protected void loadInternalAds()
    {
        // Passes the cyritro.com.learnAnimalSounds package with its icon and text;
        // addIfNotInstalled takes the package manager so it can check for that package.
        InternalAdInfo.addIfNotInstalled(getPackageManager(), "cyritro.com.learnAnimalSounds", R.drawable.icon_ad_learnanimalsounds, R.string.internal_ads_learnAnimalSounds);
    }

    @Override
    protected Class getNextActivityClass()
    {
        return MainActivity.class;
    }

}
