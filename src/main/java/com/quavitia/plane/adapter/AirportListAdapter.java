/*
 * Feeds an Android list with airport rows for a selection screen. The constructor reads the hot
 * cities and then all airports from the PlaneAirportModel into one row list. From that list it
 * builds the side-index labels and a map from each title row's text to its row number, so
 * positionOf can jump to a section. getView draws title rows and airport rows from the same list,
 * and it marks the row whose name matches the airport given to setSelectedAirport.
 */
package com.quavitia.plane.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavitia.apps.StringUtils;
import com.quavitia.model.plane.PlaneAirportModel;
import com.quavitia.plane2.bean.PlaneAirport2Select;
import com.quavitia.dalritec.plane.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AirportListAdapter extends BaseAdapter {

	/**
	 * Labels for a side index: a fixed first label, a second label only when hot cities exist,
	 * then head letters. buildIndexLetters fills it once.
	 */
	private List<String> indexLetters = new ArrayList<String>();
	private ArrayList<PlaneAirport2Select> airports;
	private Context context;
	private PlaneAirport2Select s_airport;
	/**
	 * Maps title text to row index and is built once in the constructor. If a title appears twice,
	 * the map keeps its last row.
	 */
	private HashMap<String, Integer> titleIndex;
	private PlaneAirportModel database;

	public static class AirportViewHolder {
		public TextView titleView;
		public TextView nameView;
		public TextView cityView;
	}

	/**
	 * Returns -1 when the title is empty or has no title row, so callers must check the result
	 * before scrolling to it.
	 */
	public int positionOf(String title) {
		if (StringUtils.isEmpty(title)) {
			return -1;
		}

		Integer position = titleIndex.get(title);
		return position == null ? -1 : position;
	}

	public AirportListAdapter(Context context, PlaneAirportModel database, PlaneAirport2Select airport) {
		this.context = context;
		this.database = database;
		this.airports = new ArrayList<PlaneAirport2Select>();
		this.database.init();
		this.airports.addAll(this.database.getHotCities());
		airports.addAll(this.database.getAllAirports());
		this.database.close();
		buildIndexLetters();
		titleIndex = new HashMap<String, Integer>();
		// Row numbers are positions in airports, with hot cities first. For example, with 4
		// hot-city rows, a title that is the first all-airports row maps to 4.
		for (int i = 0; i < airports.size(); i++) {
			PlaneAirport2Select a = airports.get(i);
			if (a.isTitle()) {
				titleIndex.put(a.getTitle(), i);
			}
		}

	}

	/**
	 * Only stores the airport and does not refresh the list, so the caller must call
	 * notifyDataSetChanged for the mark to move.
	 */
	public void setSelectedAirport(PlaneAirport2Select airport) {
		s_airport = airport;
	}

	public List<String> getIndexLetters() {
		return indexLetters;
	}

	/**
	 * Letters keep the order in which they first appear in getAllAirports, skipping duplicates and
	 * empty head letters. For example, head letters A, A, B add A and B after the fixed labels.
	 */
	private void buildIndexLetters() {
		indexLetters.add("定位");
		if (this.database.getHotCities().size() > 0) {
			indexLetters.add("常用");
		}

		ArrayList<PlaneAirport2Select> airport = this.database.getAllAirports();
		for (int i = 0; i < airport.size(); i++) {

			PlaneAirport2Select item = airport.get(i);

			if (!indexLetters.contains(item.getHeadZimu()) && !StringUtils.isEmpty(item.getHeadZimu())) {
				indexLetters.add(item.getHeadZimu());
			}
		}
	}

	@Override
	public int getCount() {
		return airports.size();
	}

	public PlaneAirport2Select getAirport(int position) {
		return airports.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getAirport(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row index, so it does not follow an airport when rows move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AirportViewHolder holder;
		// A recycled row already carries its holder as its tag, so each row view looks up its
		// three views only once.
		if (convertView == null) {
			holder = new AirportViewHolder();
			convertView = View.inflate(this.context, R.layout.view_plane_select_airport_list_item, null);

			holder.titleView = (TextView) convertView.findViewById(R.id.title_tv);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.cityView = (TextView) convertView.findViewById(R.id.TextView_select_city);

			convertView.setTag(holder);
		} else {
			holder = (AirportViewHolder) convertView.getTag();
		}

		PlaneAirport2Select airport = airports.get(position);

		holder.titleView.setVisibility(airport.isTitle() ? View.VISIBLE : View.GONE);
		holder.nameView.setVisibility(airport.isTitle() ? View.GONE : View.VISIBLE);
		holder.titleView.setText(airport.getTitle());
		// When the model has no pinyin, the grey span stays empty instead of showing missing text.
		String pingyin = "";
		if (!StringUtils.isEmpty(airport.getPinyin())) {
			pingyin = airport.getPinyin();
		}
		holder.nameView.setText(Html.fromHtml(airport.getName() + " <font color=\"#999999\">" + pingyin + "</font>"));
		// The selected mark is matched by name and only on non-title rows. Every other row resets
		// the background and hides the mark, because views are recycled. The old home's airport
		// page passes an airport without a name until one is picked: no row is marked then.
		if (holder.nameView.getVisibility() == View.VISIBLE && s_airport != null && airport.getName() != null && airport.getName().equals(s_airport.getName())) {
			holder.cityView.setBackgroundResource(R.drawable.plane_city_selected);
			holder.cityView.setVisibility(View.VISIBLE);
		} else {
			holder.cityView.setBackgroundResource(R.drawable.list_selector_transparent);
			holder.cityView.setVisibility(View.GONE);
		}

		// hide a title that is directly followed by another title or ends the list
		if (position + 1 < airports.size() && airport.isTitle() && airports.get(position + 1).isTitle()) {
			holder.titleView.setVisibility(View.GONE);
		}

		if (position == airports.size() - 1 && airport.isTitle()) {
			holder.titleView.setVisibility(View.GONE);
		}

		return convertView;
	}
}
