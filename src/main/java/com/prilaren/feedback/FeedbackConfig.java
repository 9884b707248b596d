package com.prilaren.feedback;

/**
 * Feedback settings, set by the library bootstrap.
 */
public class FeedbackConfig {
    public static VersionType language = VersionType.VERSION_GP;
}
