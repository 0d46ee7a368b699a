/*
 * Stages of a match, from not yet started through up to four innings to finished, stored as
 * integer ids. fromInt maps unknown ids back to MATCHSTATUS_UNPLAYED. toString gives a coarse
 * label, and toExactString names the innings.
 */
package in.renroto.scorekeeper.enums;

/**
 * Enum to specify match status.
 */
public enum MatchStatus {

    /**
     * The ids do not follow the order of play. MATCHSTATUS_OVER is 4, which falls between innings
     * 2 (3) and innings 2 complete (5), so comparing ids does not rank progress.
     */
    MATCHSTATUS_UNPLAYED(0),

    MATCHSTATUS_INNINGS_1(1),

    MATCHSTATUS_INNINGS_1_COMPLETE(2),

    MATCHSTATUS_INNINGS_2(3),

    MATCHSTATUS_OVER(4),

    MATCHSTATUS_INNINGS_2_COMPLETE(5),

    MATCHSTATUS_INNINGS_3(6),

    MATCHSTATUS_INNINGS_3_COMPLETE(7),

    MATCHSTATUS_INNINGS_4(8);

    private int mId;

    private MatchStatus(int id) {
        this.mId = id;
    }

    public static int toInt(MatchStatus matchStatus) {
        return matchStatus.mId;
    }

    /**
     * An unknown id such as 9 returns MATCHSTATUS_UNPLAYED, the same result as a real unplayed
     * match.
     */
    public static MatchStatus fromInt(int id) {
        for (MatchStatus status : MatchStatus.values()) {
            if (id == status.mId) {
                return status;
            }
        }
        return MATCHSTATUS_UNPLAYED;
    }

    public int toInt() {
        return toInt(this);
    }

    @Override
    public String toString() {
        // Every innings and innings-complete status collapses to "In Progress".
        switch (this) {
            case MATCHSTATUS_UNPLAYED:
                return "Yet to start";

            case MATCHSTATUS_OVER:
                return "Finished";

            default:
                return "In Progress";
        }
    }

    public String toExactString() {
        switch (this) {
            case MATCHSTATUS_UNPLAYED:
                return "Yet to start";

            case MATCHSTATUS_OVER:
                return "Finished";

            case MATCHSTATUS_INNINGS_1:
                return "Innings 1 in progress";

            case MATCHSTATUS_INNINGS_1_COMPLETE:
                return "Innings 1 complete";

            case MATCHSTATUS_INNINGS_2:
                return "Innings 2 in progress";

            case MATCHSTATUS_INNINGS_2_COMPLETE:
                return "Innings 2 complete";

            case MATCHSTATUS_INNINGS_3:
                return "Innings 3 in progress";

            case MATCHSTATUS_INNINGS_3_COMPLETE:
                return "Innings 3 complete";

            case MATCHSTATUS_INNINGS_4:
                return "Innings 4 in progress";

            default:
                return "Unknown";
        }
    }

}
