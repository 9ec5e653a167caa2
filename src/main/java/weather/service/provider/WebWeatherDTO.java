/*
 * Bundles one weather report, covering current conditions plus today's and tomorrow's forecast, as
 * a Parcelable so it can be passed between app components. Values are kept mostly as raw strings,
 * with separate unit variants, alongside integer resource ids for the icons and a boolean unit
 * flag. writeToParcel and the Parcel constructor must handle the fields in exactly the same order,
 * and CREATOR is what Android calls to rebuild an instance on the receiving side. The remaining
 * methods are plain accessors that store and return values without checking them.
 */
package weather.service.provider;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Weather Data Transfer Object (DTO) that can be passed between activities and services.
 */
public class WebWeatherDTO implements Parcelable
{
	/**
	 * Parceled as a single byte, 1 for true and 0 for false.
	 */
	private boolean useMetric;
	/**
	 * Resource ids held as plain ints; any id never set keeps Java's default of 0.
	 */
	private int currentWeatherIconResId;
	private int todayWeatherIconResId;
	private int tomorrowWeatherIconResId;
	private int currentWindDirectionIconResId;
	private int todayWindDirectionIconResId;
	private int tomorrowWindDirectionIconResId;
	/**
	 * Unit labels held as plain strings next to the values; nothing in this class ties them to
	 * useMetric, so whoever fills the object keeps them consistent.
	 */
	private String tempMeasure;
	private String windMeasure;
	/**
	 * To resolve with WeatherServiceUtil.getWeatherCodeEnum, prefixing this string with
	 * WEATHERCODE_ must give an existing WeatherCodeEnum constant name.
	 */
	private String currentWeatherCode;
	private String currentObservationTime;
	/**
	 * Raw values are stored as strings and never parsed here, so an empty or non-numeric value
	 * passes through unchanged.
	 */
	private String currentHumidityRaw;
	/**
	 * Each measure comes as a pair of unit variants (FRaw/CRaw, MilesRaw/KilometersRaw,
	 * MMRaw/InRaw) set independently; neither is computed from the other.
	 */
	private String currentTempFRaw;
	private String currentTempCRaw;
	private String currentWeatherDescription;
	/**
	 * To resolve with WeatherServiceUtil.getWindDirectionEnum, the string must match a
	 * WindDirectionEnum constant name exactly, such as "NNE".
	 */
	private String currentWindDir;
	private String currentWindSpeedMilesRaw;
	private String currentWindSpeedKilometersRaw;
	private String nearestWeatherStation;
	private String todayPrecipMMRaw;
	private String todayPrecipInRaw;
	private String todayTempMaxCRaw;
	private String todayTempMaxFRaw;
	private String todayTempMinCRaw;
	private String todayTempMinFRaw;
	private String todayWeatherDescription;
	private String todayWindDir;
	private String todayWindSpeedMilesRaw;
	private String todayWindSpeedKilometersRaw;
	private String tomorrowPrecipMMRaw;
	private String tomorrowPrecipInRaw;
	private String tomorrowTempMaxCRaw;
	private String tomorrowTempMaxFRaw;
	private String tomorrowTempMinCRaw;
	private String tomorrowTempMinFRaw;
	private String tomorrowWeatherDescription;
	private String tomorrowWindDir;
	private String tomorrowWindSpeedMilesRaw;
	private String tomorrowWindSpeedKilometersRaw;
	/**
	 * These last strings are parceled last; a new field must be added at the same position in both
	 * the Parcel constructor and writeToParcel.
	 */
	private String soundByte;
	private String sponsorLogoUrl;
	private String sponsorText;
	private String sponsorUrl;
	
	

	/*-------------------------------------------------
		Default Constructor
	  -------------------------------------------------*/
	public WebWeatherDTO()
	{
		// Empty
	}
	

	
	/*-------------------------------------------------
		describeContents
	  -------------------------------------------------*/
	@Override
	public int describeContents()
	{
		// Returning 0 declares that the parcel carries no file descriptors, which matches
		// writeToParcel writing only a byte, ints and strings.
		return 0;
	}

	
	
	/*-------------------------------------------------
		Parcelable Constructor
	 -------------------------------------------------*/
	public WebWeatherDTO(Parcel in)
	{
		// Reads must mirror writeToParcel exactly: the byte, then six ints, then the strings in
		// the same sequence. One field out of place shifts every later value into the wrong field.
		useMetric = (in.readByte() == 1);
		currentWeatherIconResId = in.readInt();
		todayWeatherIconResId = in.readInt();
		tomorrowWeatherIconResId = in.readInt();
		currentWindDirectionIconResId = in.readInt();
		todayWindDirectionIconResId = in.readInt();
		tomorrowWindDirectionIconResId = in.readInt();
		// readString gives back null where writeString wrote null, so unset strings survive the
		// round trip as null.
		tempMeasure = in.readString();
		windMeasure = in.readString();
		currentWeatherCode = in.readString();
		currentObservationTime = in.readString();
		currentHumidityRaw = in.readString();
		currentTempFRaw = in.readString();
		currentTempCRaw = in.readString();
		currentWeatherDescription = in.readString();
		currentWindDir = in.readString();
		currentWindSpeedMilesRaw = in.readString();
		currentWindSpeedKilometersRaw = in.readString();
		nearestWeatherStation = in.readString();
		todayPrecipMMRaw = in.readString();
		todayPrecipInRaw = in.readString();
		todayTempMaxCRaw = in.readString();
		todayTempMaxFRaw = in.readString();
		todayTempMinCRaw = in.readString();
		todayTempMinFRaw = in.readString();
		todayWeatherDescription = in.readString();
		todayWindDir = in.readString();
		todayWindSpeedMilesRaw = in.readString();
		todayWindSpeedKilometersRaw = in.readString();
		tomorrowPrecipMMRaw = in.readString();
		tomorrowPrecipInRaw = in.readString();
		tomorrowTempMaxCRaw = in.readString();
		tomorrowTempMaxFRaw = in.readString();
		tomorrowTempMinCRaw = in.readString();
		tomorrowTempMinFRaw = in.readString();
		tomorrowWeatherDescription = in.readString();
		tomorrowWindDir = in.readString();
		tomorrowWindSpeedMilesRaw = in.readString();
		tomorrowWindSpeedKilometersRaw = in.readString();
		soundByte = in.readString();
		sponsorLogoUrl = in.readString();
		sponsorText = in.readString();
		sponsorUrl = in.readString();
	}

	
	
	/*-------------------------------------------------
		writeToParcel
	 -------------------------------------------------*/
	@Override
	public void writeToParcel(Parcel destination, int flags)
	{
		// The boolean goes out as a byte because the constructor reads it back with readByte and
		// compares it to 1.
		destination.writeByte((byte)(useMetric ? 1 : 0));
		destination.writeInt(currentWeatherIconResId);
		destination.writeInt(todayWeatherIconResId);
		destination.writeInt(tomorrowWeatherIconResId);
		destination.writeInt(currentWindDirectionIconResId);
		destination.writeInt(todayWindDirectionIconResId);
		destination.writeInt(tomorrowWindDirectionIconResId);
		// Strings start right after the six ints, in the same order the constructor reads them.
		destination.writeString(tempMeasure);
		destination.writeString(windMeasure);
		destination.writeString(currentWeatherCode);
		destination.writeString(currentObservationTime);
		destination.writeString(currentHumidityRaw);
		destination.writeString(currentTempFRaw);
		destination.writeString(currentTempCRaw);
		destination.writeString(currentWeatherDescription);
		destination.writeString(currentWindDir);
		destination.writeString(currentWindSpeedMilesRaw);
		destination.writeString(currentWindSpeedKilometersRaw);
		destination.writeString(nearestWeatherStation);
		destination.writeString(todayPrecipMMRaw);
		destination.writeString(todayPrecipInRaw);
		destination.writeString(todayTempMaxCRaw);
		destination.writeString(todayTempMaxFRaw);
		destination.writeString(todayTempMinCRaw);
		destination.writeString(todayTempMinFRaw);
		destination.writeString(todayWeatherDescription);
		destination.writeString(todayWindDir);
		destination.writeString(todayWindSpeedMilesRaw);
		destination.writeString(todayWindSpeedKilometersRaw);
		destination.writeString(tomorrowPrecipMMRaw);
		destination.writeString(tomorrowPrecipInRaw);
		destination.writeString(tomorrowTempMaxCRaw);
		destination.writeString(tomorrowTempMaxFRaw);
		destination.writeString(tomorrowTempMinCRaw);
		destination.writeString(tomorrowTempMinFRaw);
		destination.writeString(tomorrowWeatherDescription);
		destination.writeString(tomorrowWindDir);
		destination.writeString(tomorrowWindSpeedMilesRaw);
		destination.writeString(tomorrowWindSpeedKilometersRaw);
		destination.writeString(soundByte);
		destination.writeString(sponsorLogoUrl);
		destination.writeString(sponsorText);
		destination.writeString(sponsorUrl);
	}

	
		
	/**
	 * Android finds this public static field by the name CREATOR to unmarshal the class; without
	 * it, reading a WebWeatherDTO from a Parcel fails at runtime.
	 */
	public static final Parcelable.Creator<WebWeatherDTO> CREATOR = new Parcelable.Creator<WebWeatherDTO>()
	{
		@Override
		public WebWeatherDTO createFromParcel(Parcel in)
		{
			// Delegates to the Parcel constructor, which consumes the fields in write order.
			return new WebWeatherDTO(in);
		}

		@Override
		public WebWeatherDTO[] newArray(int size)
		{
			// Only allocates the array; every slot starts as null.
			return new WebWeatherDTO[size];
		}
	};
	
	
	
	/*-------------------------------------------------
		GETTERS & SETTERS
	 -------------------------------------------------*/
	public String getCurrentHumidityRaw()
	{
		// Accessors neither validate nor transform: getters return the stored reference and
		// setters replace it, null included.
		return currentHumidityRaw;
	}
	
	public void setCurrentHumidityRaw(String currentHumidityRaw)
	{
		this.currentHumidityRaw = currentHumidityRaw;
	}

	
	/**
	 * The temperature getters return whichever unit variant was stored; isUseMetric is not
	 * consulted here.
	 */
	public String getCurrentTempFRaw()
	{
		return currentTempFRaw;
	}

	public void setCurrentTempFRaw(String currentTempFRaw)
	{
		this.currentTempFRaw = currentTempFRaw;
	}

	public String getCurrentTempCRaw()
	{
		return currentTempCRaw;
	}

	public void setCurrentTempCRaw(String currentTempCRaw)
	{
		this.currentTempCRaw = currentTempCRaw;
	}

	public String getCurrentWindSpeedMilesRaw()
	{
		return currentWindSpeedMilesRaw;
	}

	public void setCurrentWindSpeedMilesRaw(String currentWindSpeedMilesRaw)
	{
		this.currentWindSpeedMilesRaw = currentWindSpeedMilesRaw;
	}

	public String getCurrentWindSpeedKilometersRaw()
	{
		return currentWindSpeedKilometersRaw;
	}

	public void setCurrentWindSpeedKilometersRaw(String currentWindSpeedKilometersRaw)
	{
		this.currentWindSpeedKilometersRaw = currentWindSpeedKilometersRaw;
	}

	
	/**
	 * Precipitation comes in MMRaw and InRaw variants; setting one leaves the other as it was.
	 */
	public String getTodayPrecipMMRaw()
	{
		return todayPrecipMMRaw;
	}

	public void setTodayPrecipMMRaw(String todayPrecipMMRaw)
	{
		this.todayPrecipMMRaw = todayPrecipMMRaw;
	}

	public String getTodayPrecipInRaw()
	{
		return todayPrecipInRaw;
	}

	public void setTodayPrecipInRaw(String todayPrecipInRaw)
	{
		this.todayPrecipInRaw = todayPrecipInRaw;
	}

	public String getTodayTempMaxCRaw()
	{
		return todayTempMaxCRaw;
	}

	public void setTodayTempMaxCRaw(String todayTempMaxCRaw)
	{
		this.todayTempMaxCRaw = todayTempMaxCRaw;
	}

	public String getTodayTempMaxFRaw()
	{
		return todayTempMaxFRaw;
	}

	public void setTodayTempMaxFRaw(String todayTempMaxFRaw)
	{
		this.todayTempMaxFRaw = todayTempMaxFRaw;
	}

	public String getTodayTempMinCRaw()
	{
		return todayTempMinCRaw;
	}

	public void setTodayTempMinCRaw(String todayTempMinCRaw)
	{
		this.todayTempMinCRaw = todayTempMinCRaw;
	}

	public String getTodayTempMinFRaw()
	{
		return todayTempMinFRaw;
	}

	public void setTodayTempMinFRaw(String todayTempMinFRaw)
	{
		this.todayTempMinFRaw = todayTempMinFRaw;
	}

	public String getTodayWindSpeedMilesRaw()
	{
		return todayWindSpeedMilesRaw;
	}

	public void setTodayWindSpeedMilesRaw(String todayWindSpeedMilesRaw)
	{
		this.todayWindSpeedMilesRaw = todayWindSpeedMilesRaw;
	}

	public String getTodayWindSpeedKilometersRaw()
	{
		return todayWindSpeedKilometersRaw;
	}

	public void setTodayWindSpeedKilometersRaw(String todayWindSpeedKilometersRaw)
	{
		this.todayWindSpeedKilometersRaw = todayWindSpeedKilometersRaw;
	}

	
	/**
	 * Tomorrow's accessors mirror today's one for one, each pair backed by its own field and its
	 * own parcel slot.
	 */
	public String getTomorrowPrecipMMRaw()
	{
		return tomorrowPrecipMMRaw;
	}

	public void setTomorrowPrecipMMRaw(String tomorrowPrecipMMRaw)
	{
		this.tomorrowPrecipMMRaw = tomorrowPrecipMMRaw;
	}

	public String getTomorrowPrecipInRaw()
	{
		return tomorrowPrecipInRaw;
	}

	public void setTomorrowPrecipInRaw(String tomorrowPrecipInRaw)
	{
		this.tomorrowPrecipInRaw = tomorrowPrecipInRaw;
	}

	public String getTomorrowTempMaxCRaw()
	{
		return tomorrowTempMaxCRaw;
	}

	public void setTomorrowTempMaxCRaw(String tomorrowTempMaxCRaw)
	{
		this.tomorrowTempMaxCRaw = tomorrowTempMaxCRaw;
	}

	public String getTomorrowTempMaxFRaw()
	{
		return tomorrowTempMaxFRaw;
	}

	public void setTomorrowTempMaxFRaw(String tomorrowTempMaxFRaw)
	{
		this.tomorrowTempMaxFRaw = tomorrowTempMaxFRaw;
	}

	public String getTomorrowTempMinCRaw()
	{
		return tomorrowTempMinCRaw;
	}

	public void setTomorrowTempMinCRaw(String tomorrowTempMinCRaw)
	{
		this.tomorrowTempMinCRaw = tomorrowTempMinCRaw;
	}

	public String getTomorrowTempMinFRaw()
	{
		return tomorrowTempMinFRaw;
	}

	public void setTomorrowTempMinFRaw(String tomorrowTempMinFRaw)
	{
		this.tomorrowTempMinFRaw = tomorrowTempMinFRaw;
	}

	public String getTomorrowWindSpeedMilesRaw()
	{
		return tomorrowWindSpeedMilesRaw;
	}

	public void setTomorrowWindSpeedMilesRaw(String tomorrowWindSpeedMilesRaw)
	{
		this.tomorrowWindSpeedMilesRaw = tomorrowWindSpeedMilesRaw;
	}

	public String getTomorrowWindSpeedKilometersRaw()
	{
		return tomorrowWindSpeedKilometersRaw;
	}

	public void setTomorrowWindSpeedKilometersRaw(String tomorrowWindSpeedKilometersRaw)
	{
		this.tomorrowWindSpeedKilometersRaw = tomorrowWindSpeedKilometersRaw;
	}

	/**
	 * WeatherServiceUtil.getObservationDateTime parses the pattern yyyy-MM-dd hh:mm aa in
	 * Locale.US, so a value meant for it must match that pattern.
	 */
	public String getCurrentObservationTime()
	{
		return currentObservationTime;
	}

	public void setCurrentObservationTime(String currentObservationTime)
	{
		this.currentObservationTime = currentObservationTime;
	}

	public String getCurrentWeatherDescription()
	{
		return currentWeatherDescription;
	}

	public void setCurrentWeatherDescription(String currentWeatherDescription)
	{
		this.currentWeatherDescription = currentWeatherDescription;
	}

	public String getCurrentWindDir()
	{
		return currentWindDir;
	}

	public void setCurrentWindDir(String currentWindDir)
	{
		this.currentWindDir = currentWindDir;
	}

	public String getNearestWeatherStation()
	{
		return nearestWeatherStation;
	}

	public void setNearestWeatherStation(String nearestWeatherStation)
	{
		this.nearestWeatherStation = nearestWeatherStation;
	}

	public String getTodayWeatherDescription()
	{
		return todayWeatherDescription;
	}

	public void setTodayWeatherDescription(String todayWeatherDescription)
	{
		this.todayWeatherDescription = todayWeatherDescription;
	}

	public String getTodayWindDir()
	{
		return todayWindDir;
	}

	/**
	 * Today's and tomorrow's directions follow the same naming rule as currentWindDir, and each
	 * has its own icon id field that is set separately.
	 */
	public void setTodayWindDir(String todayWindDir)
	{
		this.todayWindDir = todayWindDir;
	}

	public String getTomorrowWeatherDescription()
	{
		return tomorrowWeatherDescription;
	}

	public void setTomorrowWeatherDescription(String tomorrowWeatherDescription)
	{
		this.tomorrowWeatherDescription = tomorrowWeatherDescription;
	}

	public String getTomorrowWindDir()
	{
		return tomorrowWindDir;
	}

	public void setTomorrowWindDir(String tomorrowWindDir)
	{
		this.tomorrowWindDir = tomorrowWindDir;
	}

	public String getTempMeasure()
	{
		return tempMeasure;
	}

	public void setTempMeasure(String tempMeasure)
	{
		this.tempMeasure = tempMeasure;
	}

	public String getWindMeasure()
	{
		return windMeasure;
	}

	public void setWindMeasure(String windMeasure)
	{
		this.windMeasure = windMeasure;
	}

	public String getSoundByte()
	{
		return soundByte;
	}

	public void setSoundByte(String soundByte)
	{
		this.soundByte = soundByte;
	}

	/**
	 * Sponsor fields are stored as given; a URL is not parsed or checked here.
	 */
	public String getSponsorLogoUrl()
	{
		return sponsorLogoUrl;
	}

	public void setSponsorLogoUrl(String sponsorLogoUrl)
	{
		this.sponsorLogoUrl = sponsorLogoUrl;
	}

	public String getSponsorText()
	{
		return sponsorText;
	}

	public void setSponsorText(String sponsorText)
	{
		this.sponsorText = sponsorText;
	}

	public String getSponsorUrl()
	{
		return sponsorUrl;
	}

	public void setSponsorUrl(String sponsorUrl)
	{
		this.sponsorUrl = sponsorUrl;
	}

	public String getCurrentWeatherCode()
	{
		return currentWeatherCode;
	}

	/**
	 * Stores the code string only; resolving it to an enum is left to
	 * WeatherServiceUtil.getWeatherCodeEnum.
	 */
	public void setCurrentWeatherCode(String currentWeatherCode)
	{
		this.currentWeatherCode = currentWeatherCode;
	}

	public int getCurrentWeatherIconResId()
	{
		return currentWeatherIconResId;
	}

	/**
	 * Icon ids are independent of the code and direction strings, so changing a code or direction
	 * does not update its icon id.
	 */
	public void setCurrentWeatherIconResId(int currentWeatherIconResId)
	{
		this.currentWeatherIconResId = currentWeatherIconResId;
	}

	public int getTodayWeatherIconResId()
	{
		return todayWeatherIconResId;
	}

	public void setTodayWeatherIconResId(int todayWeatherIconResId)
	{
		this.todayWeatherIconResId = todayWeatherIconResId;
	}

	public int getTomorrowWeatherIconResId()
	{
		return tomorrowWeatherIconResId;
	}

	public void setTomorrowWeatherIconResId(int tomorrowWeatherIconResId)
	{
		this.tomorrowWeatherIconResId = tomorrowWeatherIconResId;
	}

	public int getCurrentWindDirectionIconResId()
	{
		return currentWindDirectionIconResId;
	}

	/**
	 * WindDirectionEnum maps sixteen directions onto eight arrow drawables, so two different
	 * direction strings can carry the same icon id here.
	 */
	public void setCurrentWindDirectionIconResId(int currentWindDirectionIconResId)
	{
		this.currentWindDirectionIconResId = currentWindDirectionIconResId;
	}

	public int getTodayWindDirectionIconResId()
	{
		return todayWindDirectionIconResId;
	}

	public void setTodayWindDirectionIconResId(int todayWindDirectionIconResId)
	{
		this.todayWindDirectionIconResId = todayWindDirectionIconResId;
	}

	public int getTomorrowWindDirectionIconResId()
	{
		return tomorrowWindDirectionIconResId;
	}

	public void setTomorrowWindDirectionIconResId(int tomorrowWindDirectionIconResId)
	{
		this.tomorrowWindDirectionIconResId = tomorrowWindDirectionIconResId;
	}

	/**
	 * The flag is parceled as the first byte, before any int or string.
	 */
	public boolean isUseMetric()
	{
		return useMetric;
	}

	/**
	 * Changing this flag converts no stored value or unit label.
	 */
	public void setUseMetric(boolean useMetric)
	{
		this.useMetric = useMetric;
	}
	
}
