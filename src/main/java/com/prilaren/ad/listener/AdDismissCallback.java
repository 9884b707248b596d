/*
 * Single-method callback that AdManager.showAd passes on to AdInitializer.showAd.
 */
package com.prilaren.ad.listener;

public interface AdDismissCallback {
  public void onDismissed();
}
