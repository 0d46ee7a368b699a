/*
 * Records where a delivery went on a wagon wheel and a line of commentary for it, either for the
 * last ball played in the match or for one ball picked by id. One of two factory methods packs the
 * arguments into a Bundle, and onCreateView unpacks them. onCreateView also restores a wheel
 * position and commentary from a per-match SharedPreferences file, then loads the ball through
 * RenrotoDataSource. OK writes the position and text with insertOrUpdateBallWagonWheelInfo. OK and
 * Cancel both clear the three preference keys and reset the wheel before dismissing.
 * getDefaultCommentaryString builds a sentence from the ball's type, wicket data and player lists,
 * and a text watcher disables the button that inserts it while the field still holds that
 * sentence.
 */
package in.renroto.scorekeeper.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.classes.Ball;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.classes.Player;
import in.renroto.scorekeeper.enums.BallType;
import in.renroto.scorekeeper.enums.OutHow;
import in.renroto.scorekeeper.ui.views.WagonWheelView;
import in.renroto.scorekeeper.utils.Utils;

import java.util.List;

public class WagonWheelDialog extends DialogFragment{

	private static final String TAG = "renroto";
	private Match mCurrentMatch = null;
	private RenrotoDataSource mDataSource;
	private SharedPreferences mSharedPreferences;
	/**
	 * Screen height in pixels from the default display, used to give the wheel a fixed share of
	 * the screen.
	 */
	private int mViewPortHeight;
	private EditText commentaryEditText;
	private long mOverId;
	/**
	 * Ball number within the over; it goes straight into every generated commentary sentence as
	 * the second format argument.
	 */
	private int mOverBallCount;
	/**
	 * Last sentence inserted by the default-commentary button; stays null until that button first
	 * produces one, and the text watcher compares the field against it.
	 */
	private String mCurrentGeneratedCommentary;
	/**
	 * Ball used by OK and by commentary generation; in specific-ball mode it is first the meta row
	 * and then replaced by the ball row itself.
	 */
	private Ball mBall;
	/**
	 * -1 selects last-played-ball mode; any other value selects editing of that ball.
	 */
	private long mBallId = -1; 
	private boolean isShowWagonWheel;
	private Button enterDefaultCommentaryButton;
	/**
	 * Over number printed in generated commentary; in specific-ball mode it is reduced by one in
	 * onCreateView, so a passed 5 prints as 4.
	 */
	private int mOverCount;
	/**
	 * Only the first factory stores it; the second leaves it at the -1 default, so that mode reads
	 * the type from mCurrentMatch instead.
	 */
	private int mMatchType;
	
	/**
	 * DialogFragment needs a public no-argument constructor so the framework can re-create it; all
	 * inputs therefore travel through setArguments rather than constructor parameters.
	 */
	public WagonWheelDialog(){
		
	}
	
	/**
	 * Last-ball mode: no "ballId" key is stored, so onCreateView reads the default -1 and loads
	 * the last played ball for matchType.
	 */
	public static WagonWheelDialog newInstance(Match currentMatch, int matchType, long overId, boolean isShowWagonWheel, int overCount, int ballCount){
		WagonWheelDialog wagonWheelDialog = new WagonWheelDialog();
		Bundle mBundle = new Bundle();
		mBundle.putParcelable("match", currentMatch);
		mBundle.putInt("matchType", matchType);
		mBundle.putLong("overId", overId);
		mBundle.putBoolean("isShowWheel", isShowWagonWheel);
		mBundle.putInt("overCount", overCount);
		mBundle.putInt("overBallCount", ballCount);
		wagonWheelDialog.setArguments(mBundle);
		return wagonWheelDialog;
	}
	
	/**
	 * Specific-ball mode: stores "ballId" but no "matchType", so mMatchType becomes -1 and every
	 * data call in this mode uses mCurrentMatch.getMatchType().
	 */
	public static WagonWheelDialog newInstance(Match currentMatch, long ballId, boolean isShowWagonWheel, int overCount, int ballCount){
		WagonWheelDialog wagonWheelDialog = new WagonWheelDialog();
		Bundle mBundle = new Bundle();
		mBundle.putParcelable("match", currentMatch);
		mBundle.putLong("ballId", ballId);
		mBundle.putBoolean("isShowWheel", isShowWagonWheel);
		mBundle.putInt("overCount", overCount);
		mBundle.putInt("overBallCount", ballCount);
		wagonWheelDialog.setArguments(mBundle);
		return wagonWheelDialog;
	}
	
	/**
	 * Reads the arguments, restores earlier values, picks the ball for the mode, and sizes the
	 * layout for whether the wheel is shown. It then wires the OK, Cancel and default-commentary
	 * buttons, the touch handling, and the watcher that keeps the default button state current.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View vi = inflater.inflate(R.layout.wagon_wheel_layout, container, false);
		
		getDialog().setTitle(getString(R.string.matchsettings_WagonWheel_title));
		
		DisplayMetrics outMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		mViewPortHeight = outMetrics.heightPixels;
		mCurrentMatch = (Match) getArguments().getParcelable("match");
		mMatchType = getArguments().getInt("matchType", -1);
		mOverId = getArguments().getLong("overId", -1);
		// The -1 defaults here decide the mode later on; a real ball id of -1 could not be told
		// apart from "not given".
		mBallId = getArguments().getLong("ballId", -1);
		isShowWagonWheel = getArguments().getBoolean("isShowWheel");
		mOverCount = getArguments().getInt("overCount");
		mOverBallCount = getArguments().getInt("overBallCount");
		// The preference file name comes from the match, so each match keeps its own wagonX,
		// wagonY and commentary values.
		mSharedPreferences = getActivity().getSharedPreferences(Utils.getPreferenceFileName(mCurrentMatch), getActivity().MODE_PRIVATE);
		final WagonWheelView mWagonWheel = (WagonWheelView) vi.findViewById(R.id.wagon_wheel);
		commentaryEditText = (EditText) vi.findViewById(R.id.wagon_wheel_commentary_edittext);
		// An absent key restores an empty field; in specific-ball mode this text may be
		// overwritten by the stored meta below.
		commentaryEditText.setText(mSharedPreferences.getString("commentary",""));
		
		// Missing coordinates restore as 0, the same value OK and Cancel reset the wheel to.
		mWagonWheel.setSaveX(mSharedPreferences.getFloat("wagonX", 0));
		mWagonWheel.setSaveY(mSharedPreferences.getFloat("wagonY", 0));
		//To move the cursor to end after setting the text from sharedpreferences.
		commentaryEditText.setSelection(commentaryEditText.length());
		
		mDataSource = new RenrotoDataSource(getActivity());
		
		// Specific-ball mode: stored meta, when present, replaces the position and text just
		// restored from preferences; when it is null, the preference values stay.
		if(mBallId != -1){
			mOverCount = mOverCount - 1;
			mBall = mDataSource.getBallMetaDeatils(mCurrentMatch.getMatchType(), mBallId);
			if(mBall != null){
				mWagonWheel.setSaveX(mBall.BALLS_META_WAGON_X);
				mWagonWheel.setSaveY(mBall.BALLS_META_WAGON_Y);
				commentaryEditText.setText(mBall.BALLS_META_COMMENTARY);
			}
			
			// Reloads the ball row itself, because OK needs BALLS_OVER_ID and the commentary needs
			// type, runs and player ids, which come from this row rather than the meta one.
			mBall = mDataSource.getBallById(mCurrentMatch.getMatchType(), mBallId);
		}else{
			// Last-ball mode uses mMatchType from the arguments rather than the match's own type.
			mBall = mDataSource.getLastPlayedBallInMatch(mMatchType, mCurrentMatch.getId(), false);
		}
		
		
		// With the wheel shown, the scroll view, hint and bottom bar get height 0 and weights
		// 8:1:1 to share leftover space. The wheel gets a fixed 65% of the screen height: 1920 px
		// gives 1920*65/100 = 1248 px, multiplied before dividing so integer division loses less.
		if(isShowWagonWheel){
			LinearLayout.LayoutParams temp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0,8);
			ScrollView mScrollView = (ScrollView) vi.findViewById(R.id.wagon_wheel_scroll_view);
			mScrollView.setLayoutParams(temp);
			TextView hintTextView = (TextView) vi.findViewById(R.id.wagon_wheel_hint_text);
			hintTextView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0,1));
			LinearLayout mBottomLayout = (LinearLayout) vi.findViewById(R.id.wagon_wheel_bottom_layout);
			mBottomLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0,1));
			mWagonWheel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mViewPortHeight * 65 / 100));
			mWagonWheel.setVisibility(View.VISIBLE);
		}else{
			// Without the wheel only the text area is useful, so the bottom bar wraps its content
			// instead of taking a weighted share.
			mWagonWheel.setVisibility(View.GONE);
			LinearLayout mBottomLayout = (LinearLayout) vi.findViewById(R.id.wagon_wheel_bottom_layout);
			mBottomLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		
		Button buttonOK = (Button) vi.findViewById(R.id.wagon_wheel_ok);
		buttonOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// In specific-ball mode it saves against mBallId, passing the ball's over id and
				// 2. In last-ball mode it passes -1 and -1 and saves only when a ball with a real
				// id was found; otherwise nothing is stored, but the values are still cleared.
				if(mBallId != -1){
					mDataSource.insertOrUpdateBallWagonWheelInfo(mCurrentMatch.getMatchType(),mBallId, mWagonWheel.getSaveX(), mWagonWheel.getSaveY(), commentaryEditText.getText().toString(),mBall.BALLS_OVER_ID,2);
				} else if(mBall != null && mBall.BALLS_ID != -1){
					mDataSource.insertOrUpdateBallWagonWheelInfo(mCurrentMatch.getMatchType(),mBall.BALLS_ID, mWagonWheel.getSaveX(), mWagonWheel.getSaveY(), commentaryEditText.getText().toString(),-1,-1);
				}
				// Resetting the wheel and removing the keys makes the next dialog for this match
				// start blank; each removal is committed on its own.
				mWagonWheel.setSaveX(0);
				mWagonWheel.setSaveY(0);
				mSharedPreferences.edit().remove("wagonX").commit();
				mSharedPreferences.edit().remove("wagonY").commit();
				mSharedPreferences.edit().remove("commentary").commit();
				getDialog().dismiss();
			}
		});
		
		Button buttonCancel = (Button) vi.findViewById(R.id.wagon_wheel_cancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel writes nothing to the database but still discards the restored position
				// and commentary, exactly as OK does.
				mWagonWheel.setSaveX(0);
				mWagonWheel.setSaveY(0);
				mSharedPreferences.edit().remove("wagonX").commit();
				mSharedPreferences.edit().remove("wagonY").commit();
				mSharedPreferences.edit().remove("commentary").commit();
				getDialog().dismiss();
			}
		});
		
		enterDefaultCommentaryButton = (Button) vi.findViewById(R.id.wagon_wheel_enter_default_commentary);
		enterDefaultCommentaryButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Generation reads mBall's fields directly, so it runs only when a ball was
				// loaded; otherwise the button only moves the cursor.
				if(mBall != null){
					// Assigned before setText so the watcher, which fires during setText, already
					// compares against the new sentence and disables the button.
					mCurrentGeneratedCommentary = getDefaultCommentaryString();
					
					//If user has already entered text in the commentary, add it after the text.
					if(commentaryEditText.getText().toString().length() > 0 ){
						// Existing text is kept and the sentence is appended after a space, so
						// "Nice shot" becomes "Nice shot <sentence>. ", and each inserted sentence
						// ends with ". ".
						commentaryEditText.setText(commentaryEditText.getText().toString() + " " + mCurrentGeneratedCommentary + ". ");
					}else{
						commentaryEditText.setText(mCurrentGeneratedCommentary + ". ");
					}
				}
				// Puts the cursor after the text in every case, including when nothing was
				// appended.
				commentaryEditText.setSelection(commentaryEditText.getText().toString().length());
				}
		});
		
		commentaryEditText.setOnTouchListener(new View.OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent event) {
	            // While the text box has text, keep the parent from intercepting touches until the finger is lifted.
	            if (commentaryEditText.getText().toString().length() > 0) {
	                v.getParent().requestDisallowInterceptTouchEvent(true);
	                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
	                	v.getParent().requestDisallowInterceptTouchEvent(false);
	                }
	            }
	            // Returning false leaves the touch unconsumed, so the EditText still handles
	            // focus, cursor and scrolling normally.
	            return false;
	        }
	    });
		
		commentaryEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every change, both typing and programmatic setText, so the button state
				// follows the field's current content.
				checkAndDisableDefaultCommentaryButton();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		return vi;
	}
	
	/**
	 * Chooses a string resource template by wicket flag, then dismissal kind, then ball type, and
	 * fills it with String.format. Every template starts with over number, ball number, bowler
	 * name and striker name. A non-wicket ball whose type matches none of the branches returns an
	 * empty string. It must only be called with mBall loaded, because it dereferences it at once.
	 */
	private String getDefaultCommentaryString(){
		
		String genCommString = "";
		if(mBall.BALLS_IS_WICKET == 1){
			// The dismissed batsman comes from the data source for the current innings, which
			// supplies the runs, balls, fours, sixes and strike rate quoted at the end of wicket
			// sentences. Bowler and supporters are looked up in the bowling side's list; an id not
			// found there gives null, which is passed on to Utils.getOutHowSummary.
			Player outBatsmanPlayer = mDataSource.getBatsmanInfoForMatch(mCurrentMatch.getMatchType(), mCurrentMatch.getId(), mCurrentMatch.getCurrentInnings(), mBall.BALLS_WICKET_OF);
			Player bowlerPlayer = getPlayer(mCurrentMatch.getBowlingTeamPlayingPlayers(), mBall.BALLS_BOWLERID);
			Player wicketSupportPlayer1 = getPlayer(mCurrentMatch.getBowlingTeamPlayingPlayers(), mBall.BALLS_WICKET_SUPPORTER_PLAYER);
			Player wicketSupportPlayer2 = getPlayer(mCurrentMatch.getBowlingTeamPlayingPlayers(), mBall.BALLS_WICKET_SUPPORTER_PLAYER_2);
			// Retired hurt and retired out use their own template at 296, with only the dismissal
			// kind's server string and no out-summary or batsman figures.
			if(mBall.BALLS_WICKET_HOW != OutHow.getInt(OutHow.RETIRED_HURT) && mBall.BALLS_WICKET_HOW != OutHow.getInt(OutHow.RETIRED_OUT)){
				// A wicket on an extra (no-ball, wide, leg bye, bye and the two combined kinds)
				// uses one shared template; only the label argument changes. The plural suffix is
				// "s" only when total runs exceed 1, so 1 gives "" and 3 gives "s".
				if(BallType.fromInt(mBall.BALLS_TYPE) == BallType.BALLTYPE_NOBALL){
					genCommString = String.format(getString(R.string.wagon_wheel_default_out_on_extra_ball_commentary_text), 
							mOverCount, mOverBallCount, getPlayer(mCurrentMatch.getBowlingTeamPlayingPlayers(), mBall.BALLS_BOWLERID).getPlayerName(),
							getPlayer(mCurrentMatch.getBattingTeamPlayingPlayers(), mBall.BALLS_STRIKER_ID).getPlayerName(), getString(R.string.runcalc_noball_buttonLabel),
							outBatsmanPlayer.getPlayerName(),Utils.getOutHowSummary(outBatsmanPlayer, bowlerPlayer, wicketSupportPlayer1, wicketSupportPlayer2),
							mBall.BALLS_TOTAL_RUNS, (mBall.BALLS_TOTAL_RUNS > 1 ? "s": ""),
							outBatsmanPlayer.getPlayerName(),outBatsmanPlayer.getRunsTaken(),outBatsmanPlayer.getNoOfballsFaced(),
							outBatsmanPlayer.getFours(), outBatsmanPlayer.getSixs(), outBatsmanPlayer.getStrikeRate());
				}else if(BallType.fromInt(mBall.BALLS_TYPE) == BallType.BALLTYPE_WIDE){
					genCommString = String.format(getString(R.string.wagon_wheel_default_out_on_extra_ball_commentary_text), 
							mOverCount, mOverBallCount, getPlayer(mCurrentMatch.getBowlingTeamPlayingPlayers(), mBall.BALLS_BOWLERID).getPlayerName(),
							getPlayer(mCurrentMatch.getBattingTeamPlayingPlayers(), mBall.BALLS_STRIKER_ID).getPlayerName(), getString(R.string.runcalc_wideball_buttonLabel),
							outBatsmanPlayer.getPlayerName(),Utils.getOutHowSummary(outBatsmanPlayer, bowlerPlayer, wicketSupportPlayer1, wicketSupportPlayer2),
							mBall.BALLS_TOTAL_RUNS, (mBall.BALLS_TOTAL_RUNS > 1 ? "s": ""),
							outBatsmanPlayer.getPlayerName(),outBatsmanPlayer.getRunsTaken(),outBatsmanPlayer.getNoOfballsFaced(),
							outBatsmanPlayer.getFours(), outBatsmanPlayer.getSixs(), outBatsmanPlayer.getStrikeRate());
				}else if(BallType.fromInt(mBall.BALLS_TYPE) == BallType.BALLTYPE_LEGBYE){
					genCommString = String.format(getString(R.string.wagon_wheel_default_out_on_extra_ball_commentary_text), 
							mOverCount, mOverBallCount, getPlayer(mCurrentMatch.getBowlingTeamPlayingPlayers(), mBall.BALLS_BOWLERID).getPlayerName(),
							getPlayer(mCurrentMatch.getBattingTeamPlayingPlayers(), mBall.BALLS_STRIKER_ID).getPlayerName(), getString(R.string.runcalc_legbye_buttonLabel),
							outBatsmanPlayer.getPlayerName(),Utils.getOutHowSummary(outBatsmanPlayer, bowlerPlayer, wicketSupportPlayer1, wicketSupportPlayer2),
							mBall.BALLS_TOTAL_RUNS, (mBall.BALLS_TOTAL_RUNS > 1 ? "s": ""),
							outBatsmanPlayer.getPlayerName(),outBatsmanPlayer.getRunsTaken(),outBatsmanPlayer.getNoOfballsFaced(),
							outBatsmanPlayer.getFours(), outBatsmanPlayer.getSixs(), outBatsmanPlayer.getStrikeRate());
				}else if(BallType.fromInt(mBall.BALLS_TYPE) == BallType.BALLTYPE_BYE){
					genCommString = String.format(getString(R.string.wagon_wheel_default_out_on_extra_ball_commentary_text), 
							mOverCount, mOverBallCount, getPlayer(mCurrentMatch.getBowlingTeamPlayingPlayers(), mBall.BALLS_BOWLERID).getPlayerName(),
							getPlayer(mCurrentMatch.getBattingTeamPlayingPlayers(), mBall.BALLS_STRIKER_ID).getPlayerName(), getString(R.string.runcalc_bye_buttonLabel),
							outBatsmanPlayer.getPlayerName(),Utils.getOutHowSummary(outBatsmanPlayer, bowlerPlayer, wicketSupportPlayer1, wicketSupportPlayer2),
							mBall.BALLS_TOTAL_RUNS, (mBall.BALLS_TOTAL_RUNS > 1 ? "s": ""),
							outBatsmanPlayer.getPlayerName(),outBatsmanPlayer.getRunsTaken(),outBatsmanPlayer.getNoOfballsFaced(),
							outBatsmanPlayer.getFours(), outBatsmanPlayer.getSixs(), outBatsmanPlayer.getStrikeRate());
				}else if(BallType.fromInt(mBall.BALLS_TYPE) == BallType.BALLTYPE_NOBALL_BYE){
					// Combined types join two labels with no separator between them, as the
					// no-ball label followed by the bye label.
					genCommString = String.format(getString(R.string.wagon_wheel_default_out_on_extra_ball_commentary_text), 
							mOverCount, mOverBallCount, getPlayer(mCurrentMatch.getBowlingTeamPlayingPlayers(), mBall.BALLS_BOWLERID).getPlayerName(),
							getPlayer(mCurrentMatch.getBattingTeamPlayingPlayers(), mBall.BALLS_STRIKER_ID).getPlayerName(), getString(R.string.runcalc_noball_buttonLabel) + getString(R.string.runcalc_bye_buttonLabel),
							outBatsmanPlayer.getPlayerName(),Utils.getOutHowSummary(outBatsmanPlayer, bowlerPlayer, wicketSupportPlayer1, wicketSupportPlayer2),
							mBall.BALLS_TOTAL_RUNS, (mBall.BALLS_TOTAL_RUNS > 1 ? "s": ""),
							outBatsmanPlayer.getPlayerName(),outBatsmanPlayer.getRunsTaken(),outBatsmanPlayer.getNoOfballsFaced(),
							outBatsmanPlayer.getFours(), outBatsmanPlayer.getSixs(), outBatsmanPlayer.getStrikeRate());
				}else if(BallType.fromInt(mBall.BALLS_TYPE) == BallType.BALLTYPE_NOBALL_LEGBYE){
					genCommString = String.format(getString(R.string.wagon_wheel_default_out_on_extra_ball_commentary_text), 
							mOverCount, mOverBallCount, getPlayer(mCurrentMatch.getBowlingTeamPlayingPlayers(), mBall.BALLS_BOWLERID).getPlayerName(),
							getPlayer(mCurrentMatch.getBattingTeamPlayingPlayers(), mBall.BALLS_STRIKER_ID).getPlayerName(), getString(R.string.runcalc_noball_buttonLabel) + getString(R.string.runcalc_legbye_buttonLabel),
							outBatsmanPlayer.getPlayerName(),Utils.getOutHowSummary(outBatsmanPlayer, bowlerPlayer, wicketSupportPlayer1, wicketSupportPlayer2),
							mBall.BALLS_TOTAL_RUNS, (mBall.BALLS_TOTAL_RUNS > 1 ? "s": ""),
							outBatsmanPlayer.getPlayerName(),outBatsmanPlayer.getRunsTaken(),outBatsmanPlayer.getNoOfballsFaced(),
							outBatsmanPlayer.getFours(), outBatsmanPlayer.getSixs(), outBatsmanPlayer.getStrikeRate());
				}else if(mBall.BALLS_TOTAL_RUNS > 0){
					genCommString = String.format(getString(R.string.wagon_wheel_default_out_with_run_on_valid_ball_commentary_text),
							mOverCount, mOverBallCount, getPlayer(mCurrentMatch.getBowlingTeamPlayingPlayers(), mBall.BALLS_BOWLERID).getPlayerName(),
							getPlayer(mCurrentMatch.getBattingTeamPlayingPlayers(), mBall.BALLS_STRIKER_ID).getPlayerName(), 
							outBatsmanPlayer.getPlayerName(), Utils.getOutHowSummary(outBatsmanPlayer, bowlerPlayer, wicketSupportPlayer1, wicketSupportPlayer2),
							mBall.BALLS_TOTAL_RUNS, (mBall.BALLS_BATSMAN_RUNS > 1 ? "s": ""), 
							outBatsmanPlayer.getPlayerName(),outBatsmanPlayer.getRunsTaken(),outBatsmanPlayer.getNoOfballsFaced(),
							outBatsmanPlayer.getFours(), outBatsmanPlayer.getSixs(), outBatsmanPlayer.getStrikeRate());
				}else{
					genCommString = String.format(getString(R.string.wagon_wheel_default_out_without_run_on_valid_ball_commentary_text), 
							mOverCount, mOverBallCount, getPlayer(mCurrentMatch.getBowlingTeamPlayingPlayers(), mBall.BALLS_BOWLERID).getPlayerName(),
							getPlayer(mCurrentMatch.getBattingTeamPlayingPlayers(), mBall.BALLS_STRIKER_ID).getPlayerName(), outBatsmanPlayer.getPlayerName(), 
							Utils.getOutHowSummary(outBatsmanPlayer, bowlerPlayer, wicketSupportPlayer1, wicketSupportPlayer2),
							outBatsmanPlayer.getPlayerName(),outBatsmanPlayer.getRunsTaken(),outBatsmanPlayer.getNoOfballsFaced(),
							outBatsmanPlayer.getFours(), outBatsmanPlayer.getSixs(), outBatsmanPlayer.getStrikeRate());
				}
			}else{
				genCommString = String.format(getString(R.string.wagon_wheel_default_retire_hurt_or_retire_out_commentary_text), 
						mOverCount, mOverBallCount, getPlayer(mCurrentMatch.getBowlingTeamPlayingPlayers(), mBall.BALLS_BOWLERID).getPlayerName(), 
						getPlayer(mCurrentMatch.getBattingTeamPlayingPlayers(), mBall.BALLS_STRIKER_ID).getPlayerName(), outBatsmanPlayer.getPlayerName(),
						OutHow.toServerString(mBall.BALLS_WICKET_HOW)
						);
			}
		}else{
			// Not a wicket: a legal ball reports batsman runs only, so extras never appear in this
			// sentence.
			if(BallType.fromInt(mBall.BALLS_TYPE) == BallType.BALLTYPE_VALID){
				genCommString = String.format(getString(R.string.wagon_wheel_default_valid_run_commentary_text), 
						mOverCount, mOverBallCount, getPlayer(mCurrentMatch.getBowlingTeamPlayingPlayers(), mBall.BALLS_BOWLERID).getPlayerName(), 
						getPlayer(mCurrentMatch.getBattingTeamPlayingPlayers(), mBall.BALLS_STRIKER_ID).getPlayerName(),
						mBall.BALLS_BATSMAN_RUNS, (mBall.BALLS_BATSMAN_RUNS > 1 ? "s": "")
					);
			}else if(BallType.fromInt(mBall.BALLS_TYPE) == BallType.BALLTYPE_NOBALL){
				// A no-ball is split on batsman runs; the striker name is passed twice, once as
				// striker and once as run scorer, and with no bat runs the template carries only
				// the no-ball label.
				if(mBall.BALLS_BATSMAN_RUNS > 0){
					genCommString = String.format(getString(R.string.wagon_wheel_default_no_ball_with_batsman_run_commentary_text), 
							mOverCount, mOverBallCount, getPlayer(mCurrentMatch.getBowlingTeamPlayingPlayers(), mBall.BALLS_BOWLERID).getPlayerName(), 
							getPlayer(mCurrentMatch.getBattingTeamPlayingPlayers(), mBall.BALLS_STRIKER_ID).getPlayerName(), getString(R.string.runcalc_noball_buttonLabel) ,
							getPlayer(mCurrentMatch.getBattingTeamPlayingPlayers(), mBall.BALLS_STRIKER_ID).getPlayerName(),
							mBall.BALLS_BATSMAN_RUNS, (mBall.BALLS_BATSMAN_RUNS > 1 ? "s": "")
							);
				}else{
					genCommString = String.format(getString(R.string.wagon_wheel_default_no_ball_without_batsman_run_commentary_text),
							mOverCount, mOverBallCount, getPlayer(mCurrentMatch.getBowlingTeamPlayingPlayers(), mBall.BALLS_BOWLERID).getPlayerName(), 
							getPlayer(mCurrentMatch.getBattingTeamPlayingPlayers(), mBall.BALLS_STRIKER_ID).getPlayerName(), getString(R.string.runcalc_noball_buttonLabel) 
							);
				}
			}else if(BallType.fromInt(mBall.BALLS_TYPE) == BallType.BALLTYPE_WIDE){
				// Wide, leg bye and bye share one template with total runs, the extra's label and
				// the plural suffix, in that order.
				genCommString = String.format(getString(R.string.wagon_wheel_default_wide_bye_legbye_ball_commentary_text),
						mOverCount, mOverBallCount, getPlayer(mCurrentMatch.getBowlingTeamPlayingPlayers(), mBall.BALLS_BOWLERID).getPlayerName(), 
						getPlayer(mCurrentMatch.getBattingTeamPlayingPlayers(), mBall.BALLS_STRIKER_ID).getPlayerName(),
						mBall.BALLS_TOTAL_RUNS, getString(R.string.runcalc_wideball_buttonLabel), (mBall.BALLS_TOTAL_RUNS > 1 ? "s": "")
						);
			}else if(BallType.fromInt(mBall.BALLS_TYPE) == BallType.BALLTYPE_LEGBYE){
				genCommString = String.format(getString(R.string.wagon_wheel_default_wide_bye_legbye_ball_commentary_text),
						mOverCount, mOverBallCount, getPlayer(mCurrentMatch.getBowlingTeamPlayingPlayers(), mBall.BALLS_BOWLERID).getPlayerName(), 
						getPlayer(mCurrentMatch.getBattingTeamPlayingPlayers(), mBall.BALLS_STRIKER_ID).getPlayerName(),
						mBall.BALLS_TOTAL_RUNS, getString(R.string.runcalc_legbye_buttonLabel), (mBall.BALLS_TOTAL_RUNS> 1 ? "s": "")
						);
			}else if(BallType.fromInt(mBall.BALLS_TYPE) == BallType.BALLTYPE_BYE){
				genCommString = String.format(getString(R.string.wagon_wheel_default_wide_bye_legbye_ball_commentary_text),
						mOverCount, mOverBallCount, getPlayer(mCurrentMatch.getBowlingTeamPlayingPlayers(), mBall.BALLS_BOWLERID).getPlayerName(), 
						getPlayer(mCurrentMatch.getBattingTeamPlayingPlayers(), mBall.BALLS_STRIKER_ID).getPlayerName(),
						mBall.BALLS_TOTAL_RUNS, getString(R.string.runcalc_bye_buttonLabel), (mBall.BALLS_TOTAL_RUNS > 1 ? "s": "")
						);
			}else if(BallType.fromInt(mBall.BALLS_TYPE) == BallType.BALLTYPE_NOBALL_BYE){
				// No-ball with bye or leg bye uses its own template with the no-ball label before
				// the runs and the bye or leg-bye label after.
				genCommString = String.format(getString(R.string.wagon_wheel_default_no_ball_with_bye_legbye_commentary_text), 
						mOverCount, mOverBallCount, getPlayer(mCurrentMatch.getBowlingTeamPlayingPlayers(), mBall.BALLS_BOWLERID).getPlayerName(), 
						getPlayer(mCurrentMatch.getBattingTeamPlayingPlayers(), mBall.BALLS_STRIKER_ID).getPlayerName(), getString(R.string.runcalc_noball_buttonLabel),
						mBall.BALLS_TOTAL_RUNS, getString(R.string.runcalc_bye_buttonLabel), (mBall.BALLS_TOTAL_RUNS > 1 ? "s": "")
						);
			}else if(BallType.fromInt(mBall.BALLS_TYPE) == BallType.BALLTYPE_NOBALL_LEGBYE){
				genCommString = String.format(getString(R.string.wagon_wheel_default_no_ball_with_bye_legbye_commentary_text), 
						mOverCount, mOverBallCount, getPlayer(mCurrentMatch.getBowlingTeamPlayingPlayers(), mBall.BALLS_BOWLERID).getPlayerName(), 
						getPlayer(mCurrentMatch.getBattingTeamPlayingPlayers(), mBall.BALLS_STRIKER_ID).getPlayerName(), getString(R.string.runcalc_noball_buttonLabel),
						mBall.BALLS_TOTAL_RUNS, getString(R.string.runcalc_legbye_buttonLabel), (mBall.BALLS_TOTAL_RUNS > 1 ? "s": "")
						);
			}
		}
		return genCommString;
	}
	
	/**
	 * Linear search returning the first player whose id equals playerId, or null for an empty list
	 * or no match. Callers that call getPlayerName on the result depend on the id being present.
	 */
	private Player getPlayer(List<Player> playersList, long playerId){
		for(int i = 0; i < playersList.size(); i++){
			Player player = playersList.get(i);
			if(player.getId() == playerId){
				return player;
			}
		}
		return null;
	}
	
	/**
	 * Until the default button has produced a sentence the field is not checked, so the button
	 * stays enabled. Afterwards it is disabled while the text contains that sentence and enabled
	 * again once the user edits it away, for example by deleting one of its letters.
	 */
	private void checkAndDisableDefaultCommentaryButton(){
		if(mCurrentGeneratedCommentary != null){
			//If the commentary text box has the default generated commentary, disable the button.
			enterDefaultCommentaryButton.setEnabled(!commentaryEditText.getText().toString().contains(mCurrentGeneratedCommentary));
		}
	}
}
