/*
 * Refreshes a local database file from a remote download, at most once per expiration period.
 * onHandleIntent reads a last-run time from private shared preferences and builds a signed URL
 * through getDownloadFileUrl and hashS. It then fetches the file into a private temp file with
 * downloadFile and copies it over the database path with copyDataBase. The "LAST_RUN" preference
 * is the only state kept between runs, and the temp file is deleted after each completed attempt.
 */
package tap.talk.weather;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Date;

public class SoundByteService extends IntentService {
	static final int FILE_EXPIRATION_DAYS = 7;
	static final String FILE_NAME = "talktapweather.tmp";
	static final String DOWNLOAD_FILE_URL = "https://weather-sounds.example/soundbytes/";
	private static final String DATABASE_NAME = "/databases/taptalkweather";
	private static final String TEMP_DATABASE_FILE = "taptalkweather.tmp";

	public SoundByteService() {
		super("SoundByteDatabaseService");
	}

	/**
	 * The URL carries the stamp, the public key, the current millisecond time and a SHA-256 hex
	 * hash of "GET" + stamp + public key + time + secret key, so the secret key appears only
	 * inside the hash.
	 */
	private String getDownloadFileUrl(String sDbFileLastModified) {
		String publicKey = "YOUR_PUBLIC_KEY";
		String secretKey = "YOUR_SECRET_KEY";
		Date now = new Date();
		long lTs = now.getTime();
		String ts = Long.toString(lTs);
		String outgoingHash = this.hashS("GET" + sDbFileLastModified
				+ publicKey + ts + secretKey);
		String downloadFileUrl = DOWNLOAD_FILE_URL + sDbFileLastModified + "/"
				+ publicKey + "/" + ts + "/" + outgoingHash;
		return downloadFileUrl;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			File f = this.getFilesDir();
			// The database path sits beside the files directory: its parent plus
			// "/databases/taptalkweather".
			String dbPath = f.getParent() + DATABASE_NAME;
			SharedPreferences prefs = getSharedPreferences(
					"SoundByteServicePrefs", MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			// A value of -1 means the service has never run, so the stamp "0" is sent instead of
			// the file's modification time.
			long lastRunLong = prefs.getLong("LAST_RUN", -1);
			Date rightNowDate = new Date();
			if (lastRunLong == -1) {
				String downloadFileUrl = getDownloadFileUrl("0");
				// downloadFile returns the Content-Length header, not the bytes written, and
				// copying needs more than 10. A failed download (0) or an absent length (-1)
				// leaves the database alone, and LAST_RUN stays unset, so the next intent tries
				// again.
				if (downloadFile(downloadFileUrl, TEMP_DATABASE_FILE) > 10) {
					this.copyDataBase(TEMP_DATABASE_FILE, dbPath);
					editor.putLong("LAST_RUN", rightNowDate.getTime());
					editor.commit();
					this.deleteFile(TEMP_DATABASE_FILE);
				}
			} else {
				Calendar nowCalendar = Calendar.getInstance();
				nowCalendar.setTime(rightNowDate);
				Date lastServiceRunDate = new Date(lastRunLong);

				Calendar lastServiceRunCalendar = Calendar.getInstance();
				lastServiceRunCalendar.setTime(lastServiceRunDate);
				lastServiceRunCalendar.add(Calendar.DATE, FILE_EXPIRATION_DAYS);
				// Example: if the last run was day 1 at noon, the refresh starts only once now
				// reaches day 8 at noon.
				if (nowCalendar.compareTo(lastServiceRunCalendar) >= 0) {
					String sDbFileLastModified = Long.toString(new File(dbPath)
							.lastModified());
					String downloadFileUrl = getDownloadFileUrl(sDbFileLastModified);
					if (downloadFile(downloadFileUrl, TEMP_DATABASE_FILE) > 10) {
						this.copyDataBase(TEMP_DATABASE_FILE, dbPath);
					}
					// Unlike the first run, LAST_RUN advances even when the download fails, so the
					// next attempt waits another full period.
					editor.putLong("LAST_RUN", rightNowDate.getTime());
					editor.commit();
					this.deleteFile(TEMP_DATABASE_FILE);
				}
			}

		} catch (Exception ex) {
			Log.d("SoundByteService", "onHandleIntent: " + ex.getMessage());
		}

	}

	private void copyDataBase(String tempDbFile, String dbPath)
			throws Exception {
		// Open the downloaded temp file as the input stream
		InputStream myInput = this.openFileInput(tempDbFile);
		// mkdirs creates the databases folder on the first copy, and FileOutputStream truncates
		// any existing database before the bytes are written.
		new File(dbPath).getParentFile().mkdirs();
		OutputStream myOutput = new FileOutputStream(dbPath);
		// transfer bytes from the input file to the output file
		byte[] buffer = new byte[1024];
		int length;
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		// Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();

	}

	private long downloadFile(String downloadUrl, String filename) {
		long fileLength = 0;
		try {
			URL url = new URL(downloadUrl);
			URLConnection connection = url.openConnection();
			connection.connect();

			// This is -1 when the server sends no length header.
			fileLength = connection.getContentLength();

			// download the file
			InputStream input = new BufferedInputStream(url.openStream());
			OutputStream output = this.openFileOutput(filename, MODE_PRIVATE);

			byte data[] = new byte[1024];
			int count;
			while ((count = input.read(data)) != -1) {
				output.write(data, 0, count);
			}
			
			output.flush();
			output.close();
			input.close();
		} catch (Exception ex) {
			// Any failure reports 0, which is below the copy threshold.
			fileLength = 0;
			Log.d("SoundByteDatabaseService", "downloadFile: " + ex.getMessage());
		}
		return fileLength;
	}

	private String hashS(String s) {
		String result = null;
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(s.getBytes());
			byte byteData[] = md.digest();
			// convert the bytes to hex format
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < byteData.length; i++) {
				// Adding 0x100 forces three hex digits, and substring(1) keeps the last two with a
				// leading zero, e.g. 0x0a gives "10a" and then "0a".
				sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16)
						.substring(1));
			}
			result = sb.toString();
		} catch (Exception e) {

		}
		return result;
	}
}
