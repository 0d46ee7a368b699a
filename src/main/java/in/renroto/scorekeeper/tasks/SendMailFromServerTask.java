/*
 * Asks the server to send a mail containing the user's message plus account details, and reports
 * the outcome to an optional listener. doInBackground fails fast when offline. Otherwise it posts
 * the auth token, the prepared message and the recipient code with a DownloadJsonJob whose
 * callbacks publish a success or failure progress code. onProgressUpdate turns those codes into
 * listener calls on the UI thread. Every listener call is guarded, so a null listener is allowed.
 */
package in.renroto.scorekeeper.tasks;

import android.os.AsyncTask;
import android.util.Log;

import in.renroto.scorekeeper.RenrotoApplication;
import in.renroto.scorekeeper.DownloadJsonJob;
import in.renroto.scorekeeper.classes.Player;
import in.renroto.scorekeeper.utils.Constants;
import in.renroto.scorekeeper.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SendMailFromServerTask extends AsyncTask<Void, Integer, Void> {
	private static final String TAG = "renroto";
	private static final int PROGRESS_FAILED = 1;
	private static final int PROGRESS_SUCCESS = 2;
	private RenrotoApplication mApplication;
	private String mMessage;
	private int mRecepientCode;
	/**
	 * May be null; every use below checks it first.
	 */
	private SendMailFromServerListener mListener;		//define a listener with methods to see when this job is done

	//--Define codes to decide on recepients
	public static final int RECIPIENT_RENROTO_HELP = 1;

	
	/**
	 * Async task which asks the server to send the given message as a mail
	 * @param application
	 * @param message
	 * @param code recipient code
	 * @param listener
	 */
	public SendMailFromServerTask(RenrotoApplication application, String message, int code, SendMailFromServerListener listener) {
		mApplication = application;
		mMessage = message;
		mRecepientCode = code;
		mListener = listener;
	}

	@Override
	protected void onPreExecute() {
		if(mListener!=null) mListener.onStartSendMailFromServer();
		super.onPreExecute();
	}

	@Override
	protected void onCancelled() {
		if(mListener!=null) mListener.onCancelledSendMailFromServer();
		super.onCancelled();
	}

	@Override
	protected Void doInBackground(Void... dummy) {
		//--Check WiFi and net on phone, and cancel if none
		if(!mApplication.isNetConnected()) {
			// Being offline is reported as an ordinary failure; this task has no separate offline
			// code.
			publishProgress(PROGRESS_FAILED);
			return null;
		}

		DownloadJsonJob.DownloadListenerInterface mSendMailListener = new DownloadJsonJob.DownloadListenerInterface() {
			@Override
			public void onDownloadComplete(JSONObject response) {
				int status;
				try {
					status = response.getInt("status");
					// Only status -1 counts as failure; any other integer is success, and a
					// missing status fails via JSONException.
					if(status==-1) {
						Log.e(TAG, "SendMailFromServerTask: mSendMailListener: onDownloadComplete: Problem with result, status=" + status);
						publishProgress(PROGRESS_FAILED);
					}
					else {
						publishProgress(PROGRESS_SUCCESS);
					}
				} catch (JSONException e) {
					Log.e(TAG, "SendMailFromServerTask: mSendMailListener: onDownloadComplete: JSONException", e);
					publishProgress(PROGRESS_FAILED);
				}
			}

			@Override
			public void onError(Exception e) {
				Log.e(TAG, "SendMailFromServerTask: mSendMailListener: exception: ", e);
				publishProgress(PROGRESS_FAILED);
			}
		};

		List<NameValuePair> params = new ArrayList<NameValuePair>(2);
		// The token is not checked here; whatever getRenrotoAuthToken returns is sent.
		params.add(new BasicNameValuePair("auth_token", mApplication.getRenrotoAuthToken()));
		params.add(new BasicNameValuePair("message", getPreparedMessage(mMessage)));
		// The recipient code is sent as text, e.g. RECIPIENT_RENROTO_HELP becomes "1".
		params.add(new BasicNameValuePair("code", "" + mRecepientCode));
		// Falls back to this class's name when there is no listener, so the job always gets a
		// caller name.
		String callerName = mListener != null ? mListener.getClass().getSimpleName() : SendMailFromServerTask.class.getSimpleName();
		DownloadJsonJob sendMailJob = new DownloadJsonJob("POST", Constants.URL_SEND_MAIL_FROM_SERVER, params, mSendMailListener, callerName);
		sendMailJob.start();

		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		switch(values[0]) {
		case PROGRESS_FAILED: if(mListener!=null) mListener.onFailedSendMailFromServer(); break;
		case PROGRESS_SUCCESS: if(mListener!=null) mListener.onDoneSendMailFromServer(); break;
		default: break;
		}
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(Void result) {
		// The listener is not notified here; it learns the result only from onProgressUpdate.
		super.onPostExecute(result);
	}

	/**
	 * Appends HTML line breaks and the signed-in player's name, server id and email, or a
	 * not-logged-in note when getSelfPlayer returns null; e.g. "Hi" becomes "Hi<br/><br/>User
	 * Name: " followed by the first and second name.
	 */
	private String getPreparedMessage(String msg) {
		StringBuilder message = new StringBuilder();
		message.append(msg);
		Player player = Utils.getSelfPlayer(mApplication);
		if(player!=null) {
			message.append("<br/><br/>User Name: " + player.getFirstName() + " " + player.getSecondName());
			message.append("<br/>User Id: " + player.getServerId());
			message.append("<br/>Email: " + player.getEmail());
		}
		else {
			message.append("<br/><br/>User not logged in");
		}
		return message.toString();
	}
	
	/**
	 * onStartSendMailFromServer comes first, then exactly one of done or failed unless the task is
	 * cancelled.
	 */
	public static interface SendMailFromServerListener {
		public void onStartSendMailFromServer();
		public void onDoneSendMailFromServer();
		public void onCancelledSendMailFromServer();
		public void onFailedSendMailFromServer();
	}

}
