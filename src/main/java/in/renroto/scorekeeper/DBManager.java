/*
 * Creates, seeds and migrates the app's SQLite database through Android's SQLiteOpenHelper. On a
 * fresh install onCreate builds every table at the current schema and seeds users row 0,
 * country_states rows from a bundled JSON asset and the fixed dl_table rows. On an existing
 * install onUpgrade runs one step per stored version and falls through to the newest. Steps reuse
 * the create helpers and the shared matches and test_matches strings, so a table built from
 * today's text in an early step may already hold columns a later step adds; getTableColumns guards
 * those additions, and dropColumn or row-copy methods rebuild tables under new definitions.
 */
package in.renroto.scorekeeper;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import in.renroto.scorekeeper.enums.InningsCompleteReason;
import in.renroto.scorekeeper.enums.MatchResult;
import in.renroto.scorekeeper.enums.MatchStatus;
import in.renroto.scorekeeper.enums.OutHow;
import in.renroto.scorekeeper.utils.DBConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens renroto.db and owns its schema. Fresh installs get the schema from onCreate, and existing
 * installs reach it through the upgrade chain in onUpgrade. Both paths must end at the same tables
 * and columns, because the rest of the app only sees DATABASE_VERSION.
 */
public class DBManager extends SQLiteOpenHelper implements DBConstants {

	// database name
	private static final String DATABASE_NAME = "renroto.db";
	// define the database version
	public static final int DATABASE_VERSION = 22;
	// tag to be used for logging
	private static final String TAG = "renroto";
	// context object used to access resources (like strings, integers, arrays
	// etc)
	private Context mContext;

	/**
	 * SQLiteOpenHelper opens the file lazily and compares the version stored in it with
	 * DATABASE_VERSION to choose between onCreate, onUpgrade or neither; the null factory means
	 * default cursors. The context is kept because createCountryStatesTable reads assets through
	 * it, onUpgrade writes default shared preferences with it, and upgradeFromVersion1To2 casts it
	 * to RenrotoApplication, so an upgrade from version 1 needs that application object here or
	 * the cast throws ClassCastException.
	 */
	public DBManager(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

    /************** all create table commands follow ******************/

	private static final String createTeamPlayersMap = 
		"create table " +
			"team_players" + "(" +
			"_id integer primary key autoincrement, " +
			"team_id" + " integer references " + "teams" + "(_id), " +
			"player_id" + " integer references " + "players" + "(_id)" +
		");";
	
	/**
	 * Shared by onCreate and by upgradeFromVersion5to6, which rebuilds matches from this very text
	 * through dropColumn. After that step every column listed here exists, so any later step that
	 * adds a matches column also listed here must check getTableColumns first, or the ALTER fails
	 * with a duplicate column error on devices that passed through version 5. The status and
	 * result defaults are computed from the MatchStatus and MatchResult toInt mappings when the
	 * class loads, so the stored integers follow those enums.
	 */
	private static final String createMatchTableCmd = "create table "
			+ "matches" + "(" + "_id" + " integer primary key autoincrement, " 
			+ "server_id integer default -1, "
			+ "time real, "
			+ "teamA integer references teams(_id), " 
			+ "teamAName text, " 
			+ "teamA_serverId integer default -1, "
			+ "teamA_owner_serverId integer default -1, "
			+ "teamA_captain_serverId integer default -1, "
			+ "teamB integer references teams(_id), " 
			+ "teamBName text, " 
			+ "teamB_serverId integer default -1, "
			+ "teamB_owner_serverId integer default -1, "
			+ "teamB_captain_serverId integer default -1, "
			+ "tournamentOrganizer_serverId integer default -1, "
			+ "ground text not null, " 
			+ "overs integer, " 
			+ "tossWonBy integer, " 
			+ "choseTo integer, " 
			+ "status integer default " + MatchStatus.toInt(MatchStatus.MATCHSTATUS_UNPLAYED) + ", " 
			+ "wonby integer references teams(_id) default -1, " 
			+ "result integer default " + MatchResult.toInt(MatchResult.MATCHRESULT_UNKNOWN) + ", " 
			+ "score_firstinnings integer default 0, " 
			+ "score_secondinnings integer default 0, "
			+ "wickets_firstinnings integer default 0, " 
			+ "wickets_secondinnings integer default 0, "
			+ "overscomplete_firstinnings real default 0, "
			+ "overscomplete_secondinnings real default 0, "
			+ "extras_firstinnings integer default 0, "
			+ "extras_secondinnings integer default 0, "
			+ "isMock integer default 0, "
			+ "syncDirty integer default 1, "
			+ "started_locally integer default 0, "
			+ "ballscomplete_firstinnings integer default 0, "
			+ "ballscomplete_secondinnings integer default 0, "
			+ "isFollow integer default 0, "
			+ "tournament_serverId integer references tournaments(server_id) default -1, "
			+ "loc_location text, "
			+ "loc_state text, "
			+ "loc_country text, "
			+ "metaFlags integer default 0, "
			+ "primaryScorerServerId integer default -1, "
			+ "secondaryScorerServerId integer default -1, "
			+ "lastUpdated integer default 0, " 
			+ "innings1CompleteReason integer default 0, "
			+ "innings2CompleteReason integer default 0, "
			+ "tour_round integer default 1"
			+ ");";

	/**
	 * Holds four innings groups (score, wickets, overs, balls, extras) against two in matches,
	 * plus round1 and round2 batting team columns. onCreate and upgradeFromVersion2To3 both create
	 * test_matches from this text, and upgradeFromVersion5to6 rebuilds it from the same text, so
	 * the table already has every listed column after any of them. That is why every later ALTER
	 * on test_matches is guarded. The innings reason defaults come from
	 * InningsCompleteReason.REASON_UNKNOWN.toInt() at class load.
	 */
	private static final String createTestMatchTableCmd = "create table "
			+ "test_matches" + "(" + "_id" + " integer primary key autoincrement, " 
			+ "server_id integer default -1, "
			+ "time real, "
			+ "teamA integer references teams(_id), " 
			+ "teamAName text, " 
			+ "teamA_serverId integer default -1, "
			+ "teamA_owner_serverId integer default -1, "
			+ "teamA_captain_serverId integer default -1, "
			+ "teamB integer references teams(_id), " 
			+ "teamBName text, " 
			+ "teamB_serverId integer default -1, "
			+ "teamB_owner_serverId integer default -1, "
			+ "teamB_captain_serverId integer default -1, "
			+ "tournamentOrganizer_serverId integer default -1, "
			+ "ground text not null, " 
			+ "tossWonBy integer, " 
			+ "choseTo integer, " 
			+ "status integer default " + MatchStatus.toInt(MatchStatus.MATCHSTATUS_UNPLAYED) + ", " 
			+ "wonby integer references teams(_id) default -1, " 
			+ "result integer default " + MatchResult.toInt(MatchResult.MATCHRESULT_UNKNOWN) + ", " 
			+ "round1BattingTeamId integer references teams(_id), "
			+ "score_firstinnings integer default 0, " 
			+ "wickets_firstinnings integer default 0, " 
			+ "overscomplete_firstinnings real default 0, "
			+ "ballscomplete_firstinnings integer default 0, "
			+ "extras_firstinnings integer default 0, "
			+ "score_secondinnings integer default 0, "
			+ "wickets_secondinnings integer default 0, "
			+ "overscomplete_secondinnings real default 0, "
			+ "ballscomplete_secondinnings integer default 0, "
			+ "extras_secondinnings integer default 0, "
			+ "round2BattingTeamId integer references teams(_id), "
			+ "score_thirdinnings integer default 0, " 
			+ "wickets_thirdinnings integer default 0, " 
			+ "overscomplete_thirdinnings real default 0, "
			+ "ballscomplete_thirdinnings integer default 0, "
			+ "extras_thirdinnings integer default 0, "
			+ "score_fourthinnings integer default 0, "
			+ "wickets_fourthinnings integer default 0, "
			+ "overscomplete_fourthinnings real default 0, "
			+ "ballscomplete_fourthinnings integer default 0, "
			+ "extras_fourthinnings integer default 0, "
			+ "isMock integer default 0, "
			+ "syncDirty integer default 1, "
			+ "started_locally integer default 0, "
			+ "innings1CompleteReason integer default " + InningsCompleteReason.REASON_UNKNOWN.toInt() + ", "
			+ "innings2CompleteReason integer default " + InningsCompleteReason.REASON_UNKNOWN.toInt() + ", "
			+ "innings3CompleteReason integer default " + InningsCompleteReason.REASON_UNKNOWN.toInt() + ", "
			+ "innings4CompleteReason integer default " + InningsCompleteReason.REASON_UNKNOWN.toInt() + ", "
			+ "isFollow integer default 0, "
			+ "tournament_serverId integer references tournaments(server_id) default -1, "
			+ "loc_location text, "
			+ "loc_state text, "
			+ "loc_country text, "
			+ "metaFlags integer default 0, "
			+ "primaryScorerServerId integer default -1, "
			+ "secondaryScorerServerId integer default -1, "
			+ "lastUpdated integer default 0, "
			+ "tour_round integer default 1, "
			+ "round1BattingTeamServerId integer default -1, "
			+ "round2BattingTeamServerId integer default -1 "
			+ ");";

	/**
	 * SQLiteOpenHelper calls this only when the file has no schema yet, and runs it inside a
	 * transaction that it commits only if this method returns normally, so a thrown exception
	 * leaves no half-built database. Tables that reference others are created after players and
	 * teams. The two column additions at the end must come after players and balls_meta exist,
	 * since they are ALTER statements shared with upgradeFromVersion17to18 and
	 * upgradeFromVersion18to19, so both paths add exactly the same column definitions.
	 */
	public void onCreate(SQLiteDatabase db) {
		// players has no shared create helper, so the only text that creates it is here; upgrade
		// steps therefore add columns to it without guards. New rows start with server_id -1,
		// isMock 0, syncDirty 1 and priority 2 unless the insert sets them; googleId is added
		// later in this method, not in this statement.
		db.execSQL("create table " + "players" + "("
				+ "_id integer primary key autoincrement, " 
				+ "server_id integer default -1, " 
				+ "first_name text not null, " 
				+ "second_name text, "
				+ "fbId text, "
				+ "email text, "
				+ "phone text, "
				+ "matches integer, "
				+ "runs_taken integer, " 
				+ "wickets integer, "
				+ "catches integer, " 
				+ "throws integer, " 
				+ "isMock integer default 0, "
				+ "isSelf integer default 0, "
				+ "syncDirty integer default 1, " 
				+ "user integer, " 
				+ "priority integer default 2"
				+ ");");
		// The same helper builds teams_NEW in upgradeFromVersion20To21, so the teams column list
		// lives in one place and both paths yield the same columns.
		createTeamsTable(db, "teams");
		db.execSQL(createMatchTableCmd);
		// create the balls table
		createBallsTable(db, "balls");
		// overs, like summary, is created only here and never by an upgrade step, so upgrade steps
		// add bowler_runs, server_id, multiBowler, matchOverIndex, syncFlagTimestamp, wides, nos
		// and dots to overs without checking getTableColumns. A column added to this statement
		// must also be added by a new upgrade step, or upgraded installs will lack it.
		db.execSQL("create table " + "overs" + "(" 
				+ "_id integer primary key autoincrement, "
				+ "match_id integer references matches(_id), " 
				+ "innings integer default 1, "
				+ "team_id integer references teams(_id), "
				+ "bowler_id integer references players(_id), "
				+ "runs integer default 0, " 
				+ "bowler_runs integer default 0, "
				+ "extras integer default 0, " 
				+ "bowler_wickets integer default 0, "
				+ "other_wickets integer default 0, " 
				+ "valid_balls integer default 0, " 
				+ "complete integer default 0, " 
				+ "maiden integer default 0, " 
				+ "isMock integer default 0, " 
				+ "syncDirty integer default 1, " 
				+ "server_id integer default -1, "
				+ "multiBowler integer default 0, "
				+ "matchOverIndex integer, "
				+ "syncFlagTimestamp real, "
				+ "wides integer default 0, "
				+ "nos integer default 0, "
				+ "dots integer default 0 "
				+ ");");
		// Each row belongs to one match and innings; batsman_or_bowler distinguishes batting
		// columns (runs_taken, balls_faced, fours, sixs, sr, out details) from bowling columns
		// (overs_thrown through eco), and unused fields keep their defaults. Player and dismissal
		// links store both a local id and a server id, each defaulting to -1. Upgrade steps add
		// columns to summary unguarded because no step recreates it.
		db.execSQL("create table " + "summary" + "(" + "_id integer primary key autoincrement, "
				+ "match_id integer references matches(_id), " + "match_server_id integer default -1, " 
				+ "innings integer, "
				+ "batsman_or_bowler integer, " 
				+ "player_id integer references players(_id), "
				+ "player_server_id integer default -1, "
				+ "name text, " 
				+ "runs_taken int default 0, " 
				+ "balls_faced int default 0, " 
				+ "fours int default 0, "
				+ "sixs int default 0, " 
				+ "sr int default 0, " 
				+ "is_out int default 0, " 
				+ "outHow int default -1, " 
				+ "out_by integer default -1, "
				+ "out_by_server_id integer default -1, " 
				+ "out_supporter integer default -1, " 
				+ "out_supporter_server_id integer default -1, "
				+ "overs_thrown int default 0, " 
				+ "balls_thrown int default 0, " 
				+ "maidnens int default 0, "
				+ "runs_given int default 0, " 
				+ "extras_given int default 0, " 
				+ "wickets_taken int default 0, "
				+ "eco real default 0, "
				+ "wides int default 0, "
				+ "nos int default 0, "
				+ "dots int default 0, "
				+ "out_supporter_2 integer default -1, "
				+ "out_supporter_2_server_id integer default -1"
				+ ");");
		// create the users table
		createUsersTable(db);
		// create the country-states table
		createCountryStatesTable(db);
		// create the tournaments table
		createTournamentsTable(db);
		// create the test matches table
		createTestMatchesTable(db);
		// create the test balls table
		createTestBallsTable(db, "test_balls");
		// create the test overs table
		createTestOversTable(db);
		// create the test summary table
		createTestSummaryTable(db);
		// create the match_extras table
		createMatchExtrasTable(db);
		// create the match_user table
		createMatchUserTable(db);
		// create the match_players table
		createMatchPlayersTable(db);
		// create the match_rules table
		createMatchRulesTable(db);
		// create the team_players table
		createTeamPlayersTable(db);
		// create the DL table
		createDLTable(db);
		// create the officials table
		createOfficialsTable(db);
		// create the ball meta table
		createBallsMetaTable(db);
		// add the googleId column to players table.
		addGoogleIdColumnInPlayerTable(db);
		// add the review coulmn to ball meta table.
		addReviewColumnInBallsMetaTable(db);
	}

	/**
	 * Runs only when the stored version is lower than DATABASE_VERSION, inside the helper's
	 * transaction, so a step that throws rolls back every step of this run and the file keeps
	 * oldVersion, making the next open retry from the same case.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, "DBManager: onUpgrade() called. oldVersion: " + oldVersion + ", newVersion: " + newVersion);
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
		editor.putInt("oldVersionNumber", oldVersion);
		editor.putInt("newVersionNumber", newVersion);
		// commit writes synchronously, so both numbers are stored before any schema change starts
		// and stay stored even if a later step throws and the migration rolls back.
		editor.commit();
		
		// each case deliberately falls through to apply all later upgrades
		switch (oldVersion) {
		// Entry point is the stored version and every later case runs in order. Example:
		// oldVersion 17 runs 17 to 18, 18 to 19, 19 to 20, 20 to 21 and 21 to 22, five steps;
		// oldVersion 1 runs all twenty-one. A new schema version needs a new case appended before
		// default and DATABASE_VERSION raised to match.
		case 1:
			upgradeFromVersion1To2(db);
		case 2:
			upgradeFromVersion2To3(db);
		case 3:
			upgradeFromVersion3to4(db);
		case 4:
			upgradeFromVersion4to5(db);
		// From this step on, matches and test_matches hold every column in the shared create
		// strings, which later steps rely on through their guards.
		case 5:
			upgradeFromVersion5to6(db);
		case 6:
			upgradeFromVersion6to7(db);
		case 7:
			upgradeFromVersion7to8(db);
		case 8:
			upgradeFromVersion8to9(db);
		case 9:
			upgradeFromVersion9to10(db);
		case 10:
			upgradeFromVersion10to11(db);
		case 11:
			upgradefromVersion11to12(db);
		case 12:
			upgradefromVersion12to13(db);
		case 13:
			upgradefromVersion13to14(db);
		case 14:
			upgradeFromVersion14to15(db);
		// This step and the one from 20 rebuild whole tables by copying rows, so they depend on
		// the column order reached by all earlier steps.
		case 15:
			upgradeFromVersion15to16(db);
		case 16:
			upgradeFromVersion16to17(db);
		case 17:
			upgradeFromVersion17to18(db);
		case 18:
			upgradeFromVersion18to19(db);
		case 19:
			upgradeFromVersion19To20(db);
		case 20:
			upgradeFromVersion20To21(db);
		case 21:
			upgradeFromVersion21To22(db);
		// Any oldVersion outside 1 to 21 does nothing here.
		default:
			break;
		}
	}

	/******************* all create table methods follow ***********************/

	private void createTeamsTable(SQLiteDatabase db, String tableName) {
		// The tableName parameter lets upgradeFromVersion20To21 build a copy named teams_NEW with
		// the same columns. A fresh teams table has none of the playerN columns that
		// upgradeFromVersion1To2 adds; the rebuild in upgradeFromVersion20To21 copies only the
		// fields listed in populateTeamsTableMigrationCV, so upgraded installs lose any other
		// columns too.
		db.execSQL("create table " + tableName + "("
				+ "_id integer primary key autoincrement, "
				+ "server_id integer default -1, "
				+ "owner_serverId integer default -1, "
				+ "captain_serverId integer default -1, "
				+ "name text not null, "
				+ "homeGround text, " 
				+ "location text, "
				+ "typeOfTeam text, " 
				+ "state text, " 
				+ "country text, " 
				+ "isHomeTeam int default 0, " 
				+ "isAwayTeam int default 0, " 
				+ "isMock integer default 0, " 
				+ "syncDirty integer default 1, " 
				+ "user integer, "
				+ "priority integer default 2, "
				+ "short_name text "
				+ ");");
	}

	// utility method for creating separate balls table for testMatch and Match objects
	private void createBallsTable(SQLiteDatabase db, String tableName) {
		// Used for balls in onCreate and for balls_NEW and test_balls_NEW in
		// upgradeFromVersion15to16, so changing this text changes both tables on upgraded
		// installs. wicket_how defaults to OutHow.getInt(OutHow.NOT_OUT), fixed at execution time.
		// The two timestamp columns default to NULL, and populateBallsTableMigrationCV does not
		// copy them, so rows carried over by the rebuild keep NULL there.
		db.execSQL("create table " + tableName + "("
				+ "_id integer primary key autoincrement, " 
				+ "over_id integer references overs(_id), "
				+ "match_id integer references matches(_id), "
				+ "marked integer default 0, " 
				+ "type integer, "
				+ "valid_for_batsman integer default 0, " 
				+ "valid_for_bowler integer default 0, "
				+ "bowlingteam_id integer references teams(_id), "
				+ "bowler_id integer references players(_id), " 
				+ "battingteam_id integer references teams(_id), "
				+ "striker_id integer references players(_id), "
				+ "runner_id integer references players(_id), " 
				+ "batsman_runs integer default 0, " 
				+ "batsman_four integer default 0, "
				+ "batsman_six integer default 0, " 
				+ "bowler_extra_runs integer default 0, "
				+ "total_runs integer default 0, " 
				+ "is_wicket integer default 0, "
				+ "wicket_of integer references players(_id) default -1, "
				+ "wicket_how integer default " + OutHow.getInt(OutHow.NOT_OUT) + ", " 
				+ "wicket_supporter_player integer references players(_id) default -1, "
				+ "isMock integer default 0, " 
				+ "syncDirty integer default 1, "
				+ "innings integer, "
				+ "wicket_supporter_player_2 integer references players(_id) default -1, "
				+ "ball_started_timestamp datetime default NULL, "
				+ "ball_ended_timestamp datetime default NULL"
				+ ");");		
	}

	/**
	 * Also called by upgradeFromVersion1To2, which then adds users row 1 for a logged-in user.
	 */
	private void createUsersTable(SQLiteDatabase db) {
		db.execSQL("create table " + "users" + "("
				+ "_id integer primary key autoincrement, " 
				+ "server_id integer default -1, "
				+ "email text "
				+ ");");
		// there should be a user associated with each mocked item
		ContentValues cv = new ContentValues();
		// Row 0 is inserted with an explicit id because the isMock rows of players, teams and
		// matches point their user column at 0 after upgradeFromVersion1To2. Because the table
		// uses autoincrement, later rows without an explicit _id receive ids above the largest one
		// used.
		cv.put("_id", 0);
		cv.put("server_id", -1);
		// insert returns -1 instead of throwing when the row cannot be added, and the result is
		// not checked, so creation continues either way.
		db.insert("users", null, cv);
	}

	// creates the country-states table and populates it from the bundled asset file
	private void createCountryStatesTable(SQLiteDatabase db) {
		// Called by onCreate and upgradeFromVersion1To2; each run inserts every pair again,
		// without removing existing rows.
		db.execSQL("create table " + "country_states" + "("
		+ "_id integer primary key autoincrement, " + "state text, "
		+ "country text " + ");");
	    try {
    		// An absent asset throws IOException, caught below, which leaves the table created but
    		// empty and lets onCreate carry on.
    		BufferedReader reader = new BufferedReader(new InputStreamReader(mContext.getAssets().open("files/countries_states_json.txt")));
    		StringBuilder builder = new StringBuilder();
    		int c = 0;
    		// Reads one char at a time; the BufferedReader buffers the stream, so each read() does
    		// not reach the file. InputStreamReader uses the platform default charset.
    		while ((c = reader.read()) != -1) {
    			builder.append((char) c);
    		}
    		final String jsonString = builder.toString();
    		// The text must be a JSON object with a "countries" array whose items have "name" and
    		// "states"; any absent key throws JSONException, after which rows already inserted
    		// stay and the rest are skipped.
    		final JSONObject wrapperObject = new JSONObject(jsonString);
    		final JSONArray array = wrapperObject.getJSONArray("countries");
    		
    		for (int i = 0; i < array.length(); i++) {
    			String countryName = array.getJSONObject(i).getString("name");
    			String states = array.getJSONObject(i).getString("states");
    			// States arrive as one pipe-separated string. For "X|Y" the loop inserts two rows,
    			// (country, X) and (country, Y); StringTokenizer skips empty tokens, so "X||Y"
    			// also yields two rows and an empty string yields none.
    			StringTokenizer tokenizer = new StringTokenizer(states, "|");
    			while (tokenizer.hasMoreTokens()) {
    				String state = tokenizer.nextToken();
    				ContentValues cvs = new ContentValues();
    				cvs.put("country", countryName);
    				cvs.put("state", state);
    				// No local transaction; on both calling paths the helper's own onCreate or
    				// onUpgrade transaction groups these inserts.
    				db.insert("country_states", null, cvs);
    			}
    		}
    		// Reached only after a full successful read and parse; the catch blocks print the
    		// stack trace and return.
    		reader.close();
    	} catch (IOException e) {
    		e.printStackTrace();
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
	}

	/**
	 * matches.tournament_serverId and test_matches.tournament_serverId refer to this table's
	 * server_id rather than _id. Created by onCreate and upgradeFromVersion2To3; the rounds column
	 * is present from creation, which is why upgradeFromVersion8to9 adds it only when absent.
	 */
	private void createTournamentsTable(SQLiteDatabase db) {
		db.execSQL("create table " + "tournaments" + "("
				+ "_id integer primary key autoincrement, " 
				+ "server_id integer default -1, "
				+ "name text not null, "
				+ "rounds integer default 1 "
				+ ");");		
	}

	/**
	 * Called by onCreate and upgradeFromVersion2To3, both of which therefore get every column in
	 * createTestMatchTableCmd at once.
	 */
	private void createTestMatchesTable(SQLiteDatabase db) {
		db.execSQL(createTestMatchTableCmd);
	}
	
	/**
	 * Same text as createBallsTable apart from the table name. Fresh installs and
	 * upgradeFromVersion2To3 use this helper, while upgradeFromVersion15to16 rebuilds test_balls
	 * with createBallsTable, so the two statements must stay identical for fresh and upgraded
	 * test_balls to match.
	 */
	private void createTestBallsTable(SQLiteDatabase db, String tableName) {
		db.execSQL("create table " + tableName + "("
				+ "_id integer primary key autoincrement, " 
				+ "over_id integer references overs(_id), "
				+ "match_id integer references matches(_id), "
				+ "marked integer default 0, " 
				+ "type integer, "
				+ "valid_for_batsman integer default 0, " 
				+ "valid_for_bowler integer default 0, "
				+ "bowlingteam_id integer references teams(_id), "
				+ "bowler_id integer references players(_id), " 
				+ "battingteam_id integer references teams(_id), "
				+ "striker_id integer references players(_id), "
				+ "runner_id integer references players(_id), " 
				+ "batsman_runs integer default 0, " 
				+ "batsman_four integer default 0, "
				+ "batsman_six integer default 0, " 
				+ "bowler_extra_runs integer default 0, "
				+ "total_runs integer default 0, " 
				+ "is_wicket integer default 0, "
				+ "wicket_of integer references players(_id) default -1, "
				+ "wicket_how integer default " + OutHow.getInt(OutHow.NOT_OUT) + ", " 
				+ "wicket_supporter_player integer references players(_id) default -1, "
				+ "isMock integer default 0, " 
				+ "syncDirty integer default 1, "
				+ "innings integer, "
				+ "wicket_supporter_player_2 integer references players(_id) default -1, "
				+ "ball_started_timestamp datetime default NULL, "
				+ "ball_ended_timestamp datetime default NULL"
				+ ");");		
	}

	/**
	 * Same columns as overs under another name. Created by onCreate and upgradeFromVersion2To3
	 * with every current column, so each later step that adds a test_overs column checks
	 * getTableColumns first.
	 */
	private void createTestOversTable(SQLiteDatabase db) {
		db.execSQL("create table " + "test_overs" + "(" 
				+ "_id integer primary key autoincrement, "
				+ "match_id integer references matches(_id), " 
				+ "innings integer default 1, "
				+ "team_id integer references teams(_id), "
				+ "bowler_id integer references players(_id), "
				+ "runs integer default 0, " 
				+ "bowler_runs integer default 0, "
				+ "extras integer default 0, " 
				+ "bowler_wickets integer default 0, "
				+ "other_wickets integer default 0, " 
				+ "valid_balls integer default 0, " 
				+ "complete integer default 0, " 
				+ "maiden integer default 0, " 
				+ "isMock integer default 0, " 
				+ "syncDirty integer default 1, " 
				+ "server_id integer default -1, "
				+ "multiBowler integer default 0, "
				+ "matchOverIndex integer, "
				+ "syncFlagTimestamp real, "
				+ "wides integer default 0, "
				+ "nos integer default 0, "
				+ "dots integer default 0 "
				+ ");");
	}

	/**
	 * Same columns as summary. Created by onCreate and upgradeFromVersion3to4 at the full current
	 * schema, hence the guards on test_summary in upgradeFromVersion14to15 and
	 * upgradeFromVersion15to16.
	 */
	private void createTestSummaryTable(SQLiteDatabase db) {
		db.execSQL("create table " + "test_summary" + "(" + "_id integer primary key autoincrement, "
				+ "match_id integer references matches(_id), " + "match_server_id integer default -1, " 
				+ "innings integer, "
				+ "batsman_or_bowler integer, " 
				+ "player_id integer references players(_id), "
				+ "player_server_id integer default -1, "
				+ "name text, " 
				+ "runs_taken int default 0, " 
				+ "balls_faced int default 0, " 
				+ "fours int default 0, "
				+ "sixs int default 0, " 
				+ "sr int default 0, " 
				+ "is_out int default 0, " 
				+ "outHow int default -1, " 
				+ "out_by integer default -1, "
				+ "out_by_server_id integer default -1, " 
				+ "out_supporter integer default -1, " 
				+ "out_supporter_server_id integer default -1, "
				+ "overs_thrown int default 0, " 
				+ "balls_thrown int default 0, " 
				+ "maidnens int default 0, "
				+ "runs_given int default 0, " 
				+ "extras_given int default 0, " 
				+ "wickets_taken int default 0, "
				+ "eco real default 0, "
				+ "wides int default 0, "
				+ "nos int default 0, "
				+ "dots int default 0, "
				+ "out_supporter_2 integer default -1, "
				+ "out_supporter_2_server_id integer default -1"
				+ ");");
	}

	/**
	 * Holds integer type and value pairs per match and innings; created by onCreate and
	 * upgradeFromVersion3to4.
	 */
	private void createMatchExtrasTable(SQLiteDatabase db) {
		db.execSQL("create table " + "match_extras" + "(" 
				+ "_id integer primary key autoincrement, "
				+ "match_id integer references matches(_id), "
				+ "innings integer, "
				+ "type integer, "
				+ "value integer" 
				+ ");");
	}

	/**
	 * upgradeFromVersion5to6 creates this table and fills it with type 0 rows from the old
	 * matches.user column. isFollowing is part of this statement, so when upgradeFromVersion7to8
	 * runs after it on the same device the column already exists and that step's ALTER fails into
	 * its catch block.
	 */
	private void createMatchUserTable(SQLiteDatabase db) {
		db.execSQL("create table " + "match_user" + "("
				+ "_id integer primary key autoincrement, "
				+ "match_id integer references matches(_id), " 
				+ "type integer, "
				+ "isFollowing integer default 0, " 
				+ "uid integer"
				+ ");");		
	}

	/**
	 * Links a player to a team within one match, with an integer type per row; created by onCreate
	 * and upgradeFromVersion6to7.
	 */
	private void createMatchPlayersTable(SQLiteDatabase db) {
		db.execSQL("create table " + "match_players" + "("
				+ "_id integer primary key autoincrement, "
				+ "type integer, "
				+ "match_id integer references matches(_id), " 
				+ "team_id integer references teams(_id), " 
				+ "player_id integer references players(_id)"
				+ ");");		
	}

	/**
	 * Integer key and value pairs per match with a type; created by onCreate and
	 * upgradeFromVersion9to10.
	 */
	private void createMatchRulesTable(SQLiteDatabase db) {
		db.execSQL("create table " + "match_rules" + "("
				+ "_id integer primary key autoincrement, "
				+ "type integer, "
				+ "match_id integer references matches(_id), " 
				+ "key integer, "
				+ "value integer"
				+ ");");		
	}

	/**
	 * The same statement is passed to dropColumn in upgradeFromVersion10to11 and is stored in
	 * createTeamPlayersMap, so the three must stay in step. One row per team and player pair;
	 * nothing here prevents a duplicate pair.
	 */
	private void createTeamPlayersTable(SQLiteDatabase db) {
		db.execSQL("create table " + "team_players" + "(" + "_id integer primary key autoincrement, "
				+ "team_id integer references " + "teams" + "(_id), " 
				+ "player_id integer references " + "players" + "(_id)" 
				+ ");");		
	}

	/**
	 * dl_table has no key or autoincrement column; each row holds an overs_remaining value and ten
	 * wickets_lost_N columns, N from 0 to 9. The rows below are inserted in descending
	 * overs_remaining order from 50 down to 0, and the table has no index, so a lookup by
	 * overs_remaining scans it.
	 */
	private void createDLTable(SQLiteDatabase db) {
		db.execSQL("create table " + "dl_table" + "("
		+ "overs_remaining real, "
		+ "wickets_lost_0 real, "
		+ "wickets_lost_1 real, "
		+ "wickets_lost_2 real, "
		+ "wickets_lost_3 real, "
		+ "wickets_lost_4 real, "
		+ "wickets_lost_5 real, "
		+ "wickets_lost_6 real, "
		+ "wickets_lost_7 real, "
		+ "wickets_lost_8 real, "
		+ "wickets_lost_9 real" + ")");		
		// Groups the fixed inserts so they are written together. During onCreate and onUpgrade
		// this transaction nests inside the helper's, so the data only reaches disk when the outer
		// transaction commits.
		db.beginTransaction();
		// Values are listed in the column order of the create statement above, since the inserts
		// name no columns; a column added to dl_table would break every one of these statements.
		db.execSQL("insert into dl_table values (50, 100, 93.4, 85.1, 74.9, 62.7, 49, 34.9, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (49.5, 99.8, 93.2, 85, 74.8, 62.7, 49, 34.9, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (49.4, 99.7, 93.1, 84.9, 74.7, 62.6, 48.9, 34.9, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (49.3, 99.5, 93, 84.8, 74.6, 62.6, 48.9, 34.9, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (49.2, 99.4, 92.8, 84.7, 74.6, 62.5, 48.9, 34.9, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (49.1, 99.2, 92.7, 84.6, 74.5, 62.5, 48.9, 34.9, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (49, 99.1, 92.6, 84.5, 74.4, 62.5, 48.9, 34.9, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (48.5, 98.9, 92.4, 84.4, 74.4, 62.4, 48.9, 34.9, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (48.4, 98.7, 92.3, 84.3, 74.3, 62.4, 48.8, 34.9, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (48.3, 98.6, 92.2, 84.2, 74.2, 62.3, 48.8, 34.9, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (48.2, 98.4, 92, 84, 74.1, 62.3, 48.8, 34.9, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (48.1, 98.2, 91.9, 83.9, 74.1, 62.2, 48.8, 34.9, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (48, 98.1, 91.7, 83.8, 74, 62.2, 48.8, 34.9, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (47.5, 97.9, 91.6, 83.7, 73.9, 62.2, 48.7, 34.9, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (47.4, 97.8, 91.5, 83.6, 73.8, 62.1, 48.7, 34.9, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (47.3, 97.6, 91.3, 83.5, 73.8, 62.1, 48.7, 34.9, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (47.2, 97.4, 91.2, 83.4, 73.7, 62, 48.7, 34.9, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (47.1, 97.3, 91, 83.3, 73.6, 62, 48.7, 34.9, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (47, 97.1, 90.9, 83.2, 73.5, 61.9, 48.6, 34.9, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (46.5, 96.9, 90.8, 83.1, 73.4, 61.9, 48.6, 34.9, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (46.4, 96.7, 90.6, 82.9, 73.4, 61.8, 48.6, 34.9, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (46.3, 96.6, 90.5, 82.8, 73.3, 61.8, 48.6, 34.8, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (46.2, 96.4, 90.3, 82.7, 73.2, 61.7, 48.6, 34.8, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (46.1, 96.2, 90.2, 82.6, 73.1, 61.7, 48.5, 34.8, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (46, 96.1, 90, 82.5, 73, 61.6, 48.5, 34.8, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (45.5, 95.9, 89.9, 82.4, 73, 61.6, 48.5, 34.8, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (45.4, 95.7, 89.7, 82.3, 72.9, 61.5, 48.5, 34.8, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (45.3, 95.5, 89.6, 82.1, 72.8, 61.5, 48.5, 34.8, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (45.2, 95.4, 89.4, 82, 72.7, 61.4, 48.4, 34.8, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (45.1, 95.2, 89.3, 81.9, 72.6, 61.4, 48.4, 34.8, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (45, 95, 89.1, 81.8, 72.5, 61.3, 48.4, 34.8, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (44.5, 94.8, 89, 81.7, 72.4, 61.3, 48.4, 34.8, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (44.4, 94.6, 88.8, 81.5, 72.4, 61.2, 48.3, 34.8, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (44.3, 94.5, 88.7, 81.4, 72.3, 61.2, 48.3, 34.8, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (44.2, 94.3, 88.5, 81.3, 72.2, 61.1, 48.3, 34.8, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (44.1, 94.1, 88.4, 81.2, 72.1, 61.1, 48.3, 34.8, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (44, 93.9, 88.2, 81, 72, 61, 48.3, 34.8, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (43.5, 93.7, 88.1, 80.9, 71.9, 61, 48.2, 34.8, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (43.4, 93.5, 87.9, 80.8, 71.8, 60.9, 48.2, 34.8, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (43.3, 93.4, 87.7, 80.7, 71.7, 60.8, 48.2, 34.7, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (43.2, 93.2, 87.6, 80.5, 71.6, 60.8, 48.1, 34.7, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (43.1, 93, 87.4, 80.4, 71.5, 60.7, 48.1, 34.7, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (43, 92.8, 87.3, 80.3, 71.4, 60.7, 48.1, 34.7, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (42.5, 92.6, 87.1, 80.1, 71.3, 60.6, 48.1, 34.7, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (42.4, 92.4, 86.9, 80, 71.3, 60.6, 48, 34.7, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (42.3, 92.2, 86.8, 79.9, 71.2, 60.5, 48, 34.7, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (42.2, 92, 86.6, 79.7, 71.1, 60.4, 48, 34.7, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (42.1, 91.8, 86.4, 79.6, 71, 60.4, 48, 34.7, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (42, 91.7, 86.3, 79.5, 70.9, 60.3, 47.9, 34.7, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (41.5, 91.5, 86.1, 79.3, 70.8, 60.3, 47.9, 34.7, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (41.4, 91.3, 85.9, 79.2, 70.7, 60.2, 47.9, 34.7, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (41.3, 91.1, 85.8, 79.1, 70.6, 60.1, 47.8, 34.7, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (41.2, 90.9, 85.6, 78.9, 70.5, 60.1, 47.8, 34.7, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (41.1, 90.7, 85.4, 78.8, 70.4, 60, 47.8, 34.6, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (41, 90.5, 85.3, 78.7, 70.3, 59.9, 47.8, 34.6, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (40.5, 90.3, 85.1, 78.5, 70.2, 59.9, 47.7, 34.6, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (40.4, 90.1, 84.9, 78.4, 70.1, 59.8, 47.7, 34.6, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (40.3, 89.9, 84.7, 78.2, 69.9, 59.7, 47.7, 34.6, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (40.2, 89.7, 84.6, 78.1, 69.8, 59.7, 47.6, 34.6, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (40.1, 89.5, 84.4, 77.9, 69.7, 59.6, 47.6, 34.6, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (40, 89.3, 84.2, 77.8, 69.6, 59.5, 47.6, 34.6, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (39.5, 89.1, 84, 77.7, 69.5, 59.5, 47.5, 34.6, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (39.4, 88.9, 83.9, 77.5, 69.4, 59.4, 47.5, 34.6, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (39.3, 88.6, 83.7, 77.4, 69.3, 59.3, 47.5, 34.6, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (39.2, 88.4, 83.5, 77.2, 69.2, 59.3, 47.4, 34.5, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (39.1, 88.2, 83.3, 77.1, 69.1, 59.2, 47.4, 34.5, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (39, 88, 83.1, 76.9, 69, 59.1, 47.4, 34.5, 22, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (38.5, 87.8, 83, 76.8, 68.9, 59, 47.3, 34.5, 21.9, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (38.4, 87.6, 82.8, 76.6, 68.7, 59, 47.3, 34.5, 21.9, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (38.3, 87.4, 82.6, 76.5, 68.6, 58.9, 47.3, 34.5, 21.9, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (38.2, 87.2, 82.4, 76.3, 68.5, 58.8, 47.2, 34.5, 21.9, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (38.1, 87, 82.2, 76.2, 68.4, 58.8, 47.2, 34.5, 21.9, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (38, 86.7, 82, 76, 68.3, 58.7, 47.1, 34.5, 21.9, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (37.5, 86.5, 81.8, 75.8, 68.2, 58.6, 47.1, 34.4, 21.9, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (37.4, 86.3, 81.6, 75.7, 68, 58.5, 47.1, 34.4, 21.9, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (37.3, 86.1, 81.5, 75.5, 67.9, 58.4, 47, 34.4, 21.9, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (37.2, 85.9, 81.3, 75.4, 67.8, 58.4, 47, 34.4, 21.9, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (37.1, 85.6, 81.1, 75.2, 67.7, 58.3, 46.9, 34.4, 21.9, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (37, 85.4, 80.9, 75, 67.6, 58.2, 46.9, 34.4, 21.9, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (36.5, 85.2, 80.7, 74.9, 67.4, 58.1, 46.9, 34.4, 21.9, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (36.4, 85, 80.5, 74.7, 67.3, 58, 46.8, 34.4, 21.9, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (36.3, 84.8, 80.3, 74.6, 67.2, 58, 46.8, 34.3, 21.9, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (36.2, 84.5, 80.1, 74.4, 67.1, 57.9, 46.7, 34.3, 21.9, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (36.1, 84.3, 79.9, 74.2, 66.9, 57.8, 46.7, 34.3, 21.9, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (36, 84.1, 79.7, 74.1, 66.8, 57.7, 46.6, 34.3, 21.9, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (35.5, 83.8, 79.5, 73.9, 66.7, 57.6, 46.6, 34.3, 21.9, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (35.4, 83.6, 79.3, 73.7, 66.6, 57.5, 46.6, 34.3, 21.9, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (35.3, 83.4, 79.1, 73.6, 66.4, 57.4, 46.5, 34.3, 21.9, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (35.2, 83.2, 78.9, 73.4, 66.3, 57.4, 46.5, 34.2, 21.9, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (35.1, 82.9, 78.7, 73.2, 66.2, 57.3, 46.4, 34.2, 21.9, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (35, 82.7, 78.5, 73, 66, 57.2, 46.4, 34.2, 21.9, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (34.5, 82.5, 78.3, 72.9, 65.9, 57.1, 46.3, 34.2, 21.9, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (34.4, 82.2, 78, 72.7, 65.8, 57, 46.3, 34.2, 21.9, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (34.3, 82, 77.8, 72.5, 65.6, 56.9, 46.2, 34.2, 21.9, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (34.2, 81.7, 77.6, 72.3, 65.5, 56.8, 46.2, 34.2, 21.9, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (34.1, 81.5, 77.4, 72.2, 65.3, 56.7, 46.1, 34.1, 21.9, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (34, 81.3, 77.2, 72, 65.2, 56.6, 46.1, 34.1, 21.9, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (33.5, 81, 77, 71.8, 65.1, 56.5, 46, 34.1, 21.9, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (33.4, 80.8, 76.8, 71.6, 64.9, 56.4, 46, 34.1, 21.9, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (33.3, 80.5, 76.6, 71.4, 64.8, 56.3, 45.9, 34.1, 21.9, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (33.2, 80.3, 76.3, 71.3, 64.6, 56.2, 45.9, 34, 21.9, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (33.1, 80, 76.1, 71.1, 64.5, 56.1, 45.8, 34, 21.9, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (33, 79.8, 75.9, 70.9, 64.4, 56, 45.8, 34, 21.9, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (32.5, 79.5, 75.7, 70.7, 64.2, 55.9, 45.7, 34, 21.9, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (32.4, 79.3, 75.5, 70.5, 64.1, 55.8, 45.7, 34, 21.9, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (32.3, 79, 75.2, 70.3, 63.9, 55.7, 45.6, 33.9, 21.9, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (32.2, 78.8, 75, 70.1, 63.8, 55.6, 45.5, 33.9, 21.9, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (32.1, 78.5, 74.8, 69.9, 63.6, 55.5, 45.5, 33.9, 21.9, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (32, 78.3, 74.6, 69.7, 63.5, 55.4, 45.4, 33.9, 21.9, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (31.5, 78, 74.3, 69.6, 63.3, 55.3, 45.4, 33.9, 21.9, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (31.4, 77.8, 74.1, 69.4, 63.2, 55.2, 45.3, 33.8, 21.9, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (31.3, 77.5, 73.9, 69.2, 63, 55.1, 45.2, 33.8, 21.9, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (31.2, 77.3, 73.6, 69, 62.8, 55, 45.2, 33.8, 21.9, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (31.1, 77, 73.4, 68.8, 62.7, 54.9, 45.1, 33.8, 21.9, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (31, 76.7, 73.2, 68.6, 62.5, 54.8, 45.1, 33.7, 21.9, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (30.5, 76.5, 72.9, 68.4, 62.4, 54.7, 45, 33.7, 21.9, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (30.4, 76.2, 72.7, 68.2, 62.2, 54.5, 44.9, 33.7, 21.9, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (30.3, 75.9, 72.5, 68, 62, 54.4, 44.9, 33.7, 21.8, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (30.2, 75.7, 72.2, 67.8, 61.9, 54.3, 44.8, 33.6, 21.8, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (30.1, 75.4, 72, 67.6, 61.7, 54.2, 44.7, 33.6, 21.8, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (30, 75.1, 71.8, 67.3, 61.6, 54.1, 44.7, 33.6, 21.8, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (29.5, 74.9, 71.5, 67.1, 61.4, 54, 44.6, 33.6, 21.8, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (29.4, 74.6, 71.3, 66.9, 61.2, 53.8, 44.5, 33.5, 21.8, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (29.3, 74.3, 71, 66.7, 61.1, 53.7, 44.4, 33.5, 21.8, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (29.2, 74.1, 70.8, 66.5, 60.9, 53.6, 44.4, 33.5, 21.8, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (29.1, 73.8, 70.5, 66.3, 60.7, 53.5, 44.3, 33.5, 21.8, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (29, 73.5, 70.3, 66.1, 60.5, 53.4, 44.2, 33.4, 21.8, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (28.5, 73.2, 70, 65.9, 60.4, 53.2, 44.2, 33.4, 21.8, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (28.4, 73, 69.8, 65.6, 60.2, 53.1, 44.1, 33.4, 21.8, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (28.3, 72.7, 69.5, 65.4, 60, 53, 44, 33.3, 21.8, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (28.2, 72.4, 69.3, 65.2, 59.8, 52.8, 43.9, 33.3, 21.8, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (28.1, 72.1, 69, 65, 59.7, 52.7, 43.9, 33.3, 21.8, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (28, 71.8, 68.8, 64.8, 59.5, 52.6, 43.8, 33.2, 21.8, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (27.5, 71.5, 68.5, 64.5, 59.3, 52.4, 43.7, 33.2, 21.8, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (27.4, 71.3, 68.2, 64.3, 59.1, 52.3, 43.6, 33.2, 21.8, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (27.3, 71, 68, 64.1, 58.9, 52.2, 43.5, 33.1, 21.8, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (27.2, 70.7, 67.7, 63.9, 58.7, 52, 43.4, 33.1, 21.8, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (27.1, 70.4, 67.5, 63.6, 58.5, 51.9, 43.4, 33.1, 21.7, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (27, 70.1, 67.2, 63.4, 58.4, 51.8, 43.3, 33, 21.7, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (26.5, 69.8, 66.9, 63.2, 58.2, 51.6, 43.2, 33, 21.7, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (26.4, 69.5, 66.7, 62.9, 58, 51.5, 43.1, 33, 21.7, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (26.3, 69.2, 66.4, 62.7, 57.8, 51.3, 43, 32.9, 21.7, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (26.2, 68.9, 66.1, 62.5, 57.6, 51.2, 42.9, 32.9, 21.7, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (26.1, 68.6, 65.9, 62.2, 57.4, 51.1, 42.8, 32.8, 21.7, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (26, 68.3, 65.6, 62, 57.2, 50.9, 42.8, 32.8, 21.7, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (25.5, 68, 65.3, 61.7, 57, 50.8, 42.7, 32.8, 21.7, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (25.4, 67.7, 65, 61.5, 56.8, 50.6, 42.6, 32.7, 21.7, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (25.3, 67.4, 64.8, 61.3, 56.6, 50.5, 42.5, 32.7, 21.7, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (25.2, 67.1, 64.5, 61, 56.4, 50.3, 42.4, 32.6, 21.7, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (25.1, 66.8, 64.2, 60.8, 56.2, 50.2, 42.3, 32.6, 21.7, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (25, 66.5, 63.9, 60.5, 56, 50, 42.2, 32.6, 21.6, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (24.5, 66.2, 63.6, 60.3, 55.8, 49.8, 42.1, 32.5, 21.6, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (24.4, 65.9, 63.3, 60, 55.6, 49.7, 42, 32.5, 21.6, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (24.3, 65.6, 63.1, 59.8, 55.4, 49.5, 41.9, 32.4, 21.6, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (24.2, 65.2, 62.8, 59.5, 55.2, 49.4, 41.8, 32.4, 21.6, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (24.1, 64.9, 62.5, 59.3, 54.9, 49.2, 41.7, 32.3, 21.6, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (24, 64.6, 62.2, 59, 54.7, 49, 41.6, 32.3, 21.6, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (23.5, 64.3, 61.9, 58.7, 54.5, 48.9, 41.5, 32.2, 21.6, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (23.4, 64, 61.6, 58.5, 54.3, 48.7, 41.4, 32.2, 21.6, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (23.3, 63.7, 61.3, 58.2, 54.1, 48.5, 41.2, 32.1, 21.6, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (23.2, 63.3, 61, 58, 53.8, 48.4, 41.1, 32.1, 21.5, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (23.1, 63, 60.7, 57.7, 53.6, 48.2, 41, 32, 21.5, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (23, 62.7, 60.4, 57.4, 53.4, 48, 40.9, 32, 21.5, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (22.5, 62.4, 60.1, 57.2, 53.2, 47.9, 40.8, 31.9, 21.5, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (22.4, 62, 59.8, 56.9, 52.9, 47.7, 40.7, 31.8, 21.5, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (22.3, 61.7, 59.5, 56.6, 52.7, 47.5, 40.6, 31.8, 21.5, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (22.2, 61.4, 59.2, 56.3, 52.5, 47.3, 40.4, 31.7, 21.5, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (22.1, 61, 58.9, 56.1, 52.3, 47.1, 40.3, 31.7, 21.4, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (22, 60.7, 58.6, 55.8, 52, 47, 40.2, 31.6, 21.4, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (21.5, 60.4, 58.3, 55.5, 51.8, 46.8, 40.1, 31.5, 21.4, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (21.4, 60, 58, 55.2, 51.5, 46.6, 40, 31.5, 21.4, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (21.3, 59.7, 57.7, 55, 51.3, 46.4, 39.8, 31.4, 21.4, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (21.2, 59.3, 57.3, 54.7, 51.1, 46.2, 39.7, 31.4, 21.4, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (21.1, 59, 57, 54.4, 50.8, 46, 39.6, 31.3, 21.3, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (21, 58.7, 56.7, 54.1, 50.6, 45.8, 39.4, 31.2, 21.3, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (20.5, 58.3, 56.4, 53.8, 50.3, 45.6, 39.3, 31.1, 21.3, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (20.4, 58, 56.1, 53.5, 50.1, 45.4, 39.2, 31.1, 21.3, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (20.3, 57.6, 55.7, 53.2, 49.8, 45.2, 39, 31, 21.3, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (20.2, 57.3, 55.4, 52.9, 49.6, 45, 38.9, 30.9, 21.2, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (20.1, 56.9, 55.1, 52.6, 49.3, 44.8, 38.8, 30.9, 21.2, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (20, 56.6, 54.8, 52.4, 49.1, 44.6, 38.6, 30.8, 21.2, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (19.5, 56.2, 54.4, 52.1, 48.8, 44.4, 38.5, 30.7, 21.2, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (19.4, 55.9, 54.1, 51.8, 48.6, 44.2, 38.3, 30.6, 21.2, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (19.3, 55.5, 53.8, 51.5, 48.3, 44, 38.2, 30.6, 21.1, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (19.2, 55.1, 53.4, 51.1, 48, 43.8, 38, 30.5, 21.1, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (19.1, 54.8, 53.1, 50.8, 47.8, 43.6, 37.9, 30.4, 21.1, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (19, 54.4, 52.8, 50.5, 47.5, 43.4, 37.7, 30.3, 21.1, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (18.5, 54.1, 52.4, 50.2, 47.2, 43.2, 37.6, 30.2, 21, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (18.4, 53.7, 52.1, 49.9, 47, 42.9, 37.4, 30.1, 21, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (18.3, 53.3, 51.7, 49.6, 46.7, 42.7, 37.3, 30, 21, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (18.2, 52.9, 51.4, 49.3, 46.4, 42.5, 37.1, 30, 21, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (18.1, 52.6, 51, 49, 46.1, 42.3, 36.9, 29.9, 20.9, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (18, 52.2, 50.7, 48.6, 45.9, 42, 36.8, 29.8, 20.9, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (17.5, 51.8, 50.3, 48.3, 45.6, 41.8, 36.6, 29.7, 20.9, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (17.4, 51.5, 50, 48, 45.3, 41.6, 36.4, 29.6, 20.8, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (17.3, 51.1, 49.6, 47.7, 45, 41.3, 36.3, 29.5, 20.8, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (17.2, 50.7, 49.3, 47.4, 44.7, 41.1, 36.1, 29.4, 20.8, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (17.1, 50.3, 48.9, 47, 44.4, 40.9, 35.9, 29.3, 20.7, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (17, 49.9, 48.5, 46.7, 44.1, 40.6, 35.8, 29.2, 20.7, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (16.5, 49.5, 48.2, 46.4, 43.8, 40.4, 35.6, 29.1, 20.7, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (16.4, 49.2, 47.8, 46, 43.6, 40.1, 35.4, 29, 20.6, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (16.3, 48.8, 47.5, 45.7, 43.3, 39.9, 35.2, 28.9, 20.6, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (16.2, 48.4, 47.1, 45.4, 43, 39.6, 35, 28.8, 20.5, 11.9, 4.7)");
		db.execSQL("insert into dl_table values (16.1, 48, 46.7, 45, 42.7, 39.4, 34.8, 28.6, 20.5, 11.8, 4.7)");
		db.execSQL("insert into dl_table values (16, 47.6, 46.3, 44.7, 42.3, 39.1, 34.7, 28.5, 20.5, 11.8, 4.7)");
		db.execSQL("insert into dl_table values (15.5, 47.2, 46, 44.3, 42, 38.9, 34.5, 28.4, 20.4, 11.8, 4.7)");
		db.execSQL("insert into dl_table values (15.4, 46.8, 45.6, 44, 41.7, 38.6, 34.3, 28.3, 20.4, 11.8, 4.7)");
		db.execSQL("insert into dl_table values (15.3, 46.4, 45.2, 43.6, 41.4, 38.4, 34.1, 28.2, 20.3, 11.8, 4.7)");
		db.execSQL("insert into dl_table values (15.2, 46, 44.8, 43.3, 41.1, 38.1, 33.9, 28.1, 20.3, 11.8, 4.7)");
		db.execSQL("insert into dl_table values (15.1, 45.6, 44.5, 42.9, 40.8, 37.8, 33.7, 27.9, 20.2, 11.8, 4.7)");
		db.execSQL("insert into dl_table values (15, 45.2, 44.1, 42.6, 40.5, 37.6, 33.5, 27.8, 20.2, 11.8, 4.7)");
		db.execSQL("insert into dl_table values (14.5, 44.8, 43.7, 42.2, 40.2, 37.3, 33.3, 27.7, 20.1, 11.8, 4.7)");
		db.execSQL("insert into dl_table values (14.4, 44.4, 43.3, 41.8, 39.8, 37, 33.1, 27.5, 20.1, 11.8, 4.7)");
		db.execSQL("insert into dl_table values (14.3, 44, 42.9, 41.5, 39.5, 36.8, 32.8, 27.4, 20, 11.8, 4.7)");
		db.execSQL("insert into dl_table values (14.2, 43.5, 42.5, 41.1, 39.2, 36.5, 32.6, 27.3, 20, 11.8, 4.7)");
		db.execSQL("insert into dl_table values (14.1, 43.1, 42.1, 40.8, 38.9, 36.2, 32.4, 27.1, 19.9, 11.8, 4.7)");
		db.execSQL("insert into dl_table values (14, 42.7, 41.7, 40.4, 38.5, 35.9, 32.2, 27, 19.9, 11.8, 4.7)");
		db.execSQL("insert into dl_table values (13.5, 42.3, 41.3, 40, 38.2, 35.6, 32, 26.9, 19.8, 11.8, 4.7)");
		db.execSQL("insert into dl_table values (13.4, 41.9, 40.9, 39.6, 37.9, 35.3, 31.8, 26.7, 19.7, 11.8, 4.7)");
		db.execSQL("insert into dl_table values (13.3, 41.5, 40.5, 39.3, 37.5, 35, 31.5, 26.6, 19.7, 11.7, 4.7)");
		db.execSQL("insert into dl_table values (13.2, 41, 40.1, 38.9, 37.2, 34.8, 31.3, 26.4, 19.6, 11.7, 4.7)");
		db.execSQL("insert into dl_table values (13.1, 40.6, 39.7, 38.5, 36.8, 34.5, 31.1, 26.3, 19.5, 11.7, 4.7)");
		db.execSQL("insert into dl_table values (13, 40.2, 39.3, 38.1, 36.5, 34.2, 30.8, 26.1, 19.5, 11.7, 4.7)");
		db.execSQL("insert into dl_table values (12.5, 39.8, 38.9, 37.7, 36.1, 33.9, 30.6, 25.9, 19.4, 11.7, 4.7)");
		db.execSQL("insert into dl_table values (12.4, 39.3, 38.5, 37.4, 35.8, 33.6, 30.4, 25.8, 19.3, 11.7, 4.7)");
		db.execSQL("insert into dl_table values (12.3, 38.9, 38.1, 37, 35.4, 33.2, 30.1, 25.6, 19.3, 11.7, 4.7)");
		db.execSQL("insert into dl_table values (12.2, 38.5, 37.7, 36.6, 35.1, 32.9, 29.9, 25.5, 19.2, 11.7, 4.7)");
		db.execSQL("insert into dl_table values (12.1, 38, 37.2, 36.2, 34.7, 32.6, 29.6, 25.3, 19.1, 11.6, 4.7)");
		db.execSQL("insert into dl_table values (12, 37.6, 36.8, 35.8, 34.3, 32.3, 29.4, 25.1, 19, 11.6, 4.7)");
		db.execSQL("insert into dl_table values (11.5, 37.1, 36.4, 35.4, 34, 32, 29.1, 24.9, 18.9, 11.6, 4.7)");
		db.execSQL("insert into dl_table values (11.4, 36.7, 36, 35, 33.6, 31.7, 28.8, 24.8, 18.9, 11.6, 4.7)");
		db.execSQL("insert into dl_table values (11.3, 36.2, 35.5, 34.6, 33.2, 31.3, 28.6, 24.6, 18.8, 11.6, 4.7)");
		db.execSQL("insert into dl_table values (11.2, 35.8, 35.1, 34.2, 32.9, 31, 28.3, 24.4, 18.7, 11.6, 4.7)");
		db.execSQL("insert into dl_table values (11.1, 35.3, 34.7, 33.8, 32.5, 30.7, 28, 24.2, 18.6, 11.5, 4.7)");
		db.execSQL("insert into dl_table values (11, 34.9, 34.2, 33.4, 32.1, 30.4, 27.8, 24, 18.5, 11.5, 4.7)");
		db.execSQL("insert into dl_table values (10.5, 34.4, 33.8, 32.9, 31.7, 30, 27.5, 23.8, 18.4, 11.5, 4.7)");
		db.execSQL("insert into dl_table values (10.4, 34, 33.4, 32.5, 31.4, 29.7, 27.2, 23.6, 18.3, 11.5, 4.7)");
		db.execSQL("insert into dl_table values (10.3, 33.5, 32.9, 32.1, 31, 29.3, 26.9, 23.4, 18.2, 11.5, 4.7)");
		db.execSQL("insert into dl_table values (10.2, 33.1, 32.5, 31.7, 30.6, 29, 26.6, 23.2, 18.1, 11.4, 4.7)");
		db.execSQL("insert into dl_table values (10.1, 32.6, 32, 31.3, 30.2, 28.6, 26.4, 23, 18, 11.4, 4.7)");
		db.execSQL("insert into dl_table values (10, 32.1, 31.6, 30.8, 29.8, 28.3, 26.1, 22.8, 17.9, 11.4, 4.7)");
		db.execSQL("insert into dl_table values (9.5, 31.7, 31.1, 30.4, 29.4, 27.9, 25.8, 22.6, 17.7, 11.4, 4.7)");
		db.execSQL("insert into dl_table values (9.4, 31.2, 30.7, 30, 29, 27.6, 25.5, 22.3, 17.6, 11.3, 4.7)");
		db.execSQL("insert into dl_table values (9.3, 30.7, 30.2, 29.6, 28.6, 27.2, 25.2, 22.1, 17.5, 11.3, 4.7)");
		db.execSQL("insert into dl_table values (9.2, 30.3, 29.8, 29.1, 28.2, 26.8, 24.9, 21.9, 17.4, 11.3, 4.7)");
		db.execSQL("insert into dl_table values (9.1, 29.8, 29.3, 28.7, 27.8, 26.5, 24.5, 21.7, 17.2, 11.2, 4.7)");
		db.execSQL("insert into dl_table values (9, 29.3, 28.9, 28.2, 27.4, 26.1, 24.2, 21.4, 17.1, 11.2, 4.7)");
		db.execSQL("insert into dl_table values (8.5, 28.8, 28.4, 27.8, 26.9, 25.7, 23.9, 21.2, 17, 11.1, 4.7)");
		db.execSQL("insert into dl_table values (8.4, 28.3, 27.9, 27.3, 26.5, 25.3, 23.6, 20.9, 16.8, 11.1, 4.7)");
		db.execSQL("insert into dl_table values (8.3, 27.9, 27.5, 26.9, 26.1, 25, 23.3, 20.7, 16.7, 11.1, 4.7)");
		db.execSQL("insert into dl_table values (8.2, 27.4, 27, 26.4, 25.7, 24.6, 22.9, 20.4, 16.5, 11, 4.7)");
		db.execSQL("insert into dl_table values (8.1, 26.9, 26.5, 26, 25.3, 24.2, 22.6, 20.2, 16.4, 11, 4.7)");
		db.execSQL("insert into dl_table values (8, 26.4, 26, 25.5, 24.8, 23.8, 22.3, 19.9, 16.2, 10.9, 4.7)");
		db.execSQL("insert into dl_table values (7.5, 25.9, 25.6, 25.1, 24.4, 23.4, 21.9, 19.6, 16, 10.9, 4.7)");
		db.execSQL("insert into dl_table values (7.4, 25.4, 25.1, 24.6, 24, 23, 21.6, 19.4, 15.9, 10.8, 4.7)");
		db.execSQL("insert into dl_table values (7.3, 24.9, 24.6, 24.1, 23.5, 22.6, 21.2, 19.1, 15.7, 10.7, 4.7)");
		db.execSQL("insert into dl_table values (7.2, 24.4, 24.1, 23.7, 23.1, 22.2, 20.9, 18.8, 15.5, 10.7, 4.7)");
		db.execSQL("insert into dl_table values (7.1, 23.9, 23.6, 23.2, 22.6, 21.8, 20.5, 18.5, 15.3, 10.6, 4.7)");
		db.execSQL("insert into dl_table values (7, 23.4, 23.1, 22.7, 22.2, 21.4, 20.1, 18.2, 15.2, 10.5, 4.7)");
		db.execSQL("insert into dl_table values (6.5, 22.9, 22.6, 22.3, 21.7, 20.9, 19.8, 17.9, 15, 10.5, 4.7)");
		db.execSQL("insert into dl_table values (6.4, 22.4, 22.1, 21.8, 21.3, 20.5, 19.4, 17.6, 14.8, 10.4, 4.7)");
		db.execSQL("insert into dl_table values (6.3, 21.9, 21.6, 21.3, 20.8, 20.1, 19, 17.3, 14.6, 10.3, 4.7)");
		db.execSQL("insert into dl_table values (6.2, 21.4, 21.1, 20.8, 20.3, 19.7, 18.6, 17, 14.4, 10.2, 4.7)");
		db.execSQL("insert into dl_table values (6.1, 20.8, 20.6, 20.3, 19.9, 19.2, 18.2, 16.7, 14.1, 10.1, 4.7)");
		db.execSQL("insert into dl_table values (6, 20.3, 20.1, 19.8, 19.4, 18.8, 17.8, 16.4, 13.9, 10.1, 4.6)");
		db.execSQL("insert into dl_table values (5.5, 19.8, 19.6, 19.3, 18.9, 18.3, 17.4, 16, 13.7, 10, 4.6)");
		db.execSQL("insert into dl_table values (5.4, 19.3, 19.1, 18.8, 18.5, 17.9, 17, 15.7, 13.5, 9.8, 4.6)");
		db.execSQL("insert into dl_table values (5.3, 18.8, 18.6, 18.3, 18, 17.4, 16.6, 15.4, 13.2, 9.7, 4.6)");
		db.execSQL("insert into dl_table values (5.2, 18.2, 18.1, 17.8, 17.5, 17, 16.2, 15, 13, 9.6, 4.6)");
		db.execSQL("insert into dl_table values (5.1, 17.7, 17.5, 17.3, 17, 16.5, 15.8, 14.7, 12.7, 9.5, 4.6)");
		db.execSQL("insert into dl_table values (5, 17.2, 17, 16.8, 16.5, 16.1, 15.4, 14.3, 12.5, 9.4, 4.6)");
		db.execSQL("insert into dl_table values (4.5, 16.6, 16.5, 16.3, 16, 15.6, 15, 13.9, 12.2, 9.2, 4.6)");
		db.execSQL("insert into dl_table values (4.4, 16.1, 16, 15.8, 15.5, 15.1, 14.5, 13.6, 11.9, 9.1, 4.6)");
		db.execSQL("insert into dl_table values (4.3, 15.6, 15.4, 15.3, 15, 14.7, 14.1, 13.2, 11.6, 8.9, 4.6)");
		db.execSQL("insert into dl_table values (4.2, 15, 14.9, 14.7, 14.5, 14.2, 13.6, 12.8, 11.3, 8.8, 4.5)");
		db.execSQL("insert into dl_table values (4.1, 14.5, 14.4, 14.2, 14, 13.7, 13.2, 12.4, 11, 8.6, 4.5)");
		db.execSQL("insert into dl_table values (4, 13.9, 13.8, 13.7, 13.5, 13.2, 12.7, 12, 10.7, 8.4, 4.5)");
		db.execSQL("insert into dl_table values (3.5, 13.4, 13.3, 13.2, 13, 12.7, 12.3, 11.6, 10.4, 8.3, 4.5)");
		db.execSQL("insert into dl_table values (3.4, 12.8, 12.7, 12.6, 12.5, 12.2, 11.8, 11.2, 10.1, 8.1, 4.4)");
		db.execSQL("insert into dl_table values (3.3, 12.3, 12.2, 12.1, 11.9, 11.7, 11.3, 10.8, 9.7, 7.9, 4.4)");
		db.execSQL("insert into dl_table values (3.2, 11.7, 11.6, 11.5, 11.4, 11.2, 10.9, 10.3, 9.4, 7.7, 4.3)");
		db.execSQL("insert into dl_table values (3.1, 11.1, 11.1, 11, 10.9, 10.7, 10.4, 9.9, 9, 7.4, 4.3)");
		db.execSQL("insert into dl_table values (3, 10.6, 10.5, 10.4, 10.3, 10.2, 9.9, 9.5, 8.7, 7.2, 4.2)");
		db.execSQL("insert into dl_table values (2.5, 10, 10, 9.9, 9.8, 9.6, 9.4, 9, 8.3, 6.9, 4.2)");
		db.execSQL("insert into dl_table values (2.4, 9.4, 9.4, 9.3, 9.3, 9.1, 8.9, 8.5, 7.9, 6.7, 4.1)");
		db.execSQL("insert into dl_table values (2.3, 8.9, 8.8, 8.8, 8.7, 8.6, 8.4, 8.1, 7.5, 6.4, 4)");
		db.execSQL("insert into dl_table values (2.2, 8.3, 8.3, 8.2, 8.2, 8, 7.9, 7.6, 7.1, 6.1, 3.9)");
		db.execSQL("insert into dl_table values (2.1, 7.7, 7.7, 7.7, 7.6, 7.5, 7.4, 7.1, 6.7, 5.8, 3.8)");
		db.execSQL("insert into dl_table values (2, 7.2, 7.1, 7.1, 7, 7, 6.8, 6.6, 6.2, 5.5, 3.7)");
		db.execSQL("insert into dl_table values (1.5, 6.6, 6.5, 6.5, 6.5, 6.4, 6.3, 6.1, 5.8, 5.1, 3.6)");
		db.execSQL("insert into dl_table values (1.4, 6, 6, 5.9, 5.9, 5.9, 5.8, 5.6, 5.3, 4.8, 3.4)");
		db.execSQL("insert into dl_table values (1.3, 5.4, 5.4, 5.4, 5.3, 5.3, 5.2, 5.1, 4.9, 4.4, 3.2)");
		db.execSQL("insert into dl_table values (1.2, 4.8, 4.8, 4.8, 4.8, 4.7, 4.7, 4.6, 4.4, 4, 3)");
		db.execSQL("insert into dl_table values (1.1, 4.2, 4.2, 4.2, 4.2, 4.2, 4.1, 4, 3.9, 3.6, 2.8)");
		db.execSQL("insert into dl_table values (1, 3.6, 3.6, 3.6, 3.6, 3.6, 3.5, 3.5, 3.4, 3.2, 2.5)");
		db.execSQL("insert into dl_table values (0.5, 3, 3, 3, 3, 3, 3, 2.9, 2.9, 2.7, 2.2)");
		db.execSQL("insert into dl_table values (0.4, 2.4, 2.4, 2.4, 2.4, 2.4, 2.4, 2.4, 2.3, 2.2, 1.9)");
		db.execSQL("insert into dl_table values (0.3, 1.8, 1.8, 1.8, 1.8, 1.8, 1.8, 1.8, 1.8, 1.7, 1.5)");
		db.execSQL("insert into dl_table values (0.2, 1.2, 1.2, 1.2, 1.2, 1.2, 1.2, 1.2, 1.2, 1.2, 1.1)");
		db.execSQL("insert into dl_table values (0.1, 0.6, 0.6, 0.6, 0.6, 0.6, 0.6, 0.6, 0.6, 0.6, 0.6)");
		// Last row holds 0 in every column.
		db.execSQL("insert into dl_table values (0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)");
		// Marks the nested transaction successful so endTransaction does not roll back the
		// inserts.
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * A row ties player_id to an integer designation_type for the pair entity_type and entity_id;
	 * nothing in the schema checks which table entity_id points to. Created by onCreate and
	 * upgradeFromVersion15to16.
	 */
	private void createOfficialsTable(SQLiteDatabase db) {
		db.execSQL("create table " + "officials" + "("
				+ "_id integer primary key autoincrement, " 
				+ "entity_type integer, " 
				+ "entity_id integer, "
				+ "designation_type integer, " 
				+ "player_id integer" 
				+ ");");
	}

	/**
	 * balls_meta_id is the primary key, while _id is a plain integer column, so several meta rows
	 * may hold the same _id. wagonX and wagonY default to 0. One more integer column is added
	 * afterwards by addReviewColumnInBallsMetaTable on both the fresh and the upgrade path.
	 */
	private void createBallsMetaTable(SQLiteDatabase db) {
		db.execSQL("create table " + "balls_meta" + "("
				+ "balls_meta_id integer primary key autoincrement, " 
				+ "_id integer, "
				+ "wagonX real default 0, "
				+ "wagonY real default 0, "
				+ "commentary text" 
				+ ");");
	}

	/********************* all the upgrade methods follow *******************/

	public void upgradeFromVersion1To2(SQLiteDatabase db) {
		// create the users table
		createUsersTable(db);
		// also store the logged in user in the userstable
		ContentValues cv = new ContentValues();
		// Requires the stored context to be RenrotoApplication. If the user is logged in, row 1
		// carries their email; row 0 was inserted a line earlier by createUsersTable.
		RenrotoApplication app = (RenrotoApplication) mContext;
		if (app.isLoggedIn()) {
			cv.put("_id", 1);
			cv.put("server_id", -1);
			cv.put("email", app.getUserEmail());
			db.insert("users", null, cv);
		}
		// reset the cv so that the mock items can be set to have their user id = 0 
		cv = new ContentValues();
		// This ContentValues sets user to 0, the users row created above, and is reused for the
		// players, teams and matches updates below, each limited to isMock=1 rows.
		cv.put("user", 0);
		// do the players table operations; first add a new column, and then set the 
		// user info for the existing mock items to missing user information
		db.execSQL("ALTER TABLE players ADD COLUMN user INT REFERENCES users");
		// Must follow the ALTER just above, since the user column it writes does not exist until
		// then.
		db.update("players", cv, "isMock=1", null);
		// now add the new priority column
		db.execSQL("ALTER TABLE players ADD COLUMN priority INT DEFAULT 2");
		// add the user column to the teams table
		db.execSQL("ALTER TABLE teams ADD COLUMN user INT REFERENCES users");
		// put the new player columns
		db.execSQL("ALTER TABLE teams ADD COLUMN player16 INT REFERENCES users");
		// upgradeFromVersion10to11 selects player1 through player25 from teams, so these columns
		// must be present when that step runs.
		db.execSQL("ALTER TABLE teams ADD COLUMN player17 INT REFERENCES users");
		db.execSQL("ALTER TABLE teams ADD COLUMN player18 INT REFERENCES users");
		db.execSQL("ALTER TABLE teams ADD COLUMN player19 INT REFERENCES users");
		db.execSQL("ALTER TABLE teams ADD COLUMN player20 INT REFERENCES users");
		db.execSQL("ALTER TABLE teams ADD COLUMN player21 INT REFERENCES users");
		db.execSQL("ALTER TABLE teams ADD COLUMN player22 INT REFERENCES users");
		db.execSQL("ALTER TABLE teams ADD COLUMN player23 INT REFERENCES users");
		db.execSQL("ALTER TABLE teams ADD COLUMN player24 INT REFERENCES users");
		db.execSQL("ALTER TABLE teams ADD COLUMN player25 INT REFERENCES users");
		db.execSQL("ALTER TABLE teams ADD COLUMN priority INT DEFAULT 2");
		// These columns match ones in createTeamsTable, so upgraded teams carry the same fields a
		// fresh install creates.
		db.execSQL("ALTER TABLE teams ADD COLUMN owner_serverId INT DEFAULT -1");
		db.execSQL("ALTER TABLE teams ADD COLUMN captain_serverId INT DEFAULT -1");
		// now set the user info for existing mock teams to missing user
		db.update("teams", cv, "isMock=1", null);
		// add the user column to the matches table
		db.execSQL("ALTER TABLE matches ADD COLUMN user INT REFERENCES users");
		// Mirrors columns in createMatchTableCmd; the isMock update that follows can only write
		// user after its ALTER has run.
		db.execSQL("ALTER TABLE matches ADD COLUMN teamA_owner_serverId INT DEFAULT -1");
		db.execSQL("ALTER TABLE matches ADD COLUMN teamA_captain_serverId INT DEFAULT -1");
		db.execSQL("ALTER TABLE matches ADD COLUMN teamB_owner_serverId INT DEFAULT -1");
		db.execSQL("ALTER TABLE matches ADD COLUMN teamB_captain_serverId INT DEFAULT -1");
		db.execSQL("ALTER TABLE matches ADD COLUMN tournamentOrganizer_serverId INT DEFAULT -1");
		// now set the user info for existing mock matches to missing user
		db.update("matches", cv, "isMock=1", null);
		// now add the list of countries and its states
		createCountryStatesTable(db);
	}

	/**
	 * Every ALTER here is unguarded because the tables touched were created before this step by
	 * older schemas; the tables created at the end use today's full definitions.
	 */
	public void upgradeFromVersion2To3(SQLiteDatabase db) {
		// add a started_locally column
		db.execSQL("ALTER TABLE matches ADD COLUMN started_locally INT DEFAULT 0");
		// add a extras_given column in 'summary'
		db.execSQL("ALTER TABLE summary ADD COLUMN extras_given INT DEFAULT 0");
		// add a phone number column in 'players'
		db.execSQL("ALTER TABLE players ADD COLUMN phone TEXT ");
		// add bowler_runs in 'overs'
		db.execSQL("ALTER TABLE overs ADD COLUMN bowler_runs INT DEFAULT 0");
		// create the tournaments table
		createTournamentsTable(db);
		// add column to summary
		db.execSQL("ALTER TABLE summary ADD COLUMN is_out INT DEFAULT 0 ");
		// Each dismissal column defaults to -1, matching the summary statement in onCreate.
		db.execSQL("ALTER TABLE summary ADD COLUMN outHow INT DEFAULT -1 ");
		db.execSQL("ALTER TABLE summary ADD COLUMN out_by INTEGER DEFAULT -1 ");
		db.execSQL("ALTER TABLE summary ADD COLUMN out_by_server_id INTEGER DEFAULT -1 ");
		db.execSQL("ALTER TABLE summary ADD COLUMN out_supporter INTEGER DEFAULT -1 ");
		db.execSQL("ALTER TABLE summary ADD COLUMN out_supporter_server_id INTEGER DEFAULT -1 ");
		// add column to matches
		db.execSQL("ALTER TABLE matches ADD COLUMN ballscomplete_firstinnings integer default 0 ");
		// Rows already in matches get 0 for both counts from the column default.
		db.execSQL("ALTER TABLE matches ADD COLUMN ballscomplete_secondinnings integer default 0 ");		
		// add column to overs
		db.execSQL("ALTER TABLE overs ADD COLUMN server_id integer default -1 ");		
		// create the test matches table
		createTestMatchesTable(db);		
		// create the test balls table
		createTestBallsTable(db, "test_balls");
		// create the test overs table
		createTestOversTable(db);
	}

	/**
	 * test_summary is created here at the full current schema, which is why later steps guard
	 * their test_summary ALTERs.
	 */
	private void upgradeFromVersion3to4(SQLiteDatabase db) {
		// creating the test summary table
		createTestSummaryTable(db);
		// add innings to balls
		db.execSQL("ALTER TABLE balls ADD COLUMN innings INTEGER ");
		// add innings to testballs. Here and below, a table that an earlier step built from
		// today's create command may already hold the column, so such columns are added only
		// when missing.
		if (!getTableColumns("test_balls", db).contains("innings"))
			db.execSQL("ALTER TABLE test_balls ADD COLUMN innings INTEGER ");
		// Backfills each ball's innings from the overs row its over_id points at. Example: a ball
		// with over_id 7, where overs row 7 has innings 2, gets innings 2; a ball whose over_id
		// matches no overs row gets NULL.
		db.execSQL("update balls set innings=(select innings from overs where _id=over_id)");
		// create the match_extras table
		createMatchExtrasTable(db);
	}

	/**
	 * IF EXISTS makes the drop a no-op when follow_matches is absent.
	 */
	private void upgradeFromVersion4to5(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + "follow_matches");
		// matches is unguarded here because it has not yet been rebuilt from createMatchTableCmd
		// at this step.
		db.execSQL("ALTER TABLE matches ADD COLUMN isFollow INTEGER DEFAULT 0");
		if (!getTableColumns("test_matches", db).contains("isFollow"))
			db.execSQL("ALTER TABLE test_matches ADD COLUMN isFollow INTEGER DEFAULT 0");
	}

	/**
	 * Order matters: the unguarded matches ALTERs run first, then the migration reads
	 * matches.user, and only then does dropColumn rebuild matches from createMatchTableCmd, which
	 * has no user column.
	 */
	private void upgradeFromVersion5to6(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE matches ADD COLUMN tournament_serverId REFERENCES tournaments(server_id) default -1");
		if (!getTableColumns("test_matches", db).contains("tournament_serverId"))
			db.execSQL("ALTER TABLE test_matches ADD COLUMN tournament_serverId REFERENCES tournaments(server_id) default -1");
		db.execSQL("ALTER TABLE matches ADD COLUMN loc_location TEXT");
		db.execSQL("ALTER TABLE matches ADD COLUMN loc_state TEXT");
		db.execSQL("ALTER TABLE matches ADD COLUMN loc_country TEXT");
		if (!getTableColumns("test_matches", db).contains("loc_location"))
			db.execSQL("ALTER TABLE test_matches ADD COLUMN loc_location TEXT");
		if (!getTableColumns("test_matches", db).contains("loc_state"))
			db.execSQL("ALTER TABLE test_matches ADD COLUMN loc_state TEXT");
		if (!getTableColumns("test_matches", db).contains("loc_country"))
			db.execSQL("ALTER TABLE test_matches ADD COLUMN loc_country TEXT");
		db.execSQL("ALTER TABLE matches ADD COLUMN metaFlags INTEGER DEFAULT 0");
		if (!getTableColumns("test_matches", db).contains("metaFlags"))
			db.execSQL("ALTER TABLE test_matches ADD COLUMN metaFlags INTEGER DEFAULT 0");
		db.execSQL("ALTER TABLE matches ADD COLUMN primaryScorerServerId INTEGER DEFAULT -1");
		if (!getTableColumns("test_matches", db).contains("primaryScorerServerId"))
			db.execSQL("ALTER TABLE test_matches ADD COLUMN primaryScorerServerId INTEGER DEFAULT -1");
		// create the match_user table
		createMatchUserTable(db);
		// migrate all 'user' info into the match_user table, and then drop the 'user' column from both tables
		migrateUserInfoToMatchUserTable(db);
		try {
			// Renames matches, recreates it from createMatchTableCmd and copies every old column
			// except user, so columns of the new text that the old table lacked start at their
			// defaults. The catch names java.sql.SQLException, the type dropColumn declares.
			dropColumn(db, createMatchTableCmd, "matches", new String[] { "user" });
			// createTestMatchTableCmd has no user column, so the rebuild copies every existing
			// test_matches column.
			dropColumn(db, createTestMatchTableCmd, "test_matches", new String[] { "user" });
		} catch (SQLException e) {
			Log.e(TAG, "DBManager: upgradeFromVersion5to6(): exception in dropping user columns", e);
		}
	}

	/**
	 * One match_user row per matches row, with type 0 and uid taken from that row's user column;
	 * no row is inserted for an empty matches table. Must run before dropColumn removes user.
	 */
	private void migrateUserInfoToMatchUserTable(SQLiteDatabase db) {
		Cursor c = db.query("matches", new String[] { "_id", "user" }, null, null, null, null, null);
		while (c.moveToNext()) {
			ContentValues cv = new ContentValues();
			cv.put("match_id", c.getInt(0));
			cv.put("type", 0);
			cv.put("uid", c.getInt(1));
			db.insert("match_user", null, cv);
		}
		// Closed after the loop; the cursor holds its result set until then.
		c.close();
	}

	/**
	 * balls is altered without a guard because no earlier step recreated it, while matches and
	 * test_matches were rebuilt from the shared strings in upgradeFromVersion5to6 and may already
	 * hold these columns.
	 */
	private void upgradeFromVersion6to7(SQLiteDatabase db) {
		createMatchPlayersTable(db);
		db.execSQL("ALTER TABLE balls ADD COLUMN wicket_supporter_player_2 INTEGER REFERENCES players(_id) DEFAULT -1");
		if (!getTableColumns("matches", db).contains("lastUpdated"))
			db.execSQL("ALTER TABLE matches ADD COLUMN lastUpdated INTEGER DEFAULT 0");
		if (!getTableColumns("test_matches", db).contains("lastUpdated"))
			db.execSQL("ALTER TABLE test_matches ADD COLUMN lastUpdated INTEGER DEFAULT 0");
		// add columns to store innings completion reasons
		if (!getTableColumns("matches", db).contains("innings1CompleteReason"))
			db.execSQL("ALTER TABLE matches ADD COLUMN innings1CompleteReason integer default 0");
		if (!getTableColumns("matches", db).contains("innings2CompleteReason"))
			db.execSQL("ALTER TABLE matches ADD COLUMN innings2CompleteReason integer default 0");
	}
	
	/**
	 * The failure case is expected when upgradeFromVersion5to6 created match_user in the same run,
	 * since that statement already includes isFollowing; the exception is logged and the chain
	 * continues.
	 */
	private void upgradeFromVersion7to8(SQLiteDatabase db) {
		try {
			db.execSQL("ALTER TABLE match_user ADD COLUMN isFollowing integer default 0 ");
		} catch (SQLiteException e) {
			Log.e(TAG, "DBManager: add column did not exist");
		}
	}	

	/**
	 * tournaments may come from createTournamentsTable and matches and test_matches from the
	 * shared strings, each already holding these columns, so every addition is guarded.
	 */
	private void upgradeFromVersion8to9(SQLiteDatabase db) {
		if (!getTableColumns("tournaments", db).contains("rounds"))
			db.execSQL("ALTER TABLE tournaments ADD COLUMN rounds integer default 1 ");
		if (!getTableColumns("matches", db).contains("tour_round"))
			db.execSQL("ALTER TABLE matches ADD COLUMN tour_round integer default 1 ");
		if (!getTableColumns("test_matches", db).contains("tour_round"))
			db.execSQL("ALTER TABLE test_matches ADD COLUMN tour_round integer default 1 ");
	}

	/**
	 * match_rules is new at this step on every upgrade path, so it is created without a check.
	 */
	private void upgradeFromVersion9to10(SQLiteDatabase db) {
		createMatchRulesTable(db);
	}

	/**
	 * Moves team membership out of the player1 to player25 columns of teams into one team_players
	 * row per filled slot, after adding the guarded test_matches columns and the multiBowler
	 * columns.
	 */
	private void upgradeFromVersion10to11(SQLiteDatabase db) {
		if (!getTableColumns("test_matches", db).contains("round1BattingTeamServerId"))
			db.execSQL("ALTER TABLE test_matches ADD COLUMN round1BattingTeamServerId integer default -1 ");
		if (!getTableColumns("test_matches", db).contains("round2BattingTeamServerId"))
			db.execSQL("ALTER TABLE test_matches ADD COLUMN round2BattingTeamServerId integer default -1 ");
		// overs has never been recreated, so this ALTER needs no guard.
		db.execSQL("ALTER TABLE overs ADD COLUMN multiBowler integer default 0");
		if (!getTableColumns("test_overs", db).contains("multiBowler"))
			db.execSQL("ALTER TABLE test_overs ADD COLUMN multiBowler integer default 0");
		// create the team_players table
		createTeamPlayersTable(db);
		// for all entries in the existing teams table, populate the team_players table
		Cursor c = db.rawQuery("select _id, player1, player2"
				+ ", player3, player4, player5"
				+ ", player6, player7, player8"
				+ ", player9, player10, player11"
				+ ", player12, player13, player14"
				+ ", player15, player16, player17"
				+ ", player18, player19, player20"
				+ ", player21, player22, player23"
				+ ", player24, player25"
				+ " from teams", null);
		// Groups the inserts; the cursor was opened before the transaction and is read inside it.
		db.beginTransaction();
		ContentValues cv = new ContentValues();
		while (c.moveToNext()) {
			// getInt suffices for team ids that fit in 32 bits; the value is widened to long
			// before it is stored.
			long teamId = c.getInt(0);
			// Inserts one row per playerN slot that holds a player. Empty slots are skipped.
			for (int i = 0; i < 25; i++) {
				// Offset by one because index 0 is _id: i = 0 reads player1 at index 1 and i = 24
				// reads player25 at index 25. A team with slots 1 and 3 filled yields two rows.
				if (c.isNull(i+1)) {
					continue;
				}
				cv.put("team_id", teamId);
				cv.put("player_id", c.getInt(i+1));
				db.insert("team_players", null, cv);
				// cv is reused for every insert, so it is cleared to keep values of one row from
				// leaking into the next.
				cv.clear();
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		// Closed after the transaction ends; the rows were already read.
		c.close();
		// rebuild the team_players table without the playerN columns
		try {
			// dropColumn reads the columns of team_players through getTableColumns, removes any of
			// the listed names from that list and copies the remaining ones into a table recreated
			// from this statement.
			dropColumn(db, "create table " + "team_players" + "(" + "_id integer primary key autoincrement, "
					+ "team_id integer references " + "teams" + "(_id), " 
					+ "player_id integer references " + "players" + "(_id)" 
					+ ");", "team_players", new String[] { "player1", "player2", "player3",
					"player4", "player5", "player6", "player7", "player8", "player9",
					"player10", "player11", "player12", "player13", "player14", "player15", 
					"player16", "player17", "player18", "player19", "player20", "player21", 
					"player22", "player23", "player24", "player25" });
		} catch (SQLException e) {
			// The exception is logged and the step ends without rethrowing, so the chain carries
			// on.
			Log.e(TAG, "DBManager: upgradeFromVersion10to11: caught SQLException: ", e);
		}
	}

	/**
	 * test_overs may have been created from today's text, so its additions are guarded; overs is
	 * not.
	 */
	private void upgradefromVersion11to12(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE overs ADD COLUMN matchOverIndex integer ");
		if (!getTableColumns("test_overs", db).contains("matchOverIndex"))
			db.execSQL("ALTER TABLE test_overs ADD COLUMN matchOverIndex integer ");
		db.execSQL("ALTER TABLE overs ADD COLUMN syncFlagTimestamp real ");
		if (!getTableColumns("test_overs", db).contains("syncFlagTimestamp"))
			db.execSQL("ALTER TABLE test_overs ADD COLUMN syncFlagTimestamp real ");
	}

	/**
	 * Every row of dl_table comes from createDLTable, so upgraded installs get the same rows as
	 * fresh ones.
	 */
	private void upgradefromVersion12to13(SQLiteDatabase db) {
		// create the DL table
		createDLTable(db);
	}

	/**
	 * summary and overs are altered unguarded because only onCreate creates them; test_overs may
	 * already have both columns.
	 */
	private void upgradefromVersion13to14(SQLiteDatabase db) {
		// add wides and no balls to match summary
		db.execSQL("ALTER TABLE summary ADD COLUMN wides int default 0");
		db.execSQL("ALTER TABLE summary ADD COLUMN nos int default 0");
		// add wides and no balls to overs
		db.execSQL("ALTER TABLE overs ADD COLUMN wides int default 0");
		db.execSQL("ALTER TABLE overs ADD COLUMN nos int default 0");
		// add wides and no balls to test overs
		if (!getTableColumns("test_overs", db).contains("wides"))
			db.execSQL("ALTER TABLE test_overs ADD COLUMN wides int default 0");
		if (!getTableColumns("test_overs", db).contains("nos"))
			db.execSQL("ALTER TABLE test_overs ADD COLUMN nos int default 0");
	}

	/**
	 * test_summary from upgradeFromVersion3to4 or onCreate may already include all three columns.
	 */
	private void upgradeFromVersion14to15(SQLiteDatabase db) {
		// add dots to match summary
		db.execSQL("ALTER TABLE summary ADD COLUMN dots int default 0");
		// add wides, no balls, dots to test summary
		if (!getTableColumns("test_summary", db).contains("wides"))
			db.execSQL("ALTER TABLE test_summary ADD COLUMN wides int default 0");
		if (!getTableColumns("test_summary", db).contains("nos"))
			db.execSQL("ALTER TABLE test_summary ADD COLUMN nos int default 0");
		if (!getTableColumns("test_summary", db).contains("dots"))
			db.execSQL("ALTER TABLE test_summary ADD COLUMN dots int default 0");
	}

	/**
	 * Copies balls and test_balls into tables rebuilt by createBallsTable, giving both the current
	 * column set in the current order, then adds summary columns and creates officials, all inside
	 * one transaction.
	 */
	private void upgradeFromVersion15to16(SQLiteDatabase db) {
		db.beginTransaction();
		// create balls_NEW; copy data from balls to balls_NEW; drop table balls; rename table balls_NEW
		createBallsTable(db, "balls_NEW");
		// copy all entries one-by-one
		Cursor c = db.query("balls", null, null, null, null, null, null);
		while (c.moveToNext()) {
			// Each old row is read by column position and written by name, keeping _id so over_id
			// and other references still point at the same balls.
			ContentValues cv = new ContentValues(c.getColumnCount());
			populateBallsTableMigrationCV(c, cv);
			db.insert("balls_NEW", null, cv);
		}
		c.close();
		// Drop then rename, so for a moment only balls_NEW exists; the enclosing transaction keeps
		// that state from being committed on its own.
		db.execSQL("DROP TABLE balls;");
		db.execSQL("ALTER TABLE " + "balls_NEW" + " RENAME TO " + "balls" + ";");
		// repeat for test_balls table
		createBallsTable(db, "test_balls_NEW");
		// The copy of test_balls is built by createBallsTable, not createTestBallsTable; both give
		// the same columns.
		c = db.query("test_balls", null, null, null, null, null, null);
		while (c.moveToNext()) {
			ContentValues cv = new ContentValues(c.getColumnCount());
			populateBallsTableMigrationCV(c, cv);
			db.insert("test_balls_NEW", null, cv);
		}
		c.close();
		db.execSQL("DROP TABLE test_balls;");
		db.execSQL("ALTER TABLE " + "test_balls_NEW" + " RENAME TO " + "test_balls" + ";");
		// add the new columns to the summary table
		db.execSQL("ALTER TABLE summary ADD COLUMN out_supporter_2" 
				+ " integer default -1");
		db.execSQL("ALTER TABLE summary ADD COLUMN out_supporter_2_server_id" 
				+ " integer default -1");
		// add the new columns to the test_summary table
		if (!getTableColumns("test_summary", db).contains("out_supporter_2"))
			db.execSQL("ALTER TABLE test_summary ADD COLUMN out_supporter_2" 
				+ " integer default -1");
		if (!getTableColumns("test_summary", db).contains("out_supporter_2_server_id"))
			db.execSQL("ALTER TABLE test_summary ADD COLUMN out_supporter_2_server_id" 
				+ " integer default -1");
		// add the officials table
		createOfficialsTable(db);
		// Ends the transaction begun at the top of this step; both table swaps and all ALTERs
		// commit together with the helper's outer transaction.
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * balls_meta is new on every upgrade path that reaches this step.
	 */
	private void upgradeFromVersion16to17(SQLiteDatabase db) {
		this.createBallsMetaTable(db);
	}
	
	private void upgradeFromVersion17to18(SQLiteDatabase db) {
		addGoogleIdColumnInPlayerTable(db);
	}

	/**
	 * Shared by onCreate and upgradeFromVersion17to18, so googleId has the same definition on both
	 * paths; running it on a players table that already holds googleId throws.
	 */
	private void addGoogleIdColumnInPlayerTable(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE players ADD COLUMN googleId text");
	}

	/**
	 * The same column is added by onCreate through the same method.
	 */
	private void upgradeFromVersion18to19(SQLiteDatabase db) {
		this.addReviewColumnInBallsMetaTable(db);
	}

	/**
	 * The column defaults to 0 for existing and new balls_meta rows.
	 */
	private void addReviewColumnInBallsMetaTable(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE balls_meta ADD COLUMN review INTEGER default 0");
	}
	
	private void upgradeFromVersion19To20(SQLiteDatabase db) {
		// Also present in createTeamsTable, which upgradeFromVersion20To21 uses to rebuild teams
		// right after this step.
		db.execSQL("ALTER TABLE teams ADD COLUMN short_name TEXT");
	}

	/**
	 * Rebuilds teams from createTeamsTable, copying only the fields set in
	 * populateTeamsTableMigrationCV, so any other column of the old teams table, including the
	 * playerN columns, is left behind when the old table is dropped.
	 */
	private void upgradeFromVersion20To21(SQLiteDatabase db) {
		db.beginTransaction();
		createTeamsTable(db, "teams_NEW");
		Cursor c = db.query("teams", null, null, null, null, null, null);
		while (c.moveToNext()) {
			ContentValues cv = new ContentValues(c.getColumnCount());
			// Keeps each _id, so team references in matches, balls, overs and team_players stay
			// valid after the rename.
			populateTeamsTableMigrationCV(c, cv);
			db.insert("teams_NEW", null, cv);
		}
		c.close();
		db.execSQL("DROP TABLE teams;");
		// The rename gives teams_NEW the name teams that every other table and query uses.
		db.execSQL("ALTER TABLE " + "teams_NEW" + " RENAME TO " + "teams" + ";");
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * Reads the old row by position and writes by name, so positions 0 to 16 must line up with the
	 * old teams columns in that order, with short_name expected at index 16. The order of put
	 * calls does not matter, since the insert uses column names.
	 */
	private void populateTeamsTableMigrationCV(Cursor c, ContentValues cv) {
		cv.put("_id", c.getInt(0));
		cv.put("server_id", c.getLong(1));
		cv.put("owner_serverId", c.getLong(2));
		cv.put("captain_serverId", c.getLong(3));
		cv.put("name", c.getString(4));
		cv.put("short_name", c.getString(16));
		cv.put("homeGround", c.getString(5));
		cv.put("location", c.getString(6));
		cv.put("state", c.getString(8));
		cv.put("country", c.getString(9));
		cv.put("typeOfTeam", c.getString(7));
		cv.put("isHomeTeam", c.getInt(10));
		cv.put("isAwayTeam", c.getInt(11));
		cv.put("syncDirty", c.getInt(13));
		cv.put("isMock", c.getInt(12));
		cv.put("user", c.getInt(14));
		cv.put("priority", c.getInt(15));
	}
	
	private void upgradeFromVersion21To22(SQLiteDatabase db) {
		// overs is altered without a guard because only onCreate creates it, and onCreate already
		// includes dots.
		db.execSQL("ALTER TABLE overs ADD COLUMN dots INTEGER default 0");
	}
	
	/**
	 * Positions 0 to 24 must match the old balls or test_balls column order, from _id at 0 through
	 * wicket_supporter_player_2 at 24; the two timestamp columns are not copied and stay NULL. Id
	 * columns are read with getLong and counts and flags with getInt.
	 */
	private void populateBallsTableMigrationCV(Cursor c, ContentValues cv) {
		cv.put("_id", c.getLong(0));
		cv.put("over_id", c.getLong(1));
		cv.put("match_id", c.getLong(2));
		cv.put("marked", c.getInt(3));
		cv.put("type", c.getInt(4));
		cv.put("valid_for_batsman", c.getInt(5));
		cv.put("valid_for_bowler", c.getInt(6));
		cv.put("bowlingteam_id", c.getLong(7));
		cv.put("bowler_id", c.getLong(8));
		cv.put("battingteam_id", c.getLong(9));
		cv.put("striker_id", c.getLong(10));
		cv.put("runner_id", c.getLong(11));
		cv.put("batsman_runs", c.getInt(12));
		cv.put("batsman_four", c.getInt(13));
		cv.put("batsman_six", c.getInt(14));
		cv.put("bowler_extra_runs", c.getInt(15));
		cv.put("total_runs", c.getInt(16));
		cv.put("is_wicket", c.getInt(17));
		cv.put("wicket_of", c.getInt(18));
		cv.put("wicket_how", c.getInt(19));
		cv.put("wicket_supporter_player", c.getLong(20));
		cv.put("isMock", c.getInt(21));
		cv.put("syncDirty", c.getInt(22));
		cv.put("innings", c.getInt(23));
		cv.put("wicket_supporter_player_2", c.getLong(24));
	}

	// utility method for dropping a column in sqlite3
	private void dropColumn(SQLiteDatabase db, String createTableCommand, String newTableName, String[] colsToRemove) throws SQLException {
		// Reads the current columns of the existing table; the list is an ArrayList, so removeAll
		// below can change it. removeAll drops every occurrence of a listed name, and names not
		// present are ignored.
		List<String> updatedTableColumns = getTableColumns(newTableName, db);

		// Remove the columns we don't want anymore from the table's list of columns
        updatedTableColumns.removeAll(Arrays.asList(colsToRemove));

        // Example: columns _id, server_id and user with user removed give the string
        // "_id,server_id", used both as the insert target list and the select list.
        String columnsSeperated = TextUtils.join(",", updatedTableColumns);

        // The old table becomes <name>_old, so createTableCommand must create a table named
        // newTableName, and no <name>_old table may already exist or the rename fails.
        db.execSQL("ALTER TABLE " + newTableName + " RENAME TO " + newTableName  + "_old;");

        // Creating the table on its new format (no redundant columns)
        db.execSQL(createTableCommand);

        // Populating the table with the data
        db.execSQL("INSERT INTO " + newTableName + "(" + columnsSeperated + ") SELECT " + columnsSeperated + " FROM "  + newTableName  + "_old;");
        // Dropped only after the copy has run, so a failed insert leaves the data in <name>_old.
        // Every kept column must exist in the new definition or the INSERT fails; new columns that
        // the old table lacked get their defaults.
        db.execSQL("DROP TABLE " + newTableName  + "_old;");
	}
	
	public List<String> getTableColumns(String tableName, SQLiteDatabase db) {
        ArrayList<String> columns = new ArrayList<String>();
        String cmd = "pragma table_info(" + tableName + ");";
        Cursor cur = db.rawQuery(cmd, null);

        // Looks up the "name" column by name rather than position, since table_info also returns
        // type, default and key details.
        while (cur.moveToNext()) {
            columns.add(cur.getString(cur.getColumnIndex("name")));
        }
        cur.close();

        // Returns a new mutable list on each call, so each guard sees the table as it stands after
        // earlier ALTERs in the same step.
        return columns;
    }				
}
