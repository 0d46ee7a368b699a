/*
 * Builds a Player from one server JSON object: the constructor takes first_name and last_name,
 * then setters copy the ids, email, phone number and the match, run and wicket counts from fixed
 * keys.
 */
package in.renroto.scorekeeper.utils;

import in.renroto.scorekeeper.classes.Player;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponseUtils {
    //--------------------------------------------------------------------------
    // Making a Player Object from a JsonObject
    //--------------------------------------------------------------------------
    public static Player getPlayerFromJson(JSONObject data) throws JSONException {
        // Every getter throws JSONException if its key is absent or cannot be converted, so one
        // bad field aborts the parse and no partly filled Player is returned.
        Player player = new Player(data.getString("first_name"), data.getString("last_name"));
        player.setServerId(data.getLong("server_id"));
        player.setFBId(data.getLong("fb_id"));
        player.setEmail(data.getString("email"));
        player.setPhoneNumber(data.getString("phone_number"));
        player.setNoOfMatches(data.getInt("matches"));
        player.setRunsTaken(data.getInt("runs_taken"));
        player.setWickets(data.getInt("wickets"));

        return player;
    }

}
