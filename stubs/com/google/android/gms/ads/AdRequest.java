// Stand-in for the ads SDK's AdRequest: the test devices and the test-ads flag of one request.
package com.google.android.gms.ads;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public final class AdRequest {
    final Set<String> testDevices;
    final boolean testAds;

    private AdRequest(Builder builder) {
        testDevices = new HashSet<>(builder.testDevices);
        testAds = builder.testAds;
    }

    /** True when this device's id (upper-case MD5 hex of ANDROID_ID) was added as a test device. */
    public boolean isTestDevice(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId != null && testDevices.contains(md5Upper(androidId));
    }

    static String md5Upper(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format(Locale.US, "%02X", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Builder {
        private final Set<String> testDevices = new HashSet<>();
        private boolean testAds;

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        /** Sets the test-ads flag. */
        public Builder i(boolean testAds) {
            this.testAds = testAds;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
