/*
 * Parses one purchase's JSON into its sku, state, developer payload and token, keeping the raw
 * text for toString.
 */
package app.broadcast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase as the billing service reports it (INAPP_PURCHASE_DATA).
 */
public class Purchase {
    private final String json, sku, developerPayload, token;
    private final int purchaseState;

    /**
     * Parses the purchase JSON; IabHelper checks its signature.
     */
    Purchase(String jsonPurchaseInfo) throws JSONException {
        this.json = jsonPurchaseInfo;
        JSONObject object = new JSONObject(this.json);

        // Only the sku is required: a missing productId throws JSONException, which IabHelper
        // reports as a bad response.
        this.sku = object.getString("productId");
        // The optional fields default to 0 or an empty string when absent. consume relies on the
        // empty token to refuse a purchase that has none.
        this.purchaseState = object.optInt("purchaseState");
        this.developerPayload = object.optString("developerPayload");
        this.token = object.optString("purchaseToken");
    }

    public String getSku() {
        return sku;
    }

    /**
     * 0 = purchased, 1 = canceled, 2 = refunded.
     */
    public int getPurchaseState() {
        return purchaseState;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "Purchase:" + this.json;
    }
}
