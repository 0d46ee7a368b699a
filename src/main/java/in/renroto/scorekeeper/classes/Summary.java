/*
 * Holds the scorecard of one match for up to four innings: a batsmen list, a bowlers list and four
 * extras counters (wides, no-balls, byes, leg byes) for each innings, plus the match identifiers
 * and type. The constructor is private, so every instance comes from the nested Builder, which
 * writes the fields directly and hands back the same object from build(). After building, the
 * innings-numbered accessors (getBatsmenList, getBowlersList, getExtra, setExtras) turn a number
 * from 1 to 4 into the matching field through a switch. Any other number gives null, zero or no
 * change, and dump writes the whole state to the Android log.
 */
package in.renroto.scorekeeper.classes;

import android.util.Log;

import in.renroto.scorekeeper.enums.BallType;

import java.util.List;

/*STUDENT* This class represents the summary of a cricket match: the batsmen, bowlers and extras
  *STUDENT* of up to four innings.*/

public class Summary {

    /*STUDENT* So, starting off with the ID of the summary.*/
    private long id = -1;

    /*STUDENT* matchId is the ID of the match that this summary refers to.*/
    private long matchId = -1;

    /*STUDENT* And matchServerId is the ID of this match on the server*/
    private long matchServerId = -1;

    /*STUDENT* The type of the match*/
    private int matchType = 0;

    /*STUDENT* Batsmen and bowlers lists for innings1, innings2, innings3, innings4.  Any of them may be null*/
    private List<Player> innings1BatsmenList;
    /**
     * Every list field is stored by reference, so a caller that edits a list after handing it in
     * changes what this summary reports.
     */
    private List<Player> innings1BowlersList;

    private List<Player> innings2BatsmenList;
    private List<Player> innings2BowlersList;

    private List<Player> innings3BatsmenList;
    private List<Player> innings3BowlersList;

    private List<Player> innings4BatsmenList;
    private List<Player> innings4BowlersList;

    /**
     * Counters start at 0, and getExtra returns them as they are. Summary.setExtras,
     * Builder.setInnings1Extras and Builder.setExtras(1, ...) are the three writers for innings 1.
     */
    private int innings1wides = 0;
    private int innings1nos = 0;
    private int innings1byes = 0;
    private int innings1legbyes = 0;

    /**
     * Innings 2 counters, written by setExtras(2, ...) or Builder.setInnings2Extras.
     */
    private int innings2wides = 0;
    private int innings2nos = 0;
    private int innings2byes = 0;
    private int innings2legbyes = 0;

    /**
     * Innings 3 counters, written by setExtras(3, ...) or Builder.setInnings3Extras.
     */
    private int innings3wides = 0;
    private int innings3nos = 0;
    private int innings3byes = 0;
    private int innings3legbyes = 0;

    /**
     * Innings 4 counters, written by setExtras(4, ...) or Builder.setInnings4Extras.
     */
    private int innings4wides = 0;
    private int innings4nos = 0;
    private int innings4byes = 0;
    private int innings4legbyes = 0;

    /**
     * Private so that only Builder can create a Summary; fields keep the defaults above until a
     * Builder setter overwrites them.
     */
    private Summary() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getMatchId() {
        return matchId;
    }

    public void setMatchId(long matchId) {
        this.matchId = matchId;
    }

    public long getMatchServerId() {
        return matchServerId;
    }

    /**
     * Returns the value given to Builder.setMatchType, or 0 if it was never called.
     */
    public int getMatchType() {
        return matchType;
    }

    public void setMatchServerId(long matchServerId) {
        this.matchServerId = matchServerId;
    }

    /**
     * Returns the stored list itself, not a copy, and null if no list was ever set for innings 1.
     */
    public List<Player> getInnings1BatsmenList() {
        return innings1BatsmenList;
    }

    public void setInnings1BatsmenList(List<Player> innings1BatsmenList) {
        this.innings1BatsmenList = innings1BatsmenList;
    }

    public List<Player> getInnings1BowlersList() {
        return innings1BowlersList;
    }

    public void setInnings1BowlersList(List<Player> innings1BowlersList) {
        this.innings1BowlersList = innings1BowlersList;
    }

    public List<Player> getInnings2BatsmenList() {
        return innings2BatsmenList;
    }

    public void setInnings2BatsmenList(List<Player> innings2BatsmenList) {
        this.innings2BatsmenList = innings2BatsmenList;
    }

    public List<Player> getInnings2BowlersList() {
        return innings2BowlersList;
    }

    public void setInnings2BowlersList(List<Player> innings2BowlersList) {
        this.innings2BowlersList = innings2BowlersList;
    }

    public List<Player> getInnings3BatsmenList() {
        return innings3BatsmenList;
    }

    public void setInnings3BatsmenList(List<Player> innings3BatsmenList) {
        this.innings3BatsmenList = innings3BatsmenList;
    }

    public List<Player> getInnings3BowlersList() {
        return innings3BowlersList;
    }

    public void setInnings3BowlersList(List<Player> innings3BowlersList) {
        this.innings3BowlersList = innings3BowlersList;
    }

    public List<Player> getInnings4BatsmenList() {
        return innings4BatsmenList;
    }

    public void setInnings4BatsmenList(List<Player> innings4BatsmenList) {
        this.innings4BatsmenList = innings4BatsmenList;
    }

    public List<Player> getInnings4BowlersList() {
        return innings4BowlersList;
    }

    public void setInnings4BowlersList(List<Player> innings4BowlersList) {
        this.innings4BowlersList = innings4BowlersList;
    }

    /*STUDENT* Sets the extras of the given innings (1 to 4); other values are ignored.*/
    public void setExtras(int innings, int wides, int nos, int byes, int legbyes) {
        // All four counters of the chosen innings are overwritten, not added to. For example,
        // setExtras(2, 3, 1, 0, 4) leaves innings2wides=3, innings2nos=1, innings2byes=0 and
        // innings2legbyes=4.
        switch (innings) {
            case 1:
                innings1wides = wides;
                innings1nos = nos;
                innings1byes = byes;
                innings1legbyes = legbyes;
                break;
            case 2:
                innings2wides = wides;
                innings2nos = nos;
                innings2byes = byes;
                innings2legbyes = legbyes;
                break;
            case 3:
                innings3wides = wides;
                innings3nos = nos;
                innings3byes = byes;
                innings3legbyes = legbyes;
                break;
            case 4:
                innings4wides = wides;
                innings4nos = nos;
                innings4byes = byes;
                innings4legbyes = legbyes;
                break;
        }
    }

    /**
     * Works as a two-level lookup: the outer switch picks the kind of extra and the inner switch
     * picks the innings. For example, getExtra(BALLTYPE_NOBALL, 3) returns innings3nos. A ball
     * type other than these four, or an innings outside 1 to 4, returns 0, which looks the same as
     * an innings with no extras. A null ballType throws NullPointerException, because a Java
     * switch on a null enum does so.
     */
    public int getExtra(BallType ballType, int innings) {
        switch (ballType) {
            case BALLTYPE_WIDE:
                switch (innings) {
                    case 1:
                        return innings1wides;
                    case 2:
                        return innings2wides;
                    case 3:
                        return innings3wides;
                    case 4:
                        return innings4wides;
                }
                // Reached only when innings is outside 1 to 4; control then falls to the final
                // return 0.
                break;

            case BALLTYPE_NOBALL:
                switch (innings) {
                    case 1:
                        return innings1nos;
                    case 2:
                        return innings2nos;
                    case 3:
                        return innings3nos;
                    case 4:
                        return innings4nos;
                }
                break;

            case BALLTYPE_BYE:
                switch (innings) {
                    case 1:
                        return innings1byes;
                    case 2:
                        return innings2byes;
                    case 3:
                        return innings3byes;
                    case 4:
                        return innings4byes;
                }
                break;

            case BALLTYPE_LEGBYE:
                switch (innings) {
                    case 1:
                        return innings1legbyes;
                    case 2:
                        return innings2legbyes;
                    case 3:
                        return innings3legbyes;
                    case 4:
                        return innings4legbyes;
                }
                break;
        }
        // Shared fallback for unhandled ball types and out-of-range innings.
        return 0;
    }

    /**
     * Returns null both for an innings number outside 1 to 4 and for an innings whose list was
     * never set, so callers must null-check either way.
     */
    public List<Player> getBatsmenList(int innings) {
        switch (innings) {
            case 1:
                return innings1BatsmenList;
            case 2:
                return innings2BatsmenList;
            case 3:
                return innings3BatsmenList;
            case 4:
                return innings4BatsmenList;
        }
        return null;
    }

    /**
     * Same mapping as getBatsmenList, and the same null cases, for the bowlers lists.
     */
    public List<Player> getBowlersList(int innings) {
        switch (innings) {
            case 1:
                return innings1BowlersList;
            case 2:
                return innings2BowlersList;
            case 3:
                return innings3BowlersList;
            case 4:
                return innings4BowlersList;
        }
        return null;
    }

    /**
     * Each list is written through string concatenation, so an unset list is logged as "null" and
     * a set one as its toString output. matchType is not logged.
     */
    public void dump() {
        Log.d("renroto", "Summary: id=" + id + ", matchId=" + matchId + ", matchServerId: " + matchServerId);
        Log.d("renroto", "---- innings1Batsmen=" + innings1BatsmenList);
        Log.d("renroto", "---- innings1Bowlers=" + innings1BowlersList);
        Log.d("renroto", "---- innings1 extras w=" + innings1wides + ", n=" + innings1nos + ", b=" + innings1byes + ", lb=" + innings1legbyes);
        Log.d("renroto", "----");
        Log.d("renroto", "---- innings2Batsmen=" + innings2BatsmenList);
        Log.d("renroto", "---- innings2Bowlers=" + innings2BowlersList);
        Log.d("renroto", "---- innings2 extras w=" + innings2wides + ", n=" + innings2nos + ", b=" + innings2byes + ", lb=" + innings2legbyes);
        Log.d("renroto", "----");
        Log.d("renroto", "---- innings3Batsmen=" + innings3BatsmenList);
        Log.d("renroto", "---- innings3Bowlers=" + innings3BowlersList);
        Log.d("renroto", "---- innings3 extras w=" + innings3wides + ", n=" + innings3nos + ", b=" + innings3byes + ", lb=" + innings3legbyes);
        Log.d("renroto", "----");
        Log.d("renroto", "---- innings4Batsmen=" + innings4BatsmenList);
        Log.d("renroto", "---- innings4Bowlers=" + innings4BowlersList);
        Log.d("renroto", "---- innings4 extras w=" + innings4wides + ", n=" + innings4nos + ", b=" + innings4byes + ", lb=" + innings4legbyes);
        Log.d("renroto", "----");
    }

    /**
     * Wraps one Summary created in the constructor. Every setter writes straight into it and
     * returns this for chaining. build() returns that same instance, so setters called after
     * build() still change the built summary, and a second build() returns the same object.
     */
    public static class Builder {

        Summary mSummary;

        public Builder() {
            mSummary = new Summary();
        }

        public Builder setId(long id) {
            mSummary.id = id;
            return this;
        }

        public Builder setMatchId(long matchId) {
            mSummary.matchId = matchId;
            return this;
        }

        public Builder setMatchServerId(long matchServerId) {
            mSummary.matchServerId = matchServerId;
            return this;
        }

        public Builder setMatchType(int matchType) {
            mSummary.matchType = matchType;
            return this;
        }

        public Builder setInnings1BatsmenList(List<Player> batsmenList) {
            mSummary.innings1BatsmenList = batsmenList;
            return this;
        }

        public Builder setInnings1BowlersList(List<Player> bowlersList) {
            mSummary.innings1BowlersList = bowlersList;
            return this;
        }

        /**
         * Does the same as setExtras(1, wides, nos, byes, legbyes).
         */
        public Builder setInnings1Extras(int wides, int nos, int byes, int legbyes) {
            mSummary.innings1wides = wides;
            mSummary.innings1nos = nos;
            mSummary.innings1byes = byes;
            mSummary.innings1legbyes = legbyes;
            return this;
        }

        public Builder setInnings2BatsmenList(List<Player> batsmenList) {
            mSummary.innings2BatsmenList = batsmenList;
            return this;
        }

        public Builder setInnings2BowlersList(List<Player> bowlersList) {
            mSummary.innings2BowlersList = bowlersList;
            return this;
        }

        public Builder setInnings2Extras(int wides, int nos, int byes, int legbyes) {
            mSummary.innings2wides = wides;
            mSummary.innings2nos = nos;
            mSummary.innings2byes = byes;
            mSummary.innings2legbyes = legbyes;
            return this;
        }

        public Builder setInnings3BatsmenList(List<Player> batsmenList) {
            mSummary.innings3BatsmenList = batsmenList;
            return this;
        }

        public Builder setInnings3BowlersList(List<Player> bowlersList) {
            mSummary.innings3BowlersList = bowlersList;
            return this;
        }

        public Builder setInnings3Extras(int wides, int nos, int byes, int legbyes) {
            mSummary.innings3wides = wides;
            mSummary.innings3nos = nos;
            mSummary.innings3byes = byes;
            mSummary.innings3legbyes = legbyes;
            return this;
        }

        public Builder setInnings4BatsmenList(List<Player> batsmenList) {
            mSummary.innings4BatsmenList = batsmenList;
            return this;
        }

        public Builder setInnings4BowlersList(List<Player> bowlersList) {
            mSummary.innings4BowlersList = bowlersList;
            return this;
        }

        public Builder setInnings4Extras(int wides, int nos, int byes, int legbyes) {
            mSummary.innings4wides = wides;
            mSummary.innings4nos = nos;
            mSummary.innings4byes = byes;
            mSummary.innings4legbyes = legbyes;
            return this;
        }

        /**
         * An innings outside 1 to 4 leaves the summary unchanged but still returns the builder, so
         * a bad number is not reported.
         */
        public Builder setBatsmenList(int innings, List<Player> batsmenList) {
            switch (innings) {
                case 1:
                    mSummary.innings1BatsmenList = batsmenList;
                    break;
                case 2:
                    mSummary.innings2BatsmenList = batsmenList;
                    break;
                case 3:
                    mSummary.innings3BatsmenList = batsmenList;
                    break;
                case 4:
                    mSummary.innings4BatsmenList = batsmenList;
                    break;
            }
            return this;
        }

        /**
         * Same switch as setBatsmenList; out-of-range innings are ignored without error.
         */
        public Builder setBowlersList(int innings, List<Player> bowlersList) {
            switch (innings) {
                case 1:
                    mSummary.innings1BowlersList = bowlersList;
                    break;
                case 2:
                    mSummary.innings2BowlersList = bowlersList;
                    break;
                case 3:
                    mSummary.innings3BowlersList = bowlersList;
                    break;
                case 4:
                    mSummary.innings4BowlersList = bowlersList;
                    break;
            }
            return this;
        }

        /**
         * Mirrors Summary.setExtras, but returns the builder so it can be chained while the
         * summary is assembled.
         */
        public Builder setExtras(int innings, int wides, int nos, int byes, int legbyes) {
            switch (innings) {
                case 1:
                    mSummary.innings1wides = wides;
                    mSummary.innings1nos = nos;
                    mSummary.innings1byes = byes;
                    mSummary.innings1legbyes = legbyes;
                    break;
                case 2:
                    mSummary.innings2wides = wides;
                    mSummary.innings2nos = nos;
                    mSummary.innings2byes = byes;
                    mSummary.innings2legbyes = legbyes;
                    break;
                case 3:
                    mSummary.innings3wides = wides;
                    mSummary.innings3nos = nos;
                    mSummary.innings3byes = byes;
                    mSummary.innings3legbyes = legbyes;
                    break;
                case 4:
                    mSummary.innings4wides = wides;
                    mSummary.innings4nos = nos;
                    mSummary.innings4byes = byes;
                    mSummary.innings4legbyes = legbyes;
                    break;
            }
            return this;
        }

        /**
         * Returns the wrapped instance, not a copy.
         */
        public Summary build() {
            return mSummary;
        }
    }
}
