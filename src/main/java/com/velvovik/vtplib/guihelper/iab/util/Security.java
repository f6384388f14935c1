/*
 * Decodes a Base64 X.509 RSA public key and checks SHA1withRSA signatures over string data.
 * generatePublicKey produces the key that verifySignature expects. Key decoding reports failures
 * as unchecked exceptions, while verification turns every failure into a false result.
 */
package com.velvovik.vtplib.guihelper.iab.util;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Security-related methods for decoding a public key and verifying signatures.
 */
public final class Security {
    /**
     * Generate the public key from its Base 64 encoding
     *
     * @param encodedPublicKey
     * @return
     */
    public static PublicKey generatePublicKey(String encodedPublicKey) {
        try {
            // Malformed Base64 here throws IllegalArgumentException from Base64.decode, which is
            // not caught and reaches the caller.
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // Both checked exceptions are rethrown unchecked: a missing RSA provider as
            // RuntimeException, and a malformed key as IllegalArgumentException.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Verify the Signature
     * @param publicKey
     * @param signedData
     * @param signature
     * @return
     */
    public static boolean verifySignature(PublicKey publicKey, String signedData, String signature) {
        byte[] signatureBytes;
        try {
            // Undecodable signature text yields false instead of an exception.
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return false;
        }

        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            // getBytes uses the platform default charset, which is UTF-8 on Android, so the signed
            // data must have been signed as those bytes.
            sig.update(signedData.getBytes());
            if (!sig.verify(signatureBytes)) {
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException | InvalidKeyException | SignatureException e) {
            // Any failure during verification counts as an invalid signature
        }
        // This is reached only after one of the caught exceptions, so any failure during
        // verification returns false.
        return false;
    }
}
