/*
 * Ways a batsman's innings can end, each with a stored integer id, a display name and a separate
 * server string. Static lists built once at class load give the choices in display order. They
 * hold all dismissals, the exported ones without not out and did not bat, and those fixed to the
 * striker's end. Predicate methods classify a dismissal for the bowling team, the bowler, the
 * fielders involved and the runs allowed, and each instance method forwards to a static twin.
 * Unknown ids map to NOT_OUT in fromInt and to "Not Out" in toServerString.
 */
package in.renroto.scorekeeper.enums;

import java.util.ArrayList;
import java.util.List;

public enum OutHow {
    BOWLED(0, "Bowled"),
    CATCH(1, "Catch"),
    STUMPED(2, "Stumped"),
    RUNOUT(3, "Run out"),
    LBW(4, "LBW"),
    RETIRED_HURT(5, "Retired Hurt"),
    HIT_WICKET(6, "Hit Wicket"),
    HIT_BALL_TWICE(7, "Hit Ball Twice"),
    HANDLE_BALL(8, "Handled Ball"),
    TIME_OUT(9, "Time Out"),
    OBSTRUCTION(10, "Obstruction to Field"),
    RETIRED_OUT(11, "Retired Out"),
    CAUGHT_BEHIND(12, "Caught Behind"),
    NOT_OUT(-1, "Not Out"),
    DID_NOT_BAT(-2, "Did not bat");

    /**
     * The order of these lists is the display order and differs from id order. For example,
     * CAUGHT_BEHIND (id 12) comes third.
     */
    private static final List<OutHow> outHows = new ArrayList<OutHow>(OutHow.values().length);
    private static final List<OutHow> exportedOutHows; //All out hows except NOT_OUT and DID_NOT_BAT
    private static final List<OutHow> strikerFixedOutHows; //out_hows which can occour on striker's end
    static {
        outHows.add(BOWLED);
        outHows.add(CATCH);
        outHows.add(CAUGHT_BEHIND);
        outHows.add(LBW);
        outHows.add(RUNOUT);
        outHows.add(STUMPED);
        outHows.add(RETIRED_HURT);
        outHows.add(RETIRED_OUT);
        outHows.add(HIT_BALL_TWICE);
        outHows.add(HIT_WICKET);
        outHows.add(OBSTRUCTION);
        outHows.add(TIME_OUT);
        outHows.add(NOT_OUT);
        outHows.add(DID_NOT_BAT);

        // Each list is copied before entries are removed, so building the next list never alters
        // the one it was built from.
        exportedOutHows = new ArrayList<OutHow>(outHows);
        exportedOutHows.remove(NOT_OUT);
        exportedOutHows.remove(DID_NOT_BAT);

        // Starts from the twelve exported entries and drops run out and both retirements, which
        // leaves nine.
        strikerFixedOutHows = new ArrayList<OutHow>(exportedOutHows);
        strikerFixedOutHows.remove(RUNOUT);
        strikerFixedOutHows.remove(RETIRED_HURT);
        strikerFixedOutHows.remove(RETIRED_OUT);
    }

    private int id;
    private String displayName;

    OutHow(int id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public int getInt() {
        return getInt(this);
    }

    public static int getInt(OutHow outHow) {
        return outHow.id;
    }

    /**
     * Any id without a case, including -1 and unrecognised values, returns NOT_OUT.
     */
    public static OutHow fromInt(int id) {
        switch (id) {
            case 0:
                return BOWLED;

            case 1:
                return CATCH;

            case 2:
                return STUMPED;

            case 3:
                return RUNOUT;

            case 4:
                return LBW;

            case 5:
                return RETIRED_HURT;

            case 6:
                return HIT_WICKET;

            case 7:
                return HIT_BALL_TWICE;

            case 8:
                return HANDLE_BALL;

            case 9:
                return TIME_OUT;

            case 10:
                return OBSTRUCTION;

            case 11:
                return RETIRED_OUT;

            case 12:
                return CAUGHT_BEHIND;

            case -2:
                return DID_NOT_BAT;

            default:
                return NOT_OUT;
        }
    }

    /**
     * True for the bowler's dismissals plus run out, which is the only supporter-needing type not
     * already in the bowler set. Retirements, time out, obstruction and the rest return false.
     */
    public static boolean isBowlingTeamWicket(OutHow howOut) {
        return isBowlerWicket(howOut) || requiresSupporterPlayer(howOut);
    }

    public boolean isBowlingTeamWicket() {
        return isBowlingTeamWicket(this);
    }

    /**
     * Dismissals credited to the bowler.
     */
    public static boolean isBowlerWicket(OutHow howOut) {
        return (howOut == BOWLED
                || howOut == LBW
                || howOut == CATCH
                || howOut == CAUGHT_BEHIND
                || howOut == STUMPED
                || howOut == HIT_WICKET);
    }

    public boolean isBowlerWicket() {
        return isBowlerWicket(this);
    }

    /**
     * Is additional supporting player required like Catch, Runout.
     */
    public static boolean requiresSupporterPlayer(OutHow outHow) {
        return (outHow == CATCH
                || outHow == CAUGHT_BEHIND
                || outHow == RUNOUT
                || outHow == STUMPED);
    }

    public boolean requiresSupporterPlayer() {
        return requiresSupporterPlayer(this);
    }

    /**
     * Only runout allows a second fielding role
     * @param outHow
     * @return true if it can have another out supporter
     */
    public static boolean canHaveOutSupporter2(OutHow outHow) {
        return outHow == RUNOUT;
    }

    public boolean canHaveOutSupporter2() {
        return canHaveOutSupporter2(this);
    }

    /**
     * Only {@link OutHow#CATCH} and {@link OutHow#RUNOUT} allows
     * to take run on this ball
     */
    public static boolean isWicketWithRuns(OutHow outHow) {
        return outHow == CATCH || outHow == RUNOUT;
    }

    public boolean isWicketWithRuns() {
        return isWicketWithRuns(this);
    }

    @Override
    public String toString() {
        // Returns the server string, not the display name. For example, CATCH gives "Catch Out"
        // here while getDisplayName gives "Catch".
        return toServerString(this);
    }

    public String getDisplayName() {
        return displayName;
    }

    public static String[] stringValues() {
        // Builds fourteen entries from ids 0 to 13 via fromInt. Id 13 has no constant and falls to
        // NOT_OUT, so the last entry is "Not Out" and DID_NOT_BAT is not included.
        String[] result = new String[values().length - 1];
        for (int i = 0; i < result.length; i++) {
            result[i] = fromInt(i).displayName;
        }
        return result;
    }

    public static String toServerString(OutHow howOut) {
        return toServerString(getInt(howOut));
    }

    /**
     * This and the other two list getters return the shared static list itself. A change made
     * through the returned list is seen by every later caller.
     */
    public static List<OutHow> getExportedOutHows() {
        return exportedOutHows;
    }

    public static List<OutHow> getOutHows() {
        return outHows;
    }

    public static List<OutHow> getStrikerFixedOutHows() {
        return strikerFixedOutHows;
    }

    /**
     * Server strings differ from display names for some types, for example LBW is "Lbw" here.
     * Unknown ids give "Not Out".
     */
    public static String toServerString(int id) {
        switch (id) {
            case 0:
                return "Bowled";

            case 1:
                return "Catch Out";

            case 2:
                return "Stumped";

            case 3:
                return "Run Out";

            case 4:
                return "Lbw";

            case 5:
                return "Retired Hurt";

            case 6:
                return "Hit Wicket";

            case 7:
                return "Hit Ball Twice";

            case 8:
                return "Handled Ball";

            case 9:
                return "Time Out";

            case 10:
                return "Obstruction to Field";

            case 11:
                return "Retired Out";

            case 12:
                return "Caught Behind";

            case -1:
                return "Not Out";

            case -2:
                return "Did Not Bat";
        }

        return "Not Out";
    }
}
