/*
 * Shows the current match's summary in three tabs, one per batting side plus a graphs tab, inside
 * a parent OngoingMatchTabs activity that supplies the match and the over lists for up to four
 * innings. onCreate takes the match from the parent, copies the over lists, builds the tabs and
 * picks the opening tab from the match status. onResume copies the lists again and passes them
 * through the setters, which tell the graphs fragment to reload. When the match is over, a summary
 * dialog can lead to a share prompt guarded by a per-match fb_posted preference.
 */
package in.renroto.scorekeeper.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.classes.Over;
import in.renroto.scorekeeper.classes.TestMatch;
import in.renroto.scorekeeper.enums.MatchStatus;
import in.renroto.scorekeeper.interfaces.GraphsDataProvider;
import in.renroto.scorekeeper.interfaces.GraphsDataReceiver;
import in.renroto.scorekeeper.utils.Utils;

import java.util.List;

/**
 * Implements a {@link FragmentTabHost} to display the summary
 * of the ongoing match for each innings, plus a graphs tab
 */
public class SummaryFragmentActivity extends FragmentActivity
		implements GraphsDataProvider, GraphsDataReceiver, GraphsHostFragment.GraphLoadListener {
    
    /**
     * Request code for the login screen started by showFbLoginPrompt; onActivityResult ignores
     * results that carry any other code.
     */
    final static int NEW_ROW_INSERTION_BASE = 2;
    
    private static final String TAG = "renroto";
    
    private FragmentTabHost mTabHost;
    
    OngoingMatchTabs mParent;
    /**
     * Taken from the parent in onCreate; the other methods assume it is non-null, which onCreate
     * ensures by finishing early.
     */
    Match currentMatch = null;
    SharedPreferences matchPrefs;

    private ProgressDialog mProgressDialog;

    private List<Over> innings1Overs;
    private List<Over> innings2Overs;
    private List<Over> innings3Overs;
    private List<Over> innings4Overs;

    /**
     * Changed only through setUpToDate and read back by isUpToDate; nothing else in this class
     * sets it.
     */
    private boolean oversDataUpToDate;
    /**
     * Read and cleared in onActivityResult; while it is false, a login result starts nothing.
     */
    private boolean startFBShareActivity = false;
    private ImageButton cameraCaptureBtton;
    /**
     * Built on the first call to showCondensedMatchSummary and shown again on later calls, so its
     * text is not recomputed.
     */
    private AlertDialog condensedSummaryDialog;
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.summarytabs_fragmentactivity);
	
	// The parent must be an OngoingMatchTabs, or this cast throws.
	mParent = (OngoingMatchTabs) getParent();
	currentMatch = mParent.mCurrentMatch;
	
	// Calling finish() inside onCreate sends the activity straight to onDestroy, so onResume never
	// runs with a null match.
	if (currentMatch == null) {
	    Log.e(TAG, "OngoingMatchTabs: onCreate(): currentMatch is null, finish n return...");
	    finish();
	    return;
	}
	
	// Fills the four innings lists from the parent before any tab fragment is created.
	refreshData();
	
	// setup TabHost
	mTabHost = (FragmentTabHost) findViewById(R.id.summarytabs_tabhost);
	mTabHost.setup(this, getSupportFragmentManager(), R.id.summarytabs_realtabcontent);

	// Tab 0 gets which=1 and tab 1 gets which=2; the graphs tab, index 2, reuses b2.
	Bundle b1 = new Bundle();
	b1.putInt("which", 1);
	Bundle b2 = new Bundle();
	b2.putInt("which", 2);

	mTabHost.addTab(mTabHost.newTabSpec(SummaryInningsFragment.class.getSimpleName() + "1").setIndicator(Utils.getSubTabIndicator(this, currentMatch.getFirstInningsBattingTeamName())),
		SummaryInningsFragment.class, b1);
	mTabHost.addTab(mTabHost.newTabSpec(SummaryInningsFragment.class.getSimpleName() + "2").setIndicator(Utils.getSubTabIndicator(this, currentMatch.getSecondInningsBattingTeamName())),
		SummaryInningsFragment.class, b2);
	// The graphs tab's tag is the plain class name, which the setInnings methods use to find its
	// fragment.
	mTabHost.addTab(mTabHost.newTabSpec(GraphsHostFragment.class.getSimpleName()).setIndicator(Utils.getSubTabIndicator(this, R.string.summarytab_graphs_title)),
		GraphsHostFragment.class, b2);
	
	matchPrefs = getSharedPreferences(Utils.getPreferenceFileName(currentMatch), MODE_PRIVATE);
	
	// Runs after all tabs exist, because it selects tabs by index.
	initTabSelection();
	    
    }
    
    /**
     * If the parent is not a GraphsDataProvider, the fields keep their previous values, which
     * start as null.
     */
    private void refreshData() {
	if (mParent instanceof GraphsDataProvider) {
	    GraphsDataProvider provider = (GraphsDataProvider) mParent;
	    
	    innings1Overs = provider.getInnings1Overs();
	    innings2Overs = provider.getInnings2Overs();
	    innings3Overs = provider.getInnings3Overs();
	    innings4Overs = provider.getInnings4Overs();
	}
	
    }
    
	/**
	 * Picks the opening tab from the match status; a status not listed in the switch leaves the
	 * tab host's default.
	 */
	private void initTabSelection() {
	// In type 0 each side has one innings, so tab 0 is innings 1 and tab 1 is innings 2.
	if (currentMatch.getMatchType() == 0) {
	    switch (currentMatch.getMatchStatus()) {
	    case MATCHSTATUS_UNPLAYED:
	    case MATCHSTATUS_INNINGS_1:
	    case MATCHSTATUS_INNINGS_1_COMPLETE:
		mTabHost.setCurrentTab(0);
		break;
	    case MATCHSTATUS_OVER:
	    case MATCHSTATUS_INNINGS_2:
		mTabHost.setCurrentTab(1);
		break;
	    }
	} else {
	    // Any other type is cast to TestMatch, with tab 0 for the side that batted first and tab 1
	    // for the other.
	    switch (currentMatch.getMatchStatus()) {
	    case MATCHSTATUS_UNPLAYED:
	    case MATCHSTATUS_INNINGS_1:
	    case MATCHSTATUS_INNINGS_1_COMPLETE:
		mTabHost.setCurrentTab(0);
		break;
	    case MATCHSTATUS_INNINGS_2:
	    case MATCHSTATUS_INNINGS_2_COMPLETE:
		mTabHost.setCurrentTab(1);
		break;
	    case MATCHSTATUS_OVER:
	    case MATCHSTATUS_INNINGS_4:
		// With batting order A,B,A,B, the fourth-innings side equals the second (B), so tab 1
		// opens; with A,B,B,A it does not, so tab 0 opens.
		if (((TestMatch)currentMatch).getSecondInningsBattingTeam() == ((TestMatch)currentMatch).getFourthInningsBattingTeam()) {
		    mTabHost.setCurrentTab(1);
		} else {
		    mTabHost.setCurrentTab(0);
		}
		break;
	    case MATCHSTATUS_INNINGS_3:
	    case MATCHSTATUS_INNINGS_3_COMPLETE:
		// Order A,B,A opens tab 0; A,B,B, where the second side bats again, opens tab 1.
		if (((TestMatch)currentMatch).getFirstInningsBattingTeam() == ((TestMatch)currentMatch).getThirdInningsBattingTeam()) {
		    mTabHost.setCurrentTab(0);
		} else {
		    mTabHost.setCurrentTab(1);
		}
		break;
	    }
	}
    }

    @Override
    protected void onResume() {
	super.onResume();
	
	// Copies the lists again and passes them through the setters, so an open graphs fragment
	// reloads with the latest overs.
	refreshData();
	
	setInnings1Overs(innings1Overs);
	setInnings2Overs(innings2Overs);
	setInnings3Overs(innings3Overs);
	setInnings4Overs(innings4Overs);
	
	// Shown on every resume of a finished match; the cached dialog keeps it from being built
	// again.
	if (currentMatch.getMatchStatus() == MatchStatus.MATCHSTATUS_OVER)
	    showCondensedMatchSummary();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// Acts only on the login request code and only while a share is pending; the flag is cleared
	// first, so one result starts at most one share.
	if (requestCode == NEW_ROW_INSERTION_BASE) {
	    if (startFBShareActivity) {
		startFBShareActivity = false;
		if (RESULT_OK == resultCode) {
		    Intent i = new Intent(this, FBSharePager.class);
		    i.putExtra("match", currentMatch);
		    startActivity(i);
		}
	    }
	}
	super.onActivityResult(requestCode, resultCode, data);
    }
    
    /*
     * Overriding this method because:
     * 	- we don't want to do a finish when back button is pressed
     * 	- just switch the parent to tab 2
     */
    @Override
    public void onBackPressed() {
	mParent.switchToTab(2);
    }
    
    protected int getCurrentTab() {
	return mTabHost.getCurrentTab();
    }
    
    private void showCondensedMatchSummary() {
	
	if(condensedSummaryDialog != null) {
	    condensedSummaryDialog.show();
	    return;
	}
	
	AlertDialog.Builder alert;
	alert = new AlertDialog.Builder(this);
	alert.setTitle(R.string.BallbyBall_dialogMessage_MatchOver);
	
	final View contentView = getLayoutInflater().inflate(R.layout.condensed_summary_dialog_contents, null);
	alert.setView(contentView);
	
	((TextView) contentView.findViewById(R.id.condensedsummarydialog_onelinesummary_textview)).setText(Utils.getOneLineSummary(currentMatch, this, true));
	TextView innings1LineTextView = (TextView) contentView.findViewById(R.id.condensedsummarydialog_innings1_line_textview); 
	// Type 0 gets one innings per line; other types put two innings in each line, innings 1 and 2
	// here.
	if (currentMatch.getMatchType() == 0) {
	    innings1LineTextView.setText(Utils.getOneLineSummaryForInnings(this, currentMatch, 1));
	} else {
	    innings1LineTextView.setText(Utils.getOneLineSummaryForInnings(this, currentMatch, 1) + "\n" +
		    Utils.getOneLineSummaryForInnings(this, currentMatch, 2));
	} 
	TextView innings2LineTextView = (TextView) contentView.findViewById(R.id.condensedsummarydialog_innings2_line_textview); 
	if (currentMatch.getMatchType() == 0) {
	    innings2LineTextView.setText(Utils.getOneLineSummaryForInnings(this, currentMatch, 2));
	} else {
	    // For non-zero types the second line joins innings 3 and 4 with a newline.
	    innings2LineTextView.setText(Utils.getOneLineSummaryForInnings(this, currentMatch, 3) + "\n" + 
		    Utils.getOneLineSummaryForInnings(this, currentMatch, 4));
	}
	
	alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
		// The prompt appears only when getIsStartedLocally is true and fb_posted is unset in the
		// match's own preference file, the same file that matchPrefs opens.
		if (currentMatch.getIsStartedLocally() && (!getSharedPreferences(Utils.getPreferenceFileName(currentMatch), MODE_PRIVATE).getBoolean("fb_posted", false))) {
		    showFBPicUploadPrompt();
	    	}
	    }
	});
	condensedSummaryDialog = alert.create();
	condensedSummaryDialog.show();
    }
    
    /**
     * Both answers store fb_posted only when the don't-show-again box is ticked, so with it
     * unticked the prompt comes back on the next OK.
     */
    private void showFBPicUploadPrompt() {
	final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
	alertDialog.setTitle(R.string.SummaryTab_Dialog_Title_PostOnFb);
	
	final View contentView = getLayoutInflater().inflate(R.layout.dontshowagain_dialog, null);
	alertDialog.setView(contentView);
	((TextView)contentView.findViewById(R.id.dontShowAgainDialog_message)).setText(R.string.SummaryTab_Dialog_Message_PostOnFb);
	
	alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
		if (((CheckBox)contentView.findViewById(R.id.dontShowAgainDialog_dontshowagain_checkbox)).isChecked()) {
		    // commit() writes synchronously, before the share screen starts.
		    getSharedPreferences(Utils.getPreferenceFileName(currentMatch), MODE_PRIVATE).edit().putBoolean("fb_posted", true).commit();
		}
		Intent intent = new Intent(SummaryFragmentActivity.this, FBSharePager.class);
		intent.putExtra("match", currentMatch);
		startActivity(intent);
	    }
	});
	
	alertDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
		if (((CheckBox)contentView.findViewById(R.id.dontShowAgainDialog_dontshowagain_checkbox)).isChecked()) {
		    getSharedPreferences(Utils.getPreferenceFileName(currentMatch), MODE_PRIVATE).edit().putBoolean("fb_posted", true).commit();
		}
	    }
	});
	
	alertDialog.show();
    }
    
    @SuppressWarnings("unused")
	private void showFbLoginPrompt() {
	final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.AddPlayer_Dialog_Title_FB_NotLoggedIn);
        alertDialog.setMessage(R.string.AddPlayer_Dialog_Message_FB_NeedToLogin);
        alertDialog.setPositiveButton(R.string.login_loginButton_label, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
        	Intent intent = new Intent(SummaryFragmentActivity.this, FacebookLoginActivity.class);
        	startActivityForResult(intent, NEW_ROW_INSERTION_BASE);
            }
        });
        
        alertDialog.show();
    }
    
    @Override
    public boolean isUpToDate() {
	return oversDataUpToDate;
    }

    @Override
    public Match getCurrentMatch() {
	return currentMatch;
    }

    @Override
    public List<Over> getInnings1Overs() {
	return innings1Overs;
    }

    @Override
    public List<Over> getInnings2Overs() {
	return innings2Overs;
    }

    @Override
    public List<Over> getInnings3Overs() {
	return innings3Overs;
    }

    @Override
    public List<Over> getInnings4Overs() {
	return innings4Overs;
    }

    @Override
    public void onStartGraphLoad() {
        // Creates one dialog lazily and reuses it for every graph load; the cancel, fail and done
        // callbacks dismiss it only if it exists.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(SummaryFragmentActivity.this);
            mProgressDialog.setMessage(getString(R.string.loading));
        }

        mProgressDialog.show();
    }
    
    @Override
    public void onCancelledGraphLoad() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

    }
    
    @Override
    public void onFailedGraphLoad() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onDoneGraphLoad() {
	if (mProgressDialog != null) {
	    mProgressDialog.dismiss();
	}
    }

    @Override
    public void setInnings1Overs(List<Over> overs) {
	this.innings1Overs = overs;
	
	Fragment fragment = getSupportFragmentManager().findFragmentByTag(GraphsHostFragment.class.getSimpleName());
	if (fragment != null) {
	    ((GraphsHostFragment)fragment).refreshData();
	}
    }

    @Override
    public void setInnings2Overs(List<Over> overs) {
	this.innings2Overs = overs;
	
	Fragment fragment = getSupportFragmentManager().findFragmentByTag(GraphsHostFragment.class.getSimpleName());
	if (fragment != null) {
	    ((GraphsHostFragment)fragment).refreshData();
	}
    }

    @Override
    public void setInnings3Overs(List<Over> overs) {
	this.innings3Overs = overs;
	
	Fragment fragment = getSupportFragmentManager().findFragmentByTag(GraphsHostFragment.class.getSimpleName());
	if (fragment != null) {
	    ((GraphsHostFragment)fragment).refreshData();
	}
    }

    @Override
    public void setInnings4Overs(List<Over> overs) {
	this.innings4Overs = overs;
	
	Fragment fragment = getSupportFragmentManager().findFragmentByTag(GraphsHostFragment.class.getSimpleName());
	if (fragment != null) {
	    ((GraphsHostFragment)fragment).refreshData();
	}
	
    }

    @Override
    public void setUpToDate(boolean upToDate) {
	this.oversDataUpToDate = upToDate;
    }

}
