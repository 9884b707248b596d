package com.velnoza.logomaker.fragment;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velnoza.logomaker.R;

/**
 * Binds two required views; a missing id makes the constructor throw. After unbind both fields are
 * null, which is why onDestroyView() logs a null contentList.
 */
public class MyWorksFragment_ViewBinding implements Unbinder {
    private MyWorksFragment target;

    @UiThread
    public MyWorksFragment_ViewBinding(MyWorksFragment target, View source) {
        this.target = target;

        target.contentList = Utils.findRequiredViewAsType(source, R.id.content_recycle, "field 'contentList'", RecyclerView.class);
        target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        MyWorksFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.contentList = null;
        target.emptyView = null;
    }
}
