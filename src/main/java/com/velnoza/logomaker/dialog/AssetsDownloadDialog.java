/*
 * Shows a progress dialog for one asset download and closes it when that download ends. It
 * subscribes to the EventBus when its view is built and unsubscribes in dismiss, so events are
 * handled only while it is open. Each ImageDownloadEvent whose target is the same ImageConfig
 * instance passed in moves the bar. Success fires the callback once, failure shows a toast, and
 * both close the dialog.
 */
package com.velnoza.logomaker.dialog;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnoza.logomaker.MyApplication;
import com.velnoza.logomaker.R;
import com.velnoza.logomaker.bean.event.ImageDownloadEvent;
import com.velnoza.logomaker.util.ToastUtils;
import com.velnoza.logomaker.download.DownloadState;
import com.velnoza.logomaker.download.ImageConfig;
import com.flyco.dialog.widget.base.BaseDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AssetsDownloadDialog extends BaseDialog<AssetsDownloadDialog> {
    /**
     * Optional; it is checked for null before being called on success.
     */
    private DownloadCallback callback;
    private ProgressBar progressBar;
    private TextView cancelButton;
    /**
     * Matched by reference, not by equality, against each event's target, so a different instance
     * holding equal data is never followed.
     */
    private ImageConfig config;

    public AssetsDownloadDialog(Context context, DownloadCallback callback, ImageConfig config) {
        super(context);
        this.callback = callback;
        this.config = config;
    }

    @Override
    public View onCreateView() {
        EventBus.getDefault().register(this);
        View view = View.inflate(MyApplication.appContext, R.layout.dialog_download_assets, null);
        cancelButton = view.findViewById(R.id.bt_cancel);
        progressBar = view.findViewById(R.id.pb_download);
        // Starts at 10 so the bar is visibly non-empty before the first event arrives; later
        // events keep that floor.
        progressBar.setProgress(10);
        return view;
    }

    @Override
    public void setUiBeforShow() {
        setCanceledOnTouchOutside(false);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        superDismiss();
        // Unregistering here stops download events from reaching the dialog after it is closed.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDownloadEvent(ImageDownloadEvent event) {
        // Events for any download arrive here; only this dialog's own config is followed.
        ImageConfig config = (ImageConfig) event.target;
        if (config != null && config == this.config) {
            Log.e("AssetsDownload", "onReceiveDownloadEvent: " + config.getPercent());
            // the bar never shows less than 10 percent
            if (config.getPercent() < 10) {
                progressBar.setProgress(10);
            } else {
                // Example: a percent of 4 is drawn as 10, while 55 is drawn as 55.
                progressBar.setProgress(config.getPercent());
            }
            if (config.downloadState == DownloadState.SUCCESS) {
                // The downloaded flag lives on the shared config, so a repeated SUCCESS event for
                // that config just closes the dialog without calling the callback a second time.
                if (config.downloaded) {
                    dismiss();
                    return;
                }
                config.downloaded = true;
                dismiss();
                if (callback != null) {
                    callback.onDownloadFinished();
                }
            } else if (config.downloadState == DownloadState.ING) {
                // still downloading, only the progress changes
            } else if (config.downloadState == DownloadState.FAIL) {
                // Failure closes the dialog without calling the callback.
                ToastUtils.show("Network Error");
                dismiss();
            }
        }
    }

    public interface DownloadCallback {
        void onDownloadFinished();
    }
}
