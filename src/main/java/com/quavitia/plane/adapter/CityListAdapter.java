/*
 * Feeds an Android list with cities for a selection screen. The constructor opens the CityDatabase
 * and joins an optional any-city row with the hot, travel, tour and all-city lists, in that order.
 * It then builds the side-index labels, closes the database, and maps each title row's name to its
 * row number for positionOf. getView draws title rows and city rows, and it marks the row whose
 * transfer text equals the city given to setSelectedCity.
 */
package com.quavitia.plane.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavitia.apps.StringUtils;
import com.quavitia.model.plane.CityDatabase;
import com.quavitia.model.plane.bean.CityIndex;
import com.quavitia.dalritec.plane.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CityListAdapter extends BaseAdapter {

	private ArrayList<CityIndex> cities;
	private CityDatabase database;
	private LayoutInflater inflater;
	private HashMap<String, Integer> titleIndex;
	private List<String> indexLetters = new ArrayList<String>();
	/**
	 * Starts empty rather than null, so the equals call in getView always has a receiver.
	 */
	private String selectedCity = "";

	public static class CityViewHolder {
		public TextView titleView;
		public TextView nameView;
		public TextView cityView;
	}

	public int positionOf(String title) {
		if (StringUtils.isEmpty(title)) {
			return -1;
		}

		Integer position = titleIndex.get(title);
		return position == null ? -1 : position;
	}

	/**
	 * Same as the three-argument form, but without the extra any-city row.
	 */
	public CityListAdapter(Context c, CityDatabase db) {
		this(c, db, false);
	}

	public CityListAdapter(Context c, CityDatabase db, boolean showAny) {
		this.inflater = LayoutInflater.from(c);
		this.database = db;
		this.database.init();

		cities = new ArrayList<CityIndex>();

		// The extra row has only its transfer text set and sits at row 0. Every later row index,
		// title rows included, is therefore shifted by one.
		if (showAny) {
			CityIndex index = new CityIndex();
			index.setTransfer("不限");
			cities.add(index);
		}

		cities.addAll(this.database.getHotCities());
		cities.addAll(this.database.getTravelCities());
		cities.addAll(this.database.getTourCities());
		cities.addAll(this.database.getAllCities());

		buildIndexLetters();
		database.close();
		// A row counts as a title when isHot is true, and its name is the key. A repeated name
		// keeps its last row.
		titleIndex = new HashMap<String, Integer>();
		for (int i = 0; i < cities.size(); i++) {
			CityIndex ci = cities.get(i);
			if (ci.isHot()) {
				titleIndex.put(ci.getName(), i);
			}
		}
	}

	/**
	 * Empty input is ignored, so the previous selection stays. Nothing is redrawn here.
	 */
	public void setSelectedCity(String city) {
		if (!StringUtils.isEmpty(city)) {
			selectedCity = city;
		}
	}

	public List<String> getIndexLetters() {
		return indexLetters;
	}

	/**
	 * Each fixed section label is added only when its list is non-empty. Distinct initials follow
	 * in first-seen order, and "#" is never added. For example, initials B, B, #, C add B and C.
	 */
	private void buildIndexLetters() {

		if (this.database.getHotCities().size() > 0) {
			indexLetters.add("常用");
		}

		if (this.database.getTravelCities().size() > 0) {
			indexLetters.add("热门");
		}

		if (this.database.getTourCities().size() > 0) {
			indexLetters.add("旅游");
		}

		ArrayList<CityIndex> all = this.database.getAllCities();

		for (int i = 0; i < all.size(); i++) {

			CityIndex item = all.get(i);

			if (!indexLetters.contains(item.getInitial()) && !"#".equals(item.getInitial())) {
				indexLetters.add(item.getInitial());
			}
		}
	}

	@Override
	public int getCount() {
		return cities.size();
	}

	public CityIndex getCity(int position) {
		return cities.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getCity(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CityViewHolder holder;
		// The holder is set as the tag before its fields are filled. This works because the same
		// object is filled right after.
		if (convertView == null) {
			holder = new CityViewHolder();
			convertView = inflater.inflate(R.layout.view_plane_select_city_list_item, null);
			convertView.setTag(holder);

			holder.titleView = (TextView) convertView.findViewById(R.id.title_tv);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.cityView = (TextView) convertView.findViewById(R.id.TextView_select_city);
		} else {
			holder = (CityViewHolder) convertView.getTag();
		}

		CityIndex city = cities.get(position);
		holder.titleView.setVisibility(city.isHot() ? View.VISIBLE : View.GONE);
		holder.nameView.setVisibility(city.isHot() ? View.GONE : View.VISIBLE);
		holder.titleView.setText(city.getName());
		holder.nameView.setText(Html.fromHtml(city.getTransfer() + " <font color=\"#999999\">" + city.getPinyin() + "</font>"));
		// Matching is by transfer text. Title rows never get the mark, because their name view was
		// hidden just above.
		if (holder.nameView.getVisibility() == View.VISIBLE && selectedCity.equals(city.getTransfer())) {
			holder.cityView.setBackgroundResource(R.drawable.plane_city_selected);
			holder.cityView.setVisibility(View.VISIBLE);
		} else {
			holder.cityView.setBackgroundResource(R.drawable.list_selector_transparent);
			holder.cityView.setVisibility(View.GONE);
		}

		// hide a title that is directly followed by another title or ends the list
		if (position + 1 < cities.size() && city.isHot() && cities.get(position + 1).isHot()) {
			holder.titleView.setVisibility(View.GONE);
		}

		if (position == cities.size() - 1 && city.isHot()) {
			holder.titleView.setVisibility(View.GONE);
		}

		return convertView;
	}
}
