/*
 * Stand-in for the Play Store's billing service (the host's side of in-app billing), not rebuilt.
 * It answers as the store does for a user who has bought nothing: billing is supported, nothing is
 * owned, a purchase request comes back as canceled by the user, and consuming succeeds. Only a
 * test's own call to reportPurchase makes it list an owned purchase; it makes no key and signs nothing.
 */
package com.android.vending.billing;

import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class PlayStoreStandIn extends IInAppBillingService.Stub {
    private static final String TAG = "PlayStoreStandIn";
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;

    private final ArrayList<String> skus = new ArrayList<>();
    private final ArrayList<String> purchaseData = new ArrayList<>();
    private final ArrayList<String> signatures = new ArrayList<>();

    /**
     * For a test's own use: from now on getPurchases lists this purchase (JSON as INAPP_PURCHASE_DATA)
     * with the given signature, as given.
     */
    public synchronized void reportPurchase(String purchaseJson, String signature) {
        String sku;
        try {
            sku = new JSONObject(purchaseJson).optString("productId");
        } catch (JSONException e) {
            sku = "";
        }
        skus.add(sku);
        purchaseData.add(purchaseJson);
        signatures.add(signature);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        Log.d(TAG, "isBillingSupported(" + apiVersion + ", " + packageName + ", " + type + ") -> 0");
        return RESULT_OK;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Log.d(TAG, "getPurchases(" + apiVersion + ", " + packageName + ", " + type + ") -> " + skus.size() + " owned");
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        // Ignores type and continuationToken: the same owned list answers in-app and subscription
        // queries, in one page.
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(skus));
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(purchaseData));
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(signatures));
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Log.d(TAG, "getBuyIntent(" + apiVersion + ", " + packageName + ", " + sku + ", " + type + ") -> user canceled");
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        Log.d(TAG, "consumePurchase(" + apiVersion + ", " + packageName + ") -> 0");
        // The purchase stays listed afterwards, though the store drops consumed items.
        return RESULT_OK;
    }
}
