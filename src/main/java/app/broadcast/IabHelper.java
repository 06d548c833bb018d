/*
 * Wraps the bound billing service in a life cycle of setup, inventory queries, purchases and
 * consumption, and reports each outcome as an ErrorInfo. startSetup binds the service and sets
 * setupDone once isBillingSupported answers OK. Until then, and after dispose, readyService gives
 * null, so the query, purchase and consume calls report the not-ready failure. Queries and
 * consumption take the service reference on the calling thread, run the remote call on a new
 * thread, and post the result through postToListener, which drops it if the helper was disposed
 * meanwhile. A purchase takes two calls: launchPurchaseFlow stores the request code and listener,
 * and handleActivityResult, fed from the activity, takes and clears them. Purchase data counts
 * only after verifySignature checks it against the app's key.
 */
package app.broadcast;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the Play Store's in-app billing service (API version 3) for "inapp" items.
 * Every listener is called on the main thread; the async calls do the service call on a
 * background thread and post the result to the main looper.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";

    /**
     * Passed both to isBillingSupported and to every service call, so setup checks the same
     * version the later calls use.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    // Billing API response codes used here.
    private static final int RESULT_OK = 0;
    /**
     * Also reported by startSetup when no service resolves, when binding fails, and when the
     * binder is null, not only when the service itself answers 3.
     */
    private static final int RESULT_BILLING_UNAVAILABLE = 3;

    // The helper's own failures.
    private static final int ERROR_REMOTE = -1001;
    private static final int ERROR_BAD_RESPONSE = -1002;
    /**
     * Raised only for a purchase result. Inventory entries whose signature fails are skipped
     * instead of failing the query.
     */
    private static final int ERROR_VERIFICATION = -1003;
    private static final int ERROR_SEND_INTENT = -1004;
    private static final int ERROR_USER_CANCELED = -1005;
    private static final int ERROR_UNKNOWN_RESULT = -1006;
    private static final int ERROR_NOT_READY = -1007;

    /**
     * Indexed by service response code, so describe only uses it for codes 0 to 8. For example,
     * index 6 gives "Error".
     */
    private static final String[] RESPONSE_TEXTS = {"OK", "User canceled", "Service unavailable",
            "Billing unavailable", "Item unavailable", "Developer error", "Error",
            "Item already owned", "Item not owned"};

    private final Context context;
    private final String publicKey;
    /**
     * Bound to the main looper, so listeners run on the main thread even when the helper is built
     * or called elsewhere.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debugLogging;
    /**
     * Set only after isBillingSupported answers OK. It also tells a reconnection apart from the
     * first connection.
     */
    private boolean setupDone;
    /**
     * Nothing resets this, so a disposed helper cannot be set up again; startSetup refuses it.
     */
    private boolean disposed;
    /**
     * Replaced on each connection and nulled on disconnection or dispose. The async calls keep
     * their own copy, so a disconnection does not null the reference in the middle of a call.
     */
    private IInAppBillingService service;
    private ServiceConnection connection;
    /**
     * Holds one pending purchase. A second launchPurchaseFlow before the result arrives overwrites
     * the first one's request code and listener.
     */
    private int purchaseRequestCode;
    private PurchaseFinishedListener purchaseListener;

    /**
     * @param base64PublicKey the app's Base64 X.509 RSA key that signs its purchases
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        // Keeps the application context when there is one, so the helper does not hold on to an
        // activity passed as ctx.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        publicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    /**
     * Binds the billing service and checks that it supports version 3 for in-app items.
     */
    public void startSetup(final SetupFinishedListener listener) {
        // A non-null connection means a bind is in progress or done; without this check a second
        // call would bind a second time.
        if (disposed || connection != null) {
            onMain(() -> listener.onSetupFinished(new ErrorInfo(ERROR_NOT_READY, "Setup already started or helper disposed.")));
            return;
        }
        logDebug("Starting in-app billing setup.");
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Pins the package, so only the Play Store's service can match the action.
        intent.setPackage("com.android.vending");
        // Resolving first lets a device without the service fail at once with code 3 instead of
        // attempting a bind.
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services == null || services.isEmpty()) {
            onMain(() -> listener.onSetupFinished(new ErrorInfo(RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.")));
            return;
        }
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection that arrives after dispose is ignored, so no listener runs and the
                // disposed helper gets no service.
                if (disposed) {
                    return;
                }
                service = IInAppBillingService.Stub.asInterface(binder);
                // When the system reconnects the same binding after a disconnect, only the service
                // reference is refreshed and the listener is not called again. If the first check
                // failed, setupDone is still false, so a reconnection reruns the check and calls
                // the listener again.
                if (setupDone) {
                    logDebug("Billing service reconnected.");
                    return;
                }
                logDebug("Billing service connected.");
                ErrorInfo result;
                try {
                    // Runs on the main thread, where onServiceConnected is delivered, so this
                    // remote call blocks it briefly.
                    checkBillingSupported();
                    setupDone = true;
                    result = new ErrorInfo(RESULT_OK, "Setup successful.");
                } catch (AppException e) {
                    result = e.getError();
                }
                logDebug("Setup finished: " + result);
                listener.onSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                service = null;
            }
        };
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            // Clearing the connection lets startSetup be tried again after a failed bind.
            connection = null;
            onMain(() -> listener.onSetupFinished(new ErrorInfo(RESULT_BILLING_UNAVAILABLE, "Billing service could not be bound.")));
        }
    }

    private void checkBillingSupported() throws AppException {
        // The service is null when asInterface was handed a null binder.
        if (service == null) {
            throw new AppException(RESULT_BILLING_UNAVAILABLE, "Billing service bound without a binder.");
        }
        int response;
        try {
            response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
        } catch (RemoteException e) {
            throw new AppException(ERROR_REMOTE, "RemoteException while setting up billing.", e);
        }
        if (response != RESULT_OK) {
            // Any answer other than OK fails setup with the service's own code. For example, 3
            // gives "Billing v3 not supported: 3 (Billing unavailable)".
            throw new AppException(response, "Billing v3 not supported: " + describe(response));
        }
    }

    /**
     * Asks the service for the owned in-app items; purchases whose signature fails are left out.
     * The inventory handed to the listener is null when the query failed.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // Read on the calling thread before the worker starts, so the worker never touches the
        // shared field.
        final IInAppBillingService svc = readyService();
        if (svc == null) {
            onMain(() -> listener.onQueryInventoryFinished(notReady(), null));
            return;
        }
        new Thread(() -> {
            Inventory inventory = new Inventory();
            ErrorInfo result;
            try {
                queryPurchases(svc, inventory);
                result = new ErrorInfo(RESULT_OK, "Inventory refresh successful.");
            } catch (AppException e) {
                result = e.getError();
                // A partial inventory is thrown away, so on any failure the listener gets null
                // rather than a half-filled one.
                inventory = null;
            }
            final ErrorInfo finalResult = result;
            final Inventory finalInventory = inventory;
            postToListener(() -> listener.onQueryInventoryFinished(finalResult, finalInventory));
        }, "IabHelper-query").start();
    }

    private void queryPurchases(IInAppBillingService svc, Inventory inventory) throws AppException {
        // A null token asks for the first page. The loop runs again while an answer carries a
        // non-empty token, adding each page to the same inventory.
        String continuationToken = null;
        do {
            logDebug("Calling getPurchases, continuation token: " + continuationToken);
            Bundle owned;
            try {
                owned = svc.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
            } catch (RemoteException e) {
                throw new AppException(ERROR_REMOTE, "RemoteException while querying purchases.", e);
            }
            if (owned == null) {
                throw new AppException(ERROR_BAD_RESPONSE, "getPurchases returned no bundle.");
            }
            int response = responseCode(owned);
            if (response != RESULT_OK) {
                throw new AppException(response, "getPurchases failed: " + describe(response));
            }
            ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The two lists pair by index, so a missing list or a length mismatch fails the whole
            // query.
            if (dataList == null || signatureList == null || dataList.size() != signatureList.size()) {
                throw new AppException(ERROR_BAD_RESPONSE, "getPurchases returned incomplete purchase lists.");
            }
            for (int i = 0; i < dataList.size(); i++) {
                String data = dataList.get(i);
                String signature = signatureList.get(i);
                // One bad signature skips only that entry; the rest of the page is still read.
                if (!verifySignature(data, signature)) {
                    Log.w(TAG, "Purchase signature verification failed; not adding it: " + data);
                    continue;
                }
                try {
                    // Inventory keys by sku, so a later entry with the same sku replaces an
                    // earlier one. A verified entry that fails to parse fails the whole query.
                    inventory.addPurchase(new Purchase(data));
                } catch (JSONException e) {
                    throw new AppException(ERROR_BAD_RESPONSE, "Failed to parse purchase data.", e);
                }
            }
            continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continuationToken));
    }

    /**
     * Starts the store's buy screen for the sku; the result comes back through
     * handleActivityResult, or the listener gets a failure right away.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   final PurchaseFinishedListener listener, String payload) {
        // Every failure below is funneled into the single catch at the end and reported to the
        // listener.
        try {
            IInAppBillingService svc = readyService();
            if (svc == null) {
                throw new AppException(notReady());
            }
            logDebug("Constructing buy intent for " + sku);
            Bundle buy;
            try {
                buy = svc.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, payload);
            } catch (RemoteException e) {
                throw new AppException(ERROR_REMOTE, "RemoteException while starting purchase flow.", e);
            }
            if (buy == null) {
                throw new AppException(ERROR_BAD_RESPONSE, "getBuyIntent returned no bundle.");
            }
            int response = responseCode(buy);
            if (response != RESULT_OK) {
                throw new AppException(response, "Unable to buy item: " + describe(response));
            }
            PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
            if (pendingIntent == null) {
                throw new AppException(ERROR_BAD_RESPONSE, "getBuyIntent returned no BUY_INTENT.");
            }
            // Stored only once the buy intent is ready, so a failure before this point leaves any
            // earlier pending purchase untouched.
            purchaseRequestCode = requestCode;
            purchaseListener = listener;
            logDebug("Launching buy intent for " + sku + ", request code " + requestCode);
            try {
                // Passes an empty fill-in intent and zero flags; the store's answer comes back to
                // the activity under requestCode.
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                // Cleared so that a later activity result with the same request code is not taken
                // for this failed launch.
                purchaseListener = null;
                throw new AppException(ERROR_SEND_INTENT, "Failed to send the buy intent.", e);
            }
        } catch (AppException e) {
            Log.e(TAG, "Purchase flow failed: " + e.getError());
            // onMain runs at once when called on the main thread, so the listener may run before
            // launchPurchaseFlow returns.
            onMain(() -> listener.onPurchaseFinished(e.getError(), null));
        }
    }

    /**
     * Hand the activity's result here; returns false when it is not the purchase flow's result.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-matching code, or no pending purchase, returns false so the activity can handle
        // the result itself.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        final PurchaseFinishedListener listener = purchaseListener;
        // Cleared before the result is read, so each purchase result reaches its listener exactly
        // once.
        purchaseListener = null;
        Purchase purchase = null;
        ErrorInfo result;
        try {
            purchase = readPurchaseResult(resultCode, data);
            result = new ErrorInfo(RESULT_OK, "Purchase successful.");
        } catch (AppException e) {
            result = e.getError();
        }
        logDebug("Purchase finished: " + result);
        final ErrorInfo finalResult = result;
        final Purchase finalPurchase = purchase;
        // Uses onMain, not postToListener. After dispose, purchaseListener is null, so the check
        // above already rejects late results.
        onMain(() -> listener.onPurchaseFinished(finalResult, finalPurchase));
        return true;
    }

    private Purchase readPurchaseResult(int resultCode, Intent data) throws AppException {
        // Read first so the cancel message can include the code. Missing extras count as OK (0).
        int response = responseCode(data == null ? null : data.getExtras());
        // Cancellation is checked before the response code. For example, RESULT_CANCELED with
        // response 1 gives ERROR_USER_CANCELED and "Purchase canceled, response 1 (User
        // canceled)".
        if (resultCode == Activity.RESULT_CANCELED) {
            throw new AppException(ERROR_USER_CANCELED, "Purchase canceled, response " + describe(response));
        }
        if (resultCode != Activity.RESULT_OK) {
            throw new AppException(ERROR_UNKNOWN_RESULT, "Unknown purchase result code " + resultCode);
        }
        // RESULT_OK with a non-zero response still fails, carrying the service's code.
        if (response != RESULT_OK) {
            throw new AppException(response, "Purchase failed: " + describe(response));
        }
        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
        if (purchaseData == null || signature == null) {
            throw new AppException(ERROR_BAD_RESPONSE, "Purchase result lacks data or signature.");
        }
        Purchase purchase;
        try {
            // Parsed before verification so the verification message can name the sku. Unparsable
            // data is reported as a bad response, not as a verification failure.
            purchase = new Purchase(purchaseData);
        } catch (JSONException e) {
            throw new AppException(ERROR_BAD_RESPONSE, "Failed to parse purchase data.", e);
        }
        if (!verifySignature(purchaseData, signature)) {
            throw new AppException(ERROR_VERIFICATION, "Signature verification failed for sku " + purchase.getSku());
        }
        return purchase;
    }

    /**
     * Consumes the purchase (the user no longer owns it).
     */
    public void consumeAsync(final Purchase purchase, final ConsumeFinishedListener listener) {
        // As in queryInventoryAsync, the service is read here so the worker uses a stable
        // reference.
        final IInAppBillingService svc = readyService();
        if (svc == null) {
            onMain(() -> listener.onConsumeFinished(purchase, notReady()));
            return;
        }
        new Thread(() -> {
            ErrorInfo result;
            try {
                consume(svc, purchase);
                result = new ErrorInfo(RESULT_OK, "Consumed sku " + purchase.getSku());
            } catch (AppException e) {
                result = e.getError();
            }
            final ErrorInfo finalResult = result;
            postToListener(() -> listener.onConsumeFinished(purchase, finalResult));
        }, "IabHelper-consume").start();
    }

    private void consume(IInAppBillingService svc, Purchase purchase) throws AppException {
        String token = purchase.getToken();
        // Purchase gives an empty token when the JSON lacks one, so such a purchase fails here
        // before any remote call.
        if (TextUtils.isEmpty(token)) {
            throw new AppException(ERROR_BAD_RESPONSE, "No purchase token for sku " + purchase.getSku());
        }
        logDebug("Consuming sku " + purchase.getSku());
        int response;
        try {
            response = svc.consumePurchase(API_VERSION, context.getPackageName(), token);
        } catch (RemoteException e) {
            throw new AppException(ERROR_REMOTE, "RemoteException while consuming sku " + purchase.getSku(), e);
        }
        if (response != RESULT_OK) {
            throw new AppException(response, "Error consuming sku " + purchase.getSku() + ": " + describe(response));
        }
    }

    /**
     * Unbinds the service; no listener is called after this.
     */
    public void dispose() {
        logDebug("Disposing.");
        // Set first, so results already posted by workers and connections that arrive late are
        // dropped.
        disposed = true;
        setupDone = false;
        if (connection != null) {
            try {
                // unbindService throws IllegalArgumentException for a connection the system does
                // not hold bound; that is logged and ignored.
                context.unbindService(connection);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "Billing service was not bound: " + e);
            }
            connection = null;
        }
        service = null;
        purchaseListener = null;
    }

    /**
     * True only when the data's signature verifies with the app's key; a missing or bad key,
     * data or signature never verifies.
     */
    private boolean verifySignature(String data, String signature) {
        if (TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(data) || TextUtils.isEmpty(signature)) {
            Log.w(TAG, "Cannot verify purchase: key, data or signature missing.");
            return false;
        }
        try {
            // The key is decoded on every call. Malformed Base64 throws IllegalArgumentException,
            // which the catch turns into false.
            byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            // Verifies over the UTF-8 bytes of the string exactly as received, so the caller must
            // pass the raw data, not a re-serialized form.
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(data.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.w(TAG, "Purchase signature verification error: " + e);
            return false;
        }
    }

    private IInAppBillingService readyService() {
        // Null before setup completes, after dispose, and while disconnected; callers treat null
        // as not ready.
        return setupDone && !disposed ? service : null;
    }

    private static ErrorInfo notReady() {
        return new ErrorInfo(ERROR_NOT_READY, "Billing is not set up.");
    }

    /**
     * The RESPONSE_CODE of a service answer; an answer without one means OK.
     */
    private static int responseCode(Bundle bundle) throws AppException {
        // Uses the untyped get because the code may arrive as an Integer or a Long.
        Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
        if (code == null) {
            return RESULT_OK;
        }
        if (code instanceof Integer || code instanceof Long) {
            // A Long is narrowed with intValue.
            return ((Number) code).intValue();
        }
        throw new AppException(ERROR_BAD_RESPONSE, "Unexpected RESPONSE_CODE type: " + code.getClass().getName());
    }

    private static String describe(int code) {
        // For example, 4 gives "4 (Item unavailable)", while -1005 or 9 gives just the number.
        return code >= 0 && code < RESPONSE_TEXTS.length ? code + " (" + RESPONSE_TEXTS[code] + ")" : String.valueOf(code);
    }

    private void onMain(Runnable r) {
        // Runs inline on the main thread, so results found there are delivered synchronously;
        // otherwise the result is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    private void postToListener(final Runnable r) {
        mainHandler.post(() -> {
            // Checked when the posted runnable runs, not when it is posted, so a worker result
            // that lands after dispose is dropped.
            if (disposed) {
                logDebug("Helper disposed; result dropped.");
                return;
            }
            r.run();
        });
    }

    private void logDebug(String msg) {
        if (debugLogging) {
            Log.d(TAG, msg);
        }
    }

    public interface SetupFinishedListener {
        void onSetupFinished(ErrorInfo result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(ErrorInfo result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(ErrorInfo result, Purchase purchase);
    }

    public interface ConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, ErrorInfo result);
    }
}
