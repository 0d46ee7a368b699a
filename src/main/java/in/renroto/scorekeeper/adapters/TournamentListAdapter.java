/*
 * Feeds tournaments to an Android list view and can narrow them with a search filter. setList
 * installs the full list, and setSearchText builds a filtered copy from it. getCount and getItem
 * serve from the filtered copy whenever a search text is set, otherwise from the full list, and
 * getView and getItemId go through getItem, so positions always refer to the list currently shown.
 * Each change calls notifyDataSetChanged so the view re-queries.
 */
package in.renroto.scorekeeper.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.classes.Tournament;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TournamentListAdapter extends BaseAdapter {
	/**
	 * Holds the caller's list reference as given, not a copy, so later edits by the caller show
	 * through when no search is active.
	 */
	private List<Tournament> mTournamentsList = new ArrayList<>();
	/**
	 * Snapshot of matches taken when setSearchText ran; it is null whenever no search is active.
	 */
	private List<Tournament> mSearchedTournamentsList;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Stored lowercased, or null for no search; getCount and getItem use TextUtils.isEmpty on it
	 * to pick which list to read.
	 */
	private String mSearchText;

	public TournamentListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	public void setList(List<Tournament> tournamentsList) {
		// Installing a new list also drops any search, because the old filtered copy was built
		// from the previous list.
		mTournamentsList = tournamentsList;
		mSearchText = null;
		mSearchedTournamentsList = null;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (TextUtils.isEmpty(mSearchText))
			return mTournamentsList != null ? mTournamentsList.size() : 0;
		else
			return mSearchedTournamentsList != null ? mSearchedTournamentsList
					.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		if (TextUtils.isEmpty(mSearchText))
			return mTournamentsList != null ? mTournamentsList.get(position)
					: null;
		else
			return mSearchedTournamentsList != null ? mSearchedTournamentsList
					.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Use the list currently shown, which may be the filtered one
		return ((Tournament) getItem(position)).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when the list view supplies one and inflates a new row only when
		// it does not.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.tournamentlist_row, null);
		}
		// The row label is "(serverId) name", for example "(42) Summer Cup".
		Tournament t = (Tournament) getItem(position);
		((TextView) convertView.findViewById(R.id.tournamentlistrow_name))
				.setText("("+t.getServerId()+") "+t.getName());
		return convertView;
	}
	
	/**
	 * Rebuilds the filtered copy from the current full list; a null or empty search clears
	 * filtering and shows the full list again.
	 */
	public void setSearchText(String search) {
		mSearchText = search;
		Log.d("renroto","TeamListAdapter: setSearchText: "+mSearchText);
		if (TextUtils.isEmpty(search)) {
			mSearchText = null;
			mSearchedTournamentsList = null;
		} else {
			// Lowercasing here makes the name match case-insensitive; server ids are decimal
			// digits, so case does not affect them.
			mSearchText = mSearchText.toLowerCase();
			// Filters a copy so the full list stays intact; edits made to the full list later are
			// not reflected until this method or setList runs again.
			mSearchedTournamentsList = new ArrayList<Tournament>(mTournamentsList);
			Iterator<Tournament> iterator = mSearchedTournamentsList.iterator();
			// A tournament is kept if either its lowercased name or its server id as text contains
			// the search, for example "12" keeps server ids 12, 112 and 1203.
			while (iterator.hasNext()) {
				// Get tournament
				Tournament tournament = iterator.next();

				// Check if tournament name or server id doesn't contain search
				// text here:
				if (!tournament.getName().toLowerCase().contains(mSearchText)
						&& !(""+tournament.getServerId()).contains(mSearchText)) {
					// Call on iterator's remove method
					iterator.remove();
				}
			}
		}
		Log.d("renroto","setSearchText: filtered teams: "+mSearchedTournamentsList);
		notifyDataSetChanged();
	}

}
