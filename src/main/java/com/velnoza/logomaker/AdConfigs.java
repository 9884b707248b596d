/*
 * Builds a new AdConfig on each call from fixed ad unit identifiers, boolean flags, a token and
 * string settings, with the feedback version as the last argument. The application passes the
 * result to the ad initializer at startup.
 */
package com.velnoza.logomaker;

import com.prilaren.AdConfig;
import com.prilaren.feedback.VersionType;

public final class AdConfigs {

    private static final VersionType feedbackVersion = VersionType.VERSION_GP;

    public static AdConfig createAdConfig() {
    	return new AdConfig(
    	        "ca-app-pub-0000000000000000/0000000001",
                "ca-app-pub-0000000000000000/0000000002",
                "",
                "",
                true,
                false,
                false,
                "ca-app-pub-0000000000000000/0000000003",
                "ca-app-pub-0000000000000000~0000000000",
                "YOUR_APP_TOKEN",
                "",
                "lts",
                feedbackVersion
        );
    }
}
