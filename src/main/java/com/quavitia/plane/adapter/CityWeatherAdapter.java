/*
 * Lists daily weather for a city, each row showing date, description, temperature and an icon read
 * from the app's assets. setWeathers replaces the backing list and triggers a redraw. getView
 * recycles rows through a tagged holder. On each bind it opens the named asset file, decodes it
 * into the icon's background and closes the stream.
 */
package com.quavitia.plane.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavitia.model.plane.bean.WeatherDay;
import com.quavitia.dalritec.plane.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 城市天气信息适配器
 * 
 */
public class CityWeatherAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<WeatherDay> weathers;
	/**
	 * Taken from the constructor's context; weather.image is treated as a path inside these
	 * assets.
	 */
	private AssetManager assets;

	@Override
	public Object getItem(int position) {
		return getWeather(position);
	}

	public CityWeatherAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		assets = context.getAssets();
		weathers = new ArrayList<WeatherDay>();
	}

	/**
	 * A null argument is ignored and the old list kept; the new list is stored by reference, not
	 * copied.
	 */
	public void setWeathers(List<WeatherDay> weathers) {
		if (null != weathers) {
			this.weathers = weathers;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return weathers.size();
	}

	public WeatherDay getWeather(int index) {
		return weathers.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CityWeatherViewHolder holder = null;
		if (convertView == null) {
			holder = new CityWeatherViewHolder();
			convertView = inflater.inflate(R.layout.view_plane_city_weather_list_item, null);

			holder.dateView = (TextView) convertView.findViewById(R.id.TextViewDate);
			holder.iconView = (ImageView) convertView.findViewById(R.id.ImageViewIcon);
			holder.desView = (TextView) convertView.findViewById(R.id.TextViewDes);
			holder.tempView = (TextView) convertView.findViewById(R.id.TextViewTemp);

			convertView.setTag(holder);
		} else {
			holder = (CityWeatherViewHolder) convertView.getTag();
		}

		WeatherDay weather = weathers.get(position);
		holder.dateView.setText(weather.date);
		holder.desView.setText(weather.description);
		holder.tempView.setText(weather.temperature);
		try {
			// An empty or null image name skips loading, so the icon keeps whatever background the
			// recycled row last had. The same happens when opening the asset throws.
			if (!TextUtils.isEmpty(weather.image)) {
				InputStream in = assets.open(weather.image);
				try {
					holder.iconView.setBackgroundDrawable(new BitmapDrawable(in));
				} finally {
					// Closing in finally releases the stream even if decoding or setting the
					// drawable throws.
					in.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	public static class CityWeatherViewHolder {
		public TextView dateView;
		public ImageView iconView;
		public TextView desView;
		public TextView tempView;
	}
}
