/*
 * Holds one sound byte's text with its sponsor's logo URL, display text and link URL.
 * TapTalkWeatherDao fills it from either sound byte table, and any field it does not set stays
 * null.
 */
package tap.talk.weather.db;

public class SoundByte {
	
	private String soundByte;
	private String sponsorLogoUrl;
	private String sponsorText;
	private String sponsorUrl;
	
	public String getSoundByte() {
		return soundByte;
	}
	public void setSoundByte(String soundByte) {
		this.soundByte = soundByte;
	}
	public String getSponsorLogoUrl() {
		return sponsorLogoUrl;
	}
	public void setSponsorLogoUrl(String sponsorLogoUrl) {
		this.sponsorLogoUrl = sponsorLogoUrl;
	}
	public String getSponsorText() {
		return sponsorText;
	}
	public void setSponsorText(String sponsorText) {
		this.sponsorText = sponsorText;
	}
	public String getSponsorUrl() {
		return sponsorUrl;
	}
	public void setSponsorUrl(String sponsorUrl) {
		this.sponsorUrl = sponsorUrl;
	}

}
