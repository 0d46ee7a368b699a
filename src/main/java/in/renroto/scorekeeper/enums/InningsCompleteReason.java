/*
 * Reasons an innings ended, stored as the integers 0 to 7 in declaration order and shown to users
 * through toString. toInt and fromInt are inverses for every constant, and fromInt turns any
 * unrecognised id into REASON_UNKNOWN.
 */
package in.renroto.scorekeeper.enums;

/**
 * Enum to specify why an innings was completed.
 */
public enum InningsCompleteReason {
    REASON_UNKNOWN,
    REASON_ALL_OUT,
    REASON_OVER_COMPLETE,
    REASON_OTHERS,
    REASON_INNINGS_DECLARED,
    REASON_GAINED_LEAD,
    REASON_TIME_OUT,
    REASON_MATCH_DRAWN;

    public static int toInt(InningsCompleteReason reason) {
        // Ids are listed by hand here and again in fromInt. The two tables must agree for a stored
        // value to read back as the same reason.
        switch (reason) {
            case REASON_UNKNOWN:
                return 0;

            case REASON_ALL_OUT:
                return 1;

            case REASON_OVER_COMPLETE:
                return 2;

            case REASON_OTHERS:
                return 3;

            case REASON_INNINGS_DECLARED:
                return 4;

            case REASON_GAINED_LEAD:
                return 5;

            case REASON_TIME_OUT:
                return 6;

            case REASON_MATCH_DRAWN:
                return 7;

        }
        // Every constant returns above. This line is here because javac does not treat a switch
        // statement over an enum as exhaustive.
        return 0;
    }

    public static InningsCompleteReason fromInt(int id) {
        // Id 0 has no case and reaches the fallback. That still yields REASON_UNKNOWN, which
        // matches toInt's mapping of that reason to 0.
        switch (id) {
            case 1:
                return REASON_ALL_OUT;

            case 2:
                return REASON_OVER_COMPLETE;

            case 3:
                return REASON_OTHERS;

            case 4:
                return REASON_INNINGS_DECLARED;

            case 5:
                return REASON_GAINED_LEAD;

            case 6:
                return REASON_TIME_OUT;

            case 7:
                return REASON_MATCH_DRAWN;
        }
        return REASON_UNKNOWN;
    }

    public int toInt() {
        return toInt(this);
    }

    @Override
    public String toString() {
        // REASON_UNKNOWN has no case and falls through to "Unknown".
        switch (this) {
            case REASON_ALL_OUT:
                return "All Out";

            case REASON_OVER_COMPLETE:
                return "Overs Complete";

            case REASON_OTHERS:
                return "Other Reasons";

            case REASON_INNINGS_DECLARED:
                return "Innings Declared";

            case REASON_GAINED_LEAD:
                return "Gained Lead";

            case REASON_TIME_OUT:
                return "Time Out";

            case REASON_MATCH_DRAWN:
                return "Match Drawn";
        }
        return "Unknown";
    }
}
