/*
 * Reads the text in onStartCommand and creates an engine whose onInit speaks it under a fixed
 * utterance id. The service stops itself when that utterance finishes or fails, or when the engine
 * fails to start. onDestroy then releases the engine.
 */
package tap.talk.weather;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;

/**
 * Speaks the text given in the "textToUtter" extra without a screen, then stops itself and
 * shuts the engine down.
 */
public class SpeakingService extends Service implements TextToSpeech.OnInitListener {

	/**
	 * Speaking with an utterance id is what makes the engine call the progress listener, so
	 * without it onDone would never stop the service.
	 */
	private static final String UTTERANCE_ID = "tap.talk.weather.report";

	private TextToSpeech tts;
	private String textToUtter;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		textToUtter = intent.getStringExtra("textToUtter");
		// onInit speaks the text once the engine is ready
		tts = new TextToSpeech(this, this);
		// If the process is killed, the service is not restarted, so an unfinished report is
		// dropped.
		return START_NOT_STICKY;
	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
				@Override
				public void onStart(String utteranceId) {
				}

				@Override
				public void onDone(String utteranceId) {
					stopSelf();
				}

				@Override
				public void onError(String utteranceId) {
					stopSelf();
				}
			});
			HashMap<String, String> params = new HashMap<String, String>();
			params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, UTTERANCE_ID);
			tts.speak(textToUtter, TextToSpeech.QUEUE_FLUSH, params);
		} else {
			stopSelf();
		}
	}

	@Override
	public void onDestroy() {
		if (tts != null) {
			tts.shutdown();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
