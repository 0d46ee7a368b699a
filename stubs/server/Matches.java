// Stand-in for the app's own server: matches, toss, overs and balls, officials, summaries,
// searches and live lists, mails (kept, not sent), the overlay snapshot and match pictures.
package server;

import static server.Store.o;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

class Matches {
    static void register(ScoreServer srv) {
        Store s = srv.store;
        final String C = "app_controller/", I = "app_data_insert/";

        for (int type = 0; type < 2; type++) {
            final int matchType = type;
            final String T = type == 1 ? "Test" : "";
            srv.route(I + "saveNew" + T + "Match", r -> {
                long user = r.user(), a = r.needLong("teamAserver_id"), b = r.needLong("teamBserver_id");
                s.team(a); s.team(b);
                if (a == b) throw new Store.Fail("A team cannot play itself");
                long tour = r.optLong("tournament_id", -1);
                if (tour != -1 && !s.tournaments.containsKey(tour)) throw new Store.Fail("No tournament with id " + tour);
                long id = s.newMatchId();
                s.matches.put(id, o("server_id", id, "match_type", matchType, "teamA", a, "teamB", b,
                        "venue", r.opt("venue"), "city", r.opt("city"), "state", r.opt("state"), "country", r.opt("country"),
                        "time", Store.time(r.need("time")), "overs", matchType == 0 ? (int) r.needLong("overs") : 0,
                        "tournament_id", tour, "tour_round", (int) r.optLong("tour_round", 1), "created_by", user,
                        "primary", user, "secondary", -1, "toss_team", -1, "elected_to", "", "third_team", -1,
                        "officials", new JSONObject()));
                return o("status", 1, "server_id", id);
            });

            srv.route(I + (type == 1 ? "saveTestMatchTossDetails" : "saveMatchTossDetails"), r -> {
                JSONObject j = r.needJson("json");
                JSONObject m = scorable(s, r.user(), j.optLong("match_server_id", -1));
                setToss(m, j.optLong("toss_won_by_team_id", -1), j.optString("elected_to"));
                return o("status", 1);
            });

            srv.route(I + "save" + T + "Over", r -> saveOver(s, r, -1));
            srv.route(I + "update" + T + "Over", r -> saveOver(s, r, r.needLong("server_id")));
            srv.route(I + "delete" + T + "Over", r -> {
                JSONObject m = scorable(s, r.user(), r.needLong("match_server_id"));
                JSONObject ov = s.overs.get(r.needLong("server_id"));
                if (ov == null || ov.getLong("match") != m.getLong("server_id")) throw new Store.Fail("No such over in this match");
                s.overs.remove(ov.getLong("server_id"));
                return o("status", 1);
            });

            srv.route(I + "save" + T + "MatchSummary", r -> {
                JSONObject j = r.needJson("json");
                JSONObject m = scorable(s, r.user(), j.optLong("match_server_id", -1));
                if (!j.has("innings1") || !j.has("innings2")) throw new Store.Fail("missing field: innings1/innings2");
                setToss(m, j.optLong("toss_won_by_team_id", -1), j.optString("elected_to"));
                if (matchType == 1 && j.has("teamBattedThird_id")) m.put("third_team", j.optLong("teamBattedThird_id", -1));
                m.put("summary", j);
                s.recomputeCareers();
                return o("status", 1);
            });

            srv.route(C + "get" + T + "MatchSummary", r -> {
                JSONObject m = s.match(r.needLong("match_server_id"));
                JSONObject sum = m.optJSONObject("summary");
                if (sum == null) throw new Store.Fail("The match has no summary yet");
                JSONObject out = o("match_server_id", m.getLong("server_id"));
                for (int i = 1; i <= 4; i++) if (sum.has("innings" + i)) out.put("innings" + i, innings(s, sum.getJSONObject("innings" + i)));
                return o("status", 1, "match_summary", out);
            });

            srv.route(C + "getAll" + T + "MatchData", r -> {
                JSONObject m = s.match(r.needLong("match_server_id"));
                JSONArray out = new JSONArray();
                for (JSONObject ov : s.oversOf(m.getLong("server_id"))) out.put(overJson(s, ov));
                return o("status", 1, "overs", out);
            });
        }

        srv.route(I + "saveThirdBattingTeamInfo", r -> {
            JSONObject m = scorable(s, r.user(), r.needLong("match_server_id"));
            long team = r.needLong("team_server_id");
            if (team != m.getLong("teamA") && team != m.getLong("teamB")) throw new Store.Fail("The team does not play this match");
            m.put("third_team", team);
            return o("status", 1);
        });

        srv.route(I + "updateMatchMeta", r -> {
            JSONObject m = scorable(s, r.user(), r.needLong("match_server_id"));
            m.put("overs", (int) r.needLong("overs"));
            return o("status", 1);
        });

        srv.route(I + "updateMatchOfficials", r -> {
            JSONObject m = scorable(s, r.user(), r.needLong("match_server_id"));
            JSONObject j = r.needJson("json"), off = new JSONObject();
            for (Iterator<String> it = j.keys(); it.hasNext(); ) {
                String k = it.next();
                JSONArray ids = new JSONArray();
                JSONArray in = j.optJSONArray(k);
                for (int i = 0; in != null && i < in.length(); i++) if (s.players.containsKey(in.optLong(i))) ids.put(in.optLong(i));
                off.put(k, ids);
            }
            m.put("officials", off);
            return o("status", 1);
        });

        srv.route(I + "saveSecondaryScorer", r -> {
            JSONObject m = scorable(s, r.user(), r.needLong("match_server_id"));
            long p = r.needLong("player_server_id");
            if (p != -1) s.player(p);
            m.put("secondary", p);
            return o("status", 1);
        });

        srv.route(I + "delete_match", r -> {
            JSONObject m = scorable(s, r.user(), r.needLong("match_server_id"));
            long type = r.needLong("delete_type");
            if (type == 1) m.put("tournament_id", -1).put("tour_round", 1);
            else if (type == 2) {
                for (JSONObject ov : s.oversOf(m.getLong("server_id"))) s.overs.remove(ov.getLong("server_id"));
                s.matches.remove(m.getLong("server_id"));
            } else throw new Store.Fail("bad field: delete_type");
            return o("status", 1);
        });

        // ---- reading matches ----

        srv.route(C + "getLiveMatches", r -> {
            JSONArray out = new JSONArray();
            for (long id : s.matches.keySet()) {
                int st = s.matchJson(id).getInt("status");
                if (st != 0 && st != 4) out.put(s.matchJson(id));
            }
            return o("status", 1, "matches", out);
        });

        srv.route(C + "getMatchUpdates", r -> {
            long id = r.needLong("match_server_id");
            JSONObject match = s.matchJson(id), json = o("match", match);
            long[] sro = new long[3];
            java.util.Map<Long, JSONObject> bat = s.batting(id, Math.max(1, s.aggregates(id)[0][0]), sro);
            String[] keys = {"striker_data", "runner_data", "last_batsman"};
            for (int i = 0; i < 3; i++) if (sro[i] != -1 && bat.containsKey(sro[i])) json.put(keys[i], bat.get(sro[i]));
            return o("status", 1, "json", json);
        });

        srv.route(C + "searchMatches", r -> {
            String tour = r.opt("tournament").toLowerCase(Locale.ROOT), area = r.key("area").toLowerCase(Locale.ROOT);
            long a = r.optLong("teamA", -1), b = r.optLong("teamB", -1);
            Set<Long> players = Accounts.ids(r.key("players"));
            JSONArray out = new JSONArray();
            for (JSONObject m : s.matches.values()) {
                List<Long> teams = Arrays.asList(m.getLong("teamA"), m.getLong("teamB"));
                JSONObject t = s.tournaments.get(m.getLong("tournament_id"));
                String place = String.join(" ", m.getString("venue"), m.getString("city"), m.getString("state"), m.getString("country"));
                Set<Long> inMatch = new LinkedHashSet<>(s.members(teams.get(0)));
                inMatch.addAll(s.members(teams.get(1)));
                if (!tour.isEmpty() && (t == null || !t.getString("name").toLowerCase(Locale.ROOT).contains(tour))) continue;
                if ((a != -1 && !teams.contains(a)) || (b != -1 && !teams.contains(b))) continue;
                if (!area.isEmpty() && !place.toLowerCase(Locale.ROOT).contains(area)) continue;
                if (!inMatch.containsAll(players)) continue;
                out.put(s.matchJson(m.getLong("server_id")));
            }
            if (out.length() == 0) throw new Store.Fail("No matches found");
            return o("status", 1, "matches", out);
        });

        srv.route(C + "getMonths", r -> {
            long user = r.user();
            List<String> months = new ArrayList<>();
            for (JSONObject m : mine(s, user)) months.add(m.getString("time").substring(0, 7));
            months.sort(java.util.Collections.reverseOrder());
            if (months.isEmpty()) throw new Store.Fail("No matches yet");
            Set<String> labels = new LinkedHashSet<>();
            for (String ym : months) labels.add(new SimpleDateFormat("MMM ''yy").format(new SimpleDateFormat("yyyy-MM").parse(ym)));
            return o("status", 1, "months", String.join(";", labels));
        });

        srv.route(C + "getMatchesInMonth2", r -> {
            String month = r.need("months");
            JSONArray out = new JSONArray();
            JSONObject tours = new JSONObject();
            for (JSONObject m : mine(s, r.user())) {
                if (!m.getString("time").startsWith(month)) continue;
                out.put(s.matchJson(m.getLong("server_id")));
                JSONObject t = s.tournaments.get(m.getLong("tournament_id"));
                if (t != null) tours.put("" + t.getLong("server_id"), o("tournament_id", t.getLong("server_id"),
                        "name", t.getString("name"), "created_by", t.optLong("owner_id", -1), "rounds", t.optInt("rounds", 1)));
            }
            return o("status", 1, "matches", out, "tournaments_map", tours);
        });

        // ---- mails: recorded, never sent ----

        srv.route(I + "send_notification_MatchCreated_To_AllPlayers", r -> {
            JSONObject m = scorable(s, r.user(), r.needLong("match_server_id"));
            JSONObject j = s.matchJson(m.getLong("server_id"));
            Set<Long> ids = new LinkedHashSet<>(s.members(m.getLong("teamA")));
            ids.addAll(s.members(m.getLong("teamB")));
            s.mail("match_created", s.emails(ids), "New match: " + j.getString("teamA") + " vs " + j.getString("teamB"),
                    "Match " + m.getLong("server_id") + " at " + m.getString("venue") + " on " + m.getString("time"));
            return o("status", 1);
        });

        srv.route(I + "addPlayersToTeamNotification_by_email", r -> {
            r.user();
            JSONObject j = r.needJson("json");
            JSONObject team = s.team(j.optLong("team_server_id", -1));
            List<Long> ids = new ArrayList<>();
            JSONArray added = j.optJSONArray("players");
            for (int i = 0; added != null && i < added.length(); i++) ids.add(added.optLong(i));
            s.mail("player_added", s.emails(ids), "You were added to " + team.getString("name"),
                    "You now play for " + team.getString("name") + ".");
            return o("status", 1);
        });

        srv.route(I + "duplicate_over_save_request", r -> {
            long user = r.user();
            JSONObject j = r.needJson("json");
            JSONObject m = s.match(j.optLong("match_server_id", -1));
            s.mail("duplicate_over", s.emails(Arrays.asList(m.getLong("primary"), m.getLong("created_by"))),
                    "Duplicate over for match " + m.getLong("server_id"),
                    "Player " + user + " asked to save innings " + j.optInt("innings") + " over " + j.optInt("index") + " again.");
            return o("status", 1);
        });

        srv.route(C + "send_mail", r -> {
            String from = r.user == null ? "anonymous" : "player " + r.user;
            s.mail("help_desk", Arrays.asList("code " + r.need("code")), "Message from " + from, r.need("message"));
            return o("status", 1);
        });

        // ---- overlay snapshot (JSON body) and pictures (multipart) ----

        srv.route("cricket/matches", r -> {
            String id = r.path.replaceFirst("^/api/cricket/matches/?", "");
            if (!id.matches("\\d+")) throw new Store.Fail("missing field: match id in the path");
            if (r.body.trim().isEmpty()) return o("status", 1, "overlay", s.overlays.getOrDefault(Long.parseLong(id), new JSONObject()));
            JSONObject j;
            try { j = new JSONObject(r.body); } catch (Exception e) { throw new Store.Fail("The body is not a JSON object"); }
            s.overlays.put(Long.parseLong(id), j);
            return o("status", 1);
        });

        srv.route(I + "uploadMatchPic", r -> {
            r.user();
            long id = r.needLong("match_server_id");
            s.match(id);
            Store.Picture pic = r.files.get("pic");
            if (pic == null || pic.data.length == 0) throw new Store.Fail("missing field: pic");
            s.pictures.computeIfAbsent(id, k -> new ArrayList<>()).add(pic);
            return o("status", 1, "album_url", r.base + "album/" + id);
        });
    }

    /** The match, if the user may score it. */
    static JSONObject scorable(Store s, long user, long matchId) throws Exception {
        JSONObject m = s.match(matchId);
        if (!s.canScore(user, m)) throw new Store.Fail("Not authorised: this user may not score match " + matchId);
        return m;
    }

    static void setToss(JSONObject m, long team, String electedTo) throws Exception {
        if (team == -1) return;
        if (team != m.getLong("teamA") && team != m.getLong("teamB")) throw new Store.Fail("The toss winner does not play this match");
        if (!electedTo.equals("bat") && !electedTo.equals("bowl")) throw new Store.Fail("bad field: elected_to");
        m.put("toss_team", team).put("elected_to", electedTo);
    }

    static List<JSONObject> mine(Store s, long user) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject m : s.matches.values()) if (s.involves(user, m)) l.add(m);
        return l;
    }

    /** save/updateOver: stores the uploaded over, numbering the over and each ball (kept by local_id on update). */
    static JSONObject saveOver(Store s, ScoreServer.Req r, long overId) throws Exception {
        JSONObject j = r.needJson("json");
        JSONObject m = scorable(s, r.user(), j.optLong("match_server_id", -1));
        long matchId = m.getLong("server_id");
        int innings = j.optInt("innings", 0), index = j.optInt("index", 0);
        if (innings < 1 || innings > 4 || index < 1) throw new Store.Fail("bad field: innings/index");
        JSONObject ov = overId == -1 ? null : s.overs.get(overId);
        if (overId != -1 && (ov == null || ov.getLong("match") != matchId)) throw new Store.Fail("No such over in this match");
        for (JSONObject other : s.oversOf(matchId))
            if (other != ov && other.getInt("innings") == innings && other.getInt("index") == index)
                throw new Store.Fail("Duplicate over: innings " + innings + " over " + index + " is already saved");
        JSONObject md = j.optJSONObject("match_data");
        if (md != null && m.getLong("toss_team") == -1) setToss(m, md.optLong("toss_won_by_team_id", -1), md.optString("elected_to"));
        if (ov == null) {
            ov = o("server_id", s.newOverId(), "match", matchId, "ball_ids", new JSONObject());
            s.overs.put(ov.getLong("server_id"), ov);
        }
        JSONObject old = ov.getJSONObject("ball_ids"), ids = new JSONObject();
        for (Object[] pair : Store.balls(j)) {
            String local = "" + ((JSONObject) pair[0]).optLong("local_id", -1);
            ids.put(local, old.has(local) ? old.getLong(local) : s.newBallId());
        }
        ov.put("innings", innings).put("index", index).put("data", j).put("ball_ids", ids);
        return o("status", 1, "server_id", ov.getLong("server_id"), "ball_server_ids", ids);
    }

    /** An over as getAllMatchData sends it: the uploaded over with server ids and every referenced player embedded. */
    static JSONObject overJson(Store s, JSONObject ov) throws Exception {
        JSONObject out = new JSONObject(ov.getJSONObject("data").toString());
        out.put("server_id", ov.getLong("server_id")).put("innings", ov.getInt("innings")).put("index", ov.getInt("index"));
        out.put("isMulti", out.optInt("isMulti"));
        JSONArray bowlers = out.optJSONArray("bowler_server_id");
        if (bowlers == null) embed(s, out, out.optLong("bowler_server_id", -1));
        for (int i = 0; bowlers != null && i < bowlers.length(); i++) embed(s, out, bowlers.optLong(i));
        JSONObject ids = ov.getJSONObject("ball_ids");
        for (Object[] pair : Store.balls(out)) {
            JSONObject b = (JSONObject) pair[0];
            b.put("server_id", ids.optLong("" + b.optLong("local_id", -1), -1));
            for (String k : new String[]{"striker_server_id", "runner_server_id", "wicket_of_server_id", "out_supporter_server_id", "out_supporter_2_server_id"})
                embed(s, b, b.optLong(k, -1));
        }
        return out;
    }

    static void embed(Store s, JSONObject into, long playerId) throws Exception {
        if (s.players.containsKey(playerId)) into.put("player" + playerId, new JSONArray().put(s.playerJson(playerId)));
    }

    /** A stored summary innings in the form getMatchSummary sends: names split, Status as an OutHow id, fielders listed. */
    static JSONObject innings(Store s, JSONObject in) throws Exception {
        JSONObject out = o("wides", in.optInt("wides"), "nos", in.optInt("nos"), "byes", in.optInt("byes"), "legbyes", in.optInt("legbyes"));
        JSONArray batting = new JSONArray(), bowling = new JSONArray(), supporters = new JSONArray();
        Set<Long> bowlers = new LinkedHashSet<>(), fielders = new LinkedHashSet<>();
        JSONObject bt = in.optJSONObject("batting_team"), bw = in.optJSONObject("bowling_team");
        for (JSONObject p : Store.list(bw == null ? null : bw.optJSONArray("players"))) {
            double overs = Double.parseDouble(p.optString("overs", "0"));
            bowlers.add(p.optLong("server_id", -1));
            bowling.put(person(s, p).put("overs", overs).put("dots_thrown", p.optInt("dots_thrown"))
                    .put("maidens", p.optInt("maidens")).put("runs", p.optInt("runs")).put("extras", p.optInt("extras"))
                    .put("wides", p.optInt("wides")).put("nos", p.optInt("nos")).put("wickets", p.optInt("wickets")));
        }
        for (JSONObject p : Store.list(bt == null ? null : bt.optJSONArray("players"))) {
            JSONObject q = person(s, p);
            for (String k : new String[]{"runs_taken", "balls_faced", "dots", "fours", "sixs"}) q.put(k, p.optInt(k));
            String status = p.optString("Status");
            int how = outHowId(status);
            if (how != -1) {
                q.put("Status", how);
                for (String k : new String[]{"out_by_bowler", "out_supporter", "out_supporter_2"}) q.put(k, p.optLong(k, -1));
                fielders.add(p.optLong("out_supporter", -1));
                fielders.add(p.optLong("out_supporter_2", -1));
            }
            batting.put(q);
        }
        for (long id : fielders) if (!bowlers.contains(id) && s.players.containsKey(id)) supporters.put(person(s, s.playerJson(id)));
        return out.put("batting_team", o("players", batting)).put("bowling_team", o("players", bowling, "supporters", supporters));
    }

    private static int outHowId(String status) {
        if (status.equalsIgnoreCase("Did Not Bat")) return -2;
        return Store.OUT_HOW.indexOf(status);
    }

    /** first/last name, e-mail, phone and fb id of a summary row, taken from the player table when known. */
    static JSONObject person(Store s, JSONObject p) throws Exception {
        long id = p.optLong("server_id", -1);
        JSONObject known = s.players.get(id);
        String[] name = p.optString("name", p.optString("first_name") + " " + p.optString("last_name")).trim().split("\\s+", 2);
        return o("server_id", id, "first_name", known != null ? known.getString("first_name") : name[0],
                "last_name", known != null ? known.getString("last_name") : name.length > 1 ? name[1] : "",
                "email", known != null ? known.getString("email") : p.optString("email"),
                "phone_number", known != null ? known.getString("phone_number") : p.optString("phone_number"),
                "fb_id", known != null ? known.getLong("fb_id") : p.optLong("fb_id", -1));
    }
}
