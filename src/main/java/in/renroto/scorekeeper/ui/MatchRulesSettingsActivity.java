/*
 * Shows the rules of one match as a list and lets the user change four of them through dialogs.
 * onCreate reads matchType and matchId from the launching intent, loads the match and its rule map
 * from RenrotoDataSource, and fills the list through MatchRulesAdapter, which holds the same
 * SparseIntArray. Each dialog's OK handler does the same steps in order. It saves the value, puts
 * it into that shared map, calls notifyDataSetChanged so the row text changes, and sets RESULT_OK
 * so the caller can see something changed.
 */
package in.renroto.scorekeeper.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.enums.MatchRule;
import in.renroto.scorekeeper.utils.Utils;

public class MatchRulesSettingsActivity extends Activity{

	private long mMatchId;
	private int mMatchType;
	private RenrotoDataSource mDataSource;
	private MatchRulesAdapter mAdapter;
	private ListView mListView;
	/**
	 * Rule values keyed by MatchRule.toInt(). mAdapter holds this same instance, so a put here is
	 * what the list shows after notifyDataSetChanged.
	 */
	private SparseIntArray mRules;
	private Match mMatch;
	/**
	 * Holds the wide-penalty choice between the radio tap and OK; it is reloaded from mRules each
	 * time the dialog opens.
	 */
	private int mPenaltyWideRuns = 1;
	private int mPenaltyNoRuns = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LinearLayout topLayout = new LinearLayout(this);
		topLayout.setOrientation(LinearLayout.VERTICAL);
		
		mListView = new ListView(this);
		mListView.setDrawingCacheEnabled(true);
		mListView.setDrawingCacheBackgroundColor(0);
		
		mDataSource = new RenrotoDataSource(this);
		mMatchType = getIntent().getIntExtra("matchType", 0);
		// -1 is the default when the intent has no matchId, and the activity closes at once since
		// there is no match to edit.
		mMatchId = getIntent().getLongExtra("matchId", -1);
		
		if (mMatchId == -1) {
			finish();
			return;
		}
		
		// Type 0 loads a regular match and any other value a test match; mMatch is read only by
		// the max-overs dialog, and only when the type is 0.
		if (mMatchType == 0) {
			mMatch = mDataSource.getMatchWithId(mMatchId);
		} else {
			mMatch = mDataSource.getTestMatchWithId(mMatchId);
		}
		
		mRules = mDataSource.getMatchRules(mMatchType, mMatchId);
		mAdapter = new MatchRulesAdapter(this,mRules);
		mListView.setAdapter(mAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// getView tags each row with its MatchRule, so the clicked rule comes from the
				// view, not the position; a rule not named in this switch opens nothing.
				MatchRule selectedRule = (MatchRule) view.getTag();
				
				switch(selectedRule) {
					case MATCHRULE_NUM_BATSMEN:
						showNumberOfBatsmenSettingDialog();
						break;
					case MATCHRULE_WARN_BOWLER_MAX_OVERS:
						showWarnBowlerMaxOversSettingDialog();
						break;
					case MATCHRULE_PENALTY_FOR_WIDE:
						showPenaltyForWideSettingDialog();
						break;
					case MATCHRULE_PENALTY_FOR_NO:
						showPenaltyForNoSettingDialog();
						break;
					
				}
				
			}
		});
		
		// Zero height with weight 6 makes the list fill whatever space the back button, which
		// wraps its content with weight 0, leaves over.
		topLayout.addView(mListView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 6));
		
		Button backButton = new Button(this);
		backButton.setText(R.string.back);
		backButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		topLayout.addView(backButton, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0));
		
		setContentView(topLayout);
		
	}
	
	private void showNumberOfBatsmenSettingDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(MatchRule.MATCHRULE_NUM_BATSMEN.toString());
		
		final ListView numBatsmenListView = new ListView(this);
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1,
				getResources().getStringArray(R.array.match_settings_numbatsmen_entries));
		numBatsmenListView.setAdapter(adapter);
		numBatsmenListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		builder.setView(numBatsmenListView);
		
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (numBatsmenListView.getCheckedItemPosition() == ListView.INVALID_POSITION) return;
				// Position 0 stands for two batsmen, so position n stores n + 2; for example the
				// third entry stores 4. With no entry checked the rule is left unchanged.
				int selectedNumBatsmen = numBatsmenListView.getCheckedItemPosition() + 2;
				mDataSource.persistMatchRule(mMatchType, mMatchId, 
						MatchRule.MATCHRULE_NUM_BATSMEN, selectedNumBatsmen);
				mRules.put(MatchRule.MATCHRULE_NUM_BATSMEN.toInt(), selectedNumBatsmen);
				mAdapter.notifyDataSetChanged();
				Log.d("renroto", "MatchRulesSettingsActivity: about to set RESULT_OK");
				// The result is set only on OK, so closing every dialog with Cancel leaves the
				// default result.
				setResult(RESULT_OK);
			}
		});
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.show();
	}
	
	private void showWarnBowlerMaxOversSettingDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(MatchRule.MATCHRULE_WARN_BOWLER_MAX_OVERS.toString());
		
		final ListView maxOversListView = new ListView(this);
		
		// Any non-zero match type offers 1 to 20 overs; a regular match offers up to its own
		// number of overs.
		int matchOvers = 20;
		if(mMatchType == 0) {
			matchOvers = mMatch.getNoOfOvers();
		}
		
		// Entry 0 is the unlimited choice, so position i means i overs; a 10-over match gives 11
		// entries.
		String maxOvers[] = new String[matchOvers + 1];
		maxOvers[0] = "Unlimited";
		for (int i=1;i<=matchOvers;i++) {
			maxOvers[i] = i + "";
		}
		
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1,
				maxOvers);
		maxOversListView.setAdapter(adapter);
		maxOversListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		builder.setView(maxOversListView);
		
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int selectedMaxOvers = maxOversListView.getCheckedItemPosition();
				if (selectedMaxOvers == ListView.INVALID_POSITION) return;
				// Unlimited is stored as Integer.MAX_VALUE, which the adapter shows as "No Limit".
				if (selectedMaxOvers == 0) selectedMaxOvers = Integer.MAX_VALUE;
				mDataSource.persistMatchRule(mMatchType, mMatchId, 
						MatchRule.MATCHRULE_WARN_BOWLER_MAX_OVERS, selectedMaxOvers);
				mRules.put(MatchRule.MATCHRULE_WARN_BOWLER_MAX_OVERS.toInt(), selectedMaxOvers);
				mAdapter.notifyDataSetChanged();
				setResult(RESULT_OK);
			}
		});
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.show();
	}
	
	private void showPenaltyForWideSettingDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(MatchRule.MATCHRULE_PENALTY_FOR_WIDE.toString());
		
		// Eleven choices labelled 1 to 11, so index i means i + 1 runs.
		CharSequence[] items = new CharSequence[11];
		
		for (int i=0;i<=10;i++) {
			items[i] = (i+1) + "";
		}
		
		// Preselects the stored value, or 1 when none is stored; a stored 3 checks index 2.
		mPenaltyWideRuns = mRules.get(MatchRule.MATCHRULE_PENALTY_FOR_WIDE.toInt(), 1);
		
		builder.setSingleChoiceItems(items, mPenaltyWideRuns - 1, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the field changes here; nothing is saved until OK, so Cancel drops the
				// choice.
				mPenaltyWideRuns = which+1;
			}
		});
		
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// If OK is pressed without tapping a choice, the preselected value is written back
				// unchanged.
				mDataSource.persistMatchRule(mMatchType, mMatchId, 
						MatchRule.MATCHRULE_PENALTY_FOR_WIDE, mPenaltyWideRuns);
				mRules.put(MatchRule.MATCHRULE_PENALTY_FOR_WIDE.toInt(), mPenaltyWideRuns);
				mAdapter.notifyDataSetChanged();
				setResult(RESULT_OK);
			}
		});
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.show();
	}
	
	private void showPenaltyForNoSettingDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(MatchRule.MATCHRULE_PENALTY_FOR_NO.toString());
		
		CharSequence[] items = new CharSequence[11];
		
		for (int i=0;i<=10;i++) {
			items[i] = (i+1) + "";
		}
		
		// Same scheme as the wide penalty: 1 run when unset, index = runs − 1.
		mPenaltyNoRuns = mRules.get(MatchRule.MATCHRULE_PENALTY_FOR_NO.toInt(), 1);
		
		builder.setSingleChoiceItems(items, mPenaltyNoRuns - 1, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mPenaltyNoRuns = which+1;
			}
		});
		
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				mDataSource.persistMatchRule(mMatchType, mMatchId, 
						MatchRule.MATCHRULE_PENALTY_FOR_NO, mPenaltyNoRuns);
				mRules.put(MatchRule.MATCHRULE_PENALTY_FOR_NO.toInt(), mPenaltyNoRuns);
				mAdapter.notifyDataSetChanged();
				setResult(RESULT_OK);
			}
		});
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.show();
	}
	
	/**
	 * Lists MatchRule.values() in enum order. Each row's text is built at bind time from the
	 * shared rule map, so a put plus notifyDataSetChanged is all it takes to show a new value.
	 */
	private static class MatchRulesAdapter extends BaseAdapter{

		private Context mContext;
		private SparseIntArray mRules;
		private AbsListView.LayoutParams params;
		private MatchRule[] items;
		
		public MatchRulesAdapter(Context ctx, SparseIntArray rules) {
			items = MatchRule.values();
			mRules = rules;
			mContext = ctx;
			// Every row gets the platform's preferred list item height.
			params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
					(int) Utils.getDefaultDimension(mContext, android.R.attr.listPreferredItemHeight));
		}
		
		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			if (position >= items.length) return null;
			
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			// Ids are not used; the click handler finds the rule through the row's tag.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView item;
			
			// A recycled row keeps the styles applied when it was created, so only tag and text
			// are set again.
			if (convertView == null) {
				item = new TextView(mContext);
				applyStyles(item);
			} else {
				item = (TextView)convertView;
			}
			item.setTag(items[position]);
			int settingValue = 0;
			
			// The two penalty rules count as 1 run when unset; the other rules count as 0.
			if (items[position] == MatchRule.MATCHRULE_PENALTY_FOR_WIDE) {
				settingValue = mRules.get(items[position].toInt(), 1);
			} else if (items[position] == MatchRule.MATCHRULE_PENALTY_FOR_NO) {
				settingValue = mRules.get(items[position].toInt(), 1);
			} else {
				settingValue = mRules.get(items[position].toInt(), 0);	
			}
			
			switch (items[position]) {
				case MATCHRULE_NUM_BATSMEN:
					// An unset batsmen count, 0, shows the rule name alone.
					item.setText(items[position].toString() + 
							((settingValue == 0)?"":" (" + settingValue + ")"));
					break;
				case MATCHRULE_WARN_BOWLER_MAX_OVERS:
					// Integer.MAX_VALUE, the stored form of unlimited, adds "No Limit" instead of
					// a number.
					item.setText(items[position].toString() + 
							((settingValue == Integer.MAX_VALUE)?"No Limit":" (" + settingValue + ")"));
					break;
				case MATCHRULE_PENALTY_FOR_WIDE:
					item.setText(items[position].toString() + " (" + settingValue + ")");
					break;
				case MATCHRULE_PENALTY_FOR_NO:
					item.setText(items[position].toString() + " (" + settingValue + ")");
			}
			
			return item;
		}
		
		private void applyStyles(View v) {
			TextView item = (TextView) v;
			item.setLayoutParams(params);
			item.setGravity(Gravity.CENTER_VERTICAL);
			item.setTextColor(Color.BLACK);
		}
		
	};

}
