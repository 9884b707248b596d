package com.google.android.gms.ads.doubleclick;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Mobile Ads' PublisherAdRequest (see
 * {@link com.google.android.gms.ads.MobileAds}).
 */
public final class PublisherAdRequest {
    private final List<String> testDevices;

    private PublisherAdRequest(Builder builder) {
        testDevices = new ArrayList<>(builder.testDevices);
    }

    public static final class Builder {
        private final List<String> testDevices = new ArrayList<>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(this);
        }
    }
}
