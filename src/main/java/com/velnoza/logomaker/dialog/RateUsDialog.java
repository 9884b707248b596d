/*
 * Shows a five-star rating dialog. When shown, it fades in and a timer lights the stars in a
 * repeating sweep until the user taps a star. The tapped star sets the rating, which updates the
 * star states, title, button text and top image, and enables submit. Submitting with five stars
 * opens the store page; any lower rating opens a FeedbackDialog instead. Either way the rating
 * dialog is dismissed. tryPopForSave keeps a save counter in PreferenceStore and shows the dialog
 * on the first and third counted saves, unless the stored liked flag is set. The listener it
 * installs sets that flag when the store is opened.
 */
package com.velnoza.logomaker.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.velnoza.logomaker.R;
import com.velnoza.logomaker.manager.VipManager;
import com.velnoza.logomaker.util.AnimationUtils;
import com.velnoza.logomaker.util.PreferenceStore;
import com.prilaren.utils.AppContextHolder;

import java.util.List;

public class RateUsDialog extends Dialog {

    @BindView(R.id.top_image_view)
    ImageView ivTop;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.btn_submit)
    Button btnSubmit;
    @BindView(R.id.fl_container_1)
    FrameLayout container1;
    @BindView(R.id.content_view)
    View contentView;
    @BindView(R.id.main_view)
    View mainView;
    @BindViews({R.id.star_1, R.id.star_2, R.id.star_3, R.id.star_4, R.id.star_5})
    List<ImageView> ivStars;

    /**
     * Called only from openPlayStore, after the attempt to open the store whether or not it
     * succeeded.
     */
    public interface OnRateListener {
        void onRate();
    }

    private OnRateListener listener;
    private Context context;

    /**
     * A new timer is created on each show. It is cancelled by a star tap or by onStop.
     */
    private CountDownTimer starTimer;

    public static void tryPopForSave(Context context) {
        // When refreshRateTrialUser returns false, the method returns before the counter is read,
        // so that save is not counted.
        if (!VipManager.getInstance().refreshRateTrialUser()) {
            return;
        }
        int count = PreferenceStore.getInstance().getSaveDoneCount() + 1;
        PreferenceStore.getInstance().setSaveDoneCount(count);
        Log.e("RateUsDialog", "tryPopForSave: " + count);
        // Example: a stored count of 0 becomes 1, and the dialog shows; 2 is skipped; 3 shows;
        // from 4 on it never shows again.
        if (count == 1 || count == 3) {
            if (!PreferenceStore.getInstance().isRateUsLike()) {
                RateUsDialog rateUsDialog = new RateUsDialog(context);
                rateUsDialog.setListener(new OnRateListener() {
                    @Override
                    public void onRate() {
                        PreferenceStore.getInstance().setRateUsLike(true);
                    }
                });
                rateUsDialog.show();
            }
        }
    }

    public RateUsDialog(Context context) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_rate_us);
        ButterKnife.bind(this);
        setCanceledOnTouchOutside(true);
        // Starts at rating 4, which sets the lower-rating button text. setRating uses
        // getContext(), so it does not depend on the context field assigned on the next line.
        setRating(4);
        this.context = context;

        // Replaces the title just set by setRating(4), so the first title the user sees is this
        // one, while the button keeps the lower-rating text.
        tvTitle.setText(getContext().getString(R.string.We_are_striving));
    }

    private int rating;

    /**
     * Example: setRating(3) selects stars at indices 0, 1 and 2, keeps the lower-rating texts and
     * loads icon_pop_evaluation_3.webp from the assets. Only a rating above 4 switches to the
     * store texts.
     */
    public void setRating(int rating) {
        this.rating = rating;
        if (rating > 4) {
            showPlayStoreText();
        } else {
            showSorryText();
        }
        for (int i = 0; i < ivStars.size(); i++) {
            ivStars.get(i).setSelected(i <= rating - 1);
        }

        Glide.with(AppContextHolder.appContext).load("file:///android_asset/rateus/icon_pop_evaluation_" + rating + ".webp").into(ivTop);
    }

    private void showPlayStoreText() {
        btnSubmit.setText(getContext().getString(R.string.Rate_Us_Play_Store));
        tvTitle.setText(getContext().getString(R.string.We_like_you_as_well));
    }

    private void showSorryText() {
        btnSubmit.setText(getContext().getString(R.string.rate));
        tvTitle.setText(getContext().getString(R.string.We_are_sorry_for));
    }

    public void setListener(OnRateListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
        // Fades mainView in from transparent to opaque over 250 ms.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(250);
        mainView.setAnimation(alphaAnimation);

        // Integer.MAX_VALUE ms is about 24.8 days, effectively endless. Every 500 ms it lights 1,
        // 2, 3, 4, 5 stars and then starts again at 1. It stops on a star tap or in onStop.
        starTimer = new CountDownTimer(Integer.MAX_VALUE, 500) {
            int tickCount = 0;

            @Override
            public void onTick(long millisUntilFinished) {
                tickCount++;
                if (tickCount > 5) {
                    tickCount = 1;
                }
                for (int i = 0; i < ivStars.size(); i++) {
                    ivStars.get(i).setSelected(i <= tickCount - 1);
                }
            }

            @Override
            public void onFinish() {

            }
        };
        starTimer.start();
        AnimationUtils.shake(ivStars.get(4));
        // Submit stays disabled until a star is tapped, so the default rating of 4 cannot be
        // submitted.
        btnSubmit.setEnabled(false);
        btnSubmit.setSelected(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // However the dialog is closed, the animation ends with it.
        if (starTimer != null) {
            starTimer.cancel();
        }
    }

    @OnClick({R.id.star_1, R.id.star_2, R.id.star_3, R.id.star_4, R.id.star_5})
    void onClickStar(ImageView view) {
        // The timer must stop first; otherwise its next tick would overwrite the star states that
        // setRating sets below.
        if (starTimer != null) {
            starTimer.cancel();
        }
        btnSubmit.setEnabled(true);
        btnSubmit.setSelected(true);
        // Example: tapping star_2 gives index 1, so the rating becomes 2.
        int idx = ivStars.indexOf(view);
        setRating(idx + 1);
    }

    @OnClick(R.id.btn_submit)
    void onClickSubmit() {
        // Ratings 1 to 4 open a FeedbackDialog using the context passed to the constructor; only 5
        // opens the store.
        if (rating <= 4) {
            FeedbackDialog feedbackDialog = new FeedbackDialog(context);
            feedbackDialog.show();
        } else {
            openPlayStore();
        }
        this.dismiss();
    }

    /**
     * Taps on main_view and on the close button both dismiss the dialog.
     */
    @OnClick({R.id.main_view, R.id.btn_close})
    void onClickCloseBtn() {
        this.dismiss();
    }

    /**
     * Tries the market URI, restricted to the com.android.vending package. If no activity handles
     * that, it falls back to the https store page. FLAG_ACTIVITY_NEW_TASK lets startActivity work
     * when the dialog's context is not an Activity. Any other exception, including one from the
     * fallback, is caught here.
     */
    public void openPlayStore() {
        try {
            String str = getContext().getPackageName();
            Uri uri = Uri.parse("market://details?id=" + str);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.android.vending");
            try {
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Uri uri2 = Uri.parse("https://play.google.com/store/apps/details?id=" + str);
                Intent intent2 = new Intent(Intent.ACTION_VIEW, uri2);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent2);
            }
        } catch (Exception ignored) {

        }
        // The listener runs even when neither intent started. Under tryPopForSave this sets the
        // liked flag, so the dialog does not pop up again.
        if (listener != null) {
            listener.onRate();
        }
    }

    /**
     * Makes content_view clickable. If content_view lies inside main_view, this keeps taps on it
     * from falling through to main_view's dismiss handler.
     */
    @OnClick(R.id.content_view)
    void onClickContent() {
    }
}
