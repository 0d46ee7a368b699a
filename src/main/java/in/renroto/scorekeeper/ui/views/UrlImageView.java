/*
 * Shows an image fetched from a URL, with a default drawable until it arrives. The constructor
 * first asks the optional cache for the uid. On a hit it posts message 1 to the Handler. On a miss
 * it starts a background thread that runs an HTTP GET, decodes the body, stores the result in the
 * cache and posts to the same Handler. Message 1 displays mBitmapDrawable and -1 only logs, so
 * after a failure the default image stays.
 */
package in.renroto.scorekeeper.ui.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import in.renroto.scorekeeper.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UrlImageView extends ImageView {
    private static final String TAG = "renroto";
    private Context mContext;
    private Drawable mDefaultDrawable;
    private BitmapDrawable mBitmapDrawable;
    private String mUrl;
    private ImageCacheInterface mCacheProvider;
    private long mUid;

    public UrlImageView(Context context, String url, long uid, ImageCacheInterface provider) {
	super(context);

	mContext = context;
	mUrl = url;
	mUid = uid;
	mCacheProvider = provider;
	mDefaultDrawable = mContext.getResources().getDrawable(R.drawable.facebook_icon);
	setScaleType(ScaleType.FIT_START);
	setImageDrawable(mDefaultDrawable);

	if (mCacheProvider != null) {
	    // The cache must hold a BitmapDrawable under this uid (boxed to Long), or the cast throws
	    // ClassCastException.
	    mBitmapDrawable = (BitmapDrawable) mCacheProvider.getFromCache(mUid);
	}
	if (mBitmapDrawable == null) {
	    fetchAndUpdate();
	} else {
	    mHandler.sendEmptyMessage(1);
	}
    }

    /**
     * A Handler built without a looper argument binds to the thread that constructs the view, so
     * handleMessage runs there rather than on the download thread.
     */
    private Handler mHandler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
	    switch (msg.what) {
	    case 1:
		setImageDrawable(mBitmapDrawable);
		setVisibility(View.VISIBLE);
		break;
	    case -1:
		Log.d(TAG, "UrlImageView: downloading image failed...");
		break;
	    }
	}
    };

    private void fetchAndUpdate() {
	new Thread() {
	    @Override
	    public void run() {
		HttpClient client = new DefaultHttpClient();
		HttpGet mUrlGetRequest = new HttpGet(mUrl);
		try {
		    HttpResponse mUrlResponse = client.execute(mUrlGetRequest);
		    // Any status but 200 stops before reading the body and leaves the default image
		    // showing.
		    if (mUrlResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			mHandler.sendEmptyMessage(-1);
			return;
		    }
		    InputStream in = mUrlResponse.getEntity().getContent();
		    try {
			mBitmapDrawable = new BitmapDrawable(in);
		    } finally {
			// Closed even when decoding throws.
			in.close();
		    }
		    if (mCacheProvider != null) {
			mCacheProvider.putInCache(mUid, mBitmapDrawable);
		    }
		    Log.d(TAG, "UrlImageView: downloaded image successfully");
		    mHandler.sendEmptyMessage(1);
		} catch (IllegalStateException e) {
		    Log.e(TAG, "UrlImageView: fetchAndUpdate: IllegalStateException when fetching fb pic: "
			    + e);
		    e.printStackTrace();
		    mHandler.sendEmptyMessage(-1);
		} catch (IOException e) {
		    Log.e(TAG, "UrlImageView: fetchAndUpdate: IOException when fetching fb pic: " + e);
		    e.printStackTrace();
		    mHandler.sendEmptyMessage(-1);
		} finally {
		    // Runs after success, a non-200 return and caught errors alike, releasing the client's
		    // connections.
		    client.getConnectionManager().shutdown();
		}
	    }
	}.start();
    }

    public interface ImageCacheInterface {
	public Object getFromCache(Object key);

	public void putInCache(Object key, Object value);
    }
}
