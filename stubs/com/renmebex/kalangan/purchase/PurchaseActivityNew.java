// Stand-in for the billing screen: there is no store here, so it answers "not paid" unless a test says otherwise.
package com.renmebex.kalangan.purchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConstants;

/**
 * Billing stand-in. It finishes at once with RESULT_CANCELED. Only when a test has set
 * {@link #nextPurchasePaid} does it answer paid, once: RESULT_OK with successKey = true and
 * purchaseDataKey = {"data": "<sku extra>"}; the flag is cleared.
 */
public class PurchaseActivityNew extends Activity {

    /** For tests: the next purchase is answered as paid. Cleared when used. */
    public static boolean nextPurchasePaid = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (nextPurchasePaid) {
            nextPurchasePaid = false;
            String sku = getIntent().getStringExtra(AppConstants.IntentExtras.skuKey);
            JSONObject purchaseData = new JSONObject();
            try {
                purchaseData.put(AppConstants.ResponseKeys.dataKey, sku == null ? "" : sku);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            Intent data = new Intent();
            data.putExtra(AppConstants.IntentExtras.successKey, true);
            data.putExtra(AppConstants.IntentExtras.purchaseDataKey, purchaseData.toString());
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
