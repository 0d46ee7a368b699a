/*
 * Hosts a tabbed screen for one match, read from the local database using the "matchId" and
 * "matchType" extras. The match is either scored on this device through a ScoreKeeper or followed
 * live from the server. For a scored match the activity registers as the ScoreKeeper's update
 * listener, keeps a two-mode status bar current, starts social posts and sync requests, and saves
 * a summary when the match completes. For a followed match it first fetches any missing team data,
 * then polls for live updates through a Handler and forwards each result to registered
 * LiveScoresListener components. Receivers registered in onResume react to sync triggers, toss and
 * server-id updates, team edits and battery level, while a popup menu exposes match actions
 * filtered by match status.
 */
package in.renroto.scorekeeper.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import in.renroto.scorekeeper.RenrotoApplication;
import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.ScoreKeeper;
import in.renroto.scorekeeper.adapters.CustomSpinnerAdapter;
import in.renroto.scorekeeper.adapters.ShareAppsAdapter;
import in.renroto.scorekeeper.classes.FBGroup;
import in.renroto.scorekeeper.classes.FBPage;
import in.renroto.scorekeeper.classes.LiveScoreData;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.classes.Over;
import in.renroto.scorekeeper.classes.Player;
import in.renroto.scorekeeper.classes.Summary;
import in.renroto.scorekeeper.classes.Team;
import in.renroto.scorekeeper.classes.TestMatch;
import in.renroto.scorekeeper.enums.InningsCompleteReason;
import in.renroto.scorekeeper.enums.MatchResult;
import in.renroto.scorekeeper.enums.MatchStatus;
import in.renroto.scorekeeper.enums.ScoreKeepingEvents;
import in.renroto.scorekeeper.enums.SyncSetting;
import in.renroto.scorekeeper.interfaces.GraphsDataProvider;
import in.renroto.scorekeeper.interfaces.GraphsDataReceiver;
import in.renroto.scorekeeper.service.FetchPlayerJob;
import in.renroto.scorekeeper.service.PostPicFBIntentService;
import in.renroto.scorekeeper.service.SyncMatchSummaryIntentService;
import in.renroto.scorekeeper.tasks.ConfigureScoreElsewhereTask;
import in.renroto.scorekeeper.tasks.FetchAllTeamDataTask;
import in.renroto.scorekeeper.tasks.FetchMatchUpdatesTask;
import in.renroto.scorekeeper.tasks.FetchOversOfMatchTask;
import in.renroto.scorekeeper.tasks.SyncOverlayDataTask;
import in.renroto.scorekeeper.ui.views.LatoTextView;
import in.renroto.scorekeeper.utils.Constants;
import in.renroto.scorekeeper.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * Each background task it starts calls back into the listener methods implemented here. Other
 * components share its state through the public fields, the graphs provider getters and the
 * register/unregister methods.
 */
public class OngoingMatchTabs extends TabActivity implements ScoreKeeper.UpdateListener,
        FetchOversOfMatchTask.FetchOversOfMatchTaskListener, GraphsDataProvider, GraphsDataReceiver,
        ConfigureScoreElsewhereTask.ConfigureSecondaryScorerListener, FetchAllTeamDataTask.FetchTeamListener,
        FetchMatchUpdatesTask.FetchMatchUpdatesListener {

    private static final String                    TAG                       = "renroto";
    /**
     * These are the two values of whichStatusBar. TIMER_MSG_RESTART and TIME_MSG_SYNC are "what"
     * codes on the same Handler, so their values must stay distinct.
     */
    private static final int                       STATUSBAR_NORMAL          = 1;
    private static final int                       STATUSBAR_ALT             = 2;
    private static final int                       TIMER_MSG_RESTART         = 1;

    /**
     * Created only in the followed-match branch of onCreate. For a scored match it stays null, so
     * registering, unregistering and notifying components all do nothing.
     */
    private List<LiveScoresListener>               mLiveScoreComponents;

    public RenrotoApplication                       mApplication;
    private ImageButton                            menuButton;
    private PopupWindow                            menuPopupWindow;

    private View.OnClickListener                   menuItemClickListener;
    private ViewGroup                              statusBarLayout1;
    private ViewGroup                              statusBarLayout2;

    private View                                   menuOptionsView;
    private LatoTextView                           renrotoTitleTV;
    private LatoTextView                           battingTeamNameTV;
    private LatoTextView                           totalRunsTV;
    private LatoTextView                           totalWicketsTV;
    private LatoTextView                           currentOverTV;
    private LatoTextView                           subOverTV;
    private LatoTextView                           altStatusFollowOnDataTV;

    private EditText                               continueElseWherePlayerET;
    private TabHost                                mTabHost;

    /**
     * Selects which status-bar text updateScore refreshes. statusBarClickListener toggles it, and
     * updateScore resets it to normal when the match completes.
     */
    private int                                    whichStatusBar            = STATUSBAR_NORMAL;
    /**
     * Built only for matches that are not followed, so it is null while following. Code that reads
     * it, such as the batsman checks in prepareAndShowMenu, first tests getIsFollow.
     */
    public ScoreKeeper                             mScoreKeeper;

    public RenrotoDataSource                        dataSource;

    /**
     * Refreshed from the match by reloadMatchRules, both at creation and after the settings screen
     * reports that rules changed.
     */
    public SparseIntArray                          mMatchRules;

    public Match                                   mCurrentMatch             = null;

    /**
     * Only reset here, to false, in onPause.
     */
    public boolean                                 ballbyballLoaded          = false;
    private Player                                 continueElseWherePlayer;
    
    /**
     * Gates live polling in onResume. onCreate sets it when both followed teams already have
     * players; onFetchTeamComplete sets it once the last team arrives.
     */
    private boolean                                teamsFetchComplete        = false;
    /**
     * Read by onDoneFetchMatchUpdates, so the next poll is scheduled only while the screen is in
     * the foreground.
     */
    private boolean                                isScreenResumed           = false;
    /**
     * Set when onResume registers the battery receiver, so onDestroy unregisters it only if
     * registration actually happened.
     */
    private boolean                                batteryReceiverRegistered = false;
    private AlertDialog                            mTeamFailAlertDialog;

    /**
     * Per-innings player lists, either supplied through the public setters or loaded lazily from
     * the database in updateScore when the match completes. Null means not loaded yet.
     */
    private List<Player>                           innings1Batsmen;
    private List<Player>                           innings1Bowlers;
    private List<Player>                           innings2Batsmen;
    private List<Player>                           innings2Bowlers;
    private List<Player>                           innings3Batsmen;
    private List<Player>                           innings3Bowlers;
    private List<Player>                           innings4Batsmen;
    private List<Player>                           innings4Bowlers;

    /**
     * Over lists for the run graphs, stored by onDoneFetchRunGraphData or the setInningsNOvers
     * methods and served back through the GraphsDataProvider getters.
     */
    private List<Over>                             innings1Overs;
    private List<Over>                             innings2Overs;
    private List<Over>                             innings3Overs;
    private List<Over>                             innings4Overs;
    private boolean                                oversDataUpToDate;
    public int                                     matchType;
    /**
     * Loaded only when setupNormalMatch finds the match already over. A non-null value makes
     * restoreScorekeeper return without touching the ScoreKeeper.
     */
    public Summary                                 matchSummary;
    /**
     * Created in onCreate on the UI thread, so both message kinds run on the main thread. It is
     * null only if onCreate returned early.
     */
    private Handler                                mTimingHandler;

    private Dialog                                 batteryLowDialog;
    private FetchMatchUpdatesTask                  mRefreshTask;

    private static final int                       TIME_MSG_SYNC             = 2;
    /**
     * Per-match preferences file named by Utils.getPreferenceFileName. It holds the overlay, sync,
     * social-posting, playing-player and battery-warning keys read below.
     */
    private SharedPreferences                      mMatchPrefs;
    private SharedPreferences                      mGlobalPrefs;
    /**
     * Kept so that tapping the first row of a team's playing-players dialog can dismiss that same
     * dialog.
     */
    private Dialog                                 teamAPlayingPlayersDialog;
    private Dialog                                 teamBPlayingPlayersDialog;

    private ChangeMatchSettingsListener            mMatchSettingsListener;

    /**
     * Latest data from the server. It stays null until the first fetch completes, and onResume
     * uses that null to decide whether to fetch at once.
     */
    public LiveScoreData                           mLiveData;
    private static final int                       FB_PENDING_ACTION_SHARE_STATS = 1;
    private static final int                       FB_PENDING_ACTION_SHARE_SCORECARD = 2;
    /**
     * Remembers which social-share flow to resume after the login screen returns in
     * onActivityResult: the text-stats image post, or the scorecard share.
     */
    private int                                    FB_PENDING_ACTION;
    /**
     * The share message to render into the posted image. callSaveImageForFacebook passes it to the
     * image task.
     */
    private Object                                 FB_PENDING_ACTION_DATA;
    public static final int                        SHARE_STATS_TEXT               = 1;
    public static final int                        SHARE_STATS_SCORECARD          = 2;
    /**
     * The share type to reuse when a scorecard share resumes after login.
     */
    private int                                    FB_PENDING_SHARE_TYPE;
    /**
     * The message being shared. Item clicks in the share dialog append footers to it before
     * sending.
     */
    private String shareMessage;
    private ProgressDialog                         mConfigureScorerProgress;
    ProgressDialog matchFetchProgress;

    /**
     * The match object must exist before any view is set up. If it cannot be loaded, the activity
     * closes itself before proceed, the Handler or the receivers are created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ongoing_match_tabs);
        mApplication = (RenrotoApplication) getApplication();
        // Defaults to -1 when the extra is absent. The null check below then ends the activity if
        // no match is found.
        long matchId = getIntent().getLongExtra("matchId", -1);
        // 0 reads a limited-overs Match; any other value reads a TestMatch. The same field later
        // picks the summary and innings-3/4 paths.
        matchType = getIntent().getIntExtra("matchType", 0);

        dataSource = new RenrotoDataSource(OngoingMatchTabs.this);
        // Opened here and closed in onPause. Everything in onCreate that reads the database runs
        // after this call.
        dataSource.open();

        mGlobalPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (matchType == 0)
            mCurrentMatch = dataSource.getMatchWithId(matchId);
        else
            mCurrentMatch = dataSource.getTestMatchWithId(matchId);

        if (mCurrentMatch == null) {
            Log.e(TAG,
                    "OngoingMatchTabs: onCreate(): currentMatch is null, finish n return...");
            dataSource.close();
            finish();
            return;
        }

        // The preferences file name is derived from the match, so every match keeps its own
        // settings and scorekeeping state.
        mMatchPrefs = getSharedPreferences(
                Utils.getPreferenceFileName(mCurrentMatch), MODE_PRIVATE);
        Utils.loadMatchPlayingPlayers(mCurrentMatch, dataSource, true);
        // No settings listener is registered yet at this point, so only the rules are loaded.
        reloadMatchRules();
        if (mCurrentMatch.getIsFollow()) {
            // fetch team from server
            Team teamA = mCurrentMatch.getTeamA();
            if (teamA == null) {
                Log.d(TAG, "OngoingMatchTabs: Fetch team A");
                // The Integer tag 1 marks team A. onFetchTeamComplete and onFetchTeamFailed switch
                // on the same tag, and 2 marks team B.
                Utils.executeAsyncTask(new FetchAllTeamDataTask(
                        OngoingMatchTabs.this,
                        mCurrentMatch.getTeamAServerId(), mCurrentMatch
                                .getTeamAName(), mCurrentMatch
                                .getTeamACaptainServerId(), mCurrentMatch
                                .getTeamAOwnerServerId(), OngoingMatchTabs.this,
                        Integer.valueOf(1)));
            } else if (teamA.getPlayersList().size() == 0) {
                // The team record exists but has no players, so only its roster is fetched.
                Utils.executeAsyncTask(new FetchAllTeamDataTask(
                        OngoingMatchTabs.this, teamA, OngoingMatchTabs.this,
                        Integer.valueOf(1)));
            }
            Team teamB = mCurrentMatch.getTeamB();
            // Team B is fetched here only when team A already has players. Otherwise the tag-1
            // completion in onFetchTeamComplete starts team B's fetch, so the two fetches run one
            // after the other.
            if (mCurrentMatch.getTeamA() != null
                    && teamA.getPlayersList().size() != 0) {
                if (teamB == null) {
                    Log.d(TAG, "OngoingMatchTabs: Fetch team B");
                    Utils.executeAsyncTask(new FetchAllTeamDataTask(
                            OngoingMatchTabs.this, mCurrentMatch
                                    .getTeamBServerId(), mCurrentMatch
                                    .getTeamBName(), mCurrentMatch
                                    .getTeamBCaptainServerId(), mCurrentMatch
                                    .getTeamBOwnerServerId(),
                            OngoingMatchTabs.this, Integer.valueOf(2)));
                } else if (teamB.getPlayersList().size() == 0) {
                    Log.d(TAG, "OngoingMatchTabs: Fetch team B");
                    Utils.executeAsyncTask(new FetchAllTeamDataTask(
                            OngoingMatchTabs.this, teamB, OngoingMatchTabs.this,
                            Integer.valueOf(2)));
                }
            }
            // Setup continues here only if both team objects already exist. Otherwise proceed()
            // runs once the team fetches complete.
            if (mCurrentMatch.getTeamA() != null
                    && mCurrentMatch.getTeamB() != null) {
                // Nothing is fetched when both teams already have players, so loading is done.
                if (teamA.getPlayersList().size() != 0
                        && teamB.getPlayersList().size() != 0)
                    teamsFetchComplete = true;
                proceed();
            }

            mLiveScoreComponents = new ArrayList<LiveScoresListener>();
        } else {
            // The ScoreKeeper must exist before proceed, because setupNormalMatch registers this
            // activity as its update listener.
            mScoreKeeper = new ScoreKeeper(this, mCurrentMatch);
            proceed();
        }

        // Created after proceed but before any onResume, which is the first place that posts to
        // it.
        mTimingHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case TIMER_MSG_RESTART:
                    // A new task is built for every poll, because an AsyncTask instance can be
                    // executed only once. It is also kept so the progress dialog's cancel listener
                    // can cancel it.
                    mRefreshTask = new FetchMatchUpdatesTask(
                            mCurrentMatch.getServerId(),
                            (RenrotoApplication) getApplication(),
                            OngoingMatchTabs.this);
                    Utils.executeAsyncTask(mRefreshTask);
                    break;
                case TIME_MSG_SYNC:
                    Log.d(TAG,
                            "OngoingMatchTabs: Handler: received TIME_MSG_SYNC");
                    startSyncMatchIntentService();
                    break;
                }
            }
        };

    }

    /**
     * Runs once the match, including followed teams, is usable: from onCreate, or from
     * onFetchTeamComplete when mTabHost is still null. That null is the sign proceed has not run.
     */
    private void proceed() {
        renrotoTitleTV = (LatoTextView) findViewById(R.id.ongoingmatchtabs_statusbar_chaukatitle_ltv);

        // One listener serves every menu row and dispatches on the row's view id. After any row is
        // handled, the popup is dismissed.
        menuItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                case R.id.ongoingmatch_menuoptions_matchSettings_container:
                    startMatchSettingsActivity();
                    break;
                case R.id.ongoingmatch_menuoptions_retirebatsman_container:
                    handleRetireHurtOption();
                    break;
                case R.id.ongoingmatch_menuoptions_endInnings_container:
                    // Ending an innings takes two steps: a confirmation, then a dialog that picks
                    // the reason from a spinner.
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            OngoingMatchTabs.this);
                    builder.setTitle(R.string.Dialog_Title_HeadsUp);
                    builder.setMessage(getString(R.string.OngoingMatch_Dialog_Message_ConfirmEndInnings));
                    builder.setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0,
                                        int arg1) {
                                    final AlertDialog.Builder b = new AlertDialog.Builder(
                                            OngoingMatchTabs.this);
                                    b.setTitle(R.string.OngoingMatch_Dialog_Message_SelectEndInningsReason);
                                    View v = getLayoutInflater()
                                            .inflate(
                                                    R.layout.endinnings_reason_dialog,
                                                    null);
                                    final Spinner reasonSpinner = (Spinner) v
                                            .findViewById(R.id.endinnings_reason_spinner);
                                    List<InningsCompleteReason> spinnerAdaptr = new ArrayList<InningsCompleteReason>(
                                            3);
                                    spinnerAdaptr
                                            .add(InningsCompleteReason.REASON_INNINGS_DECLARED);
                                    spinnerAdaptr
                                            .add(InningsCompleteReason.REASON_TIME_OUT);
                                    spinnerAdaptr
                                            .add(InningsCompleteReason.REASON_ALL_OUT);
                                    spinnerAdaptr
                                            .add(InningsCompleteReason.REASON_OTHERS);
                                    // The match-drawn reason is offered only during the final
                                    // innings: innings 2 for type 0, innings 4 for type 1.
                                    if ((mCurrentMatch.getMatchType() == 0 && (mCurrentMatch
                                            .getMatchStatus() == MatchStatus.MATCHSTATUS_INNINGS_2))
                                            || (mCurrentMatch.getMatchType() == 1 && (mCurrentMatch
                                                    .getMatchStatus() == MatchStatus.MATCHSTATUS_INNINGS_4)))
                                        spinnerAdaptr
                                                .add(InningsCompleteReason.REASON_MATCH_DRAWN);
                                    reasonSpinner
                                            .setAdapter(new ArrayAdapter<InningsCompleteReason>(
                                                    OngoingMatchTabs.this,
                                                    R.layout.spinner_item,
                                                    R.id.spinner_item_LatoTextView,
                                                    spinnerAdaptr));
                                    b.setView(v);
                                    b.setPositiveButton(
                                            android.R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface d,
                                                        int r) {
                                                    InningsCompleteReason reason = (InningsCompleteReason) reasonSpinner
                                                            .getSelectedItem();
                                                    MatchStatus matchState = mCurrentMatch
                                                            .getMatchStatus();
                                                    // Choosing "others" in the final innings of either
                                                    // format (including the gap after innings 1 for type
                                                    // 0) asks the user for a winner. Every other choice
                                                    // gets its result from
                                                    // Utils.getMatchResultForEndInnings.
                                                    if ((reason == InningsCompleteReason.REASON_OTHERS)
                                                            && ((mCurrentMatch.getMatchType() == 0
                                                                    && (matchState == MatchStatus.MATCHSTATUS_INNINGS_1_COMPLETE || matchState == MatchStatus.MATCHSTATUS_INNINGS_2))
                                                                    || (mCurrentMatch.getMatchType() == 1
                                                                            && (matchState == MatchStatus.MATCHSTATUS_INNINGS_3_COMPLETE || matchState == MatchStatus.MATCHSTATUS_INNINGS_4)))) {
                                                        showSelectWinningTeamDialog(InningsCompleteReason.REASON_OTHERS);
                                                    } else {
                                                        mScoreKeeper
                                                                .endInnings(
                                                                        reason,
                                                                        Utils.getMatchResultForEndInnings(
                                                                                mCurrentMatch,
                                                                                reason));
                                                    }
                                                }
                                            });
                                    b.setNegativeButton(android.R.string.cancel,
                                            null);
                                    b.show();
                                }
                            });
                    builder.setNegativeButton(android.R.string.cancel, null);
                    builder.show();
                    break;
                case R.id.ongoingmatch_menuoptions_continueScoringElsewhere_container:
                    handleContinueScoringElseWhere();
                    break;
                case R.id.ongoingmatch_menuoptions_setRefreshLiveScoresTimout_container:
                    handleSetRefreshTimeOut();
                    break;
                case R.id.ongoingmatch_menuoptions_viewstatsonline_container:
                    // The online scoreboard link is the type-specific format string filled with
                    // the match's server id. The menu hides this row when the server id is -1.
                    String url = String
                            .format(mCurrentMatch.getMatchType() == 0 ? Constants.URL_FORMAT_MATCH_SCOREBOARD
                                    : Constants.URL_FORMAT_TEST_MATCH_SCOREBOARD,
                                    mCurrentMatch.getServerId());
                    Intent i = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse(url));
                    startActivity(i);
                    break;
                case R.id.ongoingmatch_menuoptions_share_container:
                    // Target 1 opens the app-chooser dialog with the default stats message, and
                    // share type 4 is remembered in case a login round trip is needed.
                    handleShareOption(1, 4);
                    break;
                case R.id.ongoingmatch_menuoptions_viewDL_container:
                    i = new Intent(OngoingMatchTabs.this,
                            DLViewFragmentActivity.class);
                    i.putExtra("match", mCurrentMatch);
                    startActivity(i);
                    break;

                }
                menuPopupWindow.dismiss();
            }
        };
        menuButton = (ImageButton) findViewById(R.id.ongoingmatchTabs_menu_button);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareAndShowMenu();
            }
        });

        // Tabs are added to the TabActivity's host. The setup helpers below decide which tabs
        // exist and in what order, and switchToTab relies on that order.
        mTabHost = getTabHost();
        if (mCurrentMatch.getIsFollow())
            setupFollowMatch();
        else
            setupNormalMatch();
    }

    /**
     * Followed matches show no local status bar. They always get exactly three tabs, live
     * scorecard first.
     */
    private void setupFollowMatch() {
        ((ViewGroup) findViewById(R.id.ongoingmatchTabs_statusbar_ll))
                .setVisibility(View.GONE);
        ((ViewGroup) findViewById(R.id.ongoingmatchTabs_statusbar_alt_container))
                .setVisibility(View.GONE);

        mTabHost.addTab(mTabHost.newTabSpec(
                LiveScoreCardActivity.class.getName()).setContent(
                new Intent(this, LiveScoreCardActivity.class)).setIndicator(
                Utils.getTabIndicator(this,
                        R.string.OngoingMatchTabs_LiveScorecard_TabLabel)));

        mTabHost.addTab(mTabHost.newTabSpec(
                OverByOverFragmentActivity.class.getName()).setContent(
                new Intent(this, OverByOverFragmentActivity.class))
                .setIndicator(Utils.getTabIndicator(this,
                        R.string.OngoingMatchTabs_Over_By_Over_TabLabel)));

        mTabHost.addTab(mTabHost.newTabSpec(
                SummaryFragmentActivity.class.getName()).setContent(
                new Intent(this, SummaryFragmentActivity.class)).setIndicator(
                Utils.getTabIndicator(this,
                        R.string.OngoingMatchTabs_Summary_TabLabel)));

        mTabHost.setCurrentTab(0);
        setTabPadding();
    }

    /**
     * The normal and alternate status bars share one click listener that switches on the view id.
     * Both need their views found before updateScore writes into them.
     */
    private void setupNormalMatch() {
        statusBarLayout1 = (ViewGroup) findViewById(R.id.ongoingmatchTabs_statusbar_ll);
        statusBarLayout1.setOnClickListener(statusBarClickListener);
        statusBarLayout2 = (ViewGroup) findViewById(R.id.ongoingmatchTabs_statusbar_alt_container);
        statusBarLayout2.setOnClickListener(statusBarClickListener);
        battingTeamNameTV = (LatoTextView) findViewById(R.id.ongoingmatchTabs_statusBar_currTeamScore_TeamName);
        totalRunsTV = (LatoTextView) findViewById(R.id.ongoingmatchTabs_statusBar_currTeamScore_TotalRuns);
        totalWicketsTV = (LatoTextView) findViewById(R.id.ongoingmatchTabs_statusBar_currTeamScore_TotalWickets);
        currentOverTV = (LatoTextView) findViewById(R.id.ongoingmatchTabs_statusBar_currTeamScore_curOver);
        subOverTV = (LatoTextView) findViewById(R.id.ongoingmatchTabs_statusBar_currTeamScore_subOver);

        altStatusFollowOnDataTV = (LatoTextView) findViewById(R.id.ongoingmatchTabs_statusBar_alt_followOnSummary);

        // While the match is not over there are three tabs, with ball-by-ball scoring first. A
        // finished match gets over-by-over (only if it was started locally) and summary.
        if (mCurrentMatch.getMatchStatus() != MatchStatus.MATCHSTATUS_OVER) {
            mTabHost.addTab(mTabHost.newTabSpec(
                    BallByBall.class.getName()).setContent(
                    new Intent(this, BallByBall.class)).setIndicator(
                    Utils.getTabIndicator(this,
                            R.string.OngoingMatchTabs_BallbyBall_TabLabel)));
            mTabHost.addTab(mTabHost.newTabSpec(
                    OverByOverFragmentActivity.class.getName()).setContent(
                    new Intent(this, OverByOverFragmentActivity.class))
                    .setIndicator(Utils.getTabIndicator(this,
                            R.string.OngoingMatchTabs_Over_By_Over_TabLabel)));
            mTabHost.addTab(mTabHost.newTabSpec(
                    SummaryFragmentActivity.class.getName()).setContent(
                    new Intent(this, SummaryFragmentActivity.class))
                    .setIndicator(Utils.getTabIndicator(this,
                            R.string.OngoingMatchTabs_Summary_TabLabel)));
        } else {
            // Loading the summary here also prevents restoreScorekeeper from restoring a finished
            // match.
            matchSummary = dataSource.getMatchSummary(matchType,
                    mCurrentMatch.getId());

            (findViewById(R.id.ongoingmatchTabs_statusbar_ll))
                    .setVisibility(View.INVISIBLE);
            if (mCurrentMatch.getIsStartedLocally()) {
            	mTabHost.addTab(mTabHost.newTabSpec(
                        OverByOverFragmentActivity.class.getName()).setContent(
                        new Intent(this, OverByOverFragmentActivity.class))
                        .setIndicator(Utils.getTabIndicator(this,
                                R.string.OngoingMatchTabs_Over_By_Over_TabLabel)));
    
            }
            mTabHost.addTab(mTabHost.newTabSpec(
                    SummaryFragmentActivity.class.getName()).setContent(
                    new Intent(this, SummaryFragmentActivity.class))
                    .setIndicator(Utils.getTabIndicator(this,
                            R.string.OngoingMatchTabs_Summary_TabLabel)));
        }

        mTabHost.setCurrentTab(0);
        // Registered only after the status-bar views are found, because updateScore writes into
        // them.
        mScoreKeeper.registerUpdateListener(this);
        setTabPadding();
    }

    /**
     * TabWidget lays out its indicators in a LinearLayout, so each child's params can be cast to
     * LinearLayout.LayoutParams. The margins apply only to tabs already added, so this runs after
     * addTab.
     */
    private void setTabPadding() {
        TabWidget tabWidget = getTabWidget();
        float padding = getResources().getDimension(
                R.dimen.ongoingmachstatusbar_paddingRight);
        for (int i = 0; i < tabWidget.getChildCount(); i++) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabWidget
                    .getChildAt(i).getLayoutParams();
            params.setMargins((int) padding, 0, (int) padding, 0);
        }
    }

    /**
     * The popup and its view are built on first use and then reused. Visibility of every row is
     * recomputed on each call, because the match status and scorer roles change between calls.
     */
    private void prepareAndShowMenu() {
        if (menuPopupWindow == null) {
            menuOptionsView = getLayoutInflater().inflate(
                    R.layout.ongoingmatch_menu_options,
                    new LinearLayout(this), false);

            ViewGroup vg = (ViewGroup) menuOptionsView
                    .findViewById(R.id.content);
            // Only direct children of the content group get the shared listener, so each menu row
            // must be an immediate child there.
            for (int i = 0; i < vg.getChildCount(); i++)
                vg.getChildAt(i).setOnClickListener(menuItemClickListener);

            menuPopupWindow = new PopupWindow(menuOptionsView,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // A non-null background lets the PopupWindow dismiss on an outside touch.
            menuPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            menuPopupWindow.setFocusable(true);
        }

        // Dismissing first lets a repeated call re-anchor the same popup rather than stack it.
        if (menuPopupWindow.isShowing())
            menuPopupWindow.dismiss();
        MatchStatus status = mCurrentMatch.getMatchStatus();
        boolean inningsIsRunning = status == MatchStatus.MATCHSTATUS_INNINGS_1
                || status == MatchStatus.MATCHSTATUS_INNINGS_2
                || status == MatchStatus.MATCHSTATUS_INNINGS_3
                || status == MatchStatus.MATCHSTATUS_INNINGS_4;
        // Retiring a batsman needs a scored match, a running innings and two batsmen at the
        // crease. The follow test comes first, so mScoreKeeper is never read when it is null.
        if (!mCurrentMatch.getIsFollow() && inningsIsRunning
                && mScoreKeeper.batsman1 != null
                && mScoreKeeper.batsman2 != null)
            menuOptionsView.findViewById(
                    R.id.ongoingmatch_menuoptions_retirebatsman_container)
                    .setVisibility(View.VISIBLE);
        else
            menuOptionsView.findViewById(
                    R.id.ongoingmatch_menuoptions_retirebatsman_container)
                    .setVisibility(View.GONE);
        if (!mCurrentMatch.getIsFollow() && inningsIsRunning)
            menuOptionsView.findViewById(
                    R.id.ongoingmatch_menuoptions_endInnings_container)
                    .setVisibility(View.VISIBLE);
        else
            menuOptionsView.findViewById(
                    R.id.ongoingmatch_menuoptions_endInnings_container)
                    .setVisibility(View.GONE);
        Player self = Utils.getSelfPlayer(mApplication);
        // Handing scoring elsewhere is offered only to the current primary or secondary scorer of
        // an unfinished, scored match, matched by the self player's server id.
        if (!mCurrentMatch.getIsFollow()
                && mCurrentMatch.getMatchStatus() != MatchStatus.MATCHSTATUS_OVER
                && (mCurrentMatch.getPrimaryScorerServerId() == self
                        .getServerId() || mCurrentMatch
                        .getSecondaryScorerServerId() == self.getServerId()))
            menuOptionsView
                    .findViewById(
                            R.id.ongoingmatch_menuoptions_continueScoringElsewhere_container)
                    .setVisibility(View.VISIBLE);
        else
            menuOptionsView
                    .findViewById(
                            R.id.ongoingmatch_menuoptions_continueScoringElsewhere_container)
                    .setVisibility(View.GONE);

        if (mCurrentMatch.getIsFollow())
            menuOptionsView.findViewById(
                    R.id.ongoingmatch_menuoptions_setRefreshLiveScoresTimout_container)
                    .setVisibility(View.VISIBLE);
        else
            menuOptionsView.findViewById(
                    R.id.ongoingmatch_menuoptions_setRefreshLiveScoresTimout_container)
                    .setVisibility(View.GONE);
        // Viewing stats online needs a played match that is not a mock and already has a server
        // id.
        if (status != MatchStatus.MATCHSTATUS_UNPLAYED && mCurrentMatch.getIsMock() != 1 && mCurrentMatch.getServerId() != -1)
            menuOptionsView.findViewById(
                    R.id.ongoingmatch_menuoptions_viewstatsonline_container)
                    .setVisibility(View.VISIBLE);
        else
            menuOptionsView.findViewById(
                    R.id.ongoingmatch_menuoptions_viewstatsonline_container)
                    .setVisibility(View.GONE);
        if (status == MatchStatus.MATCHSTATUS_OVER)
            menuOptionsView.findViewById(
                    R.id.ongoingmatch_menuoptions_matchSettings_container)
                    .setVisibility(View.GONE);
        else
            menuOptionsView.findViewById(
                    R.id.ongoingmatch_menuoptions_matchSettings_container)
                    .setVisibility(View.VISIBLE);
        // This row shows only after innings 1 is complete or during innings 2.
        if (status == MatchStatus.MATCHSTATUS_INNINGS_1_COMPLETE
                || status == MatchStatus.MATCHSTATUS_INNINGS_2)
            menuOptionsView.findViewById(
                    R.id.ongoingmatch_menuoptions_viewDL_container)
                    .setVisibility(View.VISIBLE);
        else
            menuOptionsView.findViewById(
                    R.id.ongoingmatch_menuoptions_viewDL_container)
                    .setVisibility(View.GONE);

        menuPopupWindow.showAsDropDown(menuButton, 0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isScreenResumed = true;
        if (mCurrentMatch.getIsFollow()) {
            if (!teamsFetchComplete)
                return;
            // With no live data yet, the fetch starts at once. Otherwise it waits the refresh
            // interval chosen in the menu (10000 ms until one is chosen), as after each fetch.
            if (mTimingHandler != null)
                if (mLiveData == null)
                    mTimingHandler.sendEmptyMessage(TIMER_MSG_RESTART);
                else
                    mTimingHandler.sendEmptyMessageDelayed(TIMER_MSG_RESTART,
                            mGlobalPrefs.getLong("liveScoreRefreshInterval", 10000));
        }
        // Early statuses open the first tab. A finished match opens index 1, and statuses not
        // listed keep the current tab.
        switch (mCurrentMatch.getMatchStatus()) {
        case MATCHSTATUS_UNPLAYED:
        case MATCHSTATUS_INNINGS_1:
        case MATCHSTATUS_INNINGS_1_COMPLETE:
            mTabHost.setCurrentTab(0);
            break;
        case MATCHSTATUS_OVER:
            mTabHost.setCurrentTab(1);
            break;
        }
        
        // For scored matches the toss receiver is also registered with the system. onPause
        // unregisters that registration under the same condition.
        if (!mCurrentMatch.getIsFollow())
        	registerReceiver(mTossInfoReceiver, mTossInfoIntentFilter);

        LocalBroadcastManager.getInstance(this).registerReceiver(
                mSyncBroadcastReceiver, mSyncBroadcastIntentFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mTossInfoReceiver, mTossInfoIntentFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mMatchServerIdReceiver, mMatchServerIdIntentFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mTeamUpdateReceiver, mTeamUpdatedIntentFilter);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
        // battery state right away.
        registerReceiver(mBatteryLowReceiver, mBatteryLowIntentFilter);
        batteryReceiverRegistered = true;
    }

    /**
     * Polling stops and local broadcast receivers are removed while paused. The team and battery
     * receivers stay until onDestroy.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on every pause.
        ballbyballLoaded = false;
        isScreenResumed = false;
        // Both database handles are released while the screen is not visible.
        dataSource.close();
        if (mScoreKeeper != null)
            mScoreKeeper.closeDataSource();

        if (mCurrentMatch.getIsFollow()) {
            if (mTimingHandler != null)
                mTimingHandler.removeMessages(TIMER_MSG_RESTART);
        }
        else 
        	unregisterReceiver(mTossInfoReceiver);
       
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                mSyncBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                mTossInfoReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                mMatchServerIdReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                mTeamUpdateReceiver);
        // The battery and team receivers stay registered while paused and are removed only here.
        // A followed match whose teams were still loading at its last resume never registered the
        // battery one.
        if (batteryReceiverRegistered)
            unregisterReceiver(mBatteryLowReceiver);
    }

    /**
     * The hardware menu key opens the same popup. Returning false stops the system from showing an
     * options menu of its own.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        prepareAndShowMenu();
        return false;
    }

    /**
     * Reloads the rules into the match, refreshes the cached map, and tells the registered
     * settings listener, if any, so dependent views can redraw.
     */
    private void reloadMatchRules() {
        Utils.loadMatchRules(mCurrentMatch, dataSource);
        mMatchRules = mCurrentMatch.getRules();
        if (mMatchSettingsListener != null)
            mMatchSettingsListener.onMatchSettingsChanged();
    };

    /**
     * Picks the innings that is running or just finished from the match status. For type 0, any
     * status past innings 1 complete shows innings 2. For a Test, innings 2 and 3 are matched
     * explicitly and every later status falls through to innings 4.
     */
    public void setNormalStatusBarText() {
        int runs, wickets, over, ball;
        MatchStatus matchStatus = mCurrentMatch.getMatchStatus();
        if (mCurrentMatch.getMatchType() == 0) {
            if (matchStatus == MatchStatus.MATCHSTATUS_UNPLAYED
                    || matchStatus == MatchStatus.MATCHSTATUS_INNINGS_1
                    || matchStatus == MatchStatus.MATCHSTATUS_INNINGS_1_COMPLETE) {
                // setup statusbar for Inning 1 status.
                runs = mCurrentMatch.getFirstInningsScore();
                wickets = mCurrentMatch.getFirstInningsWickets();
                over = mCurrentMatch.getFirstInningsCompleteOvers();
                ball = mCurrentMatch.getFirstInningsCompleteBalls();
            } else {
                // setup statusbar for Inning 2 status
                runs = mCurrentMatch.getSecondInningsScore();
                wickets = mCurrentMatch.getSecondInningsWickets();
                over = mCurrentMatch.getSecondInningsCompleteOvers();
                ball = mCurrentMatch.getSecondInningsCompleteBalls();
            }
        } else {
            if (matchStatus == MatchStatus.MATCHSTATUS_UNPLAYED
                    || matchStatus == MatchStatus.MATCHSTATUS_INNINGS_1
                    || matchStatus == MatchStatus.MATCHSTATUS_INNINGS_1_COMPLETE) {
                // setup statusbar for Inning 1 status.
                runs = mCurrentMatch.getFirstInningsScore();
                wickets = mCurrentMatch.getFirstInningsWickets();
                over = mCurrentMatch.getFirstInningsCompleteOvers();
                ball = mCurrentMatch.getFirstInningsCompleteBalls();
            } else if (matchStatus == MatchStatus.MATCHSTATUS_INNINGS_2
                    || matchStatus == MatchStatus.MATCHSTATUS_INNINGS_2_COMPLETE) {
                // setup statusbar for Inning 2 status
                runs = mCurrentMatch.getSecondInningsScore();
                wickets = mCurrentMatch.getSecondInningsWickets();
                over = mCurrentMatch.getSecondInningsCompleteOvers();
                ball = mCurrentMatch.getSecondInningsCompleteBalls();
            } else if (matchStatus == MatchStatus.MATCHSTATUS_INNINGS_3
                    || matchStatus == MatchStatus.MATCHSTATUS_INNINGS_3_COMPLETE) {
                // Only the Test branch reaches these casts, so mCurrentMatch is a TestMatch here.
                runs = ((TestMatch) mCurrentMatch).getThirdInningsScore();
                wickets = ((TestMatch) mCurrentMatch).getThirdInningsWickets();
                over = ((TestMatch) mCurrentMatch)
                        .getThirdInningsCompleteOvers();
                ball = ((TestMatch) mCurrentMatch)
                        .getThirdInningsCompleteBalls();
            } else {
                runs = ((TestMatch) mCurrentMatch).getFourthInningsScore();
                wickets = ((TestMatch) mCurrentMatch).getFourthInningsWickets();
                over = ((TestMatch) mCurrentMatch)
                        .getFourthInningsCompleteOvers();
                ball = ((TestMatch) mCurrentMatch)
                        .getFourthInningsCompleteBalls();
            }
        }

        // Example: runs 142, wickets 3, over 17 and ball 4 fill the five views as the team name,
        // "142", "3", "17" and "4".
        battingTeamNameTV.setText(mCurrentMatch.getBattingTeam().getTeamName());
        totalRunsTV.setText(runs + "");
        totalWicketsTV.setText(wickets + "");
        currentOverTV.setText(over + "");
        subOverTV.setText(ball + "");
    }

    /**
     * The alternate bar shows the follow-on summary line built by Utils for the current match.
     */
    public void setAlternateStatusBarText() {
        String followOnSummary = Utils.getFollowOnSummary(mCurrentMatch, true);
        altStatusFollowOnDataTV.setText(followOnSummary);

    }

    /**
     * Maps a logical tab number (1 to 3) to a tab index by counting from the end. With three tabs,
     * 1, 2 and 3 give indexes 0, 1 and 2. With two tabs, 2 and 3 give 0 and 1. Any other pair of
     * count and tab number finishes the activity.
     */
    public void switchToTab(int tab) {
        int finaltabs = getTabWidget().getChildCount();
        if (finaltabs == 3) {
            if (1 == tab) {
                mTabHost.setCurrentTab(finaltabs - 3);
                return;
            } else if (2 == tab) {
                mTabHost.setCurrentTab(finaltabs - 2);
                return;
            } else if (3 == tab) {
                mTabHost.setCurrentTab(finaltabs - 1);
                return;
            }
        } else if (finaltabs == 2) {
            if (2 == tab) {
                mTabHost.setCurrentTab(finaltabs - 2);
                return;
            } else if (3 == tab) {
                mTabHost.setCurrentTab(finaltabs - 1);
                return;
            }
        }
        finish();
    }

    /**
     * Called by the ScoreKeeper with its event list, or with null by the status-bar listener. A
     * null list only redraws the status bar and skips overlay sync, posting and summary saving.
     */
    @Override
    public void updateScore(List<ScoreKeepingEvents> interestingEvents) {
        // Every real scoring change flags the match list for refresh. Events from restoring the
        // ScoreKeeper do not.
        if (interestingEvents != null && !interestingEvents.contains(ScoreKeepingEvents.EVENT_RESTORATION_OF_SCOREKEEPER))
            mApplication.setNeedToRefreshMatchList(true);

        switch (whichStatusBar) {
        case STATUSBAR_NORMAL:
            setNormalStatusBarText();
            break;
        case STATUSBAR_ALT:
            setAlternateStatusBarText();
            break;
        }
        if (interestingEvents != null) {
            // Overlay sync runs only for non-mock matches whose stored setting text contains the
            // "enabled" label. The default "null" disables it.
            String overlaySyncSettingField = mMatchPrefs.getString("overlaySyncState", "null");
            if (mCurrentMatch.getIsMock() == 0 && overlaySyncSettingField.contains(getString(R.string.matchsettings_dialog_enabled_lable))) {
            	Log.d(TAG, "updateScore: PREFS_OVERLAY_SYNC_STATE is ENABLED, starting sync");
            	Utils.executeAsyncTask(new SyncOverlayDataTask(OngoingMatchTabs.this, mScoreKeeper, new SyncOverlayDataTask.SyncOverlayDataListener() {			
						@Override
						public void onStartSyncOverlayData() {
							Log.d(TAG, "OngoingMatchTabs: updateScore: SYncOverlayDataTask listener: onStartSyncOverlayData: ");
						}
						
						@Override
						public void onCancelSyncOverlayData() {
							Log.d(TAG, "OngoingMatchTabs: updateScore: SYncOverlayDataTask listener: onCancelSyncOverlayData: ");
						}
						
						@Override
						public void onFailedSyncOverlayData() {
							Log.d(TAG, "OngoingMatchTabs: updateScore: SYncOverlayDataTask listener: onFailedSyncOverlayData: ");
						}
						
						@Override
						public void onDoneSyncOverlayData() {
							Log.d(TAG, "OngoingMatchTabs: updateScore: SYncOverlayDataTask listener: onDoneSyncOverlayData: ");
						}
					}));
            }
            
            final boolean eventOverComplete = interestingEvents.contains(ScoreKeepingEvents.EVENT_OVER_COMPLETE);
            // An innings counts as complete for posting on innings 1, 2 or 3 completion, or on
            // match completion.
            final boolean eventInningsComplete = interestingEvents
                    .contains(ScoreKeepingEvents.EVENT_INNINGS_1_COMPLETE)
                    || interestingEvents
                            .contains(ScoreKeepingEvents.EVENT_INNINGS_2_COMPLETE)
                    || interestingEvents
                            .contains(ScoreKeepingEvents.EVENT_INNINGS_3_COMPLETE)
                    || interestingEvents
                            .contains(ScoreKeepingEvents.EVENT_MATCH_COMPLETE);
            
            if (eventOverComplete || eventInningsComplete) {
                // Reading the posting preferences and building the message run on a plain
                // background thread. Only the service start needs a Context, and the application's
                // Context is used.
                Thread fbShareThread = new Thread() {
                    @Override
                    public void run() {
                        boolean postEveryOver = mMatchPrefs.getBoolean("fbPostEveryOver", false);
                        boolean postEveryInning = mMatchPrefs.getBoolean("fbPostEveryInning", false);
                        boolean shareOnOwnWall = mMatchPrefs.getBoolean("fbShareOnWall", false);
                        List<FBPage> pagesList = Utils.getFBPagesFromStringSet(mMatchPrefs);
                        List<FBGroup> groupsList = Utils.getFBGroupsFromStringSet(mMatchPrefs);
                        // A post is sent only when the matching event setting is on and at least
                        // one destination exists: the user's own wall, a page or a group.
                        if (((postEveryOver && eventOverComplete) || (postEveryInning && eventInningsComplete)) 
                                && (shareOnOwnWall || pagesList.size() > 0 || groupsList.size() > 0)) {
                            Intent i = new Intent(OngoingMatchTabs.this, PostPicFBIntentService.class);
                            i.putExtra("match", mCurrentMatch);
                            if (shareOnOwnWall)
                                i.putExtra("ownWall", true);
                            if (pagesList.size() > 0)
                                i.putParcelableArrayListExtra("pageList", (ArrayList) pagesList);
                            if (groupsList.size() > 0)
                                i.putParcelableArrayListExtra("groupsList", (ArrayList) groupsList);
                            
                            ArrayList<String> photosList = new ArrayList<String>();
                            StringBuilder message = new StringBuilder();
                            // When an over and an innings finish together, the innings message
                            // wins.
                            if (postEveryInning && eventInningsComplete) {
                                int innings = mCurrentMatch.getCurrentInnings();
                                // A finished match posts the overall result plus one line per
                                // innings, four innings for a Test. Otherwise only the
                                // just-finished innings is summarised.
                                if (mCurrentMatch.getMatchStatus() == MatchStatus.MATCHSTATUS_OVER) {
                                    message.append("Match Completed: " + Utils.getOneLineSummary(mCurrentMatch, OngoingMatchTabs.this, true));
                                    message.append("\n" + Utils.getOneLineSummaryForInnings(OngoingMatchTabs.this, mCurrentMatch, 1));
                                    message.append("\n" + Utils.getOneLineSummaryForInnings(OngoingMatchTabs.this, mCurrentMatch, 2));
                                    if (mCurrentMatch.getMatchType() == 1) {
                                        message.append("\n" + Utils.getOneLineSummaryForInnings(OngoingMatchTabs.this, mCurrentMatch, 3));
                                        message.append("\n" + Utils.getOneLineSummaryForInnings(OngoingMatchTabs.this, mCurrentMatch, 4));
                                    }
                                }
                                else {
                                    message.append("Innings " + innings + " complete.");
                                    message.append(Utils.getOneLineSummaryForInnings(
                                            OngoingMatchTabs.this, mCurrentMatch, mCurrentMatch.getCurrentInnings()));
                                }
                                message.append("\n#renroto #cricket");
                                i.putExtra("message", message.toString());
                            } else if (postEveryOver && eventOverComplete) {
                                message.append(Utils.getLastOverSummary(OngoingMatchTabs.this, mCurrentMatch));
                                message.append("\n#renroto #cricket");
                                i.putExtra("message", message.toString());
                            }
                            // The photo list is always sent, empty here.
                            i.putStringArrayListExtra(
                                    "photosList",
                                    photosList);
                            getApplication().startService(i);
                        }
                    }
                };
                fbShareThread.start();
            }

            // On match completion the screen returns to the normal status bar and the batting and
            // bowling lists are saved as a summary.
            if (interestingEvents.contains(ScoreKeepingEvents.EVENT_MATCH_COMPLETE)) {
                Log.d(TAG, "OngoingMatchTabs: updateScore: INTERESTING_EVENT_MATCH_COMPLETE, persisting matchSummary");
                // Setting the normal text first and then clicking the alternate container makes
                // the click listener switch the bars back. The listener also calls
                // updateScore(null) once more.
                if (whichStatusBar == STATUSBAR_ALT) {
                    setNormalStatusBarText();
                    statusBarLayout2.performClick();
                }

                Summary.Builder summaryBuilder = new Summary.Builder();
                
                // Lists not supplied through the setters are read from the database, with null
                // entries removed, before building the summary.
                if (innings1Batsmen == null) {
                    innings1Batsmen = dataSource.getBatsmenListForMatch(
                            mCurrentMatch, 1);
                    if(innings1Batsmen != null)
                        innings1Batsmen.removeAll(Collections.singleton(null));
                }
                if (innings1Bowlers == null) {
                    innings1Bowlers = dataSource.getBowlersListForMatch(
                            mCurrentMatch, 1);
                    if(innings1Bowlers != null)
                        innings1Bowlers.removeAll(Collections.singleton(null));
                }
                if (innings2Batsmen == null) {
                    innings2Batsmen = dataSource.getBatsmenListForMatch(
                            mCurrentMatch, 2);
                    if(innings2Batsmen != null)
                        innings2Batsmen.removeAll(Collections.singleton(null));
                }
                if (innings2Bowlers == null) {
                    innings2Bowlers = dataSource.getBowlersListForMatch(
                            mCurrentMatch, 2);
                    if(innings2Bowlers != null)
                        innings2Bowlers.removeAll(Collections.singleton(null));
                }
                summaryBuilder
                        .setMatchId(mCurrentMatch.getId())
                        .setMatchType(mCurrentMatch.getMatchType())
                        .setMatchServerId(mCurrentMatch.getServerId())
                        .setInnings1BatsmenList(innings1Batsmen)
                        .setInnings1BowlersList(innings1Bowlers)
                        .setInnings2BatsmenList(innings2Batsmen)
                        .setInnings2BowlersList(innings2Bowlers);
                // Innings 3 and 4 lists are added only for Test matches, matching the type read
                // from the launch intent.
                if (matchType == 1) {
                    if (innings3Batsmen == null) {
                        innings3Batsmen = dataSource.getBatsmenListForMatch(
                                mCurrentMatch, 3);
                        if(innings3Batsmen != null)
                            innings3Batsmen.removeAll(Collections.singleton(null));
                    }
                    if (innings3Bowlers == null) {
                        innings3Bowlers = dataSource.getBowlersListForMatch(
                                mCurrentMatch, 3);
                        if(innings3Bowlers != null)
                            innings3Bowlers.removeAll(Collections.singleton(null));
                    }
                    if (innings4Batsmen == null) {
                        innings4Batsmen = dataSource.getBatsmenListForMatch(
                                mCurrentMatch, 4);
                        if(innings4Batsmen != null)
                            innings4Batsmen.removeAll(Collections.singleton(null));
                    }
                    if (innings4Bowlers == null) {
                        innings4Bowlers = dataSource.getBowlersListForMatch(
                                mCurrentMatch, 4);
                        if(innings4Bowlers != null)
                            innings4Bowlers.removeAll(Collections.singleton(null));
                    }
                    summaryBuilder.setInnings3BatsmenList(innings3Batsmen)
                            .setInnings3BowlersList(innings3Bowlers)
                            .setInnings4BatsmenList(innings4Batsmen)
                            .setInnings4BowlersList(innings4Bowlers);
                }
                // The summary is saved together with the match extras, so later opens of a
                // finished match load it in setupNormalMatch.
                dataSource.persistMatchSummary(matchType,
                        summaryBuilder.build(), false);
                dataSource.persistExtras(mCurrentMatch);
            }
        }
    }

    /**
     * Before innings 1 is complete the bars do not toggle; tapping only shows the batting team
     * name.
     */
    private View.OnClickListener statusBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mCurrentMatch.getMatchStatus() == MatchStatus.MATCHSTATUS_UNPLAYED
                    || mCurrentMatch.getMatchStatus() == MatchStatus.MATCHSTATUS_INNINGS_1) {
                mApplication.showToast(mCurrentMatch.getBattingTeam()
                        .getTeamName());
                return;
            }

            switch (v.getId()) {
            case R.id.ongoingmatchTabs_statusbar_ll:
                statusBarLayout1.setVisibility(View.GONE);
                renrotoTitleTV.setVisibility(View.GONE);
                statusBarLayout2.setVisibility(View.VISIBLE);
                whichStatusBar = STATUSBAR_ALT;
                break;
            case R.id.ongoingmatchTabs_statusbar_alt_container:
                statusBarLayout1.setVisibility(View.VISIBLE);
                renrotoTitleTV.setVisibility(View.VISIBLE);
                statusBarLayout2.setVisibility(View.GONE);
                altStatusFollowOnDataTV.setSelected(true);
                whichStatusBar = STATUSBAR_NORMAL;
                break;
            }
            // Redraws whichever bar just became visible.
            updateScore(null);
        }
    };

    /**
     * Starts the summary sync service for this match, using the application Context, so it runs
     * independently of this activity.
     */
    private void startSyncMatchIntentService() {
        Intent i = new Intent(getApplicationContext(),
                SyncMatchSummaryIntentService.class);
        i.putExtra("matchType", matchType);
        i.putExtra("matchId", mCurrentMatch.getId());
        getApplicationContext().startService(i);
    }

    /**
     * The public setters let the tabs hand over lists they already loaded, so updateScore skips
     * the database reads at match completion.
     */
    public void setInnings1BatsmenList(List<Player> innBatsmen) {
        innings1Batsmen = innBatsmen;
    }

    public void setInnings1BowlersList(List<Player> innBowlers) {
        innings1Bowlers = innBowlers;
    }

    public void setInnings2BatsmenList(List<Player> innBatsmen) {
        innings2Batsmen = innBatsmen;
    }

    public void setInnings2BowlersList(List<Player> innBowlers) {
        innings2Bowlers = innBowlers;
    }

    public void setInnings3BatsmenList(List<Player> innBatsmen) {
        innings3Batsmen = innBatsmen;
    }

    public void setInnings3BowlersList(List<Player> innBowlers) {
        innings3Bowlers = innBowlers;
    }

    public void setInnings4BatsmenList(List<Player> innBatsmen) {
        innings4Batsmen = innBatsmen;
    }

    public void setInnings4BowlersList(List<Player> innBowlers) {
        innings4Bowlers = innBowlers;
    }


    /**
     * Call this method to load match data into ScoreKeeper by reading from SharedPreferences
     * in case ScoreKeeper was not restored.
     */
    public void restoreScorekeeper() {
        // The saved summary means the match is finished and there is no live state to restore. A
        // missing preferences file or a failed restore ends the activity.
        boolean result = true;
        if (matchSummary != null) {
            Log.e(TAG, "OngoingMatchTabs: restoreScorekeeper(): matchSummary is not null, no need to restore scorekeeper. Return");
            return;
        }
        if (!Utils.matchPrefFileExists(this, mCurrentMatch)) {
            Log.e(TAG,
                    "OngoingMatchTabs: restoreScorekeeper(): matchstatus is "
                            + mCurrentMatch.getMatchStatus()
                            + ", but prefs file does not exist. Cannot continue. ");
            result = false;
            finish();
        } else {
            result = mScoreKeeper.restoreStateFromPrefs(mMatchPrefs);
            if (!result) {
                Log.e(TAG,
                        "OngoingMatchTabs: restoreScorekeeper(): got ScoreKeeper which was not restored, and restore from here failed. Cannot continue. ");
                finish();
            }
        }
    }

    /**
     * Raising or lowering the planned overs is possible only for limited-overs matches. The
     * listener is told only when the number actually changes.
     */
    public void showReduceOversDialog(
            final ChangeOversListener changeOversListener) {

        // Can reduce overs only for limited overs match
        if (matchType != 0)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(
                OngoingMatchTabs.this);
        builder.setTitle(R.string.ongoingmatch_changeOverDialog_Title);
        View v = getLayoutInflater().inflate(
                R.layout.change_noofovers_dialog_contents, null);
        final WheelView oversWheelView = (WheelView) v
                .findViewById(R.id.ongoingmatch_changeOverDialog_overcountWheel);
        // The wheel lists whole numbers from one above the overs already bowled up to 100. Index i
        // stands for overCount + 1 + i; for example, with 12 overs bowled index 0 is 13 and index
        // 5 is 18.
        oversWheelView.setViewAdapter(new NumericWheelAdapter(
                OngoingMatchTabs.this, mScoreKeeper.overCount + 1,
                100));
        oversWheelView.setCurrentItem(0);
        oversWheelView.setVisibleItems(3);
        ((TextView) v
                .findViewById(R.id.ongoingmatch_changeOverDialog_currentlysetOvers))
                .setText((new StringBuilder())
                        .append("")
                        .append(mCurrentMatch.getMatchType() == 0 ? mCurrentMatch
                                .getNoOfOvers() : "~").toString());
        builder.setView(v);
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int newOvers = mScoreKeeper.overCount
                                + oversWheelView.getCurrentItem() + 1;
                        int oldOvers = mCurrentMatch.getNoOfOvers();
                        // The new value is saved with the metadata-changed flag set, so a later
                        // sync can send it to the server.
                        if (oldOvers != newOvers) {
                            mCurrentMatch.setNoOfOvers(newOvers);
                            mCurrentMatch.setMetaDataChanged(true);
                            dataSource.updateMatchProgress(mCurrentMatch);
                            if (changeOversListener != null)
                                changeOversListener.onOversChanged(oldOvers,
                                        newOvers);
                        }
                    }
                });
        builder.show();
    }

    /**
     * Debounces sync requests. While a TIME_MSG_SYNC is already pending, further broadcasts are
     * ignored, so a burst of events causes one delayed sync.
     */
    private BroadcastReceiver mSyncBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mTimingHandler == null || mTimingHandler.hasMessages(TIME_MSG_SYNC))
                return;

            List<Integer> interestingEvents = intent
                    .getIntegerArrayListExtra("interestingEvents");
            if (interestingEvents == null)
                interestingEvents = new ArrayList<Integer>(1);
            
            // The default setting is sync every over.
            SyncSetting syncSetting = SyncSetting.fromInt(mMatchPrefs.getInt("syncSetting", SyncSetting.SYNC_EVERY_OVER.toInt()));
            
            //send message to timehandler for sycing if syncSetting is SYNC_EVERYOVER(default) and interestingEvents (innings complete and newbowler) or SYNC_EVERYBALL or match complete occurs 
            if ((syncSetting == SyncSetting.SYNC_EVERY_OVER && (interestingEvents.contains(ScoreKeepingEvents.EVENT_INNINGS_1_COMPLETE.getInt())
                    || interestingEvents.contains(ScoreKeepingEvents.EVENT_INNINGS_2_COMPLETE.getInt())
                    || interestingEvents.contains(ScoreKeepingEvents.EVENT_INNINGS_3_COMPLETE.getInt())
                    || interestingEvents.contains(ScoreKeepingEvents.EVENT_NEW_BOWLER.getInt())))
                    || syncSetting == SyncSetting.SYNC_EVERY_BALL 
                    || interestingEvents.contains(ScoreKeepingEvents.EVENT_MATCH_COMPLETE.getInt())) {
                Log.d(TAG, "OngoingMatchTabs: onReceive: send timer message");
                // The delay is 5000 ms when the stored wagon-wheel state contains the "disabled"
                // label or is missing, and 25000 ms otherwise.
                int syncDelay = mMatchPrefs.getString("wagonWheelState", getString(R.string.matchsettings_dialog_disabled_lable)).contains(getString(R.string.matchsettings_dialog_disabled_lable)) ? 5000 : 25000;
                mTimingHandler.sendEmptyMessageDelayed(TIME_MSG_SYNC, syncDelay);           
            }
        }
    };

    private IntentFilter mSyncBroadcastIntentFilter = new IntentFilter(
            "action.startSync");

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
        // A successful login resumes the share flow that was stored before the login screen
        // opened. A failed login only shows a toast.
        case Constants.REQUESTCODE_ACTIVITY_FBLOGIN:
            Log.d(TAG, "OngoingMatchTabs: onActivityResult: REQUESTCODE_ACTIVITY_FBLOGIN");
            if (resultCode == RESULT_OK) {
            	if (FB_PENDING_ACTION == FB_PENDING_ACTION_SHARE_STATS)
            		permissionRequest();
            	else if(FB_PENDING_ACTION == FB_PENDING_ACTION_SHARE_SCORECARD)
            		handleShareOption(2, FB_PENDING_SHARE_TYPE);
                 return; 
            } else {
                Toast.makeText(this, R.string.FB_Toast_LoginFailed, Toast.LENGTH_LONG).show();
                return;
            }
        case Constants.REQUESTCODE_ADD_EXISTING_PLAYER:
                if (resultCode == Activity.RESULT_OK && continueElseWherePlayerET != null) {
                    List<Player> players = data.getParcelableArrayListExtra("playersList");
                    if(players != null && players.size() > 0) {
                        Player pickedPlayer = players.get(0);
                        // A picked player is rejected as secondary scorer if it is a mock, has
                        // neither an email nor a social id (id -1), or is the user. Otherwise it
                        // is stored and its name shown.
                        if (pickedPlayer.getIsMock() == 1
                                || (TextUtils.isEmpty(pickedPlayer.getEmail()) && pickedPlayer.getFBId() == -1)
                                || pickedPlayer.equals(Utils.getSelfPlayer(this))) {
                            AlertDialog.Builder promptBuilder = new AlertDialog.Builder(this);
                            promptBuilder.setTitle(R.string.Alert);
                            promptBuilder.setMessage(R.string.continueScoringElseWhere_Error_NoPlayerEmailOrFb);
                            promptBuilder.setPositiveButton(android.R.string.ok, null);
                            promptBuilder.show();
                        } else {
                            continueElseWherePlayer = pickedPlayer;
                            Log.d(TAG, "OngoingmatchTabs: selected secondary scorer: " +
                                    continueElseWherePlayer + " (sid = " + continueElseWherePlayer.getServerId() + ")");
                        continueElseWherePlayerET.setText(players.get(0).getPlayerName());
                        }
                    }
                }
            break;
        case Constants.REQUESTCODE_EDIT_BALL:
                if(resultCode == Activity.RESULT_OK)
                    mScoreKeeper.onEdittedBall();
            break;
        // Returning from the team editor uses the same handling as the settings screen, starting
        // with a fresh read of the match from the database.
        case Constants.REQUESTCODE_ACTIVITY_VIEWEDIT_TEAM:
        case Constants.REQUESTCODE_ACTIVITY_MATCH_SETTINGS:
        	Log.d(TAG, "OngoingMatchTabs: onActivtyResult: REQUESTCODE_ACTIVITY_MATCH_SETTINGS");
            if (resultCode == Activity.RESULT_OK) {
                boolean officialsChanged = false, rulesChanged = false, oversChanged = false;
                mCurrentMatch.updateFrom(matchType == 0 ? dataSource.getMatchWithId(mCurrentMatch
                        .getId()) : dataSource.getTestMatchWithId(mCurrentMatch.getId()));
                // Restarting resets the match to its first ball, marks it unplayed, saves it,
                // opens the toss screen and closes this one. The change flags below are then
                // skipped.
                if(data.getBooleanExtra("restartMatch", false)) {
                    dataSource.resetMatchToBall(mCurrentMatch, 1, -1, -1, true);
                    mCurrentMatch.setMatchStatus(MatchStatus.MATCHSTATUS_UNPLAYED);
                    dataSource.updateMatchProgress(mCurrentMatch);
                    Intent i = new Intent(this, TossScreen.class);
                    i.putExtra("matchType", mCurrentMatch.getMatchType());
                    i.putExtra("matchId", mCurrentMatch.getId());
                    startActivity(i);
                    finish();
                    break;
                }
                oversChanged = data.getBooleanExtra("oversChanged", false);
                rulesChanged = data.getBooleanExtra("rulesChanged", false);
                officialsChanged = data.getBooleanExtra("officialsChanged",
                        false);
                if (rulesChanged)
                    reloadMatchRules();
                // Only flags the officials change on the match object.
                if (officialsChanged)
                    mCurrentMatch.setMatchOfficialsChanged(true);
            }

        }
    }

    /**
     * Builds the default stats text from Utils.getMatchStatsForShare and delegates to the full
     * overload.
     */
    public void handleShareOption(int target, int shareType) {
        handleShareOption(target, Utils.getMatchStatsForShare(this,
                mCurrentMatch, true,false, false), shareType);
    }

    /**
     * The message is kept in a field because the chooser's item listeners append footers to it
     * before sending. Target 2 opens the scorecard screen; target 1 builds the app chooser.
     */
    public void handleShareOption(int target, String shareMessage, final int shareType) {
        this.shareMessage = shareMessage;
        switch (target) {
        case 2: {
            Intent i = new Intent(this, ScoreCardActivity.class);
            i.putExtra("match", mCurrentMatch);
            startActivity(i);
            break;
        }
        case 1:
            final Intent i = new Intent(android.content.Intent.ACTION_SEND);
            i.setType("text/plain");
            i.addCategory(Intent.CATEGORY_DEFAULT);
            
            // Share with preferred apps list define here....
            final List<ResolveInfo> preferredAppsList = new ArrayList<ResolveInfo>();

            // Share with remaining apps as per following list.

            final List<ResolveInfo> remainingApps = getPackageManager()
                    .queryIntentActivities(i, 0);
            for (Iterator<ResolveInfo> iterator = remainingApps.iterator(); iterator
                    .hasNext();) {
                ResolveInfo appIntent = iterator.next();
                if (appIntent != null) {
                    if ("com.facebook.katana".equals(appIntent.activityInfo.packageName) 
                        || "com.facebook.lite".equals(appIntent.activityInfo.packageName) 
                        || "com.twitter.android.composer.ComposerActivity".equals(appIntent.activityInfo.name) 
                        || "com.whatsapp".equals(appIntent.activityInfo.packageName) 
                        || "com.android.email".equals(appIntent.activityInfo.packageName) 
                        || "com.google.android.gm".equals(appIntent.activityInfo.packageName))
                    {
                    		preferredAppsList.add(appIntent);
                    		iterator.remove();
                    }
                    else if("com.twitter.android.DMActivity".equals(appIntent.activityInfo.name)) {//hide direct message activity
                    		iterator.remove();
                    }
                    else if("com.tencent.mm.ui.tools.AddFavoriteUI".equals(appIntent.activityInfo.name)) {//hide wechat favorites
                    		iterator.remove();
                    }
                    else if("com.tencent.mm.ui.tools.ShareToTimeLineUI".equals(appIntent.activityInfo.name)) {//hide wechat moments
                    		iterator.remove();
                    }
                }
            }
			
            AlertDialog.Builder b = new AlertDialog.Builder(OngoingMatchTabs.this);
            View viewContainer = getLayoutInflater().inflate(R.layout.share_apps_dialog_view, null);
            ListView preferredAppsListView = (ListView) viewContainer.findViewById(R.id.shareappsdialog_preferred_apps_lv);
            preferredAppsListView.setAdapter(new ShareAppsAdapter(this, preferredAppsList));
            ListView remainingAppsListView = (ListView) viewContainer.findViewById(R.id.shareappsdialog_remaining_apps_lv);
            remainingAppsListView.setAdapter(new ShareAppsAdapter(this, remainingApps));
            final AlertDialog shareAppsDialog = b.create();
            // The window feature must be requested before the dialog is shown.
            shareAppsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            shareAppsDialog.setView(viewContainer, 0, 0, 0, 0);
            preferredAppsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(
						AdapterView<?> parent,
						View view,
						int position,
						long id) {
					// Choosing the social network's own apps switches to posting an image. The
					// message gets the app footer and the share type is stored. The login prompt
					// shows first if there is no access token; otherwise the storage permission
					// check runs.
					if("com.facebook.katana".equals(preferredAppsList.get(position).activityInfo.packageName) 
							|| "com.facebook.lite".equals(preferredAppsList.get(position).activityInfo.packageName)) {
						FB_PENDING_ACTION = FB_PENDING_ACTION_SHARE_STATS;
						OngoingMatchTabs.this.shareMessage += "\n " + String.format(getString(R.string.via_mobile_app), getString(R.string.app_name));
						FB_PENDING_ACTION_DATA = OngoingMatchTabs.this.shareMessage;
						FB_PENDING_SHARE_TYPE = shareType;
						if (TextUtils.isEmpty(mApplication.getFBAccessToken())) {
			                showFbLoginPrompt();						
						}
						else {
		            permissionRequest();

						}
						shareAppsDialog.dismiss();
					}
					else {
						// The live-follow link is added only when the match has a server id. The
						// share intent is then sent to the exact chosen activity by component
						// name.
						OngoingMatchTabs.this.shareMessage += (mCurrentMatch.getServerId() == -1 ? "" : "\nFollow Live: "
	                        + String.format(mCurrentMatch.getMatchType() == 0 ? Constants.URL_FORMAT_MATCH_SCOREBOARD
	                                : Constants.URL_FORMAT_TEST_MATCH_SCOREBOARD,
	                                mCurrentMatch.getServerId()));
					OngoingMatchTabs.this.shareMessage += "\n " + String.format(getString(R.string.via_mobile_app), getString(R.string.app_name));
					i.putExtra(Intent.EXTRA_TEXT, OngoingMatchTabs.this.shareMessage);
					i.setComponent(new ComponentName(
							preferredAppsList.get(position).activityInfo.packageName,
							preferredAppsList.get(position).activityInfo.name));
			        i.setAction(android.content.Intent.ACTION_SEND);
			        startActivity(i);
			        shareAppsDialog.dismiss();
					}
					
				}
			});
            remainingAppsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(
						AdapterView<?> parent,
						View view,
						int position,
						long id) {
					// Same footer logic as for preferred apps, then the chosen activity is
					// targeted directly.
					OngoingMatchTabs.this.shareMessage += (mCurrentMatch.getServerId() == -1 ? "" : "\nFollow Live: "
                        + String.format(mCurrentMatch.getMatchType() == 0 ? Constants.URL_FORMAT_MATCH_SCOREBOARD
                                : Constants.URL_FORMAT_TEST_MATCH_SCOREBOARD,
                                mCurrentMatch.getServerId()));
				OngoingMatchTabs.this.shareMessage += "\n " + String.format(getString(R.string.via_mobile_app), getString(R.string.app_name));
				
                i.putExtra(Intent.EXTRA_TEXT, OngoingMatchTabs.this.shareMessage);
				i.setComponent(new ComponentName(
						remainingApps.get(position).activityInfo.packageName,
						remainingApps.get(position).activityInfo.name));
		        i.setAction(android.content.Intent.ACTION_SEND);
		        
		        startActivity(i);
		        shareAppsDialog.dismiss();
					
				}
			});
            shareAppsDialog.show();
            break;
        }
    }

    /**
     * Offers only the striker and the runner, and the ScoreKeeper records the chosen one as
     * retired hurt.
     */
    private void handleRetireHurtOption() {
        AlertDialog.Builder b = new AlertDialog.Builder(OngoingMatchTabs.this);
        View v = getLayoutInflater().inflate(R.layout.retirebatsman_dialog,
                null);
        final Spinner batsmanSpinner = (Spinner) v
                .findViewById(R.id.retirebatsman_batsman_spinner);
        batsmanSpinner.setAdapter(new ArrayAdapter<Player>(this, R.layout.spinner_item, 
                R.id.spinner_item_LatoTextView, 
                new Player[] {mScoreKeeper.striker, mScoreKeeper.runner}));
        b.setView(v);
        b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mScoreKeeper.retireBatsmanHurt((Player) batsmanSpinner.getSelectedItem());
            }
        });
        b.show();
    }
    
    /**
     * The scoring handover dialog accepts a scorer in three ways: a new player form, a player
     * picked from a separate screen, or the quick-select spinner filled in the background.
     */
    private void handleContinueScoringElseWhere() {
        AlertDialog.Builder b = new AlertDialog.Builder(
                OngoingMatchTabs.this);
        final View dialogView = getLayoutInflater().inflate(
                R.layout.continue_scoring_elsewhere_dialog, null);
        
        final View createPlayerContainer = dialogView
                .findViewById(R.id.continueScoringElseWhere_CreateNew_container);
        final CheckBox createNewCB = (CheckBox) dialogView
                .findViewById(R.id.continueScoringElseWhere_CreateNew_CB);
        createNewCB
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        createPlayerContainer
                                .setVisibility(isChecked ? View.VISIBLE
                                        : View.GONE);
                        // While a new player is being entered, the picker field is disabled so the
                        // two sources cannot be mixed.
                        continueElseWherePlayerET.setEnabled(!isChecked);

                    }
                });

        b.setView(dialogView);
        b.setTitle(R.string.continueScoringElseWhere_Dialog_Title);
        
        final ViewGroup quickSelectContainer = (ViewGroup) dialogView
                .findViewById(R.id.continueScoringElseWhere_QuickSelect_container);
        Utils.executeAsyncTask(new QuickSelectScorerPopulateTask(
                OngoingMatchTabs.this, mCurrentMatch, quickSelectContainer));
    
        final int innings = mCurrentMatch.getCurrentInnings();
        // Kept in a field so onActivityResult can write the picked player's name into it.
        continueElseWherePlayerET = (EditText) dialogView
                .findViewById(R.id.continueScoringElseWhere_PlayerSelect_ET);
        continueElseWherePlayerET.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(OngoingMatchTabs.this,
                        AddExistingPlayerToTeam.class);
                i.putExtra("mode", 1);
                startActivityForResult(i, Constants.REQUESTCODE_ADD_EXISTING_PLAYER);
            }
        });
        b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                
                String secScorerFirstName = null, secScorerLastName = null, secScorerEmail = null, secScorerPassword = null;
                boolean creatingNewScorer = createNewCB.isChecked();
                if (creatingNewScorer) {
                    secScorerFirstName = ((EditText) dialogView
                            .findViewById(R.id.continueScoringElseWhere_PlayerFirstName_editText))
                            .getText().toString();
                    secScorerLastName = ((EditText) dialogView
                            .findViewById(R.id.continueScoringElseWhere_PlayerSecondName_editText))
                            .getText().toString();
                    secScorerEmail = ((EditText) dialogView
                            .findViewById(R.id.continueScoringElseWhere_PlayerMailId_editText))
                            .getText().toString();
                    secScorerPassword = ((EditText) dialogView
                            .findViewById(R.id.continueScoringElseWhere_password_editText))
                            .getText().toString();
                    // All four fields are required for a new scorer. An empty one shows an alert
                    // and aborts without starting the task.
                    if (TextUtils.isEmpty(secScorerFirstName)
                            || TextUtils.isEmpty(secScorerLastName)
                            || TextUtils.isEmpty(secScorerEmail)
                            || TextUtils.isEmpty(secScorerPassword)) {
                        showAlertDialog(
                                getString(R.string.Alert),
                                getString(R.string.continueScoringElseWhere_Dialog_Message_PleaseFillAllDetailsFor2ndScorer));
                        return;
                    }
                    continueElseWherePlayer = new Player(
                            secScorerFirstName, secScorerLastName);
                    continueElseWherePlayer
                            .setEmail(secScorerEmail);
                } else {
                    // A player picked through the picker screen takes precedence. Only when none
                    // was picked is the quick-select spinner used, and choosing its "none" item
                    // aborts.
                    if(continueElseWherePlayer == null) {
                        if(quickSelectContainer.getChildCount() > 0 
                                && quickSelectContainer.getChildAt(0) instanceof Spinner) {
                            continueElseWherePlayer = (Player) ((Spinner)quickSelectContainer.getChildAt(0))
                                    .getSelectedItem();
                            if (continueElseWherePlayer == BallByBall.NONE_PLAYER_ITEM)
                                return;
                        } else {
                            Log.e(TAG, "OngoingMatchTabs: continueElseWhere: player is null, nothing to configure. Return");
                            return;
                        }
                    }
                }

                // Progress and outcome come back through the ConfigureSecondaryScorerListener
                // callbacks below, which show the progress and result dialogs.
                Utils.executeAsyncTask(new ConfigureScoreElsewhereTask(
                        OngoingMatchTabs.this,
                        mCurrentMatch,
                        continueElseWherePlayer,
                        creatingNewScorer,
                        secScorerPassword,
                        OngoingMatchTabs.this));
            }
        });
        b.setNegativeButton(android.R.string.cancel, null);
        b.setNeutralButton(R.string.help, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AlertDialog.Builder b = new AlertDialog.Builder(
                        OngoingMatchTabs.this);
                b.setTitle(R.string.continueScoringElseWhere_Dialog_Title);
                // The help text is filled with the completed overs of the current innings and the
                // innings number, both spelled out by Utils.getVerbalStringForNumber.
                b.setMessage(String
                        .format(getString(R.string.continueScoringElseWhere_message_formatted_text),
                                "renroto", getString(R.string.app_name), Utils.getVerbalStringForNumber(mCurrentMatch
                                                .getCompleteOvers(innings)) + " over of " + Utils.getVerbalStringForNumber(innings) + " innings"));
                b.setPositiveButton(android.R.string.ok, null);
                b.show();
            }
        });
        b.show();
    }

    /**
     * Spinner index 0 gives 30 s, 1 gives 60 s, 2 gives 120 s and 3 gives 300 s. The value is
     * saved in milliseconds; for example, index 2 stores 120000. onResume and
     * onDoneFetchMatchUpdates read it, and both default to 10000 before any choice is saved.
     */
    private void handleSetRefreshTimeOut() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        ViewGroup vg = new LinearLayout(this);
        LatoTextView tv = new LatoTextView(this);
        tv.setText(R.string.ongoingmatch_setRefreshTimeoutDialog_SetTo_label);
        final Spinner timeOutOptionsSpinner = new Spinner(this);
        timeOutOptionsSpinner.setAdapter(ArrayAdapter.createFromResource(this,
                R.array.liveScoresRefreshTimouts, R.layout.spinner_item));
        vg.addView(tv);
        vg.addView(timeOutOptionsSpinner);
        builder.setView(vg);
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int selectedIndex = timeOutOptionsSpinner
                                .getSelectedItemPosition();
                        int refreshTimeOut = /* DEFAULT AKA 0 AS WELL */30;
                        switch (selectedIndex) {
                        case 1:
                            refreshTimeOut = 60;
                            break;
                        case 2:
                            refreshTimeOut = 120;
                            break;
                        case 3:
                            refreshTimeOut = 300;
                            break;
                        }
                        Utils.applySharedPreferencesEdit(mGlobalPrefs.edit()
                                .putLong(
                                        "liveScoreRefreshInterval",
                                        refreshTimeOut * 1000));
                    }
                });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    public void startMatchSettingsActivity() {
        Intent i = new Intent(this, MatchSettingsActivity.class);
        i.putExtra("matchType", mCurrentMatch.getMatchType());
        i.putExtra("matchId", mCurrentMatch.getId());
        // The result returns to onActivityResult with flags for changed overs, rules and
        // officials, or a restart request.
        startActivityForResult(i, Constants.REQUESTCODE_ACTIVITY_MATCH_SETTINGS);
    }

    /**
     * A finished fetch replaces all four stored over lists at once, without forwarding them to the
     * summary tab.
     */
    @Override
    public void onDoneFetchRunGraphData(List<Over> innings1, List<Over> innings2,
            List<Over> innings3, List<Over> innings4) {
        innings1Overs = innings1;
        innings2Overs = innings2;
        innings3Overs = innings3;
        innings4Overs = innings4;
    }

    @Override
    public void onCancelledFetchRunGraphData() {
    }

    @Override
    public void onStartFetchRunGraphData() {
    }

    @Override
    public void setInnings1Overs(List<Over> innings1) {
        // The new overs are forwarded to the summary tab activity when it is loaded and accepts
        // graph data. The local copy is updated either way so later getter calls see it.
        Activity sumFragActivity = getLocalActivityManager().getActivity(
                SummaryFragmentActivity.class.getSimpleName());
        if (sumFragActivity != null
                && sumFragActivity instanceof GraphsDataReceiver)
            ((GraphsDataReceiver) sumFragActivity).setInnings1Overs(innings1);
        innings1Overs = innings1;
    }

    @Override
    public void setInnings2Overs(List<Over> innings2) {
        Activity sumFragActivity = getLocalActivityManager().getActivity(
                SummaryFragmentActivity.class.getSimpleName());
        if (sumFragActivity != null
                && sumFragActivity instanceof GraphsDataReceiver)
            ((GraphsDataReceiver) sumFragActivity).setInnings2Overs(innings2);
        innings2Overs = innings2;
    }

    @Override
    public void setInnings3Overs(List<Over> innings3) {
        Activity sumFragActivity = getLocalActivityManager().getActivity(
                SummaryFragmentActivity.class.getSimpleName());
        if (sumFragActivity != null
                && sumFragActivity instanceof GraphsDataReceiver)
            ((GraphsDataReceiver) sumFragActivity).setInnings3Overs(innings3);
        innings3Overs = innings3;
    }

    @Override
    public void setInnings4Overs(List<Over> innings4) {
        Activity sumFragActivity = getLocalActivityManager().getActivity(
                SummaryFragmentActivity.class.getSimpleName());
        if (sumFragActivity != null
                && sumFragActivity instanceof GraphsDataReceiver)
            ((GraphsDataReceiver) sumFragActivity).setInnings4Overs(innings4);
        innings4Overs = innings4;
    }

    @Override
    public void setUpToDate(boolean upToDate) {
        oversDataUpToDate = upToDate;
    }

    @Override
    public boolean isUpToDate() {
        return oversDataUpToDate;
    }

    @Override
    public Match getCurrentMatch() {
        return mCurrentMatch;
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
    public void onStartConfigureSecondaryScorer() {
        if (mConfigureScorerProgress == null) {
            mConfigureScorerProgress = new ProgressDialog(this);
            mConfigureScorerProgress.setMessage(getString(R.string.OngoingMatch_Progress_Message_ConfigureSecondarScorer_Starting));
        }
        mConfigureScorerProgress.show();
    }

    @Override
    public void onCancelledConfigureSecondaryScorer() {
        dismissConfigureProgressDialog();
    }

    @Override
    public void onFailedConfigureSecondaryScorer(int errorCode) {
        dismissConfigureProgressDialog();
        showConfigureSecondaryScorerStatusDialog(errorCode != -6 ? 0 : errorCode);
    }

    @Override
    public void onDoneConfigureSecondaryScorer() {
        dismissConfigureProgressDialog();
        showConfigureSecondaryScorerStatusDialog(1);
    }

    private void dismissConfigureProgressDialog() {
        if (mConfigureScorerProgress != null)
            mConfigureScorerProgress.dismiss();
    }

    /**
     * Result 0 and -6 show failure messages, and any other value shows success with the new
     * scorer's name. Only on success does OK close this screen.
     */
    private void showConfigureSecondaryScorerStatusDialog(final int result) {
        AlertDialog.Builder b = new AlertDialog.Builder(OngoingMatchTabs.this);
        if (result == 0) {
            b.setTitle(R.string.Problem);
            b.setMessage(R.string.OngoingMatch_Dialog_Message_ConfigureSecondarScorer_Failed);
        } else if (result == -6) {
            b.setTitle(R.string.Problem);
            b.setMessage(String.format(getString(R.string.OngoingMatch_Dialog_Message_ConfigureSecondarScorer_Failed_NewPlayerExists),
                    "renroto"));
        } else {
            b.setTitle(R.string.Success);
            b.setMessage(String.format(getString(R.string.OngoingMatch_Dialog_Message_ConfigureSecondarScorer_formatted_Success),
                    continueElseWherePlayer.getPlayerName()));
        }
        b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (result == 1)
                    finish();
            }
        });
        b.show();
    }

    public interface ChangeOversListener {
        public void onOversChanged(int oldOvers, int newOvers);
    }

    public interface LiveScoresListener {
        public static final int MSG_UPDATE = 1;

        public void notifyUpdateLiveScores();
    }

    /**
     * Shows a spinning progress bar in the dialog's container, loads the candidate scorers in the
     * background, then replaces the bar with a spinner of them.
     */
    private class QuickSelectScorerPopulateTask extends
            AsyncTask<Void, Integer, Void> {

        private Context mContext;
        private Match mMatch;
        private ViewGroup mResultContainer;
        private List<Player> mPlayers;
        private ProgressBar mProgressBar;

        QuickSelectScorerPopulateTask(Context c, Match m, ViewGroup vg) {
            mContext = c;
            mMatch = m;
            mResultContainer = vg;
            mProgressBar = new ProgressBar(mContext);
            mProgressBar.setIndeterminate(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mResultContainer.addView(mProgressBar);
        }

        @Override
        protected Void doInBackground(Void... params) {
            mPlayers = new ArrayList<Player>(3);
            // The background thread uses its own data source rather than the activity's.
            RenrotoDataSource ds = new RenrotoDataSource(mContext);
            RenrotoApplication app = (RenrotoApplication) ((Activity) mContext)
                    .getApplication();
            // The list always starts with the "none" item, so handleContinueScoringElseWhere can
            // tell when no scorer was chosen.
            mPlayers.add(BallByBall.NONE_PLAYER_ITEM);
            Player teamAOwner = ds.getPlayerWithServerId(mMatch.getTeamAOwnerServerId());
            // An owner missing from the local database is fetched from the server.
            teamAOwner = teamAOwner == null ? new FetchPlayerJob(app, mMatch.getTeamAOwnerServerId()).start() : teamAOwner;
            mPlayers.add(teamAOwner);
            Player teamBOwner = ds.getPlayerWithServerId(mMatch.getTeamBOwnerServerId());
            teamBOwner = teamBOwner == null ? new FetchPlayerJob(app, mMatch.getTeamBOwnerServerId()).start() : teamBOwner;
            // When both teams have the same owner, that owner is listed once.
            if (!mPlayers.contains(teamBOwner))
                mPlayers.add(teamBOwner);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mResultContainer.removeAllViews();
            Spinner spinner = new Spinner(mContext);
            spinner.setAdapter(new CustomSpinnerAdapter(
                    OngoingMatchTabs.this,
                    R.layout.spinner_item,
                    R.id.spinner_item_LatoTextView,
                    mPlayers,
                    true,
                    1));
            mResultContainer.addView(spinner);
            super.onPostExecute(result);
        }

    }

    public void showAllSelectPlayingPlayersDialogs() {
    }

    /**
     * Shows a team's players with checkboxes; players who already batted or bowled start checked
     * and cannot be unchecked. OK saves the selection and records a per-team flag.
     */
    private void showSelectPlayingPlayersDialog(final Team team, final int whichTeam) {
        final Set<Player> players = new HashSet<Player>();
        final List<Player> selectedPlayers;
        final List<Player> teamPlayers = new ArrayList<Player>(
                team.getPlayersList());
        // Row 0 is a "new player" item that opens the team editor instead of being selectable, so
        // list indexes are shifted by one.
        teamPlayers.add(0, BallByBall.NEW_PLAYER_ITEM);

        // The missing breaks are intended: innings 3, for example, collects players from innings
        // 3, 2 and 1.
        switch (mCurrentMatch.getCurrentInnings()) {
        case 4:
            addUniquePlayersToSet(team, 4, players);
        case 3:
            addUniquePlayersToSet(team, 3, players);
        case 2:
            addUniquePlayersToSet(team, 2, players);
        case 1:
            addUniquePlayersToSet(team, 1, players);
        }

        selectedPlayers = new ArrayList<Player>();
        final boolean[] selectedArray = new boolean[teamPlayers.size()];
        String[] playersArray = new String[teamPlayers.size()];
        for (int i = 0; i < teamPlayers.size(); i++) {
            Player p = teamPlayers.get(i);
            playersArray[i] = p.getPlayerName();
            if (players.contains(p)) {
                selectedArray[i] = true;
                selectedPlayers.add(p);
            } else
                selectedArray[i] = false;
        }

        AlertDialog.Builder b = new AlertDialog.Builder(OngoingMatchTabs.this);
        b.setTitle(String.format(getString(R.string.ongoingmatch_selectAllPlayingPlayersDialog_formatted_Title), team.getTeamName()));
        b.setMultiChoiceItems(playersArray, selectedArray,
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which,
                            boolean isChecked) {
                        // Tapping row 0 opens the team editor, unchecks the row and dismisses this
                        // dialog.
                        if(which == 0) {
                            launchEditTeamActivity(team, whichTeam);
                            selectedArray[which] = false;
                            ((AlertDialog) dialog).getListView().setItemChecked(
                                    which, false);
                            Dialog playingPlayerDialog = null;
                            if (whichTeam == 1)
                                playingPlayerDialog = teamAPlayingPlayersDialog;
                            else if (whichTeam == 2)
                                playingPlayerDialog = teamBPlayingPlayersDialog;
                            if(playingPlayerDialog != null)
                                playingPlayerDialog.dismiss();
                            return;
                        }
                        Player p = teamPlayers.get(which);
                        // Unchecking a player who already played is refused and the check is put
                        // back.
                        if (!isChecked && players.contains(p)) {
                            Toast.makeText(
                                    OngoingMatchTabs.this,
                                    R.string.OngoingMatch_Toast_CannotRemoveFromPlayingPlayers,
                                    Toast.LENGTH_SHORT).show();
                            selectedArray[which] = true;
                            ((AlertDialog) dialog).getListView().setItemChecked(
                                    which, true);
                            return;
                        } else {
                            if (isChecked) {
                                if (!selectedPlayers.contains(p)) {
                                    selectedPlayers.add(p);
                                }
                            } else {
                                    selectedPlayers.remove(p);
                            }
                        }
                    }
                });
        b.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Once both teams' flags are true, the match is marked with code -10
                        // through Utils.markMatchForSyncFail and a sync is started at once.
                        if (dataSource.savePlayingPlayers(
                                            mCurrentMatch.getMatchType(),
                                            mCurrentMatch.getId(), 
                                            team.getId(), 
                                            selectedPlayers)) {
                            Utils.applySharedPreferencesEdit(mMatchPrefs.edit().
                                    putBoolean("playingPlayersSelected_" + whichTeam, true));
                        }
                        else {
                            Utils.applySharedPreferencesEdit(mMatchPrefs.edit().
                                    putBoolean("playingPlayersSelected_" + whichTeam, false));
                        }
                        if (mMatchPrefs.getBoolean("playingPlayersSelected_1", false) 
                                && mMatchPrefs.getBoolean("playingPlayersSelected_2", false)) {
                                    Utils.markMatchForSyncFail(OngoingMatchTabs.this, 
                                            mCurrentMatch, -10, true);
                        startSyncMatchIntentService();
                        }
                    }
                });

        b.setNegativeButton(R.string.Later, null);
        Dialog dialog = b.create();
        // Team 1's dialog is stored as team A's and any other value as team B's, so row 0 can
        // dismiss the right one.
        if (whichTeam == 1)
            teamAPlayingPlayersDialog = dialog;
        else 
            teamBPlayingPlayersDialog = dialog;
        dialog.show();
    }

    /**
     * The choice is compared by reference with team A; any other selection counts as a team B win.
     * The result then goes to endInnings.
     */
    private void showSelectWinningTeamDialog(final InningsCompleteReason reason) {
        AlertDialog.Builder b = new AlertDialog.Builder(OngoingMatchTabs.this);
        b.setTitle(R.string.Ongoingmatch_SelectWinningTeamDialog_Title);
        LinearLayout vg = new LinearLayout(this);
        vg.setOrientation(LinearLayout.VERTICAL);
        final Spinner teamSelectSpinner = new Spinner(this);
        teamSelectSpinner.setAdapter(new ArrayAdapter<Team>(this,
                R.layout.spinner_item, R.id.spinner_item_LatoTextView, new ArrayList<Team>(
                        Arrays.asList(new Team[] { mCurrentMatch.getTeamA(),
                                mCurrentMatch.getTeamB() }))));
        vg.addView(teamSelectSpinner);
        b.setView(vg);
        b.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        MatchResult matchData = MatchResult.MATCHRESULT_UNKNOWN;
                        Team selectedTeam = (Team) teamSelectSpinner
                                .getSelectedItem();
                        if (selectedTeam == mCurrentMatch.getTeamA())
                            matchData = MatchResult.MATCHRESULT_TEAM_A_WIN;
                        else
                            matchData = MatchResult.MATCHRESULT_TEAM_B_WIN;
                        mScoreKeeper.endInnings(reason, matchData);
                    }
                });
        b.setNegativeButton(android.R.string.cancel, null);
        b.show();
    }

    private void showAlertDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(OngoingMatchTabs.this);
        builder
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, null);
        builder.show();
    }
    
    /**
     * For the innings in which this team batted, its batsmen ids are used; otherwise its bowler
     * ids. Each team player whose id matches is added to the set.
     */
    private void addUniquePlayersToSet(Team team, int innings, Set<Player> set) {
        List<Player> allTeamPlayers = team.getPlayersList();
        List<Long> playedPlayers = (mCurrentMatch.getBattingTeam(innings) == team) 
                ? dataSource.getBatsmenIdsForMatch(mCurrentMatch, innings) 
                :   dataSource.getBowlerIdsForMatch(mCurrentMatch, innings);
        for (Player player: allTeamPlayers) {
            for (Long id: playedPlayers) {
                if (player.getId()==id)
                    set.add(player);
            }
        }
    }
    
    /**
     * The editor's result comes back under REQUESTCODE_ACTIVITY_VIEWEDIT_TEAM, which shares the
     * settings result handling.
     */
    private void launchEditTeamActivity(Team team, int whichTeam) {
        Intent i = new Intent(OngoingMatchTabs.this, ViewEditTeam.class);
        Player owner = Utils.getSelfPlayer(this);
        i.putExtra("whichTeam", whichTeam);
        i.putExtra("team", team);
        startActivityForResult(i, Constants.REQUESTCODE_ACTIVITY_VIEWEDIT_TEAM);
    }

    @Override
    public void onStartFetchTeam(Object id) {
    }

    /**
     * Tag 1 stores team A, saves the match and then fetches team B if it is missing or empty. Tag
     * 2 stores team B, marks the teams fetched so onResume stops returning early, and builds the
     * tabs if onCreate has not.
     */
    void onFetchTeamComplete(Team team, Object id) {
        // The tag is cast back to the Integer passed to FetchAllTeamDataTask; 1 is team A and 2 is
        // team B.
        switch ((Integer)id) {
        case 1:
            mCurrentMatch.setTeamA(team);
            dataSource.updateMatchProgress(mCurrentMatch);
            Team teamb = mCurrentMatch.getTeamB();
            if (teamb == null) {
                Log.d(TAG, "OngoingMatchTabs: Fetch team B");
                Utils.executeAsyncTask(new FetchAllTeamDataTask(
                        OngoingMatchTabs.this,
                        mCurrentMatch.getTeamBServerId(), mCurrentMatch
                                .getTeamBName(), mCurrentMatch
                                .getTeamBCaptainServerId(), mCurrentMatch
                                .getTeamBOwnerServerId(), OngoingMatchTabs.this,
                        Integer.valueOf(2)));
            } else if (teamb.getPlayersList().size() == 0) {
                Log.d(TAG, "OngoingMatchTabs: Fetch team B");
                Utils.executeAsyncTask(new FetchAllTeamDataTask(
                        OngoingMatchTabs.this, teamb, OngoingMatchTabs.this,
                        Integer.valueOf(2)));
            } else {
                // Team B already has players, so loading is complete. The tabs are built here only
                // if onCreate could not build them.
                teamsFetchComplete = true;
                if (mTabHost == null)
                    proceed();
            }
            break;
        case 2:
            mCurrentMatch.setTeamB(team);
            dataSource.updateMatchProgress(mCurrentMatch);
            teamsFetchComplete = true;
            // onCreate has already built the tabs when both teams were stored, without players.
            if (mTabHost == null)
                proceed();
            break;
        }
    }

    /**
     * Cancelled and failed fetches both end here. The title names the team for tag 1 or 2, or is
     * blank for any other tag.
     */
    void onFetchTeamFailed(Object id) {
        String teamName = null;
        switch ((Integer)id) {
        case 1:
            teamName = mCurrentMatch.getTeamAName();
            break;
        case 2:
            teamName = mCurrentMatch.getTeamBName();
            break;
        }
        teamName = teamName == null ? "" : teamName;
        String title = String.format(getString(R.string.TossScreen_Dialog_Title_FetchFailed), "renroto", teamName);
        String message = String.format(getString(R.string.TossScreen_Dialog_Message_FetchFailedMessage), "renroto");
        showTeamFetchFailAlertDialog(title, message);
    }

    /**
     * Opens the login screen; its result is handled under REQUESTCODE_ACTIVITY_FBLOGIN in
     * onActivityResult.
     */
    private void showFbLoginPrompt() {
		AlertDialog.Builder b = new AlertDialog.Builder(OngoingMatchTabs.this);
        b.setTitle(R.string.AddPlayer_Dialog_Title_FB_NotLoggedIn);
        b.setMessage(R.string.AddPlayer_Dialog_Message_FB_NeedToLogin);
        b.setPositiveButton(R.string.login_loginButton_label,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(OngoingMatchTabs.this,
                                FacebookLoginActivity.class);
                        startActivityForResult(i,
                                Constants.REQUESTCODE_ACTIVITY_FBLOGIN);
                    }
                });
        b.show();
    }

	@Override
	public void onCancelFetchTeam(Object id) {
		onFetchTeamFailed(id);
	}

    @Override
    public void onDoneFetchTeam(Team team, Object id) {
        onFetchTeamComplete(team, id);
    }

	@Override
	public void onFailFetchTeam(int errorCode, Object id) {
		onFetchTeamFailed(id);
	}

    /**
     * Only one failure dialog shows at a time, even if both team fetches fail. It cannot be
     * cancelled, and OK closes the screen because a followed match cannot continue without its
     * teams.
     */
    private void showTeamFetchFailAlertDialog(String title, String message) {
        if (mTeamFailAlertDialog == null || !mTeamFailAlertDialog.isShowing()) {
            AlertDialog.Builder b = new AlertDialog.Builder(OngoingMatchTabs.this);
            b.setTitle(title);
            b.setMessage(message);
            b.setCancelable(false);
            b.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            mTeamFailAlertDialog = b.create();
            mTeamFailAlertDialog.show();
        }
    }

    /**
     * Adds a component only once, and only for followed matches where the list exists.
     */
    public void registerLiveScoreComponent(LiveScoresListener component) {
        if (mLiveScoreComponents != null)
            if (!mLiveScoreComponents.contains(component))
                mLiveScoreComponents.add(component);
    }

    public void unregisterLiveScoreComponent(LiveScoresListener component) {
        if (mLiveScoreComponents != null)
            mLiveScoreComponents.remove(component);
    }

    /**
     * Each component gets the update, and the poll restart is re-queued once per component.
     */
    private void notifyLiveScoreComponents(int msg) {
        if (mLiveScoreComponents == null)
            return;
        for (LiveScoresListener component : mLiveScoreComponents) {
            switch (msg) {
            case LiveScoresListener.MSG_UPDATE:
                component.notifyUpdateLiveScores();
                mTimingHandler.removeMessages(TIMER_MSG_RESTART);
                mTimingHandler.sendEmptyMessage(TIMER_MSG_RESTART);
                break;
            }
        }
    }

    @Override
    public void onStartFetchMatchUpdates() {
        // The dialog is built once and reused. Cancelling it with back cancels the running refresh
        // task.
        if (matchFetchProgress == null) {
            matchFetchProgress = new ProgressDialog(OngoingMatchTabs.this);
            matchFetchProgress.setMessage(getString(R.string.refresh));
            matchFetchProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (mRefreshTask != null)
                        mRefreshTask.cancel(true);
                }
            });
        }
        matchFetchProgress.show();
    }

    @Override
    public void onCancelledFetchMatchUpdates() {
        Toast.makeText(OngoingMatchTabs.this, 
                R.string.LiveScoreCardActivity_Toast_RefreshCancelled, 
                Toast.LENGTH_SHORT).show();
        dismissMatchFetchProgressDialog();
    }

    @Override
    public void onFailedFetchMatchUpdates() {
        dismissMatchFetchProgressDialog();
        Toast.makeText(OngoingMatchTabs.this, 
                R.string.LiveScoreCardActivity_Toast_RefreshFailed, 
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDoneFetchMatchUpdates(LiveScoreData liveData) {
        dismissMatchFetchProgressDialog();
        mLiveData = liveData;
        notifyLiveScoreComponents(LiveScoresListener.MSG_UPDATE);
        // notifyLiveScoreComponents has just queued an immediate restart for each listener.
        // Removing those here, on the same thread before they run, leaves one fetch after the
        // refresh interval while the screen is resumed.
        mTimingHandler.removeMessages(TIMER_MSG_RESTART);
        if (isScreenResumed)
            mTimingHandler.sendEmptyMessageDelayed(TIMER_MSG_RESTART, mGlobalPrefs.getLong("liveScoreRefreshInterval", 10000));
    }

    private void dismissMatchFetchProgressDialog() {
        if (matchFetchProgress != null)
            matchFetchProgress.dismiss();
    }

    /**
     * Followed matches only: asks for an immediate poll outside the normal interval.
     */
    public void initiateReloadLiveData() {
        if (!mCurrentMatch.getIsFollow())
            return;

        mTimingHandler.sendEmptyMessage(TIMER_MSG_RESTART);
    }

    /**
     * Only one settings listener is held; a new registration replaces the old one.
     */
    public void registerMatchSettingsListener(
            ChangeMatchSettingsListener matchSettingsListener) {
        mMatchSettingsListener = matchSettingsListener;
    }

    public void unregisterMatchSettingsListener() {
        mMatchSettingsListener = null;
    }

    public interface ChangeMatchSettingsListener {
        public void onMatchSettingsChanged();
    }

    
    /**
     * Reached after the login and storage permission checks. It assumes FB_PENDING_ACTION_DATA
     * still holds the share message stored in the share dialog.
     */
    private void callSaveImageForFacebook(){
    	SaveImageForFacebookPostTask ssft = new SaveImageForFacebookPostTask();
		// The image is written in the background, and the share screen opens from onPostExecute
		// with its path.
		ssft.execute((String)FB_PENDING_ACTION_DATA);
    }

    /**
     * Draws a white image with the app icon and a title line beside it and the share message
     * below. It saves the image as a PNG, and onPostExecute opens the share pager with its path.
     * All layout sizes come from dimension resources.
     */
    private class SaveImageForFacebookPostTask extends AsyncTask<String, String, String> {
    	private final int WIDTH_OF_SCREEN = (int) getResources().getDimension(R.dimen.facebook_share_width_of_screen);
    	private final int IMAGE_TOP_MARGIN = (int) getResources().getDimension(R.dimen.facebook_share_image_top_margin);
    	private final int CONTENT_TEXT_TOP_MARGIN = (int) getResources().getDimension(R.dimen.facebook_share_content_text_top_margin);
    	private final int CONTENT_TEXT_BOTTOM_MARGIN = (int) getResources().getDimension(R.dimen.facebook_share_content_text_bottom_margin);
    	private final int HEIGHT_OF_IMAGE = (int) getResources().getDimension(R.dimen.facebook_share_height_of_image);
    	private final int WIDTH_OF_IMAGE = (int) getResources().getDimension(R.dimen.facebook_share_width_of_image);
    	private final int IMAGE_LEFT_MARGIN = (int) getResources().getDimension(R.dimen.facebook_share_image_left_margin);
    	private final int TITLE_TEXT_LEFT_MARGIN = (int) getResources().getDimension(R.dimen.facebook_share_title_text_left_margin);
    	private final int RIGHT_MARGIN = (int) getResources().getDimension(R.dimen.facebook_share_title_right_margin);
    	
    	private ProgressDialog progressDialog;
    	private int titleTextHeight;
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		progressDialog = new ProgressDialog(OngoingMatchTabs.this);
    		progressDialog.setMessage(getString(R.string.please_wait));
    		// Shown on the UI thread before drawing starts.
    		progressDialog.show();
    	}

		@Override
		protected String doInBackground(String... params) {
			String contentText = params[0];
			StringBuilder titleTextList = new StringBuilder();

			// The title reads like "TeamA(150/6) Vs TeamB", with the second score added only
			// during innings 2 or after the match, then the start time in brackets.
			titleTextList
					.append(mCurrentMatch.getFirstInningsBattingTeamName());
			titleTextList.append("(");
			titleTextList.append(mCurrentMatch.getFirstInningsScore());
			titleTextList.append("/");
			titleTextList.append(mCurrentMatch.getFirstInningsWickets());
			titleTextList.append(")");
			titleTextList.append(" Vs ");
			titleTextList.append(mCurrentMatch
					.getSecondInningsBattingTeamName());
			if (mCurrentMatch.getMatchStatus() == MatchStatus.MATCHSTATUS_INNINGS_2
					|| mCurrentMatch.getMatchStatus() == MatchStatus.MATCHSTATUS_OVER) {
				titleTextList.append("(");
				titleTextList.append(mCurrentMatch.getSecondInningsScore());
				titleTextList.append("/");
				titleTextList.append(mCurrentMatch.getSecondInningsWickets());
				titleTextList.append(")");
			}
			
			titleTextList.append(" (");
			titleTextList.append(new SimpleDateFormat("dd-MM-yyyy hh:mm a").format(mCurrentMatch.getStartTime()));
			titleTextList.append(")");
			
			StaticLayout staticLayout;
			TextPaint titleTextPaint = new TextPaint();
			titleTextPaint.setColor(Color.BLACK);
			titleTextPaint.setAntiAlias(true);
			titleTextPaint.setStyle(Paint.Style.FILL);
			titleTextPaint.setTextSize(getResources().getDimension(R.dimen.facebook_share_title_textSize));
			titleTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD)); 
			
			TextPaint contentPaint = new TextPaint();
			contentPaint.setColor(Color.BLACK);
			contentPaint.setAntiAlias(true);
			contentPaint.setTextSize(getResources().getDimension(R.dimen.facebook_share_content_textSize));
			
			// The measured width of "yY" serves as the line height for both title and content line
			// counts.
			float textHeight = contentPaint.measureText("yY");
						
			float contextTxtWidth = contentPaint.measureText(contentText);
			float titleTxtWidth = titleTextPaint.measureText(titleTextList.toString());
			
			//to calculate exact title text lines
			String[] splitedTitleText = titleTextList.toString().split("\n");
			// The title's width budget is the image width minus the icon, the gap after it and the
			// right margin.
			int titleTextWidth = WIDTH_OF_SCREEN - IMAGE_LEFT_MARGIN - WIDTH_OF_IMAGE - TITLE_TEXT_LEFT_MARGIN - RIGHT_MARGIN;
			// Lines are estimated as the rounded-up ratio of full text width to available width,
			// plus one for each newline. For example, a 900 px title in 400 px gives ceil(2.25) =
			// 3 lines.
			int noOfLine = (int) Math.ceil(titleTxtWidth/ titleTextWidth) + (splitedTitleText.length - 1);
			int titleTxtHeight = (int) (noOfLine * textHeight);			
			
			//Define image rectangle with image left and top margin
			Rect imageRect;
			// The header row is as tall as the taller of the icon and the estimated title text.
			if(HEIGHT_OF_IMAGE > titleTxtHeight){
				titleTextHeight = HEIGHT_OF_IMAGE;
				imageRect = new Rect(IMAGE_LEFT_MARGIN, IMAGE_TOP_MARGIN, IMAGE_LEFT_MARGIN + WIDTH_OF_IMAGE, IMAGE_TOP_MARGIN + HEIGHT_OF_IMAGE);
			} else {
				titleTextHeight = titleTxtHeight;
				imageRect = new Rect(IMAGE_LEFT_MARGIN, IMAGE_TOP_MARGIN, IMAGE_LEFT_MARGIN + WIDTH_OF_IMAGE, IMAGE_TOP_MARGIN + titleTextHeight);
			}
			
			//to calculate exact content text lines
			String[] splitedContentText = contentText.split("\n");
			// Content lines are estimated against the full image width using the same formula.
			int contentLine = (int) Math.ceil(contextTxtWidth / WIDTH_OF_SCREEN) + (splitedContentText.length - 1);			
			
			//Define canvas dimension with top and bottom margin
			int height;
			// The bitmap height stacks the top margin, header row, content top margin, estimated
			// content height and bottom margin.
			int top = IMAGE_TOP_MARGIN + titleTextHeight + CONTENT_TEXT_TOP_MARGIN + (int) (contentLine * textHeight);
			int bottom = top + CONTENT_TEXT_BOTTOM_MARGIN;			
			height = bottom;
			
			// ARGB_8888 uses four bytes per pixel, so the bitmap grows with width times estimated
			// height.
			Bitmap bgBitmap = Bitmap.createBitmap(WIDTH_OF_SCREEN, height, Bitmap.Config.ARGB_8888); 
			Canvas canvas = new Canvas(bgBitmap);
	        Paint paint = new Paint();
	        paint.setColor(Color.WHITE);
	        paint.setStyle(Paint.Style.FILL);
	 
	        canvas.drawPaint(paint);
	        
	        //Draw facebook image
	        Drawable fbIcon = getResources().getDrawable(R.drawable.facebook_share_app_icon);
	        // The icon is centred vertically by trimming half the extra row height from its top
	        // and bottom. When the icon is the taller item, the trim is zero.
	        fbIcon.setBounds(imageRect.left, imageRect.top + (titleTextHeight - HEIGHT_OF_IMAGE)/2, imageRect.right, imageRect.bottom - (titleTextHeight - HEIGHT_OF_IMAGE)/2);
	        fbIcon.draw(canvas);
	        
	        //Draw Title text
	        Rect titleTxtRect = new Rect(imageRect.right + TITLE_TEXT_LEFT_MARGIN, imageRect.top, WIDTH_OF_SCREEN - RIGHT_MARGIN, titleTxtHeight);
			staticLayout = new StaticLayout(titleTextList.toString(), titleTextPaint, titleTxtRect.width(), Layout.Alignment.ALIGN_CENTER, 1, 1, false);
			canvas.save();
			canvas.translate(titleTxtRect.left, titleTxtRect.top);
			staticLayout.draw(canvas);
			canvas.restore();
			
			//Draw ContentText...			
			Rect contentTxtRect = new Rect(imageRect.left, IMAGE_TOP_MARGIN + titleTextHeight + CONTENT_TEXT_TOP_MARGIN, WIDTH_OF_SCREEN - RIGHT_MARGIN, bottom);
			staticLayout = new StaticLayout(contentText, contentPaint, contentTxtRect.width(), Layout.Alignment.ALIGN_CENTER, 1, 1, false);
			canvas.save();
			canvas.translate(contentTxtRect.left, contentTxtRect.top);
			staticLayout.draw(canvas);
			canvas.restore();
			
			//Save image and return its path
            String root = Environment.getExternalStorageDirectory().toString();
            File dir = new File(root + String.format(getString(R.string.image_saved_path), "renroto", "renroto"));
            if(!dir.exists()) dir.mkdirs();
           
            File myPath = new File(dir, "Facebook_Share_Image.png");
            if(myPath.exists()) myPath.delete();
            
            FileOutputStream fos = null;
            // The inner finally closes the stream even if compressing fails. Any exception is only
            // printed, and the path is still returned.
            try {
                 fos = new FileOutputStream(myPath);
                 try {
      		         bgBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                     fos.flush();
                 } finally {
                     fos.close();
                 }
            } catch (Exception e) {
                 e.printStackTrace();
            }
           	// Asks the media scanner to index the new file so other apps can see it.
           	scanMedia(myPath);
			return myPath.getPath();
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Opens the share pager on the UI thread with the match and the saved image path.
			Intent i = new Intent(OngoingMatchTabs.this, FBSharePager.class);
			i.putExtra("match", mCurrentMatch);
			i.putExtra("photoPath", result);
			startActivity(i);
		}

		private void scanMedia(File path) {
			Uri uri = Uri.fromFile(path);
			Intent scanFileIntent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
			sendBroadcast(scanFileIntent);
		}
    } 

    /**
     * When the toss is saved for this match's server id, the match is marked as toss-synced and
     * the receiver removes itself from the local broadcast manager.
     */
    private BroadcastReceiver mTossInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra("matchServerId", -1);
            Log.d(TAG, "OngoingMatchTabs: mTossInfoReceiver: matchServerId: " + id);
            if (id != -1 && mCurrentMatch.getServerId() == id) {
                mCurrentMatch.setTossInfoSynced(true);
                LocalBroadcastManager.getInstance(OngoingMatchTabs.this).unregisterReceiver(mTossInfoReceiver);
            }
        }
    };
    private IntentFilter mTossInfoIntentFilter = new IntentFilter("action.tossSaved");

    /**
     * Adopts the server id assigned to this match and stops listening once a valid id has arrived.
     */
    private BroadcastReceiver mMatchServerIdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long matchId = intent.getLongExtra("matchId", -1);
            long matchServerId = intent.getLongExtra("matchServerId", -1);
            Log.d(TAG, "OngoingMatchTabs: mMatchServerIdReceiver: matchId: " + matchId);
            if (matchId != -1 && mCurrentMatch.getId() == matchId) {
                if (matchServerId != -1) {
                    mCurrentMatch.setServerId(matchServerId);
                    LocalBroadcastManager.getInstance(OngoingMatchTabs.this).unregisterReceiver(mMatchServerIdReceiver);
                }
            }
        }
    };
    
    private IntentFilter mMatchServerIdIntentFilter = new IntentFilter("action.matchServerIdUpdated");

    /**
     * Applies the edit to whichever team in the match has the broadcast id. If no playing players
     * have been saved yet, that team's full roster becomes its playing players.
     */
    private BroadcastReceiver mTeamUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long teamId = intent.getLongExtra("teamId", -1);
            Log.d(TAG, "OngoingMatchTabs: mTeamUpdateReceiver: teamId: " + teamId);
            Team updatedTeam = dataSource.getTeamWithId(teamId);
            if(mCurrentMatch.getTeamA().getId() == teamId) {
                mCurrentMatch.getTeamA().updateFrom(updatedTeam);
                if (!dataSource.isPlayingPlayersSet(mCurrentMatch.getMatchType(),
                        mCurrentMatch.getId())) {
                    mCurrentMatch.setTeamAPlayingPlayers(new ArrayList<Player>(updatedTeam.getPlayersList()));
                }
            } else if(mCurrentMatch.getTeamB().getId() == teamId) {
                mCurrentMatch.getTeamB().updateFrom(updatedTeam);
                if (!dataSource.isPlayingPlayersSet(mCurrentMatch.getMatchType(),
                        mCurrentMatch.getId())) {
                    mCurrentMatch.setTeamBPlayingPlayers(new ArrayList<Player>(updatedTeam.getPlayersList()));
                }
            }
        }
    };
    
    private BroadcastReceiver mBatteryLowReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            // plugged will be 0 when battery not charging, 1 if charging via AC, 2 if charging via USB
            // 4 (BatterManager.BATTERY_PLUGGED_WIRELESS) if charging via wireless charging
            if (plugged == BatteryManager.BATTERY_PLUGGED_AC
                    || plugged == BatteryManager.BATTERY_PLUGGED_USB
                    || plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS
                    || mCurrentMatch.getMatchStatus() == MatchStatus.MATCHSTATUS_OVER)
                return;

            // The level is scaled to a percentage. For example, level 37 on scale 200 gives 37 *
            // 100 / 200 = 18 in integer division.
            int currLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int batterscale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            currLevel = currLevel * 100 / batterscale;
            // Above 20 percent the last warning is cleared, so the next drop warns again.
            if (currLevel > 20)
                mMatchPrefs.edit().remove("low_battery_value").commit();
            else {
                // <=20...
                int lastWarningLevel = mMatchPrefs.getInt("low_battery_value", -1);
                boolean showDialog = true;
                // A warning shows once per band: (15,20], (10,15], (5,10] and (0,5]. For example,
                // after warning at 18, a reading of 16 shows nothing, and 14 warns again and
                // stores 14. With no stored value the warning always shows.
                if (lastWarningLevel == -1)
                    mMatchPrefs.edit().putInt("low_battery_value", currLevel).commit();
                else if ((currLevel > 15 && currLevel <= 20 && lastWarningLevel > 15 && lastWarningLevel <= 20)
                        || (currLevel > 10 && currLevel <= 15 && lastWarningLevel > 10 && lastWarningLevel <= 15)
                        || (currLevel > 5 && currLevel <= 10 && lastWarningLevel > 5 && lastWarningLevel <= 10)
                        || (currLevel > 0 && currLevel <= 5 && lastWarningLevel > 0 && lastWarningLevel <= 5))
                    showDialog = false;
                else
                    mMatchPrefs.edit().putInt("low_battery_value", currLevel).commit();
                // Only one battery dialog shows at a time. Its second button opens the scoring
                // handover dialog.
                if (showDialog && (batteryLowDialog == null || !batteryLowDialog.isShowing())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(OngoingMatchTabs.this);
                    builder.setTitle("renroto");
                    builder.setMessage(R.string.battery_low_message);
                    builder.setPositiveButton(R.string.ignore_label,
                            new Dialog.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.setNegativeButton(R.string.ongoingmatch_menuoptions_continueScoringElsewhere_label,
                            new Dialog.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    handleContinueScoringElseWhere();
                                }
                            });
                    batteryLowDialog = builder.create();
                    batteryLowDialog.show();
                }
            }
        }

    };

    private IntentFilter mTeamUpdatedIntentFilter = new IntentFilter(
            "action.teamUpdated");

    private IntentFilter mBatteryLowIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    
    // start - on request permission
	private void permissionRequest() {
        // Runtime storage permission is needed only above API 22; older devices go straight to
        // saving the image. Request code 35 is matched in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
        	 if (ContextCompat.checkSelfPermission(OngoingMatchTabs.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
        		 // When a rationale is due, the custom explanation dialog is shown and no request
        		 // is made in this call.
        		 if (ActivityCompat.shouldShowRequestPermissionRationale(OngoingMatchTabs.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        			String preTitle =  String.format(getString(R.string.custom_camera_write_permission_dialog_msg_string), getString(R.string.app_name));
					Utils.showCustomPermissionDialog(OngoingMatchTabs.this, preTitle);
        		 } else {
        			// No explanation needed, we can request the permission.
                     ActivityCompat.requestPermissions(OngoingMatchTabs.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 35);
        		 }
        	 } else {
        		 callSaveImageForFacebook();
        	 }
        }else{
        	callSaveImageForFacebook();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    	 
        // A granted storage permission continues the image save. If it is denied and the system no
        // longer offers the rationale, a dialog pointing to the app settings is shown.
        switch (requestCode) {
               case 35: {
                			for(int i=0; i<permissions.length; i++){
                				if(permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                    	callSaveImageForFacebook();
                                    } else {
                                        if (!ActivityCompat.shouldShowRequestPermissionRationale(OngoingMatchTabs.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                                Utils.showCustomSettingPermissionDialog(OngoingMatchTabs.this);
                                        }
                                    }
                                    return;
                				}
                			}
                }
                default:
                break;
        }
    }
    // end - on request permission
}
