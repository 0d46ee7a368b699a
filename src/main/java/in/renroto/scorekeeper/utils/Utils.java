/*
 * Static helpers shared across the scoring app: they turn Match, Team and Player data into display
 * and share text, build tab indicator views and small dialogs, and keep small values in
 * SharedPreferences. The text builders call one another: getDetailedMatchSummary and
 * getLongMatchSummary load a Summary from RenrotoDataSource and pass its batting and bowling lists
 * through the append helpers. getMatchStatsForShare chains the innings, in-progress and follow-on
 * summaries according to match status. Match type 0 is handled as a two-innings game, and type 1
 * is cast to a four-innings TestMatch. Static fields cache the current user's Player, the tab
 * layout params and the edit-text backgrounds; each is loaded on first use and then shared by
 * every caller.
 */
package in.renroto.scorekeeper.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.adapters.BallTypesAdapter;
import in.renroto.scorekeeper.adapters.BoundariesAdapter;
import in.renroto.scorekeeper.classes.Ball;
import in.renroto.scorekeeper.classes.DLInterruption;
import in.renroto.scorekeeper.classes.DLRule;
import in.renroto.scorekeeper.classes.FBGroup;
import in.renroto.scorekeeper.classes.FBPage;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.classes.Over;
import in.renroto.scorekeeper.classes.Player;
import in.renroto.scorekeeper.classes.Summary;
import in.renroto.scorekeeper.classes.Team;
import in.renroto.scorekeeper.classes.TestMatch;
import in.renroto.scorekeeper.classes.Tournament;
import in.renroto.scorekeeper.enums.Designation;
import in.renroto.scorekeeper.enums.Entity;
import in.renroto.scorekeeper.enums.InningsCompleteReason;
import in.renroto.scorekeeper.enums.MatchResult;
import in.renroto.scorekeeper.enums.MatchRule;
import in.renroto.scorekeeper.enums.MatchStatus;
import in.renroto.scorekeeper.enums.OutHow;
import in.renroto.scorekeeper.ui.UserRegistrationActivity;
import in.renroto.scorekeeper.ui.views.LatoTextView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * All members are static. Methods that cast their Context to Activity (the penalty and extras
 * dialogs, getDefaultDimension) throw ClassCastException when given any other kind of Context.
 */
public class Utils {

    /**
     * Formats with at most two fraction digits and no forced decimals, so 6.8 prints "6.8" and
     * 133.333 prints "133.33". It is used for strike rate, economy and run rates, and is also
     * handed out by getDecimalFormat.
     */
    private static final DecimalFormat          mDecimalFormat                  = new DecimalFormat("###.##");
    /**
     * Same idea with one fraction digit and DecimalFormat's default half-even rounding, e.g. 4.26
     * prints "4.3".
     */
    private static final DecimalFormat          mOnePointDecimalFormat          = new DecimalFormat("###.#");

    /**
     * putStringSet writes this separator between elements and getStringSet splits on it, so an
     * element that itself contains a backtick is read back as several elements.
     */
    private static final String                 PREFS_SET_DELIMITER             = "`";

    /**
     * Background drawables are loaded on first use and then cached, so every EditText marked
     * invalid or normal reuses a single Drawable instance.
     */
    static Drawable                             editTextErrorDrawable           = null;
    static Drawable                             editTextNormalDrawable          = null;
    /**
     * A single LayoutParams object is shared by every tab indicator built here;
     * initTabIndicatorParams creates it on first use.
     */
    static LinearLayout.LayoutParams            mTabButtonParams                = null;

    /**
     * Cached Player for the logged-in user. getSelfPlayer reloads it whenever the stored current
     * user id no longer matches.
     */
    static Player                               self                            = null;

    /**
     * Fills the batsman cells of one scorecard row, adding a trailing " *" for the captain and
     * formatting the strike rate with at most two fraction digits. The row must contain all six
     * batsman view ids.
     */
    static void setBatsmanStatsToRow(View row, String name, int runs, int balls, int fours, int sixes, float strikeRate, boolean
            isCaptain) {
        ((LatoTextView) row.findViewById(R.id.batsman_name)).setText(name + (isCaptain ? " *" : ""));
        ((LatoTextView) row.findViewById(R.id.batsman_runs)).setText("" + runs);
        ((LatoTextView) row.findViewById(R.id.batsman_balls)).setText("" + balls);
        ((LatoTextView) row.findViewById(R.id.batsman_4s)).setText("" + fours);
        ((LatoTextView) row.findViewById(R.id.batsman_6s)).setText("" + sixes);
        ((LatoTextView) row.findViewById(R.id.batsman_sr)).setText("" + mDecimalFormat.format(strikeRate));
    }

    /**
     * Fills the bowler cells of one scorecard row the same way, with the captain marked by " *"
     * and economy formatted with at most two fraction digits.
     */
    static void setBowlerStatsToRow(View row, String name, int overs, int maiden, int runs, int wickets, float eco, boolean isCaptain) {
        ((LatoTextView) row.findViewById(R.id.bowler_name)).setText(name + (isCaptain ? " *" : ""));
        ((LatoTextView) row.findViewById(R.id.bowler_overs)).setText("" + overs);
        ((LatoTextView) row.findViewById(R.id.bowler_maiden)).setText("" + maiden);
        ((LatoTextView) row.findViewById(R.id.bowler_runs)).setText("" + runs);
        ((LatoTextView) row.findViewById(R.id.bowler_wicket)).setText("" + wickets);
        ((LatoTextView) row.findViewById(R.id.bowler_eco)).setText("" + mDecimalFormat.format(eco));
    }

    /**
     * Resolves the string resource and delegates to the String overload.
     */
    public static View getTabIndicator(Context context, int resId) {
        return getTabIndicator(context, context.getString(resId));
    }

    /**
     * Builds a styled single-line tab label. The tab selector drawable and the color state list
     * make its look follow the tab's selection state.
     */
    public static View getTabIndicator(Context context, String string) {
        LatoTextView tabIndicator = new LatoTextView(context);
        tabIndicator.setText(string);

        tabIndicator.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.tab_selector));
        tabIndicator.setTextColor(context.getResources().getColorStateList(R.color.tab_text_selector));
        tabIndicator.setGravity(Gravity.CENTER);
        tabIndicator.setSingleLine(true);
        tabIndicator.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // The shared params are built only once; every later indicator reuses the same object
        // instead of allocating its own.
        if (mTabButtonParams == null) {
            initTabIndicatorParams(context);
        }
        tabIndicator.setLayoutParams(mTabButtonParams);

        return tabIndicator;
    }

    public static View getSubTabIndicator(Context context, int resId) {
        return Utils.getSubTabIndicator(context, context.getString(resId));
    }

    /**
     * Sub-tab variant: a plain TextView with white text, the innings tab selector background and
     * horizontal padding taken from subtab_padding.
     */
    public static View getSubTabIndicator(Context context, String string) {
        TextView tabIndicator = new TextView(context);
        if (mTabButtonParams == null) {
            initTabIndicatorParams(context);
        }
        tabIndicator.setLayoutParams(mTabButtonParams);
        tabIndicator.setText(string);
        tabIndicator.setTextColor(context.getResources().getColor(R.color.white));
        tabIndicator.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.innings_tab_selector));
        tabIndicator.setGravity(Gravity.CENTER);
        tabIndicator.setSingleLine(true);
        // getDimension returns pixels as a float, and the cast truncates, e.g. 12.75 px becomes
        // 12.
        int padding = (int) context.getResources().getDimension(R.dimen.subtab_padding);
        tabIndicator.setPadding(padding, 0, padding, 0);
        tabIndicator.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        return tabIndicator;
    }

    /**
     * Inflates the home/away indicator layout without a parent, so its layout params come only
     * from the shared mTabButtonParams set just below.
     */
    public static ViewGroup getHomeAwayTabIndicator(Context context, int labelResId) {
        LayoutInflater inflator = LayoutInflater.from(context);
        ViewGroup tabIndicator = (ViewGroup) inflator.inflate(R.layout.home_away_tab_indicator_layout, null);
        if (mTabButtonParams == null) {
            initTabIndicatorParams(context);
        }
        tabIndicator.setLayoutParams(mTabButtonParams);
        ((TextView) tabIndicator.findViewById(R.id.homeawaytabindicator_label)).setText(labelResId);
        return tabIndicator;
    }

    /**
     * Height is main_tab_height in pixels. Width 0 with weight 1.0 lets a LinearLayout split the
     * bar evenly among however many tabs it holds.
     */
    private static void initTabIndicatorParams(Context context) {
        int height = context.getResources().getDimensionPixelSize(R.dimen.main_tab_height);
        mTabButtonParams = new LinearLayout.LayoutParams(0, height, 1.0f);
    }

    /**
     * Captures the full printStackTrace output, including any causes, as a String.
     */
    public static String getStackTrace(Throwable aThrowable) {
        Writer result = new StringWriter();
        PrintWriter printWriter = new PrintWriter(result);
        aThrowable.printStackTrace(printWriter);
        return result.toString();
    }

    /**
     * Swaps in the error background, shows the given hint and requests focus, so when several
     * fields are marked in a row the last one marked keeps the focus.
     */
    public static void markEditTextAsInvalid(EditText editText, int hintStringResId, Context context) {
        if (editTextErrorDrawable == null) {
            editTextErrorDrawable = context.getResources().getDrawable(R.drawable.edit_text_bg_error);
        }
        editText.setBackgroundDrawable(editTextErrorDrawable);
        editText.setHint(hintStringResId);
        editText.requestFocus();
    }

    /**
     * Marks a field invalid using the standard "cannot be empty" hint.
     */
    public static void markEditTextAsRequired(EditText editText, Context context) {
        markEditTextAsInvalid(editText, R.string.addteam_saveTeamDialogMsg_Field_cannot_be_empty_hint, context);
    }

    /**
     * Restores the normal background and clears any error hint left by markEditTextAsInvalid.
     */
    public static void markEditTextNormal(EditText editText, Context context) {
        if (editTextNormalDrawable == null) {
            editTextNormalDrawable = context.getResources().getDrawable(R.drawable.edit_text_bg_p);
        }
        editText.setBackgroundDrawable(editTextNormalDrawable);
        editText.setHint("");
    }

    /**
     * Returns the id of the team batting in the given innings, or -1 when that is not yet known.
     * For type 0 the teams are swapped after the first innings, so innings 1 is the current
     * batting team only while status is INNINGS_1, and the bowling team after that. Any inningsNo
     * other than 1 is treated as innings 2, which is resolved only once innings 1 is complete or
     * the match is over. Other types ask the match for that innings' batting team directly.
     */
    public static long getBattingTeamIdInInningsOfMatch(Match match, int inningsNo) {
        long battingTeamId = -1;
        MatchStatus matchStatus = match.getMatchStatus();
        if (match.getMatchType() == 0) {
            if (inningsNo == 1) {
                battingTeamId = (matchStatus == MatchStatus.MATCHSTATUS_INNINGS_1 ? match.getBattingTeam() : match.getBowlingTeam()).getId();
            } else {
                if (matchStatus == MatchStatus.MATCHSTATUS_INNINGS_1_COMPLETE || matchStatus == MatchStatus.MATCHSTATUS_INNINGS_2 || matchStatus ==
                        MatchStatus.MATCHSTATUS_OVER) {
                    battingTeamId = match.getBattingTeam().getId();
                }
            }
        } else {
            battingTeamId = match.getBattingTeam(inningsNo).getId();
        }
        return battingTeamId;
    }

    /**
     * Builds the result line. For type 0, a win by the side that batted first is measured in runs
     * (the score difference) and a win by the chasing side in wickets in hand. A tie or
     * cancellation gives an empty string for type 0. Passing useTeamName false fills the name slot
     * of the format with an empty string.
     */
    @SuppressWarnings("deprecation")
    public static String getOneLineSummary(Match match, Context context, boolean useTeamName) {
        // Maps the result to 0 for a draw, 1 for a team A win and 2 for a team B win; any other
        // result leaves -1.
        int winningTeam = -1;
        switch (match.getMatchResult()) {
            case MATCHRESULT_DRAW:
                winningTeam = 0;
                break;
            case MATCHRESULT_TEAM_A_WIN:
                winningTeam = 1;
                break;
            case MATCHRESULT_TEAM_B_WIN:
                winningTeam = 2;
                break;
        }
        switch (match.getMatchType()) {
            case 0: {
                switch (winningTeam) {
                    case 1: {
                        String teamName = match.getTeamAName();
                        int wonBy;
                        String metric;
                        // Teams are compared by reference, so this depends on
                        // getFirstInningsBattingTeam returning the same Team object as getTeamA.
                        if (match.getFirstInningsBattingTeam() == match.getTeamA()) {
                            wonBy = match.getTeamAScore() - match.getTeamBScore();
                            metric = "runs";
                        } else {
                            // Wickets in hand are the batsmen rule (default 11) minus wickets lost
                            // minus one, because an innings ends when one batsman remains. For
                            // example, a chase that loses 4 wickets gives 11 - 4 - 1 = 6 wickets.
                            wonBy = match.getRules().get(MatchRule.MATCHRULE_NUM_BATSMEN.toInt(), 11) - match.getSecondInningsWickets() - 1;
                            metric = "wickets";
                        }
                        return String.format(context.getString(R.string.condensedsummarydialog_formatted_onelinesummary_won), useTeamName ?
                                teamName : "", wonBy, metric);
                    }
                    case 2: {
                        String teamName = match.getTeamBName();
                        int wonBy;
                        String metric;
                        if (match.getFirstInningsBattingTeam() == match.getTeamB()) {
                            wonBy = match.getTeamBScore() - match.getTeamAScore();
                            metric = "runs";
                        } else {
                            wonBy = match.getRules().get(MatchRule.MATCHRULE_NUM_BATSMEN.toInt(), 11) - match.getSecondInningsWickets() - 1;
                            metric = "wickets";
                        }
                        return String.format(context.getString(R.string.condensedsummarydialog_formatted_onelinesummary_won), useTeamName ?
                                teamName : "", wonBy, metric);
                    }
                    case 0:
                        return context.getString(R.string.condensedsummarydialog_formatted_onelinesummary_draw);
                    default:
                        return "";
                }
            }
            // Type 1 has four innings. Cancelled and tied results get their own strings, and any
            // other unhandled result returns an empty string.
            case 1: {
                String teamName = "";
                switch (match.getMatchResult()) {
                    case MATCHRESULT_CANCELLED:
                        return context.getString(R.string.condensedsummarydialog_formatted_onelinesummary_MatchCancelled);
                    case MATCHRESULT_DRAW:
                        return context.getString(R.string.condensedsummarydialog_formatted_onelinesummary_draw);
                    case MATCHRESULT_TIED:
                        return context.getString(R.string.condensedsummarydialog_formatted_onelinesummary_MatchTied);
                    case MATCHRESULT_TEAM_A_WIN:
                    case MATCHRESULT_TEAM_B_WIN:
                        Team winningTeamRef = match.getMatchResult() == MatchResult.MATCHRESULT_TEAM_A_WIN ? match.getTeamA() : match
                                .getTeamB();
                        teamName = match.getMatchResult() == MatchResult.MATCHRESULT_TEAM_A_WIN ? match.getTeamAName() : match.getTeamBName();
                        Team firstInningsTeamRef = match.getBattingTeam(1);
                        int wonBy = 0;
                        // The same team in innings 1 and 3 means the usual batting order.
                        // Otherwise the side that batted second also batted third, i.e. it
                        // followed on.
                        if (firstInningsTeamRef == match.getBattingTeam(3)) {
                            if (winningTeamRef == firstInningsTeamRef) {
                                // Margin on aggregate, e.g. 300 + 250 - 200 - 180 = 170 runs.
                                wonBy = match.getScore(1) + match.getScore(3) - match.getScore(2) - match.getScore(4);
                                return String.format(context.getString(R.string.condensedsummarydialog_formatted_onelinesummary_won), useTeamName ?
                                        teamName : "", wonBy, "runs");
                            } else {
                                // Wickets in hand for the side batting last, using the batsmen
                                // rule capped by team A's player count. With 11 batsmen, 12
                                // players and 3 wickets down: 11 - 3 - 1 = 7.
                                int batsmen = match.getRules().get(MatchRule.MATCHRULE_NUM_BATSMEN.toInt(), 11);
                                batsmen = Math.min(batsmen, match.getTeamA().getNoOfPlayers());
                                wonBy = batsmen - match.getWickets(4) - 1;
                                return String.format(context.getString(R.string.condensedsummarydialog_formatted_onelinesummary_won), useTeamName ?
                                        teamName : "", wonBy, "wickets");
                            }
                        } else {
                            if (winningTeamRef == firstInningsTeamRef) {
                                // If no over and no ball was bowled in innings 4, the team that
                                // batted first never had to bat again, so the margin is "runs and
                                // an innings", e.g. 400 - 150 - 180 = 70.
                                if (match.getCompleteOvers(4) == 0 && match.getCompleteBallsInLastOver(4) == 0) {
                                    wonBy = match.getScore(1) - match.getScore(2) - match.getScore(3);
                                    return String.format(context.getString(R.string.condensedsummarydialog_formatted_onelinesummary_won), useTeamName ?
                                            teamName : "", wonBy, "runs and an innings");
                                } else {
                                    // Otherwise the first team did bat in innings 4 and won the
                                    // chase, so the margin is counted in wickets in hand as above.
                                    int batsmen = match.getRules().get(MatchRule.MATCHRULE_NUM_BATSMEN.toInt(), 11);
                                    batsmen = Math.min(batsmen, match.getTeamA().getNoOfPlayers());
                                    wonBy = batsmen - match.getWickets(4) - 1;
                                    return String.format(context.getString(R.string.condensedsummarydialog_formatted_onelinesummary_won), useTeamName ?
                                            teamName : "", wonBy, "wickets");
                                }
                            } else {
                                // The side that followed on won. Its two totals are set against
                                // the opponent's two, e.g. 150 + 420 - 400 - 120 = 50 runs.
                                wonBy = match.getScore(2) + match.getScore(3) - match.getScore(1) - match.getScore(4);
                                return String.format(context.getString(R.string.condensedsummarydialog_formatted_onelinesummary_won), useTeamName ?
                                        teamName : "", wonBy, "runs");
                            }
                        }
                    default:
                        return "";
                }
            }
        }
        return "";
    }

    public static boolean isEmailValid(String email) {
        if (email == null) {
            return false;
        }
        Pattern p = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@" + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*" + "(\\.[A-Za-z]{2,})$");
        Matcher m = p.matcher(email);
        return m.matches();
    }

    /**
     * Accepts only strings of at least 10 characters made of digits, spaces and plus signs in any
     * position, so a hyphen or bracket fails. Spaces count toward the length, so fewer than ten
     * digits can pass.
     */
    public static boolean isPhoneNoValid(String number) {
        if (number == null || number.length() < 10) {
            return false;
        }
        Pattern p = Pattern.compile("[ +0-9]*");
        Matcher m = p.matcher(number);
        return m.matches();
    }

    /**
     * Returns the cached Player and queries RenrotoDataSource only when nothing is cached or the
     * cached user id differs from the one stored in default preferences.
     */
    public static Player getSelfPlayer(Context context) {
        long userId = getCurrentUserId(context);
        if (self == null || self.getUserId() != userId) {
            self = new RenrotoDataSource(context).getSelfPlayer(userId);
        }
        return self;
    }

    public static File getRequiredAlbumDir(String dcimFolder) {
        File storageDir = null;
        // From Froyo on, Renroto/RenrotoPics under external storage is created one level at a time,
        // and null is returned if either directory cannot be made. Older versions get a path under
        // dcim that is not created here. dcimFolder is used only on that older path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            storageDir = new File(Environment.getExternalStorageDirectory() + "/Renroto");
            // mkdir returns false both when it fails and when the directory already exists, so
            // exists() is checked first to tell the two cases apart.
            if (!(storageDir.exists() || storageDir.mkdir())) {
                Log.e("renroto", "Utils: getRequiredAlbumDir: failed to create 'Renroto' directory");
                return null;
            }
            storageDir = new File(storageDir.getAbsolutePath() + "/RenrotoPics");
            if (!(storageDir.exists() || storageDir.mkdir())) {
                Log.e("renroto", "Utils: getRequiredAlbumDir: failed to create 'Renroto' directory");
                return null;
            }
        } else {
            storageDir = new File(Environment.getExternalStorageDirectory() + "/dcim/" + dcimFolder);
        }
        return storageDir;
    }

    /**
     * Reads the whole file into memory. Returns null, after printing the stack trace, when the
     * file cannot be opened or a read fails.
     */
    public static byte[] fileToBytes(File imgFile) {
        InputStream is = null;
        try {
            is = new BufferedInputStream(new FileInputStream(imgFile));
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return null;
        }

        // Reads in 16 KB chunks. A read error is printed and null is returned.
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int nRead;
        byte[] data = new byte[16384];

        try {
            while ((nRead = is.read(data, 0, data.length)) != -1) {
                byteBuffer.write(data, 0, nRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                // Closing in finally releases the file handle on both the success and the
                // read-error paths. A failure to close is only printed and does not change the
                // result.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        byte[] imgBytes = byteBuffer.toByteArray();
        return imgBytes;
    }

    /**
     * Reads "currentUserId" from the default preferences, giving 0 when no user is stored.
     */
    public static long getCurrentUserId(Context mContext) {
        SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        long userId = appPreferences.getLong("currentUserId", 0L);
        return userId;
    }

    /**
     * True when the user is the secondary scorer, or when no secondary scorer is set (-1) and the
     * user is the primary scorer. Once a secondary scorer is set, the primary scorer no longer
     * counts.
     */
    public static boolean isUserScoringMatch(Context context, Match match) {
        long userServerId = getSelfPlayer(context).getServerId();
        return match.getSecondaryScorerServerId() == userServerId || ((match.getSecondaryScorerServerId() == -1) && match
                .getPrimaryScorerServerId() == userServerId);
    }

    /**
     * Collects the server ids of both teams' SCORER officials into one array, team A's first and
     * team B's after them, and passes it with the match's role ids to the overload. With no
     * scorers the array stays null and both loops run zero times.
     */
    public static boolean canUserScoreMatch(Context context, Match match) {
        RenrotoDataSource dataSource = new RenrotoDataSource(context);
        List<Player> teamAScorers = dataSource.getOfficialsWithDesignation(Entity.ENTITY_TEAM, Designation.SCORER, match.getTeamA().getId());
        List<Player> teamBScorers = dataSource.getOfficialsWithDesignation(Entity.ENTITY_TEAM, Designation.SCORER, match.getTeamB().getId());
        int scorersSize = teamAScorers.size() + teamBScorers.size();
        long[] scorerServerIds = (scorersSize > 0 ? new long[scorersSize] : null);
        for (int i = 0; i < teamAScorers.size(); i += 1) {
            scorerServerIds[i] = teamAScorers.get(i).getServerId();
        }
        for (int i = 0; i < teamBScorers.size(); i += 1) {
            scorerServerIds[teamAScorers.size() + i] = teamBScorers.get(i).getServerId();
        }
        return canUserScoreMatch(context, match.getIsMock() == 1, match.getTournamentOrganizerServerId(), match
                .getTeamACaptainServerId(), match.getTeamAOwnerServerId(), match.getTeamBCaptainServerId(), match
                .getTeamBOwnerServerId(), match.getPrimaryScorerServerId(), match.getSecondaryScorerServerId(), scorerServerIds);
    }

    /**
     * Logs every input at debug level, then decides whether the current user may score this match.
     */
    public static boolean canUserScoreMatch(Context context, boolean isMockMatch, long organizerServerId, long teamACaptainServerId, long
            teamAOwnerServerId, long teamBCaptainServerId, long teamBOwnerServerId, long primaryScorerServerId, long
            secondaryScorerServerId, long[] scorersServerId) {
        long userServerId = getSelfPlayer(context).getServerId();
        Log.d("renroto", "Utils: canUserScoreMatch:");
        Log.d("renroto", "---- isMock: " + isMockMatch);
        Log.d("renroto", "---- userServerId: " + userServerId);
        Log.d("renroto", "---- tournamentOrganizerServerId: " + organizerServerId);
        Log.d("renroto", "---- teamACaptainServerId: " + teamACaptainServerId);
        Log.d("renroto", "---- teamAOwnerServerId: " + teamAOwnerServerId);
        Log.d("renroto", "---- teamBCaptainServerId: " + teamBCaptainServerId);
        Log.d("renroto", "---- teamBOwnerServerId: " + teamBOwnerServerId);
        Log.d("renroto", "---- primaryScorerServerId: " + primaryScorerServerId);
        Log.d("renroto", "---- secondaryScorerServerId: " + secondaryScorerServerId);
        Log.d("renroto", "---- scorerIds: " + (scorersServerId != null ? scorersServerId.toString() : "null"));
        boolean isScorer = false;
        if (scorersServerId != null) {
            for (int i = 0; i < scorersServerId.length; i += 1) {
                if (userServerId == scorersServerId[i]) {
                    isScorer = true;
                    break;
                }
            }
        }
        // !(!isMockMatch) is just isMockMatch, and each !(userServerId != x) is userServerId == x.
        // So a mock match lets any user score; otherwise the user's server id must equal the
        // organizer, a captain, an owner or a scorer id, or appear in scorersServerId. Example: a
        // non-mock match where the user is team B's owner returns true.
        return !(!isMockMatch) || !(userServerId != organizerServerId) || !(userServerId != teamACaptainServerId) || !(userServerId !=
                teamAOwnerServerId) || !(userServerId != teamBCaptainServerId) || !(userServerId != teamBOwnerServerId) || !(userServerId !=
                primaryScorerServerId) || !(userServerId != secondaryScorerServerId) || isScorer;
    }

    /**
     * Builds "X scored R runs in O.B overs losing W wickets" for innings 1 or 2. Overs and balls
     * are joined with a dot, so 12 overs and 3 balls print as "12.3". Any other innings number
     * gives an empty string.
     */
    public static String getOneLineSummaryForMatchInProgress(Match match, int inningsNo) {
        switch (inningsNo) {
            case 1:
                return match.getFirstInningsBattingTeamName() + " scored " + match.getFirstInningsScore() + " runs in " + match
                        .getFirstInningsCompleteOvers() + "." + match.getFirstInningsCompleteBalls() + " overs losing " + match
                        .getFirstInningsWickets() + " wickets";
            case 2:
                return match.getSecondInningsBattingTeamName() + " scored " + match.getSecondInningsScore() + " runs in " + match
                        .getSecondInningsCompleteOvers() + "." + match.getSecondInningsCompleteBalls() + " overs losing " + match
                        .getSecondInningsWickets() + " wickets";
            default:
                return "";
        }
    }

    /**
     * For type 0, describes the chase. For other types, states how far the current batting team
     * leads or trails on aggregate.
     */
    public static String getFollowOnSummary(Match match, boolean abbreviateTeamName) {
        MatchStatus matchStatus = match.getMatchStatus();
        if (match.getMatchType() == 0) {
            // Balls left in the chase. Before innings 2 starts (status INNINGS_1_COMPLETE) all
            // balls remain; otherwise the balls bowled in innings 2 are subtracted, e.g. 20 overs
            // with 12.3 bowled gives 120 - 75 = 45.
            int ballsRemaining = match.getNoOfOvers() * 6;
            if (matchStatus != MatchStatus.MATCHSTATUS_INNINGS_1_COMPLETE) {
                ballsRemaining -= (match.getCompleteOvers(2) * 6 + match.getCompleteBallsInLastOver(2));
            }
            // Target minus runs already scored: a first innings of 150 against 100 so far needs
            // 51.
            int requiredRuns = match.getFirstInningsScore() - match.getSecondInningsScore() + 1;
            StringBuilder summary = new StringBuilder();
            String battingTeamName = "";
            // The name is set only in INNINGS_1 and INNINGS_2; any other status starts the text
            // with an empty name.
            if (matchStatus == MatchStatus.MATCHSTATUS_INNINGS_1) {
                battingTeamName = match.getFirstInningsBattingTeamName();
            } else if (matchStatus == MatchStatus.MATCHSTATUS_INNINGS_2) {
                battingTeamName = match.getSecondInningsBattingTeamName();
            }

            // Abbreviating team name to its first 3 letters if it is longer than 3 letters
            summary.append(abbreviateTeamName && battingTeamName.length() > 3 ? battingTeamName.substring(0, 3) : battingTeamName);
            requiredRuns = match.getFirstInningsScore() - match.getSecondInningsScore() + 1;
            // A negative requirement, meaning the target has been passed, is shown as 0.
            summary.append(" needs " + (requiredRuns < 0 ? 0 : requiredRuns) + " runs ");
            // Before the chase starts, the text uses the full over count instead of balls.
            if (match.getMatchStatus() == MatchStatus.MATCHSTATUS_INNINGS_1_COMPLETE) {
                summary.append(" from " + match.getNoOfOvers() + " overs");
            } else {
                summary.append(" from " + ballsRemaining + " balls");
            }
            // Required run rate per over, skipped when no balls remain so there is no division by
            // zero. Example: 51 runs from 45 balls gives 51 / 45 × 6 = 6.8. The rate uses
            // requiredRuns before it is clamped to 0.
            if (ballsRemaining != 0) {
                summary.append(" (RRR: " + mDecimalFormat.format(((float) requiredRuns) / ballsRemaining * 6) + ")");
            }
            return summary.toString();
        } else {
            String currentBattingTeam = match.getBattingTeam().getTeamName();
            boolean fellBehind = false;
            String leadOrTrail = "";
            int diff = 0;
            // After innings 2, the two innings totals are compared directly: fellBehind is true
            // when the second total is below the first, and diff is their absolute gap.
            if (matchStatus == MatchStatus.MATCHSTATUS_INNINGS_2 || matchStatus == MatchStatus.MATCHSTATUS_INNINGS_2_COMPLETE) {
                fellBehind = match.getSecondInningsScore() < match.getFirstInningsScore();
                leadOrTrail = (fellBehind ? "trail" : "lead");
                diff = Math.abs(match.getFirstInningsScore() - match.getSecondInningsScore());
            } else if (matchStatus == MatchStatus.MATCHSTATUS_INNINGS_3 || matchStatus == MatchStatus.MATCHSTATUS_INNINGS_3_COMPLETE) {
                if (match.getBattingTeam() == match.getTeamA()) {
                    // Requires a TestMatch here; the cast throws ClassCastException for any other
                    // Match.
                    TestMatch testMatch = (TestMatch) match;
                    int myRunsScored = testMatch.getTeamAScore(1) + testMatch.getTeamAScore(2);
                    int opposingTeamRunsScored = testMatch.getTeamBScore(1);
                    fellBehind = myRunsScored < opposingTeamRunsScored;
                    leadOrTrail = (fellBehind ? "trail" : "lead");
                    diff = Math.abs(myRunsScored - opposingTeamRunsScored);
                } else {
                    TestMatch testMatch = (TestMatch) match;
                    int myRunsScored = testMatch.getTeamBScore(1) + testMatch.getTeamBScore(2);
                    int opposingTeamRunsScored = testMatch.getTeamAScore(1);
                    fellBehind = myRunsScored < opposingTeamRunsScored;
                    leadOrTrail = (fellBehind ? "trail" : "lead");
                    diff = Math.abs(myRunsScored - opposingTeamRunsScored);
                }
            } else {
                if (match.getBattingTeam() == match.getTeamA()) {
                    TestMatch testMatch = (TestMatch) match;
                    int myRunsScored = testMatch.getTeamAScore(1) + testMatch.getTeamAScore(2);
                    int opposingTeamRunsScored = testMatch.getTeamBScore(1) + testMatch.getTeamBScore(2);
                    fellBehind = myRunsScored < opposingTeamRunsScored;
                    leadOrTrail = (fellBehind ? "trail" : "lead");
                    diff = Math.abs(opposingTeamRunsScored - myRunsScored);
                } else {
                    TestMatch testMatch = (TestMatch) match;
                    int myRunsScored = testMatch.getTeamBScore(1) + testMatch.getTeamBScore(2);
                    int opposingTeamRunsScored = testMatch.getTeamAScore(1) + testMatch.getTeamAScore(2);
                    fellBehind = myRunsScored < opposingTeamRunsScored;
                    leadOrTrail = (fellBehind ? "trail" : "lead");
                    diff = Math.abs(opposingTeamRunsScored - myRunsScored);
                }
            }
            // Produces text such as "Name lead by 50 runs". Math.abs keeps diff non-negative, and
            // the word lead or trail carries the direction.
            return currentBattingTeam + " " + leadOrTrail + " by " + diff + " runs";
        }
    }

    /**
     * Uses the Team object's name when there is one, otherwise the name stored on the match for
     * that innings. Overs are shown as whole overs plus balls/10, so 12 overs and 3 balls print as
     * 12.3. Only innings 1 to 4 are formatted.
     */
    public static String getOneLineSummaryForInnings(Context context, Match match, int inningsNum) {
        switch (inningsNum) {
            case 1:
            case 2:
            case 3:
            case 4:
                Team battingTeam = match.getBattingTeam(inningsNum);
                String battingTeamName = battingTeam == null ? match.getBattingTeamName(inningsNum) : battingTeam.getTeamName();
                return String.format(context.getString(R.string.condensedsummarydialog_formatted_inningsLine), battingTeamName, match
                        .getScore(inningsNum), match.getWickets(inningsNum), (float) match.getCompleteOvers(inningsNum) + (float)
                        (match.getCompleteBallsInLastOver(inningsNum) / 10.0));
            default:
                return "";
        }
    }

    /**
     * Assembles share text: the teams and ground, then a scorecard link when requested and the
     * match has a server id other than -1, then lines that depend on the status. For UNPLAYED a
     * fixed message replaces the toss line.
     */
    public static String getMatchStatsForShare(Context context, Match match, boolean addTimeStamp, boolean addAppSignature, boolean
            provideScorecardLink) {
        StringBuilder message = new StringBuilder();
        message.append(match.getTeamAName() + " vs " + match.getTeamBName());
        message.append(" @ " + match.getGroundName());
        MatchStatus matchStatus = match.getMatchStatus();
        if (provideScorecardLink && match.getServerId() != -1) {
            message.append("\n\nScorecard: " + String.format(match.getMatchType() == 0 ? Constants.URL_FORMAT_MATCH_SCOREBOARD : Constants.URL_FORMAT_TEST_MATCH_SCOREBOARD, match.getServerId()));
        }
        if (matchStatus == MatchStatus.MATCHSTATUS_UNPLAYED) {
            message.append("\n" + context.getString(R.string.share_msg_match_unplayed));
        } else {
            // Toss winner 1 means team A and any other value team B. Choice 1 means bat and any
            // other value field.
            message.append(("\n\nToss won by " + ((match.getTossWonBy() == 1 ? match.getTeamAName() : match.getTeamBName())) + ", chose to " + (match
                    .getTossWinTeamChoseTo() == 1 ? " Bat." : "Field.")));
            // A status with no branch here, other than UNPLAYED, ends the text after the toss
            // line.
            if (matchStatus == MatchStatus.MATCHSTATUS_INNINGS_1) {
                message.append("\n" + getOneLineSummaryForMatchInProgress(match, 1));
            } else if (matchStatus == MatchStatus.MATCHSTATUS_INNINGS_1_COMPLETE) {
                message.append("\n" + getOneLineSummaryForMatchInProgress(match, 1));
                message.append("\n" + getFollowOnSummary(match, false));
            } else if (matchStatus == MatchStatus.MATCHSTATUS_INNINGS_2) {
                message.append("\n" + getOneLineSummaryForMatchInProgress(match, 1));
                message.append("\n" + getOneLineSummaryForMatchInProgress(match, 2));
                message.append("\n" + getFollowOnSummary(match, false));
            } else if (matchStatus == MatchStatus.MATCHSTATUS_OVER) {
                // A finished match lists innings 1 and 2 and then the result line with team names.
                message.append("\n" + getOneLineSummaryForInnings(context, match, 1));
                message.append("\n" + getOneLineSummaryForInnings(context, match, 2));
                message.append("\n" + getOneLineSummary(match, context, true));
            }
        }
        if (addTimeStamp) {
            Calendar cal = Calendar.getInstance();
            // The timestamp uses the device's default locale and time zone with a 12-hour clock.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
            message.append("\n(" + sdf.format(cal.getTime()) + ")");
        }

        if (addAppSignature) {
            message.append("\n " + String.format(context.getString(R.string.via_mobile_app), context.getString(R.string.app_name)));
        }

        return message.toString();
    }

    /**
     * Returns an empty string when no Summary is stored for the match. Otherwise it writes an
     * optional tournament line, the share text with a scorecard link but no timestamp or
     * signature, the top three scorers of each innings, and the top three wicket takers plus best
     * economy for each bowling side.
     */
    public static String getDetailedMatchSummary(Context context, Match match) {
        RenrotoDataSource dataSource = new RenrotoDataSource(context);
        Summary summary = dataSource.getMatchSummary(match.getMatchType(), match.getId());
        if (summary == null) {
            return "";
        }

        StringBuilder strBuilder = new StringBuilder();
        if (match.getTournamentServerId() != -1L) {
            // The tournament server id is placed into a selection string, and only the first
            // matching tournament is named.
            List<Tournament> tournaments = dataSource.getTournamentsWithSelection("server_id=" +
                    match.getTournamentServerId(), null);
            if (tournaments != null && tournaments.size() > 0) {
                strBuilder.append("In tournament '" + tournaments.get(0).getName() + "'");
            }
        }
        strBuilder.append("\n" + getMatchStatsForShare(context, match, false, false, true));
        strBuilder.append("\n\nTop Batsmen:");
        strBuilder.append("\n" + match.getBattingTeamName(1) + ": ");
        // The append helpers sort the Summary's lists in place, so their order changes for later
        // users of the same Summary.
        appendTopBatsmenInfo(summary.getBatsmenList(1), 3, strBuilder);
        strBuilder.append("\n" + match.getBattingTeamName(2) + ": ");
        appendTopBatsmenInfo(summary.getBatsmenList(2), 3, strBuilder);
        strBuilder.append("\n\nTop Bowlers:");
        strBuilder.append("\n" + match.getBowlingTeamName(1) + ": ");
        List<Player> bowlersList1 = summary.getBowlersList(1);
        appendTopBowlersInfo(bowlersList1, 3, strBuilder);
        appendTopEconomyPlayerInfo(bowlersList1, strBuilder);
        strBuilder.append("\n" + match.getBowlingTeamName(2) + ": ");
        List<Player> bowlersList2 = summary.getBowlersList(2);
        appendTopBowlersInfo(bowlersList2, 3, strBuilder);
        appendTopEconomyPlayerInfo(bowlersList2, strBuilder);
        strBuilder.append("\n");
        if (match.getServerId() != -1L) {
            strBuilder.append("\nFull Scorecard: " + String.format(match.getMatchType() == 0 ? Constants.URL_FORMAT_MATCH_SCOREBOARD : Constants.URL_FORMAT_TEST_MATCH_SCOREBOARD, match.getServerId()) + "\n");
        }
        return strBuilder.toString();
    }

    /**
     * Sorts the list in place with PLAYER_RUNS_TAKEN_COMPARATOR and writes at most topN entries as
     * "name runs/balls". Players with zero runs are skipped but still use up a slot, so fewer than
     * topN names can appear.
     */
    private static void appendTopBatsmenInfo(List<Player> batsmen, int topN, StringBuilder builder) {
        int numBatsmen = Math.min(topN, batsmen.size());
        Player player;
        Collections.sort(batsmen, Player.PLAYER_RUNS_TAKEN_COMPARATOR);
        for (int i = 0; i < numBatsmen; i++) {
            player = batsmen.get(i);
            if (player.getRunsTaken() == 0) {
                continue;
            }
            builder.append(player.getPlayerName() + " " + player.getRunsTaken() + "/" + player.getNoOfballsFaced());
            // A separator follows every slot except the last. When the last slot is skipped, a
            // trailing ", " is left behind, and removeTrailingCommas strips it.
            if (i != numBatsmen - 1) {
                builder.append(", ");
            }
        }
        removeTrailingCommas(builder);
    }

    /**
     * Same pattern for bowlers, sorted in place by PLAYER_WICKETS_TAKEN_COMPARATOR and written as
     * "name (wickets)", with wicketless bowlers skipped. A ";" closes the list only when at least
     * one bowler was written, separating it from the economy text that follows.
     */
    private static void appendTopBowlersInfo(List<Player> bowlers, int topN, StringBuilder builder) {
        int numBowlers = Math.min(topN, bowlers.size());
        Collections.sort(bowlers, Player.PLAYER_WICKETS_TAKEN_COMPARATOR);
        Player player;
        boolean hasBowlers = false;
        for (int i = 0; i < numBowlers; i++) {
            player = bowlers.get(i);
            if (player.getWickets() == 0) {
                continue;
            } else {
                hasBowlers = true;
            }
            builder.append(player.getPlayerName() + " (" + player.getWickets() + ")");
            if (i != numBowlers - 1) {
                builder.append(", ");
            }
        }
        removeTrailingCommas(builder);
        if (hasBowlers) {
            builder.append(";");
        }
    }

    /**
     * A zero economy is skipped. On a tie the earlier bowler in the list wins, and that list is
     * already sorted by wickets. Nothing is appended when the list is empty or every economy is
     * zero.
     */
    private static void appendTopEconomyPlayerInfo(List<Player> bowlers, StringBuilder builder) {
        // Find the bowler with the lowest non-zero economy
        Player ecoPlayer1 = null;
        for (int i = 0; i < bowlers.size(); i++) {
            float eco = bowlers.get(i).getEconomy();
            if (eco != 0 && (ecoPlayer1 == null || eco < ecoPlayer1.getEconomy())) {
                ecoPlayer1 = bowlers.get(i);
            }
        }
        if (ecoPlayer1 != null) {
            builder.append(" Top Economy: " + ecoPlayer1.getPlayerName() + " (" + ecoPlayer1.getEconomy() + ")");
        }
    }

    /**
     * Drops one trailing ", ". The builder must hold at least two characters; that holds for the
     * callers here, which always append a team label first.
     */
    private static void removeTrailingCommas(StringBuilder builder) {
        if (builder.substring(builder.length() - 2, builder.length()).equals(", ")) {
            builder.delete(builder.length() - 2, builder.length());
        }
    }

    /**
     * Invitation text with the team names, the ground and the start time in day-month-year,
     * 12-hour format.
     */
    public static String getNewMatchMessageForShare(Match match) {
        String message;
        message = "Hi, you are part of the following Match:";
        message = message + "\n'" + match.getTeamAName() + "'" + " vs. '" + match.getTeamBName() + "'";

        message = message +
                "\n@ " + match.getGroundName() + " on " +
                new SimpleDateFormat("dd-MM-yyyy hh:mm a").format(match.getStartTime()) +
                ".\nAll the best! \n - send from cricketapp.example android app";
        return message;
    }

    /**
     * Joins the non-empty phone numbers of both squads, each followed by "; ", so two numbers give
     * "n1; n2; ". A player in both squad lists appears twice.
     */
    public static String getPhoneNumbersOfPlayers(Match match) {
        StringBuilder strBuilder = new StringBuilder();
        List<Player> allPlayers = new ArrayList<Player>();
        allPlayers.addAll(match.getTeamA().getPlayersList());
        allPlayers.addAll(match.getTeamB().getPlayersList());
        for (Player player : allPlayers) {
            if (player.getPhoneNumber() == null || player.getPhoneNumber().equals("")) {
                continue;
            }
            strBuilder.append(player.getPhoneNumber() + "; ");
        }
        return strBuilder.toString();
    }

    /**
     * Header line naming the current user and the app signature, addressed to every member of the
     * team.
     */
    public static String getMessageTeamForShare(Context context, Team team) {
        String message = "";
        String name = getSelfPlayer(context).getPlayerName();
        message += name + " " + String.format(context.getString(R.string.via_mobile_app), context.getString(R.string.app_name)) + ", to all members of team '" + team.getTeamName() + "':" + "\n";
        return message;
    }

    /**
     * Team variant of the number list; it also skips the literal text "null".
     */
    public static String getPhoneNumbersOfPlayers(Team team) {
        StringBuilder strBuilder = new StringBuilder();
        List<Player> playerList = team.getPlayersList();
        for (Player player : playerList) {
            if (player.getPhoneNumber() == null || player.getPhoneNumber().equals("") || player.getPhoneNumber().equals("null")) {
                continue;
            }
            strBuilder.append(player.getPhoneNumber() + "; ");
        }
        return strBuilder.toString();
    }

    /**
     * Builds scorecard dismissal text from the batsman's OutHow, printing a null bowler or fielder
     * name as an empty string. A run out lists up to two fielders. Enum values with no case here
     * return null, so callers must handle null.
     */
    public static String getOutHowSummary(Player batsman, Player bowler, Player fielder, Player fielder2) {
        switch (batsman.getOutHow()) {
            case LBW:
                return "(lbw " + (bowler != null ? bowler.getPlayerName() : "") + ")";
            case BOWLED:
                return "(b " + (bowler != null ? bowler.getPlayerName() : "") + ")";
            case RUNOUT:
                return getOutSupporterAndSupporter2String("runout", fielder, fielder2);
            case CAUGHT_BEHIND:
                // The dagger prefix marks the wicket-keeper in standard scorecard notation.
                return "(c " + (fielder != null ? "\u2020" + fielder.getPlayerName() : "") + " b " + (bowler != null ? bowler.getPlayerName()
                        : "") + " )";
            case DID_NOT_BAT:
                return "dnb";
            case HANDLE_BALL:
                return "(handled the ball)";
            case HIT_BALL_TWICE:
                return "(hit ball twice)";
            case HIT_WICKET:
                return "(hit wicket)";
            case NOT_OUT:
                return "";
            case OBSTRUCTION:
                return "(obstruction to fielding)";
            case RETIRED_HURT:
                return "(retired hurt)";
            case RETIRED_OUT:
                return "(retired out)";
            case STUMPED:
                return "(st " + (fielder != null ? fielder.getPlayerName() : "") + (bowler != null ? (" b " + bowler.getPlayerName() + ")") :
                        ")");
            case TIME_OUT:
                return "(timed out)";
            case CATCH:
                // If bowler and fielder are the same, use 'c & b' instead
                if ((bowler != null ? bowler.getPlayerName() : "").equals((fielder != null ? fielder.getPlayerName() : ""))) {
                    return "(c & b " + (bowler != null ? bowler.getPlayerName() : "") + " )";
                } else {
                    return "(c " + (fielder != null ? fielder.getPlayerName() : "") + " b " + (bowler != null ? bowler.getPlayerName() : "")
                            + " )";
                }
            default:
                break;
        }
        return null;
    }

    /**
     * Produces "(runout A, B)", "(runout A)" or "(runout B)"; with neither fielder it ends as
     * "(runout )".
     */
    private static String getOutSupporterAndSupporter2String(String dismissalType, Player supporter, Player supporter2) {
        StringBuilder strBuilder = new StringBuilder();

        strBuilder.append("(" + dismissalType + " ");

        if (supporter != null) {
            strBuilder.append(supporter.getPlayerName());
        }
        if (supporter2 != null) {
            if (supporter != null) {
                strBuilder.append(", ");
            }
            strBuilder.append(supporter2.getPlayerName());
        }
        strBuilder.append(")");
        return strBuilder.toString();
    }

    /**
     * Hands out the shared two-digit formatter, so every caller formats with the same instance.
     */
    public static DecimalFormat getDecimalFormat() {
        return mDecimalFormat;
    }

    /**
     * Hands out the shared one-digit formatter instance.
     */
    public static DecimalFormat getOnePointDecimalFormat() {
        return mOnePointDecimalFormat;
    }

    /**
     * Turns a signed penalty into wording: -3 gives ("subtract", 3, "from") and 4 gives ("add", 4,
     * "to"). Zero counts as "add".
     */
    public static String getPenaltyStatus(Context context, int penalty) {
        return String.format(context.getResources().getString(R.string.penaltydialog_formatted_penaltystatus), (penalty < 0 ? "subtract" :
                "add"), (penalty < 0 ? -penalty : penalty), (penalty < 0 ? "from" : "to"));
    }

    /**
     * Shows a wheel of penalties from -10 to 10 whose status label updates when scrolling stops.
     * OK calls onClickListener; the wheel itself is not passed to that listener.
     */
    public static void showPenaltyDialog(final Context context, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogContents = ((Activity) context).getLayoutInflater().inflate(R.layout.penalty_dialog_contents, null);

        WheelView penaltyWheel = (WheelView) dialogContents.findViewById(R.id.penaltydialog_penalty_wheel);
        penaltyWheel.setViewAdapter(new NumericWheelAdapter(context, -10, 10));
        penaltyWheel.setVisibleItems(3);
        final LatoTextView tv = (LatoTextView) dialogContents.findViewById(R.id.penaltydialog_penaltystatus_ltv);
        penaltyWheel.addScrollingListener(new OnWheelScrollListener() {
            // Updating status label on "stop scrolling" event
            public void onScrollingStarted(WheelView wheel) {
            }

            public void onScrollingFinished(WheelView wheel) {
                // Wheel index 0..20 maps to -10..10, so index 15 gives a penalty of 5.
                int penalty = wheel.getCurrentItem() - 10;
                tv.setText(getPenaltyStatus(context, penalty));
            }
        });
        // Starts at index 15 (penalty 5) and writes the matching label directly, because the
        // scroll listener fires only after the user scrolls.
        penaltyWheel.setCurrentItem(10 + 5);
        tv.setText(getPenaltyStatus(context, 5));
        builder.setView(dialogContents);
        builder.setPositiveButton(android.R.string.ok, onClickListener);
        builder.show();
    }

    /**
     * Builds and shows the extras dialog with ball-type, boundary and runs (0 to 20) wheels.
     * Current items are set only after create() and before show(), all to the first entry, and the
     * shown dialog is returned.
     */
    public static AlertDialog showExtrasDialog(Context context, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogContents = ((Activity) context).getLayoutInflater().inflate(R.layout.extras_dialog_contents, null);

        WheelView ballTypeWheel = (WheelView) dialogContents.findViewById(R.id.extrasdialog_balltype_wheel);
        ballTypeWheel.setViewAdapter(new BallTypesAdapter(context));

        WheelView boundariesWheel = (WheelView) dialogContents.findViewById(R.id.extrasdialog_boundaries_wheel);
        boundariesWheel.setViewAdapter(new BoundariesAdapter(context));

        WheelView runsWheel = (WheelView) dialogContents.findViewById(R.id.extrasdialog_runs_wheel);
        runsWheel.setViewAdapter(new NumericWheelAdapter(context, 0, 20));
        runsWheel.setVisibleItems(3);

        builder.setView(dialogContents);
        builder.setPositiveButton(android.R.string.ok, onClickListener);

        final AlertDialog dialog = builder.create();

        ballTypeWheel.setCurrentItem(0);
        boundariesWheel.setCurrentItem(0);
        runsWheel.setCurrentItem(0);

        dialog.show();

        return dialog;
    }

    public static void updatePlayerWheelView(Context context, Match match, WheelView wheelView, int outHow) {
        ArrayWheelAdapter<String> adapter = null;
        switch (OutHow.fromInt(outHow)) {
            case RUNOUT:
            case STUMPED:
            case CAUGHT_BEHIND:
            case CATCH:
                adapter = new ArrayWheelAdapter<String>(context, match.getBowlingTeam().getPlayersNamesList());
                break;
            default:
                break;
        }
        if (adapter != null) {
            // An adapter is built only for the four fielder dismissals; its text size is set to 18
            // before it is attached.
            adapter.setTextSize(18);
        }
        // Dismissals without a fielder (OutHow.requiresSupporterPlayer) leave a null adapter,
        // which empties the wheel.
        wheelView.setViewAdapter(adapter);
    }

    /**
     * When replaceText is null the message resource is shown as is; otherwise it is used as a
     * format string with replaceText filling its placeholder.
     */
    public static void showInvalidBallEntryAlertDialog(Context context, int messageResId, String replaceText) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(R.string.BallbyBall_dialogTitle_invalid);
        dialogBuilder.setPositiveButton(android.R.string.ok, null);
        if (replaceText == null) {
            dialogBuilder.setMessage(messageResId);
        } else {
            dialogBuilder.setMessage(String.format(context.getResources().getString(messageResId), replaceText));
        }
        dialogBuilder.show();
    }

    /**
     * Picks the ordinal suffix from the last digit, forcing 11, 12 and 13 to "th": 1 gives "1st",
     * 12 gives "12th", 23 gives "23rd" and 0 gives "0th".
     */
    public static String getVerbalStringForNumber(int number) {
        int lastDigit = number % 10;

        if (lastDigit == 1 && number != 11) {
            return number + "st";
        } else if (lastDigit == 2 && number != 12) {
            return number + "nd";
        } else if (lastDigit == 3 && number != 13) {
            return number + "rd";
        } else {
            return number + "th";
        }
    }

    /**
     * Finds the over with overId and returns its neighbour at the given offset. With ids [5, 6,
     * 7], overId 6 and -1 it returns over 5. Moving past either end, or an id not in the list,
     * gives null.
     */
    public static Over findOverFromList(List<Over> overs, long overId, int addOrSubtract) {
        int i = 0;
        for (Over over : overs) {
            if (over.getId() == overId) {
                if (i + addOrSubtract < 0 || i + addOrSubtract >= overs.size()) {
                    return null;
                } else {
                    return overs.get(i + addOrSubtract);
                }
            }
            i += 1;
        }
        return null;
    }

    /**
     * Per-match preference file name "type_id", e.g. type 0 with id 42 gives "0_42". The same
     * string is the key in the sync-fail store.
     */
    public static String getPreferenceFileName(Match match) {
        return getPreferenceFileName(match.getMatchType(), match.getId());
    }

    public static String getPreferenceFileName(int matchType, long matchId) {
        return matchType + "_" + matchId;
    }

    /**
     * On success the match's entry is removed from the "syncFailMatches" preferences; otherwise
     * its fail count is stored under that key, replacing the previous value.
     */
    public static void markMatchForSyncFail(final Context context, final Match match, int failCount, boolean successfullySynced) {
        if (successfullySynced) {
            applySharedPreferencesEdit(context.getSharedPreferences("syncFailMatches", 0).edit().remove(getPreferenceFileName
                    (match)));
        } else {
            applySharedPreferencesEdit(context.getSharedPreferences("syncFailMatches", 0).edit().putInt
                    (getPreferenceFileName(match), failCount));
        }
    }

    /**
     * apply() writes asynchronously and exists from Gingerbread on, while older platforms fall
     * back to a synchronous commit(). The NewApi lint is suppressed because the version check
     * guards apply().
     */
    @SuppressLint("NewApi")
    public static void applySharedPreferencesEdit(SharedPreferences.Editor editor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /**
     * Turns a label such as "Mar 'YY" into the first and last second of that month in the local
     * time zone, going through parseToAPIFormat ("20YY-03"). Returns {-1, -1} for a null or empty
     * label or a missing token.
     */
    public static long[] getStartAndEndTimesOfMonth(String monthYear) {
        String apiMonthYear = Utils.parseToAPIFormat(monthYear);
        if (apiMonthYear == null) {
            return new long[]{-1, -1};
        }

        apiMonthYear = apiMonthYear.replace(" ", "");
        StringTokenizer tokenizer = new StringTokenizer(apiMonthYear, "-");
        long startTime = 0, endTime = 0;

        try {
            Calendar cal = Calendar.getInstance();
            // Year and month come from the two tokens. The month in the string is 1-based while
            // Calendar months are 0-based, hence the - 1.
            cal.set(Integer.parseInt(tokenizer.nextToken()), Integer.parseInt(tokenizer.nextToken()) - 1, 1, 0, 0, 0);
            startTime = cal.getTimeInMillis();

            // The end is one month later minus one second, i.e. the last day at 23:59:59, which
            // covers months of 28, 29, 30 or 31 days alike.
            cal.add(Calendar.MONTH, 1);
            cal.add(Calendar.SECOND, -1);
            endTime = cal.getTimeInMillis();
        } catch (NoSuchElementException e) {
            Log.e("renroto", "Utils: getStartAndEndTimesOfMonth: no token in getting months: ", e);
            return new long[]{-1, -1};
        }
        return new long[]{startTime, endTime};
    }

    /**
     * Builds "year-month": "20" plus the text after the apostrophe, then the two-digit number of
     * the first short month name found in the input. "Mar 'YY" gives "20YY-03". When no month name
     * matches, the result ends in "-" with no month.
     */
    public static String parseToAPIFormat(String monthYear) {
        if (monthYear == null || monthYear.equals("")) {
            return null;
        }

        StringBuilder apiMonthYear = new StringBuilder();
        // Short month names come from the default locale, so the label must use that locale's
        // names to match.
        String[] months = new DateFormatSymbols().getShortMonths();
        // Without an apostrophe indexOf returns -1, and the whole input follows "20".
        apiMonthYear.append("20" + monthYear.substring(monthYear.indexOf('\'') + 1) + "-");

        for (int i = 0; i < months.length; i++) {
            if (monthYear.contains(months[i])) {
                // Indexes 0 to 8 become "01" to "09". From index 9 the pre-increment yields the
                // 1-based month, e.g. index 11 gives 12.
                apiMonthYear.append(i < 9 ? "0" + (i + 1) : ++i);
                break;
            }
        }
        return apiMonthYear.toString();
    }

    /**
     * Offers a re-login. OK opens UserRegistrationActivity with forceRelogin true and
     * redirectToMatchList false; Cancel only closes the dialog.
     */
    public static void showAskForLoginDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(String.format(activity.getString(R.string.Dialog_Title_NotLoggedInToRenroto), "renroto"));
        builder.setMessage(String.format(activity.getString(R.string.Dialog_Message_NotLoggedInToRenroto_DyuWantTo), "renroto"));
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(activity, UserRegistrationActivity.class);
                intent.putExtra("forceRelogin", true);
                intent.putExtra("redirectToMatchList", false);
                activity.startActivity(intent);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    /**
     * The dialog is not cancelable, so only the OK button dismisses it.
     */
    public static void showFailedToFetchMatchSummaryDialog(Context context) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(R.string.MatchList_Dialog_Title_FetchMatchSummaryFailed);
        dialogBuilder.setMessage(String.format(context.getString(R.string.TossScreen_Dialog_Message_FetchFailedMessage), "renroto"));
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(android.R.string.ok, null);
        dialogBuilder.show();
    }

    /**
     * Runs the task on the shared thread pool, so it can run alongside other tasks instead of
     * queueing behind them on the default serial executor.
     */
    public static <T> void executeAsyncTask(AsyncTask<T, ?, ?> asyncTask, T... params) {
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /**
     * Joins the non-empty parts in order with ", ", so (null, "B", "C") gives "B, C". When every
     * part is empty the button shows "location unavailable".
     */
    public static void setLocationButtonText(TextView locationButton, String subLocality1, String subLocality2, String locality) {
        StringBuilder btnText = new StringBuilder();
        if (!TextUtils.isEmpty(subLocality1)) {
            btnText.append(subLocality1);
        }
        if (!TextUtils.isEmpty(subLocality2)) {
            if (btnText.length() > 0) {
                btnText.append(", ");
            }
            btnText.append(subLocality2);
        }
        if (!TextUtils.isEmpty(locality)) {
            if (btnText.length() > 0) {
                btnText.append(", ");
            }
            btnText.append(locality);
        }
        if (btnText.length() == 0) {
            btnText.append("location unavailable");
        }
        locationButton.setText(btnText.toString());
    }

    public static boolean matchPrefFileExists(Context context, Match match) {
        // Check whether this match's preference file has been marked valid
        SharedPreferences pref;
        pref = context.getSharedPreferences(Utils.getPreferenceFileName(match), 0);
        // A missing file or a missing key reads as false.
        return pref.getBoolean("valid", false);
    }

    /**
     * Logs long text in chunks of at most 3000 characters: 7000 characters are logged as 0–3000,
     * 3000–6000 and 6000–7000. Shorter text is logged in a single call.
     */
    public static void chopPrintLog(String message, String logTag) {
        int maxLogSize = 3000, i = 0;
        int sLength = message.length();
        if (sLength > maxLogSize) {
            for (int newLine; i < sLength; i = newLine) {
                newLine = sLength - i;
                // Each chunk ends at i + 3000 or at the end of the text, whichever comes first.
                newLine = Math.min(newLine, maxLogSize) + i;
                Log.d(logTag, message.substring(i, newLine));
            }
        } else {
            Log.d(logTag, message);
        }
    }

    /**
     * Like getDetailedMatchSummary, but it opens with the teams-versus line, adds umpires and
     * scorers from the match officials, and ends with fixed closing text. It returns an empty
     * string when no Summary is stored.
     */
    public static String getLongMatchSummary(Context context, Match match) {
        RenrotoDataSource dataSource = new RenrotoDataSource(context);
        Summary summary = dataSource.getMatchSummary(match.getMatchType(), match.getId());
        if (summary == null) {
            return "";
        }

        StringBuilder strBuilder = new StringBuilder();

        strBuilder.append(getTeamAVsTeamBLineSummary(match, context));

        if (match.getServerId() != -1L) {
            strBuilder.append("\n\nFull Scorecard: " + String.format(match.getMatchType() == 0 ? Constants.URL_FORMAT_MATCH_SCOREBOARD : Constants.URL_FORMAT_TEST_MATCH_SCOREBOARD, match.getServerId()) + "\n");
        }
        strBuilder.append("\n\nTop Batsmen:");
        strBuilder.append("\n" + match.getBattingTeamName(1) + ": ");
        appendTopBatsmenInfo(summary.getBatsmenList(1), 3, strBuilder);
        strBuilder.append("\n" + match.getBattingTeamName(2) + ": ");
        appendTopBatsmenInfo(summary.getBatsmenList(2), 3, strBuilder);
        strBuilder.append("\n\nTop Bowlers:");
        strBuilder.append("\n" + match.getBowlingTeamName(1) + ": ");
        List<Player> bowlersList1 = summary.getBowlersList(1);
        appendTopBowlersInfo(bowlersList1, 3, strBuilder);
        appendTopEconomyPlayerInfo(bowlersList1, strBuilder);
        strBuilder.append("\n" + match.getBowlingTeamName(2) + ": ");
        List<Player> bowlersList2 = summary.getBowlersList(2);
        appendTopBowlersInfo(bowlersList2, 3, strBuilder);
        appendTopEconomyPlayerInfo(bowlersList2, strBuilder);

        Map<Designation, ArrayList<Player>> officials = dataSource.getOfficials(Entity.ENTITY_MATCH, match.getId());
        List<Player> umpires = officials.get(Designation.UMPIRE);
        if (umpires.size() != 0) {
            // The first name is written without a separator, and each later one is prefixed with
            // ", ".
            strBuilder.append("\n\nUmpire: " + umpires.get(0).getPlayerName());
            for (int i = 1; i < umpires.size(); i += 1) {
                strBuilder.append(", " + umpires.get(i).getPlayerName());
            }
        }
        List<Player> scorers = officials.get(Designation.SCORER);
        if (scorers.size() != 0) {
            strBuilder.append("\nScorer: " + scorers.get(0).getPlayerName());
            for (int i = 1; i < scorers.size(); i += 1) {
                strBuilder.append(", " + scorers.get(i).getPlayerName());
            }
        }
        // Fixed closing text pointing readers to personal stats, follow-up and contact details.
        strBuilder.append("\n\nYour personal stats from all matches you played: " + "http://cricketapp.example" + "/\n")
                .append("\nYou can follow ").append("https://facebook.com/example.page")
                .append(" page for all match results with pictures & Summary. To get tagged into pictures of your team please contact facebook" +
                        " profile Example Cricketer\n")
                .append("\nTo get stats properly please make sure all players in your team are registered, scores are being recorded on " +
                        "mobile app & don't forget to send your team picture to team[at]cricketapp[dot]example. For any questions or for using " +
                        "Renroto for your tournament please contact Alex at alex[at]cricketapp[dot]example. ")
                .append("\n");

        return strBuilder.toString();
    }

    /**
     * For type 0 writes "Team (runs/wickets) won over Team (runs/wickets)", or for a draw result
     * "vs." followed by " - Match was tied". Which innings score goes with which team depends on
     * whether the first-innings batting team's name equals that team's name. Type 1 gives a fixed
     * not-implemented text, and a type 0 result other than draw or win gives an empty string.
     */
    @SuppressWarnings("deprecation")
    public static String getTeamAVsTeamBLineSummary(Match match, Context context) {
        int winner = -1;
        switch (match.getMatchResult()) {
            case MATCHRESULT_DRAW:
                winner = 0;
                break;
            case MATCHRESULT_TEAM_A_WIN:
                winner = 1;
                break;
            case MATCHRESULT_TEAM_B_WIN:
                winner = 2;
                break;
        }

        StringBuilder strBuilder = new StringBuilder();
        StringBuilder summaryString = new StringBuilder();
        switch (match.getMatchType()) {
            case 0: {
                switch (winner) {
                    case 0:
                        // For a draw, team B is always written first; it gets the first-innings
                        // score when it batted first.
                        if (TextUtils.equals(match.getFirstInningsBattingTeamName(), match.getTeamBName())) {
                            summaryString.append(match.getTeamBName());
                            summaryString.append(" (" + match.getFirstInningsScore() + "/" + match.getFirstInningsWickets() + ")");
                            summaryString.append(" vs. ");
                            summaryString.append(match.getTeamAName());
                            summaryString.append(" (" + match.getSecondInningsScore() + "/" + match.getSecondInningsWickets() + ")");
                        } else {
                            summaryString.append(match.getTeamBName());
                            summaryString.append(" (" + match.getSecondInningsScore() + "/" + match.getSecondInningsWickets() + ")");
                            summaryString.append(" vs. ");
                            summaryString.append(match.getTeamAName());
                            summaryString.append(" (" + match.getFirstInningsScore() + "/" + match.getFirstInningsWickets() + ")");
                        }
                        summaryString.append(" - Match was tied");
                        break;
                    case 1:
                        // The winner is written first. Team A gets the first-innings score when it
                        // batted first, and the second-innings score otherwise.
                        if (TextUtils.equals(match.getFirstInningsBattingTeamName(), match.getTeamAName())) {
                            summaryString.append(match.getTeamAName());
                            summaryString.append(" (" + match.getFirstInningsScore() + "/" + match.getFirstInningsWickets() + ")");
                            summaryString.append(" won over ");
                            summaryString.append(match.getTeamBName());
                            summaryString.append(" (" + match.getSecondInningsScore() + "/" + match.getSecondInningsWickets() + ")");
                        } else {
                            summaryString.append(match.getTeamAName());
                            summaryString.append(" (" + match.getSecondInningsScore() + "/" + match.getSecondInningsWickets() + ")");
                            summaryString.append(" won over ");
                            summaryString.append(match.getTeamBName());
                            summaryString.append(" (" + match.getFirstInningsScore() + "/" + match.getFirstInningsWickets() + ")");
                        }
                        break;
                    case 2:
                        if (TextUtils.equals(match.getFirstInningsBattingTeamName(), match.getTeamBName())) {
                            summaryString.append(match.getTeamBName());
                            summaryString.append(" (" + match.getFirstInningsScore() + "/" + match.getFirstInningsWickets() + ")");
                            summaryString.append(" won over ");
                            summaryString.append(match.getTeamAName());
                            summaryString.append(" (" + match.getSecondInningsScore() + "/" + match.getSecondInningsWickets() + ")");
                        } else {
                            summaryString.append(match.getTeamBName());
                            summaryString.append(" (" + match.getSecondInningsScore() + "/" + match.getSecondInningsWickets() + ")");
                            summaryString.append(" won over ");
                            summaryString.append(match.getTeamAName());
                            summaryString.append(" (" + match.getFirstInningsScore() + "/" + match.getFirstInningsWickets() + ")");
                        }
                        break;
                }
                strBuilder.append(summaryString.toString());
                break;
            }
            case 1:
                strBuilder.append("Test Match - not implemented");
                break;
        }
        return strBuilder.toString();
    }

    /**
     * Converts dp to pixels for the current density and truncates: 16 dp at density 2.0 is 32 px,
     * and 15 dp at 1.5 is 22 px (22.5 truncated).
     */
    public static int getPixels(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Resolves an attribute from the Activity's theme, following references because resolveRefs is
     * true, and converts the result to pixels.
     */
    public static float getDefaultDimension(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = ((Activity) context).getTheme();
        theme.resolveAttribute(attr, typedValue, true);
        return typedValue.getDimension(context.getResources().getDisplayMetrics());
    }

    /**
     * Simple no-connection alert with a single OK button.
     */
    public static void showNoInternetDialog(Context context) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(R.string.Dialog_Title_No_Internet);
        dialogBuilder.setMessage(R.string.Dialog_Message_No_Internet);
        dialogBuilder.setPositiveButton(android.R.string.ok, null);
        dialogBuilder.show();
    }

    /**
     * Returns the stored countdown as it was before any decrement. With 3 stored and decrementing,
     * it returns 3 and stores 2. At 0 nothing is written and 0 is returned.
     */
    public static int getRemainingTriesBeforeFBPermsCheck(SharedPreferences pref, boolean decrementCountdownWithThisCall) {
        int rechecketInTries = pref.getInt("fbPermRecheckCountdown", 0);
        if (decrementCountdownWithThisCall && rechecketInTries > 0) {
            applySharedPreferencesEdit(pref.edit().putInt("fbPermRecheckCountdown", rechecketInTries - 1));
        }
        return rechecketInTries;
    }

    /**
     * @param domain - If domain is null, it will be reloaded from preferences.
     */
    public static void reloadDomain(Context context, String domain) {
        // A null domain reloads the "server" preference; the overlay address always comes from
        // "overlay_server". Either falls back to the built-in address when unset or empty.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Constants.setDomains(domain == null ? prefs.getString(Constants.PREFS_SERVER, null) : domain,
                prefs.getString(Constants.PREFS_OVERLAY_SERVER, null));
    }

    /**
     * Decides a type 0 result when innings 2 ends. For all out, declared or time out, the
     * first-innings side wins when its score is higher and the match is tied when the scores are
     * equal; when the chaser is ahead the result stays MATCHRESULT_UNKNOWN. REASON_MATCH_DRAWN
     * gives a draw. Every other status and reason, and every type 1 case, returns UNKNOWN, and
     * type 1 only logs.
     */
    public static MatchResult getMatchResultForEndInnings(Match match, InningsCompleteReason reason) {
        MatchResult result = MatchResult.MATCHRESULT_UNKNOWN;
        if (match.getMatchType() == 0) {
            if (match.getMatchStatus() == MatchStatus.MATCHSTATUS_INNINGS_2) {
                if ((reason == InningsCompleteReason.REASON_ALL_OUT || reason == InningsCompleteReason.REASON_INNINGS_DECLARED || reason == InningsCompleteReason.REASON_TIME_OUT)) {
                    int score1 = match.getFirstInningsScore();
                    int score2 = match.getSecondInningsScore();
                    if (score1 > score2) {
                        // Winner by reference comparison: if the first-innings team is team A the
                        // result is TEAM_A_WIN, otherwise TEAM_B_WIN.
                        result = (match.getFirstInningsBattingTeam() == match.getTeamA() ? MatchResult.MATCHRESULT_TEAM_A_WIN : MatchResult
                                .MATCHRESULT_TEAM_B_WIN);
                    } else if (score1 == score2) {
                        result = MatchResult.MATCHRESULT_TIED;
                    }
                } else if (reason == InningsCompleteReason.REASON_MATCH_DRAWN) {
                    result = MatchResult.MATCHRESULT_DRAW;
                }
            }
        } else if (match.getMatchType() == 1) {
            switch (match.getMatchStatus()) {
                case MATCHSTATUS_INNINGS_1:
                    Log.e("renroto", "OngoingMatchTabs: endInnings: MATCH_TYPE_TEST: MATCHSTATUS_INNINGS_1: unimplemented");
                    break;
                case MATCHSTATUS_INNINGS_2:
                    Log.e("renroto", "OngoingMatchTabs: endInnings: MATCH_TYPE_TEST: MATCHSTATUS_INNINGS_2: unimplemented");
                    break;
                case MATCHSTATUS_INNINGS_3:
                    Log.e("renroto", "OngoingMatchTabs: endInnings: MATCH_TYPE_TEST: MATCHSTATUS_INNINGS_3: unimplemented");
                    break;
                case MATCHSTATUS_INNINGS_4:
                    Log.e("renroto", "OngoingMatchTabs: endInnings: MATCH_TYPE_TEST: MATCHSTATUS_INNINGS_4: unimplemented");
                    break;
            }
        }
        return result;
    }

    /**
     * Replaces the match's rules with those stored for its type and id.
     */
    public static void loadMatchRules(final Match match, RenrotoDataSource dataSource) {
        match.setRules(dataSource.getMatchRules(match.getMatchType(), match.getId()));
    }

    /**
     * Sets each team's playing players from the data source, falling back to the full squad when
     * none are stored. When asked to, and only when a stored list was found, the team's full squad
     * list is reordered in place so the playing players come first.
     */
    public static void loadMatchPlayingPlayers(Match match, RenrotoDataSource dataSource, boolean resortPlayersListByPlaying) {
        List<Player> teamAPlayers = null;
        teamAPlayers = dataSource.getPlayingPlayers(match.getMatchType(), match.getId(), match.getTeamA().getId());
        boolean usingFullTeamPlayers = false;
        if (teamAPlayers == null || teamAPlayers.size() == 0) {
            teamAPlayers = match.getTeamA().getPlayersList();
            usingFullTeamPlayers = true;
        }

        if (resortPlayersListByPlaying && !usingFullTeamPlayers) {
            resortPlayersByPlayingPlayers(match.getTeamA().getPlayersList(), teamAPlayers);
        }

        match.setTeamAPlayingPlayers(teamAPlayers);

        List<Player> teamBPlayers = null;
        teamBPlayers = dataSource.getPlayingPlayers(match.getMatchType(), match.getId(), match.getTeamB().getId());
        usingFullTeamPlayers = false;
        if (teamBPlayers == null || teamBPlayers.size() == 0) {
            teamBPlayers = match.getTeamB().getPlayersList();
            usingFullTeamPlayers = true;
        }

        if (resortPlayersListByPlaying && !usingFullTeamPlayers) {
            resortPlayersByPlayingPlayers(match.getTeamB().getPlayersList(), teamBPlayers);
        }
        match.setTeamBPlayingPlayers(teamBPlayers);
    }

    /**
     * Walks the playing players from last to first and moves each one found to the front of
     * allPlayers, so the front ends up in playing order. With all = [A, B, C, D] and playing = [C,
     * A], moving A gives [A, B, C, D], then C gives [C, A, B, D]. Players not in the squad are
     * ignored, and since the size never changes numAllPlayers stays valid.
     */
    private static void resortPlayersByPlayingPlayers(List<Player> allPlayers, List<Player> playingPlayers) {
        int numAllPlayers = allPlayers.size();
        for (int i = playingPlayers.size() - 1; i >= 0; i -= 1) {
            for (int j = 0; j < numAllPlayers; j += 1) {
                if (allPlayers.get(j).getId() == playingPlayers.get(i).getId()) {
                    allPlayers.add(0, allPlayers.remove(j));
                    break;
                }
            }
        }
    }

    /**
     * Maps overs.balls notation to a ball index into rules, which holds one entry per ball from 0:
     * 12.4 gives 12 × 6 + 4 = 76. Rounding the fraction × 10 absorbs float error such as 0.39999.
     * The list must be long enough for that index.
     */
    public static DLRule getDLRuleForOver(List<DLRule> rules, float overs) {
        int completeOvers = (int) overs;
        int balls = Math.round((overs - completeOvers) * 10);
        int ballId = completeOvers * 6 + balls;
        return rules.get(ballId);
    }

    /**
     * Subtracts two over counts given in overs.balls notation (e.g. 12.4) and returns the difference in the same notation.
     */
    public static float subtractOvers(float overs, float subtractedBy) {
        // Works in balls to avoid decimal arithmetic on overs: 12.4 - 3.5 gives 76 - 23 = 53
        // balls, which is 8 overs and 5 balls, or 8.5.
        int completeOvers = (int) overs;
        int completeOversSub = (int) subtractedBy;
        int ballIdDiff = completeOvers * 6 + Math.round((overs - completeOvers) * 10);
        ballIdDiff -= completeOversSub * 6 + Math.round((subtractedBy - completeOversSub) * 10);
        // Integer division and remainder split the balls back into overs and balls. A negative
        // difference carries its sign into both parts, e.g. -7 balls gives -1 - 0.1 = -1.1.
        return (ballIdDiff / 6) + ((ballIdDiff % 6) / 10.0f);
    }

    /**
     * Stores the set as one string joined by the backtick delimiter, e.g. {a, b} gives "a`b", in
     * the set's iteration order. An empty set stores "".
     */
    public static void putStringSet(SharedPreferences pref, String key, Set<String> set) {
        StringBuilder strBuild = new StringBuilder();
        Iterator<String> iterator = set.iterator();
        while (iterator.hasNext()) {
            strBuild.append(iterator.next());
            if (iterator.hasNext()) {
                strBuild.append(PREFS_SET_DELIMITER);
            }
        }
        applySharedPreferencesEdit(pref.edit().putString(key, strBuild.toString()));
    }

    /**
     * Splits the stored string on the delimiter into a new HashSet. StringTokenizer drops empty
     * tokens, so "" or a missing key gives an empty set and empty elements are lost.
     */
    public static Set<String> getStringSet(SharedPreferences pref, String key) {
        Set<String> set = new HashSet<String>();
        String setAsString = pref.getString(key, null);
        if (setAsString != null) {
            for (StringTokenizer strTokenizer = new StringTokenizer(setAsString, PREFS_SET_DELIMITER); strTokenizer.hasMoreTokens(); ) {
                set.add(strTokenizer.nextToken());
            }
        }
        return set;
    }

    /**
     * Rebuilds pages from the "FBSharePages" set. Entries that fail to parse are logged and
     * skipped, so the list can be shorter than the stored set, and its order follows HashSet
     * iteration.
     */
    public static List<FBPage> getFBPagesFromStringSet(SharedPreferences pref) {
        List<FBPage> pagesList = new ArrayList<FBPage>();
        Set<String> set = getStringSet(pref, "FBSharePages");
        if (set != null && set.size() > 0) {
            for (String pageString : set) {
                try {
                    pagesList.add(FBPage.fromParsableString(pageString));
                } catch (ParseException e) {
                    Log.e("renroto", "Utils: getFBPagesFromStringSet: parse exception: ", e);
                }
            }
        }
        return pagesList;
    }

    /**
     * Rebuilds groups from "FBShareGroups" the same way: entries that fail to parse are logged and
     * skipped, and order is not kept.
     */
    public static List<FBGroup> getFBGroupsFromStringSet(SharedPreferences pref) {
        List<FBGroup> groupsList = new ArrayList<FBGroup>();
        Set<String> set = getStringSet(pref, "FBShareGroups");
        if (set != null && set.size() > 0) {
            for (String groupString : set) {
                try {
                    groupsList.add(FBGroup.fromParsableString(groupString));
                } catch (ParseException e) {
                    Log.e("renroto", "Utils: getFBGroupsFromStringSet: parse exception: ", e);
                }
            }
        }
        return groupsList;
    }

    /**
     * Serializes each interruption to its parsable string and stores the set under
     * "dlInterruptions". Interruptions with identical strings collapse into one, and list order is
     * not kept.
     */
    public static void saveDLInterruptionsToPrefs(SharedPreferences pref, List<DLInterruption> interruptions) {
        Set<String> set = new HashSet<String>();
        for (int i = 0; i < interruptions.size(); i += 1) {
            set.add(interruptions.get(i).toParsableString());
        }
        putStringSet(pref, "dlInterruptions", set);
    }

    /**
     * Reads "dlInterruptions" back, logging and skipping entries that fail to parse. The order
     * follows the HashSet, not the order in which the interruptions were saved.
     */
    public static List<DLInterruption> getDLInterruptionsFromPrefs(SharedPreferences pref) {
        List<DLInterruption> interruptionsList = new ArrayList<DLInterruption>();
        Set<String> set = getStringSet(pref, "dlInterruptions");
        if (set != null && set.size() > 0) {
            for (String interruptionString : set) {
                try {
                    interruptionsList.add(DLInterruption.fromParsableString(interruptionString));
                } catch (ParseException e) {
                    Log.e("renroto", "Utils: getDLInterruptionsFromStringSet: parse exception: ", e);
                }
            }
        }
        return interruptionsList;
    }

    /**
     * Builds end-of-over text for the current innings: the over number and its bowlers; its runs,
     * wickets and extras; the team's score and run rate; each batsman from the over with current
     * figures; the bowler's figures; and after innings 1 the chase or lead line. Returns an empty
     * string when no over is stored.
     */
    public static String getLastOverSummary(Context context, Match match) {
        StringBuilder strBuilder = new StringBuilder();
        RenrotoDataSource dataSource = new RenrotoDataSource(context);
        Over lastOver = dataSource.getLastOver(match.getMatchType(), match.getId(), match.getCurrentInnings());
        if (lastOver != null) {
            strBuilder.append("End of over " + lastOver.getMatchOverIndex() + " by ");
            StringBuilder bowlersString = new StringBuilder();
            List<Player> dummyBowlers = lastOver.getBowlers();
            for (int i = 0; i < dummyBowlers.size(); i += 1) {
                bowlersString.append(dummyBowlers.get(i).getPlayerName());
                if (i != dummyBowlers.size() - 1) {
                    bowlersString.append(", ");
                }
            }
            strBuilder.append(bowlersString.toString());
            strBuilder
                    .append("\n(" + lastOver.getRuns() + " runs, " + (lastOver.getNoOfWicketsByBowler() + lastOver.getNoOfWicketsByOthers()) +
                            " wickets, " + lastOver.getExtras() + " extras)\n\n");

            int currentInnings = match.getCurrentInnings();
            MatchStatus matchStatus = match.getMatchStatus();
            int teamScore = -1, teamWickets = -1;
            float overCount = 0;
            // Type 0 uses innings 1 figures only while status is INNINGS_1 and innings 2
            // otherwise. Type 1 picks by status, and any status past innings 3 reads innings 4
            // from the TestMatch.
            if (match.getMatchType() == 0) {
                teamScore = (matchStatus == MatchStatus.MATCHSTATUS_INNINGS_1 ? match.getFirstInningsScore() : match.getSecondInningsScore());
                teamWickets = (matchStatus == MatchStatus.MATCHSTATUS_INNINGS_1 ? match.getFirstInningsWickets() : match.getSecondInningsWickets());
                overCount = (matchStatus == MatchStatus.MATCHSTATUS_INNINGS_1 ? match.getFirstInningsCompleteOvers() : match.getSecondInningsCompleteOvers());
            } else {
                switch (matchStatus) {
                    case MATCHSTATUS_UNPLAYED:
                    case MATCHSTATUS_INNINGS_1:
                    case MATCHSTATUS_INNINGS_1_COMPLETE:
                        teamScore = match.getFirstInningsScore();
                        teamWickets = match.getFirstInningsWickets();
                        overCount = match.getFirstInningsCompleteOvers();
                        break;
                    case MATCHSTATUS_INNINGS_2:
                    case MATCHSTATUS_INNINGS_2_COMPLETE:
                        teamScore = match.getSecondInningsScore();
                        teamWickets = match.getSecondInningsWickets();
                        overCount = match.getSecondInningsCompleteOvers();
                        break;
                    case MATCHSTATUS_INNINGS_3:
                    case MATCHSTATUS_INNINGS_3_COMPLETE:
                        teamScore = ((TestMatch) match).getThirdInningsScore();
                        teamWickets = ((TestMatch) match).getThirdInningsWickets();
                        overCount = ((TestMatch) match).getThirdInningsCompleteOvers();
                        break;
                    default:
                        teamScore = ((TestMatch) match).getFourthInningsScore();
                        teamWickets = ((TestMatch) match).getFourthInningsWickets();
                        overCount = ((TestMatch) match).getFourthInningsCompleteOvers();
                        break;
                }
            }

            int completeOvers = (int) overCount;
            // overCount is in overs.balls notation: 10.2 is 62 balls, so 70 runs gives 70 / 62 × 6
            // ≈ 6.77. Here the fraction × 10 is truncated, not rounded, and zero balls or a
            // negative score gives a rate of 0.
            int balls = completeOvers * 6 + (int) ((overCount - completeOvers) * 10);
            float rr = (balls != 0 && teamScore >= 0 ? ((float) teamScore) / (float) balls * 6 : 0);
            strBuilder.append(match.getBattingTeam().getTeamName());
            strBuilder.append(" " + teamScore + "/" + teamWickets + " (RR: " + getDecimalFormat().format(rr) + ")\n\n");

            List<Player> dummyBatsmen = lastOver.getBatsmen();
            StringBuilder initialsStringBuilder = new StringBuilder();
            // Each batsman in the over is replaced by fresh figures from the data source. "*"
            // marks not out, and fours and sixes appear only when non-zero, as in "Name  34* (28b
            // 3x4 1x6 )".
            for (Player batsman : dummyBatsmen) {
                batsman = dataSource.getBatsmanInfoForMatch(match.getMatchType(), match.getId(), currentInnings, batsman.getId());
                strBuilder.append(batsman.getPlayerName());
                strBuilder.append("  " + batsman.getRunsTaken() + (batsman.getIsOut() == false ? "* (" : " (") + "" + batsman.getNoOfballsFaced() + "b" + " "
                        + (batsman.getFours() > 0 ? batsman.getFours() + "x4 " : "") + (batsman.getSixs() > 0 ? batsman.getSixs() + "x6 " : "")
                        + ")\n");

                initialsStringBuilder.append(batsman.getFirstName());
                initialsStringBuilder.append("  " + batsman.getRunsTaken() + (batsman.getIsOut() == false ? "* (" : " (") + "" + batsman
                        .getNoOfballsFaced() + "b )\n");
            }

            // The bowler is looked up by the over's bowler id and match id within the current
            // innings.
            Player lastBowler = dataSource.getBowlerInfoForMatch(match.getMatchType(), lastOver.getBowlerId(), lastOver.getMatch_id(),
                    match.getCurrentInnings());
            strBuilder.append("\n" + lastBowler.getPlayerName() + " " + lastBowler.getOversThrown() + "overs - " + lastBowler.getWickets() +
                    "wickets - " + lastBowler.getRunsGiven() + "runs - " + lastBowler.getExtrasGiven() + "extras");

            // A chase or lead exists to report only once innings 1 is over.
            if (match.getMatchStatus() != MatchStatus.MATCHSTATUS_INNINGS_1) {
                strBuilder.append("\n\n" + getFollowOnSummary(match, false));
            }
        }
        return strBuilder.toString();
    }

    /**
     * Builds a placeholder email for the player from the first name, second name and the current time.
     */
    public static String getDefaultPlayerEmail(String firstName, String surName) {
        // Apostrophes and spaces are removed from both names, and the millisecond time keeps
        // repeated names distinct, e.g. "Ann Marie" becomes "AnnMarie".
        return firstName.replace("'", "").replace(" ", "") + "_" + surName.replace("'", "").replace(" ", "") + "_" + System
                .currentTimeMillis() + "@mailer.cricketapp.example";
    }

    /**
     * Sort a list of players alphabetically by first name, then second name (alphabetically)
     */
    public static void sortPlayersAlphabetically(List<Player> players) {
        Collections.sort(players, new Comparator<Player>() {
            @Override
            public int compare(Player lhs, Player rhs) {
                // Case is ignored in both comparisons. The sort is stable, so equal names keep
                // their order, and a null first or second name throws NullPointerException.
                int firstNameComparison = lhs.getFirstName().compareToIgnoreCase(rhs.getFirstName());
                return (firstNameComparison != 0 ? firstNameComparison : lhs.getSecondName().compareToIgnoreCase(rhs.getSecondName()));
            }
        });
    }

    /**
     * Hide the soft keyboard if possible.
     */
    public static void hideSoftKeyboard(Context context, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 asks for the keyboard to be hidden whatever way it was shown.
        imm.hideSoftInputFromWindow(windowToken, 0);
    }

    public static String getDateTimeString(long timeInMillis) {
        // Year-month-day with a 24-hour time to the second, in the default locale and time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(timeInMillis);
    }

    public static String getBatsmanString(Ball ball, long batsmanId) {
        // Text of a ball cell for one batsman. A wicket of that batsman shows "W", or "2,W" when
        // runs were also scored off the ball; otherwise only the runs. A wicket of the other
        // batsman shows runs only.
        return (ball.BALLS_IS_WICKET == 1 && ball.BALLS_WICKET_OF == batsmanId ? (ball.BALLS_BATSMAN_RUNS == 0 ? "W" : ball
                .BALLS_BATSMAN_RUNS + ",W") : ball.BALLS_BATSMAN_RUNS + "");
    }

    public static void showCustomPermissionDialog(final Activity activityContext, String msgString) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        // OK dismisses the dialog and requests WRITE_EXTERNAL_STORAGE with request code 35, which
        // comes back in the activity's permission result callback. Cancel only cancels, and back
        // or outside touches are disabled.
        builder.setMessage(msgString)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        ActivityCompat.requestPermissions(activityContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                35);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Informational only: the single OK button dismisses it, and back or outside touches are
     * disabled.
     */
    public static void showCustomSettingPermissionDialog(Context activityContext) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        String msgString = String.format(activityContext.getString(R.string.custom_setting_storage_permission_dialog_msg_string), "renroto");
        builder.setMessage(msgString)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
