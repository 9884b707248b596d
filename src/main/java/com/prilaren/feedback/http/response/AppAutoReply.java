package com.prilaren.feedback.http.response;

import com.a.a.a.o;
import com.a.a.a.t;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppAutoReply {

    @t(a = "rid")
    public Long rid;

    @t(a = "appId")
    public Long appId;

    @t(a = "eContent")
    public String eContent;

    @t(a = "cContent")
    public String cContent;

    @t(a = "rOrder")
    public Integer rOrder;

    @o
    private long time;


    @o
    public String getFormatTime() {
        return SimpleDateFormat.getDateTimeInstance().format(new Date(time));
    }

    @o
    public String getReplyContent() {
        return Locale.getDefault().getLanguage().equals("zh") ? cContent : eContent;
    }
}
