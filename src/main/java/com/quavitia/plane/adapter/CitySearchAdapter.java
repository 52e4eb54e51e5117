/*
 * Backs a city search list filled from CityDatabase. Its single results list is refilled in place:
 * loadAllCities replaces it with every city, search hands it to searchCities, and clearResults
 * empties it. Each of these then calls notifyDataSetChanged so the attached list redraws, and
 * every database read is wrapped in init and close.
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

public class CitySearchAdapter extends BaseAdapter {

	/**
	 * The same list object serves for the adapter's whole life, and the database fills it
	 * directly.
	 */
	private ArrayList<CityIndex> results;
	private CityDatabase database;
	private LayoutInflater inflater;

	public static class CitySearchViewHolder {
		public TextView titleView;
		public TextView nameView;
	}

	public CitySearchAdapter(Context c, CityDatabase db) {
		this.inflater = LayoutInflater.from(c);
		this.database = db;
		results = new ArrayList<CityIndex>();
	}

	public void loadAllCities() {
		results.clear();
		this.database.init();
		results.addAll(this.database.getAllCities());
		this.database.close();

		notifyDataSetChanged();
	}

	/**
	 * Does not clear results itself, so which older rows remain depends on searchCities.
	 */
	public void search(String input) {
		this.database.init();
		this.database.searchCities(results, input);
		this.database.close();

		notifyDataSetChanged();
	}

	/**
	 * Uses no database; the list simply becomes empty.
	 */
	public void clearResults() {
		results.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return results.size();
	}

	public CityIndex getCity(int position) {
		return results.get(position);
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
		// Reuses the city list row layout but binds only the title and name views, so this list
		// draws no selected mark. Rows where isHot is true show as titles.
		CitySearchViewHolder holder;
		if (convertView == null) {
			holder = new CitySearchViewHolder();
			convertView = inflater.inflate(R.layout.view_plane_select_city_list_item, null);
			convertView.setTag(holder);

			holder.titleView = (TextView) convertView.findViewById(R.id.title_tv);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
		} else {
			holder = (CitySearchViewHolder) convertView.getTag();
		}

		CityIndex city = results.get(position);
		holder.titleView.setVisibility(city.isHot() ? View.VISIBLE : View.GONE);
		holder.nameView.setVisibility(city.isHot() ? View.GONE : View.VISIBLE);
		holder.titleView.setText(city.getName());

		// With an alias the row reads "alias(transfer pinyin)", otherwise "transfer pinyin".
		// Pinyin is grey in both cases.
		holder.nameView.setText(Html.fromHtml(StringUtils.isEmpty(city.getTransferInitial()) ? city.getTransfer() + " <font color=\"#999999\">" + city.getPinyin() + "</font>" : city.getTransferInitial()
				+ "(" + city.getTransfer() + " <font color=\"#999999\">" + city.getPinyin() + "</font>)"));

		return convertView;
	}
}
