/*
 * Holds one auto-reply row read from JSON, with Chinese and English text and an order value; the
 * time field and the helper methods are kept out of JSON.
 */
package com.prilaren.feedback.http.response;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppAutoReply {

    @JsonProperty("rid")
    public Long rid;

    @JsonProperty("appId")
    public Long appId;

    @JsonProperty("eContent")
    public String eContent;

    @JsonProperty("cContent")
    public String cContent;

    @JsonProperty("rOrder")
    public Integer rOrder;

    @JsonIgnore
    private long time;


    @JsonIgnore
    public String getFormatTime() {
        return SimpleDateFormat.getDateTimeInstance().format(new Date(time));
    }

    @JsonIgnore
    public String getReplyContent() {
        // Chinese text when the default locale language is zh, otherwise English; either one may
        // be null.
        return Locale.getDefault().getLanguage().equals("zh") ? cContent : eContent;
    }
}
