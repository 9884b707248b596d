package com.prilaren.feedback.http.response;

import com.a.a.a.o;
import com.a.a.a.t;

import java.util.Locale;

import org.litepal.crud.DataSupport;

public class AppQuestion extends DataSupport {

    @t(a = "qid")
    public Long qid;

    @t(a = "appId")
    public Long appId;

    @t(a = "eQues")
    public String eQues;

    @t(a = "cQues")
    public String cQues;

    @o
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
