/*
 * A bottom bar tab built in code: a frame holding a vertical column with a 28 dp icon above an 11
 * sp title, plus a 10 dp tip icon pinned to the top right corner. Normal and selected values for
 * the background, icon and title color are stored in pairs. Every setter for a pair, and
 * setSelectStatus, calls refresh, which applies the member of each pair that matches the selected
 * flag. The tip icon is shown or hidden independently of selection, and the index is stored and
 * returned unchanged.
 */
package unnamed;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** One tab of the bottom bar: icon over title, a small tip icon in the corner. */
public class TabItemView extends FrameLayout {

    private final LinearLayout content;
    private final ImageView icon;
    private final TextView title;
    private final ImageView tipIcon;
    /**
     * Resource ids, where 0 means unset; refresh then leaves the current background or image as it
     * is.
     */
    private int backgroundNormal, backgroundSelected;
    private int iconNormal, iconSelected;
    /**
     * Color ints with no unset value. Call setTitleColors before, or together with, the other
     * setters, because refresh applies these even when they are 0, which is a fully transparent
     * color.
     */
    private int titleColorNormal, titleColorSelected;
    private int index;
    /**
     * Kept apart from the frame's own selected state; refresh passes it on only to the icon.
     */
    private boolean selected;

    public TabItemView(Context context) {
        super(context);
        // The 4 dp padding above and below the column is reused as the tip icon's top margin, so
        // the tip's top lines up with the icon's top.
        int pad = AppUtils.dp2px(context, 4);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setPadding(0, pad, 0, pad);
        icon = new ImageView(context);
        int size = AppUtils.dp2px(context, 28);
        content.addView(icon, new LinearLayout.LayoutParams(size, size));
        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        title.setGravity(Gravity.CENTER);
        content.addView(title, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Matching the parent's width lets the column's horizontal centering place the icon and
        // title in the middle of the tab.
        addView(content, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Visible from the start but without an image, so nothing shows until showTipIcon sets
        // one.
        tipIcon = new ImageView(context);
        int tip = AppUtils.dp2px(context, 10);
        FrameLayout.LayoutParams tipParams = new FrameLayout.LayoutParams(tip, tip, Gravity.TOP | Gravity.RIGHT);
        tipParams.rightMargin = AppUtils.dp2px(context, 12);
        tipParams.topMargin = pad;
        addView(tipIcon, tipParams);
    }

    public void setBackgroundResourceIds(int normal, int selected) {
        backgroundNormal = normal;
        backgroundSelected = selected;
        // Each setter refreshes at once, so once all pairs are set the look matches the flag,
        // whatever order they were set in.
        refresh();
    }

    public void setIconResourceIds(int normal, int selected) {
        iconNormal = normal;
        iconSelected = selected;
        refresh();
    }

    public void setTitleColors(int normal, int selected) {
        titleColorNormal = normal;
        titleColorSelected = selected;
        refresh();
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public String getTitle() {
        return title.getText().toString();
    }

    public void setSelectStatus(boolean selected) {
        this.selected = selected;
        refresh();
    }

    public boolean isSelectStatus() {
        return selected;
    }

    private void refresh() {
        int background = selected ? backgroundSelected : backgroundNormal;
        // A zero id skips the call, so an unset pair keeps whatever background was there before.
        if (background != 0) {
            setBackgroundResource(background);
        }
        int iconId = selected ? iconSelected : iconNormal;
        if (iconId != 0) {
            icon.setImageResource(iconId);
        }
        // The icon's selected state follows the flag too, so a selector drawable on the icon can
        // switch with it.
        icon.setSelected(selected);
        title.setTextColor(selected ? titleColorSelected : titleColorNormal);
    }

    public void setTouchListener(View.OnTouchListener listener) {
        setOnTouchListener(listener);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void showTipIcon(int resId) {
        tipIcon.setImageResource(resId);
        tipIcon.setVisibility(View.VISIBLE);
    }

    public void hideTipIcon() {
        // The tip is a frame child separate from the column, so hiding it with GONE does not move
        // the icon or the title.
        tipIcon.setVisibility(View.GONE);
    }
}
