/*
 * Configures the QuizActivity base screen by overriding its hooks with this app's layout, view,
 * string, array and drawable resource IDs and its feature flags: ads on, test-device and debug
 * modes off. The base calls these hooks to find its views and texts. Help opens
 * PreferencesActivity and play opens PlayActivity. A finished share reports an analytics event
 * through AnalyticsApplication. The billing configuration is a StringResourceTable created on
 * first request and reused.
 */
package cyritro.com.learnMusicInstrument;

import app.billing.QuizActivity;
import sound.CommonUtils;
import cyritro.com.learnMusicInstrument.settings.StringResourceTable;

public class MainActivity extends QuizActivity
{
    /**
     * Null until the first getBillingConfig call, which creates it and keeps it for the activity's
     * lifetime.
     */
    CommonUtils analyticsHelper;

    @Override
    protected boolean isTestDeviceMode()
    {
        return false;
    }

    @Override
    protected boolean isDebugMode()
    {
        return false;
    }

    @Override
    protected Class getHelpClass()
    {
        // The help target is the preferences screen.
        return PreferencesActivity.class;
    }

    @Override
    protected Class getPlayClass()
    {
        return PlayActivity.class;
    }

    @Override
    protected boolean isAdsEnabled()
    {
        // With ads enabled, the banner is the view that getAdViewRes returns.
        return true;
    }

    @Override
    protected int getLayoutRes()
    {
        return R.layout.activity_main;
    }

    @Override
    protected int getAdViewRes()
    {
        return R.id.adView;
    }

    @Override
    protected int getQuestionButtonRes()
    {
        return R.id.preferencesButtonQuestion;
    }

    @Override
    protected int getHelpButtonRes()
    {
        return R.id.preferencesButton;
    }

    @Override
    protected int getAnswerButtonRes()
    {
        return R.id.preferencesButtonAnswer;
    }

    @Override
    protected int getDialogButtonRes()
    {
        // This returns the same string resource as getOkButtonId().
        return R.string.alertNeutralButton;
    }

    @Override
    protected int getPlayButtonRes()
    {
        return R.id.playToFindButton;
    }

    @Override
    protected int getLinkTextRes()
    {
        return R.id.privacyPolicy;
    }

    //Anwers
    @Override
    protected int getAnswerEntriesRes()
    {
        return R.array.pref_answer_type_entries;
    }

    @Override
    protected String getDefaultAnswerType()
    {
        // Both defaults, answer and question type, are the string "1", not an int.
        return "1";
    }

    @Override
    protected int getAnswerValuesRes()
    {
        return R.array.pref_answer_type_values;
    }

    @Override
    protected int getAnswerTitleRes()
    {
        return R.string.pref_answer_type_title;
    }

    //Question
    @Override
    protected int getQuestionEntriesRes()
    {
        return R.array.pref_question_type_entries;
    }

    @Override
    protected String getDefaultQuestionType()
    {
        return "1";
    }

    @Override
    protected int getQuestionValuesRes()
    {
        return R.array.pref_question_type_values;
    }

    @Override
    protected int getQuestionTitleRes()
    {
        return R.string.pref_question_type_title;
    }

    @Override
    protected int getShareButtonRes()
    {
        return R.id.shareButton;
    }

    @Override
    protected int getShareTitleRes()
    {
        return R.string.share_menu_item;
    }

    @Override
    protected void onShareFinished()
    {
        // Calls sendEvent on the result of AnalyticsApplication.getInstance, which throws
        // NullPointerException if that returns null, that is, before AnalyticsApplication's
        // onCreate has run.
        AnalyticsApplication.getInstance().sendEvent("PlayActivity", "share");
    }

    @Override
    protected CommonUtils getBillingConfig()
    {
        // Created lazily and reused, so each MainActivity instance has its own
        // StringResourceTable.
        if (analyticsHelper == null)
            analyticsHelper = new StringResourceTable();
        return analyticsHelper;
    }

    @Override
    protected int getScreenshotRes()
    {
        return R.drawable.screenshot;
    }

    //Google play result code
    @Override
    protected int getOkButtonId()
    {
        return R.string.alertNeutralButton;
    }

    /**
     * getOkButtonId through getAdFreeThanksMessageId supply billing dialog and error strings;
     * PlayActivity returns the same set.
     */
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
    protected int getProgressButtonRes()
    {
        // The progress button is the buy-ad-free button view.
        return R.id.buyAdFreeButton;
    }

    @Override
    protected int getRingerWarningRes()
    {
        return R.string.ringerIsOff;
    }
}
