/*
 * Searches tournaments by name, first in the local database and then on the server, and reports
 * each stage to a SearchTournamentsListener on the UI thread. doInBackground runs a LIKE query and
 * publishes the local list. It then stops with an error code if there is no network or auth token,
 * and otherwise posts the key with a DownloadJsonJob. When the server answers, each returned
 * tournament is stored through the data source and merged with the local results. The merged list
 * replaces mTournamentsList, the state shared between the background steps and onProgressUpdate,
 * before completion is published.
 */
package in.renroto.scorekeeper.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import in.renroto.scorekeeper.RenrotoApplication;
import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.DownloadJsonJob;
import in.renroto.scorekeeper.classes.Tournament;
import in.renroto.scorekeeper.utils.Constants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchTournamentsTask extends AsyncTask<String, Integer, Void> {
	private static final String TAG = "renroto";
	private static final int PROGRESS_NO_INTERNET = 1;
	private static final int PROGRESS_NOT_LOGGED_IN = 2;
	private static final int PROGRESS_SEARCH_LOCAL_COMPLETE = 3;
	private static final int PROGRESS_SEARCH_SERVER_COMPLETE = 4;
	private static final int PROGRESS_SEARCH_FAILED = 5;
	private static final int PROGRESS_SEARCH_NO_RESULTS = 6;
	private Context mContext;
	private SearchTournamentsListener mListener;
	private RenrotoApplication mApplication;
	private RenrotoDataSource mDataSource;
	/**
	 * Holds the local results first and is replaced by the merged list after the server search;
	 * onProgressUpdate reads it for both the local and the server callback.
	 */
	private List<Tournament> mTournamentsList;
	
	public SearchTournamentsTask(Context context, SearchTournamentsListener listener) {
		mContext = context;
		mListener = listener;
		// The context must be an Activity because of this cast; the data source is built from the
		// same context.
		mApplication = (RenrotoApplication) ((Activity) mContext).getApplication();
		mDataSource = new RenrotoDataSource(mContext);	}

	@Override
	protected void onPreExecute() {
		mListener.onStarted();
		super.onPreExecute();
	}

	@Override
	protected void onCancelled() {
		mListener.onCancelled();
		super.onCancelled();
	}

	@Override
	protected Void doInBackground(String... params) {
		// Only the first string is used as the search key.
		String key = params[0];
		
		//--First search locally
		mDataSource.open();
		// Escape single quotes so the key cannot break out of the SQL string literal
		String escapedKey = key == null ? null : key.replace("'", "''");
		String SQL_SEARCH_EXACT;
		// Matches names containing the key anywhere, e.g. the key Kid's Cup becomes name like
		// '%Kid''s Cup%'.
		SQL_SEARCH_EXACT = "name like '%" + escapedKey + "%'";
		mTournamentsList = mDataSource.getTournamentsWithSelection(SQL_SEARCH_EXACT, null);
		// A null result from the data source skips the local callback, while an empty list is
		// still reported.
		if(mTournamentsList!=null) publishProgress(PROGRESS_SEARCH_LOCAL_COMPLETE);
		
		//--Check WiFi and net on phone, and cancel if none
		if(!mApplication.isNetConnected()) {
			Log.w(TAG, mListener.getClass().getSimpleName() + " search: Not connected to net, will not search on server");
			publishProgress(PROGRESS_NO_INTERNET);
			return null;
		}

		String renrotoAuthToken = mApplication.getRenrotoAuthToken();
		// An empty token counts as not logged in, giving error code -5 with no server request.
		if(renrotoAuthToken==null || renrotoAuthToken.equals("")) {
			Log.w(TAG, mListener.getClass().getSimpleName() + " authToken is null, will not proceed to search Away on server");
			publishProgress(PROGRESS_NOT_LOGGED_IN);
			return null;
		}
		
		DownloadJsonJob.DownloadListenerInterface mSearchListener = new DownloadJsonJob.DownloadListenerInterface() {
			@Override
			public void onDownloadComplete(JSONObject response) {
				Log.d(TAG, mListener.getClass().getSimpleName() + " SearchTournamentsTask: mSearchListener: onDownloadComplete! " + response.optString("status", "invalid"));
				int status;
				try {
					status = response.getInt("status");
					// Status -1 is reported as no results; any other integer goes to parsing, and
					// a missing status is a failed search via JSONException.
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

		List<NameValuePair> requestParams = new ArrayList<NameValuePair>(2);
		requestParams.add(new BasicNameValuePair("auth_token", renrotoAuthToken));
		
		//Prepare string to be searched, and add it as param
		try {
			// Encoding happens after the local search, so the SQL query used the raw key; e.g.
			// "city cup" is sent as "city+cup".
			key = URLEncoder.encode(key, "utf-8");
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, mListener.getClass().getSimpleName() + " SearchTeamTask: UnsupportedEncodingException when trying to encode query string. Cancel search and return", e);
			publishProgress(PROGRESS_SEARCH_FAILED);
			return null;
		}
		requestParams.add(new BasicNameValuePair("key", key));

		//--Search
		DownloadJsonJob searchJsonJob = new DownloadJsonJob("POST", Constants.URL_SEARCH_TOURNAMENTS, requestParams, mSearchListener, mListener.getClass().getSimpleName());
		searchJsonJob.start();

		return null;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		switch(values[0]) {
		// Both completion codes hand over mTournamentsList; error codes are -5 not logged in, -3
		// no internet, -2 failure.
		case PROGRESS_NOT_LOGGED_IN: mListener.onError(-5); break;
		case PROGRESS_NO_INTERNET: mListener.onError(-3); break;
		case PROGRESS_SEARCH_LOCAL_COMPLETE: mListener.onLocalSearchDone(mTournamentsList); break;
		case PROGRESS_SEARCH_SERVER_COMPLETE: mListener.onServerSearchDone(mTournamentsList); break;
		case PROGRESS_SEARCH_FAILED: mListener.onError(-2); break;
		case PROGRESS_SEARCH_NO_RESULTS: mListener.onNoResults(); break;
		}
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(Void result) {
		mListener.onDone();
		super.onPostExecute(result);
	}
	
	private void parseSearchJsonAndUpdateList(JSONObject response) {
		try {
			// A missing "tournaments" array, or a missing server_id or name in any entry, throws
			// JSONException, which aborts the parse and reports a failed search; owner_id defaults
			// to -1 and rounds to 1.
			JSONArray searchResultsJson = response.getJSONArray("tournaments");
			// The list already passed to onLocalSearchDone is left untouched; the merged result
			// is a copy.
			List<Tournament> mergedList = mTournamentsList==null ? new ArrayList<Tournament>() : new ArrayList<Tournament>(mTournamentsList);
			for(int i=0; i<searchResultsJson.length(); i++) {
				// On cancellation this returns without publishing, and mTournamentsList keeps the
				// local results.
				if(isCancelled()) return;
				JSONObject tournamentJson = searchResultsJson.getJSONObject(i);
				Tournament.Builder tournamentBuilder = new Tournament.Builder();
				tournamentBuilder.setServerId(tournamentJson.getLong("server_id"))
								 .setOwnerServerId(tournamentJson.optLong("owner_id", -1))
								 .setName(tournamentJson.getString("name"))
								 .setRounds(tournamentJson.optInt("rounds", 1));
				Tournament tournament = tournamentBuilder.build();
				mDataSource.open();
				// Each server tournament is stored through the data source and given the id that
				// addTournament returns before it is merged.
				tournament.setId(mDataSource.addTournament(tournament));

				// Duplicates are filtered by List.contains, which uses Tournament's equals; an
				// empty server array leaves the local results unchanged and is still reported as
				// server completion, not as no results.
				if(!mergedList.contains(tournament))
					mergedList.add(tournament);
			}
			mTournamentsList = mergedList;
			publishProgress(PROGRESS_SEARCH_SERVER_COMPLETE);

		} catch (JSONException e) {
			Log.e(TAG, mListener.getClass().getSimpleName() + ": SearchTournamentsTask: JSONException when parsing searchresults: ", e);
			publishProgress(PROGRESS_SEARCH_FAILED);
		}
	}

	/**
	 * Callbacks arrive on the UI thread: onStarted first, then either onDone or onCancelled, with
	 * results and errors delivered as progress updates.
	 */
	public interface SearchTournamentsListener {
		public void onStarted();
		public void onDone();
		public void onCancelled();
		public void onLocalSearchDone(List<Tournament> searchResultsList);
		public void onServerSearchDone(List<Tournament> searchResultsList);			
		public void onError(int errorCode);
		public void onNoResults();

	}
}
