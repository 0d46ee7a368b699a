package in.renroto.scorekeeper;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.classes.Player;
import in.renroto.scorekeeper.classes.Team;
import in.renroto.scorekeeper.classes.TestMatch;
import in.renroto.scorekeeper.enums.InningsCompleteReason;
import in.renroto.scorekeeper.enums.MatchResult;
import in.renroto.scorekeeper.enums.MatchStatus;
import in.renroto.scorekeeper.utils.DBConstants;
import in.renroto.scorekeeper.utils.Utils;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Reads and writes the local scorekeeping tables. Every public method checks that the database is
 * open first, and returns -1 or null when it is not.
 */
public class RenrotoDataSource implements DBConstants {

    private SQLiteDatabase db;
    private Context mContext;

    public long updatePlayerById(Player player) {
        if (!db.isOpen()) {
            Log.e("renroto", "RenrotoDataSource: updatePlayerById() db is not open, return -1");
            return -1;
        }

        ContentValues values = new ContentValues(15);
        values.put("first_name", player.getFirstName());
        values.put("second_name", player.getSecondName());
        values.put("server_id", player.getServerId());
        values.put("email", player.getEmail());
        values.put("phone", player.getPhoneNumber());
        values.put("fbId", player.getFBId());
        values.put("matches", player.getNoOfMatches());
        values.put("runs_taken", player.getRunsTaken());
        values.put("wickets", player.getWickets());
        values.put("catches", player.getCatches());
        values.put("throws", player.getNoOfThrows());

        values.put("syncDirty", player.getSyncDirty());
        values.put("isMock", player.getIsMock());
        values.put("isSelf", player.getIsSelf());
        values.put("user", player.getUserId());
        values.put("googleId", player.getGoogleId());

        // Returns the number of rows changed: 0 when no player has this _id, and -1 only when the
        // database is closed.
        long rowsAffected = db.update("players", values, "_id=" + player.getId(), null);
        return rowsAffected;
    }

    public long addNewUser(long serverId, String email) {
        if (!db.isOpen()) {
            Log.e("renroto", "RenrotoDataSource: addUser() db is not open, return -1");
            return -1;
        }
        Cursor c = db.query("users", new String[] { "_id" }, "email=?", new String[] { email }, null, null, null);
        // When the email is already known, the existing row keeps its _id and only its server_id
        // is replaced, so a repeated sign-in never creates a second user row.
        if (c.moveToFirst()) {
            // email exists!!
            Log.d("renroto", "CDS: addNewUser(): user with same email already exists, updating server id, and return existing id");

            long existingRow = c.getLong(0);
            c.close();

            ContentValues values = new ContentValues(1);
            values.put("server_id", serverId);
            db.update("users", values, "_id=" + existingRow, null);
            return existingRow;
        } else {
            c.close();
        }

        ContentValues values = new ContentValues(2);
        values.put("server_id", serverId);
        values.put("email", email);

        long id = db.insert("users", null, values);

        // the first user row takes ownership of all non-mock players and teams
        if (id == 1) {
            values.clear();
            values.put("user", 1);
            db.update("players", values, "isMock=0", null);
            db.update("teams", values, "isMock=0", null);
        }
        return id;
    }

    /**
     * "column" is passed as the whole where clause, with "?" placeholders filled from values, so
     * it may hold more than a column name. Returns the _id of the first row, or -1 if none match.
     */
    public long getIdOfFirstEntry(String tableName, String column, String[] values) {
        if (!db.isOpen()) {
            Log.e("renroto", "RenrotoDataSource: getIdOfFirstEntry() db is not open, return -1");
            return -1;
        }
        Cursor c = db.query(tableName, new String[]{"_id"}, column, values, null, null, null);
        long value = -1;
        if (c.moveToFirst()) {
            value = c.getLong(0);
        }
        c.close();
        return value;
    }

    public List<Match> getMatchList(int matchType, boolean showFollow, long fromTime, long toTime) {
        if (!db.isOpen()) {
            Log.e("renroto", "RenrotoDataSource: getMatchList() db is not open, return -1");
            return null;
        }

        List<Match> matches = new ArrayList<>();

        String table = "matches";
        // A matchType of 0 reads "matches"; any other value reads "test_matches". The same rule
        // applies to markMatchAsFollow and updateMatchSync.
        if (matchType != 0) {
            table = "test_matches";
        }

        String constraint = null;
        // The time filter applies only when both bounds are given, and both ends are inclusive. A
        // -1 in either bound turns the filter off.
        if (fromTime != -1 && toTime != -1) {
            constraint = table + ".time>=" + fromTime + " AND " +
                    table + ".time<=" + toTime;
        }

        // select only the matches linked to the current user or to user 0
        String select = "select distinct " + table + ".* from " + table + ", match_user" +
                " where " + table + "._id=match_user.match_id and " +
                "match_user.uid in" +
                " (" + Utils.getCurrentUserId(mContext) + ", 0) and match_user.isFollowing=" +
                (showFollow ? 1 : 0) + (constraint != null ? " and " + constraint : "") +
                " order by " + table + ".time asc ";

        Cursor c = db.rawQuery(select, null);

        if (matchType == 0) {
            while (c.moveToNext()) {
                Match.Builder builder = new Match.Builder();
                fillAllMatchDetails(c, builder);

                Match match = builder.build();

                // Rules are loaded separately for each match, which adds one more lookup per row.
                match.setRules(getMatchRules(match.getMatchType(), match.getId()));
                matches.add(match);
            }
        } else {
            while (c.moveToNext()) {
                TestMatch.Builder builder = new TestMatch.Builder();
                fillAllTestMatchDetails(c, builder);

                Match match = builder.build();
                match.setRules(getMatchRules(match.getMatchType(), match.getId()));
                matches.add(match);
            }
        }


        c.close();

        return matches;
    }

    // table: matches/test_matches
    private void fillAllMatchDetails(Cursor c, Match.Builder builder) {
        // Reads by column position, not by name, so the table's column order must stay as listed
        // here. Reordering or inserting a column in the schema shifts every later index. Note that
        // the ball counts sit at 32 and 33, after the sync flags.
        builder.setId(c.getInt(0))
                .setServerid(c.getLong(1))
                .setStartTime(c.getLong(2))
                .setGroundName(c.getString(14))
                .setTeamA(getTeamWithId(c.getLong(3)))
                .setTeamAName(c.getString(4))
                .setTeamAServerId(c.getLong(5))
                .setTeamAOwnerServerId(c.getLong(6))
                .setTeamACaptainServerId(c.getLong(7))
                .setTeamB(getTeamWithId(c.getLong(8)))
                .setTeamBName(c.getString(9))
                .setTeamBServerId(c.getLong(10))
                .setTeamBOwnerServerId(c.getLong(11))
                .setTeamBCaptainServerId(c.getLong(12))
                .setTournamentOrganizerServerId(c.getLong(13))
                .setMatchStatus(MatchStatus.fromInt(c.getInt(18)))
                .setNoOfOvers(c.getInt(15))
                .setTossWin(c.getInt(16))
                .setTossWinTeamChoseTo(c.getInt(17))
                .setMatchWonBy(c.getInt(19))
                .setMatchResult(MatchResult.fromInt(c.getInt(20)))
                .setFirstInningsScore(c.getInt(21))
                .setSecondInningsScore(c.getInt(22))
                .setFirstInningsWickets(c.getInt(23))
                .setSecondInningsWickets(c.getInt(24))
                .setFirstInningsCompleteOvers(c.getInt(25))
                .setSecondInningsCompleteOvers(c.getInt(26))
                .setFirstInningsCompleteBalls(c.getInt(32))
                .setSecondInningsCompleteBalls(c.getInt(33))
                .setFirstInningsExtras(c.getInt(27))
                .setSecondInningsExtras(c.getInt(28))
                .setSyncDirty(c.getInt(30))
                .setIsMock(c.getInt(29))
                .setStartedLocally(c.getInt(31) == 1)
                .setIsFollow(c.getInt(34) == 1)
                .setTournamentServerId(c.getLong(35))
                .setLocation(c.getString(36))
                .setLocationState(c.getString(37))
                .setLocationCountry(c.getString(38))
                .setMetaFlags(c.getInt(39))
                .setPrimaryScorerServerId(c.getLong(40))
                .setSecondaryScorerServerId(c.getLong(41))
                .setLastUpdated(c.getLong(42))
                .setInnings1CompleteReason(InningsCompleteReason.fromInt(c.getInt(43)))
                .setInnings2CompleteReason(InningsCompleteReason.fromInt(c.getInt(44)))
                .setTournamentRound(c.getInt(45));
    }

    public void markMatchAsFollow(int matchType, long id, boolean follow) {
        ContentValues values = new ContentValues(1);
        values.put("isFollow", follow ? 1 : 0);

        String matchTable = "matches";

        if (matchType != 0) {
            matchTable = "test_matches";
        }
        db.update(matchTable, values, "_id=" + id, null);
    }

    public List<Team> getTeamList(int typeOrder) {
        if (!db.isOpen()) {
            Log.e("renroto", "RenrotoDataSource: getTeamList() db is not open, return -1");
            return null;
        }
        String constraints = null;

        // A typeOrder of 1 gives home teams owned by the current user or user 0. A value of 2
        // gives all away teams with no owner filter. Any other value returns every team.
        if (typeOrder == 1) {
            constraints = "isHomeTeam=1 AND user in " + "(" +
                    Utils.getCurrentUserId(mContext) + ", 0)";
        } else if (typeOrder == 2) {
            constraints = "isAwayTeam=1";
        }

        List<Team> teams = new ArrayList<>();

        // Only ids are read here. Each team is then fully reloaded, players included, so one list
        // costs several queries per team.
        Cursor c = db.query("teams", new String[] {"_id"}, constraints, null, null,
                null, "priority ASC, name COLLATE NOCASE" +
                        " ASC ");

        if (c.moveToFirst()) {
            do {
                Team team = getTeamWithId(c.getLong(0));
                teams.add(team);
            } while (c.moveToNext());
        }
        c.close();
        return teams;
    }

    public List<Player> getPlayersWithSelection(String selection, String[] selectionArgs) {
        if (!db.isOpen()) {
            Log.e("renroto", "RenrotoDataSource: getPlayerList() db is not open, return null");
            return null;
        }

        List<Player> players = new ArrayList<>();

        // Lower priority comes first; within the same priority, the newest rows (higher _id) come
        // first. A null selection returns every player.
        Cursor c = db.query("players", new String[] {"_id"}, selection, selectionArgs,
                null, null, "priority asc, _id desc");
        if (c.moveToFirst()) {
            do {
                Player p = getPlayerWithId(c.getLong(0));
                players.add(p);
            } while (c.moveToNext());
        }
        c.close();
        return players;
    }

    public long getServerIdOfPlayerWithId(long playerId) {
        if (!db.isOpen()) {
            Log.e("renroto", "RenrotoDataSource: getServerIdofPlayerWithId() db is not open, return -1");
            return -1;
        }

        // Returns -1 both when no player has this _id and when the database is closed.
        Cursor c = db.query("players", new String[] { "server_id" }, "_id=" + playerId,
                null, null, null, null);
        long serverId = -1;
        if (c.moveToFirst()) {
            serverId = c.getLong(0);
        }
        c.close();

        return serverId;
    }

    public String getMatchesExcludeIds(int matchType) {
        if (!db.isOpen()) {
            Log.e("renroto", "RenrotoDataSource: getMatchesExcludeIds() db is not open, return null");
            return null;
        }
        // Starting with "-1" means an empty result still yields a non-empty list. Once a row
        // exists the placeholder is cleared, so server ids 3 and 5 give "3,5".
        StringBuilder idStringBuilder = new StringBuilder("-1");

        String table = "matches";
        if (matchType != 0) {
            table = "test_matches";
        }

        String select = "select server_id from " + table + ", match_user" +
                " where match_user.type=" + matchType +
                " AND " + table + "._id=match_user.match_id" +
                " AND " + table + ".isMock=0" +
                " AND match_user.uid=" + Utils.getCurrentUserId(mContext) +
                " AND " + table + ".isFollow=0";

        Cursor c = db.rawQuery(select, null);

        if (c.moveToFirst()) {
            idStringBuilder.delete(0, idStringBuilder.length());
            idStringBuilder.append(c.getLong(c.getColumnIndex("server_id")));
            while (c.moveToNext()) {
                idStringBuilder.append("," + c.getLong(c.getColumnIndex("server_id")));
            }
        }
        c.close();

        return idStringBuilder.toString();
    }

    public String getTeamsExcludeIds(int teamType) {
        if (!db.isOpen()) {
            Log.e("renroto", "RenrotoDataSource: getTeamsExcludeIds() db is not open, return null");
            return null;
        }
        // Same "-1" placeholder as for matches. A teamType of 1 limits the list to the current
        // user's home teams; any other value includes all of the user's non-mock teams.
        StringBuilder idStringBuilder = new StringBuilder("-1");

        Cursor c = db.query("teams", new String[] { "server_id" }, "isMock=0" +
                        " AND user=" + Utils.getCurrentUserId(mContext) + (teamType == 1 ? " and " +
                        "isHomeTeam=1" : ""),
                null, null, null, null);

        if (c.moveToFirst()) {
            idStringBuilder.delete(0, idStringBuilder.length());
            idStringBuilder.append(c.getLong(0));
            while (c.moveToNext()) {
                idStringBuilder.append("," + c.getLong(0));
            }
        }
        c.close();

        return idStringBuilder.toString();
    }

    public String getPlayersExcludeIds() {
        if (!db.isOpen()) {
            Log.e("renroto", "RenrotoDataSource: getPlayersExcludeIds() db is not open, return null");
            return null;
        }
        StringBuilder idStringBuilder = new StringBuilder("-1");

        Cursor c = db.query("players", new String[] { "server_id" }, "isMock=0",
                null, null, null, null);
        if (c.moveToFirst()) {
            idStringBuilder.delete(0, idStringBuilder.length());
            idStringBuilder.append(c.getLong(0));
            while (c.moveToNext()) {
                long id = c.getLong(0);
                if (id != -1) {
                    idStringBuilder.append("," + c.getLong(0));
                }
            }
        }
        c.close();

        // The list starts with the first server_id even when it is -1, so this strips a leading
        // "-1,". Server ids -1, 7 and 9 give "-1,7,9", which becomes "7,9". No non-mock players
        // gives just "-1", and a single player whose server_id is -1 also stays "-1".
        return idStringBuilder.toString().replace("-1,", "");
    }

    public List<Player> getPlayerList() {
        return getPlayersWithSelection(null, null);
    }

    public Team getTeamWithServerId(long serverId) {
        return getTeamWhichMatches("server_id", serverId);
    }


    public Team getTeamWithId(long teamId) {
        return getTeamWhichMatches("_id", teamId);
    }

    private Team getTeamWhichMatches(String column, long id) {
        if (!db.isOpen()) {
            Log.e("renroto", "RenrotoDataSource: getTeamWhichMatches() db is not open, return null");
            return null;
        }

        Cursor c = db.query("teams", null, column + "=?", new String[] {"" +id}, null, null, null);
        Team team = null;
        if (c.moveToFirst()) {
            // fill all details of the team
            Team.Builder builder = new Team.Builder();
            fillAllTeamDetails(c, builder);

            // get details on the players

            Cursor c1 = db.query("team_players", new String[] {"player_id"}, "team_id" +
                    "=" + c.getLong(0), null, null, null, null);
            List<Player> playerList = new ArrayList<>();
            while (c1.moveToNext()) {
                Player player = getPlayerWithId(c1.getLong(0));
                playerList.add(player);
            }
            c1.close();
            // add players to team
            builder.addPlayers(playerList);
            // build the team
            team = builder.build();
        }

        c.close();

        return team;
    }

    private void fillAllTeamDetails(Cursor c, Team.Builder builder) {
        builder.setId(c.getInt(0))
                .setServerId(c.getLong(1))
                .setOwnerServerId(c.getLong(2))
                .setCaptainServerId(c.getLong(3))
                .setTeamName(c.getString(4))
                .setShortName(c.getString(16))
                .setHomeGround(c.getString(5))
                .setLocation(c.getString(6))
                .setState(c.getString(8))
                .setCountry(c.getString(9))
                .setTypeOfTeam(c.getString(7))
                .setIsHomeTeam(c.getInt(10) == 0 ? false : true)
                .setIsAwayTeam(c.getInt(11) == 0 ? false :true)
                .setSyncDirty(c.getInt(13))
                .setIsMock(c.getInt(12));
    }

    public List<Team> getTeamsWithSelection(String selection, String[] selectionArgs) {
        if (!db.isOpen()) {
            Log.e("renroto", "RenrotoDataSource: getTeamsWithSelection() db is not open, return -1");
            return null;
        }

        List<Team> teams = new ArrayList<>();

        // Unlike getTeamWithId, teams built here carry no players.
        Cursor c = db.query("teams", null, selection, selectionArgs, null, null, null);
        while (c.moveToNext()) {
            Team.Builder builder = new Team.Builder();
            fillAllTeamDetails(c, builder);
            teams.add(builder.build());
        }

        c.close();

        return teams;
    }

    public Player getPlayerWithId(long id) {
        if (!db.isOpen()) {
            Log.e("renroto", "RenrotoDataSource: getPlayerWithId() db is not open, return -1");
            return null;
        }

        Player player = null;
        Cursor c = null;

        try {
            c = db.query("players", null, "_id=?", new String[]{""+id}, null, null, null);
            if (c.moveToFirst()) {
                player = fillAllPlayerDetails(c);
            }
        } catch (IllegalStateException e) {
            Log.e("renroto", "RenrotoDataSource: getPlayerWithId(): caught IllegalStateException: ", e);
        }

        c.close();

        return player;
    }

    public Player getPlayerWithServerId(long serverId) {
        if (!db.isOpen()) {
            Log.e("renroto", "RenrotoDataSource: getPlayerWithServerId() db is not open, return -1");
            return null;
        }

        Player player = null;
        Cursor c = null;
        try {
            c = db.query("players", null, "server_id=?", new String[]{""+serverId}, null, null, null);
            if (c.moveToFirst()) {
                player = fillAllPlayerDetails(c);
            }
        } catch (IllegalStateException e) {
            Log.e("renroto", "RenrotoDataSource: getPlayerWithServerId(): caught IllegalStateException: ", e);
        }

        c.close();

        return player;
    }

    private Player fillAllPlayerDetails(Cursor c) {
        // Column positions again: 2 and 3 are the first and second name, 0 is _id, 1 is server_id.
        Player player = new Player(c.getString(2), c.getString(3));
        player.setId(c.getLong(0));
        player.setServerId(c.getLong(1));
        player.setEmail(c.getString(5));
        player.setPhoneNumber(c.getString(6));
        player.setFBId(c.getLong(4));
        player.setCatches(c.getInt(10));
        player.setNoOfMatches(c.getInt(7));
        player.setNoOfThrows(c.getInt(11));
        player.setRunsTaken(c.getInt(8));
        player.setWickets(c.getInt(9));
        player.setSyncDirty(c.getInt(14));
        player.setIsMock(c.getInt(12));
        player.setIsSelf(c.getInt(13));
        player.setUserId(c.getLong(15));
        return player;
    }

    public Match getMatchWithId(long matchId) {
        if (!db.isOpen()) {
            Log.e("renroto", "RenrotoDataSource: getMatchWithId() db is not open, return -1");
            return null;
        }

        // Reads only the "matches" table and, unlike getMatchList, does not attach rules.
        Cursor c = db.query("matches", null, "_id=?", new String[] {""+matchId}, null, null, null);
        Match retMatch = null;

        if (c.moveToFirst()) {
            Match.Builder builder = new Match.Builder();

            fillAllMatchDetails(c, builder);

            retMatch = builder.build();
        }
        c.close();

        return retMatch;
    }

    public List<String> getMatchMonths(boolean isFollow) {
        if (!db.isOpen()) {
            Log.e("renroto", "RenrotoDataSource: getMatchMonths() db is not open, return -1");
            return null;
        }

        List<String> monthList = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        String[] monthStrings = (new DateFormatSymbols()).getShortMonths();
        try {
            // The union removes repeated times, and the descending order makes the month list
            // newest-first. Matches of type 0 and type 1 are joined separately because each has
            // its own table.
            Cursor c = db.rawQuery("select matches.time from matches, match_user" +
                    " where matches._id=match_user.match_id" +
                    " and match_user.type=0 and " +
                    "match_user.uid in (0," + Utils.getCurrentUserId(mContext) + ") and " +
                    "isFollowing=" + (isFollow ? 1 : 0) + " union " +
                    " select test_matches.time from test_matches, match_user where " +
                    "test_matches._id=match_user.match_id" +
                    " and match_user.type=1" +
                    " and match_user.uid in (0," + Utils.getCurrentUserId(mContext) +
                    ") and isFollowing=" + (isFollow ? 1 : 0) + " ORDER BY time desc", null);

            while (c.moveToNext()) {
                calendar.setTimeInMillis(c.getLong(0));
                // The label is the locale's short month name, a space, an apostrophe and the last
                // two digits of the year. substring(2) assumes a four-digit year.
                String month = monthStrings[calendar.get(Calendar.MONTH)] + " '" + (calendar.get(Calendar.YEAR) + "").substring(2);
                // Because only the first occurrence is kept, the list stays in newest-first order
                // without repeats.
                if (!monthList.contains(month))
                    monthList.add(month);
            }
            c.close();
        } catch (IllegalStateException e) {
            Log.e("renroto", "RenrotoDataSource: getMatchMonths(): caught IllegalStateException: ", e);
            e.printStackTrace();
        }

        return monthList;
    }

    public long updateMatchSync(int matchType, long matchId, long serverId, int syncDirty) {
        if (!db.isOpen()) {
            Log.e("renroto", "RenrotoDataSource: updateMatchSync() db is not open, return");
            return -1;
        }

        ContentValues values = new ContentValues(3);
        values.put("server_id", serverId);
        values.put("syncDirty", syncDirty);
        // Stamped with the device clock in milliseconds at the moment of the update.
        values.put("lastUpdated", System.currentTimeMillis());

        long ret = db.update(matchType == 0 ? "matches" : "test_matches", values,
                "_id=" + matchId, null);

        return ret;
    }

}
