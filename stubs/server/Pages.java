// Stand-in for the app's own server: the HTML scoreboards (limited-overs and Test) and the
// picture albums, rendered from what is stored.
package server;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

class Pages {
    /** GET /scoreboard/display_scoreboard/ID, /scoreboard/display/2/ID, /album/ID[/N]: {code, content type, bytes}. */
    static Object[] page(Store s, ScoreServer.Req r) throws Exception {
        String[] parts = r.path.split("/");
        String last = parts[parts.length - 1];
        if (r.path.matches("/album/\\d+/\\d+")) {
            List<Store.Picture> pics = s.pictures.get(Long.parseLong(parts[2]));
            int n = Integer.parseInt(last);
            if (pics != null && n < pics.size()) return new Object[]{200, pics.get(n).mime, pics.get(n).data};
        } else if (r.path.matches("/album/\\d+")) {
            List<Store.Picture> pics = s.pictures.get(Long.parseLong(last));
            StringBuilder b = new StringBuilder("<h1>Pictures of match " + last + "</h1>");
            for (int i = 0; pics != null && i < pics.size(); i++)
                b.append("<p><img src=\"/album/").append(last).append('/').append(i).append("\" alt=\"").append(esc(pics.get(i).name)).append("\"></p>");
            return html(200, "Pictures", b.toString());
        } else if (r.path.matches("/scoreboard/(display_scoreboard|display/2)/\\d+") && s.matches.containsKey(Long.parseLong(last))) {
            return html(200, "Scoreboard", scoreboard(s, Long.parseLong(last)));
        }
        return html(404, "Not found", "<h1>Not found</h1><p>" + esc(r.path) + "</p>");
    }

    static String scoreboard(Store s, long id) throws Exception {
        JSONObject m = s.matchJson(id);
        StringBuilder b = new StringBuilder("<h1>" + esc(m.getString("teamA")) + " vs " + esc(m.getString("teamB")) + "</h1>");
        b.append("<p>").append(esc(m.getString("ground"))).append(", ").append(m.getString("time")).append("</p>");
        String[] names = {"", "firstinnings", "secondinnings", "thirdinnings", "fourthinnings"};
        for (int i = 1; i < names.length && m.has("score_" + names[i]); i++) {
            b.append("<h2>Innings ").append(i).append(": ").append(m.getInt("score_" + names[i])).append('/')
                    .append(m.getInt("wicketsFell_" + names[i])).append(" (").append(m.getDouble("oversComplete_" + names[i]))
                    .append(" overs, extras ").append(m.getInt("extras_" + names[i])).append(")</h2><table><tr><th>Batsman</th><th>R</th><th>B</th><th>4s</th><th>6s</th><th></th></tr>");
            Map<Long, JSONObject> bat = s.batting(id, i, new long[3]);
            for (JSONObject p : bat.values())
                b.append("<tr><td>").append(esc(name(s, p.getLong("server_id")))).append("</td><td>").append(p.getInt("runs_taken"))
                        .append("</td><td>").append(p.getInt("balls_faced")).append("</td><td>").append(p.getInt("fours"))
                        .append("</td><td>").append(p.getInt("sixs")).append("</td><td>").append(p.getInt("out_how") == -1 ? "not out" : "out").append("</td></tr>");
            b.append("</table><table><tr><th>Bowler</th><th>Balls</th><th>R</th><th>W</th></tr>");
            Map<Long, int[]> bowl = new LinkedHashMap<>();
            for (JSONObject ov : s.oversOf(id)) {
                if (ov.getInt("innings") != i) continue;
                for (Object[] pair : Store.balls(ov.getJSONObject("data"))) {
                    JSONObject ball = (JSONObject) pair[0];
                    int[] v = bowl.computeIfAbsent((Long) pair[1], k -> new int[3]);
                    int type = ball.optInt("type");
                    if (type != 1 && type != 2 && type != 5 && type != 6) v[0]++;
                    v[1] += type == 3 || type == 4 ? 0 : ball.optInt("total_runs");
                    if (ball.optInt("is_wicket") == 1 && ball.optInt("out_how") != 3 && ball.optInt("out_how") != 5) v[2]++;
                }
            }
            for (Map.Entry<Long, int[]> e : bowl.entrySet())
                b.append("<tr><td>").append(esc(name(s, e.getKey()))).append("</td><td>").append(e.getValue()[0]).append("</td><td>")
                        .append(e.getValue()[1]).append("</td><td>").append(e.getValue()[2]).append("</td></tr>");
            b.append("</table>");
        }
        return b.toString();
    }

    static String name(Store s, long id) throws Exception {
        JSONObject p = s.players.get(id);
        return p == null ? "Player " + id : (p.getString("first_name") + " " + p.getString("last_name")).trim();
    }

    static Object[] html(int code, String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
        return new Object[]{code, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8)};
    }

    static String esc(String t) {
        return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
