/*
 * Lists saved works from the .work directory under FileUtil.logoKitDir in a three-column grid,
 * newest first, and parses each one into a Template. workNames and templates are kept in step
 * index by index, and templateByName finds a work's Template by its file name. All three are
 * changed in place, so the objects handed to the adapter stay the same. Loading happens lazily
 * through ensureLoaded and again on UpdateMyWorkEvent on a worker thread. Selection mode drives
 * MainActivity's delete button, whose label and state follow the selection, and
 * deleteSelectedWorks removes both the files and the list entries.
 */
package com.velnoza.logomaker.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.velnoza.logomaker.R;
import com.velnoza.logomaker.activity.EditActivity;
import com.velnoza.logomaker.activity.MainActivity;
import com.velnoza.logomaker.adapter.MyWorkAdapter;
import com.velnoza.logomaker.bean.ItemType;
import com.velnoza.logomaker.bean.entity.Template;
import com.velnoza.logomaker.bean.event.UpdateMyWorkEvent;
import com.velnoza.logomaker.bean.event.VipStateChangeEvent;
import com.velnoza.logomaker.dialog.AssetsDownloadDialog;
import com.velnoza.logomaker.listener.ItemTypeListener;
import com.velnoza.logomaker.manager.ConfigManager;
import com.velnoza.logomaker.util.DisplayUtil;
import com.velnoza.logomaker.util.FileUtil;
import com.velnoza.logomaker.util.ThreadUtil;
import com.prilaren.googleanalysis.EventTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class MyWorksFragment extends Fragment implements MyWorkAdapter.OnSelectionChangeListener, ItemTypeListener, AssetsDownloadDialog.DownloadCallback {

    private Unbinder unbinder;

    @BindView(R.id.content_recycle)
    RecyclerView contentList;

    @BindView(R.id.empty_view)
    RelativeLayout emptyView;

    private MyWorkAdapter adapter;
    private List<String> workNames = new ArrayList<>();
    private List<Template> templates = new ArrayList<>();
    private HashMap<String, Template> templateByName = new HashMap<>();

    /**
     * Set on each item click and read later by openEditor when a download finishes.
     */
    private String selectedWorkPath;
    private Template selectedTemplate;

    /**
     * Set before loading starts, so ensureLoaded runs loadWorks at most once, even if that load
     * fails.
     */
    private boolean dataLoaded = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_story, container, false);
        if (null != view) {
            unbinder = ButterKnife.bind(this, view);

            // The lists are still empty at this point, so the empty view shows until ensureLoaded
            // fills them.
            refreshEmptyState();
            setupRecyclerView();
        }
        EventBus.getDefault().register(this);
        return view;
    }

    private void setupRecyclerView() {
        adapter = new MyWorkAdapter(workNames, templates, getContext());
        adapter.setSelectionListener(this);
        adapter.setOnItemClickListener(this);
        contentList.setHasFixedSize(true);
        contentList.setLayoutManager(new GridLayoutManager(getContext(), 3));
        contentList.setAdapter(adapter);
    }

    public void ensureLoaded() {
        if (!dataLoaded) {
            dataLoaded = true;
            // On the main thread, loadWorks applies its results right away, so the empty state and
            // the refresh below already see them.
            loadWorks();
            refreshEmptyState();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    private void refreshEmptyState() {
        updateEmptyView();
    }

    public void deleteSelectedWorks() {
        if (adapter == null) {
            return;
        }
        List<String> selectedNames = adapter.getSelectedNames();
        if (selectedNames == null) {
            return;
        }
        for (String workName: selectedNames) {
            // Each work's cover name replaces every "work" with "cover", so work_42 has its cover
            // at .cover/cover_42.jpg.
            FileUtil.deleteFile(FileUtil.logoKitDir + ".work/" + workName);
            FileUtil.deleteFile(FileUtil.logoKitDir + ".cover/" + workName.replace("work", "cover") + ".jpg");
        }
        List<Template> selectedTemplates = adapter.getSelectedTemplates();
        if (selectedTemplates != null) {
            for (Template template : selectedTemplates) {
                if (template.templatePath != null) {
                    FileUtil.deleteFile(template.templatePath);
                }
            }
        }
        Iterator<String> workNamesIterator = workNames.iterator();
        while (workNamesIterator.hasNext()) {
            String w = workNamesIterator.next();
            // The map lookup finds the Template paired with the name, which keeps templates
            // aligned with workNames after the removal.
            if (selectedNames.contains(w)) {
                Template template = templateByName.get(w);
                if (template != null)
                    templates.remove(template);
                workNamesIterator.remove();
            }
        }
        adapter.notifyDataSetChanged();
        // Deletion can only shrink the list, so the empty view is only ever shown here, never
        // hidden.
        if (workNames.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
        adapter.setSelectionMode(false);
        contentList.scrollToPosition(0);
    }

    public void updateEmptyView() {
        if (emptyView == null) {
            return;
        }
        if (workNames.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);

        } else {
            emptyView.setVisibility(View.INVISIBLE);
        }
    }

    public void leaveSelectionMode() {
        if (contentList != null) {
            // The cast requires the list's parent to be a RelativeLayout. The zero margin undoes
            // the 67dp bottom margin set by enterSelectionMode.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentList.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            contentList.setLayoutParams(layoutParams);
        }
        if (adapter != null) {
            adapter.setSelectionMode(false);
            refreshSelectionStates();
            // The button updates are skipped silently when the host is not MainActivity.
            try {
                ((MainActivity)getActivity()).getDeleteBtn().setText("Delete (0)");
                ((MainActivity)getActivity()).getDeleteBtn().setEnabled(false);
                ((MainActivity)getActivity()).getDeleteBtn().setSelected(false);
            } catch (Exception e) {}
        }
    }

    public void enterSelectionMode() {
        if (contentList != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentList.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, DisplayUtil.dipToPx(67.0F));
            contentList.setLayoutParams(layoutParams);
        }
        if (adapter != null) {
            adapter.setSelectionMode(true);
            refreshSelectionStates();
        }
    }

    public void selectAll(boolean v) {
        if (adapter != null) {
            adapter.selectAll(v);
            // Example: selecting all of 4 works labels the button Delete (4) and enables it;
            // deselecting gives Delete (0), disabled.
            int selectedCount = adapter.getSelectedNames().size();
            ((MainActivity)getActivity()).getDeleteBtn().setText("Delete (" + selectedCount + ")");
            if (selectedCount == 0) {
                ((MainActivity)getActivity()).getDeleteBtn().setEnabled(false);
                ((MainActivity)getActivity()).getDeleteBtn().setSelected(false);
            } else {
                ((MainActivity)getActivity()).getDeleteBtn().setEnabled(true);
                ((MainActivity)getActivity()).getDeleteBtn().setSelected(true);
            }
        }
    }

    private void loadWorks() {
        try {
            // This local list shadows the field, so the shared lists stay untouched until apply
            // copies the results in.
            List<String> workNames = new ArrayList<>();
            File work = new File(FileUtil.logoKitDir + ".work");
            File[] files = work.listFiles();
            if (files != null) {
                for (File file: files) {
                    workNames.add(file.getName());
                }
            }
            try {
                Collections.sort(workNames, new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        // Sorts by the number after work_, largest first, so work_200 comes before
                        // work_150. The long difference is reduced to its sign because the
                        // comparator must return an int.
                        long res = Long.parseLong(o2.replace("work_", "")) - Long.parseLong(o1.replace("work_", ""));
                        if (res > 0) {
                            return 1;
                        } else if (res < 0) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });
            } catch (Throwable e) {
                // A name without a numeric suffix makes parseLong throw. The error is logged, and
                // loading continues with the names in whatever order the aborted sort left them.
                Log.e("MyWorksFragment", "initData: " + e);
            }
            // A reload builds fresh lists from disk and swaps them in on the main thread.
            List<Template> loadedTemplates = new ArrayList<>();
            HashMap<String, Template> loadedByName = new HashMap<>();
            Iterator<String> workNameIterator = workNames.iterator();
            while (workNameIterator.hasNext()) {
                String workName = workNameIterator.next();
                // Removals shift later names down, so index always equals the number of templates
                // already added, and each add appends. Example: with a, b, c where b fails to
                // parse, c gets index 1 and lands second, in step with workNames.
                int index = workNames.indexOf(workName);
                Template template = ConfigManager.getInstance().parseTemplate(FileUtil.logoKitDir + ".work/" + workName);
                if (template != null) {
                    loadedTemplates.add(index, template);
                    loadedByName.put(workName, template);
                } else {
                    // A work whose file cannot be parsed is dropped from the listing, but its file
                    // is not deleted.
                    workNameIterator.remove();
                }
            }
            Runnable apply = () -> {
                this.templates.clear();
                this.templates.addAll(loadedTemplates);
                this.templateByName.clear();
                this.templateByName.putAll(loadedByName);
                this.workNames.clear();
                this.workNames.addAll(workNames);
            };
            // On the main thread the copy runs immediately; when called from reloadInBackground,
            // it is posted to the main thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                apply.run();
            } else {
                ThreadUtil.runOnMainThread(apply);
            }

        } catch (Exception e) {
            Log.e("MyWorksFragment", "loadWorks: " + e);
        }
    }

    @Override
    public void onSelectionChanged() {
        try {
            int selectedCount = adapter.getSelectedNames().size();
            // Zero works with none selected also counts as all selected.
            if (selectedCount == workNames.size()) {
                ((MainActivity)getActivity()).setSelectAllState(true);
            } else {
                ((MainActivity)getActivity()).setSelectAllState(false);
            }
            ((MainActivity)getActivity()).getDeleteBtn().setText("Delete (" + selectedCount + ")");
            if (selectedCount == 0) {
                ((MainActivity)getActivity()).getDeleteBtn().setEnabled(false);
                ((MainActivity)getActivity()).getDeleteBtn().setSelected(false);
            } else {
                ((MainActivity)getActivity()).getDeleteBtn().setEnabled(true);
                ((MainActivity)getActivity()).getDeleteBtn().setSelected(true);
            }
        } catch (Exception e) {
            Log.e("MyWorksFragment", "onItemDeleteClick: ");
        }
    }

    @Override
    public void onSelectionModeEnter() {
        try {
            ((MainActivity)getActivity()).enterDeleteMode();
        } catch (Exception e) {

        }
    }

    @Override
    public void onItemType(int position, ItemType type) {
        if (position >= 0 && position < workNames.size()) {
            selectedWorkPath = FileUtil.logoKitDir + ".work/" + workNames.get(position);
            Log.e("MyWorksFragment", "itemClick: " + selectedWorkPath);
            try {
                // The work is parsed again from disk rather than taken from templates. A parse
                // exception or a null result ends the click without opening anything.
                selectedTemplate = ConfigManager.getInstance().parseTemplate(selectedWorkPath);
            } catch (Exception e) {
                selectedTemplate = null;
            }
            if (null == selectedTemplate) {
                return;
            }
            ((MainActivity)getActivity()).openTemplate(selectedTemplate, selectedWorkPath);
        }
    }

    private void refreshSelectionStates() {
        if (workNames != null && workNames.size() > 0) {
            for (int i = 0; i < workNames.size(); i++) {
                // Every position is notified so each cell is rebound under the new selection mode.
                adapter.notifyItemChanged(i, i);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReload(UpdateMyWorkEvent event) {
       // Reading and parsing the disk run on a worker thread; the main-thread subscriber only
       // dispatches the work.
       ThreadUtil.execute(() -> reloadInBackground());
    }

    private void reloadInBackground() {
        loadWorks();
        ThreadUtil.runOnMainThread(() -> updateUiAfterLoad());
    }

    private void updateUiAfterLoad() {
        // A detached fragment skips the UI refresh, although loadWorks has still updated the
        // lists.
        if (isDetached()) {
            return;
        }
        updateEmptyView();
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadUi(VipStateChangeEvent event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDownloadFinished() {
       // Opens the editor on selectedWorkPath, which is the work last clicked in onItemType.
       openEditor();
    }

    private void openEditor() {
        Intent intent = new Intent(getActivity(), EditActivity.class);
        EventTracker.logCombinedEvent("工程文件","点击","点击");
        intent.putExtra("type",1);
        intent.putExtra("templatePath",selectedWorkPath);
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null)
            unbinder.unbind();
        Log.e("TAG", "onViewStateRestored11: " + contentList);
        EventBus.getDefault().unregister(this);
    }
}
