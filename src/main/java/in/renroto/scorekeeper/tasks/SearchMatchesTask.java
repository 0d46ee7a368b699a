/*
 * Runs a match search against the server for a screen that implements SearchMatchListener, and
 * reports every outcome through that listener. doInBackground reads the search filters from a
 * Bundle. It stops early with an error progress code when there is no network or no stored auth
 * token, and otherwise posts the filters with a DownloadJsonJob. The job's callbacks either report
 * no results or failure, or parse the returned matches into mFollowSearchMatches and publish
 * completion. onProgressUpdate, which AsyncTask runs on the UI thread, maps each progress code to
 * one listener call.
 */
package in.renroto.scorekeeper.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import in.renroto.scorekeeper.RenrotoApplication;
import in.renroto.scorekeeper.DownloadJsonJob;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.utils.Constants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchMatchesTask extends AsyncTask<Bundle, Integer, Void> {
	private static final String TAG = "renroto";
	/**
	 * Progress codes published from the background side and translated in onProgressUpdate; they
	 * are distinct so the switch can tell them apart, and this task has no local-search step.
	 */
	private static final int PROGRESS_NO_INTERNET = 1;
	private static final int PROGRESS_NOT_LOGGED_IN = 2;
	private static final int PROGRESS_SEARCH_SERVER_COMPLETE = 4;
	private static final int PROGRESS_SEARCH_FAILED = 5;
	private static final int PROGRESS_SEARCH_NO_RESULTS = 6;
	private Context mContext;
	private SearchMatchListener mListener;
	private RenrotoApplication mApplication;
	/**
	 * Matches built from the server response; filled by parseSearchJsonAndUpdateList and handed by
	 * reference to onSearchMatchServerDone.
	 */
	private List<Match> mFollowSearchMatches = new ArrayList<Match>();
	
	public SearchMatchesTask(Context context, SearchMatchListener listener) {
		mContext = context;
		mListener = listener;
		// The context must be an Activity, since it is cast to one to reach the application; any
		// other Context type throws ClassCastException here.
		mApplication = (RenrotoApplication) ((Activity) mContext).getApplication();
	}

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground, so the listener can show a busy state
		// first.
		mListener.onSearchMatchStarted();
		super.onPreExecute();
	}

	@Override
	protected void onCancelled() {
		// Called instead of onPostExecute when the task is cancelled; parsing also checks
		// isCancelled to stop adding matches.
		mListener.onSearchMatchCancelled();
		super.onCancelled();
	}

	@Override
	protected Void doInBackground(Bundle... params) {
		// Filters come from the first Bundle only; a team id of -1, the default when the key is
		// absent, means no team filter, and a null string leaves that filter out of the request.
		String tournamentName = params[0].getString("tournamentName");
		long teamA = params[0].getLong("team1", -1L);
		long teamB = params[0].getLong("team2", -1L);
		String area = params[0].getString("area");
		String players = params[0].getString("players_csv");
		
		//--Check WiFi and net on phone, and cancel if none
		if(!mApplication.isNetConnected()) {
			Log.w(TAG, mListener.getClass().getSimpleName() + " search: Not connected to net, will not search on server");
			publishProgress(PROGRESS_NO_INTERNET);
			return null;
		}

		// An empty token is treated the same as a missing one: the listener gets error code -5 and
		// no request is made.
		String renrotoAuthToken = mApplication.getRenrotoAuthToken();
		if(renrotoAuthToken==null || renrotoAuthToken.equals("")) {
			Log.w(TAG, mListener.getClass().getSimpleName() + " authToken is null, will not proceed to search Away on server");
			publishProgress(PROGRESS_NOT_LOGGED_IN);
			return null;
		}
		
		// Callback for the download; results are passed through publishProgress so the listener
		// methods still run on the UI thread.
		DownloadJsonJob.DownloadListenerInterface mSearchListener = new DownloadJsonJob.DownloadListenerInterface() {
			@Override
			public void onDownloadComplete(JSONObject response) {
				Log.d(TAG, mListener.getClass().getSimpleName() + " SearchTournamentsTask: mSearchListener: onDownloadComplete! " + response.optString("status", "invalid"));
				int status;
				try {
					status = response.getInt("status");
					// A status of -1 is reported as no results rather than as a failure; any other
					// integer goes to parsing, and a missing or non-integer status lands in the
					// JSONException branch as a failed search.
					if(status==-1) {
						Log.e(TAG, mListener.getClass().getSimpleName() + " SearchTournamentsTask: mSearchListener: onDownloadComplete: Problem with result, status=" + status);
						publishProgress(PROGRESS_SEARCH_NO_RESULTS);
					}
					else {
						parseSearchJsonAndUpdateList(response);
					}
				} catch (JSONException e) {
					Log.e(TAG, mListener.getClass().getSimpleName() + " SearchTournamentsTask: mSearchListener: onDownloadComplete: JSONException", e);
					publishProgress(PROGRESS_SEARCH_FAILED);
				}
			}

			@Override
			public void onError(Exception e) {
				Log.e(TAG, mListener.getClass().getSimpleName() + " SearchTournamentsTask: mSearchListener: exception: ", e);
				publishProgress(PROGRESS_SEARCH_FAILED);
			}
		};

		// The 2 is only the starting capacity; up to six pairs are added.
		List<NameValuePair> requestParams = new ArrayList<NameValuePair>(2);
		requestParams.add(new BasicNameValuePair("auth_token", renrotoAuthToken));
		
		//PARAMETERS TO SEARCH WITH
		if(tournamentName!=null) requestParams.add(new BasicNameValuePair("tournament", tournamentName.trim()));
		if(teamA!=-1) requestParams.add(new BasicNameValuePair("teamA", ""+teamA));
		if(teamB!=-1) requestParams.add(new BasicNameValuePair("teamB", ""+teamB));
		try {
			if(area!=null) requestParams.add(new BasicNameValuePair("area", URLEncoder.encode(area, "utf-8")));
			if(players!=null) requestParams.add(new BasicNameValuePair("players", URLEncoder.encode(players, "utf-8")));
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, mListener.getClass().getSimpleName() + " SearchMatchesTask: UnsupportedEncodingException when trying to encode query string. Cancel search and return", e);
			publishProgress(PROGRESS_SEARCH_FAILED);
			return null;
		}

		//--Search
		DownloadJsonJob searchJsonJob = new DownloadJsonJob("POST", Constants.URL_SEARCH_MATCHES, requestParams, mSearchListener, mListener.getClass().getSimpleName());
		searchJsonJob.start();

		return null;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		// Error codes are fixed: -5 not logged in, -3 no internet, -2 request or parse failure;
		// e.g. a missing token publishes 2, which becomes onSearchMatchError(-5).
		switch(values[0]) {
		case PROGRESS_NOT_LOGGED_IN: mListener.onSearchMatchError(-5); break;
		case PROGRESS_NO_INTERNET: mListener.onSearchMatchError(-3); break;
		case PROGRESS_SEARCH_SERVER_COMPLETE: mListener.onSearchMatchServerDone(mFollowSearchMatches); break;
		case PROGRESS_SEARCH_FAILED: mListener.onSearchMatchError(-2); break;
		case PROGRESS_SEARCH_NO_RESULTS: mListener.onSearchMatchNoResults(); break;
		}
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(Void result) {
		// Signals only that doInBackground has returned; server results and errors come separately
		// through onProgressUpdate.
		mListener.onSearchMatchDone();
		super.onPostExecute(result);
	}
	
	/**
	 * Parse the JSONObject, which contains the JSONArray of matches found on the server,
	 * and add each match, marked as followed, to the search results list.
	 * @param response
	 */
	
	private void parseSearchJsonAndUpdateList(JSONObject response) {
		try {
			// A missing "matches" array throws JSONException and is reported as a failed search.
			JSONArray searchMatchesJsonArray = response.getJSONArray("matches");
			int len = searchMatchesJsonArray.length();
			Log.d(TAG, "SearchMatchesTask: parsing json data, size of retrieved matches: " + len);
			// An empty array is reported to the listener as no results.
			if(len==0) {
				publishProgress(PROGRESS_SEARCH_NO_RESULTS);
				return;
			}
			for(int i=0; i<len; i++) {
				// On cancellation this returns without publishing, so matches added so far are
				// never delivered.
				if(isCancelled()) return;
				JSONObject matchJson = searchMatchesJsonArray.getJSONObject(i);
				Match.Builder matchBuilder = new Match.Builder();
				try {
					// An entry that fails to parse is logged and skipped while the rest are still
					// added, so if every entry fails the listener receives an empty list through
					// onSearchMatchServerDone rather than onSearchMatchNoResults.
					matchBuilder = FetchMatchUpdatesTask.fromJson(matchJson, SearchMatchesTask.class.getSimpleName());
				} catch(JSONException e) {
					Log.e(TAG, "SearchMatchesTask: failed to parse a match object", e);
					continue;
				}
				
				matchBuilder.setIsFollow(true);
				Match match = matchBuilder.build();
				
				mFollowSearchMatches.add(match);
			}
			publishProgress(PROGRESS_SEARCH_SERVER_COMPLETE);
			
		} catch (JSONException e) {
			// These failures are logged and reported to the listener as a failed search.
			Log.e(TAG, "SearchMatchesTask: JSONException when parsing retrieved months: ", e);
			publishProgress(PROGRESS_SEARCH_FAILED);
		} catch (ParseException e) {
			// A ParseException while building a match is not caught per entry, so it aborts the
			// whole parse and nothing is delivered.
			Log.e(TAG, "SearchMatchesTask: ParseException when parsing time of match: ", e);
			publishProgress(PROGRESS_SEARCH_FAILED);
		}
	}
	

	/**
	 * Callbacks arrive on the UI thread: onSearchMatchStarted first, then either onSearchMatchDone
	 * or onSearchMatchCancelled, with results or errors delivered as progress updates.
	 */
	public interface SearchMatchListener {
		public void onSearchMatchStarted();
		public void onSearchMatchDone();
		public void onSearchMatchCancelled();
		public void onSearchMatchServerDone(List<Match> searchMatchesList);			
		public void onSearchMatchError(int errorCode);
		public void onSearchMatchNoResults();
	}
}
