/*
 * Loads the list of match months in the background and hands it to a ReloadMonthsListener on the
 * UI thread. doInBackground first fills the shared monthsList from the local database. It then
 * stops early for follow matches, falls back to the cached "month_data" response when offline,
 * fails when there is no auth token, or otherwise POSTs to the months URL. The download callback
 * caches and merges the server response into the same monthsList. Each outcome is sent as a
 * progress code, and onProgressUpdate maps that code to a listener call or a toast.
 */
package in.renroto.scorekeeper.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import in.renroto.scorekeeper.RenrotoApplication;
import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.DownloadJsonJob;
import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.ui.MatchListFragment;
import in.renroto.scorekeeper.utils.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ReloadMonthsTask extends AsyncTask<Void, Integer, Void> {

	private static final String TAG = "renroto";
	/**
	 * Placeholder entry returned by parseMatchMonths when the server reports no matches or the
	 * JSON cannot be parsed; its "-" also makes the offline merge skip it.
	 */
	public static final String MONTHSPINNER_NO_ITEMS = " - ";

	private Context mContext;
	RenrotoDataSource dataSource;

	RenrotoApplication mApplication;

	/**
	 * Progress codes passed through publishProgress; onProgressUpdate switches on them, so they
	 * must stay distinct.
	 */
	final int PROGRESS_MATCHMONTH_RETRIEVE_FAILED = 1;
	final int PROGRESS_NOT_CONNECTED = 2;
	final int PROGRESS_MATCHMONTH_RETRIEVE_FAILED_NOT_LOGGED_IN = 3;
	final int PROGRESS_MATCHMONTH_RETRIEVED_LOCAL = 4;
	final int PROGRESS_RETRIEVED_MATCHMONTHS_LOCAL_AND_SERVER = 5; 

	ReloadMonthsListener mListener;
	/**
	 * Shared result list, filled from the database, the server response or the cached response,
	 * and passed by reference to every listener callback.
	 */
	List<String> monthsList = new ArrayList<String>();
	private boolean mLoadFollowMatches;
	private String callerClass;

	/**
	 * The context must be an Activity, because the application object is read through that cast.
	 * The callback must be non-null here, because its class name is read for log messages.
	 */
	public ReloadMonthsTask(Context context, boolean loadFollowMatches ,ReloadMonthsListener callback) {
		mListener = callback;
		mContext = context;
		dataSource = new RenrotoDataSource(context);
		mApplication = (RenrotoApplication) ((Activity)context).getApplication();
		mLoadFollowMatches = loadFollowMatches;
		callerClass = mListener.getClass().getSimpleName();
	}

	public interface ReloadMonthsListener {
		public void onStartLoadMonths();
		public void onDoneLoadMonths(List<String> months);
		public void onDoneLoadMonthsLocal(List<String> months);
		public void onCancelLoadMonths();
		public void onFailLoadMonths();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mListener != null) {
			mListener.onStartLoadMonths();
		}
	}

	@Override
	protected void onCancelled() {
		if (mListener != null) {
			mListener.onCancelLoadMonths();
		}
	}

	@Override
	protected Void doInBackground(Void... params) {


		// Load match months stored in the local database
		List<String> monthsListDb = dataSource.getMatchMonths(mLoadFollowMatches);
		// A null list means the database could not be read; the task still goes on to the network
		// steps.
		if (monthsListDb == null) {
			Log.w(TAG, "ReloadMonthsTask: " + callerClass + ": getMatchMonths returned null, db is not open...");
		} else {
			// Update ui with months retrieved from db
			if (monthsListDb.size() > 0) {
				monthsList.addAll(monthsListDb);
				publishProgress(PROGRESS_MATCHMONTH_RETRIEVED_LOCAL);
			}
		}

		// Follow matches come only from the database, so the done callback fires with whatever the
		// local step found, even if that is empty.
		if (mLoadFollowMatches) {
			// Only goto follow matches from local database
			publishProgress(PROGRESS_RETRIEVED_MATCHMONTHS_LOCAL_AND_SERVER);//allows to display follow matches
			return null;
		}

		// If not connected to internet, show last response of match months
		if (!mApplication.isNetConnected()) {
			Log.w(TAG, "ReloadMonthsTask: " + callerClass + ": not connected to net. Not fetching");
			// Merges the last cached server response into monthsList before reporting failure, so
			// the listener still gets a usable list through onFailLoadMonths' caller.
			getMonthListNetNotConnected();

			// update spinner with latest monthlist
			publishProgress(PROGRESS_NOT_CONNECTED);
			return null;
		}

		String authToken = mApplication.getRenrotoAuthToken();
		if (authToken == null || authToken.equals("")) {
			Log.w(TAG, "ReloadMonthsTask: " + callerClass + ": authToken is null, will not proceed to fetch matchmonths from server");
			publishProgress(PROGRESS_MATCHMONTH_RETRIEVE_FAILED_NOT_LOGGED_IN);
		} else {

			// Try to get Match Months from server
			DownloadJsonJob.DownloadListenerInterface mMonthsDownloadListener = new DownloadJsonJob.DownloadListenerInterface() {
				@Override
				public void onDownloadComplete(JSONObject jsonObject) {

					// record latest response data
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
					editor.putString("month_data", jsonObject.toString());
					editor.commit();

					String[] monthsArray = parseMatchMonths(jsonObject);
					// Null only when the task was cancelled, so nothing is published.
					if (monthsArray == null) {
						return;
					}

					boolean listUpdated = false;
					// Months already present are moved to the end, so the server order decides the
					// order of the tail. With [A,B] held and server [B,A]: B is moved to give
					// [A,B], then A is moved to give [B,A].
					for (int i = 0; i < monthsArray.length; i++) {
						if (!monthsList.contains(monthsArray[i])) {
							monthsList.add(monthsArray[i]);
						} else {
							monthsList.remove(monthsArray[i]);
							monthsList.add(monthsArray[i]);
						}

						// Set for any non-empty array, even when no new month was added.
						listUpdated = true;
					}
					if (listUpdated) {
						publishProgress(PROGRESS_RETRIEVED_MATCHMONTHS_LOCAL_AND_SERVER);
					}

				}

				@Override
				public void onError(Exception e) {
					Log.e(TAG, "ReloadMonthsTask: " + callerClass + ": mMonthsDownloadListener: exception: " + e);
					e.printStackTrace();
					getMonthListNetNotConnected();

					publishProgress(PROGRESS_MATCHMONTH_RETRIEVE_FAILED);
				}            	
			};

			List<NameValuePair> nameValuePairs_month = new ArrayList<NameValuePair>(1);
			nameValuePairs_month.add(new BasicNameValuePair("auth_token", authToken));
			// The auth token is the only POST parameter; the last argument is a tag naming the
			// caller.
			new DownloadJsonJob("POST", Constants.URL_GET_MONTHS, nameValuePairs_month, mMonthsDownloadListener, MatchListFragment.class.getSimpleName()+"-ReloadMonthsTask").start();
		}

		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... progresses) {

		// Check if cancelled
		if (isCancelled()) {
			return;
		}

		switch(progresses[0]) {
		// The local list is reported first; the same list object is reported again under the
		// combined code once the server merge is done.
		case PROGRESS_MATCHMONTH_RETRIEVED_LOCAL:
			if (mListener !=null) {
				mListener.onDoneLoadMonthsLocal(monthsList);
			}
			break;
		case PROGRESS_RETRIEVED_MATCHMONTHS_LOCAL_AND_SERVER:
			if (mListener !=null) {
				mListener.onDoneLoadMonths(monthsList);
			}
			break;
		case PROGRESS_MATCHMONTH_RETRIEVE_FAILED:
			Log.d(TAG, "ReloadMonthsTask: " + callerClass + ":  PROGRESS_MATCHMONTH_RETRIEVE_FAILED");
			if (mListener !=null) {
				mListener.onFailLoadMonths();
			}
			break;
		case PROGRESS_MATCHMONTH_RETRIEVE_FAILED_NOT_LOGGED_IN:
			Log.d(TAG, "ReloadMonthsTask: " + callerClass + ":  PROGRESS_MATCHMONTH_RETRIEVE_FAILED_NOT_LOGGED_IN");
			mApplication.showToast(String.format(mContext.getString(R.string.SelectAwayteamTab_Toast_NotLoggedIn), TAG));
			if (mListener !=null) {
				mListener.onFailLoadMonths();
			}
			break;
		case PROGRESS_NOT_CONNECTED:
			mApplication.showToast(R.string.Toast_NoInternet);
			Log.d(TAG, "ReloadMonthsTask: " + callerClass + ":  PROGRESS_NOT_CONNECTED");
			if (mListener != null) {
				mListener.onFailLoadMonths();
			}
			break;
		}
	}

	/**
	 * Returns null only on cancellation; status -1 or a JSON error both yield the single
	 * placeholder entry.
	 */
	String[] parseMatchMonths(JSONObject jsonObject) {

		// Check if cancelled
		if (isCancelled()) {
			return null;
		}

		try {

			if (jsonObject.getInt("status") == -1) { //No matches available
				return new String[]{MONTHSPINNER_NO_ITEMS};
			}

			String[] monthsArray;
			// StringTokenizer skips empty tokens, so "a;;b;" yields ["a","b"] and countTokens
			// sizes the array exactly.
			StringTokenizer stringTokenizer = new StringTokenizer(jsonObject.getString("months"), ";");        		        		
			int countTokens = stringTokenizer.countTokens();
			monthsArray = new String[countTokens];
			int i = 0;
			while (i < countTokens) {
				monthsArray[i] = stringTokenizer.nextToken();
				i++;
			}
			return monthsArray;

		} catch (JSONException e) {
			Log.e(TAG, "ReloadMonthsTask: " + callerClass + ": JSONException when parsing match months:" + e);
			e.printStackTrace();
			return new String[]{MONTHSPINNER_NO_ITEMS};
		}
	}

	private void getMonthListNetNotConnected() {
		// get last response data
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		// The default "null" is not an object text, so the JSONObject constructor throws and
		// nothing is merged when no response has been cached.
		String month_data = pref.getString("month_data", "null");

		String [] monthsArray = null;
		try {
			JSONObject jsonObject = new JSONObject(month_data);
			monthsArray = parseMatchMonths(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (monthsArray != null) {

			for (int i = 0; i < monthsArray.length; i++) {
				// Entries containing "-" are skipped, which keeps the placeholder " - " out of the
				// offline list; the others use the same move-to-end merge as the download
				// callback.
				if (!monthsArray[i].contains("-")) {
					if (!monthsList.contains(monthsArray[i])) {
						monthsList.add(monthsArray[i]);
					} else {
						monthsList.remove(monthsArray[i]);
						monthsList.add(monthsArray[i]);
					}
				}           				
			}
		}
	}
}
