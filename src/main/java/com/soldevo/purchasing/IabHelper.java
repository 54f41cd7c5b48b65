/*
 * Connects to the store's billing service and builds an Inventory of verified purchases.
 * startSetup must succeed before queryInventoryAsync returns anything, because the shared
 * setupDone flag is set only when the service reports billing supported, and the query thread
 * checks that flag. The query reads the purchase list and its parallel signature list and keeps
 * each product ID whose signature verifies. It then hands the result to the listener from its
 * worker thread.
 */
package com.soldevo.purchasing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.soldevo.util.FetchLogger;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Binds the store's billing service and reads what the user owns. A purchase counts only when its
 * signature verifies with the public key given.
 */
public class IabHelper {

    static final FetchLogger log = new FetchLogger(IabHelper.class);

    /**
     * Codes this class compares against or reports. Only OK (0) passes IabResult.isFailure.
     */
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    static final String ITEM_TYPE_INAPP = "inapp";

    final Context context;
    final String publicKey;
    /**
     * Set on connect and cleared on disconnect. queryPurchases reads it from the worker thread.
     */
    IInAppBillingService service;
    /**
     * True only after the service answered OK to isBillingSupported.
     */
    boolean setupDone = false;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public IabHelper(Context context, String base64PublicKey) {
        this.context = context;
        this.publicKey = base64PublicKey;
    }

    /**
     * Binds the billing service and tells the listener whether in-app billing is supported.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                // Starts as unavailable, so a null binder reports that code. A failing remote call
                // reports ERROR instead.
                int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                try {
                    if (service != null) {
                        // Asks about billing API version 3 with in-app items, for this package.
                        response = service.isBillingSupported(3, context.getPackageName(), ITEM_TYPE_INAPP);
                    }
                } catch (Exception e) {
                    log.ex(e);
                    response = BILLING_RESPONSE_RESULT_ERROR;
                }
                setupDone = response == BILLING_RESPONSE_RESULT_OK;
                listener.onIabSetupFinished(new IabResult(response, setupDone ? "Setup successful" : "Billing unavailable"));
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // If bindService returns false, no connection will come, so the listener is told at once.
        // Otherwise it hears later from onServiceConnected.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable"));
        }
    }

    /**
     * Asks the store for the user's purchases off the main thread; the listener is called on that
     * thread.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // A new thread is made per call, so two calls may run at once, each with its own
        // Inventory.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                IabResult result;
                // Without setup the listener is still called, with ERROR and an empty inventory.
                if (!setupDone) {
                    result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Billing is not set up");
                } else {
                    int response;
                    try {
                        response = queryPurchases(inventory);
                    } catch (Exception e) {
                        log.ex(e);
                        response = BILLING_RESPONSE_RESULT_ERROR;
                    }
                    result = new IabResult(response, "Inventory query");
                }
                listener.onQueryInventoryFinished(result, inventory);
            }
        }).start();
    }

    int queryPurchases(Inventory inventory) throws Exception {
        Bundle owned = service.getPurchases(3, context.getPackageName(), ITEM_TYPE_INAPP, null);
        int response = owned.getInt("RESPONSE_CODE");
        // A RESPONSE_CODE other than OK is returned as is, and the inventory stays empty.
        if (response != BILLING_RESPONSE_RESULT_OK) {
            return response;
        }
        // The two lists are matched by index: signature i belongs to purchase i.
        ArrayList<String> purchases = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        for (int i = 0; i < purchases.size(); i++) {
            if (verifyPurchase(purchases.get(i), signatures.get(i))) {
                // Only the productId field is kept, so the same product owned twice collapses into
                // one set entry.
                inventory.ownedSkus.add(new JSONObject(purchases.get(i)).getString("productId"));
            } else {
                log.w("Purchase signature does not verify: " + purchases.get(i));
            }
        }
        return response;
    }

    boolean verifyPurchase(String signedData, String signature) {
        try {
            // The key is decoded from its Base64 X.509 form on every check.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The signed bytes come from String.getBytes(), which uses the platform's default
            // charset.
            verifier.update(signedData.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            log.ex(e);
            return false;
        }
    }
}
