// Stand-in for the Facebook SDK's GraphResponse: what the local Graph stand-in answered to one request.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject jsonObject;
    private final String rawResponse;
    private final FacebookRequestError error;

    GraphResponse(JSONObject jsonObject, FacebookRequestError error) {
        this.jsonObject = jsonObject;
        this.rawResponse = jsonObject != null ? jsonObject.toString() : null;
        this.error = error;
    }

    /** Null when the call succeeded. */
    public FacebookRequestError getError() {
        return error;
    }

    /** The answer as JSON; null when the call failed. */
    public JSONObject getJSONObject() {
        return jsonObject;
    }

    /** The answer as JSON text; null when the call failed. */
    public String getRawResponse() {
        return rawResponse;
    }

    @Override
    public String toString() {
        return "{Response: graphObject: " + rawResponse + ", error: " + error + "}";
    }
}
