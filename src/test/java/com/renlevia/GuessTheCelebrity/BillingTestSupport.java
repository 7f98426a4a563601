/*
 * Helpers for the billing tests. bindPlayStore builds the billing service with a SKU-to-price
 * catalogue and makes the store's bind intent resolve and bind to it. sign, result and purchase
 * produce purchase JSON and signatures from a key generated here. bindPlayStore must run before
 * Guess launches, because the binding is registered on the application.
 */
package com.renlevia.GuessTheCelebrity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.util.Base64;
import com.android.vending.billing.PlayStoreBillingService;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Installs the Play Store billing stand-in for the billing intent (call before launching Guess); signs with a key of its own. */
public class BillingTestSupport {

	/**
	 * SKUs and prices alternate, the form bindPlayStore takes.
	 */
	static final String[] GAME_CATALOGUE = {"coin_350", "$0.99", "coin_750", "$1.99", "coin_2000", "$4.99",
			"coin_4500", "$9.99", "coin_10000", "$19.99", "upgrade_premium_version", "$2.99"};

	static PlayStoreBillingService bindPlayStore(String... skuAndPricePairs) {
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		Intent catalogue = new Intent(bind);
		// Arguments come in pairs; an odd count throws ArrayIndexOutOfBoundsException at the last
		// SKU.
		for (int i = 0; i < skuAndPricePairs.length; i += 2)
			catalogue.putExtra(skuAndPricePairs[i], skuAndPricePairs[i + 1]);
		PlayStoreBillingService store = Robolectric.buildService(PlayStoreBillingService.class, catalogue).create().get();
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = "com.android.vending";
		info.serviceInfo.name = PlayStoreBillingService.class.getName();
		// The bind intent resolves to the service under the Play Store package name, and the
		// service's own binder is handed back when Guess binds.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(bind, info);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name), store.onBind(catalogue));
		return store;
	}

	/**
	 * Generated on the first call to sign and kept for the run, so every signature in a run comes
	 * from one key.
	 */
	static KeyPair keys;

	static String sign(String data) throws Exception {
		if (keys == null)
			keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		Signature s = Signature.getInstance("SHA1withRSA");
		s.initSign(keys.getPrivate());
		s.update(data.getBytes("UTF-8"));
		// NO_WRAP keeps the signature on a single line for the intent extra.
		return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
	}

	/** The store's purchase screen that Guess's buy intent (sent for requestCode) opened. */
	static Intent purchaseScreen(Guess guess, int requestCode) {
		assertEquals(requestCode, shadowOf(guess).getLastIntentSenderRequest().requestCode);
		return shadowOf(guess).getNextStartedActivity();
	}

	/** What the purchase screen returns: OK and purchaseData signed by this class's key, not the app's. */
	static Intent result(String purchaseData) throws Exception {
		// RESPONSE_CODE 0 is the billing API's OK.
		return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchaseData)
				.putExtra("INAPP_DATA_SIGNATURE", sign(purchaseData));
	}

	static String purchase(String sku) {
		// purchaseState 0 marks a completed purchase, and the token comes from the SKU, so each
		// item's token is different.
		return "{\"orderId\":\"1\",\"productId\":\"" + sku + "\",\"purchaseState\":0,\"purchaseToken\":\"t-" + sku + "\"}";
	}
}
