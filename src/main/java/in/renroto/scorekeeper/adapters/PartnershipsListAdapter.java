/*
 * Lists an innings' partnerships, one row each, showing the partnership's toString text. The
 * caller supplies the list with setPartnerships and then feeds each delivery to updateScore, which
 * always updates the last partnership in the list and refreshes the rows.
 */
package in.renroto.scorekeeper.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.classes.Partnership;
import in.renroto.scorekeeper.ui.views.LatoTextView;

import java.util.List;

public class PartnershipsListAdapter extends BaseAdapter {
	
	Context mContext;
	LayoutInflater inflater;
	List<Partnership> mPartnerships;

	public PartnershipsListAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}
	
	public void setPartnerships(List<Partnership> partnerships) {
		// Keeps the caller's list itself, so changes made by updateScore are also seen by the
		// caller.
		mPartnerships = partnerships;
		notifyDataSetChanged();
	}
	
	/**
	 * The list must be set and non-empty, or the get call throws. A ball is counted only when
	 * isBall is true, but runs are always added. For example, updateScore(false, 1) adds one run
	 * with no ball.
	 */
	public void updateScore(boolean isBall, int runs) {
		if (isBall) {
			mPartnerships.get(mPartnerships.size()-1).incrementBall();
		}
		mPartnerships.get(mPartnerships.size()-1).incrementRuns(runs);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		if (mPartnerships == null) {
			return 0;
		}
		return mPartnerships.size();
	}

	@Override
	public Object getItem(int pos) {
		if (mPartnerships == null) {
			return null;
		}
		return mPartnerships.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup viewGroup) {
		View view = convertView;
		// A recycled row is reused and only its summary text is replaced.
		if(view == null) {
			view = inflater.inflate(R.layout.partnership_row, null);
		}
		
		LatoTextView textView = (LatoTextView)view.findViewById(R.id.partnershiprow_summary);
		textView.setText(mPartnerships.get(pos).toString());
		
		return view;
	}
}
