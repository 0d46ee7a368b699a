/*
 * Reports FBPage lists of two kinds, liked and admin, to a FetchUserFBPagesListener from a
 * background task. The constructor decides which kinds are wanted and marks any kind not wanted as
 * already done; onProgressUpdate sends each per-kind result and, once both done flags are true, a
 * final onDoneFetchPages. The listener is attached through setListener, and a failure update must
 * carry a reason code as its second value.
 */
package in.renroto.scorekeeper.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import in.renroto.scorekeeper.RenrotoApplication;
import in.renroto.scorekeeper.classes.FBPage;
import in.renroto.scorekeeper.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class FetchUserFBPagesTask extends AsyncTask<Void, Integer, Void> {

	private static final String TAG = "renroto";

	/**
	 * Progress codes published from the worker; each kind has its own code so the listener can
	 * tell which list arrived.
	 */
	private static final int PROGRESS_FETCHED_LIKED_PAGES = 2;
	private static final int PROGRESS_FETCHED_ADMIN_PAGES = 1;
	private static final int PROGRESS_FAILED = 3;
	
	private FetchUserFBPagesListener mListener;
	
	public static final int FAIL_REASON_NO_INTERNET = -1;
	public static final int FAIL_REASON_EXCEPTION = -2;
	public static final int FAIL_NO_FACEBOOK_LOGIN = -3;

	private RenrotoApplication mApplication;
	private long curUserId;

	private List<FBPage> mPages;
	private boolean mFetchLikedPages;
	private boolean mFetchAdminPages;
	/**
	 * Completion flags checked after each per-kind result; onDoneFetchPages needs both to be true.
	 */
	private boolean fetchedAdminPages = false;
	private boolean fetchedLikedPages = false;

	public FetchUserFBPagesTask(Context context, boolean fetchLikedPages,
			boolean fetchAdminPages) {
		mApplication = (RenrotoApplication) ((Activity) context)
				.getApplication();
		mFetchLikedPages = fetchLikedPages;
		mFetchAdminPages = fetchAdminPages;

		// At least one kind is required. A kind not requested is preset as fetched, so it never
		// holds up completion: new task(ctx, true, false) sets fetchedAdminPages to true, leaving
		// only the liked pages to wait for.
		if (!mFetchLikedPages && !mFetchAdminPages)
			throw new IllegalArgumentException(
					"FetchUserFBPagesTask: should request atleast one of Liked Pages or Admin Pages");
		else if (!mFetchLikedPages)
			fetchedLikedPages = true;
		else if (!mFetchAdminPages)
			fetchedAdminPages = true;

		curUserId = Utils.getCurrentUserId(mApplication);

		mPages = new ArrayList<FBPage>();
	}

	public interface FetchUserFBPagesListener {
		public void onDoneFetchLikedPages(List<FBPage> pages);

		public void onDoneFetchAdminPages(List<FBPage> pages);

		public void onDoneFetchPages();

		public void onFailFetchUserFBPages(int reason);

		public void onStartFetchUserFBPages();

		public void onCancelFetchUserFBPages();
	}

	public void setListener(FetchUserFBPagesListener listener) {
		mListener = listener;
	}

	@Override
	protected void onPreExecute() {
		if (mListener != null)
			mListener.onStartFetchUserFBPages();
		super.onPreExecute();
	}

	@Override
	protected void onCancelled() {
		if (mListener != null)
			mListener.onCancelFetchUserFBPages();
		super.onCancelled();
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Both helpers run, admin first, whatever the flags are.
		fetchAdminPages();
		fetchLikedPages();
		return null;
	}

	private void fetchAdminPages() {

	}

	private void fetchLikedPages() {

	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		switch (values[0]) {
		case PROGRESS_FETCHED_LIKED_PAGES:
			if (mListener != null) {
				// Both done callbacks receive the same mPages list.
				mListener.onDoneFetchLikedPages(mPages);
				// Only after the last kind arrives do both flags hold, so onDoneFetchPages follows
				// the last per-kind callback.
				if(fetchedAdminPages && fetchedLikedPages)
					mListener.onDoneFetchPages();
			}
			break;
		case PROGRESS_FETCHED_ADMIN_PAGES:
			if (mListener != null) {
				mListener.onDoneFetchAdminPages(mPages);
				if(fetchedAdminPages && fetchedLikedPages)
					mListener.onDoneFetchPages();
			}
			break;
		case PROGRESS_FAILED:
			if (mListener != null)
				mListener.onFailFetchUserFBPages(values[1]);
			break;
		}
		super.onProgressUpdate(values);
	}
}
