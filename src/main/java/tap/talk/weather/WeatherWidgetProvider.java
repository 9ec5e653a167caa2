/*
 * Gives every widget instance the same click action: starting the service with all the ids passed
 * to this update.
 */
package tap.talk.weather;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * The home-screen widget. A tap on it starts AppWidgetSpeakingService, which speaks the weather
 * for the network location.
 */
public class WeatherWidgetProvider extends AppWidgetProvider {

	private static final String WIDGET_IDS = "tap.talk.weather.appWidgetIds";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Intent intent = new Intent(context, AppWidgetSpeakingService.class);
		intent.putExtra(WIDGET_IDS, appWidgetIds);
		// Request code 0 with FLAG_UPDATE_CURRENT makes each update reuse the one pending intent
		// and replace its extras, so the stored ids are those of the latest update.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		for (int appWidgetId : appWidgetIds) {
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
			views.setOnClickPendingIntent(R.id.widget_layout, pendingIntent);
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}
}
