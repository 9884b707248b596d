package com.prilaren.feedback.http.response;

import com.a.a.a.t;

import java.util.List;

public class AutoMsgSendResponse {

    @t(a = "msgIds")
    public List<Long> msgIds;
}
