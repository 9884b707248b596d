/*
 * Failure categories for an HTTP request, from parameter building to network and parsing.
 */
package com.prilaren.feedback.http;

public enum HttpError {
    ParameterConstructError,
    ResponseParseError,
    RequestError,
    ResponseError,
    NetwordError
}
