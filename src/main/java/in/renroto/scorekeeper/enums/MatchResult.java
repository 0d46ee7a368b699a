package in.renroto.scorekeeper.enums;

/**
 * Enum to specify match results. Currently supported matchresults are
 * {@link MatchResult#MATCHRESULT_TEAM_A_WIN},
 * {@link MatchResult#MATCHRESULT_TEAM_B_WIN},
 * {@link MatchResult#MATCHRESULT_DRAW},
 * {@link MatchResult#MATCHRESULT_CANCELLED},
 * {@link MatchResult#MATCHRESULT_TIED}
 */
public enum MatchResult {

    /**
     * Ids start at 1. UNKNOWN is 5, not the first or last value, so fromInt can't treat it as a
     * range end.
     */
    MATCHRESULT_TEAM_A_WIN(1),

    MATCHRESULT_TEAM_B_WIN(2),

    MATCHRESULT_DRAW(3),

    MATCHRESULT_CANCELLED(4),

    MATCHRESULT_UNKNOWN(5),

    MATCHRESULT_TIED(6);

    private int id;

    private MatchResult(int id) {
        this.id = id;
    }

    public static int toInt(MatchResult matchResult) {
        return matchResult.id;
    }

    /**
     * Ids outside 1..6 map to MATCHRESULT_UNKNOWN.
     */
    public static MatchResult fromInt(int id) {
        for (MatchResult result : MatchResult.values()) {
            if (result.id == id) {
                return result;
            }
        }
        return MATCHRESULT_UNKNOWN;
    }
}
