package com.renlevia.GuessTheCelebrity;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that purchase data comes from the store: the store signs it with the app's private key,
 * and the matching public key (X.509, Base64) verifies it here.
 */
public class Security 
{
	/**
	 * False for empty input, a key or signature that can't be decoded, or a signature that does not
	 * match signedData under SHA1withRSA.
	 */
	public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature)
	{
		if(base64PublicKey == null || signedData == null || signature == null
				|| base64PublicKey.isEmpty() || signedData.isEmpty() || signature.isEmpty())
			return false;
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(signedData.getBytes(StandardCharsets.UTF_8));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}
}
