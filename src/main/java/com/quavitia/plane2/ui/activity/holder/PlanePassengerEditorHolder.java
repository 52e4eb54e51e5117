/*
 * Base holder for passenger-editing rows. It builds a generic item frame and nests the editor
 * layout inside that frame's content container. init returns the outer frame as the row view and
 * caches the title, the text field and the icons for subclasses. Subclasses supply the data
 * binding through the inherited abstract methods.
 */
package com.quavitia.plane2.ui.activity.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitia.framework.utils.UIUtils;
import com.quavitia.dalritec.plane.R;

public abstract class PlanePassengerEditorHolder<T>
  extends AbsHolder<T>
{
  public LinearLayout mContentRoot;
  public EditText mEditor;
  public ImageView mImageViewRightIcon;
  public ImageView mRightIcon;
  public TextView mTitle;
  
  protected View init()
  {
    ViewGroup rootView = (ViewGroup)View.inflate(UIUtils.getContext(), R.layout.view_item_common, null);
    this.mImageViewRightIcon = ((ImageView)rootView.findViewById(R.id.mImageViewRightIcon));
    this.mContentRoot = ((LinearLayout)rootView.findViewById(R.id.mContentRoot));
    // The editor layout is added into mContentRoot at full width, so the returned root wraps both
    // the frame and the editor.
    View view = View.inflate(UIUtils.getContext(), R.layout.item_plane_eidt_passenger_edit, null);
    view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    this.mContentRoot.addView(view);
    this.mTitle = ((TextView)view.findViewById(R.id.mTitleLabel));
    this.mEditor = ((EditText)view.findViewById(R.id.mEditor));
    this.mRightIcon = ((ImageView)view.findViewById(R.id.mRightIcon));
    return rootView;
  }
}
