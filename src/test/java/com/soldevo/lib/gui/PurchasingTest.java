/*
 * Drives the unlock flow on SelectWorkout against a fake store, checking the dialog text for a
 * refused or already-owned purchase, the lock image, the paid flag and the sound played. It also
 * covers the purchase result arriving through onActivityResult, and the restore path, where a
 * purchase whose signature fails must not unlock anything.
 */
package com.soldevo.lib.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.android.vending.billing.UnpaidBillingService;
import com.soldevo.lib.R;
import com.soldevo.lib.service.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PurchasingTest {

    /**
     * Idles once and clears the played sounds, so startup sounds do not count in the assertions.
     */
    static SelectWorkout open(Host host) {
        SelectWorkout screen = Robolectric.buildActivity(SelectWorkout.class).setup().get();
        Host.idle(1);
        host.played.clear();
        return screen;
    }

    /**
     * Workout two is locked, so tapping it first asks the unlock question. Confirming sends the
     * request, and idling the main looper lets the result dialog appear before its message is
     * read.
     */
    static String tapWorkoutTwoAndSayYes(SelectWorkout screen) {
        screen.findViewById(R.id.imageButtonMenuVersionTwo).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.unlockQuestion), shadowOf(confirm).getTitle());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void theStoreRefusingShowsItsCodeAndUnlocksNothing() {
        SelectWorkout screen = open(new Host());
        // With the store's default reply the request fails with code 3, the lock stays visible and
        // nothing is paid.
        assertEquals("Problem sending the request to Google Play: Error Code: 3", tapWorkoutTwoAndSayYes(screen));
        assertFalse(screen.hasPaid());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imageViewLock).getVisibility());
    }

    @Test
    public void anItemAlreadyOwnedUnlocks() throws Exception {
        Host host = new Host();
        // Code 7 is handled as already owned: the app unlocks and plays the success sound, and
        // only that sound.
        host.billing.setBuyResponse(7);
        SelectWorkout screen = open(host);
        assertEquals("You already own this item. Unlocking now, your Grace.", tapWorkoutTwoAndSayYes(screen));
        assertTrue(screen.hasPaid());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.imageViewLock).getVisibility());
        assertEquals(Arrays.asList(Host.raw(R.raw.buysucceed_default)), host.played);
    }

    @Test
    public void thePurchaseResultUnlocksOnlyWhenOk() throws Exception {
        Host host = new Host();
        SelectWorkout screen = open(host);
        // 1001 is the request code the screen matches purchase results against. A cancelled result
        // is expected to unlock nothing and to play the failure sound.
        screen.onActivityResult(1001, Activity.RESULT_CANCELED, new Intent());
        Host.idle(1);
        assertFalse(screen.hasPaid());
        assertEquals(Arrays.asList(Host.raw(R.raw.buyfailed_default)), host.played);

        // Asserted with no idle in between, so a RESULT_OK unlock must take effect inside
        // onActivityResult itself.
        screen.onActivityResult(1001, Activity.RESULT_OK, new Intent());
        assertTrue(screen.hasPaid());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.imageViewLock).getVisibility());
    }

    @Test
    public void aPurchaseWhoseSignatureDoesNotVerifyIsNotRestored() throws Exception {
        // A store that reports one owned product with a signature that does not verify against the
        // app's key.
        UnpaidBillingService store = new UnpaidBillingService() {
            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
                Bundle owned = super.getPurchases(apiVersion, packageName, type, token);
                owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST",
                        new ArrayList<String>(Arrays.asList("{\"productId\":\"unlock_all\"}")));
                owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(Arrays.asList("c2lnbmVk")));
                return owned;
            }
        };
        SelectWorkout screen = open(new Host(store));
        // The inventory query runs on its own thread, so the test sleeps and idles repeatedly,
        // about a second in all. This lets any result posted to the main looper be handled before
        // the check.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(screen.hasPaid());
    }
}
