package app.broadcast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase as the billing service reports it (INAPP_PURCHASE_DATA), with its signature.
 */
public class Purchase {
    private final String json, signature, sku, developerPayload, token;
    private final int purchaseState;

    /**
     * Parses the purchase JSON; the signature is kept with the data it signs and is not checked here.
     */
    Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.json = jsonPurchaseInfo;
        this.signature = signature;
        JSONObject object = new JSONObject(this.json);

        this.sku = object.getString("productId");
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
