/*
 * Holds the canned replies for a question type as read from JSON through its getters and setters.
 * The fields carry no JSON annotations, so Jackson matches them by their bean names.
 */
package com.prilaren.feedback.http.response;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.feedback.VersionType;

import java.util.Locale;

public class AppQuesTypeReply {
    private Long qtrId;

    private Long appId;

    private Long quesId;

    private String cnReply;

    private String gpReply;

    private String gpReplyCn;

    @JsonIgnore
    public String getReplayContent(VersionType versionType) {
        if (versionType == VersionType.VERSION_CN) {
            return cnReply;
        }
        return Locale.getDefault().getLanguage().equals("zh") ? gpReplyCn : gpReply;
    }

    public Long getQtrId() {
        return qtrId;
    }

    public void setQtrId(Long qtrId) {
        this.qtrId = qtrId;
    }

    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    public Long getQuesId() {
        return quesId;
    }

    public void setQuesId(Long quesId) {
        this.quesId = quesId;
    }

    public String getCnReply() {
        return cnReply;
    }

    public void setCnReply(String cnReply) {
        this.cnReply = cnReply;
    }

    public String getGpReply() {
        return gpReply;
    }

    public void setGpReply(String gpReply) {
        this.gpReply = gpReply;
    }

    public String getGpReplyCn() {
        return gpReplyCn;
    }

    public void setGpReplyCn(String gpReplyCn) {
        this.gpReplyCn = gpReplyCn;
    }
}
