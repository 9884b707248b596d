/*
 * Holds one question with English and Chinese text, mapped from JSON by its annotated fields;
 * extending LitePal's DataSupport lets instances be saved to and read from the local database.
 */
package com.prilaren.feedback.http.response;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Locale;

import org.litepal.crud.DataSupport;

public class AppQuestion extends DataSupport {

    @JsonProperty("qid")
    public Long qid;

    @JsonProperty("appId")
    public Long appId;

    @JsonProperty("eQues")
    public String eQues;

    @JsonProperty("cQues")
    public String cQues;

    @JsonIgnore
    public String getContent() {
        return Locale.getDefault().getLanguage().equals("zh") ? cQues : eQues;
    }

    public Long getQid() {
        return qid;
    }

    public void setQid(Long qid) {
        this.qid = qid;
    }

    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    public String geteQues() {
        return eQues;
    }

    public void seteQues(String eQues) {
        this.eQues = eQues;
    }

    public String getcQues() {
        return cQues;
    }

    public void setcQues(String cQues) {
        this.cQues = cQues;
    }
}
