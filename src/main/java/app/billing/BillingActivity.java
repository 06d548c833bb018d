/*
 * Base activity that sells an ad-free upgrade through in-app billing and keeps the adFree flag in
 * step with it. onCreate restores the flag from saved state or the launching intent, then
 * startBillingSetup creates the IabHelper. When setup succeeds it registers a CallbackReceiver for
 * purchase-update broadcasts and queries inventory. Inventory, purchase and consume results each
 * arrive on a listener field, set adFree where they decide it, and call the subclass's updateUi.
 * Subclasses supply message resource ids, wait-screen handling and billing config; onDestroy
 * disposes and nulls the helper, which the listeners check before acting.
 */
package app.billing;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import app.broadcast.CallbackReceiver;
import app.broadcast.ErrorInfo;
import app.broadcast.IabHelper;
import app.broadcast.Inventory;
import app.broadcast.Purchase;

import com.google.android.gms.ads.AdView;

import sound.CommonUtils;
import sound.DeviceIdHelper;

public abstract class BillingActivity extends android.support.v7.app.AppCompatActivity implements CallbackReceiver.Listener {
    /**
     * Read by subclasses through isAdFree; onCreate gives it a first value, and inventory and
     * purchase results overwrite it later.
     */
    protected boolean adFree;
    protected AdView adView;
    /**
     * Created and registered only after billing setup succeeds, so it stays null when setup fails;
     * onDestroy unregisters it only when it is non-null.
     */
    CallbackReceiver receiver;
    /**
     * Called when consumeAsync finishes. updateUi runs after both success and failure, so the UI
     * refreshes even when consumption fails; a null helper means the activity was destroyed, so
     * nothing is shown.
     */
    IabHelper.ConsumeFinishedListener consumeListener = new IabHelper.ConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, ErrorInfo result) {
            Log.d("BillingActivity", "Consumption finished. Purchase: " + purchase + ", result: " + result);
            if (BillingActivity.this.helper == null) {
                Log.d("BillingActivity", "mHelper is null");
                return;
            }
            if (result.isSuccess()) {
                Log.d("BillingActivity", "Consumption successful. Provisioning.");
            } else {
                BillingActivity.this.showError(BillingActivity.this.getApplicationContext().getResources().getString(BillingActivity.this.getConsumeFailedMessageId()), result);
            }
            BillingActivity.this.updateUi();
            Log.d("BillingActivity", "End consumption flow.");
        }
    };
    /**
     * Null until startBillingSetup runs and again after onDestroy; the three listener fields and
     * onActivityResult return early when it is null.
     */
    IabHelper helper;
    /**
     * Runs after setup and after each purchase-update broadcast. A failure shows the query error
     * and leaves adFree unchanged; otherwise adFree is recomputed from the "adfree" purchase, so a
     * missing purchase clears it even if onCreate restored true.
     */
    IabHelper.QueryInventoryFinishedListener queryInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(ErrorInfo result, Inventory inventory) {
            Log.d("BillingActivity", "Query inventory finished.");
            if (BillingActivity.this.helper == null) {
                return;
            }
            if (result.isFailure()) {
                BillingActivity.this.showError(BillingActivity.this.getApplicationContext().getResources().getString(BillingActivity.this.getQueryErrorMessageId()), result);
                return;
            }
            Log.d("BillingActivity", "Query inventory was successful.");
            Purchase adFreePurchase = inventory.getPurchase("adfree");
            if (adFreePurchase != null) {
                // State 0 is logged as a good purchase and adFree takes verifyDeveloperPayload's
                // answer; states 1 and 2 are logged as cancel and refund and clear it; any other
                // state leaves adFree as it was.
                if (adFreePurchase.getPurchaseState() == 0) {
                    BillingActivity.this.adFree = BillingActivity.this.verifyDeveloperPayload(adFreePurchase);
                    Log.d("BillingActivity", "Purchase OK -> verifyDeveloperPayload ? : " + BillingActivity.this.adFree);
                    if (!BillingActivity.this.adFree) {
                        Log.d("BillingActivity", "Purchase OK -> invalid verifyDeveloperPayload -> cancel purchase");
                        BillingActivity.this.helper.consumeAsync(adFreePurchase, BillingActivity.this.consumeListener);
                        BillingActivity.this.showError(BillingActivity.this.getApplicationContext().getResources().getString(BillingActivity.this.getPayloadInvalidMessageId()), result);
                    }
                } else if (adFreePurchase.getPurchaseState() == 1) {
                    Log.d("BillingActivity", "Purchase canceled");
                    BillingActivity.this.adFree = false;
                } else if (adFreePurchase.getPurchaseState() == 2) {
                    Log.d("BillingActivity", "Purchase refund");
                    BillingActivity.this.adFree = false;
                }
            } else {
                BillingActivity.this.adFree = false;
            }
            Log.d("BillingActivity", "User is " + (BillingActivity.this.adFree ? "ADFREE" : "NOT ADFREE"));
            // Reached on every successful query path, including when no purchase exists.
            BillingActivity.this.updateUi();
            Log.d("BillingActivity", "Initial inventory query finished; enabling main UI.");
        }
    };
    /**
     * Receives the outcome of launchPurchaseFlow, delivered through onActivityResult. Only the
     * failure paths call setWaitScreen(-1); a successful purchase calls updateUi instead, and only
     * when its sku is "adfree".
     */
    IabHelper.PurchaseFinishedListener purchaseListener = new IabHelper.PurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(ErrorInfo result, Purchase purchase) {
            Log.d("BillingActivity", "Purchase finished: " + result + ", purchase: " + purchase);
            if (BillingActivity.this.helper == null) {
                return;
            }
            if (result.isFailure()) {
                BillingActivity.this.showError(BillingActivity.this.getApplicationContext().getResources().getString(BillingActivity.this.getPurchaseErrorMessageId()), result);
                BillingActivity.this.setWaitScreen(-1);
            } else if (BillingActivity.this.verifyDeveloperPayload(purchase)) {
                Log.d("BillingActivity", "Purchase successful.");
                if (purchase.getSku().equals("adfree")) {
                    Log.d("BillingActivity", "Purchase is adFree upgrade. Congratulating user. ");
                    BillingActivity.this.showAlert(BillingActivity.this.getApplicationContext().getResources().getString(BillingActivity.this.getAdFreeThanksMessageId()));
                    BillingActivity.this.adFree = true;
                    BillingActivity.this.updateUi();
                }
            } else {
                BillingActivity.this.showError(BillingActivity.this.getApplicationContext().getResources().getString(BillingActivity.this.getPurchaseFailedMessageId()), result);
                BillingActivity.this.setWaitScreen(-1);
            }
        }
    };
    /**
     * Static, so it is derived once per process and reused by later instances of any subclass.
     */
    static String publicKey;
    private static final String TAG = "BillingActivity";

    protected BillingActivity() {
        adFree = false;
    }

    protected abstract int getConsumeFailedMessageId();

    protected abstract int getAdFreeThanksMessageId();

    protected abstract int getPayloadInvalidMessageId();

    protected abstract int getPurchaseFailedMessageId();

    protected abstract int getPurchaseErrorMessageId();

    protected abstract void updateUi();

    /**
     * Called with 50 when a purchase starts and with -1 when a purchase fails; what those values
     * do is left to the subclass.
     */
    protected abstract void setWaitScreen(int progress);

    protected abstract int getOkButtonId();

    /**
     * When true, a failed setup is not shown to the user.
     */
    protected abstract boolean isDebugMode();

    protected AdView getAdView() {
        return this.adView;
    }

    protected abstract int getSetupFailedMessageId();

    protected abstract int getQueryErrorMessageId();

    /**
     * Supplies the labels from which startBillingSetup derives publicKey.
     */
    protected abstract CommonUtils getBillingConfig();

    /**
     * Builds a dialog with one neutral button, labelled by getOkButtonId, whose null listener just
     * dismisses it.
     */
    protected void showAlert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton(this.getOkButtonId(), null);
        Log.d("BillingActivity", "Showing alert dialog: " + message);
        bld.create().show();
    }

    /**
     * Logs the billing result at error level but shows only the message to the user.
     */
    protected void showError(String message, ErrorInfo result) {
        Log.e("BillingActivity", "**** Error: " + message + ", result : " + result);
        this.showAlert(message);
    }

    protected boolean isAdFree() {
        return this.adFree;
    }

    protected void onBuyAdFreeClicked() {
        Log.d("BillingActivity", "Buy adFree button clicked.");
        Log.d("BillingActivity", "Launching purchase flow for adFree.");
        // Runs before the helper null check, so the wait screen is set even when no purchase flow
        // starts.
        this.setWaitScreen(50);

        // The device id travels as the developer payload; verifyDeveloperPayload later compares
        // returned purchases against the same id.
        String payload = DeviceIdHelper.getDeviceId2(getApplicationContext());
        Log.d(TAG, "onBuyAdFreeButtonClicked() : payload : " + payload);
        if (this.helper == null) {
            Log.d("BillingActivity", "mHelper is null");
            return;
        }
        // The outcome comes back through onActivityResult, which hands it to the helper so it
        // reaches purchaseListener.
        this.helper.launchPurchaseFlow(this, "adfree", 10001, this.purchaseListener, payload);
    }

    protected void startBillingSetup() {
        Log.d("BillingActivity", "Creating IAB helper.");
        CommonUtils config = this.getBillingConfig();
        // Only the first call in the process derives the key: the joined getLabels() and
        // getLabel() are combined by CommonUtils.decodeXor.
        if (publicKey == null) {
            String label = CommonUtils.concat(config.getLabels());
            String noise = config.getLabel();
            publicKey = CommonUtils.decodeXor(label, noise);
        }

        helper = new IabHelper(this, publicKey);
        helper.enableDebugLogging(true);
        Log.d("BillingActivity", "Starting setup.");
        // Setup finishes asynchronously. The receiver is registered and inventory queried only on
        // success with a live helper, so after a failed setup adFree keeps its onCreate value.
        helper.startSetup(new IabHelper.SetupFinishedListener() {
            @Override
            public void onSetupFinished(ErrorInfo result) {
                Log.d("BillingActivity", "Setup finished.");
                if (!result.isSuccess()) {
                    if (!BillingActivity.this.isDebugMode()) {
                        BillingActivity.this.showError(BillingActivity.this.getApplicationContext().getResources().getString(BillingActivity.this.getSetupFailedMessageId()), result);
                    }
                } else if (BillingActivity.this.helper == null) {
                } else {
                    // Purchase-update broadcasts reach onReceived, which queries inventory again.
                    BillingActivity.this.receiver = new CallbackReceiver(BillingActivity.this);
                    IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                    BillingActivity.this.registerReceiver(BillingActivity.this.receiver, filter);
                    Log.d("BillingActivity", "Setup successful. Querying inventory.");
                    BillingActivity.this.helper.queryInventoryAsync(BillingActivity.this.queryInventoryListener);
                }
            }
        });
    }

    protected void setAdView(AdView adView) {
        this.adView = adView;
    }

    // A payload mismatch is only logged; the purchase is still accepted.
    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        // Same device id that onBuyAdFreeClicked sends as the payload.
        String userId = DeviceIdHelper.getDeviceId2(getApplicationContext());
        if (!userId.equals(payload)) {
            Log.w("BillingActivity", "verifyDeveloperPayload false ! : deviceId:" + userId + ", payload:" + payload);
        }
        return true;
    }

    /**
     * The receiver is registered only after successful setup and unregistered in onDestroy before
     * the helper is nulled, so helper is set while broadcasts can arrive.
     */
    @Override
    public void onReceived() {
        Log.d("BillingActivity", "Received broadcast notification. Querying inventory.");
        helper.queryInventoryAsync(queryInventoryListener);
    }

    /**
     * Returns without calling super when helper is null; otherwise only results the helper does
     * not claim go to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("BillingActivity", "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        if (helper == null) {
            return;
        }
        if (!this.helper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d("BillingActivity", "onActivityResult handled by IABUtil.");
        }
    }

    /**
     * The intent extra is applied after saved state, so it wins: saved true with extra false gives
     * false. Both values hold only until the post-setup inventory query recomputes adFree.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("BillingActivity", "onCreate.");
        if (savedInstanceState != null) {
            this.adFree = savedInstanceState.getBoolean("adfree", false);
        }

        if (this.getIntent().hasExtra("adfree")) {
            this.adFree = this.getIntent().getBooleanExtra("adfree", false);
        }

        startBillingSetup();
    }

    /**
     * Nulling helper after dispose makes any late billing callback stop at its null check.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("BillingActivity", "onDestroy");
        if (this.receiver != null) {
            this.unregisterReceiver(this.receiver);
        }
        Log.d("BillingActivity", "Destroying helper.");
        if (this.helper != null) {
            this.helper.dispose();
            this.helper = null;
        }

    }
}
