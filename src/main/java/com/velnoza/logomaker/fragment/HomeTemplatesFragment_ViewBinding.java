/*
 * Finds the home fragment's three views by id and sends taps on the search and custom buttons to
 * toSearch and toCustom. unbind reverses each step and may run only once.
 */
package com.velnoza.logomaker.fragment;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velnoza.logomaker.R;

public class HomeTemplatesFragment_ViewBinding implements Unbinder {
    private HomeTemplatesFragment target;

    private View btnSearchView;

    private View btCustomView;

    @UiThread
    public HomeTemplatesFragment_ViewBinding(final HomeTemplatesFragment target, View source) {
        this.target = target;

        View view;
        // Required lookups throw if the id is missing or the view has another type, so a layout
        // mismatch fails here at bind time.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.rvTag = Utils.findRequiredViewAsType(source, R.id.rv_tag, "field 'rvTag'", RecyclerView.class);
        target.rlSearch = Utils.findRequiredViewAsType(source, R.id.rl_search, "field 'rlSearch'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.btn_search, "method 'toSearch'");
        btnSearchView = view;
        // The debouncing listener drops rapid repeat taps, so a double tap starts one activity.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.toSearch();
            }
        });
        view = Utils.findRequiredView(source, R.id.bt_custom, "method 'toCustom'");
        btCustomView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.toCustom();
            }
        });
    }

    @Override
    public void unbind() {
        HomeTemplatesFragment target = this.target;
        // Unbinding is allowed once per binding. The fragment binds in onCreateView and unbinds in
        // onDestroyView(), which keeps them paired.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first means a second call reaches the exception above.
        this.target = null;

        target.recyclerView = null;
        target.rvTag = null;
        target.rlSearch = null;

        // Removing the listeners means the views no longer hold the anonymous classes that
        // reference the fragment.
        btnSearchView.setOnClickListener(null);
        btnSearchView = null;
        btCustomView.setOnClickListener(null);
        btCustomView = null;
    }
}
