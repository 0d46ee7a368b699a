/*
 * Reports a list of FBGroup objects to a FetchUserFBGroupsListener from a background task. The
 * listener is attached through setListener after construction, so it must be set before execute
 * for the start callback to reach it. onPreExecute and onCancelled forward start and cancel, and
 * onProgressUpdate maps a published code to a done call with mGroups or a fail call carrying a
 * reason.
 */
package in.renroto.scorekeeper.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import in.renroto.scorekeeper.RenrotoApplication;
import in.renroto.scorekeeper.classes.FBGroup;
import in.renroto.scorekeeper.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class FetchUserFBGroupsTask extends
		AsyncTask<Void, Integer, Void> {

	private static final String TAG = "renroto";

	private static final int PROGRESS_FETCHED_GROUPS = 1;
	private static final int PROGRESS_FAILED = 3;
	/**
	 * Public so a listener can compare the reason given to onFailFetchUserFBGroups with these
	 * values.
	 */
	public static final int FAIL_REASON_NO_INTERNET = -1;
	public static final int FAIL_REASON_EXCEPTION = -2;
	public static final int FAIL_NO_FACEBOOK_LOGIN = -3;

	private FetchUserFBGroupsListener mListener;

	private RenrotoApplication mApplication;
	private long curUserId;

	private List<FBGroup> mGroups;

	/**
	 * The context must be an Activity whose application is a RenrotoApplication, otherwise a cast
	 * throws ClassCastException; the user id is read once here.
	 */
	public FetchUserFBGroupsTask(Context context) {
		mApplication = (RenrotoApplication) ((Activity) context)
				.getApplication();
		curUserId = Utils.getCurrentUserId(mApplication);

		// mGroups is assigned only here, so onDoneFetchGroups never receives null.
		mGroups = new ArrayList<FBGroup>();
	}

	public interface FetchUserFBGroupsListener {
		public void onDoneFetchGroups(List<FBGroup> groups);

		public void onFailFetchUserFBGroups(int reason);

		public void onStartFetchUserFBGroups();

		public void onCancelFetchUserFBGroups();
	}

	public void setListener(FetchUserFBGroupsListener listener) {
		mListener = listener;
	}

	@Override
	protected void onPreExecute() {
		if (mListener != null)
			mListener.onStartFetchUserFBGroups();
		super.onPreExecute();
	}

	@Override
	protected void onCancelled() {
		if (mListener != null)
			mListener.onCancelFetchUserFBGroups();
		super.onCancelled();
	}

	@Override
	protected Void doInBackground(Void... params) {
		fetchGroups();
		return null;
	}

	private void fetchGroups() {

	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		switch (values[0]) {
		case PROGRESS_FETCHED_GROUPS:
			if (mListener != null)
				mListener.onDoneFetchGroups(mGroups);
			break;
		// A failure update must carry the reason as a second value; publishing the code alone
		// would make values[1] throw ArrayIndexOutOfBoundsException.
		case PROGRESS_FAILED:
			if (mListener != null)
				mListener.onFailFetchUserFBGroups(values[1]);
			break;
		default:
			break;
		}
		super.onProgressUpdate(values);
	}
}
