/*
 * Runs the app's billing screen under Robolectric against PlayStoreStandIn bound as the billing
 * service. It checks setup failures, inventory queries and purchase results through alerts, the
 * ad-free button and the ad view. install binds a given store to the BILLING intent, and start
 * launches the app and waits until BillingActivity has logged one finished inventory query.
 * answers counts those log lines to tell how many queries completed. assertAlert dismisses the
 * dialog it checks, so a later assertAlert passes only if a new dialog was shown.
 */
package cyritro.com.learnMusicInstrument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;

import com.android.vending.billing.PlayStoreStandIn;
import com.dd.processbutton.iml.ActionProcessButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.Signature;

@RunWith(RobolectricTestRunner.class)
public class BillingTest extends Host {
    /**
     * A well-formed purchase with a token; tests vary only the signature reported with it.
     */
    static final String ADFREE = "{\"productId\":\"adfree\",\"purchaseState\":0,\"purchaseToken\":\"t\"}";

    /** The stand-in, with the button's state seen while it is asked to sell, and optionally a buy screen. */
    static class Store extends PlayStoreStandIn {
        ActionProcessButton button;
        /**
         * Holds "progress enabled" as read when getBuyIntent is called, so a test sees the
         * button's state in the middle of a purchase; "50 false" means progress 50 and disabled.
         */
        String seen;
        boolean sells;

        @Override
        public Bundle getBuyIntent(int version, String pkg, String sku, String type, String payload) {
            seen = button.getProgress() + " " + button.isEnabled();
            // When not selling, the answer comes from PlayStoreStandIn;
            // buyAdFreeNotBoughtShowsErrorAndFreesButton expects that path to end in
            // billingErrorUnknown.
            if (!sells) {
                return super.getBuyIntent(version, pkg, sku, type, payload);
            }
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            // Returns a real PendingIntent so IabHelper can start it with
            // startIntentSenderForResult and the test can read the request code back.
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(),
                    0, new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }
    }

    static <T extends PlayStoreStandIn> T install(T store) {
        installPlayStore();
        // setupFailsWithoutBinderOrBillingSupport passes null here to drive setup with no binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(BILLING,
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), store);
        return store;
    }

    static long answers() {
        // Depends on BillingActivity logging this exact message once per finished query.
        return ShadowLog.getLogsForTag("BillingActivity").stream()
                .filter(log -> log.msg.equals("Query inventory finished.")).count();
    }

    static Activity start() throws Exception {
        Activity activity = launch().get();
        // Waiting for the first finished query ensures setup and the initial inventory query are
        // both done before a test acts.
        idleUntil(() -> answers() > 0);
        return activity;
    }

    static ActionProcessButton button(Activity activity) {
        return activity.findViewById(R.id.buyAdFreeButton);
    }

    static void assertNotAdFree(Activity activity) {
        assertTrue(button(activity).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
    }

    static void assertAlert(int message) {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(message), shadowOf(alert).getMessage().toString());
        alert.dismiss();
    }

    /** Signed with a key of this test's own, which is not the app's. */
    static String foreignSignature(String data) throws Exception {
        // A fresh 2048-bit key per call yields a well-formed signature that never matches the
        // app's key. NO_WRAP keeps it on one line.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(generator.generateKeyPair().getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }

    @Test
    public void startQueriesInventoryAndOffersAdFree() throws Exception {
        installPlayStore();
        Activity activity = start();
        // Exactly one query must follow start, with no alert and the ad still shown.
        assertEquals(1, answers());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNotAdFree(activity);
    }

    @Test
    public void buyAdFreeNotBoughtShowsErrorAndFreesButton() throws Exception {
        Store store = install(new Store());
        Activity activity = start();
        store.button = button(activity);
        store.button.performClick();
        // While the store is asked to sell, the button must already show progress 50 and be
        // disabled.
        assertEquals("50 false", store.seen);
        assertAlert(R.string.billingErrorUnknown);
        assertNotAdFree(activity);
    }

    @Test
    public void ownedPurchaseNotSignedByAppKeyIsRefused() throws Exception {
        PlayStoreStandIn store = installPlayStore();
        // Neither reported purchase may count: the query succeeds without an alert, and the user
        // stays not ad-free.
        store.reportPurchase(ADFREE, foreignSignature(ADFREE));
        store.reportPurchase(ADFREE, "====");
        Activity activity = start();
        assertEquals(1, answers());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNotAdFree(activity);
    }

    @Test
    public void noBillingServiceShowsSetupFailed() throws Exception {
        // No store is installed, so setup must fail with the setup alert.
        launch();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertAlert(R.string.billingSettingUp);
    }

    @Test
    public void purchasesUpdatedQueriesInventoryAgain() throws Exception {
        installPlayStore();
        Activity activity = start();
        // The broadcast must trigger a second inventory query.
        activity.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        idleUntil(() -> answers() > 1);
        assertEquals(2, answers());
    }

    @Test
    public void setupFailsWithoutBinderOrBillingSupport() throws Exception {
        Store unsupported = new Store() {
            @Override
            public int isBillingSupported(int version, String pkg, String type) {
                return 3;
            }
        };
        // Each case, a null binder and a service answering 3, must fail setup with an alert. No
        // inventory query may ever finish.
        for (Store store : new Store[] {null, unsupported}) {
            install(store);
            launch();
            idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertAlert(R.string.billingSettingUp);
        }
        assertEquals(0, answers());
    }

    @Test
    public void failedInventoryQueryShowsAlert() throws Exception {
        install(new Store() {
            @Override
            public Bundle getPurchases(int version, String pkg, String type, String token) {
                Bundle answer = super.getPurchases(version, pkg, type, token);
                // Answering 6 makes the inventory query fail, which must surface as the
                // query-failed alert.
                answer.putInt("RESPONSE_CODE", 6);
                return answer;
            }
        });
        start();
        assertAlert(R.string.billingQueryInventoryFailed);
    }

    @Test
    public void purchaseResultsOfItsRequestOnlyAndSignedByAppKeyOnly() throws Exception {
        Store store = install(new Store());
        store.sells = true;
        Activity activity = start();
        store.button = button(activity);
        store.button.performClick();
        // The request code the purchase flow used, read from the last intent sender the activity
        // started.
        int request = shadowOf(activity).getLastIntentSenderRequest().requestCode;

        // A result under a different code must be ignored: no alert, and the button stays disabled
        // because the purchase is still pending.
        shadowOf(activity).callOnActivityResult(request + 1, Activity.RESULT_OK, null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(store.button.isEnabled());

        Intent bought = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", ADFREE)
                .putExtra("INAPP_DATA_SIGNATURE", foreignSignature(ADFREE));
        shadowOf(activity).callOnActivityResult(request, Activity.RESULT_OK, bought);
        assertAlert(R.string.billingErrorUnknown);
        assertNotAdFree(activity);

        // A second purchase is started, then cancelled; cancelling must give the same alert and
        // leave the button usable.
        store.button.performClick();
        shadowOf(activity).callOnActivityResult(request, Activity.RESULT_CANCELED, null);
        assertAlert(R.string.billingErrorUnknown);
        assertNotAdFree(activity);
    }
}
