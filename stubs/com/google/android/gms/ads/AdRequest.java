package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Mobile Ads' AdRequest (see {@link MobileAds}).
 */
public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private final List<String> testDevices;

    private AdRequest(Builder builder) {
        testDevices = new ArrayList<>(builder.testDevices);
    }

    public boolean isTestDevice(String deviceId) {
        return testDevices.contains(deviceId);
    }

    public static final class Builder {
        private final List<String> testDevices = new ArrayList<>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
