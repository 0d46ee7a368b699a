/*
 * Copies the logcat lines tagged "renroto" into a file on external storage. It first checks that
 * storage is mounted, then creates the renroto and renrotoLogs directories one level at a time. It
 * then runs logcat as a process and writes its output to the file line by line. Each outcome is
 * published as one of four codes, and onProgressUpdate turns that code into onDoneLogCollect or
 * into onFailedLogCollect with a matching message.
 */
package in.renroto.scorekeeper.tasks;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * Dumps logcat lines tagged "renroto" into renroto/renrotoLogs/<fileName> on external storage and
 * reports the result as a progress code.
 */
public class LogCollectTask extends AsyncTask<Void, Integer, Void> {

	/**
	 * Each failure code maps to its own message in onProgressUpdate; only PROGRESS_SUCCESS leads
	 * to onDoneLogCollect.
	 */
	private static final int PROGRESS_FAILED = 0;
	private static final int PROGERSS_MEDIA_NOT_AVAILABLE = 1;
	private static final int PROGRESS_NO_ACCESS = 2;
	private static final int PROGRESS_SUCCESS = 3;

	private static final String TAG = "renroto";

	private LogCollectListener mListener;
	private String mFileName;
	/**
	 * Appended after each copied line, so the file uses the device's line ending.
	 */
	private String LINE_SEPARATOR = System.getProperty("line.separator");

	public interface LogCollectListener {
		void onDoneLogCollect();

		void onFailedLogCollect(String message);
	}

	public LogCollectTask(String fileName, LogCollectListener listener) {
		mListener = listener;
		mFileName = fileName;
	}

	@Override
	protected Void doInBackground(Void... params) {

		// first check if external media is available
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Log.e(TAG,
					"LogCollectTask: doInBackground: external not available, return");
			publishProgress(PROGERSS_MEDIA_NOT_AVAILABLE);
			return null;
		}

		// Renroto directory
		File renrotoDir = new File(Environment.getExternalStorageDirectory()
				+ "/renroto");
		// An existing directory is reused as it is. A failed mkdir is reported as
		// PROGRESS_NO_ACCESS, and no file is written.
		if (!renrotoDir.exists()) {
			// mkdir creates one level only, so the renroto directory must exist before renrotoLogs.
			if (!renrotoDir.mkdir()) {
				Log.e(TAG,
						"LogCollectTask: doInBackground: failed to find/create Renroto dir, return");
				publishProgress(PROGRESS_NO_ACCESS);
				return null;
			}
		}

		File renrotoLogsDir = new File(renrotoDir.getAbsolutePath()
				+ "/renrotoLogs");
		if (!renrotoLogsDir.exists()) {
			if (!renrotoLogsDir.mkdir()) {
				Log.e(TAG,
						"LogCollectTask: doInBackground: failed to find/create RenrotoLogs dir, return");
				publishProgress(PROGRESS_NO_ACCESS);
				return null;
			}
		}

		// FileOutputStream without the append flag truncates an existing file of the same name, so
		// each run replaces it.
		File logFile = new File(renrotoLogsDir, mFileName);
		FileOutputStream fos = null;
		Process process = null;
		BufferedReader br = null;

		try {
			fos = new FileOutputStream(logFile);
			OutputStreamWriter writer = new OutputStreamWriter(fos);

			// dump the "renroto" tagged logcat lines
			ArrayList<String> cmdLine = new ArrayList<String>();
			// -d dumps the current buffer and exits, so readLine reaches the end. "-v time" adds
			// timestamps, and "renroto:*" with "*:S" keeps every priority for tag renroto and
			// silences all others.
			cmdLine.add("logcat");
			cmdLine.add("-d");
			cmdLine.add("-v");
			cmdLine.add("time");
			cmdLine.add("renroto:*");
			cmdLine.add("*:S");
			process = Runtime.getRuntime().exec(
					cmdLine.toArray(new String[0]));
			br = new BufferedReader(new InputStreamReader(
					process.getInputStream()));

			// read and write
			String line = null;
			while ((line = br.readLine()) != null) {
				writer.append(line);
				writer.append(LINE_SEPARATOR);
			}
			// Flushing and closing the writer also closes fos. An IOException thrown before this
			// point skips the success code, publishes PROGRESS_FAILED and leaves whatever was
			// already written in the file.
			writer.flush();
			writer.close();
			publishProgress(PROGRESS_SUCCESS);
			return null;

		} catch (IOException e) {

			Log.e(TAG, "LogCollectTask: doInBackground failed", e);
			publishProgress(PROGRESS_FAILED);
		} finally {
			// The finally block also runs after a successful return. It closes the reader, then
			// the file stream, and destroys the logcat process in case it is still running.
			closeQuietly(br);
			closeQuietly(fos);
			if (process != null) {
				process.destroy();
			}
		}
		return null;
	}

	/**
	 * Skips a null stream, and only logs a failed close so that the rest of the cleanup still
	 * runs.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			Log.e(TAG, "LogCollectTask: close failed", e);
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		switch (values[0]) {
		case PROGRESS_FAILED:
			if (mListener != null) {
				mListener.onFailedLogCollect("Not saved. Encountered exception");
			}
			break;
		case PROGERSS_MEDIA_NOT_AVAILABLE:
			if (mListener != null) {
				// The storage state is read again at report time, so the message shows the current
				// state.
				mListener.onFailedLogCollect("Not saved. External media not available (status - "
						+ Environment.getExternalStorageState() + ")");
			}
			break;
		case PROGRESS_NO_ACCESS:
			if (mListener != null) {
				mListener.onFailedLogCollect("Not saved. Could not create renrotoLogs folder.");
			}
			break;
		case PROGRESS_SUCCESS:
			if (mListener != null) {
				mListener.onDoneLogCollect();
			}
			break;
		}
		super.onProgressUpdate(values);
	}
}
