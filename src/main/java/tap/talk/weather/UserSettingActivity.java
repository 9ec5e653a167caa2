/*
 * Builds the settings screen from the preferences XML resource, using the deprecated
 * PreferenceActivity call.
 */
package tap.talk.weather;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Shows xml/settings: the unit of measure ("prefUnitOfMeasure") that useMetric() reads.
 */
public class UserSettingActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
