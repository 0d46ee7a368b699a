package in.renroto.scorekeeper.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.enums.BallType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A flat list of sections. Each section is a header row followed by its adapter's rows.
 */
public class SeparatedListAdapter extends BaseAdapter {
	
	/**
	 * LinkedHashMap keeps sections in the order they were added. Flat positions depend on that
	 * order, and the header list is filled in the same order, so a section's index also indexes
	 * its header.
	 */
	public final Map<String,Adapter> sections = new LinkedHashMap<String,Adapter>();
	public final HeaderAdapter headers;
	public final static int TYPE_SECTION_HEADER = 0;
	public final static int HEADERTYPE_PARTNERSHIPS = 1;
	public final static int HEADERTYPE_BATSMEN = 2;
	public final static int HEADERTYPE_BOWLERS = 3;
	/* Stats for Extras */
	private int mTotalExtras;
	private int wides;
	private int nos;
	private int byes;
	private int legbyes;
	private int mPenaltyNoRuns = 1;
	private int mPenaltyWideRuns = 1;

	public SeparatedListAdapter(Context context) {
		headers = new HeaderAdapter(context);
	}
	
	/**
	 * initializes with extras value
	 * @param extras
	 * @param wides
	 * @param nos
	 * @param byes
	 * @param legbyes
	 */
	public void setExtras(int extras, int wides, int nos, int byes, int legbyes) {
		/* a negative break-up value is shown as '-' */
		this.mTotalExtras = extras;
		this.wides = wides;
		this.nos = nos;
		this.byes = byes;
		this.legbyes = legbyes;
		notifyDataSetChanged();
	}

	
	public void setPenaltyRunsForWideAndNoBall(int penaltyNoRuns, int penaltyWideRuns) {
		this.mPenaltyNoRuns = penaltyNoRuns;
		this.mPenaltyWideRuns = penaltyWideRuns;
	}
	
	/**
	 * updates extras value based on the type of the ball
	 * @param extras
	 * @param ballType
	 * @param runs
	 */
	public void updateExtras(int extras, BallType ballType, int runs) {
		this.mTotalExtras = extras;
		switch (ballType) {
		case BALLTYPE_BYE:
			byes = byes + runs;
			break;
		case BALLTYPE_LEGBYE:
			legbyes += runs;
			break;
		case BALLTYPE_WIDE:
			// Only the first penalty run counts toward wides. For example, runs 3 with a wide
			// penalty of 2 adds 2, and with a penalty of 1 it adds 3.
			wides = wides + runs - (mPenaltyWideRuns - 1);
			break;
		case BALLTYPE_NOBALL:
			// A no-ball counts once, whatever the runs.
			nos++;
			break;
		case BALLTYPE_NOBALL_BYE:
			nos++;
			// The no-ball penalty runs are taken as the no-ball itself. For example, runs 3 with a
			// penalty of 1 adds 1 no-ball and 2 byes.
			byes += runs - mPenaltyNoRuns;
			break;
		case BALLTYPE_NOBALL_LEGBYE:
			nos++;
			legbyes += runs - mPenaltyNoRuns;
			break;
		default:
			// do nothing
		}
		// A valid ball does not change the break-up, so no redraw is needed. Otherwise the list
		// is notified so the headers are redrawn.
		if (ballType != BallType.BALLTYPE_VALID) {
			notifyDataSetChanged();
		}
	}
	
	/**
	 * A repeated section name adds a second header but replaces the earlier adapter in the map.
	 */
	public void addSection(String section, int headerType, Adapter adapter) {
		this.headers.add(section, headerType);
		this.sections.put(section, adapter);
	}
	
	/**
	 * Example with sections of 2 and 3 items: 0 is header A, 1-2 are A's items, 3 is header B, and
	 * 4-6 are B's items. Position 4 returns B's item 0. Past the end, the result is null.
	 */
	public Object getItem(int position) {
		for(Object section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;
			
			// check if position inside this section
			if(position == 0) return section;
			if(position < size) return adapter.getItem(position - 1);
			
			// otherwise jump into next section
			
			position -= size;
		}
		return null;
	}

	public int getCount() {
		// total together all sections, plus one for each section header
		int total = 0;
		for(Adapter adapter : this.sections.values())
			total += adapter.getCount() + 1;
		return total;
	}
	
	@Override
	public int getViewTypeCount() {
		// assume that headers count as one, then total all sections
		int total = 1;
		for(Adapter adapter : this.sections.values())
			total += adapter.getViewTypeCount();
		return total;
	}

	@Override
	public int getItemViewType(int position) {
		// Types start at 1 because 0 is the header type. For example, with sections of 1 and 2
		// view types, the first section uses 1 and the second uses 2-3.
		int type = 1;
		for(Object section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;
			
			// check if position inside this section
			if(position == 0) return TYPE_SECTION_HEADER;
			if(position < size) return type + adapter.getItemViewType(position - 1);
			
			// otherwise jump into next section
			
			position -= size;
			type += adapter.getViewTypeCount();
		}
		// -1 for a position past the end.
		return -1;
	}
	
	public boolean areAllItemsSelectable() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows cannot be clicked or selected.
		return (getItemViewType(position) != TYPE_SECTION_HEADER);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int sectionnum = 0;
		for(Object section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;
			
			// check if position inside this section
			if(position == 0) return headers.getView(sectionnum, convertView, parent);
			if(position < size) return adapter.getView(position - 1, convertView, parent);
			
			// otherwise jump into next section
			
			position -= size;
			sectionnum++;
		}
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	
	/**
	 * Builds the header rows. The header type decides whether the stats container is shown.
	 */
	private class HeaderAdapter extends BaseAdapter {
		LayoutInflater mLayoutInflator;
		List<HeaderTypePair> mList = new ArrayList<HeaderTypePair>();
		private final class HeaderTypePair {
			String header;
			int type;
			public HeaderTypePair(String name, int type) {
				this.header = name;
				this.type = type;
			}
		}
		public HeaderAdapter(Context context) {
			// The context must be an Activity.
			mLayoutInflator = ((Activity)context).getLayoutInflater();
		}
		public void add(String name, int type) {
			mList.add(new HeaderTypePair(name, type));
		}
		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = mLayoutInflator.inflate(R.layout.inningssummary_listview_sectionheader, null);
			}
			TextView tv = (TextView) view.findViewById(R.id.inningssummary_sectionheader_teamname);
			HeaderTypePair pair = mList.get(position);
			tv.setText(pair.header);
			if (pair.type == HEADERTYPE_PARTNERSHIPS) {
				view.findViewById(R.id.inningssummary_sectionheader_headerStatsContainer).setVisibility(View.GONE);
			} else if (pair.type == HEADERTYPE_BATSMEN) {
				view.findViewById(R.id.inningssummary_sectionheader_headerStatsContainer).setVisibility(View.VISIBLE);
				tv = (TextView) view.findViewById(R.id.inningssummary_sectionheader_Extras);
				StringBuilder sb = new StringBuilder();
				// For example, "10 (w=5, n=2, b=-, lb=3)" when byes is negative.
				sb.append(mTotalExtras).append(" (");
				sb.append("w=").append((wides < 0) ? "-" : wides).append(", ");
				sb.append("n=").append((nos < 0) ? "-" : nos).append(", ");
				sb.append("b=").append((byes < 0) ? "-" : byes).append(", ");
				sb.append("lb=").append((legbyes < 0) ? "-" : legbyes).append(")");
				tv.setText(sb.toString());
			} else if (pair.type == HEADERTYPE_BOWLERS) {
				view.findViewById(R.id.inningssummary_sectionheader_headerStatsContainer).setVisibility(View.GONE);
			}
			return view;
		}
	}
}
