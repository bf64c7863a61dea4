/*
 * Binds a list of daily Weather items to forecast rows in a list view, one row per item. A caller
 * pushes data through update, which replaces the whole list and refreshes the view. getView then
 * turns each item into a day name, humidity text, rounded minimum and maximum temperatures, a
 * weather icon and a sized indicator bar. Rows are recycled through a view holder kept in each
 * row's tag.
 */
package com.torralia.android.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torralia.android.app.R;
import com.torralia.android.app.model.Weather;
import com.torralia.android.app.utility.DateUtils;
import com.torralia.android.app.utility.Utils;

import java.util.ArrayList;
import java.util.List;

public class ForecastAdapter extends BaseAdapter {

	private final Context mContext;
	/**
	 * The list starts empty and is only refilled in place, so getCount is zero until the first
	 * non-empty update.
	 */
	private List<Weather> mItems = new ArrayList<Weather>();

	public ForecastAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return mItems != null ? mItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mItems != null ? mItems.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated only when no recycled view is offered. Its holder is stored as the
		// tag, so later reuses of the row skip the view lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_row_forecast, parent, false);

			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Item timestamps are in seconds. The day name below multiplies by 1000L, so the
		// millisecond value is computed in long arithmetic.
		final Weather weather = mItems.get(position);

		// Update day of corresponding item
		holder.day.setText(DateUtils.getDayName(weather.getTimeInSeconds() * 1000L));

		// Update humidity of corresponding item
		holder.humidity.setText(Utils.getFormattedHumidity(weather.getHumidity()));

		// Update minimum temperature of corresponding item.
		String minString = String.format("%.0f", weather.getMinTemperature());
		// The %.0f format rounds to a whole number before the value goes into the Fahrenheit
		// template, e.g. 72.6 becomes "73" and 72.4 becomes "72".
		holder.minTemperature.setText(Utils.getString(R.string.text_fahrenheit, minString));

		// Update maximum temperature of corresponding item.
		String maxString = String.format("%.0f", weather.getMaxTemperature());
		holder.maxTemperature.setText(Utils.getString(R.string.text_fahrenheit, maxString));

		// Update icon of corresponding item.
		// in case there is no icon at current timestamp, showing cloudy icon instead.
		final int id = Utils.getWeatherIcon(weather.getIcon());
		holder.icon.setBackgroundResource(id != -1 ? id : R.drawable.ic_cloudy);

		// Update different widths and heights for the special indicator by weighting important values.
		Utils.updateIndicatorWidth(holder.indicator, weather.getMinTemperature(), weather.getMaxTemperature());

		return convertView;
	}

	/**
	 * Replaces the current items with the given list's elements. A null or empty list is ignored,
	 * and the rows already shown stay as they are.
	 */
	public void update(List<Weather> weather) {
		if (weather != null && weather.size() != 0) {
			if (mItems.size() > 0) {
				mItems.clear();
			}
			mItems.addAll(weather);
			notifyDataSetChanged();
		}
	}

	/**
	 * Caches a row's child views so that each one is looked up only when the row is first
	 * inflated.
	 */
	private static class ViewHolder {

		public ImageView icon;
		public TextView day;
		public TextView humidity;
		public TextView minTemperature;
		public TextView maxTemperature;
		public View indicator;

		public ViewHolder(View root) {
			icon = (ImageView) root.findViewById(R.id.icon);
			day = (TextView) root.findViewById(R.id.text_day);
			humidity = (TextView) root.findViewById(R.id.text_humidity);
			indicator = root.findViewById(R.id.view_indicator);
			minTemperature = (TextView) root.findViewById(R.id.text_min_temperature);
			maxTemperature = (TextView) root.findViewById(R.id.text_max_temperature);
		}
	}
}
