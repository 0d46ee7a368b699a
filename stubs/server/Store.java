// Stand-in for the app's own server: the in-memory state behind ScoreServer and the JSON views
// of it that the app reads (players, teams, officials, matches with their live aggregates).
package server;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class Store {
    /** A failed call: answered as {"status":-1,"reason":reason}. */
    public static class Fail extends RuntimeException {
        public Fail(String reason) { super(reason); }
    }

    /** A stored picture of a match. */
    public static class Picture {
        public final String name, mime; public final byte[] data;
        Picture(String name, String mime, byte[] data) { this.name = name; this.mime = mime; this.data = data; }
    }

    /** OutHow ids 0..12 by the names the app uploads in summaries. */
    static final List<String> OUT_HOW = Arrays.asList("Bowled", "Catch Out", "Stumped", "Run Out", "Lbw",
            "Retired Hurt", "Hit Wicket", "Hit Ball Twice", "Handled Ball", "Time Out", "Obstruction to Field",
            "Retired Out", "Caught Behind");

    // users and players share one id space: a user is a player with credentials
    final Map<Long, JSONObject> users = new LinkedHashMap<>(), players = new LinkedHashMap<>(),
            teams = new LinkedHashMap<>(), tournaments = new LinkedHashMap<>(), matches = new LinkedHashMap<>(),
            overs = new LinkedHashMap<>(), overlays = new LinkedHashMap<>();
    final Map<Long, Set<Long>> members = new HashMap<>();
    final Map<String, Long> tokens = new HashMap<>();
    final Map<Long, List<Picture>> pictures = new HashMap<>();
    final JSONArray mails = new JSONArray();
    private long nextPlayer = 1, nextTeam = 1, nextMatch = 1, nextOver = 1, nextBall = 1;

    long newPlayerId() { return nextPlayer++; }
    long newTeamId() { return nextTeam++; }
    long newMatchId() { return nextMatch++; }
    long newOverId() { return nextOver++; }
    long newBallId() { return nextBall++; }

    /** Builds a JSON object from alternating keys and values. */
    static JSONObject o(Object... kv) throws Exception {
        JSONObject j = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
        return j;
    }

    static List<JSONObject> list(JSONArray a) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) if (a.optJSONObject(i) != null) l.add(a.getJSONObject(i));
        return l;
    }

    /** Loads tournaments ({server_id,name,owner_id,rounds} per entry) from a JSON array file; a missing file leaves none. */
    void loadTournaments(Path file) {
        try {
            JSONArray a = new JSONArray(new String(Files.readAllBytes(file), "UTF-8"));
            for (JSONObject t : list(a)) tournaments.put(t.getLong("server_id"), t);
        } catch (Exception e) {
            System.err.println("ScoreServer: no tournaments loaded from " + file + ": " + e);
        }
    }

    // ---- players and teams ----

    JSONObject player(long id) {
        JSONObject p = players.get(id);
        if (p == null) throw new Fail("No player with id " + id);
        return p;
    }

    JSONObject team(long id) {
        JSONObject t = teams.get(id);
        if (t == null) throw new Fail("No team with id " + id);
        return t;
    }

    JSONObject match(long id) {
        JSONObject m = matches.get(id);
        if (m == null) throw new Fail("No match with id " + id);
        return m;
    }

    JSONObject findPlayer(String email, long fbId) throws Exception {
        for (JSONObject p : players.values()) {
            if (!email.isEmpty() && email.equalsIgnoreCase(p.getString("email"))) return p;
            if (fbId > 0 && fbId == p.getLong("fb_id")) return p;
        }
        return null;
    }

    JSONObject addPlayer(String first, String last, String email, String phone, long fbId) throws Exception {
        long id = newPlayerId();
        JSONObject p = o("server_id", id, "first_name", first, "last_name", last, "email", email,
                "phone_number", phone, "fb_id", fbId, "matches", 0, "runs_taken", 0, "wickets", 0);
        players.put(id, p);
        return p;
    }

    /** PlayerObject as the app reads it; carries both last_name and second_name. */
    JSONObject playerJson(long id) throws Exception {
        JSONObject p = new JSONObject(player(id).toString());
        return p.put("second_name", p.getString("last_name"));
    }

    /** {"1":[owner], "2":[captain]}: the designations the server knows for a team. */
    JSONObject officials(JSONObject team) throws Exception {
        JSONObject off = new JSONObject();
        long[] ids = {team.getLong("owner_server_id"), team.getLong("captain_server_id")};
        for (int i = 0; i < 2; i++)
            if (players.containsKey(ids[i])) off.put("" + (i + 1), new JSONArray().put(playerJson(ids[i])));
        return off;
    }

    JSONObject teamJson(long id, boolean withOfficials) throws Exception {
        JSONObject t = new JSONObject(team(id).toString());
        return withOfficials ? t.put("officials", officials(t)) : t;
    }

    Set<Long> members(long teamId) { return members.computeIfAbsent(teamId, k -> new LinkedHashSet<>()); }

    /** Teams the user owns, captains or plays for. */
    boolean isHomeTeam(long user, JSONObject t) throws Exception {
        long id = t.getLong("server_id");
        return t.getLong("owner_server_id") == user || t.getLong("captain_server_id") == user || members(id).contains(user);
    }

    // ---- matches ----

    /** May this user write overs etc. for the match (scorers, owners/captains, organiser, match scorer officials)? */
    boolean canScore(long user, JSONObject m) throws Exception {
        if (user == m.getLong("primary") || user == m.getLong("secondary") || user == m.getLong("created_by")) return true;
        for (String k : new String[]{"teamA", "teamB"}) {
            JSONObject t = teams.get(m.getLong(k));
            if (t != null && (t.getLong("owner_server_id") == user || t.getLong("captain_server_id") == user)) return true;
        }
        JSONObject tour = tournaments.get(m.getLong("tournament_id"));
        if (tour != null && tour.optLong("owner_id", -1) == user) return true;
        JSONArray scorers = m.getJSONObject("officials").optJSONArray("5");
        for (int i = 0; scorers != null && i < scorers.length(); i++) if (scorers.optLong(i) == user) return true;
        return false;
    }

    /** Is the user part of the match (scorer, creator, or owner/member of a team)? */
    boolean involves(long user, JSONObject m) throws Exception {
        if (canScore(user, m)) return true;
        for (String k : new String[]{"teamA", "teamB"}) {
            JSONObject t = teams.get(m.getLong(k));
            if (t != null && isHomeTeam(user, t)) return true;
        }
        return false;
    }

    List<JSONObject> oversOf(long matchId) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject ov : overs.values()) if (ov.getLong("match") == matchId) l.add(ov);
        l.sort(Comparator.comparingInt((JSONObject ov) -> ov.optInt("innings")).thenComparingInt(ov -> ov.optInt("index")));
        return l;
    }

    /** The balls of an uploaded over in order, each paired with its bowler (multi-bowler overs hold one array per spell). */
    static List<Object[]> balls(JSONObject data) throws Exception {
        List<Object[]> l = new ArrayList<>();
        JSONArray a = data.optJSONArray("balls");
        boolean multi = data.optInt("isMulti") == 1;
        JSONArray bowlers = data.optJSONArray("bowler_server_id");
        for (int i = 0; a != null && i < a.length(); i++) {
            if (multi) {
                JSONArray spell = a.optJSONArray(i);
                long bowler = bowlers == null ? -1 : bowlers.optLong(i, -1);
                for (int k = 0; spell != null && k < spell.length(); k++) l.add(new Object[]{spell.getJSONObject(k), bowler});
            } else {
                l.add(new Object[]{a.getJSONObject(i), data.optLong("bowler_server_id", -1)});
            }
        }
        return l;
    }

    long firstBattingTeam(JSONObject m) throws Exception {
        long toss = m.getLong("toss_team"), a = m.getLong("teamA"), b = m.getLong("teamB");
        if (toss == -1) return a;
        return "bat".equals(m.getString("elected_to")) ? toss : (toss == a ? b : a);
    }

    /** Per innings 1..4: {score, wickets, extras, valid balls}; [0][0] holds the last innings with overs. */
    int[][] aggregates(long matchId) throws Exception {
        int[][] agg = new int[5][4];
        for (JSONObject ov : oversOf(matchId)) {
            JSONObject d = ov.getJSONObject("data");
            int[] a = agg[Math.max(1, Math.min(4, ov.getInt("innings")))];
            a[0] += d.optInt("runs"); a[1] += d.optInt("wickets") + d.optInt("other_wickets");
            a[2] += d.optInt("extras"); a[3] += d.optInt("complete");
            agg[0][0] = Math.max(agg[0][0], ov.getInt("innings"));
        }
        return agg;
    }

    static double overs(int validBalls) { return validBalls / 6 + (validBalls % 6) / 10.0; }

    /** MatchObject as the app reads it, computed from the match row, its overs and its summary. */
    JSONObject matchJson(long id) throws Exception {
        JSONObject m = match(id);
        boolean test = m.getInt("match_type") == 1;
        int[][] agg = aggregates(id);
        int inn = agg[0][0];
        long a = m.getLong("teamA"), b = m.getLong("teamB"), toss = m.getLong("toss_team");
        JSONObject ta = teams.get(a), tb = teams.get(b), tour = tournaments.get(m.getLong("tournament_id"));
        int status = inn == 0 ? 0 : inn == 1 ? 1 : inn == 2 ? 3 : inn == 3 ? 6 : 8;
        if (!test && inn == 1 && (agg[1][3] >= 6 * m.optInt("overs") || agg[1][1] >= 10)) status = 2;
        int wonBy = 0, result = 5;
        JSONObject s = m.optJSONObject("summary");
        if (s != null) {
            status = 4;
            long winner = s.optLong("match_won_by_team_id", -1);
            wonBy = winner == a ? 1 : winner == b ? 2 : 0;
            result = wonBy == 0 ? 5 : wonBy;
            if ("yes".equals(s.optString("tied"))) { result = 3; wonBy = 0; }
            else if (!test && wonBy == 2 && agg[1][0] == agg[2][0]) { result = 6; wonBy = 0; }
        }
        JSONObject j = o("match_type", m.getInt("match_type"), "server_id", id, "time", m.getString("time"),
                "ground", m.getString("venue"), "overs", m.optInt("overs"),
                "teamAserver_id", a, "teamA", ta == null ? "" : ta.getString("name"),
                "teamA_owner_server_id", ta == null ? -1 : ta.getLong("owner_server_id"),
                "teamA_captain_server_id", ta == null ? -1 : ta.getLong("captain_server_id"),
                "teamBserver_id", b, "teamB", tb == null ? "" : tb.getString("name"),
                "teamB_owner_server_id", tb == null ? -1 : tb.getLong("owner_server_id"),
                "teamB_captain_server_id", tb == null ? -1 : tb.getLong("captain_server_id"),
                "tournament_id", m.getLong("tournament_id"), "tour_round", m.getInt("tour_round"),
                "tournament_organizer_server_id", tour == null ? -1 : tour.optLong("owner_id", -1),
                "tossWonBy", toss == -1 ? 0 : toss == a ? 1 : 2,
                "choseTo", toss == -1 ? 0 : "bat".equals(m.getString("elected_to")) ? 1 : 2,
                "wonby", wonBy, "status", status, "result", result,
                "primaryScorerServerId", m.getLong("primary"), "secondaryScorerServerId", m.getLong("secondary"));
        String[] names = {"", "firstinnings", "secondinnings", "thirdinnings", "fourthinnings"};
        for (int i = 1; i <= (test ? 4 : 2); i++) {
            j.put("score_" + names[i], agg[i][0]).put("wicketsFell_" + names[i], agg[i][1])
                    .put("extras_" + names[i], agg[i][2]).put("oversComplete_" + names[i], overs(agg[i][3]));
        }
        if (test) j.put("round1BattingTeamId", firstBattingTeam(m)).put("teamBattedThird_id", m.getLong("third_team"));
        return j;
    }

    /** Batting figures of one innings per batsman id, plus the last striker, runner and dismissed batsman. */
    Map<Long, JSONObject> batting(long matchId, int innings, long[] strikerRunnerOut) throws Exception {
        Map<Long, JSONObject> bat = new LinkedHashMap<>();
        strikerRunnerOut[0] = strikerRunnerOut[1] = strikerRunnerOut[2] = -1;
        for (JSONObject ov : oversOf(matchId)) {
            if (ov.getInt("innings") != innings) continue;
            for (Object[] pair : balls(ov.getJSONObject("data"))) {
                JSONObject ball = (JSONObject) pair[0];
                long s = ball.optLong("striker_server_id", -1);
                JSONObject st = bat.computeIfAbsent(s, k -> newBatsman(k));
                st.put("runs_taken", st.optInt("runs_taken") + ball.optInt("batsman_runs"))
                        .put("fours", st.optInt("fours") + ball.optInt("batsman_four"))
                        .put("sixs", st.optInt("sixs") + ball.optInt("batsman_six"));
                if (ball.optInt("type") != 2) st.put("balls_faced", st.optInt("balls_faced") + 1);
                strikerRunnerOut[0] = s;
                strikerRunnerOut[1] = ball.optLong("runner_server_id", -1);
                bat.computeIfAbsent(strikerRunnerOut[1], k -> newBatsman(k));
                if (ball.optInt("is_wicket") == 1) {
                    long out = ball.optLong("wicket_of_server_id", -1);
                    bat.computeIfAbsent(out, k -> newBatsman(k)).put("out_how", ball.optInt("out_how", -1))
                            .put("bowler_id", (Long) pair[1])
                            .put("out_supporter_server_id", ball.optLong("out_supporter_server_id", -1))
                            .put("out_supporter_2_server_id", ball.optLong("out_supporter_2_server_id", -1));
                    strikerRunnerOut[2] = out;
                }
            }
        }
        return bat;
    }

    private static JSONObject newBatsman(long id) {
        try {
            return o("server_id", id, "runs_taken", 0, "balls_faced", 0, "fours", 0, "sixs", 0, "out_how", -1);
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    /** Recomputes every player's matches/runs/wickets from all stored summaries. */
    void recomputeCareers() throws Exception {
        Map<Long, int[]> c = new HashMap<>();
        for (JSONObject m : matches.values()) {
            JSONObject s = m.optJSONObject("summary");
            if (s == null) continue;
            Set<Long> played = new LinkedHashSet<>();
            for (int i = 1; i <= 4; i++) {
                JSONObject inn = s.optJSONObject("innings" + i);
                if (inn == null) continue;
                for (String side : new String[]{"batting_team", "bowling_team"}) {
                    JSONObject t = inn.optJSONObject(side);
                    for (JSONObject p : list(t == null ? null : t.optJSONArray("players"))) {
                        long id = p.optLong("server_id", -1);
                        int[] v = c.computeIfAbsent(id, k -> new int[3]);
                        played.add(id);
                        if (side.equals("batting_team")) v[1] += p.optInt("runs_taken"); else v[2] += p.optInt("wickets");
                    }
                }
            }
            for (long id : played) c.get(id)[0]++;
        }
        for (JSONObject p : players.values()) {
            int[] v = c.getOrDefault(p.getLong("server_id"), new int[3]);
            p.put("matches", v[0]).put("runs_taken", v[1]).put("wickets", v[2]);
        }
    }

    /** Stored time "yyyy-MM-dd HH:mm:ss" from the app's "MM/dd/yyyy HH:mm". */
    static String time(String appTime) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new SimpleDateFormat("MM/dd/yyyy HH:mm").parse(appTime));
        } catch (Exception e) {
            throw new Fail("bad field: time (expected MM/dd/yyyy HH:mm)");
        }
    }

    void mail(String type, List<String> to, String subject, String text) throws Exception {
        mails.put(o("type", type, "to", new JSONArray(to), "subject", subject, "text", text,
                "time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date())));
    }

    List<String> emails(Iterable<Long> playerIds) throws Exception {
        List<String> l = new ArrayList<>();
        for (long id : playerIds) {
            JSONObject p = players.get(id);
            if (p != null && !p.getString("email").isEmpty() && !l.contains(p.getString("email"))) l.add(p.getString("email"));
        }
        return l;
    }

    /** A copy of the state for tests: users (without passwords), players, teams with members, tournaments, matches, overs, mails, overlays, pictures. */
    public synchronized JSONObject snapshot() {
        try {
            JSONArray us = new JSONArray(), ts = new JSONArray(), ms = new JSONArray();
            for (JSONObject u : users.values()) { JSONObject c = new JSONObject(u.toString()); c.remove("password"); us.put(c); }
            for (long id : teams.keySet()) ts.put(teamJson(id, true).put("players", new JSONArray(members(id))));
            for (long id : matches.keySet()) ms.put(matchJson(id).put("row", new JSONObject(matches.get(id).toString())));
            JSONObject pics = new JSONObject();
            for (Map.Entry<Long, List<Picture>> e : pictures.entrySet()) {
                JSONArray names = new JSONArray();
                for (Picture p : e.getValue()) names.put(p.name);
                pics.put("" + e.getKey(), names);
            }
            JSONObject ovl = new JSONObject();
            for (Map.Entry<Long, JSONObject> e : overlays.entrySet()) ovl.put("" + e.getKey(), e.getValue());
            return new JSONObject(o("users", us, "players", new JSONArray(players.values()), "teams", ts,
                    "tournaments", new JSONArray(tournaments.values()), "matches", ms,
                    "overs", new JSONArray(overs.values()), "mails", new JSONArray(mails.toString()),
                    "overlays", ovl, "pictures", pics).toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
