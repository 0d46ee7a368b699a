/*
 * Abstract base with no methods; its only member is a private tag set to the app's internal name.
 */
package in.renroto.scorekeeper;

public abstract class BaseRequestListener {
	private static final String TAG = AppConfig.APP_INTERNAL_NAME;
}
