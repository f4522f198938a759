package com.rensara.sdk.pay.gp;

/**
 * A Google Play purchase: the purchase data as Google Play signed it, and its signature.
 */
public class Purchase {
    /**
     * Kept exactly as received: the signature covers this text, so it must not be rebuilt.
     */
    private final String mOriginalJson;
    private final String mSignature;

    public Purchase(String originalJson, String signature) {
        mOriginalJson = originalJson;
        mSignature = signature;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }
}
