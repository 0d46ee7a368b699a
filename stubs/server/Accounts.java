// Stand-in for the app's own server: accounts, tokens, players, teams and tournaments.
package server;

import static server.Store.o;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

class Accounts {
    static void register(ScoreServer srv) {
        Store s = srv.store;
        final String C = "app_controller/", I = "app_data_insert/";

        srv.route(C + "app_new_user_registration", r -> {
            String email = r.need("username"), password = r.need("password");
            if (password.length() < 5) throw new Store.Fail("The password must have at least 5 characters");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Store.Fail("Please give a valid e-mail address");
            if (userByEmail(s, email) != null) throw new Store.Fail("This e-mail address is already registered");
            JSONObject p = s.findPlayer(email, -1);
            if (p == null) p = s.addPlayer(r.need("first_name"), r.opt("last_name"), email, "", -1);
            user(s, p, email).put("password", hash(password)).put("first_name", r.need("first_name")).put("last_name", r.opt("last_name"));
            return o("status", 1);
        });

        srv.route(C + "app_login", r -> {
            JSONObject u = userByEmail(s, r.need("email_address"));
            if (u == null || !hash(r.need("password")).equals(u.optString("password")))
                throw new Store.Fail("Wrong e-mail address or password");
            return login(s, u, 0);
        });

        srv.route(I + "facebook_login_insert_data", r -> {
            String fbUid = r.need("id"), email = r.opt("email");
            JSONObject u = null;
            for (JSONObject x : s.users.values()) if (fbUid.equals(x.optString("fb_uid"))) u = x;
            if (u == null && !email.isEmpty()) u = userByEmail(s, email);
            int fresh = u == null ? 1 : 0;
            if (u == null) {
                JSONObject p = s.findPlayer(email, Long.parseLong(fbUid.replaceAll("\\D", "0")));
                if (p == null) p = s.addPlayer(r.opt("first_name"), r.opt("last_name"), email, "", -1);
                u = user(s, p, email).put("first_name", r.opt("first_name")).put("last_name", r.opt("last_name"));
            }
            u.put("fb_uid", fbUid).put("location", r.opt("location"));
            s.player(u.getLong("server_id")).put("fb_id", Long.parseLong(fbUid.replaceAll("\\D", "0")));
            return login(s, u, fresh);
        });

        srv.route(I + "gplus_login_insert_data", r -> {
            String gUid = r.need("id"), email = r.opt("email");
            JSONObject u = null;
            for (JSONObject x : s.users.values()) if (gUid.equals(x.optString("google_uid"))) u = x;
            if (u == null && !email.isEmpty()) u = userByEmail(s, email);
            int fresh = u == null ? 1 : 0;
            if (u == null) {
                JSONObject p = s.findPlayer(email, -1);
                if (p == null) p = s.addPlayer(r.opt("first_name"), "", email, "", -1);
                u = user(s, p, email).put("first_name", r.opt("first_name")).put("last_name", "");
            }
            u.put("google_uid", gUid);
            return login(s, u, fresh);
        });

        srv.route(C + "app_logout", r -> {
            r.user();
            s.tokens.remove(r.opt("auth_token"));
            return o("status", 1);
        });

        // ---- teams ----

        srv.route(I + "saveNewTeam", r -> {
            long owner = r.user();
            String name = r.need("name");
            for (JSONObject t : s.teams.values())
                if (t.getLong("owner_server_id") == owner && t.getString("name").equalsIgnoreCase(name))
                    throw new Store.Fail("A team with this name already exists");
            long id = s.newTeamId();
            String shortName = name.replaceAll("[^A-Za-z0-9]", "").toUpperCase(Locale.ROOT);
            s.teams.put(id, o("server_id", id, "owner_server_id", owner, "captain_server_id", -1, "name", name,
                    "short_name", shortName.substring(0, Math.min(3, shortName.length())), "location", r.opt("location"),
                    "state", r.opt("state"), "country", r.opt("country"), "homeGround", r.opt("homeGround"),
                    "typeOfTeam", r.opt("typeOfTeam")));
            return o("status", 1, "server_id", id);
        });

        srv.route(I + "addPlayersToTeam", r -> {
            JSONObject j = r.needJson("json");
            JSONObject team = editableTeam(s, r.user(), j.optLong("server_id", -1));
            JSONArray ids = new JSONArray(), added = new JSONArray();
            for (JSONObject q : Store.list(j.optJSONArray("players"))) {
                long id = q.optLong("server_id", -1);
                JSONObject p = id == -1 ? null : s.player(id);
                if (p == null) p = s.findPlayer(q.optString("email"), q.optLong("fb_id", -1));
                if (p == null) p = s.addPlayer(q.optString("first_name"), q.optString("second_name", q.optString("last_name")),
                        q.optString("email"), q.optString("phone_number"), q.optLong("fb_id", -1));
                id = p.getLong("server_id");
                if (s.members(team.getLong("server_id")).add(id)) added.put(id);
                ids.put(id);
            }
            return o("status", 1, "server_ids", ids, "json", o("team_server_id", team.getLong("server_id"),
                    "team_name", team.getString("name"), "players", added));
        });

        srv.route(I + "removePlayersFromTeam", r -> {
            JSONObject j = r.needJson("json");
            JSONObject team = editableTeam(s, r.user(), j.optLong("server_id", -1));
            for (JSONObject q : Store.list(j.optJSONArray("players"))) s.members(team.getLong("server_id")).remove(q.optLong("server_id"));
            return o("status", 1);
        });

        srv.route(C + "getHomeTeams2", r -> {
            long user = r.user();
            Set<Long> exclude = ids(r.opt("exclude_ids"));
            JSONArray out = new JSONArray();
            for (JSONObject t : s.teams.values())
                if (s.isHomeTeam(user, t) && !exclude.contains(t.getLong("server_id"))) out.put(s.teamJson(t.getLong("server_id"), true));
            return o("status", 1, "size", out.length(), "teams", out);
        });

        srv.route(C + "getListOfTeamsBatch2", r -> {
            long user = r.user();
            Set<Long> exclude = ids(r.opt("exclude_ids"));
            List<Long> rest = new ArrayList<>();
            for (JSONObject t : s.teams.values())
                if (!s.isHomeTeam(user, t) && !exclude.contains(t.getLong("server_id"))) rest.add(t.getLong("server_id"));
            return batch(rest, (int) r.optLong("required_size", 10), "teams", id -> s.teamJson(id, true));
        });

        srv.route(C + "getTeamsWithIds", r -> {
            JSONArray out = new JSONArray();
            for (long id : ids(r.opt("ids"))) if (s.teams.containsKey(id)) out.put(s.teamJson(id, true));
            return o("status", 1, "teams", out);
        });

        srv.route(C + "searchTeams", r -> {
            String key = r.key("key").toLowerCase(Locale.ROOT);
            if (key.isEmpty()) throw new Store.Fail("missing field: key");
            JSONArray out = new JSONArray();
            for (JSONObject t : s.teams.values())
                if ((t.getString("name") + " " + t.getString("short_name")).toLowerCase(Locale.ROOT).contains(key))
                    out.put(s.teamJson(t.getLong("server_id"), true));
            if (out.length() == 0) throw new Store.Fail("No teams found");
            return o("status", 1, "teams", out);
        });

        srv.route(C + "getAllTeamData", r -> {
            long id = r.needLong("team_server_id");
            JSONObject team = s.teamJson(id, false);
            JSONArray players = new JSONArray();
            for (long p : s.members(id)) players.put(s.playerJson(p));
            return o("status", 1, "team", team, "players", players, "officials", s.officials(team));
        });

        // ---- players ----

        srv.route(C + "searchPlayers", r -> {
            String key = r.key("key").toLowerCase(Locale.ROOT);
            if (key.isEmpty()) throw new Store.Fail("missing field: key");
            JSONArray out = new JSONArray();
            for (JSONObject p : s.players.values()) {
                String text = p.getString("first_name") + " " + p.getString("last_name") + " " + p.getString("email") + " " + p.getString("phone_number");
                if (text.toLowerCase(Locale.ROOT).contains(key)) out.put(s.playerJson(p.getLong("server_id")));
            }
            if (out.length() == 0) throw new Store.Fail("No players found");
            return o("status", 1, "players", out);
        });

        srv.route(C + "getListOfPlayersBatch2", r -> {
            r.user();
            Set<Long> exclude = ids(r.opt("exclude_ids"));
            List<Long> rest = new ArrayList<>();
            for (long id : s.players.keySet()) if (!exclude.contains(id)) rest.add(id);
            return batch(rest, (int) r.optLong("required_size", 10), "players", s::playerJson);
        });

        srv.route(C + "getPlayerWithId", r ->
                o("status", 1, "players", new JSONArray().put(s.playerJson(r.needLong("server_id")))));

        srv.route(I + "saveNewPlayer", r -> {
            r.user();
            String email = r.opt("email");
            long fbId = r.optLong("fb_id", -1);
            JSONObject p = s.findPlayer(email, fbId);
            int existing = p == null ? 0 : 1;
            if (p == null) p = s.addPlayer(r.need("first_name"), r.opt("last_name"), email, r.opt("phone_number"), fbId);
            if (!r.opt("password").isEmpty()) {
                if (email.isEmpty()) throw new Store.Fail("missing field: email (needed for an account)");
                JSONObject u = s.users.get(p.getLong("server_id"));
                if (u == null) user(s, p, email).put("password", hash(r.opt("password")));
            }
            return o("status", 1, "existing", existing, "server_id", p.getLong("server_id"));
        });

        // ---- tournaments (loaded from the data file) ----

        srv.route(C + "searchTournaments", r -> {
            String key = r.key("key").toLowerCase(Locale.ROOT);
            JSONArray out = new JSONArray();
            for (JSONObject t : s.tournaments.values())
                if (t.getString("name").toLowerCase(Locale.ROOT).contains(key)) out.put(t);
            if (out.length() == 0) throw new Store.Fail("No tournaments found");
            return o("status", 1, "tournaments", out);
        });

        srv.route(C + "getTournamentWithId", r -> {
            JSONObject t = s.tournaments.get(r.needLong("server_id"));
            if (t == null) throw new Store.Fail("No tournament with id " + r.opt("server_id"));
            return o("status", 1, "tournament", t);
        });
    }

    interface ToJson { JSONObject of(long id) throws Exception; }

    static JSONObject batch(List<Long> ids, int size, String key, ToJson f) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < Math.min(Math.max(size, 1), ids.size()); i++) out.put(f.of(ids.get(i)));
        if (out.length() == 0) throw new Store.Fail("Nothing more to load");
        return o("status", 1, "size", out.length(), "remaining", ids.size() - out.length(), key, out);
    }

    /** Ids from a CSV such as "3,-1,7," (blank and -1 entries are skipped). */
    static Set<Long> ids(String csv) {
        Set<Long> out = new HashSet<>();
        for (String x : csv.replaceAll("[\\[\\]\"\\s]", "").split(","))
            if (x.matches("\\d+")) out.add(Long.parseLong(x));
        return out;
    }

    static JSONObject editableTeam(Store s, long user, long teamId) throws Exception {
        JSONObject t = s.team(teamId);
        if (t.getLong("owner_server_id") != user && t.getLong("captain_server_id") != user)
            throw new Store.Fail("Not authorised: only the team's owner or captain may change its players");
        return t;
    }

    static JSONObject userByEmail(Store s, String email) throws Exception {
        for (JSONObject u : s.users.values()) if (u.getString("email_address").equalsIgnoreCase(email)) return u;
        return null;
    }

    /** The account row of a player (same id). */
    static JSONObject user(Store s, JSONObject player, String email) throws Exception {
        long id = player.getLong("server_id");
        if (!email.isEmpty() && player.getString("email").isEmpty()) player.put("email", email);
        JSONObject u = o("server_id", id, "email_address", email, "first_name", player.getString("first_name"),
                "last_name", player.getString("last_name"), "fb_uid", "", "google_uid", "", "location", "");
        s.users.put(id, u);
        return u;
    }

    static JSONObject login(Store s, JSONObject u, int fresh) throws Exception {
        String token = UUID.randomUUID().toString().replace("-", "");
        s.tokens.put(token, u.getLong("server_id"));
        return o("status", 1, "user_status", fresh, "server_id", u.getLong("server_id"), "auth_token", token,
                "first_name", u.getString("first_name"), "last_name", u.getString("last_name"),
                "email_address", u.getString("email_address"));
    }

    static String hash(String password) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(("score:" + password).getBytes("UTF-8"))) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
