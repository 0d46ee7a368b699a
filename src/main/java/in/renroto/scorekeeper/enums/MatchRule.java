/*
 * Configurable match rules, each carried as an integer id from 0 to 3 with a display label from
 * toString.
 */
package in.renroto.scorekeeper.enums;

/**
 * Enum to specify Match Rules.
 * Supported match rules are
 * {@link MatchRule#MATCHRULE_NUM_BATSMEN},
 * {@link MatchRule#MATCHRULE_WARN_BOWLER_MAX_OVERS},
 * {@link MatchRule#MATCHRULE_PENALTY_FOR_NO},
 * {@link MatchRule#MATCHRULE_PENALTY_FOR_WIDE}
 */
public enum MatchRule {
    /*
     * When creating, make sure to change function its toInt and fromInt
     */
    MATCHRULE_NUM_BATSMEN(0),

    MATCHRULE_WARN_BOWLER_MAX_OVERS(1),

    MATCHRULE_PENALTY_FOR_WIDE(2),

    MATCHRULE_PENALTY_FOR_NO(3);

    private int id;

    private MatchRule(int id) {
        this.id = id;
    }

    public int toInt() {
        return id;
    }

    /**
     * Unlike the other id lookups in these enums, an unknown id here returns null rather than a
     * fallback constant, so callers get null for unrecognised stored values.
     */
    public static MatchRule fromInt(int id) {
        switch (id) {
            case 0:
                return MATCHRULE_NUM_BATSMEN;

            case 1:
                return MATCHRULE_WARN_BOWLER_MAX_OVERS;

            case 2:
                return MATCHRULE_PENALTY_FOR_WIDE;

            case 3:
                return MATCHRULE_PENALTY_FOR_NO;

            default: return null;
        }
    }

    @Override
    public String toString() {
        // Every current constant has a case, so the trailing null is returned only for a constant
        // that has no label here.
        switch (this) {
            case MATCHRULE_NUM_BATSMEN:
                return "Number of Batsmen";

            case MATCHRULE_WARN_BOWLER_MAX_OVERS:
                return "Overs Limit Per Bowler (will warn once reached)";

            case MATCHRULE_PENALTY_FOR_WIDE:
                return "Penalty for Wide";

            case MATCHRULE_PENALTY_FOR_NO:
                return "Penalty for No";

        }
        return null;
    }

}
