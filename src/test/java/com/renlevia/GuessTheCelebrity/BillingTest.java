/*
 * Robolectric tests of the coin store and the premium upgrade in Guess, run against the billing
 * service that BillingTestSupport registers before launch. Purchase results here are signed with
 * the support class's own key, not the app's, and the tests expect them to grant neither coins nor
 * premium.
 */
package com.renlevia.GuessTheCelebrity;

import static com.renlevia.GuessTheCelebrity.BillingTestSupport.*;
import static com.renlevia.GuessTheCelebrity.GuessTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import com.android.vending.billing.PlayStoreBillingService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

	@Test
	public void coinStoreShowsCataloguePricesAndDisablesMissingPack() {
		// coin_4500 is left out of this catalogue, so its store button should be disabled.
		bindPlayStore("coin_350", "$0.99", "coin_750", "$1.99", "coin_2000", "$4.99", "coin_10000", "$19.99");
		Guess guess = launch(null);
		view(guess, R.id.btncoins).performClick();
		Dialog store = ShadowDialog.getLatestDialog();
		assertEquals("$1.99", ((Button) store.findViewById(R.id.coinsStore_C750)).getText().toString());
		assertFalse(store.findViewById(R.id.coinsStore_C4500).isEnabled());
		store.findViewById(R.id.btn_coinstore_close).performClick();
		assertFalse(store.isShowing());
	}

	@Test
	public void coinStoreWithoutBillingShowsToast() {
		// No bindPlayStore call here, so the billing intent has nothing to bind to and the store
		// can't open.
		Guess guess = launch(null);
		view(guess, R.id.btncoins).performClick();
		assertTrue(toastText().startsWith("Sorry. Unable to load the coins store"));
	}

	@Test
	public void buyCoinsSendsBuyIntentAndForeignSignatureAddsNoCoins() throws Exception {
		bindPlayStore(GAME_CATALOGUE);
		Guess guess = launch(null);
		view(guess, R.id.btncoins).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.coinsStore_C750).performClick();
		// 104 is the request code the coin purchase is expected to use; the upgrade uses 105.
		assertEquals("coin_750", purchaseScreen(guess, 104).getStringExtra("sku"));
		// Feeds the store's OK result back as if the purchase screen had closed.
		shadowOf(guess).callOnActivityResult(104, Activity.RESULT_OK, result(purchase("coin_750")));
		// Expected at 150 after the result because the signature doesn't match the app's key.
		assertEquals(150, Guess.coins);
	}

	@Test
	public void upgradeToPremiumCountsOnlyTheAppsSignature() throws Exception {
		PlayStoreBillingService store = bindPlayStore(GAME_CATALOGUE);
		Guess guess = launch(null);
		view(guess, R.id.btninfo).performClick();
		view(guess, R.id.Settings_upgradeToPremium).performClick();
		assertEquals("upgrade_premium_version", purchaseScreen(guess, 105).getStringExtra("sku"));
		String data = purchase("upgrade_premium_version");
		shadowOf(guess).callOnActivityResult(105, Activity.RESULT_OK, result(data));
		// The puzzle screen's Upgrade button sends a buy intent of its own.
		guess.loadPuzzlePanel();
		// Kept so the test can show that the puzzle screen's button sends a fresh request and does
		// not reuse the one from settings.
		Object settingsRequest = shadowOf(guess).getLastIntentSenderRequest();
		view(guess, R.id.btnupgradePV).performClick();
		assertNotSame(settingsRequest, shadowOf(guess).getLastIntentSenderRequest());
		assertEquals(105, shadowOf(guess).getLastIntentSenderRequest().requestCode);
		assertEquals("upgrade_premium_version", shadowOf(guess).getNextStartedActivity().getStringExtra("sku"));
		// Already owned: no new buy intent, and the owned item's foreign signature does not count.
		store.addPurchase(data, sign(data));
		// With the item owned, the button is expected to send no buy intent.
		view(guess, R.id.btnupgradePV).performClick();
		assertNull(shadowOf(guess).getNextStartedActivity());
		assertFalse(guess.premiumVersion);
		assertEquals(150, Guess.coins);
	}

	@Test
	public void restoreWithoutVerifiedPurchaseTurnsPremiumOff() throws Exception {
		PlayStoreBillingService store = bindPlayStore(GAME_CATALOGUE);
		Guess guess = launch(null);
		view(guess, R.id.btninfo).performClick();
		// Premium is switched on first so that the restore has something to turn off.
		guess.premiumVersion = true;
		view(guess, R.id.Settings_RestoreInApp).performClick();
		// Waits until the flag clears before asserting.
		waitFor(() -> !guess.premiumVersion);
		assertFalse(guess.premiumVersion);
		String data = purchase("upgrade_premium_version");
		// An owned upgrade signed with the wrong key must not keep premium on either.
		store.addPurchase(data, sign(data));
		guess.premiumVersion = true;
		view(guess, R.id.Settings_RestoreInApp).performClick();
		waitFor(() -> !guess.premiumVersion);
		assertFalse(guess.premiumVersion);
		// Restoring is expected to show no toast.
		assertNull(toastText());
	}
}
