/*
 * Shows recorded crashes and ANRs in one list, switched by four mutually exclusive tabs:
 * unresolved crashes, resolved crashes, unresolved ANRs and resolved ANRs. Each tab asks
 * CrashRecorder for its filtered list. The result arrives on the recorder's worker thread, is
 * moved to the UI thread, and is dropped if its tab is no longer selected, so a slow query cannot
 * overwrite a newer tab. crashAdapter serves the two unresolved tabs and anrAdapter the two
 * resolved ones. Ticking a record's box reloads the current list and then flushes the change to
 * disk; tapping a record opens the detail dialog.
 */
package com.prilaren.crash.acitivity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.crash.CrashRecorder;
import com.prilaren.crash.ResultCallback;
import com.prilaren.crash.adapter.CrashLogAdapter;
import com.prilaren.crash.bean.CrashLog;
import com.prilaren.resources.AppResources;

import java.util.List;

/**
 * 异常堆栈列表查询界面
 */

public class CrashBrowseActivity extends AppCompatActivity {
    protected CrashDetailDialog detailDialog;
    private RecyclerView recyclerView;
    private CrashLogAdapter crashAdapter;
    private CrashLogAdapter anrAdapter;
    private TextView resolvedTab;
    private TextView unresolvedTab;
    private TextView anrResolvedTab;
    private TextView anrUnresolvedTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_crash_browse);

        // initViews must run first, because it selects the unresolved crash tab that the first
        // load checks before it fills the list.
        this.initViews();
        this.initAdapters();
    }

    private void initViews() {
        recyclerView = findViewById(AppResources.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        ((androidx.recyclerview.widget.SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        findViewById(AppResources.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashBrowseActivity.this.finish();
            }
        });

        // 未修复的崩溃列表
        unresolvedTab = findViewById(AppResources.id.tv_unresolved);
        // The unresolved crash tab is selected at start; the other three begin unselected.
        unresolvedTab.setSelected(true);
        unresolvedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the tab that is already shown does nothing, so its list is not
                // reloaded.
                if (v.isSelected()) {
                    return;
                }
                // All four tabs are cleared before the clicked one is selected, which keeps
                // exactly one tab selected; the colors are then repainted from the new state.
                clearTabSelection();
                v.setSelected(true);
                updateTabColors();
                loadUnresolvedCrashes();
            }
        });
        // 已修复的崩溃列表
        resolvedTab = findViewById(AppResources.id.tv_resolved);
        resolvedTab.setSelected(false);
        resolvedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.isSelected()) {
                    return;
                }
                clearTabSelection();
                v.setSelected(true);
                updateTabColors();
                loadResolvedCrashes();
            }
        });
        // 未修复的 anr 列表
        anrUnresolvedTab = findViewById(AppResources.id.tv_anr_unresolved);
        anrUnresolvedTab.setSelected(false);
        anrUnresolvedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.isSelected()) {
                    return;
                }
                clearTabSelection();
                v.setSelected(true);
                updateTabColors();
                loadUnresolvedAnrs();
            }
        });
        // 已修复的 anr 列表
        anrResolvedTab = findViewById(AppResources.id.tv_anr_resolved);
        anrResolvedTab.setSelected(false);
        anrResolvedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.isSelected()) {
                    return;
                }
                clearTabSelection();
                v.setSelected(true);
                updateTabColors();
                loadResolvedAnrs();
            }
        });
        this.updateTabColors();
    }

    private void updateTabColors() {
        // The selected tab's text is orange (#FF5722) and every other tab's text is black.
        resolvedTab.setTextColor(Color.parseColor(resolvedTab.isSelected() ? "#FF5722" : "#000000"));
        unresolvedTab.setTextColor(Color.parseColor(unresolvedTab.isSelected() ? "#FF5722" : "#000000"));
        anrResolvedTab.setTextColor(Color.parseColor(anrResolvedTab.isSelected() ? "#FF5722" : "#000000"));
        anrUnresolvedTab.setTextColor(Color.parseColor(anrUnresolvedTab.isSelected() ? "#FF5722" : "#000000"));
    }

    private void clearTabSelection() {
        unresolvedTab.setSelected(false);
        resolvedTab.setSelected(false);
        anrUnresolvedTab.setSelected(false);
        anrResolvedTab.setSelected(false);
    }

    /**
     * The first load is started before the listener is set. Its result is posted to the UI thread,
     * so it is applied only after onCreate returns.
     */
    private void initAdapters() {
        crashAdapter = new CrashLogAdapter();
        this.loadUnresolvedCrashes();
        crashAdapter.setListener(new CrashLogAdapter.ActionListener() {
            @Override
            public void onItemClick(int position, CrashLog record) {
                showDetail(record);
            }

            @Override
            public void onItemResolveChanged(int position, CrashLog record) {
                // crashAdapter backs only the unresolved tabs, so reloading drops a ticked record
                // from a list it no longer matches. flush then saves the resolved flag, which the
                // adapter has already set on the shared record object.
                if (unresolvedTab.isSelected()) {
                    loadUnresolvedCrashes();
                } else if (anrUnresolvedTab.isSelected()) {
                    loadUnresolvedAnrs();
                }
                CrashRecorder.getInstance().flush();
            }
        });

        anrAdapter = new CrashLogAdapter();
        anrAdapter.setListener(new CrashLogAdapter.ActionListener() {
            @Override
            public void onItemClick(int position, CrashLog record) {
                showDetail(record);
            }

            @Override
            public void onItemResolveChanged(int position, CrashLog record) {
                // anrAdapter backs the resolved tabs, so reloading drops an unticked record from
                // the resolved list.
                if (resolvedTab.isSelected()) {
                    loadResolvedCrashes();
                } else if (anrResolvedTab.isSelected()) {
                    loadResolvedAnrs();
                }
                CrashRecorder.getInstance().flush();
            }
        });
    }

    private void showDetail(CrashLog record) {
        // One dialog is created lazily and reused. setCrashLog has to come before show so that
        // onStart renders the chosen record.
        if (detailDialog == null) {
            detailDialog = new CrashDetailDialog(this);
        }
        detailDialog.setCrashLog(record)
                .show();
    }

    private void loadUnresolvedCrashes() {
        // The arguments after the callback are resolved false and isCrash true, which selects
        // unresolved crashes.
        CrashRecorder.getInstance().queryLogs(new ResultCallback<List<CrashLog>>() {
            @Override
            public void onResult(final List<CrashLog> ret) {
                CrashBrowseActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Drops a result whose tab was left while the query ran.
                        if (!unresolvedTab.isSelected() || ret == null) {
                            return;
                        }
                        crashAdapter.setLogs(ret);
                        // Setting the adapter again swaps the list whenever the view moves between
                        // crashAdapter and anrAdapter.
                        recyclerView.setAdapter(crashAdapter);
                    }
                });
            }
        }, false, true);
    }

    private void loadResolvedCrashes() {
        // The arguments are resolved true and isCrash true, which selects resolved crashes.
        CrashRecorder.getInstance().queryLogs(new ResultCallback<List<CrashLog>>() {
            @Override
            public void onResult(final List<CrashLog> ret) {
                CrashBrowseActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!resolvedTab.isSelected() || ret == null) {
                            return;
                        }
                        anrAdapter.setLogs(ret);
                        recyclerView.setAdapter(anrAdapter);
                    }
                });
            }
        }, true, true);
    }

    private void loadUnresolvedAnrs() {
        // The arguments are resolved false and isCrash false, which selects unresolved records of
        // every non-crash type.
        CrashRecorder.getInstance().queryLogs(new ResultCallback<List<CrashLog>>() {
            @Override
            public void onResult(final List<CrashLog> ret) {
                CrashBrowseActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!anrUnresolvedTab.isSelected() || ret == null) {
                            return;
                        }
                        crashAdapter.setLogs(ret);
                        recyclerView.setAdapter(crashAdapter);
                    }
                });
            }
        }, false, false);
    }

    private void loadResolvedAnrs() {
        // The arguments are resolved true and isCrash false, which selects resolved records of
        // every non-crash type.
        CrashRecorder.getInstance().queryLogs(new ResultCallback<List<CrashLog>>() {
            @Override
            public void onResult(final List<CrashLog> ret) {
                CrashBrowseActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!anrResolvedTab.isSelected() || ret == null) {
                            return;
                        }
                        anrAdapter.setLogs(ret);
                        recyclerView.setAdapter(anrAdapter);
                    }
                });
            }
        }, true, false);
    }

    @Override
    protected void onDestroy() {
        // A dialog that is still showing is dismissed so it does not outlive this activity's
        // window.
        if (detailDialog != null && detailDialog.isShowing()) {
            detailDialog.dismiss();
            detailDialog = null;
        }
        super.onDestroy();
    }
}
