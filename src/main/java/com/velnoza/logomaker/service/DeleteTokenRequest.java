/*
 * Plain holder for one token string, with no validation or behavior.
 */
package com.velnoza.logomaker.service;

public class DeleteTokenRequest {
    public String token;
}
