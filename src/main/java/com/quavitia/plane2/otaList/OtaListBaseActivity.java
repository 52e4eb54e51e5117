/*
 * Base screen for the list of price offers for one trip. onCreate reads the "tripModel" extra and
 * restores the loaded flag, header height and list from saved state. The first time the window
 * gains focus, it measures the title block, slides the progress panel into place and, when that
 * animation ends, calls the subclass's loadOtaList. Subclasses must call initViews after setting
 * their layout, because it binds the list view that showList and the touch tracking use. Taps on
 * rows other than 0, and results for request code 1, both end in onOtaSelected.
 */
package com.quavitia.plane2.otaList;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.framework.module.analyst.SwipeTracker;
import com.quavitia.plane2.eventbus.FinishOTAActivityEvent;
import com.quavitia.plane2.model.BasePriceItem;
import com.quavitia.plane2.model.PlaneRequestBase;
import com.quavitia.plane2.ui.activity.BaseActivity;
import com.quavitia.plane2.ui.common.ObeserverListView;
import com.quavitia.dalritec.plane.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public abstract class OtaListBaseActivity extends BaseActivity {

  protected String analyticsPage = "m.jipiao.resultdetail";

  protected PlaneRequestBase tripModel;
  /**
   * Guards the one-time measure-and-load on first focus; it is saved as "doOnce", so a recreated
   * activity keeps its restored list instead of loading again.
   */
  protected boolean hasLoaded = false;
  protected ArrayList<? extends BasePriceItem> otaList;
  private SwipeTracker slideDetector;

  protected ObeserverListView listView;
  /**
   * Height in pixels of the title block, measured on first focus; it stays 0 until then, and
   * subclasses use it as the list's spacer height.
   */
  protected int blockHeight = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Paired with the unregister in onDestroy, so a FinishOTAActivityEvent can close the screen at
    // any point while it exists.
    EventBus.getDefault().register(this);
    tripModel = (PlaneRequestBase) getIntent().getSerializableExtra("tripModel");

    if (savedInstanceState != null) {
      hasLoaded = savedInstanceState.getBoolean("doOnce");
      blockHeight = savedInstanceState.getInt("blockHeight");
      // Unchecked cast; a recreated screen shows this list without reloading because hasLoaded is
      // also restored.
      otaList = (ArrayList<? extends BasePriceItem>) savedInstanceState.getSerializable("otaList");
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putBoolean("doOnce", hasLoaded);
    outState.putInt("blockHeight", blockHeight);
    outState.putSerializable("otaList", otaList);
  }

  @Override
  protected void onStart() {
    AnalystManager.trackPage(analyticsPage, "resultdetail_in");
    if (slideDetector != null) {
      slideDetector.reset();
    }
    super.onStart();
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Heights are measured here rather than in onCreate, because views have no size until first
    // layout and getHeight would return 0.
    if (hasFocus && !hasLoaded) {
      hasLoaded = true;
      recordBlockHeight();
      startProgressAnimation();
    }
  }

  @Override
  protected void onStop() {
    AnalystManager.trackPage(analyticsPage, "resultdetail_exit");
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
    tripModel = null;
    otaList = null;
    slideDetector = null;
  }

  public void onEventMainThread(FinishOTAActivityEvent event) {
    if (event.isFinish) {
      finish();
    }
  }

  protected void initViews() {
    findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        goBack();
      }
    });
    listView = (ObeserverListView) findViewById(R.id.ota_list_view);
    listView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        trackSlide(event);
        // Returning false only observes the gesture, leaving scrolling and item clicks to the list
        // itself.
        return false;
      }
    });
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the empty header row that the subclass inserts, so it never counts as an
        // offer.
        if (position != 0) {
          AnalystManager.trackPage(analyticsPage, "reslutdetail_book");
          onOtaSelected(parent.getAdapter().getItem(position));
        }
      }
    });
  }

  private void goBack() {
    AnalystManager.trackPage(analyticsPage, "resultdetail_return");
    finish();
  }

  public void trackSlide(MotionEvent event) {
    // Created lazily on first touch; onStart resets it when it exists, and onDestroy drops it.
    if (slideDetector == null) {
      slideDetector = new SwipeTracker(this);
    }
    // Only results 0 and 1 are logged, as up and down; any other value is ignored.
    switch (slideDetector.detectDirection(event)) {
      case 0:
        AnalystManager.trackPage(analyticsPage, "resultdetail_slide_up");
        break;
      case 1:
        AnalystManager.trackPage(analyticsPage, "resultdetail_slide_down");
        break;
    }
  }

  protected void startProgressAnimation() {
    LinearLayout pgroot = (LinearLayout) findViewById(R.id.mProgressRoot);
    // Slides the panel from one full panel height below its place up to 0 over 500 ms; the request
    // is sent only when the slide ends.
    ObjectAnimator pgAnimation = ObjectAnimator.ofFloat(pgroot, "translationY", pgroot.getHeight(), 0);
    pgAnimation.setDuration(500);
    pgAnimation.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {

      }

      @Override
      public void onAnimationEnd(Animator animation) {
        loadOtaList();
      }

      @Override
      public void onAnimationCancel(Animator animation) {

      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }
    });
    pgAnimation.start();
  }

  protected void recordBlockHeight() {
    View titleViewRoot = findViewById(R.id.mTitleViewRoot);
    blockHeight = titleViewRoot.getHeight();
  }

  protected abstract void loadOtaList();

  protected void showList() {
    findViewById(R.id.mProgressBar).setVisibility(View.GONE);
    listView.setVisibility(View.VISIBLE);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only request code 1 with RESULT_OK is handled; the returned "priceModel" extra is handed to
    // onOtaSelected like a tapped row.
    if (requestCode == 1 && resultCode == RESULT_OK) {
      onOtaSelected(data.getSerializableExtra("priceModel"));
    }
  }

  abstract void onOtaSelected(Object model);
}
