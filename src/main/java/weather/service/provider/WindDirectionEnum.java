/*
 * Maps the sixteen compass-point names to an arrow drawable and a description string resource, and
 * WeatherServiceUtil.getWindDirectionEnum resolves a direction string to a constant by its exact
 * name. The sixteen points share eight arrows: each three-letter point uses the arrow of its
 * nearest diagonal, so NNE and ENE both show the northeast arrow.
 */
package weather.service.provider;

import tap.talk.weather.R;

/**
 * Enum representing wind direction names, with their icon and description resources.
 */
public enum WindDirectionEnum
{
	N(R.drawable.arrow_north, R.string.wind_direction_north),
	S(R.drawable.arrow_south, R.string.wind_direction_south),
	E(R.drawable.arrow_east, R.string.wind_direction_east),
	W(R.drawable.arrow_west, R.string.wind_direction_west),
	NW(R.drawable.arrow_northwest, R.string.wind_direction_northwest),
	NE(R.drawable.arrow_northeast, R.string.wind_direction_northeast),
	SW(R.drawable.arrow_southwest, R.string.wind_direction_southwest),
	SE(R.drawable.arrow_southeast, R.string.wind_direction_southeast),
	
	/**
	 * Constant names are the lookup keys for valueOf, so renaming one stops that direction string
	 * from resolving.
	 */
	NNE(R.drawable.arrow_northeast, R.string.wind_direction_north_northeast),
	ENE(R.drawable.arrow_northeast, R.string.wind_direction_east_northeast),
	ESE(R.drawable.arrow_southeast, R.string.wind_direction_east_southeast),
	SSE(R.drawable.arrow_southeast, R.string.wind_direction_south_southeast),
	SSW(R.drawable.arrow_southwest, R.string.wind_direction_south_southwest),
	WSW(R.drawable.arrow_southwest, R.string.wind_direction_west_southwest),
	WNW(R.drawable.arrow_northwest, R.string.wind_direction_west_northwest),
	NNW(R.drawable.arrow_northwest, R.string.wind_direction_north_northwest),
	;
	
	
	/**
	 * Both ids are fixed per constant; descriptionResId differs for each of the sixteen constants,
	 * while iconResId does not.
	 */
	private final int iconResId;
	private final int descriptionResId;
	
	
	
	/*-------------------------------------------------
		Enum Constructor
	 -------------------------------------------------*/
	private WindDirectionEnum(int iconResId, int descriptionResId)
	{
		this.iconResId = iconResId;
		this.descriptionResId = descriptionResId;
	}
	
	
	
	/*-------------------------------------------------
		iconResId
	 -------------------------------------------------*/
	public int iconResId()
	{
		return iconResId;
	}
	
	
	
	/*-------------------------------------------------
		descriptionResId
	 -------------------------------------------------*/
	public int descriptionResId()
	{
		return descriptionResId;
	}
	
	
	
}
