/*
 * Gives each kind of delivery a fixed integer id for storage and answers scoring questions about
 * it. These include whether it carries extras, whether it counts as a legal ball for the bowler or
 * toward the batsman, and whether its runs or extras are charged to the bowler. Each instance
 * method forwards to a static twin that takes the type. Unknown ids map to BALLTYPE_INVALID, and
 * getShortString and stringValues give labels keyed by id.
 */
package in.renroto.scorekeeper.enums;

public enum BallType {

    BALLTYPE_VALID(0),

    BALLTYPE_NOBALL(1),

    BALLTYPE_WIDE(2),

    BALLTYPE_LEGBYE(3),

    BALLTYPE_BYE(4),

    BALLTYPE_NOBALL_LEGBYE(5),

    BALLTYPE_NOBALL_BYE(6),

    BALLTYPE_INVALID(-1);

    int id;

    BallType(int id) {
        this.id = id;
    }

    public static int getInt(BallType ballType) {
        return ballType.id;
    }

    public int getInt() {
        return getInt(this);
    }

    /**
     * Searches the ids one by one. Any id outside 0 to 6, for example 9, gives BALLTYPE_INVALID
     * rather than null.
     */
    public static BallType fromInt(int id) {
        for (BallType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return BALLTYPE_INVALID;
    }

    public boolean isExtraRunsType() {
        return isExtraRunsType(this);
    }

    /**
     * True for every type except BALLTYPE_VALID and BALLTYPE_INVALID.
     */
    public static boolean isExtraRunsType(BallType type) {
        return type == BALLTYPE_WIDE
                || type == BALLTYPE_NOBALL
                || type == BALLTYPE_BYE
                || type == BALLTYPE_LEGBYE
                || type == BALLTYPE_NOBALL_BYE
                || type == BALLTYPE_NOBALL_LEGBYE;
    }

    public boolean isValidForBatsman() {
        return isValidForBatsman(this);
    }

    /**
     * Apart from the invalid type, a wide is the only delivery that does not count toward the
     * batsman.
     */
    public static boolean isValidForBatsman(BallType type) {
        return type != BALLTYPE_INVALID && type != BALLTYPE_WIDE;
    }

    public boolean isDotBallType() {
        return isDotBallType(this);
    }

    /**
     * Valid delivery for Bowler.
     * Check {@link BallType#isExtraRunsType} to get type of extra run
     */

    public static boolean isDotBallType(BallType type) {
        return type == BALLTYPE_VALID;
    }

    public boolean isValidForBowler() {
        return isValidForBowler(this);
    }

    public static boolean isValidForBowler(BallType type) {
        // No-balls and wides (plain) are not legal deliveries for the over count. The combined
        // no-ball types are excluded as well.
        return type != BALLTYPE_INVALID
                && type != BALLTYPE_WIDE
                && type != BALLTYPE_NOBALL
                && type != BALLTYPE_NOBALL_LEGBYE
                && type != BALLTYPE_NOBALL_BYE;
    }

    public boolean isRunsForBowler() {
        return isRunsForBowler(this);
    }

    /**
     * Only plain byes and leg-byes are excluded, so the no-ball plus bye and no-ball plus leg-bye
     * types still return true.
     */
    public static boolean isRunsForBowler(BallType type) {
        return type != BALLTYPE_BYE && type != BALLTYPE_LEGBYE;
    }

    public boolean isExtrasForBowler() {
        return isExtrasForBowler(this);
    }

    /**
     * Wides and every no-ball variant, including the two bye combinations, charge their extra to
     * the bowler.
     */
    public static boolean isExtrasForBowler(BallType type) {
        return type == BALLTYPE_NOBALL ||
                type == BALLTYPE_WIDE ||
                type == BALLTYPE_NOBALL_BYE ||
                type == BALLTYPE_NOBALL_LEGBYE;
    }

    public String getShortString() {
        return getShortString(id);
    }

    public static String[] stringValues() {
        // The length is one less than the constant count, which leaves out BALLTYPE_INVALID. The
        // seven labels therefore sit at indexes equal to ids 0 to 6.
        String[] result = new String[values().length - 1];
        int i = 0;
        result[i++] = "Valid";
        result[i++] = "No";
        result[i++] = "Wide";
        result[i++] = "LegBye";
        result[i++] = "Bye";
        result[i++] = "No+Legbye";
        result[i++] = "No+Bye";

        return result;
    }

    /**
     * Returns a format pattern whose %d takes the run count. For example, id 2 with 1 run formats
     * to "1wd". Id 0 and any id without a case return an empty string.
     */
    public static String getShortString(int ballType) {
        switch (ballType) {
            case 1:
                return "no+%d";

            case 2:
                return "%dwd";

            case 3:
                return "%dlb";

            case 4:
                return "%db";

            case 5:
                return "no+%dlb";

            case 6:
                return "no+%db";

        }
        return "";
    }
}
