/*
 * Shows template groups from ConfigManager as a vertical list and, one tag per group name, as a
 * horizontal tag strip, and reacts to scrolling, clicks and bus events. Scrolling feeds two
 * counters: scrollOffset slides the search bar up with the list, and scrollOffsetTotal hides or
 * shows MainActivity's bottom bar. Each scroll state change also reports the visible groups
 * through the adapter. Download events for a template's JSON or thumbnail find its group and
 * position and refresh only that slot, while VIP events refresh every holder. Template clicks go
 * to MainActivity, and tag clicks open SearchActivity.
 */
package com.velnoza.logomaker.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.velnoza.logomaker.R;
import com.velnoza.logomaker.activity.FastCustomActivity;
import com.velnoza.logomaker.activity.MainActivity;
import com.velnoza.logomaker.activity.SearchActivity;
import com.velnoza.logomaker.adapter.HomeLogoListAdapter;
import com.velnoza.logomaker.adapter.HomeTagAdapter;
import com.velnoza.logomaker.bean.HomeTag;
import com.velnoza.logomaker.bean.TemplateGroup;
import com.velnoza.logomaker.bean.event.ListcoverDownloadEvent;
import com.velnoza.logomaker.bean.event.LogoDownloadEvent;
import com.velnoza.logomaker.bean.event.VipQueryEvent;
import com.velnoza.logomaker.bean.event.VipStateChangeEvent;
import com.velnoza.logomaker.manager.ConfigManager;
import com.velnoza.logomaker.util.ScreenUtil;
import com.velnoza.logomaker.download.ListcoverDownloadConfig;
import com.velnoza.logomaker.download.LogoDownloadConfig;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

/**
 * Home tab showing template groups in a vertical list, with a horizontal tag strip built from the
 * same groups. The EventBus call in onCreateView is paired with the one in onDestroyView(), so subscriptions
 * last as long as the view.
 */
public class HomeTemplatesFragment extends Fragment implements View.OnClickListener, HomeLogoListAdapter.OnTemplateClickListener, HomeTagAdapter.OnTagSelectedListener {

    private Unbinder unbinder;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.rv_tag)
    RecyclerView rvTag;
    @BindView(R.id.rl_search)
    RelativeLayout rlSearch;

    private HomeLogoListAdapter logoListAdapter;
    private HomeTagAdapter tagAdapter;

    private List<TemplateGroup> templateGroups;

    private List<HomeTag> homeTags;

    /**
     * Sum of dy since the list was last at its top. updateSearchBar clears it there and uses it to
     * slide the search bar.
     */
    private int scrollOffset = 0;

    /**
     * Sum of dy since the last scroll state change, which zeroes it. Above 100 px the bottom bar
     * hides, and at zero or below it shows again.
     */
    private int scrollOffsetTotal = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_templates2, container, false);
        if (null != view) {
            // Binding has to come before setupViews, which reads the bound RecyclerViews and the
            // search bar.
            unbinder = ButterKnife.bind(this, view);
            setupViews();
        }
        // Registration happens even when inflation returned null, so onDestroyView always has a
        // registration to remove.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null)
            unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }

    private void setupViews() {

        // The same list instance feeds the logo adapter and the tag strip below, so tags come in
        // the same order as groups.
        templateGroups = ConfigManager.getInstance().getLogoGroups();

        logoListAdapter = new HomeLogoListAdapter(getActivity(), this);
        logoListAdapter.setTemplateGroups(templateGroups);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(logoListAdapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                refreshVisibleItems(recyclerView);
                // Restarting the count makes the 100 px threshold apply per scroll phase. For
                // example, a 120 px drag down hides the bar; after the next state change, any net
                // upward movement makes the total negative and shows it again.
                scrollOffsetTotal = 0;
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollOffset += dy;
                scrollOffsetTotal += dy;
                updateSearchBar();

                // The cast throws, and the exception is swallowed, when the host is not
                // MainActivity. Between 1 and 100 px neither branch runs, so the bar keeps its
                // current state.
                if (scrollOffsetTotal > 100) {
                    try {
                        ((MainActivity) getActivity()).setBottomBarVisible(false);
                    } catch (Exception e) {

                    }
                } else if (scrollOffsetTotal <= 0) {
                    try {
                        ((MainActivity) getActivity()).setBottomBarVisible(true);

                        // Showing the bottom bar also puts the search bar back at rest, which
                        // overrides the slide that updateSearchBar set just before.
                        rlSearch.setVisibility(View.VISIBLE);
                        rlSearch.setTranslationY(0);
                    } catch (Exception e) {

                    }
                }
            }
        });

        tagAdapter = new HomeTagAdapter(this);
        rvTag.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        rvTag.setAdapter(tagAdapter);
        homeTags = new ArrayList<>();
        // Each group yields one tag that carries only its name. An empty group list gives an empty
        // strip.
        for (TemplateGroup templateGroup : templateGroups) {
            HomeTag tag = new HomeTag();
            tag.tagName = templateGroup.name;
            homeTags.add(tag);
        }
        tagAdapter.setTags(homeTags);
    }

    @Override
    public void onClick(View view) {
    }

    private void updateSearchBar() {
        // The search bar slides up with the list, by at most 105dp.
        if (!recyclerView.canScrollVertically(-1)) {
            rlSearch.setVisibility(View.VISIBLE);
            rlSearch.setTranslationY(0);
            scrollOffset = 0;

        } else if (scrollOffset > ScreenUtil.dpToPx(105.0F)) {
            rlSearch.setVisibility(View.VISIBLE);
            rlSearch.setTranslationY(-(ScreenUtil.dpToPx(105.0F)));

        } else {
            rlSearch.setVisibility(View.VISIBLE);
            rlSearch.setTranslationY(-scrollOffset);
        }
    }


    /**
     * Reports each visible group through sendGaEvent. Adapter position i maps to templateGroups[i
     * - 1], so position 0 is never reported.
     */
    public void refreshVisibleItems(RecyclerView rv) {
        if (rv == null) {
            return;
        }
        RecyclerView.LayoutManager lm = rv.getLayoutManager();
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) lm;
        if (lm == null) {
            return;
        }
        int start = linearLayoutManager.findFirstVisibleItemPosition();
        int end = linearLayoutManager.findLastVisibleItemPosition();

        // A value of -1 means no item is visible, for example while the list is empty.
        if (start == -1 || end == -1) {
            return;
        }
        // The method also returns when the first and last positions are equal, so a lone visible
        // item is not reported.
        if (start >= end) {
            return;
        }

        for (int i = start; i <= end; i++) {
            // Example: with 5 groups and positions 0 to 3 visible, i = 1..3 reports groups 0..2; i
            // = 6 would fail the size check.
            if (templateGroups != null && templateGroups.size() >= i && i > 0) {
                try {
                    TemplateGroup item = templateGroups.get(i - 1);
                    if (item == null || logoListAdapter == null) {
                        continue;
                    }
                    logoListAdapter.sendGaEvent(i - 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Does nothing until setupViews has created the adapter.
     */
    public void refreshAdapter() {
        if (logoListAdapter != null) {
            logoListAdapter.clearReportedTemplates();
        }
    }


    @OnClick(R.id.btn_search)
    public void toSearch() {
        startActivity(new Intent(getActivity(),SearchActivity.class));
    }

    @OnClick(R.id.bt_custom)
    public void toCustom() {
        openFastCustom();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * VIP state changes and VIP query results both rebind every holder. EventBus delivers them on
     * the main thread, where views may be touched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadUi(VipStateChangeEvent event) {
        if (logoListAdapter != null) {
            logoListAdapter.refreshAllHolders();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadUi(VipQueryEvent event) {
        if (logoListAdapter != null) {
            logoListAdapter.refreshAllHolders();
        }
    }

    /**
     * A template named "12" matches the file "logo12.json", ignoring case. Every
     * matching slot in every group is refreshed. Failures inside the scan are logged and not
     * rethrown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadReloadUi(LogoDownloadEvent event) {
        // 下载更新局部刷新
        LogoDownloadConfig downloadConfig = (LogoDownloadConfig) event.target;
        if (logoListAdapter != null) {
            try {
                // Scans the adapter's groups and compares each template id with the downloaded
                // file name. indexOf returns the first equal entry, so the refreshed slot is the
                // first occurrence of that id in its group.
                List<TemplateGroup> groups = logoListAdapter.getTemplateGroups();
                if (groups != null && groups.size() > 0) {
                    for (TemplateGroup templateGroup : groups) {
                        if (templateGroup.templates != null && templateGroup.templates.size() > 0) {
                            for (String template : templateGroup.templates) {
                                String name = "logo" + template + ".json";
                                if (downloadConfig.filename.equalsIgnoreCase(name)) {
                                    int index = groups.indexOf(templateGroup);
                                    int childIndex = templateGroup.templates.indexOf(template);
                                    logoListAdapter.notifyDataChanged(index, childIndex);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("HomeTemplatesFragment2", "onDownloadReloadUi: " + e);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadReloadUi(ListcoverDownloadEvent event) {
        // 下载更新局部刷新
        if (!(event.target instanceof ListcoverDownloadConfig)) {
            return;
        }
        ListcoverDownloadConfig downloadConfig = (ListcoverDownloadConfig) event.target;
        if (TextUtils.isEmpty(downloadConfig.filename)) {
            return;
        }
        if (logoListAdapter != null) {
            try {
                List<TemplateGroup> groups = logoListAdapter.getTemplateGroups();
                if (groups != null && groups.size() > 0) {
                    for (TemplateGroup templateGroup : groups) {
                        if (templateGroup.templates != null && templateGroup.templates.size() > 0) {
                            for (String template : templateGroup.templates) {
                                // Thumbnails are named logo_thumbnail_<id>.webp, and the match
                                // ignores case, so id 7 matches LOGO_THUMBNAIL_7.WEBP.
                                String name = "logo_thumbnail_" + template + ".webp";
                                if (downloadConfig.filename.equalsIgnoreCase(name)) {
                                    int index = groups.indexOf(templateGroup);
                                    int childIndex = templateGroup.templates.indexOf(template);
                                    Log.e("HomeTemplatesFragment2", "onDownloadReloadUi: " + template + " " + index + " " + childIndex);
                                    logoListAdapter.notifyDataChanged(index, childIndex);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("HomeTemplatesFragment2", "onDownloadReloadUi: " + e);
            }
        }
    }

    @Override
    public void onTemplateClick(int sectionIndex, int childIndex) {
        // sectionIndex indexes the adapter's groups and childIndex indexes that group's templates.
        // Bad indexes, or a host other than MainActivity, throw exceptions that are swallowed, so
        // the click does nothing.
        try {
            TemplateGroup group = logoListAdapter.getTemplateGroups().get(sectionIndex);
            if (group.templates != null && group.templates.size() > 0) {
                String template = group.templates.get(childIndex);
                ((MainActivity)getActivity()).loadLogoTemplate(group.name, template);
            }
        } catch (Exception e) {}
    }

    public void openFastCustom() {
        startActivity(new Intent(getActivity(), FastCustomActivity.class));
    }

    @Override
    public void onTagSelected(String tag) {
        // The tag name is passed as the keyword extra, so choosing a tag runs a search for that
        // group name.
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        intent.putExtra("keyword", tag);
        startActivity(intent);
    }
}
