/*
 * Loads live matches twice: first from the local store, reported at once so the caller can show
 * them, then from the server through a DownloadJsonJob POST whose JSON reply is written back into
 * the store. doInBackground publishes the local result and then starts the download with a
 * listener that either parses the reply or publishes a failure. onProgressUpdate maps the three
 * progress codes onto the listener on the UI thread. mLiveMatches is shared by both steps and is
 * replaced only after a server reply has been fully parsed.
 */
package in.renroto.scorekeeper.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import in.renroto.scorekeeper.RenrotoApplication;
import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.DownloadJsonJob;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.ui.LiveMatchesFragment;
import in.renroto.scorekeeper.utils.Constants;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadLiveMatchesTask extends
		AsyncTask<Void, Integer, Void> {
	
	/**
	 * Local result, server result and failure each have their own code; a listener can receive the
	 * local one and then either of the others.
	 */
	private static final int PROGRESS_LOAD_COMPLETE = 1;
	private static final int PROGRESS_LOAD_FAILED = 2;
	private static final int PROGRESS_LOAD_LOCAL_COMPLETE = 0;
	
	private RenrotoDataSource dataSource;
	private List<Match> mLiveMatches;
	private RenrotoApplication mApplication;
	private LoadLiveMatchesListener mListener;
	
	private String callerClass;
	
	private static final String TAG = "renroto";
	
	public LoadLiveMatchesTask(Context context, LoadLiveMatchesListener listener) {
		mApplication =  (RenrotoApplication) ((Activity)context).getApplication();
		mListener = listener;
		// Used only to tag log messages with the listener's class name; empty when there is no
		// listener.
		callerClass = (mListener != null) ? mListener.getClass().getSimpleName() : "";
		// One data source serves both the local read and the write-back of the server reply.
		dataSource = new RenrotoDataSource(mApplication);
	}
	
	/**
	 * Interface which an activity needs to implement for receiving callbacks from this task
	 */
	public interface LoadLiveMatchesListener {
		public void onStartLoadLiveMatches();
		public void onCancelledLoadLiveMatches();
		public void onDoneLocalLoadLiveMatches(List<Match> liveMatches);
		public void onDoneLoadLiveMatches(List<Match> liveMatches);
		public void onFailedLoadLiveMatches();
	}
	
	@Override
	protected void onPreExecute() {
		if(mListener != null)
			mListener.onStartLoadLiveMatches();
		super.onPreExecute();
	}
	
	@Override
	protected void onCancelled() {
		if(mListener != null)
			mListener.onCancelledLoadLiveMatches();
		super.onCancelled();
	}

	@Override
	protected Void doInBackground(Void... args) {
		mLiveMatches = new ArrayList<Match>();
		mLiveMatches = dataSource.getLiveMatches(0);
		// Published before the download starts, so the local matches reach the listener ahead of
		// any server result.
		publishProgress(PROGRESS_LOAD_LOCAL_COMPLETE);

		DownloadJsonJob.DownloadListenerInterface mLiveMatchesDownloadListener = 
				new DownloadJsonJob.DownloadListenerInterface() {

			@Override
			public void onDownloadComplete(JSONObject jsonData) {
				try {
					// A status of -1 marks a failed request; a missing status key throws
					// JSONException and also fails, while any other value goes on to parsing.
					int status = jsonData.getInt("status");
					if (status == -1) {
						Log.e(TAG, "LoadLIveMatchesTask: "+callerClass+": mLiveMatchesDownloadListener: onDownloadComplete: Problem with result, status=" + status);
						publishProgress(PROGRESS_LOAD_FAILED);
					} else {
						parseJsonMatchesAndUpdateList(jsonData);
					}
				} catch (JSONException e) {
					Log.e(TAG, "LoadLIveMatchesTask: "+callerClass+": mLiveMatchesDownloadListener: onDownloadComplete: JSONException getting status");
					publishProgress(PROGRESS_LOAD_FAILED);
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Exception e) {
				Log.e(TAG, "LoadLIveMatchesTask: "+callerClass+": mLiveMatchesDownloadListener: exception: ", e);
				publishProgress(PROGRESS_LOAD_FAILED);
			}
		};
		
		// The tag always names LiveMatchesFragment, whichever listener started the task.
		new DownloadJsonJob(
				"POST", 
				Constants.URL_GET_LIVE_MATCHES, 
				null,
				mLiveMatchesDownloadListener,
				LiveMatchesFragment.class.getSimpleName()+"-LoadLIveMatchesTask").start();
		
		return null;
	}

	void parseJsonMatchesAndUpdateList(JSONObject jsonData) {
		try {
			JSONArray jsonArray = jsonData.getJSONArray("matches");
			int numMatches = jsonArray.length();
			// An empty response keeps the stored matches and the local list, and ends the load as
			// failed, which leaves the shown list as it is.
			if (numMatches == 0) {
				publishProgress(PROGRESS_LOAD_FAILED);
				return;
			}

			// If the loop then stops early, through cancellation or a JSON or parse exception,
			// this clearing is not undone and the store keeps only the matches handled so far.
			dataSource.removeAllLiveMatches();
			// The list already passed to onDoneLocalLoadLiveMatches is left untouched; the server
			// result is collected into a separate list.
			List<Match> updatedMatches = new ArrayList<Match>();
			for (int i = 0; i < numMatches; i++) {
				// Returning here publishes nothing, so the listener gets neither done nor failed;
				// AsyncTask reports the cancellation through onCancelled.
				if(isCancelled())
					return;
				JSONObject item = jsonArray.getJSONObject(i);
				// convert json received to POJO using builder
				Match.Builder builder;
				// A malformed item is logged and skipped instead of failing the load, but a
				// ParseException still reaches the outer catch and fails everything.
				try {
					builder = FetchMatchUpdatesTask.fromJson(
							item, callerClass);
				} catch (JSONException e) {
					Log.e(TAG, "LoadLIveMatchesTask: "+callerClass+": failed to parse a match object", e);
					continue;
				}
				// following a match as it is a live 
				builder.setIsFollow(true);
				Match match = builder.build();

				// add the fetched match to the list
				if (isCancelled() || dataSource == null)
					return;
				// -1 means no stored row matches; otherwise the server match takes over the
				// existing row id.
				long matchIdIfExisting = dataSource.getIdOfExistingMatch(match);
				if(matchIdIfExisting != -1) {
					match.setId(matchIdIfExisting);
					Match existingMatch = dataSource.getMatchWithId(matchIdIfExisting);
					// A stored match that is no longer followed is skipped and left out of the
					// result, even though the server lists it as live.
					if(!existingMatch.getIsFollow())
						continue;
					// Matches started on this device keep their stored progress, yet they still
					// join the result with the server data and the local id.
					if(!existingMatch.getIsStartedLocally()) {
						dataSource.updateMatchProgress(match);
					}
				}
				else {
					// A new match takes the row id returned by the insert.
					long rowId = dataSource.addMatch(match);
					match.setId(rowId);
				}
				updatedMatches.add(match);
			}
			// Swapped in only after the loop, so mLiveMatches keeps the local list while parsing
			// runs.
			mLiveMatches = updatedMatches;
			publishProgress(PROGRESS_LOAD_COMPLETE);
		} catch (JSONException e) {
			Log.e(TAG, "LoadLIveMatchesTask: "+callerClass+": JSONException when parsing retrieved months: ", e);
			publishProgress(PROGRESS_LOAD_FAILED);
		} catch (ParseException e) {
			Log.e(TAG, "LoadLIveMatchesTask: "+callerClass+": ParseException when parsing time of match: ", e);
			publishProgress(PROGRESS_LOAD_FAILED);
		}
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		switch(values[0]) {
		case PROGRESS_LOAD_COMPLETE:
			if(mListener != null)
				mListener.onDoneLoadLiveMatches(mLiveMatches);
			break;
		case PROGRESS_LOAD_FAILED:
			if(mListener != null)
				mListener.onFailedLoadLiveMatches();
			break;
		case PROGRESS_LOAD_LOCAL_COMPLETE:
			if(mListener != null)
				mListener.onDoneLocalLoadLiveMatches(mLiveMatches);
			break;
		}
		super.onProgressUpdate(values);
	}
	
}
