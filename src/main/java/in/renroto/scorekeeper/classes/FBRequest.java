/*
 * Extends the Facebook SDK's GraphRequest with an int type flag and a separately held access token
 * string. toString gives a one-line summary for logs built from the path, the parameter keys, the
 * HTTP method, the callback class name and that token.
 */
package in.renroto.scorekeeper.classes;

import android.os.Bundle;

import com.facebook.GraphRequest;

public class FBRequest extends GraphRequest {

	public static final int TYPE_NORMAL = 0;
    public static final int TYPE_FORMAT_STRING = 1;
	/**
	 * Defaults to TYPE_NORMAL; the class only stores it, and what each type changes depends on
	 * code that reads getType.
	 */
	private int type = TYPE_NORMAL;
	/**
	 * A plain string held beside the request, returned by getFBAccessToken.
	 */
	private String accessToken;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	public void setAccessToken(String token) {
		accessToken = token;
	}
	
	public String getFBAccessToken() {
		return accessToken;
	}

	@Override
	public String toString() {
		return "FBRequest: " + getGraphPath() + " - params=["
				+ getBundleString(getParameters()) + "] - "
				+ getHttpMethod() + " - " + getCallback().getClass().getSimpleName()
				+" - access:"+accessToken;
	}

	/**
	 * Lists only the parameter keys, each followed by "|", so parameter values stay out of the log
	 * text.
	 */
	private static String getBundleString(Bundle b) {
		StringBuilder str = new StringBuilder();
		for (String key : b.keySet()) {
			str.append(key + "|");
		}
		return str.toString();
	}
}
