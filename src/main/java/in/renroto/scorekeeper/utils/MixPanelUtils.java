/*
 * Sends Mixpanel analytics events for user actions such as logging in or out, viewing screens,
 * searching, creating players, teams and matches, and sending feedback. Every public method takes
 * a MixpanelAPI from the caller and runs the same four steps: track a fixed event name, identify
 * the people profile by userEmail, set first name, last name and email on that profile, then
 * flush. The public static user fields are state shared by all trackers and are read at call time,
 * so whatever they hold when a tracker runs is what reaches the profile. Only the match-list
 * tracker attaches event properties.
 */
package in.renroto.scorekeeper.utils;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class MixPanelUtils {

    /**
     * No method in this class reads the token; it is public so that other code can use it.
     */
    public static final String MIXPANEL_API_TOKEN = "YOUR_MIXPANEL_API_TOKEN";
    /**
     * Mutable user identity read by every tracker at call time; the email is also the id passed to
     * people.identify, and all three start with demo values until something assigns them.
     */
    public static String userEmail = "demo@renroto";
    public static String userFirstName = "Demo";
    public static String userLastName = "Mode";
    /**
     * Keys of the people-profile properties that each tracker writes, each filled from the
     * matching user field.
     */
    private static final String USER_FIRST_NAME = "First Name";
    private static final String USER_LAST_NAME = "Last Name";
    private static final String USER_EMAIL = "Email";
    private static final String EXPLORE_FIRST_NAME = "$first_name";
    private static final String EXPLORE_SECOND_NAME = "$last_name";
    private static final String EXPLORE_EMAIL = "$email";
    /**
     * Event property key that carries the user's full name; only trackViewedMatchList uses it.
     */
    private static final String MP_NAME_TAG = "mp_name_tag";

    /**
     * Event names are sent verbatim and Mixpanel groups events by this exact text, so changing a
     * value starts a separate event series rather than renaming the old one.
     */
    private static final String LOGGED_IN_WITH_RENROTO_EMAIL = "Logged in with Renroto";
    private static final String LOGGED_IN_WITH_FACEBOOK = "Logged in with Facebook";
    private static final String LOGGED_IN_WITH_GOOGLE = "Logged in with Google";
    private static final String LOGGED_OUT_RENROTO = "Logged out Renroto";
    private static final String LOGGED_OUT_GOOGLE = "Logged out Google";
    private static final String LOGGED_OUT_FACEBOOK = "Logged out Facebook";
    private static final String TOUR_TAKEN = "Tour taken";
    private static final String VIEWED_MATCHLIST = "Viewed MatchList";
    private static final String VIEWED_ADDMATCH_SCREEN = "Viewed AddMatch";
    private static final String VIEWED_ADDTEAM_SCREEN = "Viewed AddTeam";
    private static final String VIEWED_VIEWOREDIT_TEAM_SCREEN = "Viewed View or Edit Team screen";
    private static final String VIEWED_ADDPLAYER_SCREEN = "Viewed AddNewPlayer";
    private static final String EDITTED_TEAM = "Editted Team";
    private static final String SEARCHED_FOR_TEAM = "Searched for Team";
    private static final String SEARCHED_FOR_EXISTING_PLAYER = "Searched for Existing Player";
    private static final String VIEWED_ADDEXISTINGPLAYER_SCREEN = "Viewed AddExistingPlayer";
    private static final String CREATED_PLAYER_BY_EMAIL = "Created Player by Email";
    private static final String CREATED_PLAYER_FROM_FB = "Created Player from Facebook";
    private static final String CREATED_NEW_MATCH_ON_DEVICE = "Created New Match on Device";
    private static final String CREATED_NEW_TEAM_ON_DEVICE = "Created New Team On Device";
    private static final String CREATED_NEW_MATCH_ON_SERVER = "Created New Match on Server";
    private static final String CREATED_NEW_TEAM_ON_SERVER = "Created New Team On Server";
    private static final String VIEWED_TOSS_SCREEN = "View TossScreen";
    private static final String STARTED_NEW_MATCH = "Started New Match";
    private static final String COMPLETED_MATCH = "Completed Match";
    private static final String REQUESTED_FEATURE = "Reqested Feature";
    private static final String REPORTED_PROBLEM = "Reported Problem";


    // ------------------------------------
    //         User Authentication
    // ------------------------------------
    public static void trackLoggedInWithRenroto(MixpanelAPI mixpanel) {
        // Logged In with Renroto Email
        mixpanel.track(LOGGED_IN_WITH_RENROTO_EMAIL, null);
        // Setting Identity and user properties
        MixpanelAPI.People people = mixpanel.getPeople();
        // identify runs before the set calls so the three property updates attach to the profile
        // keyed by userEmail; the event itself was already tracked before identify was called.
        people.identify(userEmail);
        people.set(USER_FIRST_NAME, userFirstName);
        people.set(USER_LAST_NAME, userLastName);
        people.set(USER_EMAIL, userEmail);
        // flush asks Mixpanel to send the queued event and profile updates now instead of waiting
        // for its periodic upload, so each tracker call triggers an upload attempt.
        mixpanel.flush();
    }

    /**
     * The profile written here takes its values from the shared user fields as they stand when
     * this runs, not from any login result, so they must be filled before the call.
     */
    public static void trackLoggedInWithFacebook(MixpanelAPI mixpanel) {
        // Same identity steps as the Renroto login; only the event name differs.
        mixpanel.track(LOGGED_IN_WITH_FACEBOOK, null);
        // Setting Identity and user properties
        MixpanelAPI.People people = mixpanel.getPeople();
        people.identify(userEmail);
        people.set(USER_FIRST_NAME, userFirstName);
        people.set(USER_LAST_NAME, userLastName);
        people.set(USER_EMAIL, userEmail);
        mixpanel.flush();
    }

    /**
     * As with every tracker here, a null mixpanel argument fails with a NullPointerException at
     * the first track call, before anything is sent.
     */
    public static void trackLoggedInWithGoogle(MixpanelAPI mixpanel) {
        // Same identity steps as the Renroto login; only the event name differs.
        mixpanel.track(LOGGED_IN_WITH_GOOGLE, null);
        // Setting Identity and user properties
        MixpanelAPI.People people = mixpanel.getPeople();
        people.identify(userEmail);
        people.set(USER_FIRST_NAME, userFirstName);
        people.set(USER_LAST_NAME, userLastName);
        people.set(USER_EMAIL, userEmail);
        mixpanel.flush();
    }

    /**
     * Logging out still re-identifies and rewrites the profile from the shared user fields, so the
     * profile ends up with whatever those fields hold at the moment of logout.
     */
    public static void trackLoggedOutRenroto(MixpanelAPI mixpanel) {
        mixpanel.track(LOGGED_OUT_RENROTO, null);
        // Setting Identity and user properties
        MixpanelAPI.People people = mixpanel.getPeople();
        people.identify(userEmail);
        people.set(USER_FIRST_NAME, userFirstName);
        people.set(USER_LAST_NAME, userLastName);
        people.set(USER_EMAIL, userEmail);
        mixpanel.flush();
    }

    /**
     * Records the Facebook logout under its own event name, so reports can tell it apart from the
     * other logout paths.
     */
    public static void trackLoggedOutFacebook(MixpanelAPI mixpanel) {
        // Same as trackLoggedOutRenroto apart from the event name.
        mixpanel.track(LOGGED_OUT_FACEBOOK, null);
        // Setting Identity and user properties
        MixpanelAPI.People people = mixpanel.getPeople();
        people.identify(userEmail);
        people.set(USER_FIRST_NAME, userFirstName);
        people.set(USER_LAST_NAME, userLastName);
        people.set(USER_EMAIL, userEmail);
        mixpanel.flush();
    }

    /**
     * Only the event constant differs between the three logout trackers; swapping constants
     * between them would mislabel logouts in reports without any error.
     */
    public static void trackLoggedOutGoogle(MixpanelAPI mixpanel) {
        // Same as trackLoggedOutRenroto apart from the event name.
        mixpanel.track(LOGGED_OUT_GOOGLE, null);
        // Setting Identity and user properties
        MixpanelAPI.People people = mixpanel.getPeople();
        people.identify(userEmail);
        people.set(USER_FIRST_NAME, userFirstName);
        people.set(USER_LAST_NAME, userLastName);
        people.set(USER_EMAIL, userEmail);
        mixpanel.flush();
    }

    // ------------------------------------
    //         Tour, History
    // ------------------------------------
    public static void trackTourTaken(MixpanelAPI mixpanel) {
        // The event carries no properties, and the three profile fields below are sent again on
        // every call even when they have not changed.
        mixpanel.track(TOUR_TAKEN, null);

        // Setting Identity and user properties
        MixpanelAPI.People people = mixpanel.getPeople();
        people.identify(userEmail);
        people.set(USER_FIRST_NAME, userFirstName);
        people.set(USER_LAST_NAME, userLastName);
        people.set(USER_EMAIL, userEmail);
        mixpanel.flush();
    }

    /**
     * The only tracker that builds an event property object; the name tag joins the first and last
     * name with one space.
     */
    public static void trackViewedMatchList(MixpanelAPI mixpanel) {
        JSONObject properties = new JSONObject();
        try {
            // With the default fields this sends "Demo Mode"; a null field is concatenated as the
            // text "null", giving for example "Demo null".
            properties.put(MP_NAME_TAG, userFirstName + " " + userLastName);

        } catch (JSONException e) {
            // The key is a non-null constant and the value a String, so put is not expected to
            // throw; if it did, the event would still be sent with whatever properties were added.
            e.printStackTrace();
        }
        mixpanel.track(VIEWED_MATCHLIST, properties);

        // Setting Identity and user properties
        MixpanelAPI.People people = mixpanel.getPeople();
        people.identify(userEmail);
        people.set(USER_FIRST_NAME, userFirstName);
        people.set(USER_LAST_NAME, userLastName);
        people.set(USER_EMAIL, userEmail);
        mixpanel.flush();
    }

    // ------------------------------------
    //         Viewed Screens
    // ------------------------------------
    public static void trackViewedAddMatchScreen(MixpanelAPI mixpanel) {
        mixpanel.track(VIEWED_ADDMATCH_SCREEN, null);

        // Setting Identity and user properties
        MixpanelAPI.People people = mixpanel.getPeople();
        people.identify(userEmail);
        people.set(USER_FIRST_NAME, userFirstName);
        people.set(USER_LAST_NAME, userLastName);
        people.set(USER_EMAIL, userEmail);
        mixpanel.flush();
    }

    /**
     * From here on the screen-view trackers pass null properties, so the event holds only its name
     * plus Mixpanel's automatic properties.
     */
    public static void trackViewedAddTeamScreen(MixpanelAPI mixpanel) {
        mixpanel.track(VIEWED_ADDTEAM_SCREEN, null);

        // Setting Identity and user properties
        MixpanelAPI.People people = mixpanel.getPeople();
        people.identify(userEmail);
        people.set(USER_FIRST_NAME, userFirstName);
        people.set(USER_LAST_NAME, userLastName);
        people.set(USER_EMAIL, userEmail);
        mixpanel.flush();
    }

    public static void trackViewedViewOrEditTeamScreen(MixpanelAPI mixpanel) {
        mixpanel.track(VIEWED_VIEWOREDIT_TEAM_SCREEN, null);

        // Setting Identity and user properties
        MixpanelAPI.People people = mixpanel.getPeople();
        people.identify(userEmail);
        people.set(USER_FIRST_NAME, userFirstName);
        people.set(USER_LAST_NAME, userLastName);
        people.set(USER_EMAIL, userEmail);
        mixpanel.flush();
    }

    /**
     * The add-new-player screen and the add-existing-player screen below have separate events, so
     * the two ways of adding a player are counted apart.
     */
    public static void trackViewedAddPlayerScreen(MixpanelAPI mixpanel) {
        mixpanel.track(VIEWED_ADDPLAYER_SCREEN, null);

        // Setting Identity and user properties
        MixpanelAPI.People people = mixpanel.getPeople();
        people.identify(userEmail);
        people.set(USER_FIRST_NAME, userFirstName);
        people.set(USER_LAST_NAME, userLastName);
        people.set(USER_EMAIL, userEmail);
        mixpanel.flush();
    }

    public static void trackViewedAddExistingPlayerScreen(MixpanelAPI mixpanel) {
        mixpanel.track(VIEWED_ADDEXISTINGPLAYER_SCREEN, null);

        // Setting Identity and user properties
        MixpanelAPI.People people = mixpanel.getPeople();
        people.identify(userEmail);
        people.set(USER_FIRST_NAME, userFirstName);
        people.set(USER_LAST_NAME, userLastName);
        people.set(USER_EMAIL, userEmail);
        mixpanel.flush();
    }

    // ------------------------------------
    //         Edited Team
    // ------------------------------------
    public static void trackEdittedTeam(MixpanelAPI mixpanel) {
        // Which team changed is not recorded, because the properties argument is null; only the
        // fact of an edit is sent.
        mixpanel.track(EDITTED_TEAM, null);

        // Setting Identity and user properties
        MixpanelAPI.People people = mixpanel.getPeople();
        people.identify(userEmail);
        people.set(USER_FIRST_NAME, userFirstName);
        people.set(USER_LAST_NAME, userLastName);
        people.set(USER_EMAIL, userEmail);
        mixpanel.flush();
    }

    // ------------------------------------
    //         Toss
    // ------------------------------------
    public static void trackViewedTossScreen(MixpanelAPI mixpanel) {
        // The toss screen view is tracked with the same identity and flush steps as every other
        // screen.
        mixpanel.track(VIEWED_TOSS_SCREEN, null);

        // Setting Identity and user properties
        MixpanelAPI.People people = mixpanel.getPeople();
        people.identify(userEmail);
        people.set(USER_FIRST_NAME, userFirstName);
        people.set(USER_LAST_NAME, userLastName);
        people.set(USER_EMAIL, userEmail);
        mixpanel.flush();
    }

    // ------------------------------------
    //         Searched
    // ------------------------------------
    public static void trackSearchedForExistingPlayer(MixpanelAPI mixpanel) {
        mixpanel.track(SEARCHED_FOR_EXISTING_PLAYER, null);

        // Setting Identity and user properties
        MixpanelAPI.People people = mixpanel.getPeople();
        people.identify(userEmail);
        people.set(USER_FIRST_NAME, userFirstName);
        people.set(USER_LAST_NAME, userLastName);
        people.set(USER_EMAIL, userEmail);
        mixpanel.flush();
    }
    /**
     * Counts a team search without the query text, since no properties are passed; the player
     * search above works the same way.
     */
    public static void trackSearchedForTeams(MixpanelAPI mixpanel) {
        mixpanel.track(SEARCHED_FOR_TEAM, null);

        // Setting Identity and user properties
        MixpanelAPI.People people = mixpanel.getPeople();
        people.identify(userEmail);
        people.set(USER_FIRST_NAME, userFirstName);
        people.set(USER_LAST_NAME, userLastName);
        people.set(USER_EMAIL, userEmail);
        mixpanel.flush();
    }

    // ------------------------------------
    //         Created
    // ------------------------------------
    public static void trackAddedPlayerByEmail(MixpanelAPI mixpanel) {
        mixpanel.track(CREATED_PLAYER_BY_EMAIL, null);

        // Setting Identity and user properties
        MixpanelAPI.People people = mixpanel.getPeople();
        people.identify(userEmail);
        people.set(USER_FIRST_NAME, userFirstName);
        people.set(USER_LAST_NAME, userLastName);
        people.set(USER_EMAIL, userEmail);
        mixpanel.flush();
    }

    /**
     * Players added from Facebook and players added by email are separate events, so the two
     * sources can be compared by count.
     */
    public static void trackAddedPlayerFromFacebook(MixpanelAPI mixpanel) {
        mixpanel.track(CREATED_PLAYER_FROM_FB, null);

        // Setting Identity and user properties
        MixpanelAPI.People people = mixpanel.getPeople();
        people.identify(userEmail);
        people.set(USER_FIRST_NAME, userFirstName);
        people.set(USER_LAST_NAME, userLastName);
        people.set(USER_EMAIL, userEmail);
        mixpanel.flush();
    }

    /**
     * Device and server creation use different event names, so each name counts only calls made to
     * its own method.
     */
    public static void trackCreatedNewMatchOnDevice(MixpanelAPI mixpanel) {
        mixpanel.track(CREATED_NEW_MATCH_ON_DEVICE, null);

        // Setting Identity and user properties
        MixpanelAPI.People people = mixpanel.getPeople();
        people.identify(userEmail);
        people.set(USER_FIRST_NAME, userFirstName);
        people.set(USER_LAST_NAME, userLastName);
        people.set(USER_EMAIL, userEmail);
        mixpanel.flush();
    }

    public static void trackCreatedNewMatchOnServer(MixpanelAPI mixpanel) {
        mixpanel.track(CREATED_NEW_MATCH_ON_SERVER, null);

        // Setting Identity and user properties
        MixpanelAPI.People people = mixpanel.getPeople();
        people.identify(userEmail);
        people.set(USER_FIRST_NAME, userFirstName);
        people.set(USER_LAST_NAME, userLastName);
        people.set(USER_EMAIL, userEmail);
        mixpanel.flush();
    }

    /**
     * Team creation mirrors the match pair above: one event for the device, one for the server.
     */
    public static void trackCreatedNewTeamOnDevice(MixpanelAPI mixpanel) {
        mixpanel.track(CREATED_NEW_TEAM_ON_DEVICE, null);

        // Setting Identity and user properties
        MixpanelAPI.People people = mixpanel.getPeople();
        people.identify(userEmail);
        people.set(USER_FIRST_NAME, userFirstName);
        people.set(USER_LAST_NAME, userLastName);
        people.set(USER_EMAIL, userEmail);
        mixpanel.flush();
    }

    public static void trackCreatedNewTeamOnServer(MixpanelAPI mixpanel) {
        mixpanel.track(CREATED_NEW_TEAM_ON_SERVER, null);

        // Setting Identity and user properties
        MixpanelAPI.People people = mixpanel.getPeople();
        people.identify(userEmail);
        people.set(USER_FIRST_NAME, userFirstName);
        people.set(USER_LAST_NAME, userLastName);
        people.set(USER_EMAIL, userEmail);
        mixpanel.flush();

    }

    // ------------------------------------
    //          Feedback and Matches
    // ------------------------------------
    public static void trackRequestedFeature(MixpanelAPI mixpanel) {
        mixpanel.track(REQUESTED_FEATURE, null);
        // Setting Identity and user properties
        MixpanelAPI.People people = mixpanel.getPeople();
        people.identify(userEmail);
        people.set(USER_FIRST_NAME, userFirstName);
        people.set(USER_LAST_NAME, userLastName);
        people.set(USER_EMAIL, userEmail);
        mixpanel.flush();
    }

    /**
     * Records only that a problem report happened; the report text is not sent, since the
     * properties argument is null.
     */
    public static void trackReportedProblem(MixpanelAPI mixpanel) {
        mixpanel.track(REPORTED_PROBLEM, null);
        // Setting Identity and user properties
        MixpanelAPI.People people = mixpanel.getPeople();
        people.identify(userEmail);
        people.set(USER_FIRST_NAME, userFirstName);
        people.set(USER_LAST_NAME, userLastName);
        people.set(USER_EMAIL, userEmail);
        mixpanel.flush();
    }

    /**
     * Start and completion are separate events; comparing their counts gives matches started
     * against matches completed.
     */
    public static void trackStartedNewMatch(MixpanelAPI mixpanel) {
        mixpanel.track(STARTED_NEW_MATCH, null);
        // Setting Identity and user properties
        MixpanelAPI.People people = mixpanel.getPeople();
        people.identify(userEmail);
        people.set(USER_FIRST_NAME, userFirstName);
        people.set(USER_LAST_NAME, userLastName);
        people.set(USER_EMAIL, userEmail);
        mixpanel.flush();
    }

    public static void trackCompletedMatch(MixpanelAPI mixpanel) {
        mixpanel.track(COMPLETED_MATCH, null);
        // Setting Identity and user properties
        MixpanelAPI.People people = mixpanel.getPeople();
        people.identify(userEmail);
        people.set(USER_FIRST_NAME, userFirstName);
        people.set(USER_LAST_NAME, userLastName);
        people.set(USER_EMAIL, userEmail);
        // flush is the last step here as in every tracker, so the event and the profile updates
        // queued above are sent together.
        mixpanel.flush();
    }
}
