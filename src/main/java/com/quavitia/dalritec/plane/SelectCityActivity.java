/*
 * Lets the user pick a city from an indexed list or from a search box and returns its name to the
 * caller with result_tag and result_city. The full list sits in cityList with a side index bar
 * that scrolls it by section; opening search shows a box and a mask over the list, and each edit
 * re-filters searchResultList through CitySearchAdapter. Taps in either list go through
 * returnCityResult, which skips section titles. No network query is made here, so the query
 * callbacks are empty.
 */
package com.quavitia.dalritec.plane;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.dalritec.plane.view.CitiesTouchSelectView;
import com.quavitia.dalritec.plane.view.OpenSearchButton;

import unnamed.CityListAdapter;
import unnamed.CitySearchAdapter;
import unnamed.CityItem;
import unnamed.TouchSelectListener;
import android.text.Editable;

/**
 * @description 选择城市的活动
 */
public class SelectCityActivity extends RootInputAnimActivity {
	/**
	 * cityList holds every city with section titles; searchResultList shows matches and is hidden
	 * while the search text is empty.
	 */
	private ListView cityList, searchResultList;
	private CityListAdapter cityAdapter;
	private CitySearchAdapter searchAdapter;
	/**
	 * Put back into the result so the caller can tell which field the city is for.
	 */
	private String resultTag;
	private int itemHeight = 0;
	private RelativeLayout searchLayout;
	private OpenSearchButton openSearchButton;
	private Button cancelButton, clearButton;
	/**
	 * Covers the city list while the search box is open.
	 */
	private FrameLayout maskLayout;
	private EditText searchEditText;
	private InputMethodManager imm;

	@Override
	protected void onQueryStart(String apiName) {

	}

	@Override
	protected void onQueryEnd(String apiName, String result) {

	}

	@Override
	protected void onQueryError(String apiName) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		resultTag = getIntent().getStringExtra("result_tag");

		itemHeight = getResources()
				.getDimensionPixelSize(R.dimen.scl_city_item_height);

		setContentView(R.layout.select_city_activity);
		((TextView) findViewById(R.id.title_text)).setText(getIntent()
				.getStringExtra("title"));
		((Button) findViewById(R.id.back_button))
				.setOnClickListener(new SelectCityBackListener(this));

		/* 核心内容：ListView */
		cityList = (ListView) findViewById(R.id.cities);
		cityAdapter = new CityListAdapter(this);
		cityList.setAdapter(cityAdapter);
		cityList.setOnItemClickListener(cityItemListener);

		searchResultList = (ListView) findViewById(R.id.search_result);
		searchAdapter = new CitySearchAdapter(this);
		searchResultList.setAdapter(searchAdapter);
		searchResultList.setOnItemClickListener(searchItemListener);

		searchLayout = (RelativeLayout) findViewById(R.id.search_button_layout);

		openSearchButton = (OpenSearchButton) findViewById(R.id.search_button);
		openSearchButton.setOnClickListener(searchClickListener);

		clearButton = (Button) findViewById(R.id.clear_button);
		clearButton.setOnClickListener(clearClickListener);

		cancelButton = (Button) findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(cancelClickListener);

		// 遮罩层
		maskLayout = (FrameLayout) findViewById(R.id.mask_layout);

		// 展开搜索的时候的搜索框
		searchEditText = (EditText) findViewById(R.id.search_edit_text);
		// 文本变更监听
		searchEditText.addTextChangedListener(searchWatcher);

		// 城市导航栏的选择控件
		touchSelectView = (CitiesTouchSelectView) findViewById(R.id.city_touch_select_view);
		touchSelectView.setTouchSelectListener(touchSelectListener);

		// A screen rebuilt after being reclaimed closes at once instead of restoring.
		if (savedInstanceState != null) {
			finish();
		}

	}

	/**
	 * Field initializers run before onCreate, so these listeners exist when onCreate attaches
	 * them.
	 */
	private TouchSelectListener touchSelectListener = new CityTouchSelectListener(this);
	/* 输入待查找城市的时候的监听器 */
	private TextWatcher searchWatcher = new CitySearchWatcher(this);

	/* 打开搜索 */
	private View.OnClickListener searchClickListener = new OpenSearchClickListener(this);

	/* 取消搜索某个城市ListView */
	private View.OnClickListener cancelClickListener = new CancelSearchClickListener(this);

	private View.OnClickListener clearClickListener = new ClearSearchClickListener(this);

	/* 字母导航栏 */
	private CitiesTouchSelectView touchSelectView;

	/* 搜索结果的点击处理 */
	private AdapterView.OnItemClickListener searchItemListener = new SearchResultItemClickListener(this);

	/* 城市的点击处理 */
	private AdapterView.OnItemClickListener cityItemListener = new CityItemClickListener(this);

	/* 返回结果 */
	private void returnCityResult(CityItem city) {
		if (city == null || city.isTitle()) {
			// 空或者是标题项，不返回
			return;
		} else {
			Intent intent = new Intent();
			intent.putExtra("result_tag", resultTag);
			// Only the city's name goes back, not the whole CityItem.
			intent.putExtra("result_city", city.getName());
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	private static class SelectCityBackListener implements View.OnClickListener {
		private final SelectCityActivity activity;

		SelectCityBackListener(SelectCityActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Closes without a result, so the caller sees RESULT_CANCELED.
			activity.finish();
		}
	}

	/** Typing filters the cities; the results list shows while there is text. */
	private static class CitySearchWatcher implements TextWatcher {
		private final SelectCityActivity activity;

		CitySearchWatcher(SelectCityActivity activity) {
			this.activity = activity;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Runs on every edit, including the reset to empty by cancel and clear; an empty text
			// hides both the results and the clear button.
			activity.searchAdapter.search(s.toString());
			boolean hasText = s.length() > 0;
			activity.searchResultList.setVisibility(hasText ? View.VISIBLE : View.GONE);
			activity.clearButton.setVisibility(hasText ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/** Opens the search box over the list. */
	private static class OpenSearchClickListener implements View.OnClickListener {
		private final SelectCityActivity activity;

		OpenSearchClickListener(SelectCityActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.searchLayout.setVisibility(View.VISIBLE);
			activity.maskLayout.setVisibility(View.VISIBLE);
			// The open button gives way to the search box until cancel brings it back.
			activity.openSearchButton.setVisibility(View.GONE);
			// Focus comes first, so the keyboard opens for the search box.
			activity.searchEditText.requestFocus();
			activity.imm.showSoftInput(activity.searchEditText, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/** Closes the search box and its results. */
	private static class CancelSearchClickListener implements View.OnClickListener {
		private final SelectCityActivity activity;

		CancelSearchClickListener(SelectCityActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Clearing the text also hides the results, through CitySearchWatcher.
			activity.searchEditText.setText("");
			activity.imm.hideSoftInputFromWindow(activity.searchEditText.getWindowToken(), 0);
			activity.searchLayout.setVisibility(View.GONE);
			activity.maskLayout.setVisibility(View.GONE);
			activity.openSearchButton.setVisibility(View.VISIBLE);
		}
	}

	private static class ClearSearchClickListener implements View.OnClickListener {
		private final SelectCityActivity activity;

		ClearSearchClickListener(SelectCityActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// CitySearchWatcher then hides the results and this button; the search box itself
			// stays open.
			activity.searchEditText.setText("");
		}
	}

	/** The index bar scrolls the list to the section touched. */
	private static class CityTouchSelectListener implements TouchSelectListener {
		private final SelectCityActivity activity;

		CityTouchSelectListener(SelectCityActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onTouchSelected(String label) {
			// A negative position means no section has that label, and the list stays where it is.
			int position = activity.cityAdapter.getSectionPosition(label);
			if (position >= 0) {
				activity.cityList.setSelection(position);
			}
		}
	}

	private static class CityItemClickListener implements AdapterView.OnItemClickListener {
		private final SelectCityActivity activity;

		CityItemClickListener(SelectCityActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions map straight to adapter items, title rows included; returnCityResult
			// filters those out.
			activity.returnCityResult(activity.cityAdapter.getItem(position));
		}
	}

	private static class SearchResultItemClickListener implements AdapterView.OnItemClickListener {
		private final SelectCityActivity activity;

		SearchResultItemClickListener(SelectCityActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			activity.returnCityResult(activity.searchAdapter.getItem(position));
		}
	}
}
