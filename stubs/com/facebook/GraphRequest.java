// Stand-in for the Facebook SDK's GraphRequest: a Graph call answered by the local StandInGraph;
// no network. executeAsync delivers the callback on the main thread, executeAndWait on the caller's.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private AccessToken accessToken;
    private String graphPath;
    private Bundle parameters;
    private HttpMethod httpMethod;
    private Callback callback;

    public GraphRequest() {
        this(null, null, null, null, null);
    }

    public GraphRequest(AccessToken accessToken, String graphPath) {
        this(accessToken, graphPath, null, null, null);
    }

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
            HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        // The SDK keeps the bundle it is given.
        this.parameters = parameters != null ? new Bundle(parameters) : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath,
            Callback callback) {
        return new GraphRequest(accessToken, graphPath, null, null, callback);
    }

    public static GraphRequest newMeRequest(AccessToken accessToken,
            final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, null, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    /** The picture is passed to the stand-in as its file path, under the "picture" parameter. */
    public static GraphRequest newUploadPhotoRequest(AccessToken accessToken, String graphPath,
            File image, String caption, Bundle params, Callback callback)
            throws FileNotFoundException {
        if (image == null || !image.isFile()) {
            throw new FileNotFoundException("No picture file: " + image);
        }
        Bundle parameters = params != null ? new Bundle(params) : new Bundle();
        parameters.putString("picture", image.getAbsolutePath());
        if (caption != null && caption.length() > 0) {
            parameters.putString("caption", caption);
        }
        return new GraphRequest(accessToken, graphPath, parameters, HttpMethod.POST, callback);
    }

    public String getGraphPath() {
        return graphPath;
    }

    public void setGraphPath(String graphPath) {
        this.graphPath = graphPath;
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    public void setHttpMethod(HttpMethod httpMethod) {
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
    }

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * This is package-private here, while the SDK's getAccessToken is public.
     */
    AccessToken getAccessToken() {
        return accessToken;
    }

    /** Asks the stand-in now; the callback runs later on the main thread. */
    public void executeAsync() {
        // The answer is built here, on the calling thread, before the post. The SDK does the work
        // on a background task and returns a GraphRequestAsyncTask, not void.
        final GraphResponse response = StandInGraph.get().execute(this);
        final Callback target = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onCompleted(response);
                }
            }
        });
    }

    /** Asks the stand-in and runs the callback on the calling thread before returning. */
    public GraphResponse executeAndWait() {
        GraphResponse response = StandInGraph.get().execute(this);
        if (callback != null) {
            callback.onCompleted(response);
        }
        return response;
    }

    @Override
    public String toString() {
        return "{Request: graphPath: " + graphPath + ", httpMethod: " + httpMethod
                + ", parameters: " + parameters + "}";
    }
}
