/*
 * Loads the matches of the month chosen in a spinner: locally stored matches in that range are
 * gathered first, and unless follow matches were asked for, the server is then asked for the same
 * month and its reply is merged into the database and into the same list. doInBackground builds
 * tempMatchList and starts the download; the download listener parses the reply, and both report
 * through publishProgress. onProgressUpdate sorts tempMatchList and hands it to the optional
 * listener, showing a toast for each failure code.
 */
package in.renroto.scorekeeper.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Spinner;

import in.renroto.scorekeeper.RenrotoApplication;
import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.DownloadJsonJob;
import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.classes.TestMatch;
import in.renroto.scorekeeper.classes.Tournament;
import in.renroto.scorekeeper.ui.MatchListFragment;
import in.renroto.scorekeeper.utils.Constants;
import in.renroto.scorekeeper.utils.Utils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReloadMatchListTask extends AsyncTask<Void, Integer, Void> {

	private static final String TAG = "renroto";

	final int PROGRESS_NOT_CONNECTED = -1;
	final int PROGRESS_NOT_LOGGED_IN = -2;

	final int PROGRESS_SUCCESS = 1;
	final int PROGRESS_FAILED = 2;

	private ReloadMatchesListener mListener;
	private RenrotoApplication mApplication;
	private RenrotoDataSource dataSource;
	private boolean mLoadFollowMatches;
	private List<Match> tempMatchList = null;
	private Spinner monthSelectionSpinner;
	/**
	 * Simple class name of the listener, used only to tag log lines and kept as "unknown" without
	 * a listener.
	 */
	private String callerClass = "unknown";

	public ReloadMatchListTask(Context context,
			boolean loadFollowMatches, Spinner monthSelectionSpinner,
			ReloadMatchesListener listener) {

		this.mListener = listener;
		// The context is cast to Activity without a check, so any other Context throws
		// ClassCastException here.
		this.mApplication = (RenrotoApplication) ((Activity) context)
				.getApplication();
		this.dataSource = new RenrotoDataSource(context);
		this.mLoadFollowMatches = loadFollowMatches;
		this.monthSelectionSpinner = monthSelectionSpinner;
		if (mListener != null) {
			callerClass = mListener.getClass().getSimpleName();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mListener != null) {
			mListener.onStartLoadMatches();
		}
	}

	@Override
	protected void onCancelled() {
		if (mListener != null) {
			mListener.onCancelLoadMatches();
		}
		super.onCancelled();
	}

	@Override
	protected Void doInBackground(Void... voids) {

		// check if spinner empty or has only " - "
		int adapterCount = monthSelectionSpinner.getAdapter().getCount();
		// An empty spinner, or one holding only the " - " placeholder, has no month to load, so
		// failure is reported before the database is read; tempMatchList is still null then and
		// the listener receives null.
		if (adapterCount == 0
				|| (adapterCount == 1 && ((String) monthSelectionSpinner
						.getAdapter().getItem(0)).equals(" - "))) {
			Log.d(TAG, "ReloadMatchListTask: " + callerClass
					+ ": doInBackground: monthSelectionSpinner doesn't have "
					+ "any months, nothing to do. Return");
			publishProgress(PROGRESS_FAILED);
			return null;
		}

		String startAndEndTimesMonth = (String) monthSelectionSpinner
				.getSelectedItem();
		// The selected month label becomes range bounds, index 0 the start and index 1 the end,
		// used by both local queries.
		long[] startAndEndTimes = Utils
				.getStartAndEndTimesOfMonth(startAndEndTimesMonth);
		// return from db immediately and load match list now
		if (isCancelled() || dataSource == null) {
			publishProgress(PROGRESS_FAILED);
			return null;
		}

		dataSource.open();
		// Queries match type 0 and then type 1 with the same range and follow flag, appending the
		// second result so the list holds both kinds.
		tempMatchList = dataSource.getMatchList(0,
				mLoadFollowMatches, startAndEndTimes[0], startAndEndTimes[1]);
		tempMatchList.addAll(dataSource.getMatchList(
				1, mLoadFollowMatches,
				startAndEndTimes[0], startAndEndTimes[1]));

		// if follow, return now
		if (mLoadFollowMatches) {
			publishProgress(PROGRESS_SUCCESS);
			return null;
		}

		// check internet connection
		if (!mApplication.isNetConnected()) {
			publishProgress(PROGRESS_NOT_CONNECTED);
			return null;
		}
		// get auth token
		String authToken = mApplication.getRenrotoAuthToken();

		if (authToken == null || authToken.equals("")) {
			Log.w(TAG, "ReloadMatchListTask: " + callerClass
					+ ": authToken is null, "
					+ "will not proceed to fetch Matches from server");
			publishProgress(PROGRESS_NOT_LOGGED_IN);
			return null;
		}

		// get matches in month
		DownloadJsonJob.DownloadListenerInterface MatchesInMonthDownloadListener = new DownloadJsonJob.DownloadListenerInterface() {

			@Override
			public void onError(Exception e) {
				Log.e(TAG, "ReloadMatchListTask: " + callerClass
						+ ": mMatchesInMonthDownloadListener: exception: " + e);
				publishProgress(PROGRESS_FAILED);
				e.printStackTrace();
			}

			@Override
			public void onDownloadComplete(JSONObject result) {
				try {
					int status = result.getInt("status");

					if (status == -1) {
						Log.e(TAG, "ReloadMatchListTask: " + callerClass
								+ ": mMatchesInMonthDownloadListener: onDownloadComplete: "
								+ "Problem with result, status=" + status);
						publishProgress(PROGRESS_FAILED);
					} else {
						// everything went fine
						parseJsonMatchesAndUpdateList(result);
					}
				} catch (JSONException e) {
					Log.e(TAG, "ReloadMatchListTask: "
							+ callerClass
							+ ": mMatchesInMonthDownloadListener: onDownloadComplete: "
							+ "JSONException getting status");
					publishProgress(PROGRESS_FAILED);
					e.printStackTrace();
				}
			}

		};

		// get monthNames according to spinner
		List<NameValuePair> params = new ArrayList<NameValuePair>(3);
		params.add(new BasicNameValuePair("auth_token",
				mApplication.getRenrotoAuthToken()));
		// months carries the selected label converted by Utils.parseToAPIFormat rather than the
		// numeric range used locally.
		params.add(new BasicNameValuePair("months", Utils
				.parseToAPIFormat(startAndEndTimesMonth)));

		// Results come back only through the listener above; the tag combines MatchListFragment's
		// simple name with this task's name.
		new DownloadJsonJob("POST",
				Constants.URL_GET_MATCHES_IN_MONTH, params,
				MatchesInMonthDownloadListener, MatchListFragment.class
						.getSimpleName() + "-ReloadMatchListTask", true)
				.start();

		return null;
	}

	@Override
	protected void onProgressUpdate(Integer[] progress) {
		if (isCancelled()) {
			return;
		}

		// The list is sorted before every dispatch, so failure callbacks also receive the local
		// matches in comparator order.
		if (tempMatchList != null) {
			Collections.sort(tempMatchList, Match.getMatchComparator());
		}

		switch (progress[0]) {
		case PROGRESS_SUCCESS:
			if (mListener != null) {
				mListener.onDoneLoadMatches(tempMatchList);
			}
			break;
		case PROGRESS_FAILED:
			mApplication.showToast(R.string.SelectAwayteamTab_Toast_LoadFailed);
			if (mListener != null) {
				mListener.onFailLoadMatches(tempMatchList);
			}
			break;
		case PROGRESS_NOT_LOGGED_IN:
			Log.d(TAG, "ReloadMatchListTask: " + callerClass
					+ ": PROGRESS_NOT_LOGGED_IN");
			// The not-logged-in message is a format string whose placeholder is filled with
			// "renroto".
			mApplication.showToast(String.format(mApplication
					.getString(R.string.SelectAwayteamTab_Toast_NotLoggedIn),
					"renroto"));
			if (mListener != null) {
				mListener.onFailLoadMatches(tempMatchList);
			}
			break;
		case PROGRESS_NOT_CONNECTED:
			Log.d(TAG, "ReloadMatchListTask: " + callerClass
					+ ": PROGRESS_NOT_CONNECTED");
			mApplication.showToast(R.string.Toast_NoInternet);
			if (mListener != null) {
				mListener.onFailLoadMatches(tempMatchList);
			}
			break;
		default:
			break;
		}
	}

	void parseJsonMatchesAndUpdateList(JSONObject jsonObject) {

		try {
			JSONArray matchesArr = jsonObject.getJSONArray("matches");
			int len = matchesArr.length();

			for (int i = 0; i < len; i++) {

				// Cancellation returns without publishing or setting matchListDownloaded; matches
				// already written stay in the database.
				if (isCancelled()) {
					return;
				}

				JSONObject matchObject = matchesArr.getJSONObject(i);

				Match.Builder builder;
				try {
					builder = FetchMatchUpdatesTask.fromJson(matchObject,
							callerClass);
				} catch (JSONException e) {
					Log.e(TAG, "ReloadMatchListTask: " + callerClass
							+ ": failed to parse a match object", e);
					continue;
				}

				final Match match = builder.build();

				if (isCancelled()) {
					return;
				}

				if (dataSource == null) {
					// we have closed the adapter
					return;
				}

				// check if we already have the match
				Match existingMatch = dataSource.getExistingMatch(match);
				final long matchId;
				if (existingMatch != null) {
					matchId = existingMatch.getId();
				} else {
					matchId = -1;
				}

				if (matchId != -1) {
					// match exists

					// add to user if not already there
					if (!dataSource.doesUserHaveThisMatch(matchId,
							match.getMatchType(), match.getIsFollow())) {

						dataSource.addMatchToUser(matchId,
								match.getMatchType(), match.getIsFollow(),
								Utils.getCurrentUserId(mApplication));
					}

					// make past follow match play
					if (existingMatch.getIsFollow()) {

						// make it a play match
						dataSource.markMatchAsFollow(
								existingMatch.getMatchType(),
								existingMatch.getId(), false);
					}

					// update match if not started locally
					if (!existingMatch.getIsStartedLocally()) {

						match.setId(matchId);

						if (match.getMatchType() == 0) {
							dataSource.updateMatchProgress(match);
						} else {
							dataSource
									.updateTestMatchProgress((TestMatch) match);
						}

					} else if (existingMatch.getPrimaryScorerServerId() != match
							.getPrimaryScorerServerId()
							|| existingMatch.getSecondaryScorerServerId() != match
									.getSecondaryScorerServerId()) {
						// if changed, save primary and secondary scorer
						dataSource.updatePrimaryAndSecondaryScorerServerIds(
								match.getMatchType(), matchId,
								match.getPrimaryScorerServerId(),
								match.getSecondaryScorerServerId());
					}

					existingMatch.setId(matchId);
					// remove relies on Match.equals, dropping the copy loaded from the database
					// earlier when it compares equal, so existingMatch appears once, at the end.
					tempMatchList.remove(existingMatch);
					tempMatchList.add(existingMatch);

				} else {

					// add match
					long inserted_match_id = -1;
					// New matches are inserted by type, take the inserted row id, and get teams A
					// and B looked up by server id so the list entry carries team objects.
					if (match.getMatchType() == 0) {
						inserted_match_id = dataSource.addMatch(match);
					} else {
						inserted_match_id = dataSource.addTestMatch(
								(TestMatch) match, 0);
					}
					match.setId(inserted_match_id);
					match.setTeamA(dataSource.getTeamWithServerId(match
							.getTeamAServerId()));
					match.setTeamB(dataSource.getTeamWithServerId(match
							.getTeamBServerId()));
					tempMatchList.add(match);
				}
			}// end matches for loop

			// tournaments_map is required; if absent, the JSONException reports failure even
			// though the matches above are already stored.
			JSONObject tournamentsObject = jsonObject
					.getJSONObject("tournaments_map");

			Iterator<String> tournamentObjectKeys = tournamentsObject.keys();
			while (tournamentObjectKeys.hasNext()) {
				String tournamentIdKey = tournamentObjectKeys.next();
				JSONObject tournamentObject = (JSONObject) tournamentsObject
						.get(tournamentIdKey);

				// Each tournament is saved on its own; a malformed one is logged inside
				// parseTournamentJsonAndSave without stopping the others.
				parseTournamentJsonAndSave(tournamentObject, dataSource);
			}

			publishProgress(PROGRESS_SUCCESS);

		} catch (JSONException e) {
			Log.e(TAG, "ReloadMatchListTask: " + callerClass
					+ ": JSONException when parsing retrieved months: ", e);
			publishProgress(PROGRESS_FAILED);
		} catch (ParseException e) {
			Log.e(TAG, "ReloadMatchListTask: " + callerClass
					+ ": ParseException when parsing time of match: ", e);
			publishProgress(PROGRESS_FAILED);
		}

		// Set after success and after a caught exception, but not when the loop returned early on
		// cancellation or a null data source.
		mApplication.matchListDownloaded = true;
	}

	private void parseTournamentJsonAndSave(JSONObject tournamentObject,
			RenrotoDataSource dataSource) {

		try {
			Tournament.Builder builder = new Tournament.Builder();
			// name, tournament_id, created_by and rounds are all required; a missing key skips
			// this tournament with a logged error.
			builder.setName(tournamentObject.getString("name"))
					.setServerId(tournamentObject.getLong("tournament_id"))
					.setOwnerServerId(tournamentObject.getLong("created_by"))
					.setRounds(tournamentObject.getInt("rounds"));
			Tournament tournament = builder.build();

			dataSource.addTournament(tournament);
			Log.d(TAG,
					"ReloadMatchListTask: parseTournamentJsonAndSave: added Tournament");
		} catch (JSONException e) {
			Log.e(TAG,
					"ReloadMatchListTask: JSONException when parsing returned tournament:",
					e);
		}
	}

	/**
	 * Every call on the listener is null-checked, so the task also runs without one; failure
	 * callbacks receive whatever tempMatchList holds, which may be only local matches or null.
	 */
	public interface ReloadMatchesListener {

		public void onStartLoadMatches();

		public void onFailLoadMatches(List<Match> tempMatchList);

		public void onCancelLoadMatches();

		public void onDoneLoadMatches(List<Match> tempMatchList);
	}

}
