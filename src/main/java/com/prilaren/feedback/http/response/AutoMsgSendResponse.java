/*
 * Response body carrying the list of ids read from the JSON key msgIds.
 */
package com.prilaren.feedback.http.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class AutoMsgSendResponse {

    @JsonProperty("msgIds")
    public List<Long> msgIds;
}
