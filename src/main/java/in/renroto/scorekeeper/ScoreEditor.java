package in.renroto.scorekeeper;

import android.content.Context;
import android.util.Log;

import in.renroto.scorekeeper.classes.Ball;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.classes.Player;
import in.renroto.scorekeeper.classes.TestMatch;
import in.renroto.scorekeeper.enums.BallType;
import in.renroto.scorekeeper.enums.MatchResult;
import in.renroto.scorekeeper.enums.MatchRule;
import in.renroto.scorekeeper.enums.MatchStatus;
import in.renroto.scorekeeper.enums.OutHow;
import in.renroto.scorekeeper.enums.ScoreKeepingEvents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A ScoreKeeper that resumes scoring from a given recorded ball and innings, so that later balls
 * can be re-entered.
 */
public class ScoreEditor extends ScoreKeeper {

    private Ball curBall;

    private int curInnings;

    public ScoreEditor(Context context, Match match, Ball ball, int curInnings) {
        super(context, match);
        this.curBall = ball;
        this.curInnings = curInnings;

        // Editing starts from the given ball, so rebuild the remaining players and reset the match to that ball
        reconfigureRemainingPlayers();
        // The match is rolled back to curBall before any new ball is summarized. Remaining players
        // are rebuilt first, so the list matches that point.
        mDataSource.resetMatchToBall(mCurrentMatch, this.curInnings, this.curBall, false);
    }

    /**
     * The copy shares curBall with the source editor rather than duplicating it.
     */
    public ScoreEditor(ScoreEditor scoreKeeper) {
        super(scoreKeeper);

        curBall = scoreKeeper.curBall;
        curInnings = scoreKeeper.curInnings;
    }

    @Override
    synchronized public void summarize() {

        // summarize needs striker, runner and bowler to be set beforehand, and throws otherwise.
        if (striker == null || runner == null || bowler == null) {
            throw new RuntimeException("ScoreEditor: striker, runner or bowler is null. ScoreEditor might not have been initialized/updated properly.");
        }

        // A ball with no elements, no penalty and no wicket changes nothing, so no events are
        // raised.
        if (isEmpty() && penalty == 0 && outBatsman == null) {
            return;
        }

        boolean isMatchOver = false;
        List<ScoreKeepingEvents> events = new ArrayList<ScoreKeepingEvents>();

        // Get the status of the current match
        MatchStatus matchStatus = mCurrentMatch.getMatchStatus();

        // If the match is over, don't do anything
        if (matchStatus == MatchStatus.MATCHSTATUS_OVER) {
            // A finished match is never updated, even if a ball was entered.
            return;
        }

        // If the teams played their first innings only now, let's set it to InningsOne
        if (matchStatus == MatchStatus.MATCHSTATUS_INNINGS_1 || matchStatus == MatchStatus.MATCHSTATUS_UNPLAYED) {
            if (matchStatus == MatchStatus.MATCHSTATUS_UNPLAYED) {
                mCurrentMatch.setMatchStatus(MatchStatus.MATCHSTATUS_INNINGS_1);
                matchStatus = MatchStatus.MATCHSTATUS_INNINGS_1;
            }
            // Update the total runs of the respective innings in the current match
            mCurrentMatch.addToFirstInningsScore(battingTeamScore);

            // Also update the extras
            mCurrentMatch.addToFirstInningsExtras(totalRuns);

            // 1st innings won't end the match
            isMatchOver = false;
        } else if (matchStatus == MatchStatus.MATCHSTATUS_INNINGS_1_COMPLETE || matchStatus == MatchStatus.MATCHSTATUS_INNINGS_2) {
            // Update the extras of the respective innings in the current match
            mCurrentMatch.addToSecondInningsExtras(totalRuns);

            // Since the current match has not ended yet, let's change the status for the match to 2nd innings
            if (matchStatus == MatchStatus.MATCHSTATUS_INNINGS_1_COMPLETE) {
                mCurrentMatch.setMatchStatus(MatchStatus.MATCHSTATUS_INNINGS_2);
                matchStatus = MatchStatus.MATCHSTATUS_INNINGS_2;
            }

            // addToSecondInningsScore returns the new total. The target needs a strictly higher
            // score: with 150 in the first innings, the match ends on reaching 151.
            int mSecondInningsScore = mCurrentMatch.addToSecondInningsScore(battingTeamScore);

            // Check whether we've exceeded the target
            if (mSecondInningsScore > mCurrentMatch.getFirstInningsScore()) {
                isMatchOver = true;

                // Match type 0 has only two innings, so passing the first-innings total ends the
                // match. Any other type only closes the second innings.
                if (mCurrentMatch.getMatchType() == 0) {
                    events.add(ScoreKeepingEvents.EVENT_MATCH_COMPLETE);
                    // Mark the match result in favour of the batting team
                    mCurrentMatch.setMatchResult(mCurrentMatch.getBattingTeam().equals(mCurrentMatch.getTeamA()) ? MatchResult.MATCHRESULT_TEAM_A_WIN : MatchResult.MATCHRESULT_TEAM_B_WIN);
                } else {
                    // For other match types, only the second innings ends
                    events.add(ScoreKeepingEvents.EVENT_INNINGS_2_COMPLETE);

                    // Set the match status
                    mCurrentMatch.setMatchStatus(MatchStatus.MATCHSTATUS_INNINGS_2_COMPLETE);
                }
                Log.d("renroto", "ScoreEditor: Compared runs, marking match result: " + mCurrentMatch.getMatchResult());
            }
        } else if (matchStatus == MatchStatus.MATCHSTATUS_INNINGS_2_COMPLETE || matchStatus == MatchStatus.MATCHSTATUS_INNINGS_3) {
            // Set to the 3rd innings if 2nd innings has completed
            if (matchStatus == MatchStatus.MATCHSTATUS_INNINGS_2_COMPLETE) {
                mCurrentMatch.setMatchStatus(MatchStatus.MATCHSTATUS_INNINGS_3);
                matchStatus = MatchStatus.MATCHSTATUS_INNINGS_3;
            }
            // Update extras
            ((TestMatch) mCurrentMatch).addToThirdInningsExtras(totalRuns);

            // Update total score for current innings
            ((TestMatch) mCurrentMatch).addToThirdInningsScore(battingTeamScore);

            // For test match, unless 4th innings is done, there won't be an end
            isMatchOver = false;
        } else if (matchStatus == MatchStatus.MATCHSTATUS_INNINGS_3_COMPLETE || matchStatus == MatchStatus.MATCHSTATUS_INNINGS_4) {
            // Set to the 4th innings if 3rd innings has completed
            if (matchStatus == MatchStatus.MATCHSTATUS_INNINGS_3_COMPLETE) {
                mCurrentMatch.setMatchStatus(MatchStatus.MATCHSTATUS_INNINGS_4);
                matchStatus = MatchStatus.MATCHSTATUS_INNINGS_4;
            }
            // Update extras
            ((TestMatch) mCurrentMatch).addToFourthInningsExtras(totalRuns);

            // Update total score for current innings
            int mFourthInningsScore = ((TestMatch) mCurrentMatch).addToFourthInningsScore(battingTeamScore);

            // Time to check the result
            if (mFourthInningsScore > ((TestMatch) mCurrentMatch).getThirdInningsScore()) {
                // Game over!
                isMatchOver = true;
                events.add(ScoreKeepingEvents.EVENT_MATCH_COMPLETE);
                // Mark the match result in favour of the batting team
                mCurrentMatch.setMatchResult(mCurrentMatch.getBattingTeam().equals(mCurrentMatch.getTeamA()) ? MatchResult.MATCHRESULT_TEAM_A_WIN : MatchResult.MATCHRESULT_TEAM_B_WIN);
                Log.d("renroto", "ScoreEditor: Compared runs, marking match result: " + mCurrentMatch.getMatchResult());
            }
        }

        // Wickets are checked before the over count is updated below
        if (outBatsman != null) {
            Log.d("renroto", "ScoreEditor: ");
            Log.d("renroto", "----outBatsman: " + outBatsman);
            Log.d("renroto", "----batsman1: " + batsman1);
            Log.d("renroto", "----batsman2: " + batsman2);
            Log.d("renroto", "----striker: " + striker);
            Log.d("renroto", "----runner: " + runner);
            Log.d("renroto", "----prevStriker: " + prevStriker);

            // Only the slot holding this exact Player object is cleared.
            if (outBatsman == batsman1) {
                batsman1 = null;
            } else if (outBatsman == batsman2) {
                batsman2 = null;
            }

            Log.d("renroto", "After setting out, ");
            Log.d("renroto", "----batsman1: " + batsman1);
            Log.d("renroto", "----batsman2: " + batsman2);
            Log.d("renroto", "----striker: " + striker);
            Log.d("renroto", "----runner: " + runner);
            Log.d("renroto", "----prevStriker: " + prevStriker);

            // Retired hurt raises no wicket and keeps the batsman in remainingBatsmenList. Retired
            // out is removed and raises EVENT_WICKET, but adds nothing to wicketCount or the
            // innings wicket tally.
            if (outHow == OutHow.RETIRED_HURT) {
                events.add(ScoreKeepingEvents.EVENT_BATSMAN_RETIRED);
            } else {
                if (outHow != OutHow.RETIRED_OUT) {
                    wicketCount++;
                }
                // Remove batsman from the list of players we can choose from
                if (!remainingBatsmenList.remove(outBatsman)) {
                    Log.e("renroto", "ScoreEditor: finalize(): remving out batsman from remainingBatsmenList failed!");
                }

                events.add(ScoreKeepingEvents.EVENT_WICKET);

                if (outHow != OutHow.RETIRED_OUT) {
                    if (matchStatus == MatchStatus.MATCHSTATUS_INNINGS_1) {
                        // Update the total wickets of the respective innings in the current match
                        mCurrentMatch.incrementFirstInningsWicketFall();
                    } else if (matchStatus == MatchStatus.MATCHSTATUS_INNINGS_2) {
                        // Update the total wickets of the respective innings in the current match
                        mCurrentMatch.incrementSecondInningsWicketFall();
                    } else if (matchStatus == MatchStatus.MATCHSTATUS_INNINGS_3) {
                        // Update the total wickets of the respective innings in the current match
                        ((TestMatch) mCurrentMatch).incrementThirdInningsWicketFall();
                    } else if (matchStatus == MatchStatus.MATCHSTATUS_INNINGS_4) {
                        // Update the total wickets of the respective innings in the current match
                        ((TestMatch) mCurrentMatch).incrementFourthInningsWicketFall();
                    }
                }

                // If team is all out; end the innings
                if (isAllOut(outHow == OutHow.RETIRED_OUT ? 1 : 0)) {
                    if (matchStatus == MatchStatus.MATCHSTATUS_INNINGS_1) {
                        // Set 1st innings complete, in the match
                        mCurrentMatch.setMatchStatus(MatchStatus.MATCHSTATUS_INNINGS_1_COMPLETE);
                        events.add(ScoreKeepingEvents.EVENT_INNINGS_1_COMPLETE);
                    } else if (matchStatus == MatchStatus.MATCHSTATUS_INNINGS_2) {
                        // If the game didn't end with the second innings score crossing the first one, mark the result
                        if (isMatchOver == false) {
                            // In a type 0 match, a second innings bowled out is lost by the
                            // batting side unless the totals are level. Level totals give a draw.
                            if (mCurrentMatch.getMatchType() == 0) {
                                // Check with the first innings score
                                int teamRuns = mCurrentMatch.getFirstInningsScore();
                                int teamRuns2Innings = mCurrentMatch.getSecondInningsScore();

                                // Mark result
                                mCurrentMatch.setMatchResult(teamRuns == teamRuns2Innings ? MatchResult.MATCHRESULT_DRAW : (mCurrentMatch.getBowlingTeam() == mCurrentMatch.getTeamA() ? MatchResult.MATCHRESULT_TEAM_A_WIN : MatchResult.MATCHRESULT_TEAM_B_WIN));
                                events.add(ScoreKeepingEvents.EVENT_MATCH_COMPLETE);
                                isMatchOver = true;
                            } else {
                                // Set 2nd innings complete, in the match
                                mCurrentMatch.setMatchStatus(MatchStatus.MATCHSTATUS_INNINGS_2_COMPLETE);
                                events.add(ScoreKeepingEvents.EVENT_INNINGS_2_COMPLETE);
                            }
                            Log.d("renroto", "ScoreEditor: Compared wickets, marking match result: " + mCurrentMatch.getMatchResult());
                        }
                    } else if (matchStatus == MatchStatus.MATCHSTATUS_INNINGS_3) {
                        // Set 3rd innings complete, in the match
                        mCurrentMatch.setMatchStatus(MatchStatus.MATCHSTATUS_INNINGS_3_COMPLETE);
                        events.add(ScoreKeepingEvents.EVENT_INNINGS_3_COMPLETE);
                    } else if (matchStatus == MatchStatus.MATCHSTATUS_INNINGS_4) {
                        // Compare each side's aggregate over its two innings, follow-on or not
                        int teamRuns = ((TestMatch) mCurrentMatch).getTeamAScore(1) + ((TestMatch) mCurrentMatch).getTeamAScore(2);
                        int teamRuns2Innings = ((TestMatch) mCurrentMatch).getTeamBScore(1) + ((TestMatch) mCurrentMatch).getTeamBScore(2);

                        // Mark result
                        mCurrentMatch.setMatchResult(teamRuns == teamRuns2Innings ? MatchResult.MATCHRESULT_DRAW : (mCurrentMatch.getBowlingTeam() == mCurrentMatch.getTeamA() ? MatchResult.MATCHRESULT_TEAM_A_WIN : MatchResult.MATCHRESULT_TEAM_B_WIN));
                        events.add(ScoreKeepingEvents.EVENT_MATCH_COMPLETE);
                        isMatchOver = true;
                    }
                }
            }
        }

        // Update the over count, if it was a valid ball which affected the over
        if (isValidBallForBowler) {
            // Only balls that count for the bowler advance the over and the innings ball tally.
            overBallCount++;
            if (matchStatus == MatchStatus.MATCHSTATUS_INNINGS_1) {
                // Increment the total balls of the respective innings in the current match
                mCurrentMatch.incrementFirstInningsBall();
            } else if (matchStatus == MatchStatus.MATCHSTATUS_INNINGS_2) {
                // Increment the total balls of the respective innings in the current match
                mCurrentMatch.incrementSecondInningsBall();
            } else if (matchStatus == MatchStatus.MATCHSTATUS_INNINGS_3) {
                // Increment the total balls of the respective innings in the current match
                ((TestMatch) mCurrentMatch).incrementThirdInningsBall();
            } else if (matchStatus == MatchStatus.MATCHSTATUS_INNINGS_4) {
                // Increment the total balls of the respective innings in the current match
                ((TestMatch) mCurrentMatch).incrementFourthInningsBall();
            }

            // Six valid balls make an over. The sixth valid ball resets overBallCount to 0 and
            // increments overCount.
            if (overBallCount >= 6) {
                isOverComplete = true;
                overBallCount = 0;
                overCount++;
                events.add(ScoreKeepingEvents.EVENT_OVER_COMPLETE);

                if (matchStatus == MatchStatus.MATCHSTATUS_INNINGS_1) {
                    // Increment the over count in the respective innings in the current match
                    mCurrentMatch.incrementFirstInningsCompleteOvers();
                } else if (matchStatus == MatchStatus.MATCHSTATUS_INNINGS_2) {
                    // Increment the over count in the respective innings in the current match
                    mCurrentMatch.incrementSecondInningsCompleteOvers();
                } else if (matchStatus == MatchStatus.MATCHSTATUS_INNINGS_3) {
                    // Increment the over count in the respective innings in the current match
                    ((TestMatch) mCurrentMatch).incrementThirdInningsCompleteOvers();
                } else if (matchStatus == MatchStatus.MATCHSTATUS_INNINGS_4) {
                    // Increment the over count in the respective innings in the current match
                    ((TestMatch) mCurrentMatch).incrementFourthInningsCompleteOvers();
                }

                // Is it the end of innings?
                if (mCurrentMatch.getMatchType() == 0) {
                    // The innings closes only when overCount equals the configured overs exactly.
                    // For example, with 20 overs it closes on the 120th valid ball.
                    if (overCount == mCurrentMatch.getNoOfOvers()) {
                        // Set innings complete (1st or 2nd based on the current match status)
                        if (matchStatus == MatchStatus.MATCHSTATUS_INNINGS_1) {
                            // Set innings complete
                            mCurrentMatch.setMatchStatus(MatchStatus.MATCHSTATUS_INNINGS_1_COMPLETE);
                            events.add(ScoreKeepingEvents.EVENT_INNINGS_1_COMPLETE);
                        } else if (matchStatus == MatchStatus.MATCHSTATUS_INNINGS_2) {
                            // If the game didn't end already
                            if (isMatchOver == false) {
                                // Set to appropriate result
                                int teamRuns = mCurrentMatch.getSecondInningsScore();
                                int teamRunsFirstInnings = mCurrentMatch.getFirstInningsScore();

                                if (teamRuns == teamRunsFirstInnings) {
                                    mCurrentMatch.setMatchResult(MatchResult.MATCHRESULT_DRAW);
                                } else if (teamRuns < teamRunsFirstInnings) {
                                    // A higher second-innings score cannot reach here, since
                                    // passing the first-innings total already set isMatchOver. So
                                    // only a tie or a shortfall is decided.
                                    mCurrentMatch.setMatchResult(mCurrentMatch.getBowlingTeam().equals(mCurrentMatch.getTeamA()) ?
                                            MatchResult.MATCHRESULT_TEAM_A_WIN : MatchResult.MATCHRESULT_TEAM_B_WIN);
                                }

                                events.add(ScoreKeepingEvents.EVENT_MATCH_COMPLETE);

                                Log.d("renroto", "ScoreEditor: Compared overs, marking match result: " + mCurrentMatch.getMatchResult());
                            }
                        }
                    }
                }
            }
        }

        // Add score to the current batsman
        striker.addRunsTaken(strikerScore);
        Log.d("renroto", "ScoreEditor: summarize(): strikerScore: " + strikerScore);

        // Update the current striker and it's current score
        prevStriker = striker;

        // Swap the current striker if necessary, ignoring the no-ball/wide penalty runs
        int penaltyForNo = mCurrentMatch.getRules().get(MatchRule.MATCHRULE_PENALTY_FOR_NO.toInt(), 1);
        int penaltyForWide = mCurrentMatch.getRules().get(MatchRule.MATCHRULE_PENALTY_FOR_WIDE.toInt(), 1);
        // The wide or no-ball penalty is taken off before the parity test, so only runs actually
        // run decide the swap. Each penalty defaults to 1 when the rule is unset. For example, a
        // wide with battingTeamScore 2 gives 2 - 1 = 1, which is odd, so the batsmen change ends.
        int actualBattingTeamScore = mElements.contains("no") ? (battingTeamScore - penaltyForNo) : (mElements.contains("wd") ? (battingTeamScore - penaltyForWide) : battingTeamScore);

        // Swap striker and runner
        if (penalty == 0 && actualBattingTeamScore % 2 == 1) {
            Log.d("renroto", "ScoreEditor: summarize(): before - striker: " + striker + ", runner: " + runner + ", prevStriker: " + prevStriker);
            // Batsmen are matched by reference. A striker cleared as out just above matches
            // neither batsman1 nor batsman2, so nothing is swapped.
            if (striker == batsman1 ) {
                striker = batsman2;
                runner = batsman1;
            } else if (striker == batsman2) {
                striker = batsman1;
                runner = batsman2;
            }
            Log.d("renroto", "ScoreEditor: summarize(): after swap - striker: " + striker + ", runner: " + runner + ", prevStriker: " + prevStriker);
        }

        // Mark match as needing syncing
        mCurrentMatch.setSyncDirty(1);

        // Get everyone up to date :)
        notifyUpdate(events);
    }

    /*
    Method to restore the scorekeeper state from a recorded ball; starting with score
     */
    public void restoreStateFromBall(Ball ball) {
        // set the score runs =======================
        int ballRuns = ball.BALLS_TOTAL_RUNS;
        BallType type = BallType.fromInt(ball.BALLS_TYPE);
        // The ball's type and total runs are broken back into pushed elements, and each push
        // accounts for its own share of the total.
        switch (type) {
            case BALLTYPE_VALID:
                break;
            // A bye counts as one run, so that run comes off the total. With a boundary, the
            // boundary push below takes its four or six instead.
            case BALLTYPE_BYE:
                push("b");
                if (ball.BALLS_BATSMAN_FOUR != 1 && ball.BALLS_BATSMAN_SIX != 1) {
                    --ballRuns;
                }
                break;
            case BALLTYPE_LEGBYE:
                push("lb");
                if (ball.BALLS_BATSMAN_FOUR != 1 && ball.BALLS_BATSMAN_SIX != 1) {
                    --ballRuns;
                }
                break;
            // For a no-ball, the configured penalty comes off the total before the rest is
            // rebuilt.
            case BALLTYPE_NOBALL:
                push("no");
                if (!mElements.contains("4") && !mElements.contains("6")) {
                    ballRuns -= mCurrentMatch.getRules().get(MatchRule.MATCHRULE_PENALTY_FOR_NO.toInt(), 1);
                }
                break;
            case BALLTYPE_WIDE:
                push("wd");
                if (!mElements.contains("4") && !mElements.contains("6")) {
                    ballRuns -= mCurrentMatch.getRules().get(MatchRule.MATCHRULE_PENALTY_FOR_WIDE.toInt(), 1);
                }
                break;
            // A no-ball bye takes a fixed 2 off the total, one for each pushed element. For
            // example, a total of 3 restores as "no", "b", "1".
            case BALLTYPE_NOBALL_BYE:
                push("no");
                push("b");
                ballRuns -= 2;
                break;
            case BALLTYPE_NOBALL_LEGBYE:
                push("no");
                push("lb");
                ballRuns -= 2;
                break;
            default:
                break;
        }

        // Four and six are mutually exclusive here, and four wins if both flags are set.
        if (ball.BALLS_BATSMAN_FOUR == 1) {
            push("4");
            ballRuns -= 4;
        } else if (ball.BALLS_BATSMAN_SIX == 1) {
            push("6");
            ballRuns -= 6;
        }

        // The remainder is pushed as singles. A valid ball worth 3 becomes three "1" elements, and
        // a remainder of zero or less pushes nothing.
        while (ballRuns > 0) {
            push("1");
            ballRuns -= 1;
        }

        // Set wicket details ========================
        if (ball.BALLS_IS_WICKET == 1) {
            // The wicket is restored after the runs, with its supporting players looked up by id.
            setOutBatsman(mDataSource.getPlayerWithId(ball.BALLS_WICKET_OF), OutHow.fromInt(ball.BALLS_WICKET_HOW),
                    mDataSource.getPlayerWithId(ball.BALLS_WICKET_SUPPORTER_PLAYER),
                    mDataSource.getPlayerWithId(ball.BALLS_WICKET_SUPPORTER_PLAYER_2), false);
        }

        // Restore over balls =======================
        initOversBallsWicketsCount();

        // Notify update =======================
        notifyUpdate(new ArrayList<ScoreKeepingEvents>(Arrays.asList(ScoreKeepingEvents.EVENT_RESTORATION_OF_SCOREKEEPER)));
    }

    /**
     * Lets the caller mark the current ball as summarized or not.
     */
    public void setIsSummarized(boolean isSummarized) {
        this.isSummarized = isSummarized;
    }

    public void saveStateToPrefs(boolean saveCurrentOverId) {
        // State is saved only when saveCurrentOverId is true. Otherwise the call does nothing.
        if (saveCurrentOverId) {
            // Only the first innings is singled out. Any other status reads the second-innings
            // counters.
            overCount = mCurrentMatch.getMatchStatus() == MatchStatus.MATCHSTATUS_INNINGS_1 ? mCurrentMatch.getFirstInningsCompleteOvers() : mCurrentMatch.getSecondInningsCompleteOvers();

            // balls
            overBallCount = mCurrentMatch.getMatchStatus() == MatchStatus.MATCHSTATUS_INNINGS_1 ? mCurrentMatch.getFirstInningsCompleteBalls() : mCurrentMatch.getSecondInningsCompleteBalls();

            // wickets
            wicketCount = mCurrentMatch.getMatchStatus() == MatchStatus.MATCHSTATUS_INNINGS_1 ? mCurrentMatch.getFirstInningsWickets() : mCurrentMatch.getSecondInningsWickets();

            // runs in over
            runsInOver = mDataSource.getOver(mCurrentMatch.getMatchType(), curBall.BALLS_OVER_ID).getRuns();

            // mCurOverId must be set before the inherited save so that it is stored with the
            // counters.
            mCurOverId = curBall.BALLS_OVER_ID;
            super.saveStateToPrefs();
        }
    }

    /**
     * Only the dismissed player changes, while outHow and the supporting players stay as they
     * were.
     */
    public void changeOutBatsman(Player outBatsman) {
        this.outBatsman = outBatsman;
    }
}
