/*
 * Builds the server endpoint URLs once, when the class loads, by joining a base address to fixed
 * paths. The base is picked by useTestServer, so switching servers means changing that flag before
 * the build.
 */
package com.prilaren.feedback.http;

public class ApiUrl {
    private static boolean useTestServer = false;
    //域名
    private static String baseUrl = useTestServer ? "http://10.17.1.97:8181/guest" : "https://support.feedback.example/guest";

    //未读数量
    public static final String unreadCountUrl = baseUrl + "/message/unread_count";
    //自动回复
    public static final String autoMsgSendUrl = baseUrl + "/auto/msg/send";

    //发送消息
    public static final String msgSendUrl = baseUrl + "/message/send";

    //获取聊天消息
    public static final String message2Url = baseUrl + "/message2";

    //会话结束
    public static final String boutEndUrl = baseUrl + "/msg/bout/end";

    //自动回复数据
    public static final String autoReplyListUrl = baseUrl + "/list/auto/reply";
}
