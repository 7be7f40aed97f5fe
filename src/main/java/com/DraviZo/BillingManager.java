/*
 * Wraps the Play Billing client for one-time ("inapp") products. connect builds the client and
 * starts the service connection. queryProducts loads product details into skuDetailsMap and checks
 * owned purchases, buyItem launches a purchase flow, and the purchases-updated listener
 * acknowledges completed purchases. Two volatile states track progress: connectionState for the
 * service and productState for the product load. Setup is asynchronous, so the call that starts it
 * returns false, and its setup callback re-runs queryProducts once the client is ready; results
 * reach the app only through BillingListener callbacks.
 */
package com.DraviZo;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Helper class to manage billing and in-app purchases through Google Play Billing.
 * Connects the billing client, queries product details and owned purchases,
 * launches purchase flows and acknowledges completed purchases.
 */
public class BillingManager {


    /**
     * Tag shared by destroy and logResult, the two places here that write to Log.d.
     */
    private static final String LOG_TAG = "@@@@INAPPv4";


    // --------------------------
    // Listener and State Classes
    // --------------------------

    public interface BillingListener {
        void onPurchased(); // a purchase is owned or was acknowledged.
        void onProductsLoaded(); // product details are available.
        boolean isPurchased(); // if true, owned purchases are not queried.
        void onItemPurchased(String sku); // a purchase of this product was acknowledged.
    }

    /**
     * UNINITIALIZED means work may start, INITIALIZING that an asynchronous request is pending,
     * READY success and ERROR failure.
     */
    private enum BillingState {UNINITIALIZED, INITIALIZING, READY, ERROR}


    // -----------------------------
    // Fields.
    // -----------------------------
    private final Activity activity;
    private final BillingListener listener;
    private BillingClient billingClient;
    /**
     * Written by synchronized methods and by billing callbacks; volatile so each reader sees the
     * latest value.
     */
    private volatile BillingState connectionState = BillingState.UNINITIALIZED;
    /**
     * Nothing in this class sets productState back to UNINITIALIZED, so product details are
     * requested at most once per instance.
     */
    private volatile BillingState productState = BillingState.UNINITIALIZED;
    private String pendingPayload = "";

    /**
     * Null until the first successful details response, then replaced as a whole and keyed by
     * SkuDetails.getSku; buyItem looks products up here.
     */
    Map<String, SkuDetails> skuDetailsMap;


    /**
     * Only stores its arguments; no billing client exists until connect runs.
     */
    public BillingManager(Activity activity, BillingListener listener) {
        this.activity = activity;
        this.listener = listener;
    }


    /**
     * @return true when the billing client is connected and the product details are loaded.
     */
    public synchronized boolean isProductsReady() {
        // Calling ensureConnected here may start a connection as a side effect; while setup is
        // pending the result is false.
        return (ensureConnected() && skuDetailsMap != null && productState == BillingState.READY);
    }


    public synchronized void destroy() {
        try {
            if (billingClient != null) {
                billingClient.endConnection();
            }
            billingClient = null;
            // Resetting to UNINITIALIZED makes the next connect build a fresh client; productState
            // and skuDetailsMap are left as they are.
            connectionState = BillingState.UNINITIALIZED;
        } catch (Exception ex) {
            Log.d(LOG_TAG, "Inapp.OnDestroy.Error:" + ex.getLocalizedMessage());
        }
    }


    /**
     * Wraps one id into a list, e.g. "gold" becomes ["gold"], and hands it to queryProducts.
     */
    public synchronized void queryProduct(final String id) {
        ArrayList<String> ids = new ArrayList<String>();
        ids.add(id);
        queryProducts(ids);
    }

    // Queries product details and, unless already purchased, the owned purchases.
    public synchronized void queryProducts(final ArrayList<String> ids) {
        // When this call starts setup (connectionState UNINITIALIZED), connect returns false and
        // its setup callback calls queryProducts again with these ids; if setup was already
        // started by another call, such as ensureConnected, these ids are not kept and nothing is
        // queried.
        if (connect(true, ids)) {
            if (productState == BillingState.UNINITIALIZED) {
                // Marking INITIALIZING first limits the details request to one: later calls,
                // including the one from the setup callback, skip this block.
                productState = BillingState.INITIALIZING;

                // Query for SKU details (description and localized price).
                try {
                    ArrayList<String> skuList = new ArrayList<>();
                    for (String id : ids) {
                        skuList.add(id);
                    }
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    // "inapp" asks for one-time products, matching the purchase query below.
                    params.setSkusList(skuList).setType("inapp");
                    billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                            if (isResultOk(result)) {

                                // Save Localized SKU details.
                                if (skuDetailsList != null) {
                                    // A fresh map replaces any earlier one, so only the ids from
                                    // this response remain.
                                    skuDetailsMap = new HashMap<String, SkuDetails>();
                                    for (SkuDetails skuDetails : skuDetailsList) {
                                        skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                                    }
                                    // The listener runs before productState becomes READY, so
                                    // isProductsReady called inside onProductsLoaded still returns
                                    // false.
                                    listener.onProductsLoaded();
                                    productState = BillingState.READY;
                                } else {
                                    logResult("billingClient.querySkuDetailsAsync.NULL", result);
                                    productState = BillingState.ERROR;
                                }
                            } else {
                                logResult("billingClient.querySkuDetailsAsync", result);
                                productState = BillingState.ERROR;
                            }
                        }
                    });

                    // Query for purchases.
                    if (!listener.isPurchased()) {
                        // Runs alongside the details query and either callback may finish first; a
                        // failure here sets productState to ERROR even after the details callback
                        // set READY, which makes isProductsReady and buyItem fail.
                        billingClient.queryPurchasesAsync("inapp", new PurchasesResponseListener() {

                            @Override
                            public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                                if (isResultOk(result)) {

                                    // Notify the first purchased and acknowledged item.
                                    if (purchases != null && purchases.size() >= 1) {
                                        for (Purchase purchase : purchases) {
                                            // Only a purchase both acknowledged and in purchase
                                            // state 1 counts, and onPurchased fires at most once
                                            // per response; unacknowledged ones are not
                                            // acknowledged here, since acknowledgePurchase is
                                            // called only from the purchases-updated listener.
                                            if (purchase.isAcknowledged() && purchase.getPurchaseState() == 1) {
                                                listener.onPurchased();
                                                return; // found. exit and continue.
                                            }
                                        }
                                    } else {
                                        // An empty list is treated as an error.
                                        logResult("billingClient.queryPurchasesAsync.NULL", result);
                                        productState = BillingState.ERROR;
                                    }
                                } else {
                                    logResult("billingClient.queryPurchasesAsync", result);
                                    productState = BillingState.ERROR;
                                }
                            }
                        });
                    }
                } catch (Exception ex) {
                    productState = BillingState.ERROR;
                    logError(ex.getLocalizedMessage());
                }
            }
        }
    }


    // purchase items
    public synchronized void buyItem(final String itemId, final boolean inAppItem) {
        // Acts only when connected and products are READY; otherwise it returns without notice,
        // and if this call starts setup a later call is needed.
        if (ensureConnected()) {
            if (isProductsReady()) {
                String deviceId = DeviceUtils.getDeviceId();
                logEvent("buy1", itemId, deviceId);
                if (!ensureConnected())
                    return;
                logEvent("buy2", itemId, deviceId);
                try {
                    // itemId must be one of the ids loaded by queryProducts; an unknown id only
                    // reaches logError.
                    SkuDetails skuDetails = skuDetailsMap.get(itemId);
                    if (skuDetails == null) {
                        logError("BuyItem.Error.nullItem");
                    } else {
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                        // launchBillingFlow only opens the purchase screen; the outcome arrives
                        // later in the PurchasesUpdatedListener set in connect.
                        BillingResult result = billingClient.launchBillingFlow(activity, flowParams);
                        if (!isResultOk(result)) {
                            logResult("BuyItem", result);
                        }
                    }
                } catch (Exception ex) {
                    // Setting ERROR makes isProductsReady false, so later buyItem calls return
                    // early.
                    productState = BillingState.ERROR;
                    logError(ex.getLocalizedMessage());
                }
            }
        }
    }


    private boolean isResultOk(BillingResult billingResult) {
        if (billingResult == null)
            return false;
        // A null result counts as failure; of all codes only 0, which responseCodeName names OK,
        // passes.
        return (billingResult.getResponseCode() == 0);
    }


    /*
     * Starts the connection if needed, without querying products.
     */
    public synchronized boolean ensureConnected() {
        // With doQuery false the setup callback loads nothing; the result is true only once the
        // client is ready.
        return connect(false, null);
    }


    /**
     * This method carries out "billing client" connection. If already connected, the process doesn't take place; just returns true for the connection state.
     *
     * @param doQuery if true, the products in skuList are queried once the connection is set up
     * @param skuList products to query
     * @return true if the connection is ready
     */
    public synchronized boolean connect(final boolean doQuery, final ArrayList<String> skuList) {
        if (connectionState == BillingState.UNINITIALIZED) {
            // Set before building the client so that calls made while setup is pending skip this
            // block and return false instead of creating a second client.
            connectionState = BillingState.INITIALIZING;
            try {
                // Create the billing client, with a custom listener function.
                billingClient = BillingClient.newBuilder(activity)
                        .enablePendingPurchases()
                        .setListener(new PurchasesUpdatedListener() {
                            @Override
                            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                                // Each purchase in an OK update goes to acknowledgePurchase, which
                                // skips those not in state 1 or already acknowledged.
                                if (isResultOk(billingResult)) {
                                    if (list != null) {
                                        for (Purchase purchase : list) {
                                            acknowledgePurchase(purchase);
                                        }
                                    } else {
                                        logResult("onPurchasesUpdated.NullList", billingResult);
                                    }
                                } else if (billingResult.getResponseCode() != 1) {
                                    // Reached for every failure code except 1, which
                                    // responseCodeName names USER_CANCELED, so a canceled purchase
                                    // flow is not logged.
                                    logResult("onPurchasesUpdated.Error", billingResult);
                                }
                            }
                        })
                        .build();

                // Start connection to PlayStore service (Google Services).
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        if (isResultOk(billingResult)) {
                            // An OK setup result is accepted only if isReady also reports true;
                            // otherwise the state becomes ERROR until a disconnect or destroy.
                            if (billingClient.isReady()) {
                                connectionState = BillingState.READY;
                                // Load products
                                if (doQuery) {
                                    if (skuList != null) {
                                        // connectionState is already READY, so inside
                                        // queryProducts connect returns true and the details and
                                        // purchases queries start.
                                        queryProducts(skuList);
                                    }
                                }
                            } else {
                                logResult("billingClient.startConnection.NOT_READY", billingResult);
                                connectionState = BillingState.ERROR;
                            }
                        } else {
                            logResult("billingClient.startConnection", billingResult);
                            connectionState = BillingState.ERROR;
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        // Returning to UNINITIALIZED lets the next connect call build a new client
                        // and reconnect.
                        connectionState = BillingState.UNINITIALIZED;
                    }
                });
            } catch (Exception ex) {
                logEvent("setupexc", "", ex.getMessage());
                // A failure while building or starting the client leaves ERROR, so connect keeps
                // returning false until destroy resets the state.
                connectionState = BillingState.ERROR;
                logError(ex.getLocalizedMessage());
            }
        }
        // On the call that starts setup this is false, because READY is set only later in
        // onBillingSetupFinished.
        return (connectionState == BillingState.READY);
    }


    /**
     * Acknowledges a purchased item that is not acknowledged yet, and notifies the listener on success.
     *
     * @param purchase the purchase to acknowledge
     */
    private void acknowledgePurchase(final Purchase purchase) {
        // Only the first product id of the purchase is reported to the listener.
        final String sku = purchase.getSkus().get(0);
        try {
            // Purchases in any other state, and ones already acknowledged, are neither
            // acknowledged nor reported.
            if (purchase.getPurchaseState() == 1) {
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

                    // The listener learns of the purchase only after the acknowledgement succeeds;
                    // a failure is only logged.
                    billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                            if (isResultOk(billingResult)) {
                                notifyPurchased(sku);
                            } else {
                                logResult("onAcknowledgePurchaseResponse", billingResult);
                            }
                        }
                    });
                }
            }
        } catch (Exception ex) {
            logEvent("buyexc", "", ex.getMessage());
            logError(ex.getLocalizedMessage());
        }
    }

    /**
     * onPurchased runs before onItemPurchased receives the product id.
     */
    private void notifyPurchased(String productId) {
        listener.onPurchased();
        listener.onItemPurchased(productId);
    }



    // Event logging hook; currently does nothing.
    public synchronized void logEvent(String event, String description, String miscDescription) {
    }


    /**
     * Names a response code for log lines; unknown codes get a question mark, e.g. 12 becomes
     * "12?".
     */
    private String responseCodeName(int responseCode) {
        switch (responseCode) {
            case 0: return "OK";
            case 1: return "USER_CANCELED";
            case 2: return "SERVICE_UNAVAILABLE";
            case 3: return "BILLING_UNAVAILABLE";
            case 4: return "ITEM_UNAVAILABLE";
            case 5: return "DEVELOPER_ERROR";
            case 6: return "ERROR";
            case 7: return "ITEM_ALREADY_OWNED";
            case 8: return "ITEM_NOT_OWNED";
            case -1: return "SERVICE_DISCONNECTED";
            case -2: return "FEATURE_NOT_SUPPORTED";
            case -3: return "SERVICE_TIMEOUT";
            default: return responseCode + "?";
        }
    }


    // Error logging hook; currently does nothing.
    private synchronized void logError(String miscDescription) {
    }


    // Logs a billing result with its response code name.
    private synchronized void logResult(String event, BillingResult result) {
        int responseCode = result.getResponseCode();
        // For example, event "BuyItem" with code 4 and debug message "x" logs "BuyItem:x
        // (ITEM_UNAVAILABLE : 4)"; a null debug message prints as "null".
        String message = "" + result.getDebugMessage() + " (" + responseCodeName(responseCode) + " : " + responseCode + ")";
        Log.d(LOG_TAG, event + ":" + message);
    }
}
