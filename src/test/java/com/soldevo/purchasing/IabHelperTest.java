/*
 * Tests IabHelper's setup and inventory query against the billing binder Host registers. query()
 * starts setup, asks for the inventory once setup answers, and hands back the result and inventory
 * through a future; idling lets the main-looper callbacks run. In the first test the billing
 * answer lists two purchases, each with a signature. Only the purchase whose signature checks
 * against the public key given to the helper appears in the inventory.
 */
package com.soldevo.purchasing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.UnpaidBillingService;
import com.soldevo.lib.service.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** The store's answers are signed with a key of the test's own; the app's key is not used. */
@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {
    static final String SKU = "unlock_all";

    static String sign(KeyPair key, String data) throws Exception {
        // The signature is SHA1withRSA over the purchase data's bytes, Base64 encoded.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(key.getPrivate());
        signer.update(data.getBytes());
        return Base64.encodeToString(signer.sign(), Base64.DEFAULT);
    }

    static CompletableFuture<Object[]> query(String publicKey) {
        CompletableFuture<Object[]> answer = new CompletableFuture<Object[]>();
        final IabHelper helper = new IabHelper(RuntimeEnvironment.getApplication(), publicKey);
        // The setup result is not looked at; the query is sent whatever it says, and the query's
        // outcome is what the tests check.
        helper.startSetup(result -> helper.queryInventoryAsync((r, inv) -> answer.complete(new Object[] { r, inv })));
        // Callbacks posted to the main looper run during this idle; get then waits at most 5
        // seconds for the answer.
        Host.idle(1);
        return answer;
    }

    @Test
    public void onlyAPurchaseSignedWithTheGivenKeyCounts() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        // Two key pairs: the store's, whose public half the helper is given, and another one.
        final KeyPair storeKey = generator.generateKeyPair();
        final KeyPair otherKey = generator.generateKeyPair();
        final String owned = "{\"productId\":\"" + SKU + "\"}";
        final String forged = "{\"productId\":\"other\"}";
        // The Host made here registers this billing object as the binder for the billing intent,
        // with both purchases added to its purchase lists.
        new Host(new UnpaidBillingService() {
            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
                Bundle answer = super.getPurchases(apiVersion, packageName, type, token);
                try {
                    answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(Arrays.asList(owned, forged)));
                    answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST",
                            new ArrayList<String>(Arrays.asList(sign(storeKey, owned), sign(otherKey, forged))));
                } catch (Exception e) {
                    // sign throws checked exceptions that this override does not declare, so they
                    // are rethrown unchecked.
                    throw new AssertionError(e);
                }
                return answer;
            }
        });
        // The helper takes the public key Base64 encoded.
        Object[] answer = query(Base64.encodeToString(storeKey.getPublic().getEncoded(), Base64.DEFAULT))
                .get(5, TimeUnit.SECONDS);

        assertFalse(((IabResult) answer[0]).isFailure());
        assertTrue(((Inventory) answer[1]).hasPurchase(SKU));
        // The purchase signed with the other key is left out.
        assertFalse(((Inventory) answer[1]).hasPurchase("other"));
    }

    @Test
    public void withoutABillingServiceTheQueryFails() throws Exception {
        // No Host is made in this test, so no binder answers the billing bind.
        Object[] answer = query("key").get(5, TimeUnit.SECONDS);
        assertTrue(((IabResult) answer[0]).isFailure());
    }
}
