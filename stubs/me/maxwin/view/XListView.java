/*
 * Stand-in for the XListView widget (served by no registry): a ListView with a pull-to-refresh
 * header (shows the last refresh time) and a load-more footer. Pulling the list down from its top
 * past the header's height and letting go calls onRefresh; a tap on the footer, shown while
 * pull-load is enabled, calls onLoadMore. stopRefresh/stopLoadMore end those states.
 */
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int PULL_DISTANCE = 60;

    private IXListViewListener listener;
    private final TextView headerText;
    private final TextView footerText;
    private final LinearLayout footer;
    private String refreshTime = "";
    private boolean refreshing;
    private boolean loadingMore;
    private boolean pullLoadEnabled;
    private float downY = -1;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerText = new TextView(context);
        headerText.setGravity(Gravity.CENTER);
        headerText.setVisibility(View.GONE);
        addHeaderView(headerText, null, false);

        footer = new LinearLayout(context);
        footerText = new TextView(context);
        footerText.setGravity(Gravity.CENTER);
        footerText.setText("查看更多");
        footer.addView(footerText);
        footerText.setVisibility(View.GONE);
        footerText.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footer, null, false);
    }

    public void setXListViewListener(IXListViewListener l) {
        listener = l;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
        footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
        if (!enable) loadingMore = false;
    }

    public void setRefreshTime(String time) {
        refreshTime = time;
    }

    public void stopRefresh() {
        refreshing = false;
        headerText.setVisibility(View.GONE);
    }

    public void stopLoadMore() {
        loadingMore = false;
        footerText.setText("查看更多");
    }

    private void startLoadMore() {
        if (!pullLoadEnabled || loadingMore) return;
        loadingMore = true;
        footerText.setText("正在加载...");
        if (listener != null) listener.onLoadMore();
    }

    /**
     * Only a pull down from the top of the list is tracked here. The XListView library also loads
     * more when the list is pulled up past its footer at the bottom. In this stub, onLoadMore
     * comes only from a tap on the footer.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = getFirstVisiblePosition() == 0 ? ev.getRawY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY >= 0 && !refreshing && ev.getRawY() - downY > 0) {
                    headerText.setVisibility(View.VISIBLE);
                    headerText.setText(ev.getRawY() - downY > PULL_DISTANCE ? "松开刷新数据" : "下拉刷新");
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (downY >= 0 && !refreshing && ev.getRawY() - downY > PULL_DISTANCE) {
                    refreshing = true;
                    headerText.setText("正在加载...  " + refreshTime);
                    if (listener != null) listener.onRefresh();
                } else if (!refreshing) {
                    headerText.setVisibility(View.GONE);
                }
                downY = -1;
                break;
        }
        return super.onTouchEvent(ev);
    }
}
