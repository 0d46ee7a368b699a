/*
 * Uploads a match's chosen photos to the app server, then shares them, or just a message, through
 * Facebook Graph requests to the user's own wall, selected pages and selected groups, optionally
 * tagging players. onHandleIntent reads the extras, shows an ongoing notification and, when photos
 * exist, blocks on a latch until UploadPicsToRenrotoTask reports; only a successful upload leads
 * into startFBShare, and with no photos it goes there directly. startFBShare builds one ordered
 * request list and appends tag requests right after each photo upload. executeRequests runs that
 * list in batches and splits before each tag request, so its "%s" path is filled with photoId as
 * the upload callback left it. The fields mCurrentPhotoPath, photoId and skipTagging are shared by
 * request building, the callbacks and the batch loop.
 */
package in.renroto.scorekeeper.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.classes.FBGroup;
import in.renroto.scorekeeper.classes.FBPage;
import in.renroto.scorekeeper.classes.FBRequest;
import in.renroto.scorekeeper.classes.FBRequestBatchExecutor;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.classes.Player;
import in.renroto.scorekeeper.tasks.UploadPicsToRenrotoTask;
import in.renroto.scorekeeper.utils.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IntentService which handles the asynchronous process of uploading pictures or
 * posting on Wall (feed)
 * 
 * 
 */
public class PostPicFBIntentService extends IntentService implements FBRequestBatchExecutor.FBRequestAdditionalDataProvider {

	private static final String TAG = "renroto";
	/**
	 * The start notification uses this id; the success and failure notifications call cancelAll
	 * first, then post under their own ids.
	 */
	private static final int NOTIF_ID_UPLOAD_PIC = 0;
	private static final int NOTIF_ID_UPLOAD_SUCCESS = 1;
	private static final int NOTIF_ID_UPLOAD_FAIL = 2;
	private NotificationManager mNotifMgr;
	/**
	 * The "id" from the latest reply handled by PhotoUploadRequestCallback; it fills the "%s" in
	 * tag paths and in feed links.
	 */
	private String photoId;
	/**
	 * When true, executeRequests drops a request whose next request has a TagPhotoRequestCallback
	 * or PostFeedRequestCallback; each upload reply resets it to false.
	 */
	private boolean skipTagging = false;
	/**
	 * The photo currently being turned into a request; non-null also acts as the "has a photo"
	 * test in startFBShare, and each upload reply sets it back to null.
	 */
	private String mCurrentPhotoPath;
	private Intent mIntent;
	/**
	 * The order of this list sets the order of upload requests for each target.
	 */
	private List<String> mSelectedPhotoPaths;
	/**
	 * Players whose Facebook id is -1 are skipped when tag requests are built.
	 */
	private List<Player> mPlayersToBeTagged;
	private String mMessage;
	private Match mCurrentMatch;

	public PostPicFBIntentService() {
		super(PostPicFBIntentService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d(TAG, "PostPicFBIntentService: onHandleIntent");

		mIntent = intent;
		mNotifMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Posted before the extras are read, so the ongoing notification is visible for the whole
		// run.
		postUploadStartedNotification();

		mSelectedPhotoPaths = intent.getStringArrayListExtra("photosList");
		mCurrentMatch = intent.getParcelableExtra("match");
		mMessage = intent.getStringExtra("message");
		mPlayersToBeTagged = intent.getParcelableArrayListExtra("playersList");

		if (mSelectedPhotoPaths.size() > 0) {
			// A non-null path lets the "photo or message" checks in startFBShare pass even when no
			// message was given.
			mCurrentPhotoPath = mSelectedPhotoPaths.get(0);
			// The one-count latch and one-element array hand the task's outcome back to this
			// worker thread; each outcome callback except start counts down once.
			final CountDownLatch latch = new CountDownLatch(1);
			final boolean[] uploadDone = new boolean[1];

			UploadPicsToRenrotoTask.UploadPicsToRenrotoListener listener = new UploadPicsToRenrotoTask.UploadPicsToRenrotoListener() {

				@Override
				public void onFailedUploadPicsToRenroto() {
					postUploadFailedNotification();
					latch.countDown();
				}

				@Override
				public void onDoneUploadPicsToRenroto(String albumUrl) {
					Log.d(TAG, "mIntentPostPicFBIntentServer: UploadPicsListener: picture has been uploaded succesfully! AlbumUrl: " + albumUrl);
					uploadDone[0] = true;
					latch.countDown();
				}

				@Override
				public void onCancelledUploadPicsToRenroto() {
					postUploadFailedNotification();
					latch.countDown();
				}

				@Override
				public void onStartUploadPicsToRenroto() {

				}

			};

			UploadPicsToRenrotoTask task = new UploadPicsToRenrotoTask(this, mCurrentMatch.getServerId(), mSelectedPhotoPaths, listener);
			// The upload runs elsewhere, and this thread waits at await() until success, failure
			// or cancel counts the latch down.
			Utils.executeAsyncTask(task, null);
			try {
				latch.await();
			} catch (InterruptedException e) {
				// Restores the interrupt flag and gives up without sharing anything.
				Thread.currentThread().interrupt();
				return;
			}
			// On failure or cancel the failure notification has already been posted, and no Graph
			// requests are built.
			if (uploadDone[0]) {
				startFBShare(mIntent);
			}

		} else {

			// no photo selected, start share flow asap

			startFBShare(mIntent);
		}

	}

	private void startFBShare(Intent intent) {

		// generate request batches

		List<GraphRequest> requestList = new ArrayList<GraphRequest>();

		// 1. Own wall : either FeedRequest or PhotoUploadRequest

		if (intent.getBooleanExtra("ownWall", false)) {

			if (mCurrentPhotoPath != null || mMessage != null) {

				if (mSelectedPhotoPaths.size() > 0) {
					// One photo upload to me/photos per selected path, each followed at once by
					// its tag requests.
					for (int i = 0; i < mSelectedPhotoPaths.size(); i++) {

						GraphRequest.Callback requestCallback;
						GraphRequest request;

						mCurrentPhotoPath = mSelectedPhotoPaths.get(i);
						Bundle parameters;
						boolean isPhotoUpload = false;

						// A null entry in the list falls through to a text-only feed post instead
						// of an upload.
						if (mCurrentPhotoPath != null) {
							isPhotoUpload = true;
							requestCallback = new PhotoUploadRequestCallback("Own Wall");
							try {
								request = GraphRequest.newUploadPhotoRequest(AccessToken.getCurrentAccessToken(), "me/photos", new File(mCurrentPhotoPath), "", null, requestCallback);
							} catch (FileNotFoundException e) {
								Log.e(TAG, "PostPicFBIntentService: Post on wall: FileNotFoundException when creating request.", e);
								postUploadFailedNotification();
								return;
							}
							// The upload request's own bundle already holds the picture, so the
							// message and icon are added to that same bundle.
							parameters = request.getParameters();
						} else {
							requestCallback = new PhotoUploadRequestCallback("Own Wall");
							request = new GraphRequest(AccessToken.getCurrentAccessToken(), "me/feed");
							request.setGraphPath("me/feed");
							parameters = new Bundle();
						}

						parameters.putString("message", mMessage);
						parameters.putString("icon", "http://renroto.in/assets/images/logo_new.png");
						request.setParameters(parameters);
						request.setHttpMethod(HttpMethod.POST);
						// Either branch ends with a fresh PhotoUploadRequestCallback labelled "Own
						// Wall", replacing any callback set above.
						request.setCallback(new PhotoUploadRequestCallback("Own Wall"));
						requestList.add(request);

						// 2. Tag the uploaded photo to selected players
						if (isPhotoUpload) {
							// Tags are appended right after this upload, so at run time they use
							// the id from this photo's reply.
							addTagRequestsIfRequired(requestList);
						}

					}
				} else {
					// With no photos, a single text post with the message goes to me/feed.
					GraphRequest.Callback requestCallback;
					GraphRequest request;
					Bundle parameters;
					requestCallback = new PhotoUploadRequestCallback("Own Wall");
					request = new GraphRequest(AccessToken.getCurrentAccessToken(), "me/feed");
					request.setGraphPath("me/feed");
					parameters = new Bundle();

					parameters.putString("message", mMessage);
					parameters.putString("icon", "http://renroto.in/assets/images/logo_new.png");
					request.setParameters(parameters);
					request.setHttpMethod(HttpMethod.POST);
					request.setCallback(requestCallback);
					requestList.add(request);
				}
			}
		}

		// 2. To selected Pages' Wall : either FeedRequest or PhotoUploadRequest

		List<FBPage> selectedPages = intent.getParcelableArrayListExtra("pageList");

		if (selectedPages != null && selectedPages.size() > 0) {
			if (mCurrentPhotoPath != null || mMessage != null) {
				// photoCount is at least 1, so each page gets one pass even with no photos; n /
				// photoCount picks the page and n % photoCount the photo, e.g. 2 pages and 3
				// photos give n 0 to 5, and n = 4 means page 1, photo 1.
				int photoCount = Math.max(1, mSelectedPhotoPaths.size());
				for (int n = 0; n < selectedPages.size() * photoCount; n++) {
					FBPage page = selectedPages.get(n / photoCount);
					if (mSelectedPhotoPaths.size() > 0) {
						// With no photos, mCurrentPhotoPath is not changed here and keeps its
						// value from earlier steps.
						mCurrentPhotoPath = mSelectedPhotoPaths.get(n % photoCount);
					}
					GraphRequest.Callback requestCallback = new PhotoUploadRequestCallback(page.getName());
					GraphRequest request;
					Bundle parameters;
					boolean isPhotoUpload = false;

					if (mCurrentPhotoPath != null) {
						isPhotoUpload = true;
						try {
							// Built against me/photos and then pointed at the page's photos path;
							// the callback passed here is replaced below by one labelled with the
							// page name.
							request = GraphRequest.newUploadPhotoRequest(AccessToken.getCurrentAccessToken(), "me/photos", new File(mCurrentPhotoPath), "", null, new PhotoUploadRequestCallback("Own Wall"));
						} catch (FileNotFoundException e) {
							Log.e(TAG, "PostPicFBIntentService: Post on wall: FileNotFoundException when creating request.", e);
							postUploadFailedNotification();
							return;
						}
						request.setGraphPath(page.getPageId() + "/photos");
						parameters = request.getParameters();
					} else {
						// A text-only post to the page feed uses an FBRequest.
						request = new FBRequest();
						request.setGraphPath(page.getPageId() + "/feed");
						parameters = new Bundle();
					}

					parameters.putString("message", mMessage);
					parameters.putString("icon", "http://renroto.in/assets/images/logo_new.png");
					// The page's own token goes into the params, and addTagRequestsIfRequired
					// reads it back from this last request so the following tags carry it too.
					parameters.putString("access_token", page.getAccessToken());

					request.setParameters(parameters);
					request.setHttpMethod(HttpMethod.POST);
					request.setCallback(requestCallback);
					requestList.add(request);

					// 2. Tag the uploaded photo to selected players
					if (isPhotoUpload) {
						addTagRequestsIfRequired(requestList);
					}

				}
			}
		}

		// 2. To selected Groups' Wall : either FeedRequest or PhotoUploadRequest

		List<FBGroup> selectedGroups = intent.getParcelableArrayListExtra("groupsList");

		if (selectedGroups != null && selectedGroups.size() > 0) {
			if (mCurrentPhotoPath != null || mMessage != null) {
				// Same indexing as for pages, e.g. 1 group and 2 photos give n = 0 and 1, both for
				// group 0 with photos 0 and 1.
				int photoCount = Math.max(1, mSelectedPhotoPaths.size());
				for (int n = 0; n < selectedGroups.size() * photoCount; n++) {
					FBGroup group = selectedGroups.get(n / photoCount);
					if (mSelectedPhotoPaths.size() > 0) {
						mCurrentPhotoPath = mSelectedPhotoPaths.get(n % photoCount);
					}
					GraphRequest.Callback requestCallback = new PhotoUploadRequestCallback(group.getName());
					GraphRequest request;
					Bundle parameters;
					boolean isPhotoUpload = false;

					if (mCurrentPhotoPath != null) {
						isPhotoUpload = true;
						try {
							request = GraphRequest.newUploadPhotoRequest(AccessToken.getCurrentAccessToken(), "me/photos", new File(mCurrentPhotoPath), "", null, new PhotoUploadRequestCallback("Own Wall"));
						} catch (FileNotFoundException e) {
							Log.e(TAG, "PostPicFBIntentService: Post on wall: FileNotFoundException when creating request.", e);
							postUploadFailedNotification();
							return;
						}
						request.setGraphPath(group.getId() + "/photos");
						parameters = request.getParameters();
					} else {
						request = new FBRequest();
						request.setGraphPath(group.getId() + "/feed");
						parameters = new Bundle();
					}

					// No access_token is added for groups, so the tag requests after a group
					// upload get none either.
					parameters.putString("message", mMessage);
					parameters.putString("icon", "http://renroto.in/assets/images/logo_new.png");

					request.setParameters(parameters);
					request.setHttpMethod(HttpMethod.POST);
					request.setCallback(requestCallback);
					requestList.add(request);

					// 2. Tag the uploaded photo to selected players
					if (isPhotoUpload) {
						addTagRequestsIfRequired(requestList);
					}

				}
			}
		}

		// execute all requests in a batch

		executeRequests(requestList);

	}

	private void executeRequests(final List<GraphRequest> requests) {

		// The batches run on a new thread that this method joins, so the caller blocks until they
		// are done; an interrupt restores the flag and stops the wait.
		Thread thread = new Thread() {
			@Override
			public void run() {
				GraphRequestBatch batch = new GraphRequestBatch();
				for (int i = 0; i < requests.size(); i++) {
					GraphRequest request = requests.get(i);
					// type 1: graph path contains a placeholder for the uploaded photo id
					if ((request instanceof FBRequest)
							&& ((FBRequest) request).getType() == 1) {
						// Flushes the queued requests, including the upload the tag refers to,
						// before photoId is read into this request's path; consecutive tag
						// requests therefore run one per batch.
						if (batch.size() > 0) {
							batch.executeAndWait();
							batch = new GraphRequestBatch();
						}
						// For example "%s/tags" with a photoId of "123" becomes "123/tags".
						request.setGraphPath(String.format(request.getGraphPath(), photoId));
					}
					// Request i is dropped, not the next one, when the flag is set and the next
					// request is a tag or feed-callback request.
					if (skipTagging && i < requests.size() - 1) {
						if (requests.get(i + 1).getCallback() instanceof TagPhotoRequestCallback || requests.get(i + 1).getCallback() instanceof PostFeedRequestCallback) {
							continue;
						}
					}
					Log.d(TAG, "PostPicFBIntentService: executing: " + request.getGraphPath());
					batch.add(request);
				}
				// Runs whatever is left after the last split, including a trailing tag request.
				batch.executeAndWait();
			}

		};
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}

	}

	private void addTagRequestsIfRequired(List<GraphRequest> requests) {
		// Reads the token from the last request in the list, the upload just added; it is null for
		// own-wall and group uploads, so those tags carry no token of their own.
		String accessToken = (String) requests.get(requests.size() - 1).getParameters().get("access_token");
		if (mPlayersToBeTagged != null && mPlayersToBeTagged.size() > 0) {
			for (int i = 0; i < mPlayersToBeTagged.size(); i++) {
				Player player = mPlayersToBeTagged.get(i);
				long id = player.getFBId();
				// -1 means the player has no Facebook id, so no tag request is built for them.
				if (id != -1) {
					Bundle params = new Bundle();
					params.putString("x", "25");
					params.putString("y", "25");
					params.putString("to", "" + id);
					if (accessToken != null) {
						params.putString("access_token", accessToken);
					}

					FBRequest request = new FBRequest();
					// The "%s" is filled with photoId in executeRequests, and type 1 marks the
					// request for that step.
					request.setGraphPath("%s/tags");
					request.setParameters(params);
					request.setHttpMethod(HttpMethod.POST);
					request.setCallback(new TagPhotoRequestCallback(player.getPlayerName()));
					request.setType(1);
					requests.add(request);
				}
			}

		}
	}

	/**
	 * Build the various notifications used.
	 */

	private void postUploadStartedNotification() {

		// cancel all active notifications to avoid duplication
		mNotifMgr.cancelAll();

		// Ongoing with an indeterminate progress bar; it stays until a success or failure
		// notification's cancelAll removes it.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setSmallIcon(R.drawable.notification_icon)
				.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
				.setTicker(getString(R.string.PostPicFBIntentService_Notif_Uploading_Ticker))
				.setContentTitle(getString(R.string.PostPicFBIntentService_Notif_Uploading_Title))
				.setContentText(getString(R.string.PostPicFBIntentService_Notif_Uploading_Content))
				.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(), 16))
				.setOngoing(true)
				.setProgress(0, 0, true);
		mNotifMgr.notify(NOTIF_ID_UPLOAD_PIC, builder.build());
	}

	private void postUploadSuccessNotification() {

		// cancel all active notifications to avoid duplication
		mNotifMgr.cancelAll();

		// Not ongoing, so the user can dismiss it; several successful replies in one run each
		// replace it.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setSmallIcon(R.drawable.notification_icon)
				.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
				.setTicker(getString(R.string.PostPicFBIntentService_Notif_Success_Ticker))
				.setContentTitle(getString(R.string.PostPicFBIntentService_Notif_Success_Title))
				.setContentText(getString(R.string.PostPicFBIntentService_Notif_Success_Content))
				.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(), 16));
		mNotifMgr.notify(NOTIF_ID_UPLOAD_SUCCESS, builder.build());
	}

	private void postUploadFailedNotification() {

		// cancel all active notifications to avoid duplication
		mNotifMgr.cancelAll();

		// Can be posted more than once in a run, after an upload failure and after each failed
		// Graph reply; each post replaces the last.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setSmallIcon(R.drawable.notification_icon)
				.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
				.setTicker(getString(R.string.PostPicFBIntentService_Notif_Fail_Ticker))
				.setContentTitle(getString(R.string.PostPicFBIntentService_Notif_Fail_Title))
				.setContentText(getString(R.string.PostPicFBIntentService_Notif_Fail_Content))
				.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(), 16));
		mNotifMgr.notify(NOTIF_ID_UPLOAD_FAIL, builder.build());
	}

	/**
	 * Only logs the response.
	 */
	class PostToFriendWallRequestCallback implements GraphRequest.Callback {

		@Override
		public void onCompleted(GraphResponse response) {
			Log.d(TAG, "PostPicFBIntentService: PostToFriendWallRequestListener: onComplete(): Photo posted to wall: " + response);
		}

	}

	/**
	 * Only logs, but its type also selects link rewriting in getParams and the skip rule in
	 * executeRequests.
	 */
	class PostFeedRequestCallback implements GraphRequest.Callback {

		private String tag;

		public PostFeedRequestCallback(String tag) {
			this.tag = tag;
		}

		@Override
		public void onCompleted(GraphResponse response) {
			Log.d(TAG, "PostPicFBIntentService: " + tag + " PostFeedRequestListener: onComplete(): feed uploaded, : " + response);
		}

	}

	/**
	 * Only logs, but its type makes getGraphPath fill the "%s" in the path with photoId.
	 */
	class TagPhotoRequestCallback implements GraphRequest.Callback {

		private String tag;

		public TagPhotoRequestCallback(String tag) {
			this.tag = tag;
		}

		@Override
		public void onCompleted(GraphResponse response) {
			Log.d(TAG, "PostPicFBIntentService: " + tag + "TagPhotoRequestCallback: onComplete(): Photo Tagged: " + response);
		}

	}

	/**
	 * Used for every photo upload and feed post, so the id from a feed post's reply also lands in
	 * photoId.
	 */
	class PhotoUploadRequestCallback implements GraphRequest.Callback {

		private String tag;

		public PhotoUploadRequestCallback(String tag) {
			this.tag = tag;
		}

		@Override
		public void onCompleted(GraphResponse response) {
			// A null raw response counts as a failure and returns before the shared state is reset
			// below.
			if (response.getRawResponse() == null) {
				postUploadFailedNotification();
				return;
			}
			JSONObject json;
			try {
				json = new JSONObject(response.getRawResponse());
				photoId = json.getString("id");
				postUploadSuccessNotification();
				// Marks "fb_posted" in the match's preference file after any successful reply;
				// commit() writes it synchronously.
				getSharedPreferences(Utils.getPreferenceFileName(mCurrentMatch), 0).edit().putBoolean("fb_posted", true).commit();
			} catch (JSONException e) {
				postUploadFailedNotification();
				Log.e(TAG, "PostPicFBIntentService: PhotoUploadRequestCallback: onCompleted: JSONException: ", e);
			} catch (NullPointerException e) {
				postUploadFailedNotification();
				Log.e(TAG, "PostPicFBIntentService: PhotoUploadRequestCallback: onCompleted: NullPointerException: ", e);
			}

			// Reset after each handled reply, so later checks of mCurrentPhotoPath see null until
			// the request loops assign it again.
			mCurrentPhotoPath = null;
			skipTagging = false;

		}

	}

	@Override
	public Bundle getParams(GraphRequest.Callback call, Bundle params) {
		// Only feed-callback requests are changed: "%s" in their link is replaced with photoId,
		// and picture is set to the same link; an empty link leaves the params as they were.
		if (call instanceof PostFeedRequestCallback) {
			String picLink = params.getString("link");
			if (!TextUtils.isEmpty(picLink)) {
				picLink = String.format(picLink, photoId);
				params.putString("link", picLink);
				params.putString("picture", picLink);
			}
		}

		return params;
	}

	@Override
	public String getGraphPath(GraphRequest.Callback call, String defaultPath) {
		// Tag request paths get photoId put into their "%s"; every other path is returned
		// unchanged.
		if (call instanceof TagPhotoRequestCallback) {
			return String.format(defaultPath, photoId);
		}
		return defaultPath;
	}

	/**
	 * Reads a whole file into an array sized by file.length(), which is 0 for a missing file;
	 * exceptions are printed and the array is returned as it stands.
	 */
	private byte[] getByteArrayFromFile(String filePath) {
		File file = new File(filePath);

		// Get the size of the file
		long length = file.length();

		// Create the byte array to hold the data
		byte[] bytes = new byte[(int) length];

		try {
			BufferedInputStream is = new BufferedInputStream(
					new FileInputStream(file));
			is.read(bytes, 0, bytes.length);
			is.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bytes;
	}
}
