/*
 * Runs one blocking HTTP GET or POST and reads the response body as a JSON object, handing the
 * result to a listener. The caller builds a job with a method, URL, parameters and optional
 * listener, may call setJsonBody, and then calls start(), which does all the work on the calling
 * thread. start() builds a client with timeouts, picks how parameters travel from the method and
 * whether a body is set, joins the response lines and parses them. Success goes to
 * onDownloadComplete. Each caught failure goes to onError, and the client is shut down either way.
 */
package in.renroto.scorekeeper;

import android.util.Log;

import in.renroto.scorekeeper.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadJsonJob {
	
	/**
	 * Callbacks made from inside start() on the thread that called it; exactly one of the two runs
	 * for each caught outcome.
	 */
	public static interface DownloadListenerInterface {
		public void onDownloadComplete(JSONObject result);
		public void onError(Exception e);
	}
	
	/**
	 * Delegates with shouldLogResponses set to true, so the full response body is logged.
	 */
	public DownloadJsonJob(String method, String url, List<NameValuePair> paramNameValuePairs, DownloadListenerInterface listener, String debugTag) {
		this(method, url, paramNameValuePairs, listener, debugTag, true);
	}
	
	public DownloadJsonJob(String method, String url, List<NameValuePair> paramNameValuePairs, DownloadListenerInterface listener, String debugTag, boolean shouldLogResponses) {
		mHttpMethod = method;
		mUrl = url;
		mParamNameValuePairs = paramNameValuePairs;
		mDownloadListener = listener;
		// A null tag becomes "", so the log prefixes never read "null".
		this.debugTag = debugTag == null ? "" : debugTag;
		this.shouldLogResponses = shouldLogResponses;
	}
	
	private static final String TAG = "renroto";

	String mHttpMethod;
	String mUrl;
	List<NameValuePair> mParamNameValuePairs;
	/**
	 * When non-null, a POST sends this string as its entity, and the name/value pairs move into
	 * the query string.
	 */
	String mBody;
	DownloadListenerInterface mDownloadListener;
	boolean shouldLogResponses = true;
	String debugTag ;
	
	/**
	 * Only read by start(), and only for POST, so it must be set before start() is called to take
	 * effect.
	 */
	public void setJsonBody(String jsonString) {
		mBody = jsonString;
	}
	
	/**
	 * Each call makes its own client and connection, so a job can be started again, but every call
	 * blocks until the response is read or a timeout or error occurs.
	 */
	public void start() {
		HttpClient httpClient = null;
		try {
			HttpParams params = new BasicHttpParams();
			// Both the connect timeout and the socket read timeout are 50000 ms, i.e. 50 seconds
			// each.
			HttpConnectionParams.setConnectionTimeout(params, 50000);
			HttpConnectionParams.setSoTimeout(params,50000);
			// Sends the platform's default HTTP agent string as the User-Agent.
			params.setParameter("http.useragent",
					System.getProperty("http.agent"));
			httpClient = new DefaultHttpClient(params);
			HttpResponse httpResponse = null;

			if("POST".equals(mHttpMethod)) {
				Utils.chopPrintLog(debugTag+": DownloadJSONJob: start(): submitting POST, URL: "+mUrl + ", params: "+ mParamNameValuePairs + ", body: "+mBody, TAG);
				HttpPost httpPost;
				if(mBody != null) {
					URIBuilder uriBuilder = new URIBuilder(mUrl);
					if (mParamNameValuePairs != null)
						uriBuilder.addParameters(mParamNameValuePairs);
					httpPost = new HttpPost(uriBuilder.build());
					StringEntity jsonEntity = new StringEntity(mBody, "UTF8"); 
					httpPost.setEntity(jsonEntity);
				}else {
					httpPost = new HttpPost(mUrl);
					if (mParamNameValuePairs != null)
						httpPost.setEntity(new UrlEncodedFormEntity(
								mParamNameValuePairs, "UTF-8"));
				}

				httpResponse = httpClient.execute(httpPost);

			} else if("GET".equals(mHttpMethod)) {
				// append the query parameters to the URL
				String getUrl = mUrl;
				// Adds "?" when the URL has no query yet, or "&" when it already has one, then
				// appends the encoded parameters.
				if (mParamNameValuePairs != null) {
					if (getUrl.contains("?") == false)
						getUrl += "?";
					else if (getUrl.endsWith("?") == false && getUrl.endsWith("&") == false)
						getUrl += "&";
					getUrl += URLEncodedUtils.format(mParamNameValuePairs, "utf-8");
				}
				Utils.chopPrintLog(debugTag+": DownloadJSONJob: start(): submitting GET: " + getUrl, TAG);

				HttpGet httpGet = new HttpGet(getUrl);
				httpResponse = httpClient.execute(httpGet);
			}

			InputStream inputStream = httpResponse.getEntity().getContent();
			BufferedReader bf = new BufferedReader(new InputStreamReader(
					inputStream));
			StringBuffer stringBuffer = new StringBuffer();
			String tempLine = null;
			// readLine drops line terminators, so a multi-line response is joined with nothing
			// between the lines before parsing.
			while ((tempLine = bf.readLine()) != null) {
				stringBuffer.append(tempLine);
			}
			bf.close();
			if(shouldLogResponses) Utils.chopPrintLog(debugTag+" response: " + stringBuffer.toString(), TAG);

			// A body that is not a JSON object, such as an array or an HTML error page, throws
			// JSONException and reaches onError instead.
			JSONObject jsonObj = new JSONObject(stringBuffer.toString());
			if(mDownloadListener != null) {
				mDownloadListener.onDownloadComplete(jsonObj);
			} 
			// The finally block still runs after this return, so the client is shut down on
			// success too.
			return;
		} catch (UnsupportedEncodingException e) {
			if(mDownloadListener != null) {
				mDownloadListener.onError(e);
			}
			Log.e(TAG, debugTag+": DownloadJSONJob: doInBackground(): UnsupportedEncodingException: ", e);
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			if(mDownloadListener != null) {
				mDownloadListener.onError(e);
			}
			Log.e(TAG, debugTag+": DownloadJSONJob: doInBackground():  ClientProtocolException: ", e);
			e.printStackTrace();
		} catch (IOException e) {
			if(mDownloadListener != null) {
				mDownloadListener.onError(e);
			}
			Log.e(TAG, debugTag+": DownloadJSONJob: doInBackground():  IOException: ", e);
			e.printStackTrace();
		} catch (JSONException e) {
			if(mDownloadListener != null) {
				mDownloadListener.onError(e);
			}
			Log.e(TAG, debugTag+": DownloadJSONJob: doInBackground():  JSONException: ", e);
			e.printStackTrace();
		} catch (URISyntaxException e) {
			if(mDownloadListener != null) {
				mDownloadListener.onError(e);
			}
			Log.e(TAG, debugTag+": DownloadJSONJob: doInBackground():  URISyntaxException: ", e);
			e.printStackTrace();
		} finally {
			// The client is created per call, so its connection manager is shut down here to
			// release its connections whatever the outcome.
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
	}
}
