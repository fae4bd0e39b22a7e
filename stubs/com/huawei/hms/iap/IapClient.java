// Stand-in for Huawei HMS Core (not served here): only the members this app calls.
// It pays nothing by itself: only the checkout page's returned Intent says what was bought.
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * Successful purchases are recorded in two static lists that stay aligned by index and are changed
 * only under the ownedData lock.
 */
public class IapClient {
    public static final String ACTION_CHECKOUT = "com.huawei.hms.iap.CHECKOUT";
    public static final String EXTRA_PRODUCT_ID = "productId";
    public static final String EXTRA_PRICE_TYPE = "priceType";
    public static final String EXTRA_DEVELOPER_PAYLOAD = "developerPayload";
    public static final String EXTRA_RETURN_CODE = "returnCode";
    public static final String EXTRA_PURCHASE_DATA = "inAppPurchaseData";
    public static final String EXTRA_DATA_SIGNATURE = "inAppDataSignature";

    // Purchases read as paid stay owned until consumed; this app never consumes them.
    private static final List<String> ownedData = new ArrayList<>();
    private static final List<String> ownedSignatures = new ArrayList<>();

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        Intent checkout = new Intent(ACTION_CHECKOUT);
        checkout.putExtra(EXTRA_PRODUCT_ID, req.getProductId());
        checkout.putExtra(EXTRA_PRICE_TYPE, req.getPriceType());
        checkout.putExtra(EXTRA_DEVELOPER_PAYLOAD, req.getDeveloperPayload());
        // This always succeeds, unlike HMS, whose purchase-intent task can fail.
        return new Task<>(new PurchaseIntentResult(new Status(0, "checkout", checkout)), null);
    }

    // No return code reads as cancelled.
    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        int returnCode = data.getIntExtra(EXTRA_RETURN_CODE, OrderStatusCode.ORDER_STATE_CANCEL);
        String purchaseData = data.getStringExtra(EXTRA_PURCHASE_DATA);
        String signature = data.getStringExtra(EXTRA_DATA_SIGNATURE);
        if (returnCode == OrderStatusCode.ORDER_STATE_SUCCESS) {
            synchronized (ownedData) {
                ownedData.add(purchaseData);
                ownedSignatures.add(signature);
            }
        }
        return new PurchaseResultInfo(returnCode, purchaseData, signature);
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        synchronized (ownedData) {
            // The request's price type is ignored, unlike HMS, which returns only purchases of
            // that type; copies of every recorded purchase come back.
            return new Task<>(new OwnedPurchasesResult(new ArrayList<>(ownedData), new ArrayList<>(ownedSignatures)), null);
        }
    }
}
