/*
 * Lists search results, each row showing the full name and a UrlImageView built from the picture
 * URL and uid. The adapter is itself the image cache given to every UrlImageView: getFromCache and
 * putInCache go to an LruCache keyed by uid. The cache is limited to one eighth of the app's
 * memory class, counted in bytes. addAll skips results already in the list, and clear empties both
 * the list and the cache.
 */
package in.renroto.scorekeeper.adapters;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.renroto.scorekeeper.RenrotoApplication;
import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.classes.FBQueryResult;
import in.renroto.scorekeeper.ui.views.UrlImageView;

import java.util.ArrayList;
import java.util.List;

public class SearchResultListAdapter extends BaseAdapter implements UrlImageView.ImageCacheInterface {
	private List<FBQueryResult> searchResultList = new ArrayList<FBQueryResult>();
	private Context mContext;
	private LayoutInflater mInflater;
	private Typeface mLatoTypeFace;
	/**
	 * Keyed by uid, and its size is counted in bytes by sizeOf, not in entries.
	 */
	private LruCache<Long, BitmapDrawable> fbImagesCache;

	public SearchResultListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		// The context must be an Activity whose application is RenrotoApplication.
		Application app = ((Activity)context).getApplication();
		mLatoTypeFace = ((RenrotoApplication)app).getLatoTypeFace();
		final ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		final int memClass = activityManager.getMemoryClass();	// in MB
		// For example, a memory class of 64 MB gives 1024 * 1024 * 64 / 8 = 8,388,608 bytes, or 8
		// MB of images.
		final int cacheSize = 1024 * 1024 * memClass / 8;
		fbImagesCache = new LruCache<Long, BitmapDrawable>(cacheSize) {
			@Override
			protected int sizeOf(Long key, BitmapDrawable value) {
				// Bitmap bytes are row bytes times height, for example 400 * 100 = 40,000; a
				// drawable without a bitmap counts as 1 so it still takes room.
				return value.getBitmap() == null ? 1 : value.getBitmap().getRowBytes() * value.getBitmap().getHeight();
			}
		};
	}
	
	public void clear() {
		searchResultList.clear();
		// Images are evicted too, so results that follow start with an empty cache.
		fbImagesCache.evictAll();
		notifyDataSetChanged();
	}

	public void add(FBQueryResult result) {
		searchResultList.add(result);
		notifyDataSetChanged();
	}

	public void addAll(List<FBQueryResult> result) {
		for (FBQueryResult res : result) {
			// contains uses equals, and since each added result joins the list, a duplicate inside
			// the incoming list is also skipped.
			if (!searchResultList.contains(res)) {	// trying to catch duplicates
				searchResultList.add(res);
			}
		}
		
		notifyDataSetChanged();
	}
	
	public boolean isInCache(long uid) {
		// The uid is boxed to a Long to match the cache key type.
		return fbImagesCache.get(uid) != null;
	}

	public int getCount() {
		return searchResultList.size();
	}

	public FBQueryResult getItem(int position) {
		return searchResultList.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = mInflater.inflate(R.layout.fbqueryresult_listrow, parent, false);
		}
		
		FBQueryResult result = getItem(position);
		
		TextView name = (TextView)view.findViewById(R.id.fbqueryresultlistrow_name);
		name.setText(result.getFullName());
		name.setTypeface(mLatoTypeFace);
		
		// first, remove if we have an image view.
		ViewGroup container = (ViewGroup)view;
		// A recycled row may still hold the image view added at index 0 last time; it is dropped
		// when the row root has more than one child, so images do not pile up as rows are reused.
		if (container.getChildCount() > 1) {
			container.removeViewAt(0);
		}
		// A new image view is made on every bind and is handed this adapter as its cache, so a uid
		// seen before can be served from memory.
		UrlImageView imageView = new UrlImageView(mContext, result.getPicUrlString(), result.getUid(), this);
		// Width 0 with weight 1 lets the image share the row's width by weight.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setLayoutParams(lp);
		imageView.setVisibility(View.VISIBLE);
		((ViewGroup)view.findViewById(R.id.fbqueryresult_container)).addView(imageView, 0, lp);
		return view;
	}

    @Override
    public Object getFromCache(Object key) {
	// The key must be a Long, otherwise the cast throws ClassCastException.
	return fbImagesCache.get((Long)key);
    }

    @Override
    public void putInCache(Object key, Object value) {
	// The key must be a Long and the value a BitmapDrawable, or the casts throw.
	fbImagesCache.put((Long)key, (BitmapDrawable)value);
    }
}
