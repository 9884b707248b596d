package com.prilaren.ad.listener;

/** 广告类型标志 */
public interface AdTag {
}
