/*
 * Plain holder for a token with its platform, language, region, zone and app version, each marked
 * NotEmpty.
 */
package com.velnoza.logomaker.service;

public class TokenRequest {
    @NotEmpty
    public String token;
    @NotEmpty
    public Integer platform;
    @NotEmpty
    public String language;
    @NotEmpty
    public String region;
    @NotEmpty
    public String zone;
    @NotEmpty
    public String appVersion;
}
