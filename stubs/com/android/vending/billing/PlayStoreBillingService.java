// Stand-in for the Play Store's in-app billing service (bound through the intent
// com.android.vending.billing.InAppBillingService.BIND): answers billing API 3 for "inapp" items from the
// catalogue its starter puts in the bind Intent. It holds no signing key of the game, so no purchase it
// reports passes the game's Security check.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayStoreBillingService extends Service
{
	/** The store's purchase screen, which a buy intent opens with the extras "sku" and "developerPayload". */
	public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

	private static final int RESULT_OK = 0;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	private static final int RESULT_ITEM_UNAVAILABLE = 4;
	private static final int RESULT_ITEM_ALREADY_OWNED = 7;
	private static final int RESULT_ITEM_NOT_OWNED = 8;

	private final Map<String, String> catalogue = new HashMap<String, String>();

	// Parallel lists of the owned items, as getPurchases reports them.
	private final ArrayList<String> ownedSkus = new ArrayList<String>();
	private final ArrayList<String> ownedTokens = new ArrayList<String>();
	private final ArrayList<String> purchaseDataList = new ArrayList<String>();
	private final ArrayList<String> signatureList = new ArrayList<String>();

	private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub()
	{
		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type)
		{
			return (apiVersion >= 3 && "inapp".equals(type)) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
		}

		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
		{
			ArrayList<String> details = new ArrayList<String>();
			for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
			{
				if (catalogue.containsKey(sku))
					details.add(new JSONObject(Map.of("productId", sku, "type", type, "price", catalogue.get(sku))).toString());
			}
			Bundle b = new Bundle();
			b.putInt("RESPONSE_CODE", RESULT_OK);
			b.putStringArrayList("DETAILS_LIST", details);
			return b;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
		{
			Bundle b = new Bundle();
			synchronized (PlayStoreBillingService.this)
			{
				if (ownedSkus.contains(sku))
				{
					b.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
					return b;
				}
			}
			if (!catalogue.containsKey(sku))
			{
				b.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
				return b;
			}
			Intent purchase = new Intent(ACTION_PURCHASE).putExtra("sku", sku).putExtra("developerPayload", developerPayload);
			b.putInt("RESPONSE_CODE", RESULT_OK);
			b.putParcelable("BUY_INTENT", PendingIntent.getActivity(PlayStoreBillingService.this, 0, purchase,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			return b;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
		{
			Bundle b = new Bundle();
			synchronized (PlayStoreBillingService.this)
			{
				b.putInt("RESPONSE_CODE", RESULT_OK);
				b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(ownedSkus));
				b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(purchaseDataList));
				b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(signatureList));
			}
			return b;
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
		{
			synchronized (PlayStoreBillingService.this)
			{
				int i = ownedTokens.indexOf(purchaseToken);
				if (i < 0)
					return RESULT_ITEM_NOT_OWNED;
				ownedSkus.remove(i);
				ownedTokens.remove(i);
				purchaseDataList.remove(i);
				signatureList.remove(i);
				return RESULT_OK;
			}
		}
	};

	/**
	 * The bind Intent's extras are the catalogue: each extra's name is a SKU, its value the price shown.
	 */
	@Override
	public IBinder onBind(Intent intent)
	{
		Bundle extras = intent.getExtras();
		if (extras != null)
		{
			for (String sku : extras.keySet())
				catalogue.put(sku, extras.getString(sku));
		}
		return binder;
	}

	/**
	 * Makes an item owned, as after a purchase: purchaseData is the purchase's JSON (productId,
	 * purchaseToken, ...) and signature whatever it was signed with.
	 */
	public synchronized void addPurchase(String purchaseData, String signature) throws JSONException
	{
		JSONObject o = new JSONObject(purchaseData);
		ownedSkus.add(o.getString("productId"));
		ownedTokens.add(o.getString("purchaseToken"));
		purchaseDataList.add(purchaseData);
		signatureList.add(signature);
	}
}
