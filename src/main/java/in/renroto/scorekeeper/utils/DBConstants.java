/*
 * Declares the table names, column names and zero-based column positions for a local database of
 * users, players, teams, limited-overs and test matches, balls, overs, scorecard summaries and
 * smaller lookup tables, along with the integer codes stored in flag columns. Each table is
 * described by a TABLE_ string, a group of column-name strings and, for most tables, a parallel
 * group of INDEX_ positions. Within each INDEX_ group the numbers run from 0 with no gaps or
 * repeats, so code that reads a row by position depends on the column order they describe. Many
 * column strings recur across tables, and table-neutral names such as ID, SERVER_ID, MATCH_ID and
 * SYNC_DIRTY hold the shared string. As interface fields every value is implicitly public static
 * final, and Java inlines these compile-time constants into callers, so changing one means
 * recompiling every class that uses it.
 */
package in.renroto.scorekeeper.utils;

/**
 * Holds constants only, with no methods or state; classes reach the values by implementing the
 * interface or by qualifying with its name.
 */
public interface DBConstants {

    /**
     * Every _NO code in this interface is 0 and every _YES code is 1, so each pair fits an integer
     * column where non-zero means the condition holds.
     */
    int MOCK_NO = 0;
    int MOCK_YES = 1;

    /**
     * Four sync states numbered 0 to 3. SYNC_FLAG_NONE and DIRTY_NO share 0, while 1 means
     * SYNC_FLAG_CREATE in one set and DIRTY_YES in the other, so a stored number only makes sense
     * once you know which set the column uses.
     */
    int SYNC_FLAG_NONE = 0;
    int SYNC_FLAG_CREATE = 1;
    int SYNC_FLAG_UPDATE = 2;
    int SYNC_FLAG_DELETE = 3;

    int DIRTY_NO = 0;
    int DIRTY_YES = 1;

    int VALID_NO = 0;
    int VALID_YES = 1;

    int OUT_NO = 0;
    int OUT_YES = 1;

    /**
     * Only two priority levels are declared; the players and teams priority columns both use the
     * string held in PRIORITY.
     */
    int PRIORITY_1 = 1;
    int PRIORITY_2= 2;

    int DUMMY_NO = 0;
    int DUMMY_YES = 1;

    /**
     * Its value, 0, is also the value of every _NO code and of several _ID positions, so a bare 0
     * cannot tell you which of these meanings applies.
     */
    int MOCK_USER_ID = 0;

    /**
     * Table-neutral copy of the "priority" column string used by both PLAYERS_PRIORITY and
     * TEAMS_PRIORITY.
     */
    String PRIORITY = "priority";

    /**
     * Three columns, at positions 0 to 2: local _id, server_id and email.
     */
    String TABLE_USERS = "users";
    String USERS_SERVER_ID = "server_id";
    String USERS_EMAIL = "email";
    String USERS_ID = "_id";

    int INDEX_USERS_EMAIL = 2;
    int INDEX_USERS_ID = 0;
    int INDEX_USERS_SERVER_ID = 1;


    /**
     * Eighteen columns. The INDEX_PLAYERS_ values below use each of positions 0 to 17 exactly
     * once, so a new column would take position 18 unless the others are renumbered.
     */
    String TABLE_PLAYERS = "players";
    String PLAYERS_SERVER_ID = "server_id";
    String PLAYERS_FIRST_NAME = "first_name";
    String PLAYERS_SECOND_NAME = "second_name";
    String PLAYERS_FB_ID = "fbId";
    String PLAYERS_EMAIL = "email";
    String PLAYERS_PHONENUMBER = "phone";
    String PLAYERS_PRIORITY = "priority";
    String PLAYERS_ID = "_id";
    String PLAYERS_MATCHES = "matches";
    String PLAYERS_RUNS_TAKEN = "runs_taken";
    String PLAYERS_WICKETS = "wickets";
    String PLAYERS_CATCHES = "catches";
    String PLAYERS_THROWS = "throws";
    String PLAYERS_SYNC_DIRTY = "syncDirty";
    String PLAYERS_USER = "user";
    String PLAYERS_IS_SELF = "isSelf";
    String PLAYERS_IS_MOCK = "isMock";
    String PLAYERS_GOOGLE_ID = "googleId";

    /**
     * Table-neutral copies of the syncDirty and isMock strings. The players, teams, matches, test
     * matches, balls and overs tables all use these same two column names.
     */
    String SYNC_DIRTY = "syncDirty";
    String IS_MOCK = "isMock";

    /**
     * The lines are not in position order; read the numbers themselves. _id is 0 and server_id is
     * 1, the two name columns are 2 and 3, the statistics run from 7 to 11, and googleId is last
     * at 17.
     */
    int INDEX_PLAYERS_EMAIL = 5;
    int INDEX_PLAYERS_FB_ID = 4;
    int INDEX_PLAYERS_FIRST_NAME = 2;
    int INDEX_PLAYERS_ID = 0;
    int INDEX_PLAYERS_MATCHES = 7;
    int INDEX_PLAYERS_PHONENUMBER = 6;
    int INDEX_PLAYERS_PRIORITY = 16;
    int INDEX_PLAYERS_SECOND_NAME = 3;
    int INDEX_PLAYERS_SERVER_ID = 1;
    int INDEX_PLAYERS_RUNS_TAKEN = 8;
    int INDEX_PLAYERS_WICKETS = 9;
    int INDEX_PLAYERS_CATCHES = 10;
    int INDEX_PLAYERS_THROWS = 11;
    int INDEX_PLAYERS_IS_MOCK = 12;
    int INDEX_PLAYERS_SYNC_DIRTY = 14;
    int INDEX_PLAYERS_USER = 15;
    int INDEX_PLAYERS_GOOGLE_ID = 17;
    int INDEX_PLAYERS_IS_SELF = 13;

    /**
     * Twenty-five player-slot columns plus seventeen descriptive and flag columns.
     */
    String TABLE_TEAMS = "teams";
    String TEAMS_SERVER_ID = "server_id";
    String TEAMS_NAME = "name";
    String TEAMS_OWNER_SERVER_ID = "owner_serverId";
    String TEAMS_CAPTAIN_SERVER_ID = "captain_serverId";
    /**
     * Fixed player slots player1 through player25, one for each of the MAX_TEAM_SIZE places, so a
     * team can hold at most 25 players in these columns.
     */
    String TEAMS_PLAYER1 = "player1";
    String TEAMS_PLAYER2 = "player2";
    String TEAMS_PLAYER3 = "player3";
    String TEAMS_PLAYER4 = "player4";
    String TEAMS_PLAYER5 = "player5";
    String TEAMS_PLAYER6 = "player6";
    String TEAMS_PLAYER7 = "player7";
    String TEAMS_PLAYER8 = "player8";
    String TEAMS_PLAYER9 = "player9";
    String TEAMS_PLAYER10 = "player10";
    String TEAMS_PLAYER11 = "player11";
    String TEAMS_PLAYER12 = "player12";
    String TEAMS_PLAYER13 = "player13";
    String TEAMS_PLAYER14 = "player14";
    String TEAMS_PLAYER15 = "player15";
    String TEAMS_PLAYER16 = "player16";
    String TEAMS_PLAYER17 = "player17";
    String TEAMS_PLAYER18 = "player18";
    String TEAMS_PLAYER19 = "player19";
    String TEAMS_PLAYER20 = "player20";
    String TEAMS_PLAYER21 = "player21";
    String TEAMS_PLAYER22 = "player22";
    String TEAMS_PLAYER23 = "player23";
    String TEAMS_PLAYER24 = "player24";
    String TEAMS_PLAYER25 = "player25";
    String TEAMS_STATE = "state";
    String TEAMS_COUNTRY = "country";
    String TEAMS_HOME_GROUND = "homeGround";
    String TEAMS_LOCATION = "location";
    String TEAMS_TYPE_OF_TEAM = "typeOfTeam";
    String TEAMS_ID = "_id";
    String TEAMS_SYNC_DIRTY = "syncDirty";
    String TEAMS_USER = "user";
    String TEAMS_IS_HOME_TEAM = "isHomeTeam";
    String TEAMS_IS_AWAY_TEAM = "isAwayTeam";
    String TEAMS_IS_MOCK = "isMock";
    String TEAMS_SHORT_NAME = "short_name";
    String TEAMS_PRIORITY = "priority";

    /**
     * Positions 0 to 16 are each used once. The player1 to player25 slot columns have no INDEX_
     * constants, so they cannot be read by position using these values.
     */
    int INDEX_TEAMS_COUNTRY = 9;
    int INDEX_TEAMS_HOME_GROUND = 5;
    int INDEX_TEAMS_ID = 0;
    int INDEX_TEAMS_LOCATION = 6;
    int INDEX_TEAMS_NAME = 4;
    int INDEX_TEAMS_OWNER_SERVER_ID = 2;
    int INDEX_TEAMS_CAPTAIN_SERVER_ID = 3;
    int INDEX_TEAMS_STATE = 8;
    int INDEX_TEAMS_TYPE_OF_TEAM = 7;
    int INDEX_TEAMS_SERVER_ID = 1;
    int INDEX_TEAMS_PRIORITY = 15;
    int INDEX_TEAMS_USER = 14;
    int INDEX_TEAMS_SYNC_DIRTY = 13;
    int INDEX_TEAMS_IS_HOME_TEAM = 10;
    int INDEX_TEAMS_IS_AWAY_TEAM = 11;
    int INDEX_TEAMS_IS_MOCK = 12;
    int INDEX_TEAMS_SHORT_NAME = 16;

    /**
     * Link table with one row per team–player pairing; its positions are _id 0, team_id 1 and
     * player_id 2.
     */
    String TABLE_TEAM_PLAYERS_MAP = "team_players";
    String TEAM_PLAYERS_TEAM_ID = "team_id";
    String TEAM_PLAYERS_PLAYER_ID = "player_id";
    String TEAM_PLAYERS_ID = "_id";

    int INDEX_TEAM_PLAYERS_ID = 0;
    int INDEX_TEAM_PLAYERS_PLAYER_ID = 2;
    int INDEX_TEAM_PLAYERS_TEAM_ID = 1;

    /**
     * Codes for the started_locally column in both match tables: 0 for remote, 1 for local.
     */
    int STARTED_REMOTELY = 0;
    int STARTED_LOCALLY = 1;

    /**
     * Team A and team B columns come as parallel sets (local id, name, server id, owner server id,
     * captain server id). Per-innings figures come as first/second pairs.
     */
    String MATCHES_TEAM_A_NAME = "teamAName";
    String MATCHES_TEAM_B_NAME = "teamBName";
    String MATCHES_OVERS = "overs";
    String MATCHES_TOSS_WON_BY = "tossWonBy";
    String MATCHES_TOSS_TEAM_CHOSE_TO = "choseTo";
    String MATCHES_RESULT = "result";
    String MATCHES_WONBY = "wonby";
    String MATCHES_STATUS = "status";
    String MATCHES_SCORE_FIRST_INNINGS = "score_firstinnings";
    String MATCHES_SCORE_SECOND_INNINGS = "score_secondinnings";
    String MATCHES_WICKETS_FIRST_INNINGS = "wickets_firstinnings";
    String MATCHES_WICKETS_SECOND_INNINGS = "wickets_secondinnings";
    String MATCHES_SYNC_DIRTY = "syncDirty";
    String MATCHES_OVERSCOMPLETE_FIRST_INNINGS = "overscomplete_firstinnings";
    String MATCHES_OVERSCOMPLETE_SECOND_INNINGS = "overscomplete_secondinnings";
    String MATCHES_EXTRAS_FIRST_INNINGS= "extras_firstinnings";
    String MATCHES_EXTRAS_SECOND_INNINGS = "extras_secondinnings";
    String MATCHES_STARTED_LOCALLY = "started_locally"; // started locally/ started remotely and synced to local
    String MATCHES_TIME = "time";
    String MATCHES_TEAM_A = "teamA";
    String MATCHES_TEAM_B = "teamB";
    String MATCHES_TEAM_A_SERVER_ID = "teamA_serverId";
    String MATCHES_TEAM_A_CAPTAIN_SERVER_ID = "teamA_captain_serverId";
    String MATCHES_TEAM_A_OWNER_SERVER_ID = "teamA_owner_serverId";
    String MATCHES_TEAM_B_OWNER_SERVER_ID = "teamB_owner_serverId";
    String MATCHES_TEAM_B_SERVER_ID = "teamB_serverId";
    String MATCHES_TEAM_B_CAPTAIN_SERVER_ID = "teamB_captain_serverId";
    String MATCHES_IS_MOCK = "isMock";
    String MATCHES_LAST_UPDATED = "lastUpdated";
    String MATCHES_FIRST_INNINGS_COMPLETE_REASON = "innings1CompleteReason";
    String MATCHES_SECOND_INNINGS_COMPLETE_REASON = "innings2CompleteReason";
    String MATCHES_TOURNAMENT_SERVER_ID = "tournament_serverId";
    String MATCHES_TOURNAMENT_ORGANIZER_SERVER_ID = "tournamentOrganizer_serverId";
    String MATCHES_IS_FOLLOW = "isFollow";
    String MATCHES_LOCATION = "loc_location";
    String MATCHES_LOCATION_STATE = "loc_state";
    String MATCHES_LOCATION_COUNTRY = "loc_country";
    String MATCHES_GROUND = "ground";
    String MATCHES_META_FLAGS = "metaFlags";
    String MATCHES_PRIMARY_SCORER_SERVER_ID = "primaryScorerServerId";
    String MATCHES_SECONDARY_SCORER_SERVER_ID = "secondaryScorerServerId";
    String MATCHES_TOURNAMENT_ROUND = "tour_round";

    /**
     * MATCHES_SERVER_ID and the table-neutral SERVER_ID hold the same "server_id" string, which is
     * also used by the users, players, teams, test matches and overs tables.
     */
    String TABLE_MATCHES = "matches";
    String MATCHES_ID = "_id";
    String MATCHES_SERVER_ID = "server_id";
    String SERVER_ID = "server_id";
    String MATCHES_BALLS_COMPLETE_FIRST_INNINGS = "ballscomplete_firstinnings";
    String MATCHES_BALLS_COMPLETE_SECOND_INNINGS = "ballscomplete_secondinnings";

    /**
     * Positions 0 to 45 are each used once, giving 46 columns. Team A fills 3 to 7 and team B
     * fills 8 to 12. For each per-innings statistic the second innings sits one place after the
     * first; for example, wickets are at 23 and 23 + 1 = 24, and balls complete are at 32 and 33.
     */
    int INDEX_MATCHES_BALLS_COMPLETE_FIRST_INNINGS = 32;
    int INDEX_MATCHES_BALLS_COMPLETE_SECOND_INNINGS = 33;
    int INDEX_MATCHES_TEAM_A_NAME = 4;
    int INDEX_MATCHES_TEAM_B_NAME = 9;
    int INDEX_MATCHES_OVERS = 15;
    int INDEX_MATCHES_TOSS_WON_BY = 16;
    int INDEX_MATCHES_TOSS_TEAM_CHOSE_TO = 17;
    int INDEX_MATCHES_RESULT = 20;
    int INDEX_MATCHES_WONBY = 19;
    int INDEX_MATCHES_STATUS = 18;
    int INDEX_MATCHES_ID = 0;
    int INDEX_MATCHES_SERVER_ID = 1;
    int INDEX_MATCHES_SCORE_FIRST_INNINGS = 21;
    int INDEX_MATCHES_SCORE_SECOND_INNINGS = 22;
    int INDEX_MATCHES_WICKETS_FIRST_INNINGS = 23;
    int INDEX_MATCHES_WICKETS_SECOND_INNINGS = 24;
    int INDEX_MATCHES_SYNC_DIRTY = 30;
    int INDEX_MATCHES_OVERSCOMPLETE_FIRST_INNINGS = 25;
    int INDEX_MATCHES_OVERSCOMPLETE_SECOND_INNINGS = 26;
    int INDEX_MATCHES_EXTRAS_FIRST_INNINGS = 27;
    int INDEX_MATCHES_EXTRAS_SECOND_INNINGS = 28;
    int INDEX_MATCHES_STARTED_LOCALLY = 31;
    int INDEX_MATCHES_TIME = 2;
    int INDEX_MATCHES_TEAM_A = 3;
    int INDEX_MATCHES_TEAM_B = 8;
    int INDEX_MATCHES_TEAM_A_SERVER_ID = 5;
    int INDEX_MATCHES_TEAM_A_OWNER_SERVER_ID = 6;
    int INDEX_MATCHES_TEAM_A_CAPTAIN_SERVER_ID = 7;
    int INDEX_MATCHES_TEAM_B_SERVER_ID = 10;
    int INDEX_MATCHES_TEAM_B_OWNER_SERVER_ID = 11;
    int INDEX_MATCHES_TEAM_B_CAPTAIN_SERVER_ID = 12;
    int INDEX_MATCHES_IS_MOCK = 29;
    int INDEX_MATCHES_LAST_UPDATED = 42;
    int INDEX_MATCHES_FIRST_INNINGS_COMPLETE_REASON = 43;
    int INDEX_MATCHES_SECOND_INNINGS_COMPLETE_REASON = 44;
    int INDEX_MATCHES_TOURNAMENT_ORGANIZER_SERVER_ID = 13;
    int INDEX_MATCHES_GROUND = 14;
    int INDEX_MATCHES_IS_FOLLOW = 34;
    int INDEX_MATCHES_TOURNAMENT_SERVER_ID = 35;
    int INDEX_MATCHES_LOCATION = 36;
    int INDEX_MATCHES_LOCATION_STATE = 37;
    int INDEX_MATCHES_LOCATION_COUNTRY = 38;
    int INDEX_MATCHES_META_FLAGS = 39;
    int INDEX_MATCHES_PRIMARY_SCORER_SERVER_ID = 40;
    int INDEX_MATCHES_SECONDARY_SCORER_SERVER_ID = 41;
    int INDEX_MATCHES_TOURNAMENT_ROUND = 45;


    /**
     * Test matches get their own column set with four innings instead of two, plus the team
     * batting in each round by local id and by server id. The team, toss, result and location
     * columns use the same strings as the limited-overs table.
     */
    String TABLE_TEST_MATCHES = "test_matches";
    String TEST_MATCHES_ID = "_id";
    String TEST_MATCHES_SERVER_ID = "server_id";
    String TEST_MATCHES_BALLS_COMPLETE_FIRST_INNINGS = "ballscomplete_firstinnings";
    String TEST_MATCHES_BALLS_COMPLETE_SECOND_INNINGS = "ballscomplete_secondinnings";
    String TEST_MATCHES_BALLS_COMPLETE_THIRD_INNINGS = "ballscomplete_thirdinnings";
    String TEST_MATCHES_BALLS_COMPLETE_FOURTH_INNINGS = "ballscomplete_fourthinnings";
    String TEST_MATCHES_TEAM_A_NAME = "teamAName";
    String TEST_MATCHES_TEAM_B_NAME = "teamBName";
    String TEST_MATCHES_TOSS_WON_BY = "tossWonBy";
    String TEST_MATCHES_TOSS_TEAM_CHOSE_TO = "choseTo";
    String TEST_MATCHES_RESULT = "result";
    String TEST_MATCHES_WONBY = "wonby";
    String TEST_MATCHES_STATUS = "status";
    String TEST_MATCHES_SCORE_FIRST_INNINGS = "score_firstinnings";
    String TEST_MATCHES_SCORE_SECOND_INNINGS = "score_secondinnings";
    String TEST_MATCHES_SCORE_THIRD_INNINGS = "score_thirdinnings";
    String TEST_MATCHES_SCORE_FOURTH_INNINGS = "score_fourthinnings";
    String TEST_MATCHES_WICKETS_FIRST_INNINGS = "wickets_firstinnings";
    String TEST_MATCHES_WICKETS_FOURTH_INNINGS = "wickets_fourthinnings";
    String TEST_MATCHES_WICKETS_THIRD_INNINGS = "wickets_thirdinnings";
    String TEST_MATCHES_WICKETS_SECOND_INNINGS = "wickets_secondinnings";
    String TEST_MATCHES_SYNC_DIRTY = "syncDirty";
    String TEST_MATCHES_OVERSCOMPLETE_FIRST_INNINGS = "overscomplete_firstinnings";
    String TEST_MATCHES_OVERSCOMPLETE_FOURTH_INNINGS = "overscomplete_fourthinnings";
    String TEST_MATCHES_OVERSCOMPLETE_SECOND_INNINGS = "overscomplete_secondinnings";
    String TEST_MATCHES_OVERSCOMPLETE_THIRD_INNINGS = "overscomplete_thirdinnings";
    String TEST_MATCHES_EXTRAS_FIRST_INNINGS= "extras_firstinnings";
    String TEST_MATCHES_EXTRAS_FOURTH_INNINGS = "extras_fourthinnings";
    String TEST_MATCHES_EXTRAS_THIRD_INNINGS = "extras_thirdinnings";
    String TEST_MATCHES_EXTRAS_SECOND_INNINGS = "extras_secondinnings";
    String TEST_MATCHES_STARTED_LOCALLY = "started_locally"; // started locally/ started remotely and synced to local
    String TEST_MATCHES_TIME = "time";
    String TEST_MATCHES_TEAM_A = "teamA";
    String TEST_MATCHES_TEAM_B = "teamB";
    String TEST_MATCHES_TEAM_A_SERVER_ID = "teamA_serverId";
    String TEST_MATCHES_TEAM_A_CAPTAIN_SERVER_ID = "teamA_captain_serverId";
    String TEST_MATCHES_TEAM_A_OWNER_SERVER_ID = "teamA_owner_serverId";
    String TEST_MATCHES_TEAM_B_OWNER_SERVER_ID = "teamB_owner_serverId";
    String TEST_MATCHES_TEAM_B_SERVER_ID = "teamB_serverId";
    String TEST_MATCHES_TEAM_B_CAPTAIN_SERVER_ID = "teamB_captain_serverId";
    String TEST_MATCHES_IS_MOCK = "isMock";
    String TEST_MATCHES_LAST_UPDATED = "lastUpdated";
    String TEST_MATCHES_SECOND_INNINGS_COMPLETE_REASON = "innings2CompleteReason";
    String TEST_MATCHES_FIRST_INNINGS_COMPLETE_REASON = "innings1CompleteReason";
    String TEST_MATCHES_THIRD_INNINGS_COMPLETE_REASON = "innings3CompleteReason";
    String TEST_MATCHES_FOURTH_INNINGS_COMPLETE_REASON = "innings4CompleteReason";
    String TEST_MATCHES_TOURNAMENT_ORGANIZER_SERVER_ID = "tournamentOrganizer_serverId";
    String TEST_MATCHES_IS_FOLLOW = "isFollow";
    String TEST_MATCHES_LOCATION = "loc_location";
    String TEST_MATCHES_LOCATION_STATE = "loc_state";
    String TEST_MATCHES_LOCATION_COUNTRY = "loc_country";
    String TEST_MATCHES_GROUND = "ground";
    String TEST_MATCHES_META_FLAGS = "metaFlags";
    String TEST_MATCHES_TOURNAMENT_SERVER_ID = "tournament_serverId";
    String TEST_MATCHES_PRIMARY_SCORER_SERVER_ID = "primaryScorerServerId";
    String TEST_MATCHES_SECONDARY_SCORER_SERVER_ID = "secondaryScorerServerId";
    String TEST_MATCHES_TOURNAMENT_ROUND = "tour_round";
    String TEST_MATCHES_ROUND_1_BATTING_TEAM = "round1BattingTeamId";
    String TEST_MATCHES_ROUND_1_BATTING_TEAM_SERVER_ID = "round1BattingTeamServerId";
    String TEST_MATCHES_ROUND_2_BATTING_TEAM= "round2BattingTeamId";
    String TEST_MATCHES_ROUND_2_BATTING_TEAM_SERVER_ID = "round2BattingTeamServerId";

    /**
     * Positions 0 to 60 are each used once, giving 61 columns. Innings data comes in blocks of
     * five, in the order score, wickets, overs complete, balls complete, extras: innings 1 at
     * 21–25, innings 2 at 26–30, innings 3 at 32–36 and innings 4 at 37–41. Round 1's batting team
     * is at 20 and round 2's at 31, so innings 3 wickets is 32 + 1 = 33. There is no overs-limit
     * column here, unlike the limited-overs table.
     */
    int INDEX_TEST_MATCHES_BALLS_COMPLETE_FIRST_INNINGS = 24;
    int INDEX_TEST_MATCHES_ROUND_2_BATTING_TEAM_SERVER_ID = 60;
    int INDEX_TEST_MATCHES_ROUND_1_BATTING_TEAM_SERVER_ID = 59;
    int INDEX_TEST_MATCHES_BALLS_COMPLETE_SECOND_INNINGS = 29;
    int INDEX_TEST_MATCHES_BALLS_COMPLETE_THIRD_INNINGS = 35;
    int INDEX_TEST_MATCHES_BALLS_COMPLETE_FOURTH_INNINGS = 40;
    int INDEX_TEST_MATCHES_TEAM_A_NAME = 4;
    int INDEX_TEST_MATCHES_TEAM_B_NAME = 9;
    int INDEX_TEST_MATCHES_TOSS_WON_BY = 15;
    int INDEX_TEST_MATCHES_TOSS_TEAM_CHOSE_TO = 16;
    int INDEX_TEST_MATCHES_RESULT = 19;
    int INDEX_TEST_MATCHES_WONBY = 18;
    int INDEX_TEST_MATCHES_STATUS = 17;
    int INDEX_TEST_MATCHES_ID = 0;
    int INDEX_TEST_MATCHES_SERVER_ID = 1;
    int INDEX_TEST_MATCHES_SCORE_FIRST_INNINGS = 21;
    int INDEX_TEST_MATCHES_SCORE_SECOND_INNINGS = 26;
    int INDEX_TEST_MATCHES_SCORE_THIRD_INNINGS = 32;
    int INDEX_TEST_MATCHES_SCORE_FOURTH_INNINGS = 37;
    int INDEX_TEST_MATCHES_ROUND_1_BATTING_TEAM = 20;
    int INDEX_TEST_MATCHES_ROUND_2_BATTING_TEAM = 31;
    int INDEX_TEST_MATCHES_WICKETS_FIRST_INNINGS = 22;
    int INDEX_TEST_MATCHES_WICKETS_FOURTH_INNINGS = 38;
    int INDEX_TEST_MATCHES_WICKETS_SECOND_INNINGS = 27;
    int INDEX_TEST_MATCHES_WICKETS_THIRD_INNINGS = 33;
    int INDEX_TEST_MATCHES_SYNC_DIRTY = 43;
    int INDEX_TEST_MATCHES_OVERSCOMPLETE_FIRST_INNINGS = 23;
    int INDEX_TEST_MATCHES_OVERSCOMPLETE_FOURTH_INNINGS = 39;
    int INDEX_TEST_MATCHES_OVERSCOMPLETE_SECOND_INNINGS = 28;
    int INDEX_TEST_MATCHES_OVERSCOMPLETE_THIRD_INNINGS = 34;
    int INDEX_TEST_MATCHES_EXTRAS_FIRST_INNINGS = 25;
    int INDEX_TEST_MATCHES_EXTRAS_FOURTH_INNINGS = 41;
    int INDEX_TEST_MATCHES_EXTRAS_SECOND_INNINGS = 30;
    int INDEX_TEST_MATCHES_EXTRAS_THIRD_INNINGS = 36;
    int INDEX_TEST_MATCHES_STARTED_LOCALLY = 44;
    int INDEX_TEST_MATCHES_TIME = 2;
    int INDEX_TEST_MATCHES_TEAM_A = 3;
    int INDEX_TEST_MATCHES_TEAM_B = 8;
    int INDEX_TEST_MATCHES_TEAM_A_SERVER_ID = 5;
    int INDEX_TEST_MATCHES_TEAM_A_OWNER_SERVER_ID = 6;
    int INDEX_TEST_MATCHES_TEAM_A_CAPTAIN_SERVER_ID = 7;
    int INDEX_TEST_MATCHES_TEAM_B_SERVER_ID = 10;
    int INDEX_TEST_MATCHES_TEAM_B_OWNER_SERVER_ID = 11;
    int INDEX_TEST_MATCHES_TEAM_B_CAPTAIN_SERVER_ID = 12;
    int INDEX_TEST_MATCHES_IS_MOCK = 42;
    int INDEX_TEST_MATCHES_LAST_UPDATED = 57;
    int INDEX_TEST_MATCHES_FIRST_INNINGS_COMPLETE_REASON = 45;
    int INDEX_TEST_MATCHES_SECOND_INNINGS_COMPLETE_REASON = 46;
    int INDEX_TEST_MATCHES_THIRD_INNINGS_COMPLETE_REASON = 47;
    int INDEX_TEST_MATCHES_FOURTH_INNINGS_COMPLETE_REASON = 48;
    int INDEX_TEST_MATCHES_TOURNAMENT_ORGANIZER_SERVER_ID = 13;
    int INDEX_TEST_MATCHES_GROUND = 14;
    int INDEX_TEST_MATCHES_IS_FOLLOW = 49;
    int INDEX_TEST_MATCHES_LOCATION = 51;
    int INDEX_TEST_MATCHES_LOCATION_STATE = 52;
    int INDEX_TEST_MATCHES_LOCATION_COUNTRY = 53;
    int INDEX_TEST_MATCHES_META_FLAGS = 54;
    int INDEX_TEST_MATCHES_TOURNAMENT_SERVER_ID = 50;
    int INDEX_TEST_MATCHES_PRIMARY_SCORER_SERVER_ID = 55;
    int INDEX_TEST_MATCHES_SECONDARY_SCORER_SERVER_ID = 56;
    int INDEX_TEST_MATCHES_TOURNAMENT_ROUND = 58;

    /**
     * Table-neutral "match_id" string, which balls, overs, summary, match players, match extras,
     * match user and match rules all use as their match column.
     */
    String MATCH_ID = "match_id";

    /**
     * One row per delivery, linked to its over and match. It records bowler, batsmen, teams, runs,
     * wicket details and start/end timestamps. Wagon-wheel position, commentary and the review
     * mark are named here but are placed by the INDEX_BALLS_META_ positions.
     */
    String TABLE_BALLS = "balls";
    String BALLS_MATCH_ID = "match_id";
    String BALLS_ID = "_id";
    String BALLS_BOWLER_EXTRA_RUNS = "bowler_extra_runs";
    String BALLS_SYNC_DIRTY = "syncDirty";
    String BALLS_BOWLERID = "bowler_id";
    String BALLS_BATTINGTEAM_ID = "battingteam_id";
    String BALLS_BOWLINGTEAM_ID = "bowlingteam_id";
    String BALLS_STRIKER_ID = "striker_id";
    String BALLS_RUNNER_ID = "runner_id";
    String BALLS_BATSMAN_RUNS = "batsman_runs";
    String BALLS_BATSMAN_FOUR = "batsman_four";
    String BALLS_BATSMAN_SIX = "batsman_six";
    String BALLS_TYPE = "type";
    String BALLS_VALID_FOR_BATSMAN = "valid_for_batsman";
    String BALLS_VALID_FOR_BOWLER = "valid_for_bowler";
    String BALLS_OVER_ID = "over_id";
    /**
     * The constant name and the stored column string differ; SQL must use the string "marked".
     */
    String BALLS_DUMMY = "marked";
    String BALLS_META_ID = "balls_meta_id";
    String BALLS_TOTAL_RUNS = "total_runs";
    String BALLS_IS_WICKET = "is_wicket";
    String BALLS_WICKET_OF = "wicket_of";
    String BALLS_WICKET_HOW = "wicket_how";
    String BALLS_COMMENTARY = "commentary";
    String BALLS_WICKET_SUPPORTER_PLAYER = "wicket_supporter_player";
    String BALLS_WICKET_SUPPORTER_PLAYER_2 = "wicket_supporter_player_2";
    String BALLS_IS_MOCK = "isMock";
    String BALLS_INNINGS = "innings";
    String BALLS_WAGON_WHEEL_X = "wagonX";
    String BALLS_WAGON_WHEEL_Y = "wagonY";
    String BALLS_REVIEW_FOR_VIDEO_PUNCHING = "review";
    String BALLS_STARTED_TIMESTAMP = "ball_started_timestamp";
    String BALLS_ENDED_TIMESTAMP = "ball_ended_timestamp";

    /**
     * No separate column constants are declared for test_balls, so the BALLS_ names are the only
     * ones available for it.
     */
    String TABLE_TEST_BALLS = "test_balls";

    /**
     * Positions 0 to 26 are each used once for the balls row. The lines are unordered: over_id is
     * at 1, match_id at 2, the innings column is at 23 after the flags, and the two timestamps
     * close the row at 25 and 26.
     */
    int INDEX_BALLS_MATCH_ID = 2;
    int INDEX_BALLS_DUMMY = 3;
    int INDEX_BALLS_BOWLER_EXTRA_RUNS = 15;
    int INDEX_BALLS_ID = 0;
    int INDEX_BALLS_SYNC_DIRTY = 22;
    int INDEX_BALLS_BOWLERID = 8;
    int INDEX_BALLS_BATTINGTEAM_ID = 9;
    int INDEX_BALLS_BOWLINGTEAM_ID = 7;
    int INDEX_BALLS_STRIKER_ID = 10;
    int INDEX_BALLS_RUNNER_ID = 11;
    int INDEX_BALLS_BATSMAN_RUNS = 12;
    int INDEX_BALLS_BATSMAN_FOUR = 13;
    int INDEX_BALLS_BATSMAN_SIX = 14;
    int INDEX_BALLS_TYPE = 4;
    int INDEX_BALLS_VALID_FOR_BATSMAN = 5;
    int INDEX_BALLS_VALID_FOR_BOWLER = 6;
    int INDEX_BALLS_OVER_ID = 1;
    /**
     * The INDEX_BALLS_META_ values form a separate 0-to-5 sequence for the meta row: meta id 0,
     * ball id 1, wagon X 2, wagon Y 3, commentary 4, review 5. INDEX_BALLS_META_ID and
     * INDEX_BALLS_ID are both 0 but apply to different tables, so mixing the two groups against
     * one cursor reads the wrong column.
     */
    int INDEX_BALLS_META_ID = 0;
    int INDEX_BALLS_TOTAL_RUNS = 16;
    int INDEX_BALLS_IS_WICKET = 17;
    int INDEX_BALLS_WICKET_OF = 18;
    int INDEX_BALLS_WICKET_HOW = 19;
    int INDEX_BALLS_IS_MOCK = 21;
    int INDEX_BALLS_META_WAGON_X = 2;
    int INDEX_BALLS_META_WAGON_Y = 3;
    int INDEX_BALLS_META_REVIEW = 5;
    int INDEX_BALLS_META_WAGON_COMMENTARY = 4;
    int INDEX_BALLS_META_BALL_ID = 1;
    int INDEX_BALLS_STARTED_TIMESTAMP = 25;
    int INDEX_BALLS_ENDED_TIMESTAMP = 26;
    int INDEX_BALLS_WICKET_SUPPORTER_PLAYER = 20;
    int INDEX_BALLS_WICKET_SUPPORTER_PLAYER_2 = 24;
    int INDEX_BALLS_INNINGS = 23;

    /**
     * Meta tables for limited-overs and test balls; both share the single INDEX_BALLS_META_ group
     * of positions.
     */
    String TABLE_BALLS_META = "balls_meta";
    String TABLE_TEST_BALLS_META = "test_balls_meta";

    /**
     * Positions for the three-column country_states lookup: _id 0, state 1, country 2.
     */
    int INDEX_COUNTRYSTATES_ID = 0;
    int INDEX_COUNTRYSTATES_STATE = 1;
    int INDEX_COUNTRYSTATES_COUNTRY = 2;

    String TABLE_COUNTRY_STATES = "country_states";

    String COUNTRYSTATES_COUNTRY = "country";
    String COUNTRYSTATES_STATE = "state";
    String COUNTRYSTATES_ID = "_id";

    /**
     * Overs and summary tables for limited-overs matches; their test counterparts are named
     * further down and have no column constants of their own.
     */
    String TABLE_OVERS = "overs";
    String TABLE_SUMMARY = "summary";

    /**
     * The over-level sync column is also stored under "syncDirty", the same string as SYNC_DIRTY.
     */
    String OVERS_SYNC_FLAG = "syncDirty";
    String OVERS_MATCH_ID = "match_id";
    String OVERS_INNINGS = "innings";
    String OVERS_ID = "_id";
    String OVERS_TEAM_ID = "team_id";
    String OVERS_IS_MOCK = "isMock";
    String OVERS_IS_MULTIPLE_BOWLERS = "multiBowler";
    /**
     * The bowler's wickets and other wickets in an over are kept in two separate columns.
     */
    String OVERS_WICKETS_BOLWER = "bowler_wickets";
    String OVERS_WICKETS_OTHERS = "other_wickets";
    String OVERS_VALID_BALLS = "valid_balls";
    String OVERS_COMPLETE = "complete";
    String OVERS_MAIDEN = "maiden";
    String OVERS_RUNS = "runs";
    String OVERS_EXTRAS = "extras";
    String OVERS_BOWLER_ID = "bowler_id";
    String OVERS_BOWLER_RUNS = "bowler_runs";
    String OVERS_SERVER_ID = "server_id";
    String OVERS_WIDES = "wides";
    String OVERS_NOS = "nos";
    String OVERS_DOTS = "dots";
    String OVERS_MATCH_OVER_INDEX = "matchOverIndex";
    /**
     * Holds a timestamp that sits alongside the over's sync flag in the syncFlagTimestamp column.
     */
    String OVERS_SYNCFLAG_UPDATED_TIMESTAMP = "syncFlagTimestamp";

    String TABLE_TEST_OVERS = "test_overs";


    /**
     * Positions 0 to 21 are each used once. The key columns match_id, innings and team_id come
     * first at 1 to 3, and wides, no-balls and dots close the row at 19 to 21.
     */
    int INDEX_OVERS_BOWLER_ID = 4;
    int INDEX_OVERS_BOWLER_RUNS = 6;
    int INDEX_OVERS_COMPLETE = 11;
    int INDEX_OVERS_EXTRAS = 7;
    int INDEX_OVERS_SYNC_FLAG = 14;
    int INDEX_OVERS_ID = 0;
    int INDEX_OVERS_INNINGS = 2;
    int INDEX_OVERS_IS_MOCK = 13;
    int INDEX_OVERS_MAIDEN = 12;
    int INDEX_OVERS_MATCH_ID = 1;
    int INDEX_OVERS_RUNS = 5;
    int INDEX_OVERS_IS_MULTIPLE_BOWLERS = 16;
    int INDEX_OVERS_WICKETS_BOLWER = 8;
    int INDEX_OVERS_WICKETS_OTHERS = 9;
    int INDEX_OVERS_VALID_BALLS = 10;
    int INDEX_OVERS_TEAM_ID = 3;
    int INDEX_OVERS_SERVER_ID = 15;
    int INDEX_OVERS_WIDES = 19;
    int INDEX_OVERS_NOS = 20;
    int INDEX_OVERS_DOTS = 21;
    int INDEX_OVERS_MATCH_OVER_INDEX = 17;
    int INDEX_OVERS_SYNCFLAG_UPDATED_TIMESTAMP = 18;

    /**
     * One row per player per innings, holding either batting figures (runs, balls, boundaries,
     * dismissal) or bowling figures (overs, balls, maidens, runs given, wickets, economy, wides,
     * no-balls, dots).
     */
    String SUMMARY_ID = "_id";
    String SUMMARY_MATCH_ID="match_id";
    String SUMMARY_MATCH_SERVER_ID = "match_server_id";
    String SUMMARY_INNINGS_NUMBER = "innings";
    String SUMMARY_IS_BATSMAN_OR_BOWLER = "batsman_or_bowler";
    String SUMMARY_PLAYER_ID = "player_id";
    String SUMMARY_PLAYER_SERVER_ID = "player_server_id";
    String SUMMARY_PLAYER_NAME = "name";
    String SUMMARY_RUNS_TAKEN = "runs_taken";
    String SUMMARY_BALLS_FACED = "balls_faced";
    String SUMMARY_FOURS = "fours";
    String SUMMARY_SIXS = "sixs";
    String SUMMARY_SR = "sr";
    String SUMMARY_IS_OUT = "is_out";
    String SUMMARY_OUT_HOW = "outHow";
    String SUMMARY_OUT_BY = "out_by";
    String SUMMARY_OUT_BY_SERVER_ID = "out_by_server_id";
    String SUMMARY_OUT_SUPPORTER = "out_supporter";
    String SUMMARY_OUT_SUPPORTER_2 = "out_supporter_2";
    String SUMMARY_OUT_SUPPORTER_SERVER_ID = "out_supporter_server_id";
    String SUMMARY_OUT_SUPPORTER_2_SERVER_ID = "out_supporter_2_server_id";
    String SUMMARY_RUNS_GIVEN = "runs_given";
    String SUMMARY_OVERS_THROWN = "overs_thrown";
    String SUMMARY_BALLS_THROWN = "balls_thrown";
    String SUMMARY_MAIDENS = "maidnens";
    String SUMMARY_EXTRAS_GIVEN = "extras_given";
    String SUMMARY_WICKETS_TAKEN = "wickets_taken";
    String SUMMARY_ECONOMY = "eco";
    String SUMMARY_WIDES = "wides";
    String SUMMARY_DOT_BALLS = "dots";
    String SUMMARY_NOS = "nos";

    /**
     * Positions 0 to 30 are each used once. Identity columns take 0 to 7, batting figures 8 to 18
     * and bowling figures 19 to 28. The second dismissal supporter and its server id are appended
     * at 29 and 30, not placed beside the first supporter at 17 and 18.
     */
    int INDEX_SUMMARY_ID = 0;
    int INDEX_SUMMARY_INNINGS_NUMBER = 3;
    int INDEX_SUMMARY_PLAYER_ID = 5;
    int INDEX_SUMMARY_IS_BATSMAN_OR_BOWLER = 4;
    int INDEX_SUMMARY_MATCH_ID = 1;
    int INDEX_SUMMARY_MATCH_SERVER_ID = 2;
    int INDEX_SUMMARY_PLAYER_NAME = 7;
    int INDEX_SUMMARY_BALLS_FACED = 9;
    int INDEX_SUMMARY_FOURS = 10;
    int INDEX_SUMMARY_IS_OUT = 13;
    int INDEX_SUMMARY_OUT_HOW = 14;
    int INDEX_SUMMARY_OUT_BY = 15;
    int INDEX_SUMMARY_OUT_BY_SERVER_ID = 16;
    int INDEX_SUMMARY_OUT_SUPPORTER = 17;
    int INDEX_SUMMARY_OUT_SUPPORTER_SERVER_ID = 18;
    int INDEX_SUMMARY_RUNS_TAKEN = 8;
    int INDEX_SUMMARY_SIXS = 11;
    int INDEX_SUMMARY_SR = 12;
    int INDEX_SUMMARY_PLAYER_SERVER_ID = 6;
    int INDEX_SUMMARY_RUNS_GIVEN = 22;
    int INDEX_SUMMARY_BALLS_THROWN = 20;
    int INDEX_SUMMARY_OVERS_THROWN = 19;
    int INDEX_SUMMARY_MAIDENS = 21;
    int INDEX_SUMMARY_EXTRAS_GIVEN = 23;
    int INDEX_SUMMARY_WICKETS_TAKEN = 24;
    int INDEX_SUMMARY_ECONOMY = 25;
    int INDEX_SUMMARY_NOS = 27;
    int INDEX_SUMMARY_WIDES = 26;
    int INDEX_SUMMARY_DOT_BALLS = 28;
    int INDEX_SUMMARY_OUT_SUPPORTER_2 = 29;
    int INDEX_SUMMARY_OUT_SUPPORTER_2_SERVER_ID = 30;


    /**
     * Codes 1 and 2 for the two kinds of summary row; neither kind is coded as 0.
     */
    int IS_BATSMAN = 1;
    int IS_BOWLER = 2;
    /**
     * Test-match summaries; no separate column constants are declared, so only the SUMMARY_ names
     * exist for it.
     */
    String TABLE_TEST_SUMMARY = "test_summary";


    /**
     * Links a player and team to a match, with a type column for the kind of match. No INDEX_
     * positions are declared for this table.
     */
    String TABLE_MATCH_PLAYERS = "match_players";
    String MATCHPLAYER_ID = "_id";
    String MATCHPLAYER_MATCH_TYPE = "type";
    String MATCHPLAYER_MATCH_ID = "match_id";
    String MATCHPLAYER_PLAYER_ID = "player_id";
    String MATCHPLAYER_TEAM_ID = "team_id";

    /**
     * Equals the number of playerN slot columns in the teams table (player1 to player25).
     */
    int MAX_TEAM_SIZE = 25;

    /**
     * Officials point at their owner through an entity type plus an entity id, so one table can
     * serve several kinds of owner.
     */
    String TABLE_OFFICIALS = "officials";
    String OFFICIALS_ID = "_id";
    String OFFICIALS_ENTITY_TYPE = "entity_type";
    String OFFICIALS_ENTITY_ID = "entity_id";
    String OFFICIALS_DESIGNATION_TYPE = "designation_type";
    String OFFICIALS_PLAYER_ID = "player_id";

    int INDEX_OFFICIALS_ID = 0;
    int INDEX_OFFICIALS_ENTITY_TYPE = 1;
    int INDEX_OFFICIALS_ENTITY_ID = 2;
    int INDEX_OFFICIALS_DESIGNATION_TYPE = 3;
    int INDEX_OFFICIALS_USER_ID = 4;

    /**
     * Per-match, per-innings type/value pairs with no INDEX_ positions; rows are read by column
     * name.
     */
    String TABLE_MATCH_EXTRAS = "match_extras";

    String MATCHEXTRAS_ID = "_id";
    String MATCHEXTRAS_MATCH_ID = "match_id";
    String MATCHEXTRAS_TYPE = "type";
    String MATCHEXTRAS_VALUE = "value";
    String MATCHEXTRAS_INNINGS = "innings";

    /**
     * follow_matches has no column constants here. match_user stores its user under the short
     * column string "uid".
     */
    String TABLE_FOLLOW_MATCHES = "follow_matches";
    String TABLE_MATCH_USER = "match_user";

    String MATCHUSER_ID = "_id";
    String MATCHUSER_MATCH_TYPE = "type";
    String MATCHUSER_MATCH_ID = "match_id";
    String MATCHUSER_USER_ID = "uid";
    String MATCHUSER_IS_FOLLOWING = "isFollowing";

    /**
     * Key/value rules for each match, with the match type stored beside the match id; positions
     * run from 0 to 4.
     */
    String TABLE_MATCH_RULES = "match_rules";
    String MATCHRULES_ID = "_id";
    String MATCHRULES_MATCH_TYPE = "type";
    String MATCHRULES_MATCH_ID = "match_id";
    String MATCHRULES_RULE_KEY = "key";
    String MATCHRULES_RULE_VALUE = "value";

    int INDEX_MATCHRULES_ID = 0;
    int INDEX_MATCHRULES_MATCH_TYPE = 1;
    int INDEX_MATCHRULES_MATCH_ID = 2;
    int INDEX_MATCHRULES_RULE_KEY = 3;
    int INDEX_MATCHRULES_RULE_VALUE = 4;

    /**
     * Codes for the players isSelf column, following the usual 1 for yes and 0 for no.
     */
    int SELF_YES = 1;
    int SELF_NO = 0;

    /**
     * Four columns: _id 0, server_id 1, name 2, rounds 3.
     */
    String TABLE_TOURNAMENTS="tournaments";

    int INDEX_TOURNAMENTS_ID = 0;
    int INDEX_TOURNAMENTS_SERVER_ID = 1;
    int INDEX_TOURNAMENTS_NAME = 2;
    int INDEX_TOURNAMENTS_ROUNDS  = 3;

    /**
     * Table-neutral "_id" string; every table here that declares an id column uses this same name.
     */
    String ID = "_id";
    String TOURNAMENTS_ID = "_id";
    String TOURNAMENTS_SERVER_ID = "server_id";
    String TOURNAMENTS_NAME = "name";
    String TOURNAMENTS_ROUNDS = "rounds";

    /****************************************** DL table ************/
    String TABLE_DL="dl_table";

    /**
     * Row layout for the DL table: overs remaining at 0, then one column for each number of
     * wickets lost, so the column for k wickets is at position k + 1; for example, 9 wickets lost
     * is at 10.
     */
    int INDEX_DL_OVERS_REMAINING = 0;
    int INDEX_DL_WICKET_LOST_0 = 1;
    int INDEX_DL_WICKET_LOST_1 = 2;
    int INDEX_DL_WICKET_LOST_2 = 3;
    int INDEX_DL_WICKET_LOST_3 = 4;
    int INDEX_DL_WICKET_LOST_4 = 5;
    int INDEX_DL_WICKET_LOST_5 = 6;
    int INDEX_DL_WICKET_LOST_6 = 7;
    int INDEX_DL_WICKET_LOST_7 = 8;
    int INDEX_DL_WICKET_LOST_8 = 9;
    int INDEX_DL_WICKET_LOST_9 = 10;

    String DL_OVERS_REMAINING = "overs_remaining";
    String DL_WICKET_LOST_0 = "wickets_lost_0";
    String DL_WICKET_LOST_1 = "wickets_lost_1";
    String DL_WICKET_LOST_2 = "wickets_lost_2";
    String DL_WICKET_LOST_3 = "wickets_lost_3";
    String DL_WICKET_LOST_4 = "wickets_lost_4";
    String DL_WICKET_LOST_5 = "wickets_lost_5";
    String DL_WICKET_LOST_6 = "wickets_lost_6";
    String DL_WICKET_LOST_7 = "wickets_lost_7";
    String DL_WICKET_LOST_8 = "wickets_lost_8";
    String DL_WICKET_LOST_9 = "wickets_lost_9";

    /**
     * Format string that produces the wickets-lost column names.
     * String.format(DL_WICKET_LOST_FORMAT, 3) gives "wickets_lost_3", the same value as
     * DL_WICKET_LOST_3, so only 0 to 9 produce a declared column.
     */
    String DL_WICKET_LOST_FORMAT = "wickets_lost_%d";

    // match search

    int RESTRICT_LOCAL_MATCHES_ONLY = 1;
    /**
     * Match-source restriction codes 1 to 3. The team restriction codes below reuse 1 to 3 with
     * different meanings; for example, 3 means server matches only here but all teams there, so
     * keep each value with its own set.
     */
    int RESTRICT_LOCAL_AND_SERVER = 2;
    int RESTRICT_SERVER_MATCHES_ONLY = 3;

    /**
     * Team restriction codes. Unlike the numbered order above, "all teams" is 3, after the home
     * (1) and away (2) restrictions.
     */
    int RESTRICT_TO_ALL_TEAMS = 3;
    int RESTRICT_TO_HOME_TEAMS = 1;
    int RESTRICT_TO_AWAY_TEAMS = 2;

    /**
     * Shared column strings: "user" is used by the players and teams tables, and "type" by balls,
     * match players, match extras, match user and match rules.
     */
    String USER = "user";
    String TYPE = "type";

    /**
     * INNINGS matches the innings column of balls, overs, summary and match extras. The IS_FOLLOW
     * codes go with the isFollow column of both match tables.
     */
    String INNINGS = "innings";
    int IS_FOLLOW_YES = 1;
    int IS_FOLLOW_NO = 0;
}
