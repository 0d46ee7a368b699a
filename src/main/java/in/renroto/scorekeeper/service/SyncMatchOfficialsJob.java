package in.renroto.scorekeeper.service;

import android.content.Context;
import android.util.Log;

import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.DownloadJsonJob;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.classes.Player;
import in.renroto.scorekeeper.enums.Designation;
import in.renroto.scorekeeper.enums.Entity;
import in.renroto.scorekeeper.tasks.SavePlayerJob;
import in.renroto.scorekeeper.utils.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pushes a match's officials to the server, grouped by designation. Players without a server id
 * are saved on the server first.
 */
public class SyncMatchOfficialsJob {
    private static final String TAG = "renroto";
    
    /**
     * Starts at 1, so a run that posts nothing (a test match, or an empty officials map) reports
     * success. The listener overwrites it with -1 when the server status is -1, -2 when the
     * response cannot be read, and -4 on a request error.
     */
    int result = 1;
    private Context mContext;
    private String mAuthToken;
    private Match mMatch;

    public SyncMatchOfficialsJob(Context context, String authToken, Match match) {
        mContext = context;
        mAuthToken = authToken;
        mMatch = match;
    }

    /**
     * Returns -2 if the JSON cannot be built, or the save result if an official cannot be saved
     * on the server. Otherwise it returns whatever the listener last stored in result, or the
     * initial 1 when no request is made.
     */
    public synchronized int start() {
        RenrotoDataSource dataSource = new RenrotoDataSource(mContext);
        
        // A match type of 0 means a limited overs match. Any other value is looked up as a test
        // match.
        Map<Designation, ArrayList<Player>> officialsMap = dataSource.getOfficials(
                mMatch.getMatchType() == 0 ? Entity.ENTITY_MATCH : Entity.ENTITY_TEST_MATCH, 
                mMatch.getId());
        
        DownloadJsonJob.DownloadListenerInterface saveOfficialsListener = new DownloadJsonJob.DownloadListenerInterface() {
            @Override
            public void onError(Exception e) {
                Log.e(TAG, "SyncMatchOfficialsJob: start(): saveOfficialsListener: exception: ", e);
                result = -4;
            }

            @Override
            public void onDownloadComplete(JSONObject jobj) {
                Log.d(TAG, "SyncMatchOfficialsJob: start(): saveOfficialsListener: onDownloadComplete(): " + jobj.optString("status", "invalid"));
                try {
                    int status = jobj.getInt("status");
                    if (status == -1) {
                        Log.e(TAG, "SyncMatchOfficialsJob: start(): saveOfficialsListener: onDownloadComplete: Problem with result, status=" + status);
                        result = -1;
                    } else {
                        // the officials are now saved on the server, so clear the pending officials sync flag (4096)
                        int newMetaFlags = Match.unsetMetaFlag(mMatch.getMetaFlags(), 4096);
                        // Any status other than -1 counts as saved, so this is the only place the
                        // flag is cleared. On every failure the flag stays set and the match
                        // remains pending.
                        dataSource.updateMatchMetaFlags(mMatch.getMatchType(), mMatch.getId(), newMetaFlags);
                        result = 1;
                    }
                } catch (JSONException jse) {
                    Log.e(TAG, "SyncMatchOfficialsJob: start(): onDownloadComplete(): JSONException: unexpected response from server. Return", jse);
                    result = -2;
                }
            }
         };
         
         JSONObject officialsJSON = new JSONObject();
         
         // the server expects the player server ids grouped by designation id, so build one array per designation
         // and add it to officialsJSON
         
         for (Designation d : officialsMap.keySet()) {
             JSONArray officialsDesignatedArray = new JSONArray();
             List<Player> l = officialsMap.get(d);
             for (int i = 0; i<l.size(); i++) {
                 Player p = l.get(i);
                 // if any of the players has server id == -1, then the server doesn't recognize him and we first need to save him on the server
                 if (p.getServerId() == -1) {
                     int saveResult = new SavePlayerJob(mContext, mAuthToken, p, null).start();
                     if (saveResult <= -1) {
                         Log.d(TAG, "SyncMatchOfficials: failed to save player: " + p + " on server. Cannot continue");
                         return saveResult;
                     }
                 }
                 // The server id is read after the save attempt, so an id assigned during the save
                 // is the one that goes into the array.
                 officialsDesignatedArray.put(p.getServerId());
             }
             
             try {
                 // Keys are the designation id as a string. For example, designation id 2 with
                 // players 15 and 27 becomes "2":[15,27].
                 officialsJSON.put("" + d.getId(), officialsDesignatedArray);
             } catch (Exception e) {
                 Log.e(TAG, "SyncMatchOfficials: JSONException when creating json object. Will not continue.", e);
                 // Returning here skips the post, so the pending officials flag stays set.
                 return -2;
             }
         }
         
         // create post body
         List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
         nameValuePairs.add(new BasicNameValuePair("auth_token", mAuthToken));
         nameValuePairs.add(new BasicNameValuePair("match_server_id", "" + mMatch.getServerId()));
         nameValuePairs.add(new BasicNameValuePair("json", officialsJSON.toString()));
         
         // officials are only posted for limited overs matches
         if (mMatch.getMatchType() == 0) {
             // The request is tagged with this class's simple name.
             DownloadJsonJob job = new DownloadJsonJob("POST", Constants.URL_POST_UPDATE_MATCH_OFFICIALS, nameValuePairs, saveOfficialsListener, SyncMatchOfficialsJob.class.getSimpleName());
             job.start();
         }
         
         return result;
    }
    
}
