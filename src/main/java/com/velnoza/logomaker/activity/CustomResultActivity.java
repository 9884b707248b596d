/*
 * Shows a three-column grid of logo templates built from the name, slogan and industry in the
 * launching intent, with a loading overlay that counts to 100% over two seconds. setupRecyclerView
 * loads a sticker pool for the industry and a queue of logo types. fillTemplates then takes types
 * off the front of that queue, fills each loaded template's text and stickers, and appends up to
 * 12 results per call to the shared templates list; the adapter's custom button asks for the next
 * batch and shows the overlay again. Adapter position 0 is a tip row, so template i sits at
 * position i + 1 and the custom button row follows the last template. Tapping a template writes it
 * as JSON to a temp file and opens EditActivity on that path, and scroll stops and the end of the
 * overlay send one show event per template id. EventBus events rebind rows when an image is
 * downloaded, switch to the error layout when a download fails without network, and rebind all
 * rows when the VIP state changes.
 */
package com.velnoza.logomaker.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.velnoza.logomaker.MyApplication;
import com.velnoza.logomaker.R;
import com.velnoza.logomaker.adapter.CenterGridLayoutManager;
import com.velnoza.logomaker.adapter.CustomLogoListAdapter;
import com.velnoza.logomaker.bean.Sticker;
import com.velnoza.logomaker.bean.entity.CustomLogoType;
import com.velnoza.logomaker.bean.entity.StickerElement;
import com.velnoza.logomaker.bean.entity.Template;
import com.velnoza.logomaker.bean.entity.TextElement;
import com.velnoza.logomaker.bean.event.CustomImageDownloadEvent;
import com.velnoza.logomaker.bean.event.CustomSuccessEvent;
import com.velnoza.logomaker.bean.event.VipStateChangeEvent;
import com.velnoza.logomaker.manager.ConfigManager;
import com.velnoza.logomaker.manager.VipManager;
import com.velnoza.logomaker.util.ScreenUtil;
import com.velnoza.logomaker.util.FileUtil;
import com.velnoza.logomaker.util.PreferenceStore;
import com.velnoza.logomaker.util.SearchUtil;
import com.velnoza.logomaker.util.NetworkUtils;
import com.velnoza.logomaker.util.ThreadUtil;
import com.velnoza.logomaker.util.ToastUtils;
import com.velnoza.logomaker.download.CustomImageConfig;
import com.velnoza.logomaker.download.DownloadState;
import com.google.gson.Gson;
import com.prilaren.googleanalysis.EventTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements View.OnClickListener only for the loading overlay, whose onClick does nothing.
 */
public class CustomResultActivity extends AppCompatActivity implements
        View.OnClickListener {

    public static String TAG = "CustomResultActivity";

    @BindView(R.id.fl_top)
    RelativeLayout flTop;
    @BindView(R.id.recycler_view)
    RecyclerView rvList;
    @BindView(R.id.btn_back)
    ImageView btnBack;
    @BindView(R.id.bt_remake)
    View btnRemake;
    @BindView(R.id.btn_cancel)
    View btnCancel;
    @BindView(R.id.rl_loading)
    RelativeLayout rlLoading;
    @BindView(R.id.rl_result)
    RelativeLayout rlResult;
    @BindView(R.id.rl_error)
    RelativeLayout rlError;
    @BindView(R.id.tv_progress)
    TextView tvProgress;
    Unbinder unbinder;
    //进度值
    private int progress;
    //进度计时器
    private CountDownTimer countDownTimer;


    /**
     * Created in setupRecyclerView after the first fillTemplates call, so that first batch finds
     * it null and skips the refresh and button-hiding steps at the end of fillTemplates.
     */
    private CustomLogoListAdapter templateAdapter;

    /**
     * Template ids already sent with a show event; reportVisibleTemplates checks it so each id is
     * reported at most once per activity instance.
     */
    private List<String> shownTemplateIds = new ArrayList<>();

    /**
     * Name, slogan and industry come from the launching intent and may be null; most uses check
     * them with TextUtils.isEmpty first.
     */
    private String name;
    private String slogan;
    private String industry;

    /**
     * Shuffled sticker pool for the chosen industry; icon-based templates draw their replacement
     * sticker from it, and while it is empty every icon-based type is skipped.
     */
    private List<Sticker> stickers = new ArrayList<>();
    private CenterGridLayoutManager layoutManager;
    /**
     * Every template filled so far, in display order; template i is shown at adapter position i +
     * 1 because row 0 is the tip.
     */
    private List<Template> templates = new ArrayList<Template>();
    /**
     * Positions received through CustomSuccessEvent, each kept once.
     */
    private List<Integer> successPositions = new ArrayList<>();

    private boolean loadFinished;
    private boolean resultShown;
    private boolean loadingStarted = false;

    /**
     * The extras must be read before setupRecyclerView, because loadStickers and fillTemplates
     * read industry, name and slogan there; the views must be bound before any listener or timer
     * touches them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_result);
        unbinder = ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        ScreenUtil.measureScreen(this);

        name = getIntent().getStringExtra("name");
        slogan = getIntent().getStringExtra("slogan");
        industry = getIntent().getStringExtra("industry");
        Log.e(TAG, "industry: " + industry);
        // The industry event is sent only when an industry was passed; with none, loadStickers
        // also returns early and the sticker pool stays empty.
        if (!TextUtils.isEmpty(industry)) {
            EventTracker.sendEvent("用户行为统计",
                    "定制logo_选择" + industry,
                    "2.4.1");
        }
        setupRecyclerView();

        setupClickListeners();

        startProgressTimer();
    }

    /**
     * Counts the overlay text up in steps of 10 over two seconds, then hides the overlay. A timer
     * that already exists is only started again, and progress is reset to 0 only when a new timer
     * is built; onFinish clears the field, so any start after a finished run builds a fresh timer
     * from 0.
     */
    private void startProgressTimer() {
        if (countDownTimer == null) {
            progress = 0;
            countDownTimer = new CountDownTimer(2000, 5) {
                @Override
                public void onTick(long millisUntilFinished) {
                    //每次加10，最多到100
                    if (progress <= 90) {
                        // Progress rises 0, 10, 20 up to 100 and then holds, because at 100 the
                        // check fails; the text never passes 100% however many ticks arrive.
                        progress += 10;
                    }
                    // The timer is not cancelled on destroy, and ButterKnife's unbind clears the
                    // bound views, so each view is checked for null before it is used.
                    if (tvProgress != null) {
                        tvProgress.setText(progress + "%");
                    }
                }

                @Override
                public void onFinish() {
                    // Clearing the field lets onCustomButtonClick start a new timer later, which
                    // also resets progress.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                    if (tvProgress != null && rlLoading != null) {
                        rlLoading.setVisibility(View.GONE);
                        // The text is reset so the next run starts from 0% on screen.
                        tvProgress.setText("0%");
                    }

                    // Templates already on screen are reported now, because hiding the overlay
                    // does not itself fire a scroll event.
                    reportVisibleTemplates(rvList);
                    if (templateAdapter != null) {
                        templateAdapter.notifyDataSetChanged();
                    }
                }
            };
        }
        // start restarts the two-second countdown even if this timer was already counting.
        countDownTimer.start();
    }

    private void setupClickListeners() {
        btnCancel.setVisibility(View.VISIBLE);
        // Giving the overlay a listener makes it clickable, so taps on it go to the empty onClick
        // instead of to the grid below.
        rlLoading.setOnClickListener(this);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onExit();
                finish();
            }
        });
        btnRemake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.sendEvent("用户行为统计",
                        "定制logo_功能完成率_点击remake",
                        "2.4.1");
                Intent intent = new Intent();
                // RESULT_OK with an empty intent marks a remake; the cancel button finishes with
                // no result set, which Android delivers to the caller as RESULT_CANCELED.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Stickers must be loaded before the first fillTemplates call, because icon-based templates
     * pick their replacement stickers from that pool.
     */
    private void setupRecyclerView() {
        loadStickers();

        // The configured types are copied into logoTypes, which fillTemplates consumes. When the
        // isFirstCustom preference is set they are sorted in CustomLogoType's natural order;
        // otherwise they are shuffled, so the batches differ from one visit to the next.
        List<CustomLogoType> list = ConfigManager.getInstance().getCustomLogoTypes();
        if (list != null) {
            logoTypes = new ArrayList<>();
            logoTypes.addAll(list);
            if (PreferenceStore.getInstance().getBoolean("isFirstCustom")) {
                Collections.sort(logoTypes);
            } else {
                Collections.shuffle(logoTypes);
            }
        }
        // 填充模板
        fillTemplates();

        // 设置适配器
        templateAdapter = new CustomLogoListAdapter(this, new CustomLogoListAdapter.CustomLogoListener() {
            // Asks for the next batch of up to 12 templates, hides the cancel button and shows the
            // overlay again. A timer still running from an earlier request is left as it is and
            // not restarted.
            @Override
            public void onCustomButtonClick() {
                loadingStarted = true;
                fillTemplates();
                btnCancel.setVisibility(View.INVISIBLE);
                rlLoading.setVisibility(View.VISIBLE);
                if (countDownTimer == null) {
                    startProgressTimer();
                }
            }

            // The template already carries the filled name, slogan and stickers. It goes to the
            // editor as a JSON file under FileUtil.tempDir named work_ plus the current time in
            // milliseconds, so each tap writes a new file; if serialization throws, an empty
            // string is written.
            @Override
            public void onTemplateClick(Template template) {
                // 跳转编辑界面
                String edittingstr = "";
                try {
                    Gson gson = new Gson();
                    edittingstr = gson.toJson(template);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                long currentTime = System.currentTimeMillis();
                String edittingName = FileUtil.tempDir + "work_" + currentTime;
                FileUtil.writeStringToFile(edittingstr, edittingName);

                // The VIP level and the configured group of the template id are joined with the id
                // into the click event label.
                int isVip = VipManager.getInstance().getTemplateVipLevel(template);

                EventTracker.sendEvent("资源使用情况",
                        "logokita_模板_一键制作_" + ConfigManager.getInstance().getTemplateGroup("" + template.templateId) + "_" + template.templateId + "_" + isVip + "_点击",
                        "1.3");

                Intent intent = new Intent(CustomResultActivity.this, EditActivity.class);
                intent.putExtra("type", 3);
                intent.putExtra("templatePath", edittingName);
                intent.putExtra("templateGroup", industry);
                startActivity(intent);
            }
        });
        templateAdapter.setTemplates(templates);

        // 设置网格布局
        layoutManager = new CenterGridLayoutManager(this, 3);
        rvList.setLayoutManager(layoutManager);
        rvList.setAdapter(templateAdapter);
        rvList.setHasFixedSize(true);

        // Every scroll state change, including the change to idle, reports the templates visible
        // at that moment.
        rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                reportVisibleTemplates(view);
            }
        });
    }

    /**
     * Sends one show event for each template id in the visible range that was not reported before.
     * Adapter positions map to templates with an offset of one: position 0 is the tip and is
     * skipped, and position templates.size() + 1, the custom button row, fails the size check. For
     * example, with 12 templates and positions 0 to 13 visible, positions 1 to 12 report templates
     * 0 to 11.
     */
    public void reportVisibleTemplates(RecyclerView view) {
        if (view == null) return;
        RecyclerView.LayoutManager gridLayoutManager = view.getLayoutManager();
        LinearLayoutManager manager = (LinearLayoutManager) gridLayoutManager;
        if (gridLayoutManager == null) return;
        int firstVisibleItemPosition = manager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = manager.findLastVisibleItemPosition();
        // Nothing is reported when the layout has no visible position yet, or when first is not
        // below last, which also covers a single visible position.
        if (firstVisibleItemPosition == -1 || lastVisibleItemPosition == -1 || firstVisibleItemPosition >= lastVisibleItemPosition)
            return;
        for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
            if (templates != null) {
                if (templates.size() < i) continue;
                if (i > 0) {
                    // 处理当前项
                    try {
                        // Any exception for one position is caught and printed, and the loop goes
                        // on with the next position.
                        Template tempView = templates.get(i - 1);
                        if (tempView != null) {
                            int isVip = VipManager.getInstance().getTemplateVipLevel(tempView);
                            String id = "" + tempView.templateId;
                            // merchantId is the group the config assigns to this template id; it
                            // goes into the event label.
                            String merchantId = ConfigManager.getInstance().getTemplateGroup(id);
                            if (id != null && shownTemplateIds != null && !shownTemplateIds.contains(id)) {
                                EventTracker.sendEvent("资源使用情况",
                                        "logokita_模板_一键制作_" + merchantId + "_" + id + "_" + isVip + "_展示",
                                        "1.3");
                                shownTemplateIds.add(id);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Queue of logo types still to try, consumed from the front by fillTemplates; each type is
     * removed whether or not it yields a template, so no type is tried twice.
     */
    private List<CustomLogoType> logoTypes;

    /**
     * Fills up to 12 templates per call by taking logo types off the front of logoTypes and
     * loading logo<logoId>.json for each. Each type branch writes the name and slogan into the
     * template's text elements where their lengths fit, and skips the type when its rule fails. A
     * type string that matches no branch is added with its text as loaded. Any exception ends the
     * batch, and templates already added stay in the list and are counted.
     */
    private void fillTemplates() {
        int num = 0;
        // 每次最多填充12个模板，出错时停止填充
        try {
            // A null type is dropped without counting toward the 12.
            while (num < 12 && !logoTypes.isEmpty()) {
                CustomLogoType logoType = logoTypes.remove(0);
                if (logoType == null) {
                    continue;
                }
                String fileName = "logo" + logoType.logoId + ".json";
                Template template = ConfigManager.getInstance().loadLogoTemplate(fileName);
                // A missing template file ends the whole call at once, returning before the
                // refresh steps after the loop.
                if (template == null) {
                    return;
                }
                boolean foundSameGroup = false;
                // Icon-based types need a name that fits the first name element and a non-frame
                // sticker that can be swapped for a pool sticker of the same group; if either
                // fails, the type is skipped.
                if ("icon based".equalsIgnoreCase(logoType.logoType)) {
                    boolean nameFits = false;
                    if (template.textElements != null) {
                        for (TextElement text : template.textElements) {
                            // Only the first element of each kind is considered. The slogan is
                            // optional: an empty slogan, or one that does not fit, leaves that
                            // element's text as loaded and never causes a skip.
                            if ("name".equalsIgnoreCase(text.textContentType)) {
                                if (!TextUtils.isEmpty(name) && name.length() >= text.textMinLength
                                        && name.length() <= text.textMaxLength) {
                                    text.text = name;
                                    nameFits = true;
                                }
                                break;
                            }
                        }
                        for (TextElement text : template.textElements) {
                            if ("slogan".equalsIgnoreCase(text.textContentType)) {
                                if (!TextUtils.isEmpty(slogan) && slogan.length() >= text.textMinLength
                                        && slogan.length() <= text.textMaxLength) {
                                    text.text = slogan;
                                }
                                break;
                            }
                        }
                    }
                    if (!nameFits) {
                        continue;
                    }
                    // A template with no sticker elements is skipped by the else branch below.
                    if (template.stickerElements != null) {
                        // 把第一个非边框贴纸换成同组的随机贴纸
                        for (StickerElement sticker : template.stickerElements) {
                            if (!ConfigManager.getInstance().isFrameCategory(sticker.stickerGroup)) {
                                // An empty pool breaks out with foundSameGroup still false, so the
                                // type is skipped.
                                if (stickers.isEmpty()) {
                                    break;
                                }
                                // Picks a random start index and looks for the same group from
                                // there to the end, then wraps round from 0 to the index before
                                // it. For example, with 10 stickers and i = 7, indexes 7, 8 and 9
                                // are checked and then 0 to 6, so a sticker of the group is found
                                // whenever the pool holds one; the start only varies which one.
                                int i = (int) (stickers.size() * Math.random());
                                Sticker s = stickers.get(i);
                                foundSameGroup = true;
                                if (!sticker.stickerGroup.equalsIgnoreCase(s.group)) {
                                    foundSameGroup = false;
                                    for (int j = i; j < stickers.size(); j++) {
                                        Sticker candidate = stickers.get(j);
                                        if (sticker.stickerGroup.equalsIgnoreCase(candidate.group)) {
                                            s = candidate;
                                            foundSameGroup = true;
                                            break;
                                        }
                                    }
                                    if (!foundSameGroup) {
                                        for (int j = 0; j < i; j++) {
                                            Sticker candidate = stickers.get(j);
                                            if (sticker.stickerGroup.equalsIgnoreCase(candidate.group)) {
                                                s = candidate;
                                                foundSameGroup = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                                // These fields are overwritten even when no sticker of the same
                                // group was found. In that case foundSameGroup is false and the
                                // template is skipped below anyway.
                                sticker.stickerName = s.name;
                                sticker.stickerGroup = s.group;
                                // Stickers from groups listed in nmCategories become type 202,
                                // with their material fields cleared and their color set to black.
                                if (ConfigManager.getInstance().nmCategories.contains(s.group)) {
                                    sticker.type = 202;
                                    sticker.materialName = null;
                                    sticker.materialGroup = null;
                                    sticker.stickerColor = Color.BLACK;
                                }
                                break;
                            }
                        }
                        // Also covers a template whose sticker elements are all frames, since the
                        // loop then never sets the flag.
                        if (!foundSameGroup) {
                            continue;
                        }
                    } else {
                        continue;
                    }
                } else if ("text based".equalsIgnoreCase(logoType.logoType)) {
                    // Text-based types need only a name that fits the first name element; the
                    // slogan is filled when it fits and never causes a skip.
                    boolean nameFits = false;
                    if (template.textElements != null) {
                        for (TextElement text : template.textElements) {
                            if ("name".equalsIgnoreCase(text.textContentType)) {
                                if (!TextUtils.isEmpty(name) && name.length() >= text.textMinLength
                                        && name.length() <= text.textMaxLength) {
                                    text.text = name;
                                    nameFits = true;
                                }
                                break;
                            }
                        }
                        for (TextElement text : template.textElements) {
                            if ("slogan".equalsIgnoreCase(text.textContentType)) {
                                if (!TextUtils.isEmpty(slogan) && slogan.length() >= text.textMinLength
                                        && slogan.length() <= text.textMaxLength) {
                                    text.text = slogan;
                                }
                                break;
                            }
                        }
                    }
                    if (!nameFits) {
                        continue;
                    }


                } else if ("initial based".equalsIgnoreCase(logoType.logoType)) {
                    // Initial-based types are never skipped for text length; the alphabet sticker
                    // and the text elements are filled where possible and the template is always
                    // added.
                    if (template.stickerElements != null) {
                        for (StickerElement sticker : template.stickerElements) {
                            if ("Alphabet2".equalsIgnoreCase(sticker.stickerGroup)) {
                                // The uppercased first letter selects the sticker: for a name
                                // starting with v, 'V' is 86, 86 - 65 = 21, and the sticker
                                // becomes alphabet3_22.webp. A first character outside A to Z
                                // leaves the sticker as loaded. An empty or null name makes charAt
                                // throw here, and the outer catch then ends the batch.
                                String letter = String.valueOf(name.charAt(0));
                                char[] chnum = letter.toUpperCase(Locale.ENGLISH).toCharArray();
                                int num0 = chnum[0];
                                if (num0 < 65 || num0 > 90) {
                                    break;
                                } else {
                                    num0 -= 65;
                                }
                                sticker.stickerName = "alphabet3_" + (num0 + 1) + ".webp";
                                break;
                            }
                        }
                    }
                    // Unlike the other branches, these loops do not stop at the first match: every
                    // slogan2 element gets the full name when it fits, and every name element gets
                    // the uppercased initial.
                    if (template.textElements != null) {
                        if (!TextUtils.isEmpty(name)) {
                            for (TextElement text : template.textElements) {
                                if ("slogan2".equalsIgnoreCase(text.textContentType)) {
                                    if (name.length() >= text.textMinLength && name.length() <= text.textMaxLength) {
                                        text.text = name;

                                    }
                                } else if ("name".equalsIgnoreCase(text.textContentType)) {
                                    String letter = String.valueOf(name.charAt(0));
                                    char[] chnum = letter.toUpperCase(Locale.ENGLISH).toCharArray();
                                    text.text = String.valueOf(chnum[0]);
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(slogan)) {
                            for (TextElement text : template.textElements) {
                                if ("slogan".equalsIgnoreCase(text.textContentType)) {
                                    if (slogan.length() >= text.textMinLength && slogan.length() <= text.textMaxLength) {
                                        text.text = slogan;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                } else if ("abstract".equalsIgnoreCase(logoType.logoType)) {
                    // Abstract types are used only for the Architecture, Entertainment and
                    // Education industries, compared ignoring case; for any other industry, or
                    // none, they are skipped.
                    if (!"Architecture".equalsIgnoreCase(industry)
                            && !"Entertainment".equalsIgnoreCase(industry)
                            && !"Education".equalsIgnoreCase(industry)) {
                        continue;
                    }
                    boolean nameFits = false;
                    if (template.textElements != null) {
                        for (TextElement text : template.textElements) {
                            if ("name".equalsIgnoreCase(text.textContentType)) {
                                if (!TextUtils.isEmpty(name) && name.length() >= text.textMinLength
                                        && name.length() <= text.textMaxLength) {
                                    text.text = name;
                                    nameFits = true;
                                }
                                break;
                            }
                        }
                        for (TextElement text : template.textElements) {
                            if ("slogan".equalsIgnoreCase(text.textContentType)) {
                                if (!TextUtils.isEmpty(slogan) && slogan.length() >= text.textMinLength
                                        && slogan.length() <= text.textMaxLength) {
                                    text.text = slogan;
                                }
                                break;
                            }
                        }
                    }
                    if (!nameFits) {
                        continue;
                    }
                }
                // The logo id becomes the template id used in events and in the show-event dedupe,
                // and the thumbnail is cleared.
                template.templateId = logoType.logoId;
                template.thumbnail = null;
                templates.add(template);
                num++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The first call runs before the adapter exists and skips this. Later batches refresh the
        // grid and, after a 100 ms delay, scroll toward the newest template.
        if (templateAdapter != null && rvList != null && num > 0) {
            templateAdapter.notifyDataSetChanged();
            ThreadUtil.postDelayed(() -> scrollToTop(), 100);
        }
        // A batch of fewer than 12 means no more types could be filled. The custom button is then
        // hidden: its row, after the tip row and every template, is bound again.
        if (templateAdapter != null && num != 12) {
            templateAdapter.setShowCustomButton(false);
            templateAdapter.notifyItemChanged(templates.size() + 1);
        }
    }

    /**
     * Smooth-scrolls to adapter position templates.size(). With the tip at row 0, that is the last
     * template, so the end of the newest batch comes into view.
     */
    private void scrollToTop() {
        if (layoutManager != null && rvList != null) {
            layoutManager.smoothScrollToPosition(rvList, new RecyclerView.State(), templates.size());
        }
    }

    /**
     * Maps the industry, compared ignoring case, to one or more sticker scene categories, fills
     * the pool from SearchUtil, then shuffles it so icon-based picks vary. Other maps to the
     * Abstract scene; an industry that matches no branch passes an empty category list.
     */
    private void loadStickers() {
        if (TextUtils.isEmpty(industry)) {
            return;
        }
        List<String> categories = new ArrayList<>();
        if ("Beauty".equalsIgnoreCase(industry)) {
            categories.add("Beauty");
            categories.add("Avatar");
        } else if ("Clothing&Accessories".equalsIgnoreCase(industry)) {
            categories.add("Clothing");
            categories.add("Accessories");
            categories.add("Shopping");
        } else if ("Food&Drinks".equalsIgnoreCase(industry)) {
            categories.add("Food&Drinks");
            categories.add("Cooking");
        } else if ("Entertainment".equalsIgnoreCase(industry)) {
            categories.add("Entertainment");
            categories.add("Social Media");
            categories.add("Device");
        } else if ("Nature".equalsIgnoreCase(industry)) {
            categories.add("Nature");
            categories.add("Weather");
        } else if ("Animals".equalsIgnoreCase(industry)) {
            categories.add("Animals");
        } else if ("Sports".equalsIgnoreCase(industry)) {
            categories.add("Sports");
        } else if ("Travel".equalsIgnoreCase(industry)) {
            categories.add("Travel");
        } else if ("Architecture".equalsIgnoreCase(industry)) {
            categories.add("Architecture");
        } else if ("Baby".equalsIgnoreCase(industry)) {
            categories.add("Baby");
        } else if ("Education".equalsIgnoreCase(industry)) {
            categories.add("Education");
        } else if ("Health".equalsIgnoreCase(industry)) {
            categories.add("Health");
        } else if ("People".equalsIgnoreCase(industry)) {
            categories.add("People");
        } else if ("Other".equalsIgnoreCase(industry)) {
            categories.add("Abstract");
        }

        stickers = SearchUtil.findStickersByScenes(categories);
        Collections.shuffle(stickers);
        Log.e(TAG, "getStickers: " + stickers.size());
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Goes through onExit before the default back handling, as the back button does.
     */
    @Override
    public void onBackPressed() {
        onExit();
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NetworkUtils.isNetworkAvailable(this);
    }

    public void onExit() {

    }

    /**
     * The cover cache is deleted on a background thread so file deletion does not run on the main
     * thread. EventBus is unregistered before the views are unbound, so no later event reaches the
     * subscribers below, which touch those views.
     */
    @Override
    public void onDestroy() {
        ThreadUtil.execute(() -> clearCoverCache());

        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unbinder.unbind();

    }

    /**
     * Deletes the .cover/ folder under FileUtil.tempDir.
     */
    private static void clearCoverCache() {
        FileUtil.deleteFile(FileUtil.tempDir + ".cover/");
    }

    /**
     * The event target is taken as a CustomImageConfig whose pos is the template index. A success
     * is handled once per config, through the downloaded flag, by rebinding row pos + 1. A failure
     * switches to the error layout with a toast only when the network is unavailable; a failure
     * while the network is up changes nothing here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDownloadEvent(CustomImageDownloadEvent event) {
        CustomImageConfig config = (CustomImageConfig) event.target;
        if (config != null) {
            if (config.downloadState == DownloadState.SUCCESS) {
                if (config.downloaded) {
                    return;
                }
                config.downloaded = true;
                if (templateAdapter != null) {
                    // Binds the downloaded template's row again (row 0 is the tip).
                    templateAdapter.notifyItemChanged(config.pos + 1);
                }
            } else if (config.downloadState == DownloadState.FAIL) {
                if (!NetworkUtils.isNetworkAvailable(MyApplication.appContext)) {
                    rlLoading.setVisibility(View.GONE);
                    rlResult.setVisibility(View.GONE);
                    rlError.setVisibility(View.VISIBLE);
                    ToastUtils.show("Network Error");
                }
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCustomSuccessEvent(CustomSuccessEvent event) {
        // Records each position once, ignoring duplicates.
        if (!successPositions.contains(event.pos)) successPositions.add(event.pos);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadUi(VipStateChangeEvent event) {
        // Rebinds every row after a VIP state change; does nothing before the adapter exists.
        if (templateAdapter == null) return;
        templateAdapter.notifyDataSetChanged();
    }
}
