/*
 * Lets the user pick a three-level address and hands the chosen names back to the caller. The
 * sheng list is filled once from regionDb.getProvinces(); the shi list comes from
 * getCities(selectedSheng), and the xian list from getDistricts(selectedSheng, selectedShi), both
 * reloaded whenever a selection changes. Tapping a row stores the name, reloads the lists below it
 * and slides the next list in through switchLevel, while updateLevelLabels moves the header label
 * and updateSelectionTexts writes the names onto the three buttons. Picking a xian row, or a shi
 * row that has no xian rows, ends the activity with RESULT_OK and the params_sheng, params_shi and
 * params_xian extras that launch also uses for input. A rightward swipe on the shi or xian list
 * steps back one level.
 */
package com.quavitia.plane;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.apps.StringUtils;
import com.quavitia.core.util.AppUtils;
import com.quavitia.core.view.KxTitleView;
import com.quavitia.model.BaseActivity;
import com.quavitia.model.plane.PostalCodeDb;
import com.quavitia.plane2.model.ContactModel;
import com.quavitia.dalritec.plane.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnTouchListener so that one instance can be attached to all three lists and spot a
 * rightward swipe for going back a level.
 */
public class PlaneSelectSSQActivity extends BaseActivity implements
        View.OnTouchListener {

    /**
     * Level codes stored in level; setLevelVisibility, switchLevel and updateLevelLabels treat any
     * value other than 2 or 3 as LEVEL_SHENG through their default branches.
     */
    private static final int LEVEL_SHENG = 1;
    private static final int LEVEL_SHI = 2;
    private static final int LEVEL_XIAN = 3;

    /**
     * One adapter per list. shengAdapter is filled once in onCreate; shiAdapter and xianAdapter
     * are refilled only by loadCityAndDistrictLists.
     */
    private AddressAdapter shengAdapter;
    private AddressAdapter shiAdapter;
    private AddressAdapter xianAdapter;

    private KxTitleView titleView;
    private Button shengButton;
    private Button shiButton;
    private Button xianButton;
    private RelativeLayout shengLayout;
    private RelativeLayout shiLayout;
    private RelativeLayout xianLayout;
    private TextView shengText;
    private TextView shiText;
    private TextView xianText;
    private ListView shengList;
    private ListView shiList;
    private ListView xianList;

    /**
     * Starting selections. onCreate keeps the sheng and shi defaults when the matching extra is
     * empty, but always replaces selectedXian, so its initial value here never reaches the screen.
     */
    private String selectedSheng = "北京市";
    private String selectedShi = "北京市";
    private String selectedXian = "海淀区";
    /**
     * Target level of the last setLevelVisibility or switchLevel call; updateLevelLabels reads it
     * to choose which label to show.
     */
    private int level;

    /**
     * Created in onCreate and opened and closed around each group of queries rather than held
     * open.
     */
    private PostalCodeDb regionDb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A caller-supplied name replaces the default only when StringUtils.isEmpty reports it
        // non-empty.
        String sheng = this.getIntent().getStringExtra("params_sheng");
        if (!StringUtils.isEmpty(sheng)) {
            this.selectedSheng = sheng;
        }
        String shi = this.getIntent().getStringExtra("params_shi");
        if (!StringUtils.isEmpty(shi)) {
            this.selectedShi = shi;
        }
        // Unlike sheng and shi, an empty xian extra clears the selection, so with no extras the
        // buttons read 北京市, 北京市 and a blank xian button.
        String xian = this.getIntent().getStringExtra("params_xian");
        if (!StringUtils.isEmpty(xian)) {
            this.selectedXian = xian;
        } else {
            this.selectedXian = "";
        }

        this.setContentView(R.layout.activity_plane_select_address);
        titleView = (KxTitleView) this.findViewById(R.id.mTileRoot);
        titleView.setLeftButtonBackgroundResource(R.drawable.bg_btn_back_selector);
        titleView.setBottomLineColor(this.getResources().getColor(R.color.plane_title_bg));
        titleView.setTitleTextColor(Color.WHITE);
        titleView.setTitle("选择省市区地址");
        titleView.setLeftButtonOnClickListener(backListener);
        shengButton = (Button) this.findViewById(R.id.ButtonSheng);
        shiButton = (Button) this.findViewById(R.id.ButtonShi);
        xianButton = (Button) this.findViewById(R.id.ButtonXian);
        shengText = (TextView) this.findViewById(R.id.TextViewSheng);
        shiText = (TextView) this.findViewById(R.id.TextViewShi);
        xianText = (TextView) this.findViewById(R.id.TextViewXian);
        shengLayout = (RelativeLayout) this
                .findViewById(R.id.RelativeLayoutShengList);
        shiLayout = (RelativeLayout) this
                .findViewById(R.id.RelativeLayoutShiList);
        xianLayout = (RelativeLayout) this
                .findViewById(R.id.RelativeLayoutXianList);
        shengList = (ListView) this.findViewById(R.id.ListViewShengList);
        shiList = (ListView) this.findViewById(R.id.ListViewShiList);
        xianList = (ListView) this.findViewById(R.id.ListViewXianList);

        // super.onCreate runs only after the content view is set and every view field has been
        // looked up.
        super.onCreate(savedInstanceState);

        regionDb = new PostalCodeDb(this, PlaneDbConfig.getRegionDb());

        shengAdapter = new AddressAdapter(this);
        shiAdapter = new AddressAdapter(this);
        xianAdapter = new AddressAdapter(this);
        shengList.setAdapter(shengAdapter);
        shiList.setAdapter(shiAdapter);
        xianList.setAdapter(xianAdapter);

        shengButton.setOnClickListener(buttonListener);
        shiButton.setOnClickListener(buttonListener);
        xianButton.setOnClickListener(buttonListener);
        shengList.setOnItemClickListener(itemListener);
        shiList.setOnItemClickListener(itemListener);
        xianList.setOnItemClickListener(itemListener);
        shengList.setOnTouchListener(this);
        shiList.setOnTouchListener(this);
        xianList.setOnTouchListener(this);

        // The sheng list is loaded once here. loadCityAndDistrictLists then fills the shi and xian
        // lists from the starting selections, so a passed-in address already has its lists ready
        // when the buttons are pressed.
        regionDb.open();
        shengAdapter.setItems(regionDb.getProvinces());
        regionDb.close();
        loadCityAndDistrictLists();

        // Lays out the starting state without animation: only the sheng layout is shown, and the
        // labels are set for LEVEL_SHENG.
        setLevelVisibility(LEVEL_SHENG);
        updateLevelLabels();
        updateSelectionTexts();
    }

    // 返回
    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Handles the three header buttons. setButtonsEnabled removes this listener while a slide
     * animation runs and puts it back afterwards.
     */
    private View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ButtonSheng:
                    switchLevel(LEVEL_SHENG);
                    updateLevelLabels();
                    break;
                case R.id.ButtonShi:
                    switchLevel(LEVEL_SHI);
                    updateLevelLabels();
                    break;
                case R.id.ButtonXian:
                    // The xian level opens only when the xian list has rows. After a sheng pick,
                    // for example, getDistricts is queried with a blank shi, and if that returns
                    // nothing the button does nothing.
                    if (xianAdapter.getCount() > 0) {
                        switchLevel(LEVEL_XIAN);
                        updateLevelLabels();
                    }
                    break;
            }
        }
    };

    /**
     * One listener for all three lists; it tells them apart by the AdapterView's id.
     */
    private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapView, View view, int index,
                                long id) {
            switch (adapView.getId()) {
                case R.id.ListViewShengList:
                    // A new sheng clears shi and xian. The reload therefore fetches cities for the
                    // new sheng and districts for that sheng with a blank shi. The boolean result
                    // is ignored because the shi list is always shown next.
                    selectedSheng = shengAdapter.getAddress(index);
                    selectedShi = "";
                    selectedXian = "";
                    loadCityAndDistrictLists();
                    // Scrolls both refilled lists back to their first row so a position left over
                    // from the previous sheng is not kept.
                    shiList.setSelection(0);
                    xianList.setSelection(0);
                    switchLevel(LEVEL_SHI);
                    updateLevelLabels();
                    updateSelectionTexts();
                    break;
                case R.id.ListViewShiList:
                    selectedShi = shiAdapter.getAddress(index);
                    selectedXian = "";
                    // The returned boolean decides the next step. If districts exist, the xian
                    // list slides in. Otherwise the activity finishes at once with selectedXian
                    // still "", so the caller receives only sheng and shi.
                    if (loadCityAndDistrictLists()) {
                        xianList.setSelection(0);
                        switchLevel(LEVEL_XIAN);
                        updateLevelLabels();
                        updateSelectionTexts();
                    } else {
                        Intent data = new Intent();
                        data.putExtra("params_sheng", selectedSheng);
                        data.putExtra("params_shi", selectedShi);
                        data.putExtra("params_xian", selectedXian);
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }
                    break;
                case R.id.ListViewXianList:
                    // Choosing a xian row always finishes, returning all three names under the
                    // same extra keys launch writes.
                    selectedXian = xianAdapter.getAddress(index);
                    // Button texts are updated before finish() even though the screen is closing.
                    updateSelectionTexts();
                    Intent data = new Intent();
                    data.putExtra("params_sheng", selectedSheng);
                    data.putExtra("params_shi", selectedShi);
                    data.putExtra("params_xian", selectedXian);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                    break;
            }
        }
    };

    // Position where the current touch started
    private float touchStartX = 0;
    /**
     * Start point of the current gesture, shared by all three lists because they use the same
     * listener. Reset on each ACTION_DOWN and re-based after a vertical scroll or a swipe.
     */
    private float touchStartY = 0;
    // Whether tracking touch events
    private boolean touchTracking = false;

    /**
     * Returns false for every event except a recognised right swipe, so the ListView still
     * receives touches and does its own scrolling and item clicks.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // At touch, record the initial touching position, start tracking
        // events
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchStartX = event.getX();
            touchStartY = event.getY();
            touchTracking = true;
            return false;
        }
        // Stop tracking if touch up
        else if (event.getAction() == MotionEvent.ACTION_UP) {
            touchTracking = false;
            return false;
        }
        // At touch moving, decide if it is because of scrolling, or scrolling
        // right
        else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Moves are measured against the touch slop, as the list tells a scroll from a tap, so
            // a tap that drifts a little still picks its row.
            float slop = ViewConfiguration.get(this).getScaledTouchSlop();
            // If Y-coordinate has changed for more than threshold, it is
            // assumed scrolling vertically, no action.
            if (Math.abs(event.getY() - touchStartY) > slop) {
                // Re-basing here means a further vertical move is measured from this point, and
                // clearing tracking disables swipe detection for the rest of the gesture. For
                // example, with a slop of 16 px a 20 px vertical move ends tracking.
                touchStartX = event.getX();
                touchStartY = event.getY();
                touchTracking = false;
                return false;
            }

            // Only rightward movement counts, since the difference is signed. A leftward drag of
            // any length never steps back.
            if (touchTracking) {
                // If scrolled X-coordinate changed by more than the slop,
                // scrolling right.
                if (event.getX() - touchStartX > slop) {
                    touchTracking = false;
                    // The list's touch is cancelled, so lifting the finger does not also pick the
                    // row under it.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    v.onTouchEvent(cancel);
                    cancel.recycle();
                    // A swipe on the sheng list matches neither case, so the list's touch is still
                    // cancelled and the event consumed, but the level does not change.
                    switch (v.getId()) {
                        case R.id.ListViewShiList:
                            switchLevel(LEVEL_SHENG);
                            updateLevelLabels();
                            break;
                        case R.id.ListViewXianList:
                            switchLevel(LEVEL_SHI);
                            updateLevelLabels();
                            break;
                    }
                    // Reset touch coordinates
                    touchStartX = event.getX();
                    touchStartY = event.getY();
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Copies the selections onto the buttons as they are, so a cleared shi or xian shows as a
     * blank button.
     */
    private void updateSelectionTexts() {
        shengButton.setText(selectedSheng);
        shiButton.setText(selectedShi);
        xianButton.setText(selectedXian);
    }

    /**
     * Always reloads both the shi and xian lists from the current selections, even when only shi
     * changed. It returns true when the xian list ends up with at least one row, which callers use
     * to decide between showing that list and finishing.
     */
    private boolean loadCityAndDistrictLists() {
        regionDb.open();
        shiAdapter.setItems(regionDb.getCities(selectedSheng));
        List<String> districts = regionDb.getDistricts(selectedSheng, selectedShi);
        xianAdapter.setItems(districts);
        regionDb.close();

        return districts.size() > 0;
    }

    /**
     * Sets level and layout visibility at once, without animation. The sheng layout is shown at
     * every level, and each deeper level also keeps the layouts above it visible.
     */
    private void setLevelVisibility(int lv) {
        level = lv;
        switch (level) {
            case LEVEL_SHENG:
            default:
                shengLayout.setVisibility(View.VISIBLE);
                shiLayout.setVisibility(View.INVISIBLE);
                xianLayout.setVisibility(View.INVISIBLE);
                break;
            case LEVEL_SHI:
                shengLayout.setVisibility(View.VISIBLE);
                shiLayout.setVisibility(View.VISIBLE);
                xianLayout.setVisibility(View.INVISIBLE);
                break;
            case LEVEL_XIAN:
                shengLayout.setVisibility(View.VISIBLE);
                shiLayout.setVisibility(View.VISIBLE);
                xianLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Animates from whatever the layouts currently show to the target level; it decides from their
     * visibility, not the old value of level. Two-step moves are staggered by half the length of
     * plane_move_to_left: if that animation lasted 300 ms, the second slide would start 150 ms
     * after the first.
     */
    private void switchLevel(int lv) {
        level = lv;
        long delay = AnimationUtils.loadAnimation(this, R.anim.plane_move_to_left).getDuration() / 2;
        switch (level) {
            case LEVEL_SHENG:
            default:
                // Going back from xian: the xian list slides out first. enableButtons is false
                // when shi is also visible, so the buttons stay disabled until the delayed shi
                // slide-out finishes and re-enables them.
                if (xianLayout.getVisibility() == View.VISIBLE) {
                    slideOutXianList(shiLayout.getVisibility() != View.VISIBLE);
                    if (shiLayout.getVisibility() == View.VISIBLE) {
                        // The Timer fires once and cancels itself inside run so its thread ends.
                        // The slide method it calls does its view work inside runnables posted to
                        // getUiHandler().
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                timer.cancel();
                                slideOutShiList(true);
                            }
                        }, delay);
                    }
                } else if (shiLayout.getVisibility() == View.VISIBLE) {
                    slideOutShiList(true);
                }
                break;
            case LEVEL_SHI:
                // From xian or sheng to shi: close xian if it is open, and open shi if it is
                // closed. Each slide re-enables the buttons when it ends.
                if (xianLayout.getVisibility() == View.VISIBLE) {
                    slideOutXianList(true);
                }
                if (shiLayout.getVisibility() != View.VISIBLE) {
                    slideInShiList(true);
                }
                break;
            case LEVEL_XIAN:
                if (shiLayout.getVisibility() != View.VISIBLE) {
                    // Opening shi from the sheng level passes false unless xian is already
                    // visible, so the buttons stay disabled until the delayed xian slide-in ends
                    // with true.
                    slideInShiList(xianLayout.getVisibility() == View.VISIBLE);
                    if (xianLayout.getVisibility() != View.VISIBLE) {
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                timer.cancel();
                                slideInXianList(true);
                            }
                        }, delay);
                    }
                } else if (xianLayout.getVisibility() != View.VISIBLE) {
                    slideInXianList(true);
                }
                break;
        }
    }

    /**
     * Slides the shi layout in with plane_move_to_left and disables the buttons while it runs. The
     * layout becomes VISIBLE only when the animation ends, so switchLevel calls made during the
     * slide still treat shi as closed.
     */
    private void slideInShiList(final boolean enableButtons) {
        final Animation anim = AnimationUtils.loadAnimation(this,
                R.anim.plane_move_to_left);
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                setButtonsEnabled(false);
            }

            public void onAnimationEnd(Animation animation) {
                if (enableButtons) {
                    setButtonsEnabled(true);
                }
                getUiHandler().post(new Runnable() {
                    public void run() {
                        shiLayout.setVisibility(View.VISIBLE);
                    }
                });
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Starting the animation through a posted runnable lets this method be called from
        // switchLevel's Timer thread, because the view is only touched in the runnable.
        getUiHandler().post(new Runnable() {
            public void run() {
                shiLayout.startAnimation(anim);
            }
        });
    }

    /**
     * Slides the shi layout out with plane_move_to_right. Visibility is set to INVISIBLE as soon
     * as the animation starts, so shi counts as closed from that moment.
     */
    private void slideOutShiList(final boolean enableButtons) {
        final Animation anim = AnimationUtils.loadAnimation(this,
                R.anim.plane_move_to_right);
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                setButtonsEnabled(false);
                getUiHandler().post(new Runnable() {
                    public void run() {
                        shiLayout.setVisibility(View.INVISIBLE);
                    }
                });
            }

            public void onAnimationEnd(Animation animation) {
                if (enableButtons) {
                    setButtonsEnabled(true);
                }
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        getUiHandler().post(new Runnable() {
            public void run() {
                shiLayout.startAnimation(anim);
            }
        });
    }

    /**
     * Same pattern as slideInShiList, for the xian layout: buttons are disabled during the slide,
     * and the layout becomes VISIBLE at the end.
     */
    private void slideInXianList(final boolean enableButtons) {
        final Animation anim = AnimationUtils.loadAnimation(this,
                R.anim.plane_move_to_left);
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                setButtonsEnabled(false);
            }

            public void onAnimationEnd(Animation animation) {
                if (enableButtons) {
                    setButtonsEnabled(true);
                }
                getUiHandler().post(new Runnable() {
                    public void run() {
                        xianLayout.setVisibility(View.VISIBLE);
                    }
                });
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        getUiHandler().post(new Runnable() {
            public void run() {
                xianLayout.startAnimation(anim);
            }
        });
    }

    /**
     * Same pattern as slideOutShiList, for the xian layout: it is marked INVISIBLE at the start,
     * and the buttons are re-enabled at the end only when asked.
     */
    private void slideOutXianList(final boolean enableButtons) {
        final Animation anim = AnimationUtils.loadAnimation(this,
                R.anim.plane_move_to_right);
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                setButtonsEnabled(false);
                getUiHandler().post(new Runnable() {
                    public void run() {
                        xianLayout.setVisibility(View.INVISIBLE);
                    }
                });
            }

            public void onAnimationEnd(Animation animation) {
                if (enableButtons) {
                    setButtonsEnabled(true);
                }
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        getUiHandler().post(new Runnable() {
            public void run() {
                xianLayout.startAnimation(anim);
            }
        });
    }

    /**
     * Blocks taps by removing the click listeners rather than calling setEnabled, so the buttons
     * look the same while ignoring clicks during slides.
     */
    private void setButtonsEnabled(boolean enabled) {
        shengButton.setOnClickListener(enabled ? buttonListener : null);
        shiButton.setOnClickListener(enabled ? buttonListener : null);
        xianButton.setOnClickListener(enabled ? buttonListener : null);
    }

    /**
     * Moves the header label to match level. If the target label is already visible, the labels
     * are set directly. Otherwise the currently visible label slides horizontally toward the
     * target's spot: 102 dp for one level step, 204 dp for two, negative toward sheng and positive
     * toward xian. The other labels hide when the slide starts and the target label appears when
     * it ends. If no label is visible, nothing happens.
     */
    private void updateLevelLabels() {
        switch (level) {
            case LEVEL_SHENG:
            default:
                if (shengText.getVisibility() != View.VISIBLE) {
                    if (shiText.getVisibility() == View.VISIBLE) {
                        // Example: from shi to sheng, shiText moves by -102 dp over
                        // config_mediumAnimTime with deceleration, and shengText is shown when the
                        // slide ends.
                        TranslateAnimation anim = new TranslateAnimation(
                                Animation.RELATIVE_TO_SELF, 0,
                                Animation.ABSOLUTE,
                                -AppUtils.dpToPx(this, 102),
                                Animation.RELATIVE_TO_SELF, 0,
                                Animation.RELATIVE_TO_SELF, 0);
                        anim.setDuration(getResources().getInteger(
                                android.R.integer.config_mediumAnimTime));
                        anim.setInterpolator(new DecelerateInterpolator());
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation animation) {
                                shiText.setVisibility(View.INVISIBLE);
                                xianText.setVisibility(View.INVISIBLE);
                            }

                            public void onAnimationEnd(Animation animation) {
                                shengText.setVisibility(View.VISIBLE);
                            }

                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        shiText.startAnimation(anim);
                    } else if (xianText.getVisibility() == View.VISIBLE) {
                        TranslateAnimation anim = new TranslateAnimation(
                                Animation.RELATIVE_TO_SELF, 0,
                                Animation.ABSOLUTE,
                                -AppUtils.dpToPx(this, 204),
                                Animation.RELATIVE_TO_SELF, 0,
                                Animation.RELATIVE_TO_SELF, 0);
                        anim.setDuration(getResources().getInteger(
                                android.R.integer.config_mediumAnimTime));
                        anim.setInterpolator(new DecelerateInterpolator());
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation animation) {
                                shiText.setVisibility(View.INVISIBLE);
                                xianText.setVisibility(View.INVISIBLE);
                            }

                            public void onAnimationEnd(Animation animation) {
                                shengText.setVisibility(View.VISIBLE);
                            }

                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        xianText.startAnimation(anim);
                    }
                } else {
                    shengText.setVisibility(View.VISIBLE);
                    shiText.setVisibility(View.INVISIBLE);
                    xianText.setVisibility(View.INVISIBLE);
                }
                break;
            case LEVEL_SHI:
                // Reaching shi from sheng moves right by +102 dp; reaching it from xian moves left
                // by -102 dp.
                if (shiText.getVisibility() != View.VISIBLE) {
                    if (shengText.getVisibility() == View.VISIBLE) {
                        TranslateAnimation anim = new TranslateAnimation(
                                Animation.RELATIVE_TO_SELF, 0,
                                Animation.ABSOLUTE,
                                AppUtils.dpToPx(this, 102),
                                Animation.RELATIVE_TO_SELF, 0,
                                Animation.RELATIVE_TO_SELF, 0);
                        anim.setDuration(getResources().getInteger(
                                android.R.integer.config_mediumAnimTime));
                        anim.setInterpolator(new DecelerateInterpolator());
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation animation) {
                                shengText.setVisibility(View.INVISIBLE);
                                xianText.setVisibility(View.INVISIBLE);
                            }

                            public void onAnimationEnd(Animation animation) {
                                shiText.setVisibility(View.VISIBLE);
                            }

                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        shengText.startAnimation(anim);
                    } else if (xianText.getVisibility() == View.VISIBLE) {
                        TranslateAnimation anim = new TranslateAnimation(
                                Animation.RELATIVE_TO_SELF, 0,
                                Animation.ABSOLUTE,
                                -AppUtils.dpToPx(this, 102),
                                Animation.RELATIVE_TO_SELF, 0,
                                Animation.RELATIVE_TO_SELF, 0);
                        anim.setDuration(getResources().getInteger(
                                android.R.integer.config_mediumAnimTime));
                        anim.setInterpolator(new DecelerateInterpolator());
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation animation) {
                                shengText.setVisibility(View.INVISIBLE);
                                xianText.setVisibility(View.INVISIBLE);
                            }

                            public void onAnimationEnd(Animation animation) {
                                shiText.setVisibility(View.VISIBLE);
                            }

                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        xianText.startAnimation(anim);
                    }
                } else {
                    shengText.setVisibility(View.INVISIBLE);
                    shiText.setVisibility(View.VISIBLE);
                    xianText.setVisibility(View.INVISIBLE);
                }
                break;
            case LEVEL_XIAN:
                // Reaching xian from sheng crosses two steps (+204 dp); reaching it from shi
                // crosses one (+102 dp).
                if (xianText.getVisibility() != View.VISIBLE) {
                    if (shengText.getVisibility() == View.VISIBLE) {
                        TranslateAnimation anim = new TranslateAnimation(
                                Animation.RELATIVE_TO_SELF, 0,
                                Animation.ABSOLUTE,
                                AppUtils.dpToPx(this, 204),
                                Animation.RELATIVE_TO_SELF, 0,
                                Animation.RELATIVE_TO_SELF, 0);
                        anim.setDuration(getResources().getInteger(
                                android.R.integer.config_mediumAnimTime));
                        anim.setInterpolator(new DecelerateInterpolator());
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation animation) {
                                shengText.setVisibility(View.INVISIBLE);
                                shiText.setVisibility(View.INVISIBLE);
                            }

                            public void onAnimationEnd(Animation animation) {
                                xianText.setVisibility(View.VISIBLE);
                            }

                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        shengText.startAnimation(anim);
                    } else if (shiText.getVisibility() == View.VISIBLE) {
                        TranslateAnimation anim = new TranslateAnimation(
                                Animation.RELATIVE_TO_SELF, 0,
                                Animation.ABSOLUTE,
                                AppUtils.dpToPx(this, 102),
                                Animation.RELATIVE_TO_SELF, 0,
                                Animation.RELATIVE_TO_SELF, 0);
                        anim.setDuration(getResources().getInteger(
                                android.R.integer.config_mediumAnimTime));
                        anim.setInterpolator(new DecelerateInterpolator());
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation animation) {
                                shengText.setVisibility(View.INVISIBLE);
                                shiText.setVisibility(View.INVISIBLE);
                            }

                            public void onAnimationEnd(Animation animation) {
                                xianText.setVisibility(View.VISIBLE);
                            }

                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        shiText.startAnimation(anim);
                    }
                } else {
                    shengText.setVisibility(View.INVISIBLE);
                    shiText.setVisibility(View.INVISIBLE);
                    xianText.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Starts the picker for a result with request code 1, so the fragment receives the three
     * params_* extras in its onActivityResult. A null address sends no extras, and the activity
     * falls back to its defaults.
     */
    public static void launch(Fragment fragment, ContactModel.ContactAddress address) {
        Intent intent = new Intent(fragment.getActivity(), PlaneSelectSSQActivity.class);
        if (address != null) {
            intent.putExtra("params_sheng", address.getProvince());
            intent.putExtra("params_shi", address.getCity());
            intent.putExtra("params_xian", address.getCounty());
        }
        fragment.startActivityForResult(intent, 1);
    }

    /**
     * Simple string list adapter: row id equals position, and each row shows the string itself in
     * TextViewAddress.
     */
    private class AddressAdapter extends BaseAdapter {

        /**
         * The adapter keeps its own ArrayList. setItems copies entries into it, so later changes
         * to the list passed in do not reach the adapter.
         */
        private List<String> items;
        private Context context;
        private LayoutInflater inflater;

        public AddressAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
            items = new ArrayList<String>();
        }

        /**
         * A null list is treated as empty. notifyDataSetChanged tells the attached ListView to
         * redraw after every replace, including an empty one.
         */
        public void setItems(List<String> newItems) {
            items.clear();
            if (newItems != null) {
                items.addAll(newItems);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int index) {
            return getAddress(index);
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            // Recycled rows keep their AddressViewHolder in the view tag, so findViewById runs
            // only once per inflated row.
            AddressViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new AddressViewHolder();
                convertView = inflater.inflate(
                        R.layout.view_plane_address_list_item, null);
                viewHolder.addressText = (TextView) convertView
                        .findViewById(R.id.TextViewAddress);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (AddressViewHolder) convertView.getTag();
            }
            String address = items.get(index);
            viewHolder.addressText.setText(address);

            return convertView;
        }

        /**
         * Reads straight from the backing ArrayList, so an index outside 0..getCount()-1 throws
         * IndexOutOfBoundsException.
         */
        public String getAddress(int index) {
            return items.get(index);
        }

        private class AddressViewHolder {
            public TextView addressText;
        }
    }

}
