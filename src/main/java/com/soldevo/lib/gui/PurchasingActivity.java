/*
 * Base activity that links screens to in-app billing: on create it binds to the Play billing
 * service, and once connected it checks with IabHelper whether the unlock product is already
 * owned, unless the preferences already say so. A purchase goes from confirmThePurchase to
 * makeSacrifice, which asks for a buy intent and launches it with request code 1001;
 * onActivityResult then calls the success or failure hook. Success and restore both store a
 * boolean under a resource-defined key in the shared preferences file, which hasPaid reads back.
 * Subclasses override the protected hooks to update their own views, and sounds play only while
 * the workout service is bound.
 */
package com.soldevo.lib.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.soldevo.lib.R;
import com.soldevo.lib.service.WorkoutService;
import com.soldevo.purchasing.IabHelper;
import com.soldevo.purchasing.IabResult;
import com.soldevo.purchasing.Inventory;
import com.soldevo.util.DialogManager;
import com.soldevo.util.FetchLogger;
import com.splunk.mint.Mint;

import java.util.ArrayList;

public class PurchasingActivity extends WorkoutServiceActivity {
	
	/**
	 * Set when the billing service connects and cleared on disconnect; makeSacrifice and
	 * queryForProducts use it directly, so they need a live connection first.
	 */
	IInAppBillingService mBillingService;
	
	/**
	 * Product id of the unlock item, read from resources in onCreate.
	 */
	String SKU_UNLOCK;
	
	static final FetchLogger log = new FetchLogger(PurchasingActivity.class);
	
	ServiceConnection mServiceConn = new ServiceConnection() {
	   @Override
	   public void onServiceDisconnected(ComponentName name) {
	       log.e("onServiceDisconnected");
		   mBillingService = null;
	   }

	   @Override
	   public void onServiceConnected(ComponentName name, 
	      IBinder service) {
	       log.d("onServiceConnected. Querying for products");
	       mBillingService = IInAppBillingService.Stub.asInterface(service);
	       
	       // The inventory check is skipped when the preferences already record a payment.
	       if (!hasPaid()) {
		       checkWhatTheyOwnAlready();
	       }
	   }
	};
	
	/**
	 * Builds the key string handed to IabHelper for checking purchase signatures.
	 */
	private String getPublicKey() {
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        
        char[] letters = base64EncodedPublicKey.toCharArray();
        
        String newKey = String.valueOf(letters);
        
        // The stored key has its fifth character altered; restore it
        for (int j = 0; j < letters.length; j++) {
        	// Only index 4 is replaced; a key shorter than five characters is returned unchanged.
        	if (j == 4) {
        		letters[j] = (char)73;
        		newKey = String.valueOf(letters);
        	}
        }
        
        return newKey;
	}
	
	/** Android Activity Lifecycle / --------------------------------------------------------
	 * 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The product id is read before binding because the connection callback uses it for the
		// inventory check.
		SKU_UNLOCK = getString(R.string.productId);
	   
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Setting the package makes the intent explicit, which bindService requires on newer
		// Android versions.
		serviceIntent.setPackage("com.android.vending");
	    bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
	    
	    super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
	   super.onDestroy();
	   // Unbinds only while a service is held; after a disconnect the field is null and unbinding
	   // is skipped.
	   if (mBillingService != null) {
	       unbindService(mServiceConn);
	   }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1001 is the request code used when launching the buy intent; the activity result code
		// alone chooses the success or failure hook.
		if (requestCode == 1001) {

			int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

			if (resultCode == Activity.RESULT_OK) {
				
				purchaseSuceeded();
				
			} else {
				
				purchaseFailed();
			}

		}	
	}
	
	/** Purchasing / --------------------------------------------------------
	 * 
	 */
	
	// If user clicks Unlocks
	void confirmThePurchase() {
		
		String message = getString(R.string.unlockQuestion);
		String yes = getString(R.string.unlockYes);
		String no = getString(R.string.unlockNo);

		// The dialog can be cancelled; Yes starts the purchase and No only closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true)
		.setTitle(message)
		.setPositiveButton(yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				makeSacrifice();
				dialog.dismiss();
			}
		})
		.setNegativeButton(no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	void makeSacrifice() {

		log.d("Sacrifice clicked");
		
		try {
			
			// Uses billing API version 3, the "inapp" product type and an empty developer payload.
			Bundle buyIntentBundle = mBillingService.getBuyIntent(3, getPackageName(), SKU_UNLOCK, "inapp", "");
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			// 0 launches the Play purchase screen, 7 is handled as an item the user already owns
			// and restores it, and any other code shows the number without calling the failure
			// hook.
			switch (response) {
				case 0: {
					PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
					try {
						// The purchase screen reports back through onActivityResult with request
						// code 1001; no fill-in intent or extra flags are given.
						startIntentSenderForResult(pendingIntent.getIntentSender(),
								1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
					} catch (IntentSender.SendIntentException e) {
						alert("Problem sending the request to Google Play: " + e.getLocalizedMessage());
						log.e("Error sending Buy intent");
						log.ex(e);
						Mint.logException(e);
						
			    		purchaseFailed();
					}
					
					break;
				}
				case 7: {
					alert("You already own this item. Unlocking now, your Grace.");
					restorePurchaseSuceeded();
					break;
				}
				default: {
					alert("Problem sending the request to Google Play: Error Code: " + response);
					log.e("Error sending Buy intent");
					
					break;
				}
			}
			
			
		} catch (RemoteException e) {
			
			alert("Problem sending the request to Google Play: " + e.getLocalizedMessage());
			log.e("Failed to purchase");
			log.ex(e);
			Mint.logException(e);
		}		
	}
	
	/**
	 * Logs the purchase event, stores the paid flag, shows a toast and plays the success sound
	 * when the service is bound.
	 */
	protected void purchaseSuceeded() {
		Mint.logEvent(Constants.MINT_PURCHASE);
		
		saveTheFactTheUserHasPaid();
		
		Toast.makeText(this, "The Gods smile upon you Maximus", Toast.LENGTH_LONG).show();
		
		if (mWorkoutServiceIsBound)
			mWorkoutService.playSound(WorkoutService.SoundType.BuySuccess);
	}
	
	/**
	 * Like purchaseSuceeded but without the Mint event or toast, for purchases found already
	 * owned.
	 */
	protected void restorePurchaseSuceeded() {
		
		saveTheFactTheUserHasPaid();
		
		if (mWorkoutServiceIsBound)
			mWorkoutService.playSound(WorkoutService.SoundType.BuySuccess);
	}
	
	protected void purchaseFailed() {
		
		if (mWorkoutServiceIsBound)
			mWorkoutService.playSound(WorkoutService.SoundType.BuyFailed);
	}
	
	
	/**
	 * Runs on a background task because getSkuDetails is a blocking call to the billing service;
	 * the returned details are only logged.
	 */
	void queryForProducts() {

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				try {

					ArrayList<String> skuList = new ArrayList<String>();

					skuList.add(SKU_UNLOCK);

					Bundle querySkus = new Bundle();

					querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

					Bundle skuDetails = mBillingService.getSkuDetails(3, getPackageName(), "inapp", querySkus);

					int response = skuDetails.getInt("RESPONSE_CODE");
					// Details are logged only when the response code is 0; other codes are
					// ignored.
					if (response == 0) {
						ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");

						log.d(	"-----IAB QUERY-----");
						for (String thisResponse : responseList) {
							log.d(thisResponse);
							log.d("----------");
						}
						log.d(	"-----IAB QUERY-----");
					}
				} catch (RemoteException ex) {
					Mint.logException(ex);
					log.ex(ex);
				}

				return null;
			}
		}.execute((Void) null);
	}

	/**
	 * Shows a dialog with an empty title and a single Ok button through DialogManager.
	 */
	void alert(String message) {
		DialogManager.getInstance().showDialog(this, 0, 
				"", message, "Ok", null);
	}
	
	/**
	 * The preference key comes from a string resource, and commit writes synchronously so hasPaid
	 * sees the flag at once.
	 */
	void saveTheFactTheUserHasPaid() {
		SharedPreferences prefs = getSharedPreferences(Constants.PREF_FILE, Context.MODE_PRIVATE);
	    String PREF_HASPAYED  = getResources() .getString(R.string.PREF_HASPAYED);
	    prefs.edit().putBoolean(PREF_HASPAYED, true).commit();
	}
	
	
    // Check What They Actually Own:
    void checkWhatTheyOwnAlready() {
    	// Create the helper, passing it our context and the public key to verify signatures with
        final IabHelper iabHelper = new IabHelper(this, getPublicKey());
        
        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
            	
                // Get an inventory of what the user owns.
                iabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {

					@Override
					public void onQueryInventoryFinished(IabResult result,
							Inventory inv) {
						if (!result.isFailure()) {
		                	
		                	if (inv.hasPurchase(SKU_UNLOCK)) {
		                		// The restore hook is posted to the UI thread because subclasses
		                		// update views in it.
		                		runOnUiThread(new Runnable() {
		                			
		                			@Override
		                			public void run() {
		                				restorePurchaseSuceeded();
		                			}
		                		});
		                	}
		                }
					}
                });
            }
        });
    }
    
	/**
	 * Reads the same resource-keyed flag saveTheFactTheUserHasPaid writes, defaulting to false
	 * when nothing is stored.
	 */
	boolean hasPaid() {
		SharedPreferences prefs = getSharedPreferences(Constants.PREF_FILE, Context.MODE_PRIVATE);
	    String PREF_HASPAYED  = getResources() .getString(R.string.PREF_HASPAYED);
	    Boolean hasPayed = prefs.getBoolean(PREF_HASPAYED, false);
	    return hasPayed;
	}
	

}
