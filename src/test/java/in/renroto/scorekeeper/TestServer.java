package in.renroto.scorekeeper;

import android.content.Context;
import android.preference.PreferenceManager;
import in.renroto.scorekeeper.utils.Constants;
import in.renroto.scorekeeper.utils.Utils;
import server.ScoreServer;

/** Starts the stand-in server once on a free local port and points the app's preferences at it. */
public final class TestServer {
	private static ScoreServer server;

	private TestServer() {
	}

	public static synchronized ScoreServer use(Context context) throws Exception {
		if (server == null) {
			server = ScoreServer.start(0);
		}
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(Constants.PREFS_SERVER, server.getBaseUrl())
				.putString(Constants.PREFS_OVERLAY_SERVER, server.getBaseUrl()).commit();
		Utils.reloadDomain(context, null);
		return server;
	}
}
