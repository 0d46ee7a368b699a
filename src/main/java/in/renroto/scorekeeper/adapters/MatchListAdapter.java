/*
 * Backs a list of cricket matches in which each row shows the day of the month, the two team
 * names, per-team score summaries, a status line, the tournament name and a match-type label.
 * Callers hand over matches through setMatchList or removeMatch, and each change refreshes the
 * list through notifyDataSetChanged. For every row, getView reuses a ViewHolder, first resets all
 * texts and colours, and then fills scores according to the match status. Tournaments are looked
 * up in the data source by server id and kept in a map, so each one found is queried only once for
 * the life of the adapter.
 */
package in.renroto.scorekeeper.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.classes.TestMatch;
import in.renroto.scorekeeper.classes.Tournament;
import in.renroto.scorekeeper.enums.MatchStatus;
import in.renroto.scorekeeper.ui.views.LatoTextView;
import in.renroto.scorekeeper.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MatchListAdapter extends BaseAdapter {
	
	public static final int MATCH_LIST_TYPE_NORMAL = 1;
	public static final int MATCH_LIST_TYPE_LIVE = 2;
	
	private Context mActivity;
	//List of all matches
	private List<Match> mMatchList = new ArrayList<Match>();
    /**
     * Cache of tournaments keyed by server id, filled lazily by getTournament; ids with no
     * matching tournament are never stored.
     */
    private Map<Long, Tournament> tournamentIdTournamentMap;
    
    private int mMatchListType;
    private RenrotoDataSource mDataSource;

    
    /**
     * Row colours are resolved once in the constructor so getView can reuse the same int values
     * for every row.
     */
    int normalColor, lostColor, odiColor, testColor, mockOdiColor, mockTestColor;
	
    public MatchListAdapter(Context context, int matchListType) {
        mActivity = context;
        normalColor = mActivity.getResources().getColor(R.color.matchlist_row_normal);
        lostColor =  mActivity.getResources().getColor(R.color.matchlist_row_lost);
        odiColor = mActivity.getResources().getColor(R.color.matchlist_row_odi);
        testColor = mActivity.getResources().getColor(R.color.matchlist_row_test);
        mockOdiColor = mActivity.getResources().getColor(R.color.matchlist_row_mock_odi);
        mockTestColor = mActivity.getResources().getColor(R.color.matchlist_row_mock_test);
        
        mMatchListType = matchListType;
        tournamentIdTournamentMap = new HashMap<Long, Tournament>();
        mDataSource = new RenrotoDataSource(mActivity);
    }
    
    /**
     * Copies the given matches into the adapter's own list rather than keeping the caller's list;
     * a null argument leaves the list empty.
     */
    public void setMatchList(List<Match> matchList) {
    	mMatchList.clear();
    	if(matchList != null) {
    		mMatchList.addAll(matchList);
    	}
    	notifyDataSetChanged();
    }
    
    public void removeMatch(Match match) {
        // List.remove drops the first element equal to the argument; if none matches, the list is
        // unchanged but the view is still refreshed.
        mMatchList.remove(match);
        notifyDataSetChanged();
    }
    
    /**
     * Checks the cache first, then queries with the selection "server_id=<id>" and keeps only the
     * first result. On a miss it returns null and caches nothing, so the next call for that id
     * queries again.
     */
    private Tournament getTournament(long tournamentServerId) {
    	Tournament tournament = tournamentIdTournamentMap.get(tournamentServerId);
    	if (tournament == null) {
    		List<Tournament> tournaments = mDataSource.getTournamentsWithSelection("server_id=" + tournamentServerId, null);
    		if (tournaments != null && tournaments.size() > 0) {
    			tournament = tournaments.get(0);
    	    	tournamentIdTournamentMap.put(tournamentServerId, tournament);
    		}
    	}
    	return tournament;
    }

	@Override
	public int getCount() {
		if(mMatchList == null){
			return 0;
		}else{
			return mMatchList.size();
		}
	}

	@Override
	public long getItemId(int i) {
		// Every row reports id 0, so views cannot tell rows apart by item id.
		return 0;
	}

	@Override
	public Match getItem(int position) {
		if(mMatchList != null) {
			return mMatchList.get(position);
		}
		return null;
	}

	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final Match match = getItem(position);
        if (match == null) {
            return null;
        }
        MatchStatus matchStatus = match.getMatchStatus();
        View row = convertView;
        ViewHolder holder;
        // A recycled row already carries its ViewHolder as its tag, so findViewById runs only when
        // a row is first inflated.
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(mActivity);
            row = inflater.inflate(R.layout.matchlist_row, null);
            holder = new ViewHolder(row);
            row.setTag(holder);
        } else {
        	holder = (ViewHolder)row.getTag();
        }
        
        // Even and odd positions alternate between two selector drawables, so positions 0 and 2
        // get selector1 and position 1 gets selector2.
        if(position%2==0)
        	row.setBackgroundResource(R.drawable.matchlistitem_selector1);
        else
        	row.setBackgroundResource(R.drawable.matchlistitem_selector2);
        
        boolean isTeamAatBat = false, isTeamBatBat = false;
        
        // A batting side is marked only while a match is in progress. If the batting team is the
        // same object as team A, team A is flagged; otherwise team B is, which also covers a null
        // batting team.
        if(match.getMatchStatus() != MatchStatus.MATCHSTATUS_UNPLAYED && match.getMatchStatus() != MatchStatus.MATCHSTATUS_OVER) {
        	if(match.getBattingTeam() == match.getTeamA()) {
        		isTeamAatBat = true;
        	}else {
        		isTeamBatBat = true;
        	}
        }
        
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(match.getStartTime());
        
        // Only the day of the month is taken from the start time and passed to Utils for display.
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        

        holder.dateView.setText(Utils.getVerbalStringForNumber(day));
        // The live team object's name is preferred, with "*" after the side at bat; if there is no
        // team object, the stored name is shown without the marker.
        holder.teamANameView.setText(match.getTeamA() == null?match.getTeamAName():(match.getTeamA().getTeamName() + (isTeamAatBat?"*":"")));
        // Colours and summaries are reset on every call because the row may be recycled; without
        // this, a loser's colour or an old score from another match would carry over.
        holder.teamANameView.setTextColor(normalColor);
        holder.teamARunSummaryView.setText("");
        holder.teamARunSummaryView.setTextColor(normalColor);
        holder.teamBNameView.setText(match.getTeamB() == null?match.getTeamBName():(match.getTeamB().getTeamName() + (isTeamBatBat?"*":"")));
        holder.teamBNameView.setTextColor(normalColor);
        holder.teamBRunSummaryView.setText("");
        holder.teamBRunSummaryView.setTextColor(normalColor);
        holder.longStatusLatoTextView.setText("");
        Tournament tournament = getTournament(match.getTournamentServerId());
        // The tournament line is hidden when there is no match for the server id, and shown again
        // on recycled rows when there is one.
        if (tournament == null) {
        	holder.tournamentNameTextView.setVisibility(View.GONE);
        } else {
        	holder.tournamentNameTextView.setVisibility(View.VISIBLE);
        	holder.tournamentNameTextView.setText(tournament.getName());
        }
        
        switch(matchStatus) {
        case MATCHSTATUS_OVER :
            holder.longStatusLatoTextView.setText(Utils.getOneLineSummary(match, mActivity, true));
            // A finished match greys out the losing side's name and score; any other result leaves
            // both sides in the normal colour.
            switch(match.getMatchResult()) {
            case MATCHRESULT_TEAM_A_WIN :
            	holder.teamBNameView.setTextColor(mActivity.getResources().getColor(R.color.matchlist_row_lost));
            	holder.teamBRunSummaryView.setTextColor(lostColor);
            	break;
            case MATCHRESULT_TEAM_B_WIN :
            	holder.teamANameView.setTextColor(lostColor);
            	holder.teamARunSummaryView.setTextColor(lostColor);
            	break;
            }
            
            // Type 0 shows one "runs/wickets" per side. Any other type must be a TestMatch or the
            // cast throws; it shows both innings, e.g. first innings 120 for 4 and second 200 for
            // 10 gives "120/4, 200/10".
            if (match.getMatchType() == 0) { //ODI
            	holder.teamARunSummaryView.setText(match.getTeamAScore() + "/" + match.getTeamAWicketsDown());
            	holder.teamBRunSummaryView.setText(match.getTeamBScore() + "/" + match.getTeamBWicketsDown());
            } else {						 //Test
            	TestMatch testMatch = (TestMatch)match;
                holder.teamARunSummaryView.setText(testMatch.getTeamAScore(1) + "/" + testMatch.getTeamAWicketsDown(1) + ", " +
                		                           testMatch.getTeamAScore(2) + "/" + testMatch.getTeamAWicketsDown(2));
                holder.teamBRunSummaryView.setText(testMatch.getTeamBScore(1) + "/" + testMatch.getTeamBWicketsDown(1) + ", " +
						                           testMatch.getTeamBScore(2) + "/" + testMatch.getTeamBWicketsDown(2));
            }
        	break;
        	
        case MATCHSTATUS_INNINGS_1 :
        	holder.longStatusLatoTextView.setText("innings 1 in progress...");
        	// During the first innings, only the batting side gets a score and the other side's
        	// summary stays empty.
        	if(isTeamAatBat) {
        		holder.teamARunSummaryView.setText(match.getFirstInningsScore() + "/" + match.getFirstInningsWickets());
        	} else {
        		holder.teamBRunSummaryView.setText(match.getFirstInningsScore() + "/" + match.getFirstInningsWickets());
        	}
            break;
        case MATCHSTATUS_INNINGS_1_COMPLETE : 
            holder.longStatusLatoTextView.setText("innings 1 complete.");
            if(isTeamAatBat) {
        		holder.teamARunSummaryView.setText(match.getFirstInningsScore() + "/" + match.getFirstInningsWickets());
        	} else {
        		holder.teamBRunSummaryView.setText(match.getFirstInningsScore() + "/" + match.getFirstInningsWickets());
        	}
            break;
        case MATCHSTATUS_INNINGS_2 :
            holder.longStatusLatoTextView.setText("innings 2 in progress...");
            // In the second innings, the batting side shows the second-innings figures and the
            // other side shows the first-innings figures.
            if(isTeamAatBat) {
        		holder.teamARunSummaryView.setText(match.getSecondInningsScore() + "/" + match.getSecondInningsWickets());
        		holder.teamBRunSummaryView.setText(match.getFirstInningsScore() + "/" + match.getFirstInningsWickets());
        	} else {
        		holder.teamARunSummaryView.setText(match.getFirstInningsScore() + "/" + match.getFirstInningsWickets());
        		holder.teamBRunSummaryView.setText(match.getSecondInningsScore() + "/" + match.getSecondInningsWickets());
        	}
            break;
        case MATCHSTATUS_INNINGS_2_COMPLETE : 
            holder.longStatusLatoTextView.setText("innings 2 complete.");
            // This status assumes a TestMatch; each side shows only its first-innings score.
            TestMatch testMatch = (TestMatch)match;
            holder.teamARunSummaryView.setText(testMatch.getTeamAScore(1) + "/" + testMatch.getTeamAWicketsDown(1));
            holder.teamBRunSummaryView.setText(testMatch.getTeamBScore(1) + "/" + testMatch.getTeamBWicketsDown(1));
            break;
        case MATCHSTATUS_INNINGS_3 : 
            holder.longStatusLatoTextView.setText("innings 3 in progress...");
            // In the third innings, only the side now batting gets its second-innings score
            // appended after its first. For example, if team A bats, A shows "150/10, 80/3" while
            // B shows only its first innings.
            boolean isAbatting = (match.getTeamA() == match.getBattingTeam());
            testMatch = (TestMatch)match; 
            holder.teamARunSummaryView.setText(testMatch.getTeamAScore(1) + "/" + testMatch.getTeamAWicketsDown(1) + (isAbatting?", " + testMatch.getTeamAScore(2) + "/" + testMatch.getTeamAWicketsDown(2):""));
            holder.teamBRunSummaryView.setText(testMatch.getTeamBScore(1) + "/" + testMatch.getTeamBWicketsDown(1) + (!isAbatting?", " + testMatch.getTeamBScore(2) + "/" + testMatch.getTeamBWicketsDown(2):""));
            break;
        case MATCHSTATUS_INNINGS_3_COMPLETE : 
            holder.longStatusLatoTextView.setText("innings 3 complete.");
            isAbatting = (match.getTeamA() == match.getBattingTeam());
            testMatch = (TestMatch)match; 
            holder.teamARunSummaryView.setText(testMatch.getTeamAScore(1) + "/" + testMatch.getTeamAWicketsDown(1) + (isAbatting?", " + testMatch.getTeamAScore(2) + "/" + testMatch.getTeamAWicketsDown(2):""));
            holder.teamBRunSummaryView.setText(testMatch.getTeamBScore(1) + "/" + testMatch.getTeamBWicketsDown(1) + (!isAbatting?", " + testMatch.getTeamBScore(2) + "/" + testMatch.getTeamBWicketsDown(2):""));
            break;
        case MATCHSTATUS_INNINGS_4 :
            holder.longStatusLatoTextView.setText("innings 4 in progress...");
            // By the fourth innings both sides have batted twice, so each shows both innings'
            // scores.
            testMatch = (TestMatch)match;
            holder.teamARunSummaryView.setText(testMatch.getTeamAScore(1) + "/" + testMatch.getTeamAWicketsDown(1) + ", " +
         		                           	   testMatch.getTeamAScore(2) + "/" + testMatch.getTeamAWicketsDown(2));
            holder.teamBRunSummaryView.setText(testMatch.getTeamBScore(1) + "/" + testMatch.getTeamBWicketsDown(1) + ", " +
					                           testMatch.getTeamBScore(2) + "/" + testMatch.getTeamBWicketsDown(2));
            break;
        default :
        	break;
        }

        
        //Display one word status
        holder.oneWordStatusView.setText(match.getMatchStatus().toString());
        // Type 0 with isMock 1 uses mockOdiColor and with any other isMock uses odiColor. Other
        // types use mockTestColor or testColor in the same way.
        holder.matchTypeView.setBackgroundColor(match.getMatchType()==0?(match.getIsMock() == 1?mockOdiColor:odiColor):(match.getIsMock() == 1?mockTestColor:testColor));
        //Add Match Type Text
        if(match.getMatchType()==0) { //ODI
        	if (match.getIsMock() == 1) {
	        	holder.matchTypeView.setVisibility(View.VISIBLE);
	        	holder.matchTypeView.setText("sample");
        	} else {
        		holder.matchTypeView.setVisibility(View.GONE);
        	}
        } else { //Test 
        	if (match.getIsMock() == 1) { //Mock test
        		holder.matchTypeView.setVisibility(View.VISIBLE);
        		holder.matchTypeView.setText("sample Test");
        	} else { //Real test
        		holder.matchTypeView.setVisibility(View.VISIBLE);
        		holder.matchTypeView.setText("Test");
        	}
        }
        
        // A tap on the share view is turned into an item click on the ListView, passing the share
        // view as the clicked view. The parent must be a ListView, or the cast throws.
        holder.shareTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View clickedView) {
				((ListView)parent).performItemClick(clickedView, position, 0);
			}
		});
        
        return row;
	}
	
	/**
	 * Holds the row's child views so they are looked up once per inflated row. Most of the lookups
	 * are cast to LatoTextView, so the layout must use that class for those ids.
	 */
	private class ViewHolder {
		TextView dateView;
		TextView teamANameView;
		TextView teamARunSummaryView;
		TextView teamBNameView;
		TextView teamBRunSummaryView;
		TextView longStatusLatoTextView;
		TextView oneWordStatusView;
		TextView matchTypeView;
		TextView tournamentNameTextView;
		TextView shareTextView;
		
		public ViewHolder(View row) {
			dateView = (LatoTextView)row.findViewById(R.id.matchlist_row_date_LatoTextView);
			teamANameView = (LatoTextView)row.findViewById(R.id.matchlist_row_TeamA_LatoTextView); 
			teamARunSummaryView = (LatoTextView)row.findViewById(R.id.matchlist_row_TeamARunSummary_LatoTextView);
			teamBNameView = (LatoTextView)row.findViewById(R.id.matchlist_row_TeamB_LatoTextView);
			teamBRunSummaryView = (LatoTextView)row.findViewById(R.id.matchlist_row_TeamBRunSummary_LatoTextView);
			longStatusLatoTextView = (LatoTextView)row.findViewById(R.id.matchlist_row_wonBy_LatoTextView);
			oneWordStatusView = (LatoTextView)row.findViewById(R.id.matchlist_row_onewordStatus);
			matchTypeView = (LatoTextView)row.findViewById(R.id.matchlist_row_matchtype);
			tournamentNameTextView = (TextView)row.findViewById(R.id.matchlist_row_tournament_name);
			shareTextView = (TextView)row.findViewById(R.id.matchlist_row_share);
		}
	}
}
