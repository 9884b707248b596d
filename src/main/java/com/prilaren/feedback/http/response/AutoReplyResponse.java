/*
 * Groups the three lists from one auto-reply data response: questions, replies and question-type
 * replies.
 */
package com.prilaren.feedback.http.response;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class AutoReplyResponse {

    @JsonProperty("qList")
    public List<AppQuestion> questions;

    @JsonProperty("rList")
    public List<AppAutoReply> autoReplys;

    @JsonProperty("qtrList")
    public List<AppQuesTypeReply> appQuesTypeReplies;

    @JsonIgnore
    public boolean autoReplaysIsNull() {
        return autoReplys == null || autoReplys.size() <= 0;
    }

    @JsonIgnore
    public boolean questionTypeRepliesIsNull() {
        return appQuesTypeReplies == null || appQuesTypeReplies.size() <= 0;
    }
}
