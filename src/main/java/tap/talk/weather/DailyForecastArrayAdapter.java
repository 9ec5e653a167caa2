/*
 * Binds a list of daily forecast records to rows built from the five_day_row layout. A new row is
 * inflated only when no recycled view is offered, and its child views are looked up once and kept
 * in a holder stored as the row's tag. getView then fills every field of the row from the record
 * at the given position, mostly by passing resource ids. The row count comes from the superclass,
 * which is given the same list that getView indexes.
 */
package tap.talk.weather;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import weather.service.provider.DailyForecastDTO;

public class DailyForecastArrayAdapter extends ArrayAdapter<DailyForecastDTO> {
	private final Context context;
	/**
	 * getView reads records from this reference by position, so it must be the same list handed to
	 * the superclass that reports the row count.
	 */
	private final List<DailyForecastDTO> dailyForecastDTOs;

	public DailyForecastArrayAdapter(Context context, List<DailyForecastDTO> dailyForecastDTOs) {
		super(context, R.layout.five_day_row, dailyForecastDTOs);
		this.context = context;
		this.dailyForecastDTOs = dailyForecastDTOs;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// reuse views
		View rowView = convertView;
		// A recycled convertView already carries its holder in the tag, so inflating and the
		// findViewById lookups happen only for brand new rows.
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.five_day_row, null);
			// configure view holder
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.txtDayOfWeek = (TextView) rowView.findViewById(R.id.five_day_week_day);
			viewHolder.txtDayOfMonth = (TextView) rowView.findViewById(R.id.five_day_month_day);
			viewHolder.txtMonthOfYear = (TextView) rowView.findViewById(R.id.five_day_month);
			viewHolder.imgWeatherIcon = (ImageView) rowView.findViewById(R.id.five_day_icon);
			viewHolder.txtWeather = (TextView) rowView.findViewById(R.id.five_day_weather);
			viewHolder.txtHighCaption = (TextView) rowView.findViewById(R.id.five_day_temp_high_caption);
			viewHolder.txtHighTemperature = (TextView) rowView.findViewById(R.id.five_day_temp_high);
			viewHolder.txtHighTemperatureDegrees = (TextView) rowView.findViewById(R.id.five_day_temp_high_degrees);
			viewHolder.txtLowCaption = (TextView) rowView.findViewById(R.id.five_day_temp_low_caption);
			viewHolder.txtLowTemperature = (TextView) rowView.findViewById(R.id.five_day_temp_low);
			viewHolder.txtLowTemperatureDegrees = (TextView) rowView.findViewById(R.id.five_day_temp_low_degrees);
			viewHolder.txtExpectedPrecipitation = (TextView) rowView.findViewById(R.id.five_day_precipitation);
			viewHolder.txtExpectedPrecipitationMeasure = (TextView) rowView.findViewById(R.id.five_day_precipitation_measure);
			// Every row built here must carry its holder, because the fill step below casts the
			// tag straight to ViewHolder.
			rowView.setTag(viewHolder);
		}
		// fill data
		ViewHolder holder = (ViewHolder) rowView.getTag();
		DailyForecastDTO dailyForecastDTO = dailyForecastDTOs.get(position);
		// The ResId getters supply string resource ids, so the day name, month and weather text
		// come from localized resources.
		holder.txtDayOfWeek.setText(dailyForecastDTO.getDayofWeekResId());
		holder.txtDayOfMonth.setText(dailyForecastDTO.getDayOfMonth());
		holder.txtMonthOfYear.setText(dailyForecastDTO.getMonthOfYearResId());
		holder.imgWeatherIcon.setImageResource(dailyForecastDTO.getIconResId());
		holder.txtWeather.setText(dailyForecastDTO.getWeatherResId());
		holder.txtHighCaption.setText(R.string.web_high);
		holder.txtHighTemperature.setText(dailyForecastDTO.getHighTemperature());
		// The high and low rows both use the same degrees resource, so one unit is shown for both
		// temperatures of a day.
		holder.txtHighTemperatureDegrees.setText(dailyForecastDTO.getTemperatureDegreesResId());
		holder.txtLowCaption.setText(R.string.web_low);
		holder.txtLowTemperature.setText(dailyForecastDTO.getLowTemperature());
		holder.txtLowTemperatureDegrees.setText(dailyForecastDTO.getTemperatureDegreesResId());
		holder.txtExpectedPrecipitation.setText(dailyForecastDTO.getExpectedPrecipitation());
		holder.txtExpectedPrecipitationMeasure.setText(dailyForecastDTO.getPrecipitationMeasureResId());
		return rowView;
	}

	/**
	 * A static nested class holds no reference to the adapter, and each inflated row gets its own
	 * instance.
	 */
	static class ViewHolder {
		public TextView txtDayOfWeek;
		public TextView txtDayOfMonth;
		public TextView txtMonthOfYear;
		public ImageView imgWeatherIcon;
		public TextView txtWeather;
		public TextView txtHighCaption;
		public TextView txtHighTemperature;
		public TextView txtHighTemperatureDegrees;
		public TextView txtLowCaption;
		public TextView txtLowTemperature;
		public TextView txtLowTemperatureDegrees;
		public TextView txtExpectedPrecipitation;
		public TextView txtExpectedPrecipitationMeasure;
	}
}
