package com.prilaren.feedback;

/**
 * Which store build the app is: picks the language of the feedback replies.
 */
public enum VersionType {
    VERSION_GP,
    VERSION_CN
}
