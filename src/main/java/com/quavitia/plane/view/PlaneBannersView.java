/*
 * Shows banner images in a horizontally paging CoreViewPager and rotates through them on a timer.
 * updateBanners copies the given list, then either hides the view or hands the copy to the inner
 * adapter. The adapter builds one ImageButton per banner up front and reuses those views as pages,
 * and a click passes the page's banner to the listener. Auto-scroll runs only while the view is
 * attached: a Timer advances currentPosition every five seconds and posts the page change to the
 * UI thread. Dragging pauses it, idle resumes it, and onPageSelected keeps the position in step
 * with swipes.
 */
package com.quavitia.plane.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.quavitia.core.CoreViewPager;
import com.quavitia.model.plane.bean.BannerImage;
import com.quavitia.plane2.controller.ModuleRegistry;
import com.quavitia.plane2.module.ImageModule;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PlaneBannersView extends LinearLayout implements CoreViewPager.OnPageChangeListener
{

    /**
     * Written by both the timer thread and onPageSelected on the UI thread; the timer reads it to
     * pick the next page.
     */
    private int currentPosition = 0;

    private Context context;

    private CoreViewPager viewPager;

    private BannerPagerAdapter adapter;

    private OnBannerItemClickListener listener;

    private Timer timer;

    private ArrayList<BannerImage> mBanners = new ArrayList<BannerImage>();

    public interface OnBannerItemClickListener
    {
        void onBannerItemClick(BannerImage bannerImage);
    }

    public PlaneBannersView(Context context)
    {
        super(context);
        init(context);
    }

    public PlaneBannersView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener listener)
    {
        this.listener = listener;
    }

    private void init(Context context)
    {
        this.context = context;
        setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        viewPager = new CoreViewPager(this.context);
        viewPager.setLayoutParams(params);
        viewPager.setId(551170);
        viewPager.setOnPageChangeListener(this);
        this.addView(viewPager);
        adapter = new BannerPagerAdapter();
        viewPager.setAdapter(adapter);
    }

    /**
     * banners must not be null, because addAll runs on it before the visibility check; hiding
     * still replaces the stored list but leaves the adapter's pages unchanged.
     */
    public void updateBanners(boolean showBanners, ArrayList<BannerImage> banners)
    {
        mBanners.clear();
        mBanners.addAll(banners);
        if (showBanners)
        {
            this.setVisibility(View.VISIBLE);
            adapter.setData(mBanners);
            viewPager.setAdapter(adapter);
        }
        else
        {
            this.setVisibility(View.GONE);
        }
    }

    private class BannerPagerAdapter extends PagerAdapter
    {
        /**
         * Prebuilt pages in banner order; instantiateItem attaches these same instances, so each
         * position maps to one view.
         */
        private ArrayList<View> views = new ArrayList<View>();

        public void setData(ArrayList<BannerImage> banners)
        {
            views.clear();

            if (banners != null)
            {
                for (final BannerImage banner : banners)
                {
                    ImageButton imageButton = new ImageButton(PlaneBannersView.this.context);

                    imageButton.setTag(banner);

                    banner.setImageUrl(banner.getImageUrl());
                    ModuleRegistry.getModule(ImageModule.class).display(imageButton, banner.getImageUrl());
                    // The listener captures the loop's banner, so each button reports the banner
                    // it was built for; nothing is reported while no listener is set.
                    imageButton.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // The image module keeps the image url in the view's tag, so the
                            // banner comes from the loop.
                            BannerImage bannerImage = banner;
                            if (listener != null)
                            {
                                listener.onBannerItemClick(bannerImage);
                            }
                        }
                    });
                    views.add(imageButton);
                }
            }
            // Makes the pager reread getCount after the views were rebuilt.
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount()
        {
            return views.size();
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return "";
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position)
        {
            View v = views.get(position);
            // Returning the view itself as the page key lets isViewFromObject match it by identity
            // and lets destroyItem remove it.
            collection.addView(v, 0);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view)
        {
            collection.removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

    }

    private void startAutoScroll()
    {
        // The null check stops attach and the idle callback from starting a second timer while one
        // is running.
        if (this.timer == null)
        {
            this.timer = new Timer();
            // Runs on the Timer's own thread, first after 5000 ms and then every 5000 ms. It wraps
            // past the end: with 3 pages, position 2 becomes 3 and is reset to 0. With no pages
            // nothing happens.
            this.timer.schedule(new TimerTask()
            {
                public void run()
                {
                    if (adapter.getCount() > 0)
                    {
                        currentPosition++;
                        if (currentPosition >= adapter.getCount() || currentPosition < 0)
                        {
                            currentPosition = 0;
                        }
                        // setCurrentItem is posted so that it runs on the UI thread rather than
                        // the timer thread.
                        viewPager.post(new Runnable()
                        {
                            public void run()
                            {
                                viewPager.setCurrentItem(currentPosition, true);
                            }
                        });
                    }
                }
            }, 5000L, 5000L);
        }
    }

    private void stopAutoScroll()
    {
        if (this.timer != null)
        {
            // A cancelled Timer cannot schedule again, so the field is cleared for startAutoScroll
            // to create a new one.
            this.timer.cancel();
        }
        this.timer = null;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        this.startAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        this.stopAutoScroll();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        // do nothing

    }

    @Override
    public void onPageSelected(int position)
    {
        this.currentPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
        // 1: dragging, 0: idle
        if (state == CoreViewPager.SCROLL_STATE_DRAGGING)
        {
            this.stopAutoScroll();
        }
        else if (state == CoreViewPager.SCROLL_STATE_IDLE)
        {
            // Restarting here gives a full 5-second wait after the user lets go; after an
            // automatic scroll the timer is still set, so this does nothing.
            this.startAutoScroll();
        }
    }
}
