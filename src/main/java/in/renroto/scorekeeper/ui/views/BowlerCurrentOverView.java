/*
 * Shows the bowler's name beside a horizontally scrolling strip that holds one OneBallView per
 * delivery of the current over. Balls are added or removed at the right end, and each change posts
 * a scroll so the newest ball stays in view. The strip can be saved as a ";"-joined string and
 * rebuilt with fillFromFlattenedPrefs, or rebuilt from an over's database rows with fillFromDb.
 * mBallViews mirrors the children of ballsContainer in the same order, and every add, delete and
 * reset changes both.
 */
package in.renroto.scorekeeper.ui.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.classes.Ball;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.enums.MatchRule;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * A view showing bowler's name and the balls of the current over.
 * 
 */
public class BowlerCurrentOverView extends LinearLayout {
	LatoTextView bowlerNameTV;
	HorizontalScrollView ballsContainerScrollView;
	LinearLayout ballsContainer;

	ArrayList<OneBallView> mBallViews = new ArrayList<OneBallView>();

	private Handler mHandler = new Handler();

	public BowlerCurrentOverView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupViews(context);
	}

	private void setupViews(Context context) {
		// sub views
		bowlerNameTV = new LatoTextView(context);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 2.0f);
		bowlerNameTV.setLayoutParams(params1);
		bowlerNameTV.setGravity(Gravity.CENTER);
		bowlerNameTV.setTextColor(context.getResources().getColor(R.color.dark_ash));
		addView(bowlerNameTV);

		ballsContainerScrollView = new HorizontalScrollView(context);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 4.0f);
		ballsContainerScrollView.setLayoutParams(params2);
		ballsContainerScrollView.setBackgroundDrawable(context.getResources()
				.getDrawable(R.drawable.players_statistics));
		// Stops the scrollbar from fading, so it stays visible while the strip holds more balls
		// than fit.
		ballsContainerScrollView.setScrollbarFadingEnabled(false);
		ballsContainer = new LinearLayout(context);
		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
		LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		ballsContainer.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		ballsContainer.setPadding(3, 3, 3, 3);
		ballsContainerScrollView.addView(ballsContainer);
		addView(ballsContainerScrollView);
	}

	public void setBowlerName(String name) {
		bowlerNameTV.setText(name);
	}

	public void addBall(String ballContent) {
		OneBallView oneBallView = new OneBallView(getContext());
		oneBallView.setBallContent(ballContent);
		ballsContainer.addView(oneBallView);
		mBallViews.add(oneBallView);
		// The scroll runs 100 ms later, so the new child has been laid out and the scroll reaches
		// the real right end.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ballsContainerScrollView.fullScroll(View.FOCUS_RIGHT);
			}
		}, 100);
	}

	public void deleteLastBall() {
		int totChildren = ballsContainer.getChildCount();
		// An empty strip has nothing to remove, so the call does nothing.
		if (totChildren < 1) {
			return;
		}
		ballsContainer.removeViewAt(totChildren - 1);
		mBallViews.remove(mBallViews.size() - 1);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ballsContainerScrollView.fullScroll(View.FOCUS_RIGHT);
			}
		}, 100);
	}

	public void reset() {
		ballsContainer.removeAllViews();
		mBallViews.clear();
	}

	/**
	 * Joins the texts of the shown balls, each followed by ";", into a string
	 * which the caller can persist. fillFromFlattenedPrefs() will set the
	 * balls from the same string.
	 */
	public String getflattenedBallsForPrefs() {
		StringBuilder built = new StringBuilder();
		for (OneBallView oneBallView : mBallViews) {
			built.append(oneBallView.getText()).append(";");
		}
		return built.toString();
	}

	public void fillFromFlattenedPrefs(String content) {
		if (content == null) {
			return;
		}
		// Any balls already shown are cleared first. StringTokenizer skips empty tokens, so "4;W;"
		// gives two balls and "" gives an empty strip.
		reset();
		StringTokenizer stk = new StringTokenizer(content, ";");
		while (stk.hasMoreTokens()) {
			addBall(stk.nextToken());
		}
	}

	public void fillFromDb(Match match, long dbOverId) {
		// -1 marks that there is no over to load, and the strip is left as it was. Otherwise balls
		// are appended without a reset, so anything already shown stays in front of them.
		if (dbOverId == -1) {
			return;
		}

		RenrotoDataSource source = new RenrotoDataSource(getContext());
		List<Ball> balls = source.getBallsOfOver(match.getMatchType(), dbOverId);

		// The no-ball and wide penalties come from the match rules, with 1 passed as the default,
		// and feed each ball's display string.
		int noRuns = match.getRules().get(MatchRule.MATCHRULE_PENALTY_FOR_NO.toInt(), 1);
		int wideRuns = match.getRules().get(MatchRule.MATCHRULE_PENALTY_FOR_WIDE.toInt(), 1);

		for (Ball ball : balls) {
			// Dummy rows are skipped, and each real ball is shown inside parentheses.
			if (ball.BALLS_IS_DUMMY == 1) {
				continue;
			}
			addBall("(" + ball.getDisplayString(noRuns, wideRuns) + ")");
		}
	}

	public boolean isEmpty() {
		return mBallViews.isEmpty();
	}

}
