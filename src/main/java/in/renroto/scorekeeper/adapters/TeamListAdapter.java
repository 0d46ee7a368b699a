/*
 * Shows teams with a single-choice radio, an optional name filter and an edit button per row. It
 * holds the full mTeamList and, while search text is set, a filtered copy mSearchedTeamList.
 * Count, items and click handlers pick the list by whether mSearchText is empty, so positions
 * always refer to the visible list. selectedTeamPosition marks the chosen row, and
 * checkedProgramatically keeps the radio listener quiet while the adapter sets radios itself.
 * Tapping a row's details or its radio reports the team to the listener, and the edit button
 * starts ViewEditTeam for a result.
 */
package in.renroto.scorekeeper.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.classes.Team;
import in.renroto.scorekeeper.ui.ViewEditTeam;
import in.renroto.scorekeeper.utils.Constants;
import in.renroto.scorekeeper.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TeamListAdapter extends BaseAdapter {
	/**
	 * Held by reference, so add and clear change the caller's list.
	 */
	private List<Team> mTeamList;
	/**
	 * Null whenever no search is active.
	 */
	private List<Team> mSearchedTeamList;
	/**
	 * Kept lowercase, or null when empty.
	 */
	private String mSearchText;
	private Context mContext;
	private LayoutInflater mInflater;
	private TeamSelectListener mListener;

	public static interface TeamSelectListener {
		public void onTeamSelected(Team team);
	}
	
	/**
	 * -1 means no selection; it is an index into the visible list and is kept as is when the
	 * search changes, so it then marks whatever row sits at that index.
	 */
	private int selectedTeamPosition = -1;
	/**
	 * True only while the adapter itself sets a radio's state.
	 */
	private boolean checkedProgramatically = false;

	public TeamListAdapter(Context context, TeamSelectListener listener) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mListener = listener;
	}

	/**
	 * A new list drops any search, but the selected position is kept.
	 */
	public void setTeamList(List<Team> teamList) {
		mTeamList = teamList;
		mSearchText = null;
		mSearchedTeamList = null;
		notifyDataSetChanged();
	}

	public List<Team> getTeamList() {
		return mTeamList;
	}

	/**
	 * Does nothing before a list is set, and an active filtered list does not gain the team until
	 * setSearchText runs again.
	 */
	public void add(Team team) {
		if (mTeamList != null) {
			mTeamList.add(team);
			notifyDataSetChanged();
		}
	}

	public void clear() {
		if (mTeamList != null) {
			mTeamList.clear();
			mSearchText = null;
			mSearchedTeamList = null;
			notifyDataSetChanged();
		}
	}

	/**
	 * Clears the selection so no radio is checked on the next redraw.
	 */
	public void reset() {
		selectedTeamPosition = -1;
		notifyDataSetChanged();
	}

	public int getCount() {
		// An empty or null search uses the full list, and a missing list gives 0 rows.
		if (TextUtils.isEmpty(mSearchText)) {
			return (mTeamList != null) ? mTeamList.size() : 0;
		} else {
			return (mSearchedTeamList != null) ? mSearchedTeamList.size() : 0;
		}
	}

	public Object getItem(int position) {
		if (TextUtils.isEmpty(mSearchText)) {
			return (mTeamList != null) ? mTeamList.get(position) : null;
		} else {
			return (mSearchedTeamList != null) ? mSearchedTeamList.get(position) : null;
		}
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = mInflater.inflate(R.layout.selecthometab_team_row, null);
			// The holder is stored in the tag so the view lookups run once per inflated row, not
			// on every bind.
			view.setTag(new ViewHolder(view));
		}
		Team team = (Team) getItem(position);
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		
		viewHolder.teamName.setText(team.getTeamName());
		Utils.setLocationButtonText(viewHolder.teamLocation, team.getLocation(), team.getState(), team.getCountry());
		
		viewHolder.teamDetailsContainer.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
		viewHolder.teamDetailsContainer.setTag(position);
		viewHolder.teamDetailsContainer.setOnClickListener(mTeamNameClickListener);
		
		// A recycled radio still has the listener from its last bind, so without this flag
		// setChecked would report a selection the user never made.
		checkedProgramatically = true;
		if (selectedTeamPosition == position) {
			viewHolder.selectionRadio.setChecked(true);
		} else {
			viewHolder.selectionRadio.setChecked(false);
		}
		checkedProgramatically = false;
		
		// The tag and listener are set after the radio state, so the new position is only used for
		// user changes.
		viewHolder.selectionRadio.setTag(position);
		viewHolder.selectionRadio.setOnCheckedChangeListener(mRadioCheckChangeListener);
		
		viewHolder.editTeamButton.setTag(position);
		viewHolder.editTeamButton.setOnClickListener(mTeamClickListener);
		
		return view;
	}
	
	private View.OnClickListener mTeamNameClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			// The radio is found inside the tapped container.
			RadioButton button = (RadioButton)(((ViewGroup)v).findViewById(R.id.selecthometeam_teamRow_selectionRadio));
			// The flag keeps the radio's change listener quiet, so the team is reported once,
			// below.
			checkedProgramatically = true;
			button.setChecked(!button.isChecked());
			checkedProgramatically = false;
			// The redraw checks only the row at selectedTeamPosition, so tapping an already
			// checked row unchecks it at first, then checks it again when the list is redrawn.
			selectedTeamPosition = (Integer)v.getTag();
			notifyDataSetChanged();
			if (mListener != null) {
				mListener.onTeamSelected(TextUtils.isEmpty(mSearchText) ? mTeamList.get(selectedTeamPosition) : mSearchedTeamList.get(selectedTeamPosition));
			}
		}
	};

	private CompoundButton.OnCheckedChangeListener mRadioCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Only user changes reach here, so each one reports the team at the radio's tagged
			// position.
			if (!checkedProgramatically) {
				selectedTeamPosition = (Integer)buttonView.getTag();
				notifyDataSetChanged();
				if (mListener != null) {
					mListener.onTeamSelected(TextUtils.isEmpty(mSearchText) ? mTeamList.get(selectedTeamPosition) : mSearchedTeamList.get(selectedTeamPosition));
				}
			}
		}
	};

	private View.OnClickListener mTeamClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			// mContext must be an Activity, as startActivityForResult is called on it and the
			// result comes back with REQUESTCODE_ACTIVITY_VIEWEDIT_TEAM.
			Intent startVivEditTeamActivity = new Intent(mContext, ViewEditTeam.class);
			// The team comes from the list matching the current search, by the button's row tag.
			startVivEditTeamActivity.putExtra("team", (TextUtils.isEmpty(mSearchText) ? mTeamList : mSearchedTeamList).get((Integer)v.getTag()));
			((Activity)mContext).startActivityForResult(startVivEditTeamActivity, Constants.REQUESTCODE_ACTIVITY_VIEWEDIT_TEAM);
		}
	};
	
	class ViewHolder {
		TextView teamName;
		TextView teamLocation;
		ViewGroup teamDetailsContainer;
		RadioButton selectionRadio;
		Button editTeamButton;
		
		public ViewHolder(View convertView) {
			teamName = (TextView)convertView.findViewById(R.id.selecthometeam_teamRow_teamNameTV);
			teamLocation = (TextView)convertView.findViewById(R.id.selecthometeam_teamRow_teamLocationTV);
			teamDetailsContainer = (ViewGroup)convertView.findViewById(R.id.selecthometeam_teamRow_radioContainer);
			selectionRadio = (RadioButton)convertView.findViewById(R.id.selecthometeam_teamRow_selectionRadio);
			editTeamButton = (Button)convertView.findViewById(R.id.selecthometeam_editTeamButton);
		}
	}

	/**
	 * This method updates the filtered list
	 * @param searchStr
	 */
	public void setSearchText(String searchStr) {
		mSearchText = searchStr;
		Log.d("renroto", "TeamListAdapter: setSearchText: " + searchStr);
		if (TextUtils.isEmpty(mSearchText)) {
			mSearchText = null;
			mSearchedTeamList = null;
		} else {
			// Both the search text and each team name are lowercased, so "ind" matches "India XI".
			mSearchText = mSearchText.toLowerCase();
			// A copy is filtered so removals leave the full list untouched; this needs a list to
			// be set and every team name to be non-null.
			mSearchedTeamList = new ArrayList<Team>(mTeamList);
			Iterator<Team> iterator = mSearchedTeamList.iterator();
			while (iterator.hasNext()) {
				Team team = iterator.next();
				String teamNameLower = team.getTeamName().toLowerCase();
				if (!teamNameLower.contains(mSearchText)) {
					iterator.remove();
				}
			}
		}
		Log.d("renroto", "setSearchText: filtered teams: " + mSearchedTeamList);
		// The redraw uses the new list, while the selected position still points at an index, not
		// at a team.
		notifyDataSetChanged();
	}
}
