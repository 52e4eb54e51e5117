/*
 * Builds a bottom-anchored list dialog that lets the user pick one entry from an ArrayMap of keys
 * to display labels. PickerAdapter shows each label with a checkbox and ticks the row whose key
 * equals the initial selection. createPickerDialog puts that adapter into a styled window, passes
 * the tapped row's key to an ItemSelectedListener and then closes the dialog, so each pick ends
 * it.
 */
package com.quavitia.plane2.ui.activity.dialog;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.framework.utils.AppContextUtils;
import com.quavitia.dalritec.plane.R;

import java.lang.ref.WeakReference;

public class PickerDialogs {
	static class PickerAdapter extends BaseAdapter {
		public String selectedValue;
		public WeakReference<CheckBox> checkedBox;
		android.support.v4.util.ArrayMap<String, String> items;

		public PickerAdapter(android.support.v4.util.ArrayMap<String, String> items, String selectedValue) {
			this.selectedValue = selectedValue;
			this.items = items;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; clicks are resolved by position through getItem instead.
			return 0;
		}

		@Override
		public Object getItem(int position) {
			// Rows follow the ArrayMap's index order: getItem returns the key, while getView shows
			// the mapped value as the label.
			return items.keyAt(position);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (convertView == null) {
				view = View.inflate(AppContextUtils.getAppContext(), R.layout.item_pick_dialog, null);
			} else {
				view = convertView;
			}
			TextView label = (TextView) view.findViewById(R.id.mContentLabel);
			label.setText(items.get(items.keyAt(position)));
			CheckBox select = (CheckBox) view.findViewById(R.id.mRightIcon);
			// A row is ticked only when its key equals selectedValue, so a null selectedValue
			// leaves every row unticked.
			if (selectedValue != null && items.keyAt(position).equals(selectedValue)) {
				if (checkedBox != null && checkedBox.get() != null) {
					checkedBox.get().setChecked(false);
					checkedBox.clear();
					checkedBox = new WeakReference<CheckBox>(select);
				}
				select.setChecked(true);
			} else {
				// Needed because a recycled convertView keeps the tick of the row it showed
				// before.
				select.setChecked(false);
			}
			return view;
		}
	}

	public interface ItemSelectedListener<T> {
		void onItemSelected(T key);
	}

	public static Dialog createPickerDialog(android.support.v4.util.ArrayMap<String, String> items,
												 final ItemSelectedListener<String> listener, String origin) {
		final Dialog dialog = new Dialog(AppContextUtils.getCurrentContext(), R.style.plane_dialog_style);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// The window is slightly translucent, spans the full width at the bottom, and dims what
		// lies behind it to 70%.
		params.alpha = 0.97f;
		params.dimAmount = 0.7f;
		params.gravity = Gravity.BOTTOM;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.setWindowAnimations(R.style.plane_picker_dialog_anim);
		window.setContentView(R.layout.view_picker_dialog);
		ListView list = (ListView) window.findViewById(R.id.mListView);
		RelativeLayout root = (RelativeLayout) window.findViewById(R.id.mRoot);

		// The root layout surrounds the list, so a tap outside the list closes the dialog.
		root.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});

		final PickerAdapter adapter = new PickerAdapter(items, origin);

		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adp, View view, int position, long id) {
				// Toggles the tapped row's box, then reports the row's key, not its shown label,
				// to the listener before closing.
				CheckBox select = (CheckBox) view.findViewById(R.id.mRightIcon);
				select.setChecked(!select.isChecked());
				listener.onItemSelected((String) adp.getAdapter().getItem(position));
				if (adapter.checkedBox != null && adapter.checkedBox.get() != null) {
					adapter.checkedBox.get().setChecked(false);
					adapter.checkedBox = new WeakReference<CheckBox>(select);
				}
				dialog.dismiss();
			}

		});
		return dialog;
	}

}
