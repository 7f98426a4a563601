/*
 * Tests Security.verifyPurchase with the key pair and signer from BillingTestSupport: a purchase
 * passes only with the matching public key, untouched data and its signature, and empty, null or
 * malformed inputs are refused.
 */
package com.renlevia.GuessTheCelebrity;

import static com.renlevia.GuessTheCelebrity.BillingTestSupport.*;
import static org.junit.Assert.*;

import android.util.Base64;
import java.security.KeyPairGenerator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

	final String data = purchase("coin_350");

	@Test
	public void acceptsOnlyAnUntamperedSignatureOfTheKey() throws Exception {
		String sig = sign(data);
		String key = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.DEFAULT);
		assertTrue(Security.verifyPurchase(key, data, sig));
		// Changing the data after signing must break verification.
		assertFalse(Security.verifyPurchase(key, data.replace("350", "10000"), sig));
		// A fresh RSA key pair that did not make the signature.
		String other = Base64.encodeToString(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded(), 0);
		assertFalse(Security.verifyPurchase(other, data, sig));
	}

	@Test
	public void rejectsEmptyInputAndBadKey() throws Exception {
		String sig = sign(data);
		String key = Base64.encodeToString(keys.getPublic().getEncoded(), 0);
		assertFalse(Security.verifyPurchase("", data, sig));
		assertFalse(Security.verifyPurchase(key, "", sig));
		assertFalse(Security.verifyPurchase(key, data, null));
		// A key string that is not the Base64 of the signing public key.
		assertFalse(Security.verifyPurchase("bm90IGEga2V5", data, sig));
	}
}
