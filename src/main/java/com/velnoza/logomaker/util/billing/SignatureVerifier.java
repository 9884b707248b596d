package com.velnoza.logomaker.util.billing;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that Google Play signed a purchase's JSON with the app's key: the licence key from the
 * Play Console, an X.509 RSA public key in Base64. Play signs with SHA1withRSA.
 */
public class SignatureVerifier {

    /**
     * True only when the signature verifies with the key; a key or signature that can't be read
     * counts as a failed check.
     */
    public static boolean verify(String base64PublicKey, String signedData, String signature) {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            Log.w("SignatureVerifier", "Purchase verification failed: missing data.");
            return false;
        }
        try {
            byte[] keyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.w("SignatureVerifier", "Purchase verification failed: " + e);
            return false;
        }
    }
}
