// Stand-in for the Purchase of Google's Play Billing v3 helper (com.solrerio.siaranku.com.util),
// because the helper classes are missing from the project and Google Play billing can't be reached
// here. Only IabHelper makes one, and only when a test has switched it to paid. It is unsigned:
// no key is made, so the signature is empty.
package com.solrerio.siaranku.com.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Purchase {

    private final String itemType;
    private final String orderId;
    private final String packageName;
    private final String sku;
    private final long purchaseTime;
    private final int purchaseState;
    private final String developerPayload;
    private final String token;
    private final String originalJson;
    private final String signature;

    Purchase(String itemType, String packageName, String sku, String developerPayload) {
        this.itemType = itemType;
        this.orderId = UUID.randomUUID().toString();
        this.packageName = packageName;
        this.sku = sku;
        this.purchaseTime = System.currentTimeMillis();
        this.purchaseState = 0;
        this.developerPayload = developerPayload;
        this.token = UUID.randomUUID().toString();
        this.signature = "";

        JSONObject json = new JSONObject();
        try {
            json.put("orderId", orderId);
            json.put("packageName", packageName);
            json.put("productId", sku);
            json.put("purchaseTime", purchaseTime);
            json.put("purchaseState", purchaseState);
            json.put("developerPayload", developerPayload);
            json.put("purchaseToken", token);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        this.originalJson = json.toString();
    }

    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }
}
