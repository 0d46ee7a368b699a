/*
 * Holds the app's shared constant values: build and login type codes, match settings, JSON keys,
 * POST parameter names, broadcast actions, intent and bundle keys, activity request codes,
 * shared-preference keys, sync result codes and server endpoint URLs. Most members are static
 * final, but the endpoint fields named URL_ that are built from a domain are plain static Strings,
 * set at class load to DOMAIN (or OVERLAY_DOMAIN) followed by a path. setDomains is the only
 * method: it uses reflection to swap the current domain prefix in every non-final URL_ field, and
 * only after that updates DOMAIN and OVERLAY_DOMAIN, so the URLs and the two domain fields stay in
 * step. Several keys in different groups share the same string value, so they are interchangeable
 * wherever they end up in the same map, bundle or request.
 */
package in.renroto.scorekeeper.utils;

/**
 * Every member is static, so values are read as Constants.X. Static initialisers run in
 * declaration order, which is why DOMAIN and OVERLAY_DOMAIN must stay above every URL_ field that
 * concatenates them; a field read before its initialiser has run is still null, and string
 * concatenation would then produce a URL starting with the text "null".
 */
public class Constants {

	/*
	 * BUILD TYPE options:
	 *    > BUILD_TYPE_LOCAL
	 *    > BUILD_TYPE_DEBUG
	 *    > BUILD_TYPE_RELEASE
	 */
	public static final int BUILD_TYPE_LOCAL = 1;
	/**
	 * The three build types are distinct ints from 1 to 3, and nothing in this class picks one of
	 * them, so the active build type is decided wherever these values are compared.
	 */
	public static final int BUILD_TYPE_DEBUG = 2;
	public static final int BUILD_TYPE_RELEASE = 3;
	/**
	 * SERVER_CHANGE_ENABLED is a compile-time constant, as are the other static final primitives
	 * and strings here. Java inlines such values into the classes that read them, so changing one
	 * means those classes must be recompiled too, not just this one.
	 */
	public static final boolean SERVER_CHANGE_ENABLED = false;
	
	/**
	 * A static final boolean, fixed at true, with no setter in this class.
	 */
	public static final boolean LOG_SAVE_ENABLED = true;
	
	
	/*
	 ***********************************************************
	 *              GENERAL VALUES
	 ***********************************************************/
	/*
	 *  Application related data
	 *  TAG: used for app logging
	 */
	public static final String TAG = "renroto";
	public static final String APP_INTERNAL_NAME = "renroto";
	/**
	 * DEBUG, DEBUG_URLS and mockDBEnabled are all hard-coded true. Because they are compile-time
	 * constants, code guarded by them cannot be switched at run time.
	 */
	public static final boolean DEBUG = true;
	public static final boolean DEBUG_URLS = true;
	public static final boolean mockDBEnabled = true;

	/*
	 ***********************************************************
	 *              OPERATIONS RELATED VALUES
	 ***********************************************************/
	/*
	 *  Login Values
	 */
	public static final int LOGGEDIN_RENROTO = 1;
	public static final int LOGGEDIN_FACEBOOK = 2;
	public static final int LOGGEDIN_FAKE = 3;
	public static final int LOGGEDIN_GOOGLE = 4;
	

	
	/**
	 * Details to load under a match:
	 *  1. Local: Load the info from the local DB
	 *  2. Load All: Load all match related information
	 */
	public static final int LOAD_LOCAL = 1;
	/**
	 * LOAD_LOCAL and LOAD_ALL are the two load modes listed in the comment above, as the ints 1
	 * and 2.
	 */
	public static final int LOAD_ALL = 2;
	
	/**
	 * Team, tournament and other listing related
	 */
	public static final int MIN_MEMBERS_PER_TEAM = 2;
	public static final int BATCH_SIZE = 10;
	
	
	/**
	 * Tournament & matches related
	 */
	public static final int DEFAULT_OVERS = 5;
	public static final int MIN_OVERS_FOR_SYNC = 2;
	public static final int MIN_DELAY_FOR_SYNC = 5000;		// 5 seconds
	/**
	 * 25000 is five times MIN_DELAY_FOR_SYNC, so turning on the wagon wheel raises the minimum gap
	 * from 5 seconds to 25.
	 */
	public static final int MIN_DELAY_FOR_SYNC_WAGON_WHEEL_ENABLE =  25000;		// 25 seconds
	/**
	 * MATCH_TYPE_ODI is 0, which is also Java's default for an int field that was never set, so a
	 * match type that was never assigned reads as ODI rather than as an error.
	 */
	public static final int MATCH_TYPE_ODI = 0;
	public static final int MATCH_TYPE_TEST = 1;
	/**
	 * The innings batting-team values 1 and 2 are the same numbers as INNINGS_1/2, ROUND_1/2 and
	 * OVERS_INNIGS1/2 further down, so a comparison across these groups compiles and can match by
	 * accident.
	 */
	public static final int FIRST_INNINGS_BATTING_TEAM=1;
	public static final int SECOND_INNINGS_BATTING_TEAM=2;

	/**
	 * POSTPARAM_MATCH_OVERS and POSTPARAM_MATCH_TIME share their strings with
	 * CHAUKAJSON_MATCHES_OVERS and CHAUKAJSON_MATCHES_TIME, so the request and response use the
	 * same key names.
	 */
	public static final String POSTPARAM_MATCH_OVERS = "overs";
	public static final String POSTPARAM_MATCH_TIME = "time";
	public static final String POSTPARAM_MATCH_SERVER_ID = "match_server_id";
	/**
	 * These two team keys are the same strings as CHAUKAJSON_MATCHES_TEAM_A_SERVERID and
	 * CHAUKAJSON_MATCHES_TEAM_B_SERVERID.
	 */
	public static final String POSTPARAM_MATCH_TEAM_A_SERVER_ID = "teamAserver_id";
	public static final String POSTPARAM_MATCH_TEAM_B_SERVER_ID = "teamBserver_id";
	
	/**
	 * POSTPARAM_SERVER_ID is "server_id", the same text as the many CHAUKAJSON_*_SERVER_ID keys
	 * for users, teams, players, overs and matches.
	 */
	public static final String POSTPARAM_EXCLUDE_IDS = "exclude_ids";
	public static final String POSTPARAM_PLAYER_SERVER_ID = "player_server_id";
	public static final String POSTPARAM_SERVER_ID = "server_id";
	public static final String POSTPARAM_REQUIRED_SIZE = "required_size";
	/**
	 * POSTPARAM_TOURNAMENT_SERVER_ID is "tournament_id", the same text as
	 * CHAUKAJSON_MATCHES_TOURNAMENT_ID and CHAUKAJSON_TOURNAMENTS_ID. POSTPARAM_TOURNAMENT_ROUND
	 * equals CHAUKAJSON_MATCHES_TOURNAMENT_ROUND.
	 */
	public static final String POSTPARAM_TOURNAMENT_SERVER_ID = "tournament_id";
	public static final String POSTPARAM_TOURNAMENT_ROUND = "tour_round";
	
	/**
	 * POSTPARAM_DELETE_MATCH_SERVER_ID has the same value as POSTPARAM_MATCH_SERVER_ID and
	 * CHAUKAJSON_MATCH_SERVER_ID_FOR_OVERSYNC, and POSTPARAM_DELETE_MATCH_TYPE equals
	 * CHAUKAJSON_MATCH_TYPE. Changing one of these constants does not change its twins.
	 */
	public static final String POSTPARAM_DELETE_MATCH_SERVER_ID = "match_server_id";
	public static final String POSTPARAM_DELETE_MATCH_TYPE = "match_type";
	
	
	/*
	 * Broadcast actions
	 */
	public static final String BROADCAST_MATCH_SERVER_ID_UPDATED = "action.matchServerIdUpdated";
	public static final String BROADCAST_OVER_SYNCED = "action.overSynced";
	public static final String BROADCAST_START_SYNC = "action.startSync";
	public static final String BROADCAST_TEAM_UPDATED = "action.teamUpdated";
	public static final String BROADCAST_TOSS_SAVED = "action.tossSaved";
	public static final String BROADCAST_TOURNAMENT_SELECTED = "action.touranmentSelected";
	
	
	/*
	 * All information related to the JSON end points and parameters
	 * are defined here. 
	 */
	public static String DOMAIN = "https://cricketapp.example/index.php/";
	public static final String DOMAIN_FROM_BUILD = "https://cricketapp.example/index.php/";
	
	/**
	 *  Overlay Urls:
	 */
	public static String OVERLAY_DOMAIN = "https://overlays.example/";
	public static final String OVERLAY_DOMAIN_FROM_BUILD = "https://overlays.example/";

	/**
	 * Points DOMAIN, OVERLAY_DOMAIN and every URL_* built from them at new addresses; null or ""
	 * gives the built-in one. An address ends in "/" and is followed directly by "api/...", so it
	 * holds any path prefix (DOMAIN_FROM_BUILD's is "index.php/"). The non-final URL_* fields are
	 * the ones built from a domain: each has DOMAIN's text swapped, URL_OVERLAY_SAVE OVERLAY_DOMAIN's.
	 */
	public static synchronized void setDomains(String domain, String overlayDomain) {
		// Null and empty are treated alike, so setDomains(null, null) puts every rewritten URL
		// back on the built-in addresses, whatever domain is current at the time.
		domain = domain == null || domain.isEmpty() ? DOMAIN_FROM_BUILD : domain;
		overlayDomain = overlayDomain == null || overlayDomain.isEmpty() ? OVERLAY_DOMAIN_FROM_BUILD : overlayDomain;
		try {
			// getFields returns public fields only, including inherited ones. Every field here is
			// public, so all URL_ fields are found. The array order is unspecified, which does not
			// matter because each field is rewritten on its own.
			for (java.lang.reflect.Field field : Constants.class.getFields()) {
				// Final URL_ fields such as URL_FBSEARCH and URL_RENROTO_HELP are skipped: they
				// are not built from a domain, and Field.set on a static final field throws
				// IllegalAccessException. Fields without the URL_ prefix, DOMAIN and
				// OVERLAY_DOMAIN among them, are handled by the assignments after the loop.
				if (!field.getName().startsWith("URL_") || java.lang.reflect.Modifier.isFinal(field.getModifiers())) continue;
				// Only this exact name is routed to the overlay address. Any other non-final URL_
				// field, including a new overlay endpoint or a renamed URL_OVERLAY_SAVE, would be
				// treated as DOMAIN-based and cut by DOMAIN's length.
				boolean overlay = field.getName().equals("URL_OVERLAY_SAVE");
				// The tail is cut by length, not by matching text, so each field must begin with
				// the current prefix. Example: with a 40-character DOMAIN and URL_LOGIN equal to
				// DOMAIN plus "api/app_controller/app_login", substring(40) leaves
				// "api/app_controller/app_login". A field whose value is shorter than the prefix
				// throws StringIndexOutOfBoundsException, which the catch below does not cover.
				String tail = ((String) field.get(null)).substring((overlay ? OVERLAY_DOMAIN : DOMAIN).length());
				// A static field takes a null receiver in Field.set. Calling again with the domain
				// already in place rebuilds the same value, because the old and new prefixes have
				// equal length.
				field.set(null, (overlay ? overlayDomain : domain) + tail);
			}
		} catch (IllegalAccessException e) {
			// The checked exception is wrapped in an unchecked one, so callers need no throws
			// clause. If it is thrown part-way through, fields already rewritten carry the new
			// prefix while DOMAIN still holds the old one.
			throw new IllegalStateException(e);
		}
		// The domain fields are assigned only after the loop, because the substring step measures
		// the old prefix from DOMAIN and OVERLAY_DOMAIN. Assigning first would cut by the new
		// length: going from a 40- to a 30-character domain would leave ten characters of the old
		// prefix at the front of every tail.
		DOMAIN = domain;
		OVERLAY_DOMAIN = overlayDomain;
	}

	
	/**
	 * Like every DOMAIN-based endpoint below, this one is non-final so setDomains can rewrite it.
	 * A URL read into another variable before setDomains runs keeps the old domain, because Java
	 * strings are immutable and setDomains replaces only the field.
	 */
	public static String URL_REGISTERATION = DOMAIN + "api/app_controller/app_new_user_registration";
	public static final String POSTPARAM_REGISTERATION_FIRSTNAME = "first_name";
	public static final String POSTPARAM_REGISTERATION_LASTNAME = "last_name";
	public static final String POSTPARAM_REGISTERATION_USERNAME = "username";
	/**
	 * REGISTER_PASSWORD_MIN_LENGTH is a character count, 5, declared next to the registration keys
	 * with no check of its own in this class.
	 */
	public static final int REGISTER_PASSWORD_MIN_LENGTH = 5;


	public static String URL_LOGIN = DOMAIN + "api/app_controller/app_login";
	/**
	 * POSTPARAM_USERNAME is "email_address", the same string as CHAUKAJSON_USER_EMAIL, so the
	 * login request and the user reply share that key name even though the constant names differ.
	 */
	public static final String POSTPARAM_USERNAME = "email_address";
	public static final String POSTPARAM_PASSWORD = "password";
	public static String URL_LOGOUT = DOMAIN + "api/app_controller/app_logout";
	public static final String POSTPARAM_AUTHTOKEN = "auth_token";
	
	/**
	 * The user keys reuse values found in the team and player groups ("server_id", "first_name",
	 * "last_name"), so one JSON object level cannot hold, for example, both a user's and a
	 * player's server_id.
	 */
	public static final String CHAUKAJSON_USER_SERVER_ID = "server_id";
	public static final String CHAUKAJSON_USER_FIRST_NAME = "first_name";
	public static final String CHAUKAJSON_USER_LAST_NAME = "last_name";
	public static final String CHAUKAJSON_USER_EMAIL = "email_address";
	public static final String CHAUKAJSON_USER_LOCATION = "location";
	public static final String CHAUKAJSON_USER_FB_ID = "fb_uid";
	public static final String CHAUKAJSON_USER_GOOGLE_ID = "google_uid";
	

	public static String URL_GET_MONTHS = DOMAIN + "api/app_controller/getMonths";
	/**
	 * CHAUKAJSON_MATCHMONTHS and POSTPARAM_REQUIRED_MONTH below are both "months", so one key name
	 * serves both directions.
	 */
	public static final String CHAUKAJSON_MATCHMONTHS = "months";

	
	public static String URL_GET_MATCHES_IN_MONTH = DOMAIN + "api/app_controller/getMatchesInMonth2";
	public static final String CHAUKAJSON_MATCHES_ARRAY = "matches";
	public static final String POSTPARAM_REQUIRED_MONTH = "months";
	/**
	 * CHAUKAJSON_STATUS is the key, while CHAUKAJSON_STATUS_FAILED (-1) and
	 * CHAUKAJSON_STATUS_SUCCESS (1) are int values for it;
	 * CHAUKAJSON_STATUS_TOSS_INFO_CANNOT_SAVE_WHILE_OVER_DATA_PRESENT (2) is a third value. The
	 * two match-list status keys are also "status", unlike CHAUKAJSON_MATCHES_MATCH_STATUS, which
	 * is "match_status".
	 */
	public static final String CHAUKAJSON_STATUS = "status";
	public static final String CHAUKAJSON_MATCHES_MATCH_STATUS_FORMATCHLIST = "status";
	public static final int CHAUKAJSON_STATUS_FAILED = -1;
	public static final int CHAUKAJSON_STATUS_SUCCESS = 1;
	public static final String CHAUKAJSON_FAIL_REASON = "reason";
	public static final String CHAUKAJSON_MATCHES_TOSSWONBY = "tossWonBy";
	public static final String CHAUKAJSON_MATCHES_TOURNAMENT_ID = "tournament_id";
	public static final String CHAUKAJSON_MATCHES_GROUND = "ground";
	public static final String CHAUKAJSON_MATCHES_CHOSETO = "choseTo";
	public static final String CHAUKAJSON_MATCHES_TEAM_A_SERVERID = "teamAserver_id";
	public static final String CHAUKAJSON_MATCHES_TEAM_B_SERVERID = "teamBserver_id";
	/**
	 * The team name keys "teamA" and "teamB" have the same text as POSTPARAM_SEARCHMATCH_TEAM_1_ID
	 * and POSTPARAM_SEARCHMATCH_TEAM_2_ID further down, even though those constants name ids.
	 */
	public static final String CHAUKAJSON_MATCHES_TEAM_A_NAME = "teamA";
	public static final String CHAUKAJSON_MATCHES_TEAM_B_NAME = "teamB";
	public static final String CHAUKAJSON_MATCHES_TIME = "time";
	public static final String CHAUKAJSON_MATCHES_SERVER_ID = "server_id";
	public static final String CHAUKAJSON_MATCHES_MATCHWONBY = "wonby";
	public static final String CHAUKAJSON_MATCHES_ELECTED_TO = "elected_to";
	public static final String CHAUKAJSON_MATCHES_TOSS_WON_BY_TEAM_ID = "toss_won_by_team_id";
	public static final String CHAUKAJSON_MATCHES_MATCH_WON_BY_TEAM_ID = "match_won_by_team_id";
	public static final String CHAUKAJSON_MATCHES_TIED = "tied";
	public static final String CHAUKAJSON_MATCHES_OVERS = "overs";
	public static final String CHAUKAJSON_MATCHES_BATTING_TEAM_JOBJECT = "batting_team";
	public static final String CHAUKAJSON_MATCHES_BOWLING_TEAM_JOBJECT = "bowling_team";
	/**
	 * Batting and bowling team ids use "battingTeam_id" and "bowlingTeam_id", which are separate
	 * from the ball-level "battingteam_id" and "bowlingteam_id". JSON keys are case-sensitive, so
	 * the two spellings never match each other.
	 */
	public static final String CHAUKAJSON_BATTING_TEAM_SERVER_ID = "battingTeam_id";
	public static final String CHAUKAJSON_BOWLING_TEAM_SERVER_ID = "bowlingTeam_id";
	/**
	 * Round batting-team keys come in exactly two, one for each of ROUND_1 and ROUND_2. A third
	 * batting team has its own key, CHAUKAJSON_MATCHES_THIRD_BATTING_TEAM_ID.
	 */
	public static final String CHAUKAJSON_MATCHES_ROUND_1_BATTING_TEAM_SERVER_ID = "round1BattingTeamId";
	public static final String CHAUKAJSON_MATCHES_ROUND_2_BATTING_TEAM_SERVER_ID = "round2BattingTeamId";
	

	/**
	 * The team keys "server_id" and "name" are shared with the player and tournament groups, so a
	 * team object and a player object read their ids under the same key.
	 */
	public static String URL_GET_HOME_TEAMS = DOMAIN + "api/app_controller/getHomeTeams2";
	public static final String CHAUKAJSON_TEAMSARRAY = "teams";
	public static final String CHAUKAJSON_TEAM_SERVER_ID = "server_id";
	public static final String CHAUKAJSON_TEAM_NAME = "name";
	public static final String CHAUKAJSON_TEAM_LOCATION = "location";
	public static final String CHAUKAJSON_TEAM_LOCATION_COUNTRY = "country";
	public static final String CHAUKAJSON_TEAM_LOCATION_STATE = "state";
	
	/**
	 * The four search endpoints share POSTPARAM_SEARCH_KEY as the query parameter name in this
	 * class; their results sit under CHAUKAJSON_TEAMSARRAY, CHAUKAJSON_PLAYERSARRAY and the
	 * tournament keys.
	 */
	public static String URL_SEARCH_TEAMS = DOMAIN + "api/app_controller/searchTeams";	// API for getting the teams
	public static final String POSTPARAM_SEARCH_KEY = "key";
	
	public static String URL_SEARCH_PLAYERS = DOMAIN + "api/app_controller/searchPlayers";	// API for getting the players
	public static final String CHAUKAJSON_PLAYERSARRAY = "players";
	
	public static String URL_SEARCH_TOURNAMENTS = DOMAIN + "api/app_controller/searchTournaments";
	public static final String CHAUKAJSON_TOURNAMENTS_ARRAY = "tournaments";
	/**
	 * CHAUKAJSON_TOURNAMENTS_ARRAY and CHAUKAJSON_TOURNAMENTS_MAP are different keys, so an array
	 * form and a map form of the tournaments can travel in the same object.
	 */
	public static final String CHAUKAJSON_TOURNAMENTS_MAP = "tournaments_map";
	
	public static String URL_SEARCH_MATCHES = DOMAIN + "api/app_controller/searchMatches";
	
	
	public static String URL_GET_ALL_TEAM_DATA = DOMAIN + "api/app_controller/getAllTeamData";
	public static final String POSTPARAM_TEAM_SERVER_ID = "team_server_id"; 
	public static final String CHAUKAJSON_TEAM = "team"; 
	
	
	/**
	 * The two batch endpoints sit next to POSTPARAM_LAST_ID and the batch reply keys.
	 * CHAUKAJSON_BATCH_SIZE is "size", the same text as POSTPARAM_SIZE and CHAUKAJSON_SIZE.
	 */
	public static String URL_GET_LIST_OF_TEAMS_BATCH_2 = DOMAIN + "api/app_controller/getListOfTeamsBatch2";
	public static String URL_GET_LIST_OF_PLAYERS_BATCH_2 = DOMAIN + "api/app_controller/getListOfPlayersBatch2";
	public static final String POSTPARAM_LAST_ID = "last_id";
	public static final String CHAUKAJSON_BATCH_SIZE = "size"; 
	public static final String CHAUKAJSON_BATCH_REMAINING = "remaining";
	
	
	/**
	 * POSTPARAM_TEAM_IDS ("ids") and CHAUKAJSON_EXISTING ("existing") are defined only here, next
	 * to this endpoint.
	 */
	public static String URL_GET_TEAMS_WITH_IDS = DOMAIN + "api/app_controller/getTeamsWithIds";
	public static final String POSTPARAM_TEAM_IDS = "ids";
	public static final String CHAUKAJSON_EXISTING = "existing";
	

	public static String URL_GET_TOURNAMENT = DOMAIN + "api/app_controller/getTournamentWithId";
	public static final String CHAUKAJSON_TOURNAMENT = "tournament";
	public static final String CHAUKAJSON_TOURNAMENTS_SERVER_ID = "server_id";
	public static final String CHAUKAJSON_TOURNAMENTS_NAME = "name";
	public static final String CHAUKAJSON_TOURNAMENTS_ID = "tournament_id";
	public static final String CHAUKAJSON_TOURNAMENTS_ROUNDS = "rounds";
	
	
	public static String URL_GET_PLAYER = DOMAIN + "api/app_controller/getPlayerWithId";
	public static final String CHAUKAJSON_PLAYER = "player";
	/**
	 * CHAUKAJSON_PLAYER_SERVER_ID and CHAUKAJSON_PLAYER_SERVER_IDS_AFTERSYNC differ only by a
	 * trailing "s" ("server_id" against "server_ids"), so one id and a list of ids can sit in the
	 * same object.
	 */
	public static final String CHAUKAJSON_PLAYER_SERVER_ID = "server_id";
	public static final String CHAUKAJSON_PLAYER_SERVER_IDS_AFTERSYNC = "server_ids";
	public static final String CHAUKAJSON_PLAYER_FIRST_NAME = "first_name";
	public static final String CHAUKAJSON_PLAYER_SECOND_NAME = "second_name";
	public static final String CHAUKAJSON_PLAYER_LAST_NAME = "last_name";
	public static final String CHAUKAJSON_PLAYER_FB_ID = "fb_id";
	public static final String CHAUKAJSON_PLAYER_EMAIL = "email";
	public static final String CHAUKAJSON_PLAYER_PASSWORD = "password";
	public static final String CHAUKAJSON_PLAYER_PHONENUMBER = "phone_number";
	public static final String CHAUKAJSON_PLAYER_TYPE = "type";
	public static final String CHAUKAJSON_PLAYER_MATCHES = "matches";
	public static final String CHAUKAJSON_PLAYER_OVERS = "overs";
	public static final String CHAUKAJSON_PLAYER_MAIDENS = "maidens";
	/**
	 * CHAUKAJSON_PLAYER_RUNS_GIVEN is "runs" for bowling, while runs scored use "runs_taken";
	 * "runs" is also the over-level runs key, and "extras", "wides", "nos" and "dots" likewise
	 * repeat the over and match keys.
	 */
	public static final String CHAUKAJSON_PLAYER_RUNS_GIVEN = "runs";
	public static final String CHAUKAJSON_PLAYER_WICKETS = "wickets";
	public static final String CHAUKAJSON_PLAYER_ECONOMY = "eco";
	public static final String CHAUKAJSON_PLAYER_DOTS_THROWN = "dots_thrown";
	public static final String CHAUKAJSON_PLAYER_EXTRAS_GIVEN = "extras";
	public static final String CHAUKAJSON_PLAYER_THROWS = "throws";
	public static final String CHAUKAJSON_PLAYER_BALLS_FACED = "balls_faced";
	public static final String CHAUKAJSON_PLAYER_RUNSTAKEN = "runs_taken";
	public static final String CHAUKAJSON_PLAYER_SIXS = "sixs";
	public static final String CHAUKAJSON_PLAYER_FOURS = "fours";
	public static final String CHAUKAJSON_PLAYER_DOT_BALLS = "dots";
	public static final String CHAUKAJSON_PLAYER_NOS = "nos";
	public static final String CHAUKAJSON_PLAYER_WIDES = "wides";
	public static final String CHAUKAJSON_PLAYER_CATCHES = "catches";
	/**
	 * CHAUKAJSON_PLAYER_OUT_STATUS is "Status" with a capital S. Since JSON keys are
	 * case-sensitive, it never collides with the lower-case "status" keys above.
	 */
	public static final String CHAUKAJSON_PLAYER_OUT_STATUS = "Status";
	public static final String CHAUKAJSON_PLAYER_STRIKE_RATE = "SR";
	public static final String CHAUKAJSON_PLAYER_BATSMAN_OUT_BOWLER_SERVER_ID = "out_by_bowler";
	public static final String CHAUKAJSON_PLAYER_BATSMAN_OUT_SUPPORTER_SERVER_ID = "out_supporter";
	public static final String CHAUKAJSON_PLAYER_BATSMAN_OUT_SUPPORTER_2_SERVER_ID = "out_supporter_2";
	
	
	/**
	 * Most match endpoints come in pairs, one for MATCH_TYPE_ODI and one with "Test" in the name;
	 * the two members of each pair differ only in their path.
	 */
	public static String URL_GET_MATCH_SUMMARY = DOMAIN + "api/app_controller/getMatchSummary";
	public static String URL_GET_TEST_MATCH_SUMMARY = DOMAIN + "api/app_controller/getTestMatchSummary";

	/**
	 * Unlike the int sync delays, this timeout is a long literal (10000L), so it can be passed
	 * where a long is expected without widening.
	 */
	public static final long DEFAULT_LIVE_SCORECARD_REFRESH_TIMEOUT = 10000L;
	
	
	
	public static String URL_POST_FB_LOGIN_DETAILS = DOMAIN + "api/app_data_insert/facebook_login_insert_data";
	/**
	 * POSTPARAM_JSON and CHAUKAJSON_JSON hold the same text, "json", and INTENTDATA_JSON below
	 * does too, though each belongs to a different channel.
	 */
	public static final String POSTPARAM_JSON = "json";
	public static final String CHAUKAJSON_JSON = "json";
	public static final String CHAUKAJSON_AUTHTOKEN = "auth_token";
	public static final String CHAUKAJSON_FB_BIRTHDAY = "birthday_date";
	public static final String CHAUKAJSON_FB_FIRST_NAME = "first_name";
	/**
	 * The login id keys for both Facebook and Google are the bare "id", the same as FBJSON_ID and
	 * FBJSON_PAGE_ID.
	 */
	public static final String CHAUKAJSON_FB_ID_FOR_LOGIN = "id";
	public static final String CHAUKAJSON_FB_EMAIL = "email";
	public static final String CHAUKAJSON_FB_LAST_NAME = "last_name";
	public static final String CHAUKAJSON_FB_NAME = "name";
	public static final String CHAUKAJSON_FB_LOCATION = "location";
    public static String URL_POST_GOOGLE_LOGIN_DETAILS = DOMAIN + "api/app_data_insert/gplus_login_insert_data";
	public static final String CHAUKAJSON_GOOGLE_ID_FOR_LOGIN = "id";
	public static final String CHAUKAJSON_GOOGLE_FIRST_NAME = "first_name";
	public static final String CHAUKAJSON_GOOGLE_LAST_NAME = "last_name";
	public static final String CHAUKAJSON_GOOGLE_EMAIL = "email";

	/**
	 * URL_FBSEARCH is final and not built from DOMAIN, so setDomains never changes it. Its value
	 * ends with a question mark, so query parameters are appended to it directly.
	 */
	public static final String URL_FBSEARCH = "https://graph.facebook.com/search?";

	public static String URL_POST_SAVE_NEW_TEAM = DOMAIN + "api/app_data_insert/saveNewTeam";
	/**
	 * POSTPARAM_TEAM_NAME ("name") matches CHAUKAJSON_TEAM_NAME in the reply, while match
	 * summaries carry the team name under the separate key CHAUKAJSON_TEAM_NAME_FOR_MATCHSUMMARY
	 * ("team_name").
	 */
	public static final String POSTPARAM_TEAM_NAME = "name";
	public static final String POSTPARAM_TEAM_TYPE_NAME = "type_name";
	public static final String POSTPARAM_TEAM_TYPEOFTEAM = "typeOfTeam";
	public static final String POSTPARAM_TEAM_HOME_GROUND = "homeGround";
	public static final String POSTPARAM_TEAM_LOCATION = "location";
	public static final String POSTPARAM_TEAM_COUNTRY = "country";
	public static final String POSTPARAM_TEAM_STATE = "state";
	public static final String CHAUKAJSON_TEAM_NAME_FOR_MATCHSUMMARY = "team_name";
	public static final String CHAUKAJSON_TEAM_SHORT_NAME = "short_name";
	
	
	public static String URL_POST_ADD_PLAYERS_TO_TEAM = DOMAIN + "api/app_data_insert/addPlayersToTeam";
	public static String URL_POST_REMOVE_PLAYERS_FROM_TEAM = DOMAIN + "api/app_data_insert/removePlayersFromTeam";
	public static final String CHAUKAJSON_TOURNAMENTS_CREATED_BY = "created_by";
	public static final String CHAUKAJSON_TOURNAMENTS_OWNER_ID = "owner_id";
	public static final String CHAUKAJSON_TEAM_OWNER_SERVER_ID = "owner_server_id";
	public static final String CHAUKAJSON_TEAM_CAPTAIN_SERVER_ID = "captain_server_id";
	public static final String CHAUKAJSON_TEAM_PLAYERS_ARRAY = "players";
	/**
	 * Team player slots are fifteen numbered keys, player1server_id through player15server_id, so
	 * a team object laid out this way has room for at most fifteen player ids; the players array
	 * key above is separate.
	 */
	public static final String CHAUKAJSON_TEAM_PLAYER1_SERVERID = "player1server_id";
	public static final String CHAUKAJSON_TEAM_PLAYER2_SERVERID = "player2server_id";
	public static final String CHAUKAJSON_TEAM_PLAYER3_SERVERID = "player3server_id";
	public static final String CHAUKAJSON_TEAM_PLAYER4_SERVERID = "player4server_id";
	public static final String CHAUKAJSON_TEAM_PLAYER5_SERVERID = "player5server_id";
	public static final String CHAUKAJSON_TEAM_PLAYER6_SERVERID = "player6server_id";
	public static final String CHAUKAJSON_TEAM_PLAYER7_SERVERID = "player7server_id";
	public static final String CHAUKAJSON_TEAM_PLAYER8_SERVERID = "player8server_id";
	public static final String CHAUKAJSON_TEAM_PLAYER9_SERVERID = "player9server_id";
	public static final String CHAUKAJSON_TEAM_PLAYER10_SERVERID = "player10server_id";
	public static final String CHAUKAJSON_TEAM_PLAYER11_SERVERID = "player11server_id";
	public static final String CHAUKAJSON_TEAM_PLAYER12_SERVERID = "player12server_id";
	public static final String CHAUKAJSON_TEAM_PLAYER13_SERVERID = "player13server_id";
	public static final String CHAUKAJSON_TEAM_PLAYER14_SERVERID = "player14server_id";
	public static final String CHAUKAJSON_TEAM_PLAYER15_SERVERID = "player15server_id";
	public static final String CHAUKAJSON_TEAM_SUPPORTERS_ARRAY = "supporters";
	
	
	// ALBUM & PIC URL
	public static final String CHAUKAJSON_ALBUM_URL = "album_url";
	
	
	/**
	 * Over endpoints follow the same ODI/test pairing for save, update and delete, giving six
	 * paths, plus a separate path for duplicate save requests.
	 */
	public static String URL_POST_SAVE_OVER = DOMAIN + "api/app_data_insert/saveOver";
	public static String URL_POST_SAVE_TEST_OVER = DOMAIN + "api/app_data_insert/saveTestOver";
	public static String URL_POST_UPDATE_OVER = DOMAIN + "api/app_data_insert/updateOver";
	public static String URL_POST_UPDATE_TEST_OVER = DOMAIN + "api/app_data_insert/updateTestOver";
	public static String URL_POST_DELETE_OVER = DOMAIN + "api/app_data_insert/deleteOver";
	public static String URL_POST_DELETE_TEST_OVER = DOMAIN + "api/app_data_insert/deleteTestOver";
	public static String URL_TRIGGER_DUPLICATE_SAVE_REQUEST_MAIL = DOMAIN + "api/app_data_insert/duplicate_over_save_request";
	
	/**
	 * POSTPARAM_SIZE and CHAUKAJSON_SIZE hold the same text, "size", as the batch size key.
	 */
	public static final String POSTPARAM_SIZE = "size";
	public static final String CHAUKAJSON_SIZE = "size";
	public static final String CHAUKAJSON_LAST_OVER = "last_over";
	public static final String CHAUKAJSON_LAST_BATSMAN = "last_batsman";
	public static final String CHAUKAJSON_EXTRAS = "extras";
	public static final String CHAUKAJSON_BYES = "byes";
	public static final String CHAUKAJSON_LEGBYES = "legbyes";
	public static final String CHAUKAJSON_WIDES = "wides";
	public static final String CHAUKAJSON_NOS = "nos";
	public static final String CHAUKAJSON_MATCH_SERVER_ID_FOR_OVERSYNC = "match_server_id";
	public static final String CHAUKAJSON_MATCH_DATA = "match_data";
	
	// Over related keys
	public static final String CHAUKAJSON_OVER_SERVER_ID = "server_id";
	/**
	 * The over index travels under "index", and the count of valid balls under "complete" rather
	 * than under a name containing "balls".
	 */
	public static final String CHAUKAJSON_OVER_MATCH_OVER_INDEX = "index";
	public static final String CHAUKAJSON_OVER_RUNS = "runs";
	public static final String CHAUKAJSON_OVER_BOWLER_RUNS = "bowler_runs";
	public static final String CHAUKAJSON_OVER_WICKETS = "wickets";
	public static final String CHAUKAJSON_OVER_OTHERS_WICKETS = "other_wickets";
	public static final String CHAUKAJSON_OVER_EXTRAS = "extras";
	public static final String CHAUKAJSON_OVER_WIDES = "wides";
	public static final String CHAUKAJSON_OVER_NOS = "nos";
	public static final String CHAUKAJSON_OVER_DOTS = "dots";
	public static final String CHAUKAJSON_OVER_MAIDEN = "maiden";
	public static final String CHAUKAJSON_OVER_VALID_BALLS = "complete";
	public static final String CHAUKAJSON_OVER_IS_MULTI_BOWLER = "isMulti";
	
	// Ball related keys
	public static final String CHAUKAJSON_BALLS_JSON_ARRAY = "balls";
	/**
	 * CHAUKAJSON_BALLS_JSON_ARRAY holds the balls themselves, while CHAUKAJSON_BALLS_SERVER_IDS
	 * holds only their ids; CHAUKAJSON_BALLS_LOCAL_ID carries the device-side id next to them.
	 */
	public static final String CHAUKAJSON_BALLS_SERVER_IDS = "ball_server_ids";
	public static final String CHAUKAJSON_BALLS_LOCAL_ID = "local_id";
	public static final String CHAUKAJSON_BALLS_TYPE = "type";
	public static final String CHAUKAJSON_BALLS_TOTAL_RUNS = "total_runs";
	public static final String CHAUKAJSON_BALLS_BATSMAN_RUNS = "batsman_runs";
	public static final String CHAUKAJSON_BALLS_BATSMAN_FOUR = "batsman_four";
	public static final String CHAUKAJSON_BALLS_BATSMAN_SIX = "batsman_six";
	public static final String CHAUKAJSON_BALLS_BOWLER_EXTRA_RUNS = "bowler_extras";
	public static final String CHAUKAJSON_BALLS_BOWLERID = "bowler_id";
	public static final String CHAUKAJSON_BALLS_STRIKER_SERVER_ID = "striker_server_id";
	public static final String CHAUKAJSON_BALLS_RUNNER_SERVER_ID = "runner_server_id";
	public static final String CHAUKAJSON_BALLS_BATTINGTEAM_ID = "battingteam_id";
	public static final String CHAUKAJSON_BALLS_BOWLINGTEAM_ID = "bowlingteam_id";
	public static final String CHAUKAJSON_BALLS_IS_WICKET = "is_wicket";
	public static final String CHAUKAJSON_BALLS_WICKET_OF = "wicket_of_server_id";
	public static final String CHAUKAJSON_BALLS_OUT_HOW = "out_how";
	public static final String CHAUKAJSON_BALLS_OUT_SUPPORTER_PLAYER_SERVER_ID = "out_supporter_server_id";
	public static final String CHAUKAJSON_BALLS_OUT_SUPPORTER_PLAYER_2_SERVER_ID = "out_supporter_2_server_id";
	public static final String CHAUKAJSON_BALLS_COMMENTARY = "commentary";
	/**
	 * The wagon coordinate keys "wagonX" and "wagonY" are the same strings as
	 * PREFS_BALLS_WAGON_WHEEL_X and PREFS_BALLS_WAGON_WHEEL_Y, though one pair names JSON keys and
	 * the other names preference keys.
	 */
	public static final String CHAUKAJSON_BALLS_WAGON_X = "wagonX";
	public static final String CHAUKAJSON_BALLS_WAGON_Y = "wagonY";
	/**
	 * The ball start and end times travel under "started" and "ended"; nothing in this class sets
	 * their format or unit.
	 */
	public static final String CHAUKAJSON_BALLS_STARTED_TIMESTAMP = "started";
	public static final String CHAUKAJSON_BALLS_ENDED_TIMESTAMP = "ended";
	public static final String CHAUKAJSON_BALLS_REVIEW_FOR_VIDEO_PUNCHING = "review";
	
	// Striker and bowler data
	public static final String CHAUKAJSON_STRIKER_DATA = "striker_data";
	public static final String CHAUKAJSON_BOWLER_SERVER_ID = "bowler_server_id";
	public static final String CHAUKAJSON_RUNNER_DATA = "runner_data";
	
	
	/**
	 * CHAUKAJSON_MATCH ("match") is the same text as INTENTDATA_MATCH and the two BUNDLEDATA match
	 * keys, but JSON keys and bundle keys live in separate containers, so they do not clash.
	 */
	public static String URL_POST_SAVE_NEW_MATCH = DOMAIN + "api/app_data_insert/saveNewMatch";
	public static String URL_POST_SAVE_NEW_TEST_MATCH = DOMAIN + "api/app_data_insert/saveNewTestMatch";
	public static final String CHAUKAJSON_MATCH = "match";
	
	public static String URL_POST_UPDATE_MATCH_OFFICIALS = DOMAIN + "api/app_data_insert/updateMatchOfficials";
	public static final String CHAUKAJSON_OFFICIALS = "officials";

	public static String URL_POST_DELETE_MATCH = DOMAIN + "api/app_data_insert/delete_match";
	/**
	 * POSTPARAM_DELETE_TYPE ("delete_type") and POSTPARAM_DELETE_MATCH_TYPE ("match_type") are
	 * different keys, so a delete request can carry both.
	 */
	public static final String POSTPARAM_DELETE_TYPE = "delete_type";
	public static final String POSTPARAM_DELETE_TOUR_ID = "tour_id";
	
	public static String URL_POST_SAVE_TOSS_INFO = DOMAIN + "api/app_data_insert/saveMatchTossDetails";
	public static String URL_POST_SAVE_TESTMATCH_TOSS_INFO = DOMAIN + "api/app_data_insert/saveTestMatchTossDetails";
	
	public static String URL_POST_UPDATE_MATCH_META = DOMAIN + "api/app_data_insert/updateMatchMeta";
	public static String URL_POST_UPDATE_TEST_MATCH_META = DOMAIN + "api/app_data_insert/updateTestMatchMeta";
	/**
	 * The venue keys "country" and "state" are shared with POSTPARAM_TEAM_COUNTRY,
	 * POSTPARAM_TEAM_STATE and the team location keys.
	 */
	public static final String POSTPARAM_MATCH_COUNTRY = "country";
	public static final String POSTPARAM_MATCH_STATE = "state";
	public static final String POSTPARAM_MATCH_VENUE = "venue";
	public static final String POSTPARAM_MATCH_CITY = "city";

	public static String URL_POST_SAVE_MATCH_SUMMARY = DOMAIN + "api/app_data_insert/saveMatchSummary";
	public static String URL_POST_SAVE_TEST_MATCH_SUMMARY = DOMAIN + "api/app_data_insert/saveTestMatchSummary";
	public static final String CHAUKAJSON_MATCHES_TOURNAMENT_ORGANIZER_SERVERID = "tournament_organizer_server_id";
	public static final String CHAUKAJSON_MATCHES_MATCH_STATUS_FOR_MATCHLIST = "status";
	/**
	 * Innings totals have one key for each of the four innings (wickets, score, overs, extras),
	 * numbered to match INNINGS_1 to INNINGS_4; the team_a/team_b keys further down cover innings
	 * 1 and 2 for each team.
	 */
	public static final String CHAUKAJSON_MATCHES_WICKETS_FIRST_INNINGS = "wicketsFell_firstinnings";
	public static final String CHAUKAJSON_MATCHES_WICKETS_SECOND_INNINGS = "wicketsFell_secondinnings";
	public static final String CHAUKAJSON_MATCHES_WICKETS_THIRD_INNINGS = "wicketsFell_thirdinnings";
	public static final String CHAUKAJSON_MATCHES_WICKETS_FOURTH_INNINGS = "wicketsFell_fourthinnings";
	public static final String CHAUKAJSON_MATCHES_SCORE_FIRST_INNINGS = "score_firstinnings";
	public static final String CHAUKAJSON_MATCHES_SCORE_SECOND_INNINGS = "score_secondinnings";
	public static final String CHAUKAJSON_MATCHES_SCORE_THIRD_INNINGS = "score_thirdinnings";
	public static final String CHAUKAJSON_MATCHES_SCORE_FOURTH_INNINGS = "score_fourthinnings";
	public static final String CHAUKAJSON_MATCHES_OVERS_FIRST_INNINGS = "oversComplete_firstinnings";
	public static final String CHAUKAJSON_MATCHES_OVERS_SECOND_INNINGS = "oversComplete_secondinnings";
	public static final String CHAUKAJSON_MATCHES_OVERS_THIRD_INNINGS = "oversComplete_thirdinnings";
	public static final String CHAUKAJSON_MATCHES_OVERS_FOURTH_INNINGS = "oversComplete_fourthinnings";
	public static final String CHAUKAJSON_MATCHES_EXTRAS_FIRST_INNINGS = "extras_firstinnings";
	public static final String CHAUKAJSON_MATCHES_EXTRAS_SECOND_INNINGS = "extras_secondinnings";
	public static final String CHAUKAJSON_MATCHES_EXTRAS_THIRD_INNINGS = "extras_thirdinnings";
	public static final String CHAUKAJSON_MATCHES_EXTRAS_FOURTH_INNINGS = "extras_fourthinnings";
	public static final String CHAUKAJSON_MATCHES_TEAM_A_NOS = "team_a_nos";
	public static final String CHAUKAJSON_MATCHES_TEAM_A_WIDES = "team_a_wides";
	public static final String CHAUKAJSON_MATCHES_TEAM_A_BYES = "team_a_byes";
	public static final String CHAUKAJSON_MATCHES_TEAM_A_LEGBYES = "team_a_legbyes";
	public static final String CHAUKAJSON_MATCHES_TEAM_A_EXTRAS = "team_a_extras";
	public static final String CHAUKAJSON_MATCHES_TEAM_A_OVERS_PLAYED = "team_a_overs_played";
	public static final String CHAUKAJSON_MATCHES_TEAM_A_WICKETS_DOWN = "team_a_wickets_down";
	public static final String CHAUKAJSON_MATCHES_TEAM_A_FINAL_SCORE = "team_a_final_score";
	public static final String CHAUKAJSON_MATCHES_TEAM_A_INNINGS_2_OVERS = "team_a_2_overs";
	public static final String CHAUKAJSON_MATCHES_TEAM_A_INNINGS_1_OVERS = "team_a_1_overs";
	public static final String CHAUKAJSON_MATCHES_TEAM_B_NOS = "team_b_nos";
	public static final String CHAUKAJSON_MATCHES_TEAM_B_WIDES = "team_b_wides";
	public static final String CHAUKAJSON_MATCHES_TEAM_B_BYES = "team_b_byes";
	public static final String CHAUKAJSON_MATCHES_TEAM_B_LEGBYES = "team_b_legbyes";
	public static final String CHAUKAJSON_MATCHES_TEAM_B_EXTRAS = "team_b_extras";
	public static final String CHAUKAJSON_MATCHES_TEAM_B_OVERS_PLAYED = "team_b_overs_played";
	public static final String CHAUKAJSON_MATCHES_TEAM_B_WICKETS_DOWN = "team_b_wickets_down";
	public static final String CHAUKAJSON_MATCHES_TEAM_B_FINAL_SCORE = "team_b_final_score";
	public static final String CHAUKAJSON_MATCHES_TEAM_B_INNINGS_2_OVERS = "team_b_2_overs";
	public static final String CHAUKAJSON_MATCHES_TEAM_B_INNINGS_1_OVERS = "team_b_1_overs";
    public static final String CHAUKAJSON_MATCHES_TEAM_A_OWNER_SERVERID = "teamA_owner_server_id";
    public static final String CHAUKAJSON_MATCHES_TEAM_B_OWNER_SERVERID = "teamB_owner_server_id";
	
    public static final String CHAUKAJSON_MATCHES_TEAM_A_CAPTAIN_SERVERID = "teamA_captain_server_id";
    public static final String CHAUKAJSON_MATCHES_TEAM_B_CAPTAIN_SERVERID = "teamB_captain_server_id";
	
	/**
	 * The per-team innings score, wickets and extras keys end in _1_ or _2_ after the team letter,
	 * giving eight keys in all: two teams times two innings times... this group, plus the overs
	 * keys above.
	 */
	public static final String CHAUKAJSON_MATCHES_TEAM_A_INNINGS_1_SCORE = "team_a_1_score";
	public static final String CHAUKAJSON_MATCHES_TEAM_A_INNINGS_2_SCORE = "team_a_2_score";
	public static final String CHAUKAJSON_MATCHES_TEAM_B_INNINGS_1_SCORE = "team_b_1_score";
	public static final String CHAUKAJSON_MATCHES_TEAM_B_INNINGS_2_SCORE = "team_b_2_score";
	public static final String CHAUKAJSON_MATCHES_TEAM_A_INNINGS_1_WICKETS = "team_a_1_wickets";
	public static final String CHAUKAJSON_MATCHES_TEAM_A_INNINGS_2_WICKETS = "team_a_2_wickets";
	public static final String CHAUKAJSON_MATCHES_TEAM_B_INNINGS_1_WICKETS = "team_b_1_wickets";
	public static final String CHAUKAJSON_MATCHES_TEAM_B_INNINGS_2_WICKETS = "team_b_2_wickets";
	public static final String CHAUKAJSON_MATCHES_TEAM_A_INNINGS_1_EXTRAS = "team_a_1_extras";
	public static final String CHAUKAJSON_MATCHES_TEAM_A_INNINGS_2_EXTRAS = "team_a_2_extras";
	public static final String CHAUKAJSON_MATCHES_TEAM_B_INNINGS_1_EXTRAS = "team_b_1_extras";
	public static final String CHAUKAJSON_MATCHES_TEAM_B_INNINGS_2_EXTRAS = "team_b_2_extras";
	
	

	
	
	// Live matches
	public static String URL_GET_MATCH_UPDATES = DOMAIN + "api/app_controller/getMatchUpdates";
	public static final String POSTPARAM_SYNC_SETTING = "sync";
	
	public static String URL_GET_LIVE_MATCHES = DOMAIN + "api/app_controller/getLiveMatches";
	
	// Match pics upload
	public static String URL_POST_UPLOAD_MATCH_PICS = DOMAIN + "api/app_data_insert/uploadMatchPic";
	public static final String POSTPARAM_UPLOADED_PIC = "pic";
	
	
	
	/*
	 ***********************************************************
	 *              INTENT CONSTANTS
	 ***********************************************************/
	/*
	 * Values for handling activities. This helps us pass 
	 * information between activities
	 */
	/**
	 * MatchId to fetch the match details
	 */
	public static final String INTENTDATA_MATCH_ID = "matchId";
	/**
	 * Intent extras and Bundle entries are keyed by string, so constants with equal values share a
	 * slot: INTENTDATA_MATCH, BUNDLEDATA_MATCH and BUNDLEDATA_WAGON_WHEEL_MATCH are all "match",
	 * and putting two of them into one Bundle keeps only the last value written.
	 */
	public static final String INTENTDATA_PLAYERS_LIST = "playersList";
	public static final String INTENTDATA_TEAM = "team";
	public static final String INTENTDATA_WHICH_INNINGS = "whichInnings";
	public static final String INTENTDATA_WHICH_OVER = "whichOver";
	public static final String INTENTDATA_WHICH_BALL = "whichBall";


	/**
	 *  Json passed by the server when asking credentials again  
	 */
	public static final String INTENTDATA_JSON = "json";
	
	/**
	 * Authtoken of the current logged in user. 
	 */
	public static final String INTENTDATA_AUTHTOKEN = "renrotoAuthToken";
	
	/**
	 * Intent used to go to a new activity
	 */
	public static final String INTENTDATA_INTENT = "intent";

	/**
	 * Category of the player selection mode to differentiate between the 
	 * various cases. 
	 */
	public static final String INTENTDATA_LIST_SELECTION_MODE = "mode";
	/**
	 * INTENTDATA_LIST_SELECTION_MODE is the bare "mode", short enough that it must not be reused
	 * for another extra in the same intent.
	 */
	public static final String INTENTDATA_TEAM_VIEW_MODE = "teamViewMode";
	/**
	 * If true, enables the edit of the name. Else will set name as non-editable
	 */
	public static final String INTENTDATA_TEAM_POPUP_EDIT_NAME = "enableEditName";
	
	/**
	 * INTENTDATA_ADDPLAYER_RETURNTYPE and INTENTDATA_ADDPLAYER_MODE are separate keys, so a caller
	 * can set both on one intent.
	 */
	public static final String INTENTDATA_ADDPLAYER_RETURNTYPE = "addPlayerReturnType";
	
	
	public static final String INTENTDATA_ADDPLAYER_MODE = "addPlayerMode";
	/**
	 * The BUNDLEDATA_PLAYER_* keys ("email", "firstName", "secondName", "phone") are spelled
	 * differently from the JSON player keys, so values copied between a bundle and JSON have to be
	 * mapped key by key.
	 */
	public static final String BUNDLEDATA_PLAYER_EMAIL = "email";
	public static final String BUNDLEDATA_PLAYER_SECONDNAME = "secondName";
	public static final String BUNDLEDATA_PLAYER_FIRSTNAME = "firstName";
	public static final String BUNDLEDATA_PLAYER_PHONENUMBER = "phone";
	public static final String BUNDLEDATA_MATCH = "match";

	public static final String INTENTDATA_MATCH_TYPE = "matchType";
	public static final String INTENTDATA_TOURNAMENTS_SEARCHKEY = "searchKey";
	/**
	 * INTENTDATA_TOURNAMENTS_TOURNAMENT is "tournament", the same as
	 * BUNDLEDATA_SEARCHMATCHES_TOURNAMENT_ID, and INTENTDATA_TOURNAMENTS_NAME is "name"; in a
	 * shared bundle they would overwrite one another.
	 */
	public static final String INTENTDATA_TOURNAMENTS_TOURNAMENT = "tournament";
	public static final String INTENTDATA_TOURNAMENTS_NAME = "name";
	public static final String INTENTDATA_TEAM_ID = "teamId";
	public static final String INTENTDATA_URL = "url";
	public static final String INTENTDATA_MATCH_SERVER_ID = "matchServerId";
	public static final String INTENTDATA_SYNC_FLAG = "syncFlag";
	public static final String INTENTDATA_BOWLER_SERVER_ID = "bowlerServerId";	
	public static final String INTENTDATA_STRIKER_ID = "strikerId";
	public static final String INTENTDATA_RUNNER_ID = "runnerId";
	public static final String INTENTDATA_BOWLER_ID = "bowlerId";
	public static final String INTENTDATA_INNINGS_NUMBER = "inningsNumber";
	public static final String INTENTDATA_BOWLING_TEAM_SERVER_ID = "bowlingTeamServerId";
	public static final String INTENTDATA_OVER_ID = "overId";
	public static final String INTENTDATA_BALL_ID = "ballId";
	public static final String INTENTDATA_PLAYER = "player";

	
	/**
	 * USER_STATUS_EXISTING is 0 and USER_STATUS_NEW is 1; they are values read from the
	 * CHAUKAJSON_USER_STATUS key. A status that was never set reads as existing, because 0 is the
	 * int default.
	 */
	public static final int USER_STATUS_EXISTING = 0;
	public static final int USER_STATUS_NEW = 1;
	public static final String CHAUKAJSON_USER_STATUS = "user_status";
	public static final String INTENTDATA_REDIRECT_TO_MATCHLIST = "redirectToMatchList";
	public static final String INTENTDATA_FORCE_RELOGIN = "forceRelogin";
	public static final String INTENTDATA_PREV_OVER_ID = "prevOverId";
	public static final String INTENTDATA_INTERESTING_EVENTS = "interestingEvents";
	public static final String INTENTDATA_MATCH = "match";
	public static final String INTENTDATA_UPDATE_MATCH_SYNC = "updateMatchSync";
	public static final String INTENTDATA_IS_FIRST_LOGIN_AFTER_DB_UPGRADE = "isFirstLoginAfterDbUpgrade";
	public static final String INTENTDATA_FLUSH_AND_RESTART_MATCH = "restartMatch";
	
	/**
	 * The three "changed" keys are separate, so one result intent can flag changes to officials,
	 * overs and rules all together.
	 */
	public static final String INTENTDATA_MATCH_OFFICIALS_CHANGED = "officialsChanged";
	public static final String INTENTDATA_MATCH_OVERS_CHANGED = "oversChanged";
	public static final String INTENTDATA_MATCH_RULES_CHANGED = "rulesChanged";
    public static final String BUNDLEDATA_TEAM_LIST = "team_list";
	
	
	/*
	 * Facebook picture posting
	 */
	public static final String INTENTDATA_POSTFBPIC_PHOTO_PATH = "photoPath";
	/**
	 * The photo keys come in a single form (photoPath) and a list form (photosList) under
	 * different names, so both can sit in one intent.
	 */
	public static final String INTENTDATA_POSTFBPIC_PHOTO_PATHS_LIST = "photosList";
	public static final String INTENTDATA_POSTFBPIC_MESSAGE = "message";
	public static final String INTENTDATA_POSTFBPIC_OWN_WALL = "ownWall";
	public static final String INTENTDATA_POSTFBPIC_POST_TO_WALLS = "postToWalls";
	public static final String INTENTDATA_POSTFBPIC_PAGELIST = "pageList";
	public static final String INTENTDATA_POSTFBPIC_GROUPLIST = "groupsList";
	
	
	/*
	 * Wagon wheel bundle data
	 */
	public static final String BUNDLEDATA_WAGON_WHEEL_MATCH = "match";
	public static final String BUNDLEDATA_WAGON_WHEEL_MATCH_TYPE = "matchType";
	public static final String BUNDLEDATA_WAGON_WHEEL_OVER_ID = "overId";
	public static final String BUNDLEDATA_WAGON_WHEEL_BALL_ID = "ballId";
	public static final String BUNDLEDATA_WAGON_WHEEL_OVER_COUNT = "overCount";
	public static final String BUNDLEDATA_WAGON_WHEEL_OVER_BALL_COUNT = "overBallCount";
	public static final String BUNDLEDATA_WAGON_WHEEL_IS_SHOW_WHEEL = "isShowWheel";
	

	
	/*
	 ***********************************************************
	 *              REQUEST CODES
	 ***********************************************************/
	/*
	 * Request codes are used in the Activity result methods
	 */
	public static final int REQUESTCODE_ADD_EXISTING_PLAYER = 0;
	/**
	 * Request codes are distinct: 0 to 6 and 20 to 35, including the permission code. Android
	 * hands a code back unchanged to the result handler, so a new code must not reuse any of these
	 * numbers or two results become indistinguishable.
	 */
	public static final int REQUESTCODE_ACTIVITY_ADD_NEW_PLAYER = 1;
	public static final int REQUESTCODE_ACTIVITY_FBLOGIN = 2;
	public static final int REQUESTCODE_ACTIVITY_VIEWEDIT_TEAM = 3;

	public static final int REQUESTCODE_ACTIVITY_CONTACT_PICKER = 4;
	public static final int REQUESTCODE_ACTIVITY_SEARCH_FB_ANY_USER = 5;

	public static final int REQUESTCODE_EDIT_BALL = 6;

	public static final int REQUESTCODE_SEARCH_TOURNAMENTS = 20;
	public static final int REQUESTCODE_SEARCH_TEAM_A = 21;
	public static final int REQUESTCODE_SEARCH_TEAM_B = 22;
	
    public static final int REQUESTCODE_PICK_PHOTO_FROM_GALLERY = 23;
    public static final int REQUESTCODE_NEW_PHOTO = 24;

	public static final int REQUESTCODE_FACEBOOK_AUTHORIZE = 25;
	public static final int REQUESTCODE_ACTIVITY_MATCH_SETTINGS = 26;
	public static final int REQUESTCODE_ACTIVITY_MATCH_RULES_SETTINGS = 27;

	
	public static final int REQUESTCODE_ACTIVITY_EDIT_DL_INTERRUPTIONS = 28;

	public static final int REQUESTCODE_FACEBOOK_AUTHORIZE_FOR_PAGES = 29;
	public static final int REQUESTCODE_FACEBOOK_AUTHORIZE_FOR_GROUPS = 30;
	public static final int REQUESTCODE_ACTIVITY_FB_ADD_NEW_PLAYER = 31;
	public static final int REQUESTCODE_ACTIVITY_MATCH_OFFICIALS_SETTINGS = 32;
	public static final int REQUESTCODE_ACTIVITY_REGISTRATION = 33;
	public static final int REQUESTCODE_ACTIVITY_GOOLGEPLUS_LOGIN = 34;
    public static final int REQUEST_CODE_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 35;
	
	
	
	/**
	 * The new-item tabs (0 to 2) and the scorecard tabs (1 to 3) are separate sets whose numbers
	 * overlap, so TAB_NEW_TEAM equals TAB_BALLBYBALL and the two sets must not be compared with
	 * each other.
	 */
	public static final int TAB_NEW_MATCH = 0;
	public static final int TAB_NEW_TEAM = 1;
	public static final int TAB_NEW_PLAYER = 2;
	
	
	
	public static final int TAB_BALLBYBALL = 1;
	public static final int TAB_OVERBYOVER = 2;
	public static final int TAB_SUMMARY = 3;
	
	
	/*
	 * Shared preference keys.
	 * PREFS_FB_ACCESSTOKEN:   Saved access token for posting the feeds
	 * PREFS_FB_USERNAME:      This is the first name returned in the JSON object
	 * PREFS_FB_TOKENEXPIRES:  This can be used to check if we need to refresh the access token or not. 
	 * PREFS_USER_FIRST_NAME:  first name of logged in user
	 * PREFS_USER_SECOND_NAME: second name of logged in user
	 * 
	 */
	public static final String PREFS_RENROTO_USERNAME = "renroto_username";
	/**
	 * PREFS_LOGGEDIN is a separate key from PREFS_IS_FB_LOGGED_IN, PREFS_IS_GOOGLE_LOGGED_IN and
	 * PREFS_IS_RENROTO_LOGGED_IN further down, so each is stored and read on its own.
	 */
	public static final String PREFS_RENROTO_AUTHTOKEN = "renroto_authToken";
	public static final String PREFS_LOGGEDIN = "loggedIn";
	
	public static final String PREFS_FB_ACCESSTOKEN = "fb_accesstoken";
	public static final String PREFS_FB_USERNAME = "fb_username";
	public static final String PREFS_FB_TOKENEXPIRES = "fb_tokenexpires";
	public static final String PREFS_FB_TOKEN_LAST_REFRESHED = "fb_token_last_refreshed";
	public static final String PREFS_USER_FIRST_NAME = "user_firstname";
	public static final String PREFS_USER_SECOND_NAME = "user_secondname";
	public static final String PREFS_USER_EMAIL = "user_email";
	public static final String PREFS_USER_LOCATION = "user_location";

	public static final String PREFS_GOOGLE_USERNAME = "google_username";
	public static final String PREFS_GOOGLE_AUTHTOKEN = "google_authToken";

	/**
	 * The match preference keys that follow hold one in-progress match's state: the current over,
	 * two batsmen under numbered keys, the out batsman, the bowler and the team totals.
	 */
	public static final String PREFS_MATCHPREFS_SUBOVER = "sub_over";
	public static final String PREFS_MATCHPREFS_CURRENTOVER = "current_over";
	public static final String PREFS_MATCHPREFS_CURRENTOVER_ID = "current_over_id";
	public static final String PREFS_MATCHPREFS_VALID = "valid";
	public static final String PREFS_MATCHPREFS_ELEMENTSTRING = "elementString";
	
	/**
	 * The batsman 1 and batsman 2 keys differ only in their digit, six keys each;
	 * PREFS_MATCHPREFS_STRIKER_NUMBER stores which of the two is on strike.
	 */
	public static final String PREFS_MATCHPREFS_BATSMAN1_NAME = "batsman1_name";
	public static final String PREFS_MATCHPREFS_BATSMAN1_ID = "batsman1_id";
	public static final String PREFS_MATCHPREFS_BATSMAN1_RUNS = "batsman1_runs";
	public static final String PREFS_MATCHPREFS_BATSMAN1_BALLS = "batsman1_balls";
	public static final String PREFS_MATCHPREFS_BATSMAN1_FOURS = "batsman1_fours";
	public static final String PREFS_MATCHPREFS_BATSMAN1_SIXS = "batsman1_sixs";
	
	public static final String PREFS_MATCHPREFS_BATSMAN2_NAME = "batsman2_name";
	public static final String PREFS_MATCHPREFS_BATSMAN2_ID = "batsman2_id";
	public static final String PREFS_MATCHPREFS_BATSMAN2_RUNS = "batsman2_runs";
	public static final String PREFS_MATCHPREFS_BATSMAN2_BALLS = "batsman2_balls";
	public static final String PREFS_MATCHPREFS_BATSMAN2_FOURS = "batsman2_fours";
	public static final String PREFS_MATCHPREFS_BATSMAN2_SIXS = "batsman2_sixs";
	
	public static final String PREFS_MATCHPREFS_OUTBATSMAN_ID = "outBatsman_id";
	public static final String PREFS_MATCHPREFS_OUTHOW = "outHow";
	public static final String PREFS_MATCHPREFS_OUT_SUPPORTER_ID = "outSupporter_id";
	public static final String PREFS_MATCHPREFS_OUT_SUPPORTER_2_ID = "outSupporter2_id";

	
	/**
	 * PREFS_MATCHPREFS_BOWLER_ID ("bowler_id") has the same text as the JSON key
	 * CHAUKAJSON_BALLS_BOWLERID, but preferences and JSON are separate stores.
	 */
	public static final String PREFS_MATCHPREFS_BOWLER_ID = "bowler_id";
	public static final String PREFS_MATCHPREFS_BOWLER_STATS = "bowler_stats";

	public static final String PREFS_MATCHPREFS_RUNS = "battingTeam_runs";
	public static final String PREFS_MATCHPREFS_RUNS_IN_OVER = "runs_in_over";
	public static final String PREFS_MATCHPREFS_WICKETS = "wickets";
	public static final String PREFS_MATCHPREFS_OVERBALLCOUNT = "overballcount";

	public static final String PREFS_MATCHPREFS_BATTINGTEAM_NAME = "battingTeam_name";

	public static final String PREFS_MATCHPREFS_STRIKER_NUMBER = "striker_number";
	
	public static final String PREFS_MATCHPREFS_TOTAL_OVERS = "total_overs";
	public static final String PREFS_CURRENT_USER_ID = "currentUserId";

	

	// Save the remaining batsmen's ids
	public static final String PREFS_MATCHPREFS_REMAINING_BATSMEN_IDS = "rem_batsmen_ids";
	public static final String PREFS_MATCHPREFS_SYNC_SETTING = "syncSetting";
	public static final String PREFS_MATCHPREFS_FB_POSTED = "fb_posted";
	public static final String PREFS_MATCHPREFS_LOW_BATTERY_VALUE = "low_battery_value";

	
	public static final int PREFS_PLAYINGPLAYERSELECTED_TEAM_A = 1;
	public static final int PREFS_PLAYINGPLAYERSELECTED_TEAM_B = 2;
	/**
	 * The key ends with an underscore, so appending a team value gives one key per team; for
	 * example, adding PREFS_PLAYINGPLAYERSELECTED_TEAM_A (1) would make
	 * "playingPlayersSelected_1".
	 */
	public static final String PREFS_MATCHPREFS_PLAYING_PLAYERS_SELECTED_ = "playingPlayersSelected_";
	public static final String PREFS_MATCHPREFS_SHOW_EXTRAS_HINT_DIALOG = "showExtrasHelpDialog";
	
	
	public static final String PREFS_MONTH_DATA = "month_data";
	public static final String PREFS_DEFAULT_OVERS = "default_overs";
	

	public static final String PREFS_HAS_LOGGED_IN_ONCE = "logged_in_once";
	public static final String PREFS_BALLS_WAGON_WHEEL_X = "wagonX";
	public static final String PREFS_BALLS_WAGON_WHEEL_Y = "wagonY";
	public static final String PREFS_BALLS_COMMENTARY = "commentary";

	/**
	 * The recheck count starts at 10 and is stored under PREFS_FB_RECHECK_PERMS_COUNTDOWN_VALUE.
	 */
	public static final int FB_RECHECK_PERMS_COUNT_START_VALUE = 10;

	/**
	 * WAGON_WHEEL_DEFAULT_VALUE is 0, so a coordinate left at its default cannot be told apart
	 * from a real 0.
	 */
	public static final int WAGON_WHEEL_DEFAULT_VALUE = 0;
	
	
	/*
	 * Shared preference related constants
	 */
	public static final String PREFS_APP_VERSION = "app_version";
	/**
	 * PREFS_APP_VERSION, PREFS_NEW_VERSION_NUMBER and PREFS_OLD_VERSION_NUMBER are three distinct
	 * keys, so all three values can be stored at once.
	 */
	public static final String PREFS_APP_LAUNCH_COUNT = "appLaunchCount";
	public static final String PREFS_IS_FB_LOGGED_IN = "isFbLoggedIn";
	public static final String PREFS_IS_GOOGLE_LOGGED_IN = "isGoogleLoggedIn";
	public static final String PREFS_IS_RENROTO_LOGGED_IN = "isRenrotoLoggedIn";
	public static final String PREFS_FB_PERM_PUBLISH_STREAM_GRANTED = "fbPostToWallGranted";
	public static final String PREFS_FB_PERM_USER_GROUPS_GRANTED = "fbUserGroupsGranted";
	public static final String PREFS_FB_PERM_MANAGE_PAGES_GRANTED = "fbManagePagesGranted";
	public static final String PREFS_FB_RECHECK_PERMS_COUNTDOWN_VALUE = "fbPermRecheckCountdown";
	public static final String PREFS_FB_AUTOPOST_GROUPS_SET = "FBShareGroups";
	public static final String PREFS_FB_AUTOPOST_PAGES_SET = "FBSharePages";
	public static final String PREFS_FB_AUTOPOST_SETTING_EVERY_OVER = "fbPostEveryOver";
	public static final String PREFS_FB_AUTOPOST_SETTING_EVERY_INNING = "fbPostEveryInning";
	public static final String PREFS_FB_AUTOPOST_POST_ON_WALL = "fbShareOnWall";
	public static final String PREFS_VIDEO_PUNCHING_CONTROL_STATE = "videoPunchingControlState";
	public static final String PREFS_WAGON_WHEEL_STATE = "wagonWheelState";
	public static final String PREFS_LIVE_SCORECARD_REFRESH_INTERVAL = "liveScoreRefreshInterval";
	public static final String PREFS_SHOW_OVEROVER_DIALOG = "showOverOverDialog";
	public static final String PREFS_SHOW_END_INNINGS_PROMPT = "showEndInningsPrompt";
	public static final String PREFS_SHOW_NEXT_BATSMAN_DIALOG = "showNextBatsmanDialog";
	/**
	 * PREFS_SERVER and PREFS_OVERLAY_SERVER are the preference keys named after the two addresses
	 * that setDomains takes; nothing in this class reads them.
	 */
	public static final String PREFS_OVERLAY_SERVER = "overlay_server";
	public static final String PREFS_SERVER = "server";
	public static final String PREFS_DL_INTERRUPTIONS = "dlInterruptions";
	public static final String PREFS_NEW_VERSION_NUMBER = "newVersionNumber";
	public static final String PREFS_OLD_VERSION_NUMBER = "oldVersionNumber";
	public static final String PREFS_MOCK_VALUES_INSERTED = "mock_values_inserted";

	
	
	
	/*
	 ********************************************************************
	 *                   SCORE ENTRY RELATED CONSTANTS
	 ********************************************************************
	 */
	public static final int OVERS_INNIGS1 = 1;
	/**
	 * OVERS_INNIGS1/2 and INNINGS_1 to INNINGS_4 use plain ordinals starting at 1, so code
	 * indexing a zero-based array with them must subtract 1, and INNINGS_4 needs an array of
	 * length at least 4.
	 */
	public static final int OVERS_INNIGS2 = 2;
	
	public static final int INNINGS_1 = 1;
	public static final int INNINGS_2 = 2;
	public static final int INNINGS_3 = 3;
	public static final int INNINGS_4 = 4;
	
	// Actions
	public static final int ACTION_TAKE_PHOTO_B = 2;
	
	
	// Handling phone battery status: low battery thresholds in percent
	public static final int BATTERY_LOW_PERCENTAGE_20 = 20;
	public static final int BATTERY_LOW_PERCENTAGE_15 = 15;
	public static final int BATTERY_LOW_PERCENTAGE_10 = 10;
	public static final int BATTERY_LOW_PERCENTAGE_5 = 5;
	public static final int BATTERY_LOW_PERCENTAGE_0 = 0;
	
	
	/*
********************************************************************
* RESPONSE CODES
* These values are used to analyze the responses that we get. If
* the values are negative, we show a corresponding message, else
* we might need to do something else
********************************************************************
*/
public static final int SYNC_FAIL = -1;
public static final int SYNC_FAIL_EXCEPTION = -2;
public static final int SYNC_FAIL_NO_INTERNET = -3;
public static final int SYNC_FAIL_NETWORK_ERROR = -4;
public static final int SYNC_FAIL_NOT_LOGGED_IN = -5;
public static final int SYNC_FAIL_DB_ERROR = -6;

/**
 * SYNC_SUCCESS_EXISTING (2) is a second success code, positive like SYNC_SUCCESS, so a "greater
 * than zero" check counts it as success.
 */
public static final int SYNC_SUCCESS = 1;
public static final int SYNC_SUCCESS_EXISTING = 2;

/**
* Failure inside JSON response, status: -1
*/
public static final int SYNC_FAIL_STATUS_MINUS_1 = -7;

/**
* Syncing a new team fails because another team with the same name exists.
*/
public static final int SYNC_TEAM_FAIL_TEAM_WITH_NAME_EXISTS = -8;

/*
* NOT AUTHORIZED
* For match related information sync, this would mean the logged in user
* is not authorized
*/
public static final int SYNC_FAIL_NOT_AUTHORIZED = -9;

/**
* Playing players: creating a match while the playing players are not
* complete in the DB
*/
public static final int SYNC_FAIL_PLAYING_PLAYERS_INCOMPLETE = -10;
/**
 * SYNC_FAIL_DUPLICATE_REQUEST is the lowest code at -11. A new failure code added below it should
 * continue the sequence at -12 so that it stays distinct.
 */
public static final int SYNC_FAIL_DUPLICATE_REQUEST = -11;



/*
********************************************************************
                   SYNC RELATED VALUES
*********************************************************************
*/
public static final String SHARED_PREFS_SYNC_FAIL_MATCHES = "syncFailMatches";




/*
********************************************************************
*/
public static final String CHAUKAJSON_PLAYER_NAME = "name";


/**
 * Facebook related values
 */
public static final int FACEBOOK_SHARE_OVER_INFO = 1;
public static final int FACEBOOK_SHARE_SCORE_BOARD_INFO = 2;
public static final int FACEBOOK_SHARE_OUT_INFO = 3;
public static final int FACEBOOK_SHARE_MATCH_INFO = 4;


/**
 * Several Graph API keys share values: FBJSON_PAGE_NAME equals FBJSON_NAME and FBJSON_PAGE_ID
 * equals FBJSON_ID, while the gender key is "sex" and the paging key is "paging".
 */
public static final String FBJSON_ID = "id";
public static final String FBJSON_ERROR = "error";
public static final String FBJSON_HOME_TOWN_LOCATION = "hometown";
public static final String FBJSON_CURRENT_LOCATION = "current_location";
public static final String FBJSON_FIRST_NAME = "first_name";
public static final String FBJSON_LAST_NAME = "last_name";
public static final String FBJSON_NAME = "name";
public static final String FBJSON_EMAIL = "email";
public static final String FBJSON_GENDER = "sex";
public static final String FBJSON_BIRTHDAY = "birthday";
public static final String FBJSON_PAGE_NAME = "name";
public static final String FBJSON_PAGE_ID = "id";
public static final String FBJSON_PAGE_CATEGORY = "category";
public static final String FBJSON_PAGE_ACCESS_TOKEN = "access_token";
public static final String FBJSON_PAGE_PAGEID = "page_id";
public static final String FBJSON_DATA = "data";
public static final String FBJSON_PAGINATION = "paging";
public static final String FBJSON_PAGINATION_NEXT = "next";

/**
 * Keys for the FQL search related values. 
 */
public static final String FQL_JSON_UID = "uid";
public static final String FQL_JSON_FIRST_NAME = "first_name";
public static final String FQL_JSON_LAST_NAME = "last_name";
public static final String FQL_JSON_NAME = "name";
public static final String FQL_JSON_PIC_SQUARE = "pic_square";
public static final String FQL_JSON_CURRENT_LOCATION = "current_location";
public static final String FQL_JSON_MUTUAL_FRIEND_COUNT = "mutual_friend_count";

/**
 * The permission names are plain strings from the Facebook permission set; each appears once in
 * this group.
 */
public static final String FB_PERMS_FRIEND_PHOTO = "friends_photos";
public static final String FB_PERMS_USER_PHOTO = "user_photos";
public static final String FB_PERMS_USER_BDAY = "user_birthday";
public static final String FB_PERMS_HOME_LOCATION = "user_hometown";
public static final String FB_PERMS_CURRENT_LOCATION = "user_location";
public static final String FB_PERMS_EMAIL = "email";
public static final String FB_PERMS_USER_FRIENDS = "user_friends";
public static final String FB_PERMS_LIKES = "user_likes";
public static final String FB_PERMS_PUBLISH_ACTIONS = "publish_actions";
public static final String FB_PERMS_MANAGE_PAGES = "manage_pages";
public static final String FB_PERMS_USER_GROUPS = "user_groups";



/**
 * The mark value is 1 and the cleared value is 0, so a ball that was never marked already reads as
 * cleared, since 0 is the int default.
 */
public static final int MARK_FOR_REVIEW_VALUE = 1;
public static final int MARK_FOR_UNREVIEW_VALUE = 0;




	public static final String PHOTO_ALBUM_NAME = "renrotoPics";
	
	
	
	/**
	 * The overlay streaming device name and the overlay sync state are stored under separate
	 * preference keys.
	 */
	public static final String PREFS_OVERLAY_STREAMING_DEVICE_NAME = "overlayStreamingDeviceName";
	
	public static final String PREFS_OVERLAY_SYNC_STATE = "overlaySyncState";
	/**
	 * The BUNDLEDATA_SEARCHMATCHES_* keys and the POSTPARAM_SEARCHMATCH_* keys share "tournament"
	 * and "area" but not the team keys, which are "team1"/"team2" in the bundle and
	 * "teamA"/"teamB" in the request.
	 */
	public static final String BUNDLEDATA_SEARCHMATCHES_TOURNAMENT_ID = "tournament";
	public static final String BUNDLEDATA_SEARCHMATCHES_AREA = "area";
	public static final String BUNDLEDATA_SEARCHMATCHES_TEAM_1_ID = "team1";
	public static final String BUNDLEDATA_SEARCHMATCHES_TEAM_2_ID = "team2";
	
	public static final String POSTPARAM_SEARCHMATCH_TOURNAMENT_ID = "tournament";
	public static final String POSTPARAM_SEARCHMATCH_AREA = "area";
	public static final String POSTPARAM_SEARCHMATCH_TEAM_1_ID = "teamA";
	public static final String POSTPARAM_SEARCHMATCH_TEAM_2_ID = "teamB";
	public static final String BUNDLEDATA_SEARCHMATCHES_TOURNAMENT_NAME = "tournamentName";
	
	/**
	 * FBSEARCH_MAX_RESULT_IN_BATCH caps a search batch at 30 results, three times BATCH_SIZE.
	 */
	public static final int FBSEARCH_MAX_RESULT_IN_BATCH = 30;
	
	/**
	 * Declared far below DOMAIN, but it is still a non-final URL_ field beginning with DOMAIN, so
	 * setDomains rewrites it like the others.
	 */
	public static String URL_SAVE_NEW_PLAYER = DOMAIN + "api/app_data_insert/saveNewPlayer";

	public static final String BUNDLEDATA_GRAPH_TYPE = "type";
	

    /**
     * Constants.DOMAIN is the same field as DOMAIN; qualifying it changes nothing about
     * initialisation order or about how setDomains treats the two URLs.
     */
    public static String URL_GET_ALL_MATCH_DATA = Constants.DOMAIN + "api/app_controller/getAllMatchData";
    public static String URL_GET_ALL_TEST_MATCH_DATA = Constants.DOMAIN + "api/app_controller/getAllTestMatchData";

	
	public static String URL_TRIGGER_MAIL_MATCH_CREATED = DOMAIN + "api/app_data_insert/send_notification_MatchCreated_To_AllPlayers";

	public static String URL_TRIGGER_MAIL_PLAYER_ADDED_TO_TEAM = DOMAIN + "api/app_data_insert/addPlayersToTeamNotification_by_email";
	
	/**
	 * Secondary Scorer addition related key values
	 */
	public static final String CHAUKAJSON_MATCH_PRIMARY_SCORER_SERVER_ID = "primaryScorerServerId";
	public static final String CHAUKAJSON_MATCH_SECONDARY_SCORER_SERVER_ID = "secondaryScorerServerId";

	public static String URL_SAVE_SECONDARY_SCORER = DOMAIN + "api/app_data_insert/saveSecondaryScorer";
	
	public static final String CHAUKAJSON_MATCH_TYPE = "match_type";
	
	
	public static String URL_SEND_MAIL_FROM_SERVER = DOMAIN + "api/app_controller/send_mail";
	/**
	 * POSTPARAM_SEND_MAIL_RECIPIENT_CODE is "code" and POSTPARAM_SEND_MAIL_MESSAGE is "message",
	 * the same text as INTENTDATA_POSTFBPIC_MESSAGE, though one is a POST parameter and the other
	 * an intent key.
	 */
	public static final String POSTPARAM_SEND_MAIL_RECIPIENT_CODE = "code";
	public static final String POSTPARAM_SEND_MAIL_MESSAGE = "message";
	
	
	public static String URL_POST_SAVE_THIRD_BATTING_TEAM_INFO = DOMAIN + "api/app_data_insert/saveThirdBattingTeamInfo";
	/**
	 * The third batting team gets its own key and endpoint; the two batting rounds before it use
	 * the CHAUKAJSON_MATCHES_ROUND_* keys.
	 */
	public static final String CHAUKAJSON_MATCHES_THIRD_BATTING_TEAM_ID = "teamBattedThird_id";
	public static final String INTENTDATA_WHICH_TEAM = "whichTeam";
	public static final String BUNDLEDATA_WHICH_ROUND_BATTING_TEAM = "which";
	
	/**
	 * ROUND_1 and ROUND_2 are 1 and 2, the same numbers as INNINGS_1/2 and
	 * FIRST/SECOND_INNINGS_BATTING_TEAM.
	 */
	public static final int ROUND_1 = 1;
	public static final int ROUND_2 = 2;
	
	
	/**
	 * The bundle key ("players_csv") and the request key ("players") differ, and the request key
	 * equals CHAUKAJSON_PLAYERSARRAY, though one names a comma-separated string and the other a
	 * JSON array.
	 */
	public static final String BUNDLEDATA_SEARCHMATCHES_PLAYER_IDS_CSV = "players_csv";
	public static final String BUNDLEDATA_WAS_ADD_OPTION_SHOWING = "wasShowing";
	
	public static final String POSTPARAM_SEARCHMATCH_PLAYER_IDS_CSV = "players";
	
	public static final String CHAUKAJSON_OVERS = "overs";

	
	/**
	 *  Match status, result and innings keys
	 */
	public static final String CHAUKAJSON_MATCHES_TOURNAMENT_ROUND = "tour_round";
	public static final String CHAUKAJSON_MATCHES_MATCH_STATUS = "match_status";
	public static final String CHAUKAJSON_MATCHES_MATCH_RESULT = "result";
	/**
	 * CHAUKAJSON_INNINGS_NUMBER is "innings", while the four innings objects are "innings1" to
	 * "innings4", matching INNINGS_1 to INNINGS_4.
	 */
	public static final String CHAUKAJSON_INNINGS_NUMBER = "innings";
	public static final String CHAUKAJSON_MATCHES_INNINGS_1 = "innings1";
	public static final String CHAUKAJSON_MATCHES_INNINGS_2 = "innings2";
	public static final String CHAUKAJSON_MATCHES_INNINGS_3 = "innings3";
	public static final String CHAUKAJSON_MATCHES_INNINGS_4 = "innings4";
	public static final String CHAUKAJSON_MATCHES_MATCH_SUMMARY = "match_summary";
	/**
	 * This status value is 2, alongside CHAUKAJSON_STATUS_SUCCESS (1) and CHAUKAJSON_STATUS_FAILED
	 * (-1), so a check for success only does not treat it as success.
	 */
	public static final int CHAUKAJSON_STATUS_TOSS_INFO_CANNOT_SAVE_WHILE_OVER_DATA_PRESENT = 2;
	
	/**
	 * Final and not built from DOMAIN, so setDomains leaves it alone.
	 */
	public static final String URL_RENROTO_HELP = "http://blog.cricketapp.example";
	
	/**
	 * The only URL built from OVERLAY_DOMAIN. setDomains finds it by its exact name, so renaming
	 * it would make setDomains cut it by DOMAIN's length instead.
	 */
	public static String URL_OVERLAY_SAVE = OVERLAY_DOMAIN + "api/cricket/matches";
	
	// Scoreboard page formats, %s is the match server id
	public static String URL_FORMAT_MATCH_SCOREBOARD = Constants.DOMAIN + "scoreboard/display_scoreboard/%s";
	public static String URL_FORMAT_TEST_MATCH_SCOREBOARD = Constants.DOMAIN + "scoreboard/display/2/%s";
	
}
