package com.velnoza.logomaker.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velnoza.logomaker.R;

/**
 * Binds SearchActivity's view fields and sends the clicks of back, clear-history and clear-input
 * to its onClick.
 */
public class SearchActivity_ViewBinding implements Unbinder {
  private SearchActivity target;

  private View deleteView;
  private View clearHistoryView;
  private View backView;

  public SearchActivity_ViewBinding(final SearchActivity target, View source) {
    this.target = target;

    View view;
    target.rvResult = Utils.findRequiredViewAsType(source, R.id.rv_result, "field 'rvResult'", RecyclerView.class);
    target.llHistoryContainer = Utils.findRequiredViewAsType(source, R.id.ll_history_container, "field 'llHistoryContainer'", LinearLayout.class);
    target.llPopularContainer = Utils.findRequiredViewAsType(source, R.id.ll_popular_container, "field 'llPopularContainer'", LinearLayout.class);
    target.llSuggestionContainer = Utils.findRequiredViewAsType(source, R.id.ll_suggestion_container, "field 'llSuggestionContainer'", LinearLayout.class);
    target.rlHistory = Utils.findRequiredView(source, R.id.rl_history, "field 'rlHistory'");
    target.rlNoResult = Utils.findRequiredView(source, R.id.rl_no_result, "field 'rlNoResult'");
    target.rlResult = Utils.findRequiredView(source, R.id.rl_result, "field 'rlResult'");
    target.rl_search = Utils.findRequiredView(source, R.id.rl_search, "field 'rl_search'");
    target.rlSearchHistory = Utils.findRequiredView(source, R.id.rl_search_history, "field 'rlSearchHistory'");
    target.llSuggestion = Utils.findRequiredViewAsType(source, R.id.ll_suggestion, "field 'llSuggestion'", LinearLayout.class);
    target.llSuggestedContainer = Utils.findRequiredViewAsType(source, R.id.ll_suggested_container, "field 'llSuggestedContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.iconDelete, "field 'iconDelete' and method 'onClick'");
    target.iconDelete = Utils.castView(view, R.id.iconDelete, "field 'iconDelete'", ImageView.class);
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.editSearch = Utils.findRequiredViewAsType(source, R.id.editSearch, "field 'editSearch'", EditText.class);
    view = Utils.findRequiredView(source, R.id.iconClearHistory, "field 'iconClearHistory' and method 'onClick'");
    target.iconClearHistory = Utils.castView(view, R.id.iconClearHistory, "field 'iconClearHistory'", ImageView.class);
    clearHistoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvSaved = Utils.findRequiredViewAsType(source, R.id.tv_saved, "field 'tvSaved'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvResult = null;
    target.llHistoryContainer = null;
    target.llPopularContainer = null;
    target.llSuggestionContainer = null;
    target.rlHistory = null;
    target.rlNoResult = null;
    target.rlResult = null;
    target.rl_search = null;
    target.rlSearchHistory = null;
    target.llSuggestion = null;
    target.llSuggestedContainer = null;
    target.iconDelete = null;
    target.editSearch = null;
    target.iconClearHistory = null;
    target.tvSaved = null;

    deleteView.setOnClickListener(null);
    deleteView = null;
    clearHistoryView.setOnClickListener(null);
    clearHistoryView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
