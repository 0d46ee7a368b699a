/*
 * Uploads a list of image files one at a time to the match-pictures endpoint as multipart POSTs,
 * then reports a single outcome to a listener on the UI thread. doInBackground checks the
 * preconditions and loops over the paths through uploadToServer. It turns the result into one
 * publishProgress code, which onProgressUpdate maps to a listener callback. The album URL parsed
 * from each server response is kept in mAlbumUrl and handed to the listener on success. The
 * application object supplies the network state and the auth token sent with every file.
 */
package in.renroto.scorekeeper.tasks;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import in.renroto.scorekeeper.RenrotoApplication;
import in.renroto.scorekeeper.utils.Constants;
import in.renroto.scorekeeper.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadPicsToRenrotoTask extends AsyncTask<Void, Integer, Void> {
    /**
     * Progress codes passed from doInBackground to onProgressUpdate; exactly one is published per
     * run, just before doInBackground returns.
     */
    private static final int PROGRESS_SUCCESS = 1;
    private static final int PROGRESS_CANCELLED = 2;
    private static final int PROGRESS_FAILED = 3;
    private RenrotoApplication mApplication;
    private static final String TAG = "renroto";
    private List<String> mImagePaths;
    /**
     * Server-side match id, sent as the match_server_id form field of every upload.
     */
    private long mMatchId = -1;
    /**
     * Overwritten by each successful upload, so on success it holds the album_url from the last
     * file's response.
     */
    private String mAlbumUrl;
    private UploadPicsToRenrotoListener mListener;

    public UploadPicsToRenrotoTask(Context ctx, long matchServerID,
                                  List<String> imagePaths, UploadPicsToRenrotoListener listener){
        mMatchId = matchServerID;
        // Only Activity and Service contexts are handled; any other Context goes to the Service
        // cast, which throws ClassCastException.
        if(ctx instanceof Activity)
            mApplication = (RenrotoApplication)((Activity)ctx).getApplication();
        else
            mApplication = (RenrotoApplication)((Service)ctx).getApplication();
        mImagePaths = imagePaths;
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        if(mListener != null) mListener.onStartUploadPicsToRenroto();
        super.onPreExecute();
    }

    @Override
    protected void onCancelled() {
        if(mListener != null) mListener.onCancelledUploadPicsToRenroto();
        super.onCancelled();
    }

    @Override
    protected Void doInBackground(Void... params) {

        // A task cancelled before it started reports cancellation through progress and uploads
        // nothing.
        if(isCancelled()){
            publishProgress(PROGRESS_CANCELLED);
            return null;
        }
        // Fails before any network call if there is no connection, no auth token, or no image
        // paths at all.
        if(!mApplication.isNetConnected() ||
                TextUtils.isEmpty(mApplication.getRenrotoAuthToken())
                || mImagePaths.isEmpty()){
            publishProgress(PROGRESS_FAILED);
            return null;
        }

        if(mImagePaths.size() == 0) {
            publishProgress(PROGRESS_SUCCESS);
            return null;
        }

        // Uploads run sequentially, and the first failed file stops the loop, so files after it
        // are never sent; files already uploaded stay on the server.
        for(String path : mImagePaths){
            Log.d(TAG, "UploadPicsToRenrotoTask: uploading "+path);
            int uploadResult = uploadToServer(path);
            if(uploadResult == -1){    //upload failed
                publishProgress(PROGRESS_FAILED);
                return null;
            }
        }

        // Reached only when every path returned 1 from uploadToServer.
        publishProgress(PROGRESS_SUCCESS);
        return null;
    }


    @Override
    protected void onProgressUpdate(Integer... progress) {
        // Runs on the UI thread, so listener callbacks made from here are safe to touch views.
        switch (progress[0]) {
            case PROGRESS_CANCELLED:
                if (mListener != null)
                    mListener.onCancelledUploadPicsToRenroto();
                break;

            case PROGRESS_FAILED:
                if (mListener != null)
                    mListener.onFailedUploadPicsToRenroto();
                break;
            case PROGRESS_SUCCESS:
                if (mListener != null)
                    mListener.onDoneUploadPicsToRenroto(mAlbumUrl);
                break;
        }
        super.onProgressUpdate(progress);
    }

    /**
     *
     * @param picPath the absolute path of the media file
     * @return -1 for failure, 1 for success
     */
    public int uploadToServer(String picPath) {
        // Remains -1 unless the whole request, read and JSON parse succeed.
        int serverResponseCode = -1;

        HttpParams httpParameters = new BasicHttpParams();

        HttpClient httpClient = new DefaultHttpClient(httpParameters);
        // Sends the platform's default http.agent system property as the User-Agent.
        httpClient.getParams().setParameter("http.useragent", System.getProperty("http.agent"));
        HttpPost httpPost = new HttpPost(Constants.URL_POST_UPLOAD_MATCH_PICS);

        File file = new File(picPath);

        // For "/sdcard/a.jpg" the suffix is ".jpg"; with no dot, postFix stays null.
        int postFixIndex = picPath.lastIndexOf('.');
        String postFix = null;
        if(postFixIndex > -1) postFix = picPath.substring(postFixIndex);

        // If no MIME type is found, the pic part below falls back to ContentType.DEFAULT_BINARY.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(postFix));

        MultipartEntityBuilder entity = MultipartEntityBuilder.create();
        // Form fields are auth_token, match_server_id and pic, in browser-compatible multipart
        // mode.
        entity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

        //set match_server_id and auth_token
        entity.addPart("auth_token", new StringBody(mApplication.getRenrotoAuthToken(), ContentType.TEXT_PLAIN));
        entity.addPart("match_server_id", new StringBody(""+mMatchId, ContentType.TEXT_PLAIN));
        int index = picPath.lastIndexOf('/');
        String fileName = picPath;
        if(index > -1) fileName = picPath.substring(index);
        // The file is streamed from disk when the request executes, so a path that does not exist
        // fails only at execute time, as an IOException.
        entity.addPart("pic", new FileBody(file, mimeType != null ? ContentType.create(mimeType) : ContentType.DEFAULT_BINARY, fileName));

        httpPost.setEntity(entity.build());

        // Making server call
        BufferedReader reader = null;
        try {
            // A blocking network call, which is why this only runs from doInBackground.
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity r_entity = response.getEntity();
            final InputStream responseStream = r_entity.getContent();

            reader = new BufferedReader(new InputStreamReader(
                    responseStream));
            StringBuffer sb = new StringBuffer();
            String line = "";

            // Lines are joined without separators, which does not matter for JSON.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            String responseJson =  sb.toString();
            Utils.chopPrintLog(responseJson, TAG);
            // Success means only that the body is JSON with a string album_url. A body without it
            // throws JSONException and the upload counts as failed.
            mAlbumUrl = new JSONObject(sb.toString()).getString("album_url");
            serverResponseCode = 1;

        } catch (ClientProtocolException e) {
            Log.e(TAG, "UploadPicsToRenrotoTasK: uploadToServer: ClientProtocolException: ", e);
        } catch (IOException e) {
            Log.e(TAG, "UploadPicsToRenrotoTasK: uploadToServer: IOException: ", e);
        } catch (JSONException e) {
            Log.e(TAG, "UploadPicsToRenrotoTasK: uploadToServer: JSONException: ", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e(TAG, "UploadPicsToRenrotoTasK: uploadToServer: IOException: ", e);
                }
            }
            // Each call builds its own client, so its connection manager is shut down here,
            // whatever the outcome.
            httpClient.getConnectionManager().shutdown();
        }

        return serverResponseCode;
    }

    /**
     * Will be run in UI thread
     */
    public static interface UploadPicsToRenrotoListener {
        /**
         * Called when AsyncTask onPreExecute() is called
         */
        public abstract void onStartUploadPicsToRenroto();

        /**
         * Called when AsyncTask onCancelled() is called
         */
        public abstract void onCancelledUploadPicsToRenroto();

        /**
         * Called when upload fails and publishProgress(PROGRESS_FAILED) is called.
         */
        public abstract void onFailedUploadPicsToRenroto();

        /**
         * Called when upload succeeds and publishProgress(PROGRESS_SUCCESS) is called
         * @param albumUrl the gallery view url of the upload returned from server
         */
        public abstract void onDoneUploadPicsToRenroto(String albumUrl);
    }
}
