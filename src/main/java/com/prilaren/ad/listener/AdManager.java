/*
 * Eagerly created singleton that turns a view's context into an Activity through ActivityUtil and
 * hands that Activity, with the callback, to AdInitializer.showAd, returning its result.
 */
package com.prilaren.ad.listener;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.prilaren.ad.ids.AdInitializer;
import com.prilaren.ad.util.ActivityUtil;

public class AdManager {
  private static AdManager INSTANCE = new AdManager();
  private Context context;

  public static AdManager getInstance() {
    return INSTANCE;
  }

  /**
   * Copies the context from com.prilaren.ad.AdManager; showAd does not read it.
   */
  public void init() {
    context = com.prilaren.ad.AdManager.getInstance().getContext();
  }

  public boolean showAd(View tag, AdTag adTag, AdDismissCallback callback) {
    // tag must be non-null, since its context is read before anything else.
    Activity activity = ActivityUtil.getActivity(tag.getContext());
    return AdInitializer.getInstance().showAd(callback, activity);
  }
}
