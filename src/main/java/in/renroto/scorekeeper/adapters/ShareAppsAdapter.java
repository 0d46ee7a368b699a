/*
 * Shows resolved activities as rows of app icon and app label, each row a horizontal LinearLayout
 * built in code. A row is built only when no recycled view is given; otherwise the recycled row is
 * reused and only its two children are updated: the icon at index 0 and the label at index 1.
 * getItem returns null, so callers read entries from their own list.
 */
package in.renroto.scorekeeper.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.renroto.scorekeeper.R;

import java.util.List;

public class ShareAppsAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Held as given, not copied; changes to it show once the adapter is notified.
	 */
	private List<ResolveInfo> mList;

	public ShareAppsAdapter(Context context, List<ResolveInfo> list) {
		mContext = context;
		mList = list;
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int pos) {
		return null;
	}

	public long getItemId(int pos) {
		return 0;
	}

	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			LinearLayout layout = new LinearLayout(mContext);
			layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			layout.setBackgroundColor(mContext.getResources().getColor(R.color.golden_text));
			ImageView appIcon = new ImageView(mContext);
			// Icon and label both have width 0 with weights 0.2 and 0.8, so the icon takes about a
			// fifth of the width and the label the rest.
			appIcon.setLayoutParams(new LinearLayout.LayoutParams(0, (int)mContext.getResources().getDimension(R.dimen.share_list_view_row_image_size), 0.2f));
			appIcon.setPadding((int)mContext.getResources().getDimension(R.dimen.share_list_view_row_padding), (int)mContext.getResources().getDimension(R.dimen.share_list_view_row_padding),
					(int)mContext.getResources().getDimension(R.dimen.share_list_view_row_padding), (int)mContext.getResources().getDimension(R.dimen.share_list_view_row_padding));
			TextView appName = new TextView(mContext);
			appName.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.8f));
			appName.setTextColor(Color.BLACK);
			appName.setGravity(Gravity.CENTER_VERTICAL);
			layout.setGravity(Gravity.CENTER_VERTICAL);
			
			layout.addView(appIcon);
			layout.addView(appName);
			
			view = layout;
		}
		
		// The icon is looked up by package name; if the package is not found, the stack trace is
		// printed and a recycled row keeps the icon of the app it showed before.
		try {
			((ImageView)((ViewGroup)view).getChildAt(0)).setImageDrawable(mContext.getPackageManager().getApplicationIcon(mList.get(position).activityInfo.packageName));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView)((ViewGroup)view).getChildAt(1)).setText(mList.get(position).activityInfo.loadLabel(mContext.getPackageManager()));

		return view;
	}
}
