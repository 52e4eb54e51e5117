/*
 * Builds the banner pager's pages on demand from a private list of banner items, one text view per
 * position. Each page shows the banner picture decoded from its cached file, or the banner title
 * when that file can't be decoded. A tap starts the web view activity with the item's title and
 * detail URL.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavitia.dalritec.plane.WebViewActivity;
import com.quavitia.dalritec.plane.view.BannersView;

import java.util.ArrayList;

/** The banners' pages: the picture (or the title until it is there); a tap opens its page. */
public class BannersAdapter extends PagerAdapter {

    private final BannersView view;
    private ArrayList<BannerItem> items = new ArrayList<BannerItem>();

    public BannersAdapter(BannersView view) {
        this.view = view;
    }

    public void setItems(ArrayList<BannerItem> items) {
        // Copies the list so later changes to the caller's list don't alter the pages, then tells
        // the pager that the count may have changed.
        this.items = new ArrayList<BannerItem>(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View page, Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity
        // comparison is enough.
        return page == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final Context context = BannersView.getViewContext(view);
        final BannerItem item = items.get(position);
        TextView page = new TextView(context);
        page.setGravity(Gravity.CENTER);
        // decodeFile yields null when the file is missing or can't be decoded, and that null
        // selects the title fallback.
        Bitmap bitmap = BitmapFactory.decodeFile(item.getImagePath());
        if (bitmap != null) {
            page.setBackgroundDrawable(new android.graphics.drawable.BitmapDrawable(context.getResources(), bitmap));
        } else {
            page.setText(item.getTitle());
        }
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("title", item.getTitle());
                intent.putExtra("load_url", item.getDetailUrl());
                context.startActivity(intent);
            }
        });
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
