/*
 * Serves as the base for the app's fragments. A subclass picks its layout in initContent, and
 * onCreateView then inflates that layout, reuses one cached view, or falls back to defaultView.
 * Later, onActivityCreated fills the annotated view fields before calling initData. This order
 * lets subclasses set the layout before inflation and read injected views in initData. The base
 * also unregisters the fragment from the default EventBus on destroy and forwards loading
 * show/hide calls to a BaseActivity host.
 */
package com.quavitia.plane2.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quavitia.plane2.ui.activity.BaseActivity;

import de.greenrobot.event.EventBus;

import net.duohuo.dhroid.ioc.InjectUtil;

public abstract class BaseFragment extends Fragment {
    private View contentView, defaultView;
    private int layoutResId;
    private boolean cacheView;

    public abstract void initContent(Bundle savedInstanceState);

    public abstract void initData(Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs first so the subclass can call setLayoutResId before layoutResId is read below.
        initContent(savedInstanceState);
        View v;
        if (cacheView) {
            // Reuse the cached view, detaching it from its previous parent first
            if (contentView == null) {
                if (layoutResId > 0) {
                    contentView = inflater.inflate(layoutResId, null);
                } else {
                    contentView = defaultView;
                }
            } else {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            v = contentView;

        } else {
            if (layoutResId > 0) {
                // Inflated with no parent, so the root loses its XML layout params. The checks
                // below give it width MATCH_PARENT and height WRAP_CONTENT by the root's own type,
                // and any other root type gets none.
                v = inflater.inflate(layoutResId, null);
                if (v instanceof LinearLayout) {
                    v.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                } else if (v instanceof RelativeLayout) {
                    v.setLayoutParams(new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                } else if (v instanceof FrameLayout) {
                    v.setLayoutParams(new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                } else if (v instanceof AbsListView) {
                    v.setLayoutParams(new AbsListView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            } else {
                // A layoutResId of zero or less means no layout was chosen, so defaultView is
                // returned as it is.
                v = defaultView;
            }
        }

        return v;


    }

    public View findView(int id) {
        if (getView() != null) {
            return getView().findViewById(id);
        }
        // Thrown whenever getView() returns null, so a lookup fails loudly instead of handing back null.
        throw new RuntimeException("没有调用 setContentView方法!");
    }

    public void setLayoutResId(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Fills the @InjectView fields now that the view exists, which is why initData below can
        // use them.
        InjectUtil.inject(this, !cacheView);
        initData(savedInstanceState);
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onDestroy() {
        // A fragment gets onDestroy before onDetach. Subclasses that register in onAttach are
        // therefore removed here, and their own guarded unregister then finds nothing.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    public void showMessage(String msg) {
        // Shows the host's loading indicator with msg. Does nothing when there is no host or the
        // host is not a BaseActivity.
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) getActivity();
            activity.showLoading(msg);
        }
    }

    public void hideLoading() {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) getActivity();
            activity.hideLoading();
        }
    }


}
