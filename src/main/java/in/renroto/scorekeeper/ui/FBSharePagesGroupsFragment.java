/*
 * Builds a Facebook share-target picker: an expandable list with three fixed sections (wall,
 * pages, groups) whose headings sum up the current choice. On start the fragment checks for an
 * access token and the needed permissions, then runs background tasks that fetch the user's pages
 * and groups. Their listener callbacks hand the results to the adapter, which rebuilds the
 * checkbox rows. Checkbox toggles update the adapter's selection lists, and a caller reads the
 * final choice through the shouldPostTo and getSelected methods. The startFetching flags carry a
 * pending fetch request across the permission check and any permission dialog.
 */
package in.renroto.scorekeeper.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.LoginManager;

import in.renroto.scorekeeper.RenrotoApplication;
import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.classes.FBGroup;
import in.renroto.scorekeeper.classes.FBPage;
import in.renroto.scorekeeper.tasks.FetchUserFBGroupsTask;
import in.renroto.scorekeeper.tasks.FetchUserFBPagesTask;
import in.renroto.scorekeeper.utils.Constants;
import in.renroto.scorekeeper.utils.FacebookUtils;
import in.renroto.scorekeeper.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FBSharePagesGroupsFragment extends Fragment {

	private static final String TAG = "renroto";
	private ExpandableListView mExpListView;
	private PagesGroupsListAdapter mExpListViewAdapter;
	/**
	 * Set once a token was found and a fetch was considered, so later onStart calls do not fetch
	 * again; it stays false while logged out, so each start prompts for login again.
	 */
	private boolean fbPageGroupFetchAttempted = false;
	/**
	 * Pending-request flags, set before a permission check and cleared when the fetch starts, when
	 * its permission is missing and no dialog is shown, or when the dialog is cancelled.
	 */
	private boolean startFetchingPages = false;
	private boolean startFetchingGroups = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mExpListView = new ExpandableListView(getActivity());
		mExpListViewAdapter = new PagesGroupsListAdapter();
		mExpListView.setAdapter(mExpListViewAdapter);
		// Lets the checkboxes inside child rows take focus ahead of the list itself.
		mExpListView.setDescendantFocusability(ExpandableListView.FOCUS_AFTER_DESCENDANTS);
		// Returning false keeps the default expand and collapse behaviour on heading taps.
		mExpListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return false;
			}
		});
		// Only the wall section starts expanded; pages and groups stay collapsed until tapped.
		mExpListView.expandGroup(PagesGroupsListAdapter.POS_WALL);
		return mExpListView;
	}
	
	@Override
	public void onStart() {
		// Fetches both lists on the first start that has a token; later restarts keep the existing
		// rows.
		if(!fbPageGroupFetchAttempted){
			startFetchingPages = true;
			startFetchingGroups = true;
			checkPermissionsAndInitiateFetch(false);
		}
		super.onStart();
	}
	
	/**
	 * Starts each fetch whose flag is set and whose permission the session already holds, and
	 * collects the missing permissions in reqPerms. Example: on first start with only manage_pages
	 * granted, pages are fetched and user_groups is collected; since showDialog is false, the
	 * groups flag is simply cleared. From a refresh tap (showDialog true), the same case shows the
	 * permission dialog and keeps the groups flag set unless the user cancels.
	 */
	private void checkPermissionsAndInitiateFetch(boolean showDialog){
		// Without a token nothing is fetched and fbPageGroupFetchAttempted stays false, so the
		// next onStart tries again.
		if(TextUtils.isEmpty(((RenrotoApplication)getActivity().getApplication()).getFBAccessToken())){
			showFbLoginPrompt();
			return;
		}
		fbPageGroupFetchAttempted = true;
		final List<String> reqPerms = new ArrayList<String>(2);
		if(startFetchingPages){
			if(FacebookUtils.sessionHasNecessaryPerms("manage_pages")){
				startFetchingPages = false;
				startFetchingPages();
			} else {
				reqPerms.add("manage_pages");
			}
		}
		if(startFetchingGroups){
			if(FacebookUtils.sessionHasNecessaryPerms("user_groups")){
				startFetchingGroups = false;
				startFetchingGroups();
			} else {
				reqPerms.add("user_groups");
			}
		}
		if(showDialog && reqPerms.size() != 0){
			// Cancelling drops only the requests that were waiting on the listed permissions.
			DialogInterface.OnClickListener onCancel = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(reqPerms.contains("manage_pages")){
						startFetchingPages = false;
					}
					if(reqPerms.contains("user_groups")){
						startFetchingGroups = false;
					}
				}
			};
			FacebookUtils.showPermissionRequiredDialog(getActivity(), reqPerms, onCancel );
		} else {
			if(reqPerms.contains("manage_pages")){
				startFetchingPages = false;
			}
			if(reqPerms.contains("user_groups")){
				startFetchingGroups = false;
			}
		}
	}
	
	/**
	 * Requests the given publish permissions for the activity through the Facebook LoginManager
	 * singleton.
	 */
	public static void requestPublishPermissions(Activity activity, List<String> permissions, int requestCode){
		LoginManager.getInstance().logInWithPublishPermissions(activity, permissions);
	}

	/**
	 * Runs the pages task in the background. Its callbacks merge admin and liked pages into one
	 * list, and the done, failure and cancel paths all hand that list to the adapter, so the
	 * heading leaves its loading state.
	 */
	private void startFetchingPages(){
		FetchUserFBPagesTask task = new FetchUserFBPagesTask(getActivity(), false, true);
		task.setListener(new FetchUserFBPagesTask.FetchUserFBPagesListener() {
			
			// Holds pages for this fetch only; each call to startFetchingPages creates a fresh
			// listener and therefore a fresh list.
			List<FBPage> mPages = new ArrayList<FBPage>(); 
			@Override
			public void onStartFetchUserFBPages() {
				mExpListViewAdapter.onStartFetchPages();
			}
			
			@Override
			public void onFailFetchUserFBPages(int errorType) {
				if(getActivity()!=null){
					Toast.makeText(getActivity(), R.string.FB_Toast_FetchPagesFailed, Toast.LENGTH_SHORT).show();
				}
				// Only error -3 shows the login prompt. The list is redrawn with whatever pages
				// were collected so far.
				if(errorType == -3) {
					showFbLoginPrompt();
				}
				mExpListViewAdapter.onDoneFetchPages(mPages);
			}
			
			// An admin entry replaces an equal liked entry. Example: if liked pages [A, B] arrived
			// first and admin pages [A] come next, the list becomes [B, A] holding the admin copy
			// of A. Equality comes from FBPage.equals, which indexOf and contains use.
			@Override
			public void onDoneFetchAdminPages(List<FBPage> pages) {
				for(FBPage page : pages){
					int indexOf = mPages.indexOf(page);
					if(indexOf!=-1){
						//Older page was a liked page,
						//remove it because we now know its admin
						mPages.remove(indexOf);
					}
					mPages.add(page);
				}
			}
			
			// A liked page is added only when no equal page is present, so an admin copy already
			// in the list is kept.
			@Override
			public void onDoneFetchLikedPages(List<FBPage> pages) {
				for(FBPage page : pages){
					if(!mPages.contains(page)){
						mPages.add(page);
					}
				}
			}
			
			@Override
			public void onDoneFetchPages() {
				mExpListViewAdapter.onDoneFetchPages(mPages);
			}
			
			@Override
			public void onCancelFetchUserFBPages() {
				if(getActivity()!=null){
					Toast.makeText(getActivity(), R.string.FB_Toast_FetchPagesFailed, Toast.LENGTH_SHORT).show();
				}
				mExpListViewAdapter.onDoneFetchPages(mPages);
			}
		});
		Utils.executeAsyncTask(task);
	}
	
	/**
	 * Runs the groups task; on failure and cancel it passes null to the adapter, which then shows
	 * the no-data row.
	 */
	private void startFetchingGroups(){
		FetchUserFBGroupsTask task = new FetchUserFBGroupsTask(getActivity());
		task.setListener(new FetchUserFBGroupsTask.FetchUserFBGroupsListener() {
			
			@Override
			public void onStartFetchUserFBGroups() {
				mExpListViewAdapter.onStartFetchGroups();
			}
			
			@Override
			public void onFailFetchUserFBGroups(int errorType) {
				if(getActivity()!=null){
					Toast.makeText(getActivity(), R.string.FB_Toast_FetchGroupsFailed, Toast.LENGTH_SHORT).show();
				}
				mExpListViewAdapter.onDoneFetchGroups(null);
			}
			
			@Override
			public void onDoneFetchGroups(List<FBGroup> groups) {
				mExpListViewAdapter.onDoneFetchGroups(groups);
			}
			
			@Override
			public void onCancelFetchUserFBGroups() {
				if(getActivity()!=null){
					Toast.makeText(getActivity(), R.string.FB_Toast_FetchGroupsFailed, Toast.LENGTH_SHORT).show();
				}
				mExpListViewAdapter.onDoneFetchGroups(null);
			}
		});
		Utils.executeAsyncTask(task);
	}
	
	/**
	 * Built once and reused, so repeated prompts from onStart or a -3 failure never stack dialogs;
	 * show is skipped while the dialog is already visible.
	 */
	private Dialog mFbLoginDialog = null;
	private void showFbLoginPrompt(){
		if(mFbLoginDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.AddPlayer_Dialog_Title_FB_NotLoggedIn);
			builder.setMessage(R.string.AddPlayer_Dialog_Message_FB_NeedToLogin);
			builder.setPositiveButton(R.string.login_loginButton_label, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Started from the fragment, so the result comes back to this fragment under
					// REQUESTCODE_ACTIVITY_FBLOGIN.
					Intent intent = new Intent(getActivity(), FacebookLoginActivity.class);
					startActivityForResult(intent, Constants.REQUESTCODE_ACTIVITY_FBLOGIN);
				}
			});
			
			mFbLoginDialog = builder.create();
		}
		if(!mFbLoginDialog.isShowing()){
			mFbLoginDialog.show();
		}
	}

	/**
	 * These accessors return false or null until onCreateView has created the adapter.
	 */
	public boolean shouldPostToWall(){
		if(mExpListViewAdapter == null){
			return false;
		} else {
			return mExpListViewAdapter.shouldPostToWall();
		}
	}
	
	public boolean shouldPostToPages(){
		if(mExpListViewAdapter == null){
			return false;
		} else {
			return mExpListViewAdapter.shouldPostToPages();
		}
	}
	
	/**
	 * Returns the adapter's own list, which changes as boxes are toggled and is emptied by the
	 * next page fetch.
	 */
	public List<FBPage> getSelectedPages(){
		if(mExpListViewAdapter == null){
			return null;
		} else {
			return mExpListViewAdapter.getSelectedPages();
		}
	}
	
	public boolean shouldPostToGroups(){
		if(mExpListViewAdapter == null){
			return false;
		} else {
			return mExpListViewAdapter.shouldPostToGroups();
		}
	}
	
	public List<FBGroup> getSelectedGroups(){
		if(mExpListViewAdapter == null){
			return null;
		} else {
			return mExpListViewAdapter.getSelectedGroups();
		}
	}
	
	/**
	 * A heading row with a label and a refresh button. The label has weight 5 and the button
	 * weight 1, so the label gets five sixths of the width. The button is the second child; the
	 * adapter reaches it with getChildAt(1) to swap its icon.
	 */
	private class RefreshableHeadingView extends LinearLayout {
		
		private TextView labelView;
		private ImageButton refreshLoadingButton;
		public RefreshableHeadingView(Context context) {
			super(context);
			
			this.setGravity(Gravity.CENTER_VERTICAL);
			
			labelView = new TextView(getActivity());
			labelView.setGravity(Gravity.CENTER_VERTICAL);
			labelView.setTextColor(Color.BLACK);
			addView(labelView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 5f));
			
			refreshLoadingButton = new ImageButton(getActivity());
			refreshLoadingButton.setBackgroundDrawable(null);
			refreshLoadingButton.setImageResource(R.drawable.menu_icon_refresh);
			// Made unfocusable so the button does not take focus from the row, which keeps the
			// heading tappable for expand and collapse.
			refreshLoadingButton.setFocusable(false);
			addView(refreshLoadingButton, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		}
		
		public void setRefreshClickListener(View.OnClickListener listener){
			refreshLoadingButton.setOnClickListener(listener);
		}
		
		public void setHeading(String heading){
			labelView.setText(heading);
		}
	}

	/**
	 * A custom ExpandableListAdapter for showing
	 * the options for a facebook wall post - posting on 
	 * wall, pages and/or FB groups
	 */
	private class PagesGroupsListAdapter extends BaseExpandableListAdapter {
		
		/**
		 * Tags set on the two refreshable headings; in this class they are only stored through
		 * setTag.
		 */
		private static final int HEADER_TAG_PAGES = 1;
		private static final int HEADER_TAG_GROUPS = 2;
		/**
		 * Fixed section positions; getGroupCount returns 3 to match them.
		 */
		static final int POS_WALL = 0;
		static final int POS_PAGES = 1;
		static final int POS_GROUPS = 2;
		private static final String YES = "Yes";
		private static final String NO = "No";

		/**
		 * Set while the publish permission dialog is open for a wall post, and cleared on cancel
		 * or when the permission is found.
		 */
		private boolean markPostOnWall = false;
		/**
		 * Hold the selected pages and groups, not every fetched one; shouldPostToPages and
		 * shouldPostToGroups test their sizes.
		 */
		private List<FBPage> mPages = new ArrayList<FBPage>();
		private List<FBGroup> mGroups = new ArrayList<FBGroup>();
		
		
		/**
		 * Shared by every page and group checkbox; the tag set in onDoneFetchPages or
		 * onDoneFetchGroups decides which list is updated. Heading example: after two pages are
		 * checked, the heading is formatted with "(2)"; after all are unchecked, with "No".
		 */
		private CompoundButton.OnCheckedChangeListener pageGroupListener = new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(buttonView.getTag() instanceof FBPage){
					if(isChecked){
						mPages.add((FBPage)buttonView.getTag());
					} else {
						mPages.remove((FBPage)buttonView.getTag());
					}
					pagesHeadingView.setHeading(String.format(pagesHeadingFormat,(mPages.size() > 0) ? "(" + mPages.size() + ")": "No"));
				} else if (buttonView.getTag() instanceof FBGroup){
					if(isChecked){
						mGroups.add((FBGroup)buttonView.getTag());
					} else {
						mGroups.remove((FBGroup)buttonView.getTag());
					}
					groupsHeadingView.setHeading(String.format(groupsHeadingFormat,(mGroups.size() > 0) ? "(" + mGroups.size() + ")": "No"));
				}
			}
		};
		
		/**
		 * Field initializers run before the constructor body and call getActivity, so the adapter
		 * must be created while the fragment is attached, as onCreateView does.
		 */
		private View wallHeadingView = getNewHeadingView();
		private CheckBox wallChildView;
		private String wallHeadingFormat = getActivity().getString(R.string.FBSharePager_selectWall_formatted_heading);
		private RefreshableHeadingView pagesHeadingView; 
		private View pagesChildView;
		private String pagesHeadingFormat;
		private RefreshableHeadingView groupsHeadingView; 
		private View groupsChildView;
		private String groupsHeadingFormat;
		
		/**
		 * Builds every section view once; getGroupView and getChildView return these same
		 * instances instead of inflating views or reusing convertView.
		 */
		public PagesGroupsListAdapter(){
			//Initialize the WallHeadingView
			((TextView)wallHeadingView).setText(String.format(wallHeadingFormat, NO));
			
			//Initialize the WallChildView
			wallChildView = new CheckBox(getActivity());
			wallChildView.setBackgroundResource(R.color.misty_white);
			wallChildView.setTextColor(Color.BLACK);
			wallChildView.setText(R.string.FBSharePagesGroups_postToWallSelectCTV_label);
			// The wall box starts checked only when publish_actions is already granted.
			if(FacebookUtils.sessionHasNecessaryPerms("publish_actions")) { 
				wallChildView.setChecked(true); 
				((TextView)wallHeadingView).setText(String.format(wallHeadingFormat, YES));
			}
			wallChildView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Undoes the user's toggle at once. checkAndMarkPostOnWall flips the box only
					// if publish_actions is held; otherwise the box keeps its old state while the
					// dialog is shown.
					buttonView.setChecked(!isChecked);
					checkAndMarkPostOnWall(true);
				}
			});
			
			
			//Initialize the PagesHeadingView
			pagesHeadingView = getRefreshableHeadingView(HEADER_TAG_PAGES, new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					startFetchingPages = true;
					checkPermissionsAndInitiateFetch(true);
				}});
			pagesHeadingFormat = getActivity().getString(R.string.FBSharePagesGroups_selectPages_formatted_heading);
			pagesHeadingView.setHeading(String.format(pagesHeadingFormat, NO));
			
			//Initialize the PagesChildView
			pagesChildView = new LinearLayout(getActivity());
			((LinearLayout)pagesChildView).setOrientation(LinearLayout.VERTICAL);
			((ViewGroup)pagesChildView).addView(getNoDataView());
			
			//Initialize the GroupsHeadingView
			groupsHeadingView = getRefreshableHeadingView(HEADER_TAG_GROUPS, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startFetchingGroups = true;
					checkPermissionsAndInitiateFetch(true);
				}
			});
			groupsHeadingFormat = getActivity().getString(R.string.FBSharePagesGroups_selectGroups_formatted_heading);
			groupsHeadingView.setHeading(String.format(groupsHeadingFormat, NO));
			
			//Initialize the GroupsChildView
			groupsChildView = new LinearLayout(getActivity());
			((LinearLayout)groupsChildView).setOrientation(LinearLayout.VERTICAL);
			((ViewGroup)groupsChildView).addView(getNoDataView());
		}
		
		/**
		 * With the permission, it flips the box and sets the heading to Yes or No. Without it, it
		 * shows the permission dialog only when showDialog is true, which the wall checkbox
		 * listener passes.
		 */
		private void checkAndMarkPostOnWall(boolean showDialog){
			if(FacebookUtils.sessionHasNecessaryPerms("publish_actions")){
				markPostOnWall = false;
				wallChildView.setChecked(!wallChildView.isChecked());
				((TextView)wallHeadingView).setText(String.format(wallHeadingFormat, (wallChildView.isChecked()) ? YES : NO));
			} else if(showDialog) {
				markPostOnWall = true;
				DialogInterface.OnClickListener onCancel = new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						markPostOnWall = false;
					}
				};
				FacebookUtils.showPermissionRequiredDialog(getActivity(), Arrays.asList("publish_actions"), onCancel );
			} else {
				markPostOnWall = false;
			}
		}
		
		//METHODS FOR POPULATING
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// Each section has exactly one child view; any other position returns null, which
			// matches a getChildrenCount of 0.
			switch(groupPosition){
			case POS_PAGES:
				return pagesChildView;
			case POS_GROUPS:
				return groupsChildView;
			case POS_WALL:
				return wallChildView;
			default:
				return null;
			}
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			switch(groupPosition){
			case POS_PAGES:
				return 1;
			case POS_GROUPS:
				return 1;
			case POS_WALL:
				return 1;
			default:
				return 0;
			}
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			switch(groupPosition){
			case POS_PAGES:
				return pagesHeadingView;
			case POS_GROUPS:
				return groupsHeadingView;
			case POS_WALL:
				return wallHeadingView;
			default:
				return null;
			}
		}

		//POPULATING METHODS END HERE
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Child rows are not selectable; the checkboxes inside them handle taps themselves.
			return false;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public int getGroupCount() {
			return 3;
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Every group and child id is 0, consistent with hasStableIds returning false.
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		//METHODS FOR FILLING THE LAYOUTS 
		private View getNewHeadingView(){
			// Heading height follows the theme's listPreferredItemHeight, and left padding follows
			// expandableListPreferredItemPaddingLeft.
			TextView view = new TextView(getActivity());
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)Utils.getDefaultDimension(getActivity(), android.R.attr.listPreferredItemHeight)));
			view.setGravity(Gravity.CENTER_VERTICAL);
			view.setTextColor(Color.BLACK);
			view.setBackgroundResource(R.color.renroto_green);
			view.setPadding((int)Utils.getDefaultDimension(getActivity(), android.R.attr.expandableListPreferredItemPaddingLeft), 0, 0, 0);
			return view;
		}
		
		private View getNoDataView(){
			TextView view = new TextView(getActivity());
			view.setText(R.string.FBSharePagesGroups_NoDataTextView_text);
			return view;
		}
		
		/**
		 * Same sizing and colour as the plain wall heading, plus a refresh button wired to
		 * onRefreshClick.
		 */
		private RefreshableHeadingView getRefreshableHeadingView(int tag, View.OnClickListener onRefreshClick){
			RefreshableHeadingView view = new RefreshableHeadingView(getActivity());
			view.setPadding((int)Utils.getDefaultDimension(getActivity(), android.R.attr.expandableListPreferredItemPaddingLeft), 0, 0, 0);
			view.setBackgroundResource(R.color.renroto_green);
			view.setTag(tag);
			view.setRefreshClickListener(onRefreshClick);
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)Utils.getDefaultDimension(getActivity(), android.R.attr.listPreferredItemHeight)));
			return view;
		}
		
		/**
		 * Replaces the refresh icon with the indeterminate progress drawable until
		 * onDoneFetchPages restores it.
		 */
		public void onStartFetchPages(){
			((ImageButton)pagesHeadingView.getChildAt(1)).setImageResource(android.R.drawable.progress_indeterminate_horizontal);
		}
		
		/**
		 * Rebuilds the pages section from fbPages: one checkbox per page tagged with its FBPage,
		 * or the no-data row when the list is empty. The earlier selection is cleared because the
		 * old checkboxes are discarded.
		 */
		public void onDoneFetchPages(List<FBPage> fbPages){
			// If the activity is gone or finishing, nothing is touched and the progress icon
			// stays.
			if(getActivity() == null || getActivity().isFinishing()){
				return;
			}
			((ImageButton)pagesHeadingView.getChildAt(1)).setImageResource(R.drawable.menu_icon_refresh);
			ViewGroup childGroup = (ViewGroup)pagesChildView;
			childGroup.removeAllViews();
			mPages.clear();
			pagesHeadingView.setHeading(String.format(pagesHeadingFormat, NO));
			if(fbPages.size() == 0){
				childGroup.addView(getNoDataView());
			} else {
				for(FBPage page : fbPages){
					CheckBox checkBox = new CheckBox(getActivity());
					checkBox.setTag(page);
					checkBox.setOnCheckedChangeListener(pageGroupListener);
					checkBox.setText(page.getName());
					childGroup.addView(checkBox);
				}
			}
			// Makes the list redraw the new child content and heading text.
			notifyDataSetChanged();
		}
		
		public void onStartFetchGroups(){
			((ImageButton)groupsHeadingView.getChildAt(1)).setImageResource(android.R.drawable.progress_indeterminate_horizontal);
		}
		
		public boolean shouldPostToWall(){
			return wallChildView.isChecked();
		}
		
		public boolean shouldPostToPages(){
			return mPages.size()>0;
		}
		
		public List<FBPage> getSelectedPages(){
			return mPages;
		}
		
		public boolean shouldPostToGroups(){
			return mGroups.size()>0;
		}
		
		public List<FBGroup> getSelectedGroups(){
			return mGroups;
		}
		
		/**
		 * Works like onDoneFetchPages but also accepts null, which the failure and cancel
		 * callbacks pass.
		 */
		public void onDoneFetchGroups(List<FBGroup> fbGroups){
			if(getActivity() == null || getActivity().isFinishing()){
				return;
			}
			((ImageButton)groupsHeadingView.getChildAt(1)).setImageResource(R.drawable.menu_icon_refresh);
			ViewGroup childGroup = (ViewGroup)groupsChildView;
			childGroup.removeAllViews();
			mGroups.clear();
			groupsHeadingView.setHeading(String.format(groupsHeadingFormat, NO));
			if(fbGroups == null || fbGroups.size() == 0){
				childGroup.addView(getNoDataView());
			} else {
				for(FBGroup group : fbGroups){
					CheckBox checkBox = new CheckBox(getActivity());
					checkBox.setTag(group);
					checkBox.setOnCheckedChangeListener(pageGroupListener);
					checkBox.setText(group.getName());
					childGroup.addView(checkBox);
				}
			}
			notifyDataSetChanged();
		}
	}
}
