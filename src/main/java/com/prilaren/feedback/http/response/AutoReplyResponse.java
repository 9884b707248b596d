package com.prilaren.feedback.http.response;

import com.a.a.a.o;
import com.a.a.a.t;

import java.util.List;

public class AutoReplyResponse {

    @t(a = "qList")
    public List<AppQuestion> questions;

    @t(a = "rList")
    public List<AppAutoReply> autoReplys;

    @t(a = "qtrList")
    public List<AppQuesTypeReply> appQuesTypeReplies;

    @o
    public boolean autoReplaysIsNull() {
        return autoReplys == null || autoReplys.size() <= 0;
    }

    @o
    public boolean questionTypeRepliesIsNull() {
        return appQuesTypeReplies == null || appQuesTypeReplies.size() <= 0;
    }
}
