/*
 * Wraps one JSON product description: the constructor parses the text, throwing JSONException if
 * it is not valid JSON, and keeps the raw text for toString and the productId for getProductId.
 */
package app.broadcast;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails
{
    private final String productId, json;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        this.json = jsonSkuDetails;
        JSONObject object = new JSONObject(this.json);

        // optString returns a default instead of throwing when the key is absent, so a missing
        // productId does not fail construction.
        this.productId = object.optString("productId");
        object.optString("type");

        object.optString("price");
        object.optLong("price_amount_micros");
        object.optString("price_currency_code");

        object.optString("title");
        object.optString("description");
    }

    public String getProductId() {
        return productId;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + this.json;
    }
}
