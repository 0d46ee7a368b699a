package in.renroto.scorekeeper.classes;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.GraphRequest;
import com.facebook.HttpMethod;

import java.util.List;

/**
 * A simple executor class which can be used to loop through a fixed list of
 * {@link FBRequest}s one by one.
 */
public class FBRequestBatchExecutor {

	private static final String TAG = "renroto";

	private List<FBRequest> mRequests;
	/**
	 * count is the index of the next request. Only executeNext and skipNext advance it, and
	 * nothing resets it.
	 */
	private int count = 0;
	private FBRequestAdditionalDataProvider dataProvider;

	/**
	 * 
	 * @param requests
	 *            {@link List} of {@link FBRequest} to be executed one-by-one
	 * @param dataProvider
	 *            {@link FBRequestAdditionalDataProvider} to provide additional
	 *            information about the request. It is used to modify the graph
	 *            path and parameters of requests of type 1.
	 */
	public FBRequestBatchExecutor(final List<FBRequest> requests,
			final FBRequestAdditionalDataProvider dataProvider) {
		mRequests = requests;
		this.dataProvider = dataProvider;
	}

	public boolean hasMore() {
		return (count < mRequests.size() ? true : false);
	}

	/**
	 * Executes the next request in the list asynchronously
	 */
	public void executeNext() {
		// Calling past the end only logs a warning; it never throws.
		if (count >= mRequests.size()) {
			Log.w(TAG, "FBRequestBatchExecutor: executeNext called, but count is "
					+ count);
			return;
		}
		final FBRequest next = mRequests.get(count);
		final GraphRequest request = new GraphRequest();
		// The graph path is rewritten only when the type is 1 and a provider exists. With a null
		// provider, type 1 requests run with their own path unchanged.
		request.setGraphPath(next.getType() == 1
				&& dataProvider != null ? dataProvider.getGraphPath(
				next.getCallback(), next.getGraphPath()) : next.getGraphPath());

		// params must be non-null whenever the request carries an access token, since putString is
		// called on it below. Type 1 requests take their Bundle from the provider; all others take
		// it straight from the FBRequest.
		final Bundle params = next.getType() == 1
				&& dataProvider != null ? dataProvider.getParams(
				next.getCallback(), next.getParameters()) : next
				.getParameters();

		// The token is added only when it is non-empty. Otherwise the bundle keeps whatever
		// access_token it already had.
		if (!TextUtils.isEmpty(next.getFBAccessToken())) {
			params.putString("access_token", next.getFBAccessToken());
		}

		request.setParameters(params);
		// Only POST is passed on. Anything else, null included, falls back to GET.
		request.setHttpMethod(next.getHttpMethod() == HttpMethod.POST ? HttpMethod.POST : HttpMethod.GET);
		request.setCallback(next.getCallback());
		request.executeAsync();
		Log.d(TAG, "FBRequestBatchExecutor: executing: " + next.getGraphPath());
		// count advances when the request is dispatched, not when it completes. hasMore and
		// getNext therefore report requests not yet started, not requests not yet finished.
		count++;
	}

	/**
	 * Returns the next FB request waiting to be executed in the list, if no
	 * more, then returns {@code null}.
	 */
	public FBRequest getNext() {
		if (count >= mRequests.size()) {
			Log.w(TAG, "FBRequestBatchExecutor: getNext called: requests size: "
					+ mRequests.size() + ", but count is " + count);
			return null;
		}

		// This reads the next request without advancing count.
		return mRequests.get(count);
	}

	/**
	 * Skips the next request in the list
	 */
	public void skipNext() {
		// There is no bounds check, so count can pass the list size. The other methods use >= and
		// still treat the list as exhausted.
		count++;
	}

	/**
	 * Implementation implements this to provide additional data
	 */
	public static interface FBRequestAdditionalDataProvider {

		/**
		 * Based on the callback provided, this method will decide on if the
		 * graph argument needs to be overridden/modified or not.
		 * 
		 * @param callback
		 *            the callback of the FBRequest
		 * @param graphToBeModified
		 *            the string with the graph to be modified/ overridden
		 * @return the final modified/ unchanged string with the graph.
		 */
		public String getGraphPath(final GraphRequest.Callback callback,
				final String graphToBeModified);

		/**
		 * Based on the callback provided, this method will decide if any
		 * additional params/data needs to be added/modified to the params
		 * argument.
		 * 
		 * @param callback
		 *            the callback of the FBRequest
		 * @param paramsToBeModified
		 *            the {@link Bundle} of parameters which is to be modified /
		 *            augmented
		 * @return the final modified/ unchanged {@link Bundle} of parameters.
		 */
		public Bundle getParams(final GraphRequest.Callback callback,
				Bundle paramsToBeModified);
	}

}
