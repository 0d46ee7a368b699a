/*
 * Application subclass that keeps process-wide state for the app: settings, auth tokens and user
 * details stored in the default SharedPreferences, login flags for three providers, and lazily
 * created helpers. onCreate must run before the other methods, because almost all of them read
 * mSharedPreferences. It also bumps the launch counter and restores the login flags there. The
 * login methods keep the public flags and their preference keys in step. The logout methods clear
 * local state at once and then start the server logout or token revocation in the background.
 * checkAndSyncMatches hands each unsynced match to its own background service.
 */
package in.renroto.scorekeeper;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.service.LogoutIntentService;
import in.renroto.scorekeeper.service.SyncMatchSummaryIntentService;
import in.renroto.scorekeeper.utils.MixPanelUtils;

import java.util.List;

public class RenrotoApplication extends Application {
	
	private static final String TAG = "renroto";
	
	/**
	 * Static and assigned only at the end of onCreate, so getContext() returns null before that.
	 */
	private static Context mContext;

	// whether or not user is logged in
	private boolean isLoggedIn = false;
	private int loggedInFromWhere = -1;  // 1 = renroto, 2 = FB, 4 = Google, -1 = not logged in
	private int loggedOutReason = -1;
	/**
	 * Each flag mirrors a preference key that is restored in onCreate and updated by setLoggedIn
	 * and the logout methods; isLoggedIn() ORs the three together.
	 */
	public boolean isRenrotoLoggedIn;
	public boolean isFBLoggedIn;
	public boolean isGoogleLoggedIn;
	private MixpanelAPI mMixPanel;
	
	// SharedPrefernces object which is needed in almost every activity
	private SharedPreferences mSharedPreferences;
	
	/**
	 * After onCreate this includes the current launch, so the first launch reads 1.
	 */
	private int appLaunchCount = 0; // Number of times app launched
	/**
	 * Kept only in memory, so it resets to false whenever the process restarts.
	 */
	private boolean demoShown = false;
	
	String userName;
	
	private Typeface latoTypeFace = null;

	@Override
	public void onCreate() {
		super.onCreate();
		
		// This instance is passed to the analytics helper when a Facebook logout completes.
		mMixPanel = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN");
		
		// Initialize the SharedPreferences
		mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
	    // Read before the increment below, so a stored 3 becomes 4 for this launch.
	    appLaunchCount = mSharedPreferences.getInt("appLaunchCount", 0);       
		
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		
		// A stored 0 is treated as unset and replaced by 5, so 0 overs never survives a launch.
		if(mSharedPreferences.getInt("default_overs", 0) == 0) {
			editor.putInt("default_overs", 5); // set default overs if they've not changed it
		}
		
		// increase appLaunchCount by 1
	    editor.putInt("appLaunchCount", ++appLaunchCount);
	    // commit writes synchronously, saving the default overs and the new launch count together.
	    editor.commit();
	    
	  //When starting up, check whether user is logged in.
	    isRenrotoLoggedIn = mSharedPreferences.getBoolean("isRenrotoLoggedIn", false);
	    // The key is spelled "isFbLoggedIn", and setLoggedIn and logoutFB must keep using that
	    // exact key.
	    isFBLoggedIn = mSharedPreferences.getBoolean("isFbLoggedIn", false);
	    isGoogleLoggedIn = mSharedPreferences.getBoolean("isGoogleLoggedIn", false);
	    in.renroto.scorekeeper.utils.Utils.reloadDomain(this, null); // "server"/"overlay_server" prefs pick the URL_* addresses
	    
	    mContext = getApplicationContext();
	}
	
	public static Context getContext(){
		return mContext;
	}
	
	/**
	 * Uses the same default of 5 that onCreate writes, so the result is 5 even if the key is
	 * absent.
	 */
	public int getPreferredOvers() {
		return mSharedPreferences.getInt("default_overs", 5);
	}
	
	/**
	 * The result comes from the SDK's current token, not from the "fb_accesstoken" preference; it
	 * returns "" when there is no token or the token is empty.
	 */
	public String getFBAccessToken() {
		if(AccessToken.getCurrentAccessToken() == null || AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
			return "";
		}else {
			return AccessToken.getCurrentAccessToken().getToken();
		}
	}
	
	/**
	 * Stored under "fb_accesstoken", which logoutFB removes.
	 */
	public void setFBAccessToken(String token) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString("fb_accesstoken", token);
		editor.commit();
	}
	
	/**
	 * logoutRenroto reads this token for the server logout request and then removes it; the getter
	 * returns "" afterwards.
	 */
	public void setRenrotoAuthToken(String authToken) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString("renroto_authToken", authToken);
    	editor.commit();
    }
    
    public String getRenrotoAuthToken() {
    	return mSharedPreferences.getString("renroto_authToken", "");
    }
    
    public void setGoogleAuthToken(String authToken) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString("google_authToken", authToken);
    	editor.commit();
    }
    
    public String getGoogleAuthToken() {
    	return mSharedPreferences.getString("google_authToken", "");
    }
	
	/**
	 * Returns 0 when never set or after logoutFB removes the key.
	 */
	public long getFBAccessTokenExpires() {
		return mSharedPreferences.getLong("fb_tokenexpires", 0);
	}
	
	public void setFBAccessTokenExpires(long tokenExpires) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putLong("fb_tokenexpires", tokenExpires);
		editor.commit();
	}
	
	public long getFBAccessTokenLastRefreshed() {
		return mSharedPreferences.getLong("fb_token_last_refreshed", 0);
	}
	
	public void setFBAccessTokenLastRefreshed(long tokenLastRefereshed) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putLong("fb_token_last_refreshed", tokenLastRefereshed);
		editor.commit();
	}
	
	
	public int getAppLaunchCount() {
		return appLaunchCount;
	}
	
	public boolean isDemoShown() {
		return demoShown;
	}
	
	public void setDemoShown(boolean demoShown) {
		this.demoShown = demoShown;
	}
	
	private DBManager mDBManager;
	
	/**
	 * Created on first call and reused for the life of the application object.
	 */
	public DBManager getDataManager() {
		if(mDBManager == null) {
			mDBManager = new DBManager(this);
		}
		
		return mDBManager;
	}
	
	
	/*
	 * User details
	 */
	public void setUserFirstName(String userFirstName) {
		// A null argument leaves both the stored name and the analytics copy unchanged, while an
		// empty string is stored as given. The same rule holds for the other user-detail setters.
		if(userFirstName == null) {
			return;
		}
		
		// Copied into a static field so the analytics helper can attach it to events.
		MixPanelUtils.userFirstName = userFirstName;
		
		SharedPreferences.Editor editor = mSharedPreferences.edit();
    	editor.putString("user_firstname", userFirstName);
    	editor.commit();
	}
	
	public void setUserSecondName(String userLastName) {
		if(userLastName == null) {
			return;
		}
		
		MixPanelUtils.userLastName = userLastName;
		
		SharedPreferences.Editor editor = mSharedPreferences.edit();
    	editor.putString("user_secondname", userLastName);
    	editor.commit();
	}
	
	public void setUserEmail(String userEmail) {
		if(userEmail == null) {
			return;
		}
		
		MixPanelUtils.userEmail = userEmail;
		
		SharedPreferences.Editor editor = mSharedPreferences.edit();
    	editor.putString("user_email", userEmail);
    	editor.commit();
	}
	
	/**
	 * Unlike the name and email setters, the location is stored only in preferences and not copied
	 * for analytics.
	 */
	public void setUserLocation(String userLocation) {
		if(userLocation == null) {
			return;
		}
		
		SharedPreferences.Editor editor = mSharedPreferences.edit();
    	editor.putString("user_location", userLocation);
    	editor.commit();
	}
	
	public String getUserFirstName() {
		return mSharedPreferences.getString("user_firstname", "");
	}
	
	public String getUserSecondName() {
		return mSharedPreferences.getString("user_secondname", "");
	}
	
	public String getUserEmail() {
		return mSharedPreferences.getString("user_email", "");
	}
	
	public String getUserLocation() {
		return mSharedPreferences.getString("user_location", "");
	}
	
	public void setCurrentUserId(long userId) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
    	editor.putLong("currentUserId", userId);
    	editor.commit();
	}

	/**
	 * Returns 0 when no user id has been stored.
	 */
	public long getCurrentUserId() {
		return mSharedPreferences.getLong("currentUserId", 0);
	}
	
	/**
	 * Codes: 1 = Renroto, 2 = Facebook, 4 = Google. Any other code still marks "loggedIn" and
	 * "logged_in_once" but sets no provider flag.
	 */
	public void setLoggedIn(String userName, int loggedInFromWhere) {
		// This field is not what isLoggedIn() reads. For example, setLoggedIn("a", 3) stores
		// "loggedIn" true, but isLoggedIn() stays false unless a provider flag was already set.
		isLoggedIn = true;
		// A null name keeps the previous in-memory name and leaves the stored provider usernames
		// untouched.
		if(userName != null)
			this.userName = userName;
		
		
		//Save this in shared preferences
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean("loggedIn", true);
		
		if (loggedInFromWhere == 1) {   // renroto login
			isRenrotoLoggedIn = true;
			editor.putBoolean("isRenrotoLoggedIn", true);
			if(userName != null) editor.putString("renroto_username", userName);
		}else if (loggedInFromWhere == 2) {   // fb login
			isFBLoggedIn = true;
			editor.putBoolean("isFbLoggedIn", true);
			if(userName != null) editor.putString("fb_username", userName);
		}else if (loggedInFromWhere == 4) {   // google login
			isGoogleLoggedIn = true;
			editor.putBoolean("isGoogleLoggedIn", true);
			if(userName != null) editor.putString("google_username", userName);
		}
		// None of the logout methods here clears this key, so it stays true once any login has
		// happened.
		editor.putBoolean("logged_in_once", true);
        editor.commit();
        
        this.loggedInFromWhere = loggedInFromWhere;
	}
	
	public boolean isLoggedIn() {
		// Derived only from the three provider flags, not from the isLoggedIn field or the
		// "loggedIn" preference.
		return (isRenrotoLoggedIn || isFBLoggedIn || isGoogleLoggedIn);
	}
	
	/**
	 * Logout everything
	 */
	public void logoutRenroto() {
		//Call server logout in a background service
		Intent serviceIntent = new Intent(this, LogoutIntentService.class);
		// The token is read before it is removed below, so the service receives the token being
		// logged out.
		serviceIntent.putExtra("renrotoAuthToken", getRenrotoAuthToken());
		// The server logout runs in the service without being awaited, and local state is cleared
		// straight after.
		this.startService(serviceIntent);
		
		//immediately remember logged out
		isRenrotoLoggedIn = false;
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.remove("renroto_authToken");
		editor.remove("renroto_username");
		editor.putBoolean("isRenrotoLoggedIn", false);
		// For each of the other providers, "loggedIn" is written false when that provider is not
		// signed in; otherwise that provider's own logout runs and commits its own keys.
		if(isFBLoggedIn == false) {
			editor.putBoolean("loggedIn", false);
		}else {
			logoutFB(); // logout of FB also
		}
		if(isGoogleLoggedIn == false) {
			editor.putBoolean("loggedIn", false);
		}else {
			logoutGoogle(); // logout of Google also
		}
        editor.commit();
	}
	
	/**
	 * Logout of FB; also logs out of Renroto if Renroto is not logged in
	 */
	
	public void logoutFB() {
		//immediately remember logged out
		isFBLoggedIn = false;
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.remove("fb_username");
		editor.remove("fb_accesstoken");
		editor.remove("fb_tokenexpires");
		editor.putBoolean("isFbLoggedIn", false);
		// "loggedIn" goes false only when neither of the other providers remains signed in.
		if(isRenrotoLoggedIn == false && isGoogleLoggedIn == false) {
			editor.putBoolean("loggedIn", false);
		}
        editor.commit();
		
		// Because the Renroto flag is checked after the Facebook state is cleared, a false flag
		// still runs logoutRenroto, which starts the server logout service and clears the Renroto
		// keys.
		if(isRenrotoLoggedIn == false) {
			logoutRenroto(); // logout of Renroto also
		}
		
		// With no SDK token there are no permissions to revoke, so the method returns after the
		// local cleanup.
		if(AccessToken.getCurrentAccessToken() == null)
        {
        	return; // already logged out
        }

        // The DELETE on "/me/permissions/" revokes the app's permissions asynchronously. The
        // callback does not inspect the response before logging out of the SDK and tracking the
        // event.
        new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/", null, HttpMethod.DELETE,
        new GraphRequest.Callback() {

        	@Override
        	public void onCompleted(GraphResponse response) {
        		LoginManager.getInstance().logOut();

        		MixPanelUtils.trackLoggedOutFacebook(mMixPanel);

        		Log.d(TAG, "RenrotoApplication: logged out of fb");

        	}

        }).executeAsync();
	}
	
	/**
	 * Logout of Google; also logs out of Renroto if Renroto is not logged in
	 */
	
	public void logoutGoogle() {
		//immediately remember logged out
		isGoogleLoggedIn = false;
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.remove("google_username");
		editor.remove("google_authToken");
		editor.putBoolean("isGoogleLoggedIn", false);
		if(isRenrotoLoggedIn == false && isFBLoggedIn == false) {
			editor.putBoolean("loggedIn", false);
		}
        editor.commit();
		
		if(isRenrotoLoggedIn == false) {
			logoutRenroto(); // logout of Renroto also
		}
		
		// Like logoutFB, this revokes the current Facebook token's permissions and logs out of the
		// SDK whenever such a token exists.
		if(AccessToken.getCurrentAccessToken() == null)
        {
        	return; // already logged out
        }

        new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/", null, HttpMethod.DELETE,
        new GraphRequest.Callback() {

        	@Override
        	public void onCompleted(GraphResponse response) {
        		LoginManager.getInstance().logOut();

        		MixPanelUtils.trackLoggedOutFacebook(mMixPanel);

        		Log.d(TAG, "RenrotoApplication: logged out of fb");

        	}

        }).executeAsync();
	}
	
	
	/**
	 * Priority: Facebook name, then Google, then Renroto; "" when none is stored.
	 */
	public String getPreferredLoginName() {
		String fbUName = mSharedPreferences.getString("fb_username", "");
		String googleUName = mSharedPreferences.getString("google_username", "");
		String renrotoUName = "";
		
		// Example: an empty Facebook name with a Google name of "Ann" returns "Ann" without
		// reading the Renroto name.
		if(fbUName.equals("")) {   // no fb login
			if(googleUName.equals("")) {  // no google login
				renrotoUName = mSharedPreferences.getString("renroto_username", "");
				return renrotoUName;
			}else {
				return googleUName;
			}
		}else {   // fb login
			return fbUName;
		}
	}
	
	public String getFbUserName() {
		return mSharedPreferences.getString("fb_username", "");
	}
	
	public String getRenrotoUserName() {
		return mSharedPreferences.getString("renroto_username", "");
	}
	
	
	public Typeface getLatoTypeFace() {
		if(latoTypeFace == null) {
			// Loaded from assets once and cached, so later calls return the same Typeface object.
			latoTypeFace = Typeface.createFromAsset(this.getAssets(),"fonts/Lato-Regular.ttf");
		}
		
		return latoTypeFace;
	}
	
	private Toast mToast;
	
	public void showToast(int stringResourceId) {
		showToast(getString(stringResourceId));
	}

	/**
	 *  Common method to show a toast
	 *  
	 * @param string The toast message
	 */
	public void showToast(String string) {
		// Cancelling the previous toast makes rapid calls replace the message instead of queueing
		// several toasts.
		if(mToast != null) {
			mToast.cancel();
		}
		// Built on the application context, so it can be shown from any screen or service that
		// holds this object.
		mToast = Toast.makeText(RenrotoApplication.this, string, Toast.LENGTH_SHORT);
		mToast.show();
	}
	
	public void cancelToast() {
		if(mToast != null) {
			mToast.cancel();
		}
	}
	
	private ConnectivityManager mConMgr;

	public boolean isNetConnected() {
		if(mConMgr == null) {
			// Looked up once and cached for later calls.
			mConMgr = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		}
		
		NetworkInfo activeNetwork = mConMgr.getActiveNetworkInfo();
		boolean isConnected = false;
		// A null active network means no connection at all, so the result is false.
		if (activeNetwork != null && activeNetwork.isConnected()) {
			isConnected = true;
		}
		return isConnected;
	}
	
	/**
	 * These match-list fields live only in memory and reset when the process restarts.
	 */
	public List<String> cachedMonthsList;
	public boolean localMatchListLoaded = false;
	public boolean serverMatchLIstLoaded = false;
	public boolean matchListDownloaded = false;
	private boolean needToRefreshMatchList = false;

	public String lastSelectedMonth = null;
	
	public void checkAndSyncMatches() {
		RenrotoDataSource datasource = new RenrotoDataSource(this);
		// An empty list starts nothing.
		List<Match> dirtyMatches = datasource.getDirtyMatches();
		
		for(Match match : dirtyMatches) {
			// iterate through dirty matches and spawn a sync service for each
			Intent serviceIntent = new Intent(this, SyncMatchSummaryIntentService.class);
			serviceIntent.putExtra("matchType", match.getMatchType());
			serviceIntent.putExtra("matchId", match.getId());
			
			android.util.Log.d(TAG, "RenrotoApplication: attempting syncing of dirty match: "+ match);
			this.startService(serviceIntent);
		}
	}

	public boolean needToRefreshMatchList() {
		// Only an in-memory flag, set through setNeedToRefreshMatchList and false after a process
		// restart.
		return needToRefreshMatchList;
	}
	
	public void setNeedToRefreshMatchList(boolean needToRefreshMatchList) {
		this.needToRefreshMatchList = needToRefreshMatchList;
	}

}
