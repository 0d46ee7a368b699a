/*
 * Lets the user filter matches by tournament, two teams, players and area, runs a background
 * search, and saves a chosen match locally so the user follows it. Filter values come back from
 * other screens through onActivityResult and are kept in fields, and the search button packs them
 * into a Bundle for SearchMatchesTask. The task reports back through the SearchMatchListener
 * callbacks, which show and dismiss one shared progress dialog and fill the match list adapter.
 * Tapping a listed match asks for confirmation, writes it through RenrotoDataSource and closes the
 * host activity.
 */
package in.renroto.scorekeeper.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.adapters.MatchListAdapter;
import in.renroto.scorekeeper.adapters.PlayerListAdapter;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.classes.Player;
import in.renroto.scorekeeper.classes.Team;
import in.renroto.scorekeeper.classes.Tournament;
import in.renroto.scorekeeper.tasks.SearchMatchesTask;
import in.renroto.scorekeeper.utils.Constants;
import in.renroto.scorekeeper.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own search listener, so every search result, error or cancellation arrives at the
 * callback methods at the end of this class.
 */
public class FindMatchesFragment extends Fragment implements
        SearchMatchesTask.SearchMatchListener {
	private static final String TAG = "renroto";
	/**
	 * Passed to MatchListAdapter when it is created.
	 */
	private static final int MATCH_LIST_ADAPTER_MODE_SEARCHING = 1;
	/**
	 * The three request codes are told apart in onActivityResult only after the player request
	 * code from Constants has been checked.
	 */
	private static final int REQUEST_CODE_FIND_MATCHES_SET_TOURNAMENT = 20;
	private static final int REQUEST_CODE_FIND_MATCHES_ADD_TEAM_A = 21;
	private static final int REQUEST_CODE_FIND_MATCHES_ADD_TEAM_B = 22;
	// error codes reported by SearchMatchesTask
	private static final int ERROR_EXCEPTION = -2;
	private static final int ERROR_INTERNET = -3;
	private static final int ERROR_NOT_LOGGED_IN = -5;
	private EditText tournamentNameET, team1NameET, team2NameET, playerNamesET, areaET;
	private ImageButton team1SearchButton, team1ClearButton, team2SearchButton,
			team2ClearButton, playerSearchButton, playerClearButton,
			tournamentSearchButton, tournamentClearButton;
	/**
	 * The selected tournament and teams stay null until a pick screen returns RESULT_OK, and the
	 * clear buttons set them back to null; the search sends a key for each only when it is not
	 * null.
	 */
	private Tournament selectedTournament;
	private Team team1, team2;
	/**
	 * Selected players; a tap on the players field does nothing while this list is empty.
	 */
	private List<Player> players = new ArrayList<Player>();
	private Button mSearchButton;
	private SearchMatchesTask mSearchTask;
	private MatchListAdapter mAdapter;
	private ListView mListView;
	private ProgressDialog mProgressDialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.find_matches_fragment, container,
				false);
		tournamentNameET = (EditText) v
				.findViewById(R.id.findmatchesfragment_tournament);
		tournamentNameET.setOnClickListener(mClickListener);
		team1NameET = (EditText) v.findViewById(R.id.findmatchesfragment_teamA);
		team1NameET.setOnClickListener(mClickListener);
		team2NameET = (EditText) v.findViewById(R.id.findmatchesfragment_teamB);
		team2NameET.setOnClickListener(mClickListener);
		playerNamesET = (EditText) v
				.findViewById(R.id.findmatchesfragment_players);
		playerNamesET.setOnClickListener(mClickListener);
		areaET = (EditText) v.findViewById(R.id.findmatchesfragment_area);
		tournamentSearchButton = (ImageButton) v
				.findViewById(R.id.findmatchesfragment_searchTournament_imagebutton);
		tournamentSearchButton.setOnClickListener(mClickListener);
		tournamentClearButton = (ImageButton) v
				.findViewById(R.id.findmatchesfragment_clearTournament_imagebutton);
		tournamentClearButton.setOnClickListener(mClickListener);
		team1SearchButton = (ImageButton) v
				.findViewById(R.id.findmatchesfragment_searchTeamA_imagebutton);
		team1SearchButton.setOnClickListener(mClickListener);
		team1ClearButton = (ImageButton) v
				.findViewById(R.id.findmatchesfragment_clearTeamA_imagebutton);
		team1ClearButton.setOnClickListener(mClickListener);
		team2SearchButton = (ImageButton) v
				.findViewById(R.id.findmatchesfragment_searchTeamB_imagebutton);
		team2SearchButton.setOnClickListener(mClickListener);
		team2ClearButton = (ImageButton) v
				.findViewById(R.id.findmatchesfragment_clearTeamB_imagebutton);
		team2ClearButton.setOnClickListener(mClickListener);
		playerSearchButton = (ImageButton) v
				.findViewById(R.id.findmatchesfragment_searchPlayers_imagebutton);
		playerSearchButton.setOnClickListener(mClickListener);
		playerClearButton = (ImageButton) v
				.findViewById(R.id.findmatchesfragment_clearPlayers_imagebutton);
		playerClearButton.setOnClickListener(mClickListener);
		mSearchButton = (Button) v
				.findViewById(R.id.findmatchesfragment_searchbutton);
		mSearchButton.setOnClickListener(mClickListener);
		mAdapter = new MatchListAdapter(getActivity(), MATCH_LIST_ADAPTER_MODE_SEARCHING);
		mListView = (ListView) v.findViewById(R.id.findmatchesfragment_matchlist);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final Match thisMatch = mAdapter.getItem(position);
				AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
				adb.setTitle(R.string.FindMatchesFragment_Dialog_Title_ConfirmFollowMatch);
				String team1Name = thisMatch.getTeamAName();
				String team2Name = thisMatch.getTeamBName();
				// startTime is read as epoch milliseconds, so 0 formats as 01-01-1970 in a UTC
				// zone.
				String date = new SimpleDateFormat("dd-MM-yyyy").format(new Date(
						thisMatch.getStartTime()));
				String groundName = thisMatch.getGroundName();
				adb.setMessage(String.format(getString(R.string.FindMatchFragment_Dialog_Message_Formatted_ConfirmFollowMatch), 
						team1Name + " vs " + team2Name,
						date, groundName));
				adb.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// A match the user is scoring is refused with its own dialog, and
								// nothing is written in that case.
								if (Utils.isUserScoringMatch(getActivity(),thisMatch)) {
									//users cannot follow a match they are scoring
									AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
									adb.setTitle(R.string.FindMatchesFragment_Dialog_Title_CannotFollowMatch_YouAreScoring);
									adb.setMessage(R.string.FindMatchesFragment_Dialog_Message_CannotFollowMatch_YouAreScoring);
									adb.setPositiveButton(android.R.string.ok,null);
									adb.show();
								} else {
									RenrotoDataSource renrotoSource = new RenrotoDataSource(getActivity());
									// -1 means no local copy of this match exists, and then the
									// whole match is inserted instead.
									long exMatchId = renrotoSource.getIdOfExistingMatch(thisMatch);
									if (exMatchId != -1) {
										//this match exists, no need to fetch again
										thisMatch.setId(exMatchId);
										// Links the existing match to the current user only when
										// the user is not already linked for this match type and
										// follow flag, so a repeated follow adds no duplicate
										// link.
										if (!renrotoSource.doesUserHaveThisMatch(exMatchId, thisMatch.getMatchType(), thisMatch.getIsFollow())) {
											//user is not associated with this match
											renrotoSource.addMatchToUser(exMatchId, thisMatch.getMatchType(), thisMatch.getIsFollow(), Utils.getCurrentUserId(getActivity()));
										}
										// The stored match is read back because only the local row
										// records whether it was started on this device; in that
										// case the scorer server ids from the search result
										// replace the stored ones.
										if (renrotoSource.getMatchWithId(exMatchId).getIsStartedLocally()) {
											//the match was started locally, so update its primary/secondary scorers
											renrotoSource.updatePrimaryAndSecondaryScorerServerIds(thisMatch.getMatchType(), exMatchId, thisMatch.getPrimaryScorerServerId(), thisMatch.getSecondaryScorerServerId());
										}
									} else {
										renrotoSource.addMatch(thisMatch);
									}
									// The host activity closes in both the new-match and
									// existing-match branches.
									getActivity().finish();
								}
							}
						});
				adb.show();
			}
		});
		return v;
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each text field forwards its tap to the matching search button with performClick, so
			// both ways of opening a pick screen go through the same case.
			switch (v.getId()) {
			case R.id.findmatchesfragment_teamA:
				team1SearchButton.performClick();
				break;
			case R.id.findmatchesfragment_searchTeamA_imagebutton:
				Intent teamsIntent1;
				teamsIntent1 = new Intent(getActivity(), TeamsActivity.class);
				startActivityForResult(teamsIntent1,
						REQUEST_CODE_FIND_MATCHES_ADD_TEAM_A);
				break;
			case R.id.findmatchesfragment_teamB:
				team2SearchButton.performClick();
				break;
			case R.id.findmatchesfragment_searchTeamB_imagebutton:
				teamsIntent1 = new Intent(getActivity(), TeamsActivity.class);
				startActivityForResult(teamsIntent1,
						REQUEST_CODE_FIND_MATCHES_ADD_TEAM_B);
				break;
			case R.id.findmatchesfragment_tournament:
				tournamentSearchButton.performClick();
				break;
			case R.id.findmatchesfragment_searchTournament_imagebutton:
				Intent tournamentsIntent = new Intent(getActivity(),
						SearchTournamentsActivity.class);
				// Text already typed in the tournament field is sent as the starting search key,
				// and an empty field sends no extra.
				String searchKey = tournamentNameET.getText().toString();
				if (!searchKey.equals("")) {
					tournamentsIntent.putExtra("searchKey", searchKey);
				}
				startActivityForResult(tournamentsIntent,
						REQUEST_CODE_FIND_MATCHES_SET_TOURNAMENT);
				break;
			case R.id.findmatchesfragment_players:
				if (players.size() == 0) {
					break;
				}
				LayoutInflater inflater = getActivity().getLayoutInflater();
				View playersListLayout = inflater
						.inflate(
								R.layout.findmatches_editplayerselection_dialog_contents,
								null);
				ListView playersListView = (ListView) playersListLayout
						.findViewById(R.id.findmatches_editplayers_listview);
				// The adapter is given the fragment's own list object to show and edit.
				final PlayerListAdapter adapter = new PlayerListAdapter(
						getActivity(), null);
				adapter.selectedPlayersList = players;
				adapter.notifyDataSetChanged();
				playersListView.setAdapter(adapter);
				AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
				adb.setView(playersListLayout);
				adb.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// On OK the list is read back from the adapter, so whichever list
								// the adapter then holds becomes the selection, and the field text
								// is rebuilt from it.
								players = adapter.selectedPlayersList;
								refreshPlayerNamesET();
							}

						});
				adb.show();
				break;
			case R.id.findmatchesfragment_searchPlayers_imagebutton:
				Intent addPlayersIntent = new Intent(getActivity(),
						AddExistingPlayerToTeam.class);
				startActivityForResult(addPlayersIntent, Constants.REQUESTCODE_ADD_EXISTING_PLAYER);
				break;
			case R.id.findmatchesfragment_clearTeamA_imagebutton:
				// Clearing resets both the shown text and the stored object, so a cleared filter
				// is left out of the next search.
				team1NameET.setText(null);
				team1 = null;
				break;
			case R.id.findmatchesfragment_clearTeamB_imagebutton:
				team2NameET.setText(null);
				team2 = null;
				break;
			case R.id.findmatchesfragment_clearPlayers_imagebutton:
				players = new ArrayList<Player>();
				playerNamesET.setText(null);
				break;
			case R.id.findmatchesfragment_clearTournament_imagebutton:
				selectedTournament = null;
				tournamentNameET.setText(null);
				break;
			case R.id.findmatchesfragment_searchbutton:
				// Any earlier search is cancelled first, so results from an older task do not
				// reach the list after a newer search starts.
				if(mSearchTask != null) {
					mSearchTask.cancel(true);
				}
				mSearchTask = new SearchMatchesTask(getActivity(),
						FindMatchesFragment.this);
				// Only filters that are set are put in the Bundle; with nothing chosen the task
				// gets an empty Bundle.
				Bundle x = new Bundle();
				if (selectedTournament != null) {
					// The tournament is sent by name, while the teams are sent by server id.
					x.putString("tournamentName", selectedTournament.getName());
				}
				if (team1 != null) {
					x.putLong("team1", team1.getServerId());
				}
				if (team2 != null) {
					x.putLong("team2", team2.getServerId());
				}
				String area = areaET.getText().toString();
				if (!area.equals("")) {
					x.putString("area", area);
				}
				if (players != null) {
					if (players.size() > 0) {
						// Each server id is followed by a comma, so ids 5 and 9 give "5,9,".
						StringBuilder sb = new StringBuilder();
						for (Player p : players) {
							sb.append(p.getServerId() + ",");
						}
						x.putString("players_csv", sb.toString());
					}
				}
				Utils.executeAsyncTask(mSearchTask,x);
				break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The player request code is checked before the switch over this class's own codes.
		if (requestCode == Constants.REQUESTCODE_ADD_EXISTING_PLAYER) {
			if (resultCode == Activity.RESULT_OK) {
				// Data is read only on RESULT_OK, when the returned intent is expected to carry
				// the list.
				List<Player> result = data.getParcelableArrayListExtra("playersList");
				for (Player player : result) {
					// Players already selected, as judged by Player.equals, are skipped. Each new
					// one goes to the front, so returning [A, B] to an empty list gives [B, A].
					if (!players.contains(player)) {
						players.add(0, player);
					}
				}
				refreshPlayerNamesET();
			}
		} else {
			switch (requestCode) {
			case REQUEST_CODE_FIND_MATCHES_ADD_TEAM_A:
				if (resultCode == Activity.RESULT_OK) {
					team1 = data.getParcelableExtra("team");
					team1NameET.setText(team1.getTeamName());
				}
				break;
			case REQUEST_CODE_FIND_MATCHES_ADD_TEAM_B:
				if (resultCode == Activity.RESULT_OK) {
					team2 = data.getParcelableExtra("team");
					team2NameET.setText(team2.getTeamName());
				}
				break;
			case REQUEST_CODE_FIND_MATCHES_SET_TOURNAMENT:
				if (resultCode == Activity.RESULT_OK) {
					selectedTournament = data.getParcelableExtra("tournament");
					tournamentNameET.setText(selectedTournament.getName());
				}
				break;
			}
		}
		// The base class is called for every request code after the cases above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void refreshPlayerNamesET() {
		StringBuilder sb2 = new StringBuilder();
		for (Player p : players) {
			// Each name is wrapped in quotes with a semicolon inside the closing quote and ends
			// with a newline, so a name N shows as "N;" on its own line.
			sb2.append("\"" + p.getPlayerName() + ";\"\n");
		}
		playerNamesET.setText(sb2.toString());
	}

	@Override
	public void onSearchMatchStarted() {
		// Refreshes the list as the search begins, before any results arrive.
		mAdapter.notifyDataSetChanged();
		// The dialog is built once and reused for later searches, so the dismiss calls in the
		// other callbacks rely on this method having run first.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(
					getActivity());
			mProgressDialog.setMessage(getString(R.string.searching));
		}
		mProgressDialog.show();
	}

	@Override
	public void onSearchMatchError(int errorType) {
		// Error codes other than the three constants below set no message, so that dialog shows
		// only the title and the OK button.
		mProgressDialog.dismiss();
		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
		switch (errorType) {
		case ERROR_INTERNET:
			adb.setMessage(R.string.Dialog_Message_No_Internet);
			break;
		case ERROR_EXCEPTION:
			adb.setMessage(String.format(getString(R.string.SearchTournamentsFragment_Dialog_Message_SearchFailedException), getString(R.string.app_name)));
			break;
		case ERROR_NOT_LOGGED_IN:
			adb.setMessage(String.format(getString(R.string.Dialog_Message_NotLoggedInToRenroto), TAG));
			break;
		}
		adb.setTitle(R.string.SearchTournamentsFragment_Dialog_Title_SearchFailed);
		adb.setPositiveButton(android.R.string.ok, null);
		adb.show();
	}

	@Override
	public void onSearchMatchServerDone(List<Match> result) {
		// Replaces the listed matches with the server results; the progress dialog stays up until
		// onSearchMatchDone.
		mAdapter.setMatchList(result);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onSearchMatchDone() {
		mProgressDialog.dismiss();
	}

	@Override
	public void onSearchMatchCancelled() {
		mProgressDialog.dismiss();
	}

	@Override
	public void onSearchMatchNoResults() {
		mProgressDialog.dismiss();
		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
		adb.setTitle(R.string.Dialog_Title_NoResults);
		adb.setMessage(String.format(getString(R.string.Dialog_Message_NoResults), getString(R.string.app_name)));
		adb.setPositiveButton(android.R.string.ok, null);
		adb.show();
	}
}
