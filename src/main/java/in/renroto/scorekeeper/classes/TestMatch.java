/*
 * Extends Match with the third and fourth innings of a two-round match: for each, score, wickets,
 * complete overs, balls in the over under way, extras and an innings-complete reason, plus which
 * team batted first in each round. Match supplies teamA, teamB, their names, status and the first
 * two innings. Each team lookup here compares a round's batting id with teamA's id and returns the
 * other team when they differ. Instances come from the Builder, the copy constructor or a Parcel.
 * Every public setter, adder, increment and decrement of the innings 3 and 4 counts sets syncDirty
 * to 1, while the two innings reset methods and the Builder setters write fields without touching
 * it.
 */
package in.renroto.scorekeeper.classes;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import in.renroto.scorekeeper.enums.InningsCompleteReason;

public class TestMatch extends Match implements Parcelable
{
    /**
     * Innings 3 counters. thirdInningsCompleteBalls counts balls in the over under way, and
     * incrementThirdInningsCompleteOvers sets it back to 0.
     */
    private int thirdInningsScore;
    private int thirdInningsWickets;
    private int thirdInningsCompleteOvers;
    private int thirdInningsCompleteBalls;
    private int thirdInningsExtras;
    /**
     * Innings 4 counters, kept the same way as the innings 3 set above.
     */
    private int fourthInningsScore;
    private int fourthInningsWickets;
    private int fourthInningsCompleteOvers;
    private int fourthInningsCompleteBalls;
    private int fourthInningsExtras;
    /**
     * Batting team of innings 1 (round 1) and innings 3 (round 2), stored as a local id and a
     * server id pair. -1 means not set. Every lookup uses the local id unless it is -1, and then
     * falls back to the server id.
     */
    private long round1BattingTeamId;
    private long round2BattingTeamId;
    private long round1BattingTeamServerId;
    private long round2BattingTeamServerId;
    /**
     * The innings 3 and 4 end reasons start as REASON_UNKNOWN and cross a Parcel as ints through
     * toInt and fromInt.
     */
    private InningsCompleteReason innings3CompleteReason = InningsCompleteReason.REASON_UNKNOWN;
    private InningsCompleteReason innings4CompleteReason = InningsCompleteReason.REASON_UNKNOWN;

    /**
     * Private, and in this class only Builder calls it; the Parcel and copy paths use their own
     * constructors.
     */
    private TestMatch()
    {
        super();

        // -1 marks each round id as unset. With both ids of a round at -1, the round resolves to
        // -1 and matches teamA only if teamA's resolved id is also -1; otherwise every lookup
        // lands on teamB.
        round1BattingTeamId = -1L;
        round2BattingTeamId = -1L;
        round1BattingTeamServerId = -1L;
        round2BattingTeamServerId = -1L;

        thirdInningsScore = 0;
        thirdInningsWickets = 0;
        thirdInningsCompleteOvers = 0;
        thirdInningsCompleteBalls = 0;
        thirdInningsExtras = 0;

        fourthInningsScore = 0;
        fourthInningsWickets = 0;
        fourthInningsCompleteOvers = 0;
        fourthInningsCompleteBalls = 0;
        fourthInningsExtras = 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, after Match's own data through
     * super(in). Reordering either side shifts every later value: for example,
     * round1BattingTeamServerId would be read into round2BattingTeamId.
     */
    protected TestMatch(Parcel in)
    {
        super(in);

        // Round ids are read as local and server pairs per round, which is not the order the
        // fields are declared in.
        round1BattingTeamId = in.readLong();
        round1BattingTeamServerId = in.readLong();
        round2BattingTeamId = in.readLong();
        round2BattingTeamServerId = in.readLong();

        // The ten innings counters follow, as ints: innings 3 first, then innings 4, each as
        // score, wickets, overs, balls, extras.
        thirdInningsScore = in.readInt();
        thirdInningsWickets = in.readInt();
        thirdInningsCompleteOvers = in.readInt();
        thirdInningsCompleteBalls = in.readInt();
        thirdInningsExtras = in.readInt();

        fourthInningsScore = in.readInt();
        fourthInningsWickets = in.readInt();
        fourthInningsCompleteOvers = in.readInt();
        fourthInningsCompleteBalls = in.readInt();
        fourthInningsExtras = in.readInt();

        // The reasons come last, matching the final two writes of writeToParcel.
        innings3CompleteReason = InningsCompleteReason.fromInt(in.readInt());
        innings4CompleteReason = InningsCompleteReason.fromInt(in.readInt());
    }

    /**
     * Copy constructor. Match copies its part through super(src), then every TestMatch field is
     * copied by value; the enum reasons are shared references, since enum constants are
     * singletons.
     */
    public TestMatch(TestMatch src)
    {
        super(src);

        round1BattingTeamId = src.round1BattingTeamId;
        round1BattingTeamServerId = src.round1BattingTeamServerId;
        round2BattingTeamId = src.round2BattingTeamId;
        round2BattingTeamServerId = src.round2BattingTeamServerId;

        thirdInningsScore = src.thirdInningsScore;
        thirdInningsWickets = src.thirdInningsWickets;
        thirdInningsCompleteOvers = src.thirdInningsCompleteOvers;
        thirdInningsCompleteBalls = src.thirdInningsCompleteBalls;
        thirdInningsExtras = src.thirdInningsExtras;

        fourthInningsScore = src.fourthInningsScore;
        fourthInningsWickets = src.fourthInningsWickets;
        fourthInningsCompleteOvers = src.fourthInningsCompleteOvers;
        fourthInningsCompleteBalls = src.fourthInningsCompleteBalls;
        fourthInningsExtras = src.fourthInningsExtras;

        innings3CompleteReason = src.innings3CompleteReason;
        innings4CompleteReason = src.innings4CompleteReason;
    }

    /**
     * Android's Parcelable factory. createFromParcel delegates to the protected Parcel
     * constructor, so reading stays in step with writeToParcel.
     */
    public static final Creator<TestMatch> CREATOR
            = new Creator<TestMatch>()
    {
        @Override
        public TestMatch createFromParcel(Parcel source)
        {
            return new TestMatch(source);
        }

        @Override
        public TestMatch[] newArray(int size)
        {
            return new TestMatch[size];
        }
    };

    /**
     * Writes Match's data first, then the round ids, then the innings 3 and innings 4 counters,
     * then both reasons as ints. The Parcel constructor must read in this same order.
     */
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);

        dest.writeLong(round1BattingTeamId);
        dest.writeLong(round1BattingTeamServerId);
        dest.writeLong(round2BattingTeamId);
        dest.writeLong(round2BattingTeamServerId);

        dest.writeInt(thirdInningsScore);
        dest.writeInt(thirdInningsWickets);
        dest.writeInt(thirdInningsCompleteOvers);
        dest.writeInt(thirdInningsCompleteBalls);
        dest.writeInt(thirdInningsExtras);

        dest.writeInt(fourthInningsScore);
        dest.writeInt(fourthInningsWickets);
        dest.writeInt(fourthInningsCompleteOvers);
        dest.writeInt(fourthInningsCompleteBalls);
        dest.writeInt(fourthInningsExtras);

        // Both reasons are written through toInt, so each field must hold an enum value when this
        // runs.
        dest.writeInt(innings3CompleteReason.toInt());
        dest.writeInt(innings4CompleteReason.toInt());
    }

    /**
     * Overwrites this instance in place with the values from other, covering the same fields as
     * the copy constructor, so existing references to this match see the new data. other must not
     * be null, since its fields are read directly.
     */
    public void updateFrom(TestMatch other)
    {
        super.updateFrom(other);

        round1BattingTeamId = other.round1BattingTeamId;
        round1BattingTeamServerId = other.round1BattingTeamServerId;
        round2BattingTeamId = other.round2BattingTeamId;
        round2BattingTeamServerId = other.round2BattingTeamServerId;

        thirdInningsScore = other.thirdInningsScore;
        thirdInningsWickets = other.thirdInningsWickets;
        thirdInningsCompleteOvers = other.thirdInningsCompleteOvers;
        thirdInningsCompleteBalls = other.thirdInningsCompleteBalls;
        thirdInningsExtras = other.thirdInningsExtras;

        fourthInningsScore = other.fourthInningsScore;
        fourthInningsWickets = other.fourthInningsWickets;
        fourthInningsCompleteOvers = other.fourthInningsCompleteOvers;
        fourthInningsCompleteBalls = other.fourthInningsCompleteBalls;
        fourthInningsExtras = other.fourthInningsExtras;

        innings3CompleteReason = other.innings3CompleteReason;
        innings4CompleteReason = other.innings4CompleteReason;
    }

    /**
     * Resolves the round 1 batting team. Each side uses its local id unless that is -1, and then
     * its server id. Example: round1BattingTeamId -1 with server id 42, and teamA id -1 with
     * server id 42, gives teamA.
     */
    public Team getRound1BattingTeam()
    {
        // Returns null when either team is missing, before any id is read from teamA.
        if ((teamA == null) || (teamB == null))
            return null;

        long roundBattingTeamId = (this.round1BattingTeamId == -1L) ?
                this.round1BattingTeamServerId : this.round1BattingTeamId;

        long tmpTeamId = (teamA.getId() == -1L) ?
                teamA.getServerId() : teamA.getId();

        // Only teamA is compared. Any mismatch, including ids that fit neither team, returns
        // teamB.
        return (tmpTeamId == roundBattingTeamId) ?
                teamA : teamB;
    }

    /**
     * Same resolution for round 2, which is the team batting in innings 3.
     * isTeamARound2BattingTeam repeats this comparison for the innings 3 getters.
     */
    public Team getRound2BattingTeam()
    {
        if ((teamA == null) || (teamB == null))
            return null;

        long roundBattingTeamId = (this.round2BattingTeamId == -1L) ?
                this.round2BattingTeamServerId : this.round2BattingTeamId;

        long tmpTeamId = (teamA.getId() == -1L) ?
                teamA.getServerId() : teamA.getId();

        return (tmpTeamId == roundBattingTeamId) ?
                teamA : teamB;
    }

    /**
     * Plain setters and getters for the round ids. Unlike the innings counters, they leave
     * syncDirty untouched.
     */
    public void setRound1BattingTeamId(long id)
    {
        this.round1BattingTeamId = id;
    }

    public long getRound1BattingTeamId()
    {
        return this.round1BattingTeamId;
    }

    public void setRound1BattingTeamServerId(long id)
    {
        this.round1BattingTeamServerId = id;
    }

    public long getRound1BattingTeamServerId()
    {
        return this.round1BattingTeamServerId;
    }

    public void setRound2BattingTeamId(long id)
    {
        round2BattingTeamId = id;
    }

    public long getRound2BattingTeamId()
    {
        return this.round2BattingTeamId;
    }

    public void setRound2BattingTeamServerId(long id)
    {
        this.round2BattingTeamServerId = id;
    }

    public long getRound2BattingTeamServerId()
    {
        return this.round2BattingTeamServerId;
    }

    /**
     * Sets the innings 3 end reason. syncDirty is not changed.
     */
    public void setInnings3CompleteReason(InningsCompleteReason reason)
    {
        innings3CompleteReason = reason;
    }

    public InningsCompleteReason getInnings3CompleteReason()
    {
        return innings3CompleteReason;
    }

    public void setInnings4CompleteReason(InningsCompleteReason reason)
    {
        innings4CompleteReason = reason;
    }

    public InningsCompleteReason getInnings4CompleteReason()
    {
        return innings4CompleteReason;
    }

    /**
     * Picks the batting team from the match status. Innings 2 is batted by the first-innings
     * bowling side, and innings 4 and a finished match by the third-innings bowling side. UNPLAYED
     * counts as innings 1, and any status not listed gives null.
     */
    public Team getBattingTeam()
    {
        switch (status)
        {
            case MATCHSTATUS_UNPLAYED:
            case MATCHSTATUS_INNINGS_1:
            case MATCHSTATUS_INNINGS_1_COMPLETE:
                return getFirstInningsBattingTeam();

            case MATCHSTATUS_INNINGS_2:
            case MATCHSTATUS_INNINGS_2_COMPLETE:
                return getFirstInningsBowlingTeam();

            case MATCHSTATUS_INNINGS_3:
            case MATCHSTATUS_INNINGS_3_COMPLETE:
                return getThirdInningsBattingTeam();

            case MATCHSTATUS_INNINGS_4:
            case MATCHSTATUS_OVER:
                return getThirdInningsBowlingTeam();

            default:
                return null;
        }
    }

    /**
     * Mirror of getBattingTeam with the roles swapped. For each handled status it returns the side
     * getBattingTeam does not, e.g. at MATCHSTATUS_INNINGS_3 the side not batting first in round
     * 2.
     */
    public Team getBowlingTeam()
    {
        switch (status)
        {
            case MATCHSTATUS_UNPLAYED:
            case MATCHSTATUS_INNINGS_1:
            case MATCHSTATUS_INNINGS_1_COMPLETE:
                return getFirstInningsBowlingTeam();

            case MATCHSTATUS_INNINGS_2:
            case MATCHSTATUS_INNINGS_2_COMPLETE:
                return getFirstInningsBattingTeam();

            case MATCHSTATUS_INNINGS_3:
            case MATCHSTATUS_INNINGS_3_COMPLETE:
                return getThirdInningsBowlingTeam();

            case MATCHSTATUS_INNINGS_4:
            case MATCHSTATUS_OVER:
                return getThirdInningsBattingTeam();

            default:
                return null;
        }
    }

    /**
     * Same comparison as getRound1BattingTeam, written with if/else. The local id wins whenever it
     * is not -1.
     */
    public Team getFirstInningsBattingTeam()
    {
        if ((teamA == null) || (teamB == null))
            return null;

        long roundBattingTeamId;

        // Example: round1BattingTeamId 7 is used even if round1BattingTeamServerId is also set.
        // Local 7 against teamA server-only id 42 therefore resolves to teamB.
        if (round1BattingTeamId != -1L)
            roundBattingTeamId = round1BattingTeamId;
        else
            roundBattingTeamId = round1BattingTeamServerId;

        long tmpTeamId;

        if (teamA.getId() != -1L)
            tmpTeamId = teamA.getId();
        else
            tmpTeamId = teamA.getServerId();

        return (tmpTeamId == roundBattingTeamId) ? teamA : teamB;
    }

    /**
     * Returns the Match name fields rather than Team objects. It still returns null when either
     * Team object is null, even if the names are set.
     */
    public String getFirstInningsBattingTeamName()
    {
        if ((teamA == null) || (teamB == null))
            return null;

        long roundBattingTeamId;

        if (round1BattingTeamId != -1L)
            roundBattingTeamId = round1BattingTeamId;
        else
            roundBattingTeamId = round1BattingTeamServerId;

        long tmpTeamId;

        if (teamA.getId() != -1L)
            tmpTeamId = teamA.getId();
        else
            tmpTeamId = teamA.getServerId();

        return (tmpTeamId == roundBattingTeamId) ? teamAName : teamBName;
    }

    /**
     * Inverse of getFirstInningsBattingTeam: a match on teamA's id returns teamB, and anything
     * else returns teamA.
     */
    public Team getFirstInningsBowlingTeam()
    {
        if ((teamA == null) || (teamB == null))
            return null;

        long roundBattingTeamId;

        if (round1BattingTeamId != -1L)
            roundBattingTeamId = round1BattingTeamId;
        else
            roundBattingTeamId = round1BattingTeamServerId;

        long tmpTeamId;

        if (teamA.getId() != -1L)
            tmpTeamId = teamA.getId();
        else
            tmpTeamId = teamA.getServerId();

        return (tmpTeamId == roundBattingTeamId) ? teamB : teamA;
    }

    /**
     * Name form of getFirstInningsBowlingTeam, with the same id resolution and null rule.
     */
    public String getFirstInningsBowlingTeamName()
    {
        if ((teamA == null) || (teamB == null))
            return null;

        long roundBattingTeamId;

        if (round1BattingTeamId != -1L)
            roundBattingTeamId = round1BattingTeamId;
        else
            roundBattingTeamId = round1BattingTeamServerId;

        long tmpTeamId;

        if (teamA.getId() != -1L)
            tmpTeamId = teamA.getId();
        else
            tmpTeamId = teamA.getServerId();

        return (tmpTeamId == roundBattingTeamId) ? teamBName : teamAName;
    }

    /**
     * Innings 2 is batted by the side that bowled in innings 1, so the second-innings getters just
     * swap the first-innings ones.
     */
    public Team getSecondInningsBattingTeam()
    {
        return getFirstInningsBowlingTeam();
    }

    public String getSecondInningsBattingTeamName()
    {
        return getFirstInningsBowlingTeamName();
    }

    public Team getSecondInningsBowlingTeam()
    {
        return getFirstInningsBattingTeam();
    }

    public String getSecondInningsBowlingTeamName()
    {
        return getFirstInningsBattingTeamName();
    }

    /**
     * Resolves the round 2 id and teamA's id as getRound2BattingTeam does, preferring local ids and
     * falling back to server ids when a local id is -1.
     */
    public Team getThirdInningsBattingTeam()
    {
        // This guard is needed because isTeamARound2BattingTeam calls teamA.getId() without
        // checking for null.
        if ((teamA == null) || (teamB == null))
            return null;

        return isTeamARound2BattingTeam() ? teamA : teamB;
    }

    /**
     * Name form. It returns null when either Team object is missing, even if teamAName and
     * teamBName are set.
     */
    public String getThirdInningsBattingTeamName()
    {
        if ((teamA == null) || (teamB == null))
            return null;

        return isTeamARound2BattingTeam() ? teamAName : teamBName;
    }

    /**
     * The opposite side to getThirdInningsBattingTeam, with the same null rule.
     */
    public Team getThirdInningsBowlingTeam()
    {
        if ((teamA == null) || (teamB == null))
            return null;

        return isTeamARound2BattingTeam() ? teamB : teamA;
    }

    public String getThirdInningsBowlingTeamName()
    {
        if ((teamA == null) || (teamB == null))
            return null;

        return isTeamARound2BattingTeam() ? teamBName : teamAName;
    }

    /**
     * Shared by the four innings 3 getters, which check teamA for null first. Example: round 2 ids
     * (-1, 17) and teamA ids (3, 17) resolve to 17 and 3, so this returns false and the batting
     * side is teamB.
     */
    private boolean isTeamARound2BattingTeam()
    {
        long roundBattingTeamId = (round2BattingTeamId == -1L) ?
                round2BattingTeamServerId : round2BattingTeamId;

        long tmpTeamId = (teamA.getId() == -1L) ?
                teamA.getServerId() : teamA.getId();

        return tmpTeamId == roundBattingTeamId;
    }

    /**
     * Innings 3 setters, adders, increments and decrements set syncDirty to 1, marking the match
     * as changed.
     */
    public void setThirdInningsScore(int score)
    {
        this.thirdInningsScore = score;

        syncDirty = 1;
    }

    /**
     * Adds runs and returns the new total. For example, 120 plus 4 stores and returns 124; a
     * negative runs value subtracts.
     */
    public int addToThirdInningsScore(int runs)
    {
        syncDirty = 1;

        return (thirdInningsScore += runs);
    }

    public int getThirdInningsScore()
    {
        return this.thirdInningsScore;
    }

    public void setThirdInningsWickets(int wickets)
    {
        this.thirdInningsWickets = wickets;

        syncDirty = 1;
    }

    /**
     * Records one more wicket, with no upper limit applied here.
     */
    public void incrementThirdInningsWicketFall()
    {
        this.thirdInningsWickets++;

        syncDirty = 1;
    }

    /**
     * Undoes one wicket. The count is not clamped, so decrementing from 0 gives -1.
     */
    public void decrementThirdInningsWicketFall()
    {
        this.thirdInningsWickets--;

        syncDirty = 1;
    }

    public int getThirdInningsWickets()
    {
        return this.thirdInningsWickets;
    }

    public void setThirdInningsCompleteOvers(int overs)
    {
        this.thirdInningsCompleteOvers = overs;

        syncDirty = 1;
    }

    public void setThirdInningsCompleteBalls(int balls)
    {
        this.thirdInningsCompleteBalls = balls;

        syncDirty = 1;
    }

    /**
     * Completing an over zeroes the ball count. For example, 14 overs with 6 balls becomes 15
     * overs with 0 balls.
     */
    public void incrementThirdInningsCompleteOvers()
    {
        this.thirdInningsCompleteOvers++;
        this.thirdInningsCompleteBalls = 0;

        syncDirty = 1;
    }

    /**
     * Adds one ball to the over under way. Rolling over into a new over is left to
     * incrementThirdInningsCompleteOvers.
     */
    public void incrementThirdInningsBall()
    {
        this.thirdInningsCompleteBalls++;

        syncDirty = 1;
    }

    /**
     * Only the over count drops and the ball count stays as is. Restoring the balls of the
     * previous over needs a separate setThirdInningsCompleteBalls call.
     */
    public void decrementThirdInningsOvers()
    {
        this.thirdInningsCompleteOvers--;

        syncDirty = 1;
    }

    /**
     * Takes one ball off the over under way, without touching the over count.
     */
    public void decrementThirdInningsBall()
    {
        this.thirdInningsCompleteBalls--;

        syncDirty = 1;
    }

    public int getThirdInningsCompleteOvers()
    {
        return this.thirdInningsCompleteOvers;
    }

    public int getThirdInningsCompleteBalls()
    {
        return this.thirdInningsCompleteBalls;
    }

    public void setThirdInningsExtras(int extras)
    {
        this.thirdInningsExtras = extras;

        syncDirty = 1;
    }

    /**
     * Adds extras and returns the new extras total, following the same pattern as
     * addToThirdInningsScore.
     */
    public int addToThirdInningsExtras(int extras)
    {
        syncDirty = 1;

        return (thirdInningsExtras += extras);
    }

    public int getThirdInningsExtras()
    {
        return this.thirdInningsExtras;
    }

    /**
     * Innings 4 reverses the innings 3 roles, so these four methods delegate to the third-innings
     * getters with batting and bowling swapped.
     */
    public Team getFourthInningsBattingTeam()
    {
        return(getThirdInningsBowlingTeam());
    }

    public String getFourthInningsBattingTeamName()
    {
        return(getThirdInningsBowlingTeamName());
    }

    public Team getFourthInningsBowlingTeam()
    {
        return(getThirdInningsBattingTeam());
    }

    public String getFourthInningsBowlingTeamName()
    {
        return(getThirdInningsBattingTeamName());
    }

    /**
     * Innings 4 mutators mirror the innings 3 ones, and each sets syncDirty to 1.
     */
    public void setFourthInningsScore(int score)
    {
        this.fourthInningsScore = score;

        syncDirty = 1;
    }

    /**
     * Returns the updated innings 4 total. For example, 250 plus 6 returns 256.
     */
    public int addToFourthInningsScore(int runs)
    {
        syncDirty = 1;

        return (this.fourthInningsScore += runs);
    }

    public int getFourthInningsScore()
    {
        return this.fourthInningsScore;
    }

    public void setFourthInningsWickets(int wickets)
    {
        this.fourthInningsWickets = wickets;

        syncDirty = 1;
    }

    public void incrementFourthInningsWicketFall()
    {
        this.fourthInningsWickets++;

        syncDirty = 1;
    }

    /**
     * Not clamped either, so decrementing from 0 gives -1.
     */
    public void decrementFourthInningsWicketFall()
    {
        this.fourthInningsWickets--;

        syncDirty = 1;
    }

    public int getFourthInningsWickets()
    {
        return this.fourthInningsWickets;
    }

    public void setFourthInningsCompleteOvers(int overs)
    {
        this.fourthInningsCompleteOvers = overs;

        syncDirty = 1;
    }

    public void setFourthInningsCompleteBalls(int balls)
    {
        this.fourthInningsCompleteBalls = balls;

        syncDirty = 1;
    }

    /**
     * Starting a new over resets the innings 4 ball count to 0.
     */
    public void incrementFourthInningsCompleteOvers()
    {
        this.fourthInningsCompleteOvers++;
        this.fourthInningsCompleteBalls = 0;

        syncDirty = 1;
    }

    public void incrementFourthInningsBall()
    {
        this.fourthInningsCompleteBalls++;

        syncDirty = 1;
    }

    /**
     * The ball count is left unchanged when an over is taken off.
     */
    public void decrementFourthInningsOvers()
    {
        this.fourthInningsCompleteOvers--;

        syncDirty = 1;
    }

    public void decrementFourthInningsBall()
    {
        this.fourthInningsCompleteBalls--;

        syncDirty = 1;
    }

    public int getFourthInningsCompleteOvers()
    {
        return this.fourthInningsCompleteOvers;
    }

    public int getFourthInningsCompleteBalls()
    {
        return this.fourthInningsCompleteBalls;
    }

    public void setFourthInningsExtras(int extras)
    {
        this.fourthInningsExtras = extras;

        syncDirty = 1;
    }

    /**
     * Returns the new innings 4 extras total after adding.
     */
    public int addToFourthInningsExtras(int extras)
    {
        syncDirty = 1;

        return (this.fourthInningsExtras += extras);
    }

    public int getFourthInningsExtras()
    {
        return this.fourthInningsExtras;
    }

    /**
     * Stores a yes/no value in Match's meta flags under the value 256. isThirdBattingTeamSynced
     * reads the same flag, so both methods must keep the same constant.
     */
    public void setThirdBattingTeamSynced(boolean synced)
    {
        if (synced)
            this.setMetaFlag(256);
        else
            this.unsetMetaFlag(256);
    }

    public boolean isThirdBattingTeamSynced()
    {
        return this.isSetMetaFlag(256);
    }

    /******************************* Generic Accessors *************************************/
    public int getTeamAScore(int round)
    {
        // Round 1 covers innings 1 and 2, and round 2 covers innings 3 and 4. teamA gets the
        // round's first innings when its resolved id equals that round's batting id, and otherwise
        // the round's second innings. Null teams, or any round other than 1 or 2, give 0 rather
        // than an exception.
        if ((teamA == null) || (teamB == null))
            return 0;

        // teamA's id resolves local first, and falls back to the server id when the local id is
        // -1, the same rule applied to the round id.
        long teamAId = (teamA.getId() == -1L) ?
                teamA.getServerId() : teamA.getId();

        if (round == 1)
        {
            // Example: round1BattingTeamId 5 and teamA id 5 give firstInningsScore; with
            // round1BattingTeamId 9 it gives secondInningsScore.
            return ((((round1BattingTeamId == -1L) ?
                    round1BattingTeamServerId : round1BattingTeamId) == teamAId) ?
                    firstInningsScore : secondInningsScore);
        }
        else
        if (round == 2)
        {
            // Like getThirdInningsBattingTeam, this round 2 check falls back to server ids when
            // the local ids are -1.
            return ((((round2BattingTeamId == -1L) ?
                    round2BattingTeamServerId : round2BattingTeamId) == teamAId) ?
                    thirdInningsScore : fourthInningsScore);
        }
        else
            return 0;
    }

    /**
     * Same round and id logic as getTeamAScore, returning wickets instead.
     */
    public int getTeamAWicketsDown(int round)
    {
        if ((teamA == null) || (teamB == null))
            return 0;

        long teamAId = (teamA.getId() == -1L) ?
                teamA.getServerId() : teamA.getId();

        if (round == 1)
        {
            return ((((round1BattingTeamId == -1L) ?
                    round1BattingTeamServerId : round1BattingTeamId) == teamAId) ?
                    firstInningsWickets : secondInningsWickets);
        }
        else
        if (round == 2)
        {
            return ((((round2BattingTeamId == -1L) ?
                    round2BattingTeamServerId : round2BattingTeamId) == teamAId) ?
                    thirdInningsWickets : fourthInningsWickets);
        }
        else
            return 0;
    }

    /**
     * Same selection as getTeamAScore, returning complete overs.
     */
    public int getTeamAOversPlayed(int round)
    {
        if ((teamA == null) || (teamB == null))
            return 0;

        long teamAId = (teamA.getId() == -1L) ?
                teamA.getServerId() : teamA.getId();

        if (round == 1)
        {
            return ((((round1BattingTeamId == -1L) ?
                    round1BattingTeamServerId : round1BattingTeamId) == teamAId) ?
                    firstInningsCompleteOvers : secondInningsCompleteOvers);
        }
        else
        if (round == 2)
        {
            return ((((round2BattingTeamId == -1L) ?
                    round2BattingTeamServerId : round2BattingTeamId) == teamAId) ?
                    thirdInningsCompleteOvers : fourthInningsCompleteOvers);
        }
        else
            return 0;
    }

    /**
     * Returns the balls of the unfinished over, taken from the innings teamA batted in that round.
     */
    public int getTeamAPlayedBallsInLastOver(int round)
    {
        if ((teamA == null) || (teamB == null))
            return 0;

        long teamAId = (teamA.getId() == -1L) ?
                teamA.getServerId() : teamA.getId();

        if (round == 1)
        {
            return ((((round1BattingTeamId == -1L) ?
                    round1BattingTeamServerId : round1BattingTeamId) == teamAId) ?
                    firstInningsCompleteBalls : secondInningsCompleteBalls);
        }
        else
        if (round == 2)
        {
            return ((((round2BattingTeamId == -1L) ?
                    round2BattingTeamServerId : round2BattingTeamId) == teamAId) ?
                    thirdInningsCompleteBalls : fourthInningsCompleteBalls);
        }
        else
            return 0;
    }

    /**
     * Same selection as getTeamAScore, returning extras.
     */
    public int getTeamAExtrasScored(int round)
    {
        if ((teamA == null) || (teamB == null))
            return 0;

        long teamAId = (teamA.getId() == -1L) ?
                teamA.getServerId() : teamA.getId();

        if (round == 1)
        {
            return ((((round1BattingTeamId == -1L) ?
                    round1BattingTeamServerId : round1BattingTeamId) == teamAId) ?
                    firstInningsExtras : secondInningsExtras);
        }
        else
        if (round == 2)
        {
            return ((((round2BattingTeamId == -1L) ?
                    round2BattingTeamServerId : round2BattingTeamId) == teamAId) ?
                    thirdInningsExtras : fourthInningsExtras);
        }
        else
            return 0;
    }

    /**
     * The team B versions compare teamB's own resolved id with the round's batting id. Example:
     * round 1 batting id 9, teamA 5, teamB 9 gives firstInningsScore here and secondInningsScore
     * for teamA. If neither team's id matches, both sides get the round's second innings.
     */
    public int getTeamBScore(int round)
    {
        if ((teamA == null) || (teamB == null))
            return 0;

        long teamBId = (teamB.getId() == -1L) ?
                teamB.getServerId() : teamB.getId();

        if (round == 1)
        {
            return ((((round1BattingTeamId == -1L) ?
                    round1BattingTeamServerId : round1BattingTeamId) == teamBId) ?
                    firstInningsScore : secondInningsScore);
        }
        else
        if (round == 2)
        {
            return ((((round2BattingTeamId == -1L) ?
                    round2BattingTeamServerId : round2BattingTeamId) == teamBId) ?
                    thirdInningsScore : fourthInningsScore);
        }
        else
            return 0;
    }

    /**
     * Same as getTeamBScore, returning wickets.
     */
    public int getTeamBWicketsDown(int round)
    {
        if ((teamA == null) || (teamB == null))
            return 0;

        long teamBId = (teamB.getId() == -1L) ?
                teamB.getServerId() : teamB.getId();

        if (round == 1)
        {
            return ((((round1BattingTeamId == -1L) ?
                    round1BattingTeamServerId : round1BattingTeamId) == teamBId) ?
                    firstInningsWickets : secondInningsWickets);
        }
        else
        if (round == 2)
        {
            return ((((round2BattingTeamId == -1L) ?
                    round2BattingTeamServerId : round2BattingTeamId) == teamBId) ?
                    thirdInningsWickets : fourthInningsWickets);
        }
        else
            return 0;
    }

    /**
     * Same as getTeamBScore, returning complete overs.
     */
    public int getTeamBOversPlayed(int round)
    {
        if ((teamA == null) || (teamB == null))
            return 0;

        long teamBId = (teamB.getId() == -1L) ?
                teamB.getServerId() : teamB.getId();

        if (round == 1)
        {
            return ((((round1BattingTeamId == -1L) ?
                    round1BattingTeamServerId : round1BattingTeamId) == teamBId) ?
                    firstInningsCompleteOvers : secondInningsCompleteOvers);
        }
        else
        if (round == 2)
        {
            return ((((round2BattingTeamId == -1L) ?
                    round2BattingTeamServerId : round2BattingTeamId) == teamBId) ?
                    thirdInningsCompleteOvers : fourthInningsCompleteOvers);
        }
        else
            return 0;
    }

    /**
     * Same as getTeamBScore, returning balls in the over under way.
     */
    public int getTeamBPlayedBallsInLastOver(int round)
    {
        if ((teamA == null) || (teamB == null))
            return 0;

        long teamBId = (teamB.getId() == -1L) ?
                teamB.getServerId() : teamB.getId();

        if (round == 1)
        {
            return ((((round1BattingTeamId == -1L) ?
                    round1BattingTeamServerId : round1BattingTeamId) == teamBId) ?
                    firstInningsCompleteBalls : secondInningsCompleteBalls);
        }
        else
        if (round == 2)
        {
            return ((((round2BattingTeamId == -1L) ?
                    round2BattingTeamServerId : round2BattingTeamId) == teamBId) ?
                    thirdInningsCompleteBalls : fourthInningsCompleteBalls);
        }
        else
            return 0;
    }

    /**
     * Same as getTeamBScore, returning extras.
     */
    public int getTeamBExtrasScored(int round)
    {
        if ((teamA == null) || (teamB == null))
            return 0;

        long teamBId = (teamB.getId() == -1L) ?
                teamB.getServerId() : teamB.getId();

        if (round == 1)
        {
            return ((((round1BattingTeamId == -1L) ?
                    round1BattingTeamServerId : round1BattingTeamId) == teamBId) ?
                    firstInningsExtras : secondInningsExtras);
        }
        else
        if (round == 2)
        {
            return ((((round2BattingTeamId == -1L) ?
                    round2BattingTeamServerId : round2BattingTeamId) == teamBId) ?
                    thirdInningsExtras : fourthInningsExtras);
        }
        else
            return 0;
    }

    /**
     * Always throws IllegalStateException. Over counts for this match type come per innings from
     * getCompleteOvers(innings).
     */
    public int getNoOfOvers()
    {
        throw new IllegalStateException("TestMatch: should not call getNoOfOvers, not meaningfull for test match.");
    }

    /**
     * Each no-argument total for team A throws IllegalArgumentException before reading any state,
     * since a value needs a round. Callers use the round overloads above.
     */
    public int getTeamAScore()
    {
        throw new IllegalArgumentException("TestMatch: this version of function should not be called. Use version which takes a ROUND_[1,2] argument instead: getTeamAScore()");
    }

    public int getTeamAWicketsDown()
    {
        throw new IllegalArgumentException("TestMatch: this version of function should not be called. Use version which takes a ROUND_[1,2] argument instead: getTeamAWicketsDown()");
    }

    public int getTeamAOversPlayed()
    {
        throw new IllegalArgumentException("TestMatch: this version of function should not be called. Use version which takes a ROUND_[1,2] argument instead: getTeamAOversPlayed()");
    }

    public int getTeamAPlayedBallsInLastOver()
    {
        throw new IllegalArgumentException("TestMatch: this version of function should not be called. Use version which takes a ROUND_[1,2] argument instead: getTeamAPlayedBallsInLastOver()");
    }

    public int getTeamAExtrasScored()
    {
        throw new IllegalArgumentException("TestMatch: this version of function should not be called. Use version which takes a ROUND_[1,2] argument instead: getTeamAExtrasScored()");
    }

    /**
     * Team B no-argument forms behave the same way and always throw.
     */
    public int getTeamBScore()
    {
        throw new IllegalArgumentException("TestMatch: this version of function should not be called. Use version which takes a ROUND_[1,2] argument instead: getTeamBScore()");
    }

    public int getTeamBWicketsDown()
    {
        throw new IllegalArgumentException("TestMatch: this version of function should not be called. Use version which takes a ROUND_[1,2] argument instead: getTeamBScore()");
    }

    public int getTeamBOversPlayed()
    {
        throw new IllegalArgumentException("TestMatch: this version of function should not be called. Use version which takes a ROUND_[1,2] argument instead: getTeamBScore()");
    }

    public int getTeamBPlayedBallsInLastOver()
    {
        throw new IllegalArgumentException("TestMatch: this version of function should not be called. Use version which takes a ROUND_[1,2] argument instead: getTeamBScore()");
    }

    public int getTeamBExtrasScored()
    {
        throw new IllegalArgumentException("TestMatch: this version of function should not be called. Use version which takes a ROUND_[1,2] argument instead: getTeamBScore()");
    }

    /******************** Match Stats Management / Calculator Functions ********************/
    public void resetThirdInningsStats()
    {
        // Zeroes the innings 3 counters without touching syncDirty, the round ids or
        // innings3CompleteReason.
        thirdInningsScore = 0;
        thirdInningsWickets = 0;
        thirdInningsCompleteOvers = 0;
        thirdInningsCompleteBalls = 0;
        thirdInningsExtras = 0;
    }

    public void resetFourthInningsStats()
    {
        // Zeroes the innings 4 counters under the same rules as resetThirdInningsStats.
        fourthInningsScore = 0;
        fourthInningsWickets = 0;
        fourthInningsCompleteOvers = 0;
        fourthInningsCompleteBalls = 0;
        fourthInningsExtras = 0;
    }

    /**
     * Clears Match's own stats through super first, then innings 3 and 4.
     */
    public void resetAllStats()
    {
        super.resetAllStats();

        resetThirdInningsStats();
        resetFourthInningsStats();
    }

    @Override
    public int getCurrentInnings()
    {
        // An _COMPLETE status stays on the innings it completes, and UNPLAYED counts as innings 1.
        switch (status)
        {
            case MATCHSTATUS_UNPLAYED:
            case MATCHSTATUS_INNINGS_1:
            case MATCHSTATUS_INNINGS_1_COMPLETE:
                return 1;

            case MATCHSTATUS_INNINGS_2:
            case MATCHSTATUS_INNINGS_2_COMPLETE:
                return 2;

            case MATCHSTATUS_INNINGS_3:
            case MATCHSTATUS_INNINGS_3_COMPLETE:
                return 3;

            default:
                // Every status not listed, including MATCHSTATUS_INNINGS_4 and MATCHSTATUS_OVER,
                // falls to 4.
                return 4;
        }
    }

    /**
     * Dispatches by innings number. Only 1 to 4 are valid; anything else throws
     * IllegalArgumentException naming the bad value.
     */
    @Override
    public int getScore(int innings)
    {
        switch (innings)
        {
            case 1:
                return getFirstInningsScore();

            case 2:
                return getSecondInningsScore();

            case 3:
                return getThirdInningsScore();

            case 4:
                return getFourthInningsScore();

            default:
                throw new IllegalArgumentException("Specified innings " + innings + " is invalid for this type of Match");
        }
    }

    /**
     * Wickets by innings, under the same 1 to 4 rule as getScore.
     */
    @Override
    public int getWickets(int innings)
    {
        switch (innings)
        {
            case 1:
                return getFirstInningsWickets();

            case 2:
                return getSecondInningsWickets();

            case 3:
                return getThirdInningsWickets();

            case 4:
                return getFourthInningsWickets();

            default:
                throw new IllegalArgumentException("Specified innings " + innings + " is invalid for this type of Match");
        }
    }

    /**
     * Extras by innings, under the same 1 to 4 rule.
     */
    @Override
    public int getExtras(int innings)
    {
        switch (innings)
        {
            case 1:
                return getFirstInningsExtras();

            case 2:
                return getSecondInningsExtras();

            case 3:
                return getThirdInningsExtras();

            case 4:
                return getFourthInningsExtras();

            default:
                throw new IllegalArgumentException("Specified innings " + innings + " is invalid for this type of Match");
        }
    }

    /**
     * Complete overs by innings, under the same 1 to 4 rule.
     */
    @Override
    public int getCompleteOvers(int innings)
    {
        switch (innings)
        {
            case 1:
                return getFirstInningsCompleteOvers();

            case 2:
                return getSecondInningsCompleteOvers();

            case 3:
                return getThirdInningsCompleteOvers();

            case 4:
                return getFourthInningsCompleteOvers();

            default:
                throw new IllegalArgumentException("Specified innings " + innings + " is invalid for this type of Match");
        }
    }

    /**
     * Balls in the over under way, by innings, under the same 1 to 4 rule.
     */
    @Override
    public int getCompleteBallsInLastOver(int innings)
    {
        switch (innings)
        {
            case 1:
                return getFirstInningsCompleteBalls();

            case 2:
                return getSecondInningsCompleteBalls();

            case 3:
                return getThirdInningsCompleteBalls();

            case 4:
                return getFourthInningsCompleteBalls();

            default:
                throw new IllegalArgumentException("Specified innings " + innings + " is invalid for this type of Match");
        }
    }

    /**
     * These reuse the named getters, so they return null when either team is unset, while an
     * innings outside 1 to 4 throws.
     */
    @Override
    public Team getBattingTeam(int innings)
    {
        switch (innings)
        {
            case 1:
                return getFirstInningsBattingTeam();

            case 2:
                return getSecondInningsBattingTeam();

            case 3:
                return getThirdInningsBattingTeam();

            case 4:
                return getFourthInningsBattingTeam();

            default:
                throw new IllegalArgumentException("Specified innings " + innings + " is invalid for this type of Match");
        }
    }

    /**
     * Name lookups by innings. Innings 2 and 4 resolve to the opposite sides of innings 1 and 3.
     */
    @Override
    public String getBattingTeamName(int innings)
    {
        switch (innings)
        {
            case 1:
                return getFirstInningsBattingTeamName();

            case 2:
                return getSecondInningsBattingTeamName();

            case 3:
                return getThirdInningsBattingTeamName();

            case 4:
                return getFourthInningsBattingTeamName();

            default:
                throw new IllegalArgumentException("Specified innings " + innings + " is invalid for this type of Match");
        }
    }

    /**
     * Bowling side by innings, the opposite of getBattingTeam(innings) whenever both teams are
     * set.
     */
    @Override
    public Team getBowlingTeam(int innings)
    {
        switch (innings)
        {
            case 1:
                return getFirstInningsBowlingTeam();

            case 2:
                return getSecondInningsBowlingTeam();

            case 3:
                return getThirdInningsBowlingTeam();

            case 4:
                return getFourthInningsBowlingTeam();

            default:
                throw new IllegalArgumentException("Specified innings " + innings + " is invalid for this type of Match");
        }
    }

    /**
     * Bowling team names by innings, with the same null and range rules.
     */
    @Override
    public String getBowlingTeamName(int innings)
    {
        switch (innings)
        {
            case 1:
                return getFirstInningsBowlingTeamName();

            case 2:
                return getSecondInningsBowlingTeamName();

            case 3:
                return getThirdInningsBowlingTeamName();

            case 4:
                return getFourthInningsBowlingTeamName();

            default:
                throw new IllegalArgumentException("Specified innings " + innings + " is invalid for this type of Match");
        }
    }

    /**
     * Always returns 1 for this class, overriding Match's type code.
     */
    @Override
    public int getMatchType()
    {
        return 1;
    }

    @Override
    public void dump()
    {
        // Logs Match's data first, then the later innings under the tag renroto.
        super.dump();

        int currentInnings = this.getCurrentInnings();

        // The innings blocks follow getCurrentInnings. At MATCHSTATUS_INNINGS_3 only the third
        // innings block is logged; at INNINGS_4 or OVER both are logged.
        if (currentInnings > 2)
        {
            Log.d("renroto", "--Third Innings:");
            Log.d("renroto", "----Score = " + this.thirdInningsScore);
            Log.d("renroto", "----Extras = " + this.thirdInningsExtras);
            Log.d("renroto", "----Wickets = " + this.thirdInningsWickets);
            Log.d("renroto", "----CompleteOvers = " + this.thirdInningsCompleteOvers);
            Log.d("renroto", "----CompleteBalls = " + this.thirdInningsCompleteBalls);
        }

        if (currentInnings > 3)
        {
            Log.d("renroto", "--Fourth Innings:");
            Log.d("renroto", "----Score = " + this.fourthInningsScore);
            Log.d("renroto", "----Extras = " + this.fourthInningsExtras);
            Log.d("renroto", "----Wickets = " + this.fourthInningsWickets);
            Log.d("renroto", "----CompleteOvers = " + this.fourthInningsCompleteOvers);
            Log.d("renroto", "----CompleteBalls = " + this.fourthInningsCompleteBalls);
        }
    }

    /**************************************** Match Builder ******************************/
    public static class Builder extends Match.Builder
    {
        /**
         * Assigns a new TestMatch to mMatch after super(), so every setter below can cast mMatch
         * to TestMatch.
         */
        public Builder()
        {
            super();

            super.mMatch = new TestMatch();
        }

        /**
         * Builder setters write fields directly and return this for chaining. Unlike the TestMatch
         * instance setters, they do not set syncDirty.
         */
        public TestMatch.Builder setRound1BattingTeamId(long round1BattingTeamId)
        {
            ((TestMatch) super.mMatch).round1BattingTeamId = round1BattingTeamId;

            return this;
        }

        public TestMatch.Builder setRound1BattingTeamServerId(long round1BattingTeamServerId)
        {
            ((TestMatch) super.mMatch).round1BattingTeamServerId = round1BattingTeamServerId;

            return this;
        }

        public TestMatch.Builder setRound2BattingTeamId(long round2BattingTeamId)
        {
            ((TestMatch) super.mMatch).round2BattingTeamId = round2BattingTeamId;

            return this;
        }

        public TestMatch.Builder setRound2BattingTeamServerId(long round2BattingTeamServerId)
        {
            ((TestMatch) super.mMatch).round2BattingTeamServerId = round2BattingTeamServerId;

            return this;
        }

        /**
         * Innings 3 counters are stored as given, with no range checks.
         */
        public TestMatch.Builder setThirdInningsScore(int thirdInningsScore)
        {
            ((TestMatch) super.mMatch).thirdInningsScore = thirdInningsScore;

            return this;
        }

        public TestMatch.Builder setThirdInningsWickets(int thirdInningsWickets)
        {
            ((TestMatch) super.mMatch).thirdInningsWickets = thirdInningsWickets;

            return this;
        }

        public TestMatch.Builder setThirdInningsCompleteOvers(int thirdInningsCompleteOvers)
        {
            ((TestMatch) super.mMatch).thirdInningsCompleteOvers = thirdInningsCompleteOvers;

            return this;
        }

        public TestMatch.Builder setThirdInningsCompleteBalls(int thirdInningsCompleteBalls)
        {
            ((TestMatch) super.mMatch).thirdInningsCompleteBalls = thirdInningsCompleteBalls;

            return this;
        }

        public TestMatch.Builder setThirdInningsExtras(int thirdInningsExtras)
        {
            ((TestMatch) super.mMatch).thirdInningsExtras = thirdInningsExtras;

            return this;
        }

        /**
         * Innings 4 counters are stored as given, with no range checks.
         */
        public TestMatch.Builder setFourthInningsScore(int fourthInningsScore)
        {
            ((TestMatch) super.mMatch).fourthInningsScore = fourthInningsScore;

            return this;
        }

        public TestMatch.Builder setFourthInningsWickets(int fourthInningsWickets)
        {
            ((TestMatch) super.mMatch).fourthInningsWickets = fourthInningsWickets;

            return this;
        }

        public TestMatch.Builder setFourthInningsCompleteOvers(int fourthInningsCompleteOvers)
        {
            ((TestMatch) super.mMatch).fourthInningsCompleteOvers = fourthInningsCompleteOvers;

            return this;
        }

        public TestMatch.Builder setFourthInningsCompleteBalls(int fourthInningsCompleteBalls)
        {
            ((TestMatch) super.mMatch).fourthInningsCompleteBalls = fourthInningsCompleteBalls;

            return this;
        }

        public TestMatch.Builder setFourthInningsExtras(int fourthInningsExtras)
        {
            ((TestMatch) super.mMatch).fourthInningsExtras = fourthInningsExtras;

            return this;
        }

        /**
         * Replaces the REASON_UNKNOWN default that the field starts with.
         */
        public TestMatch.Builder setInnings3CompleteReason(InningsCompleteReason reason)
        {
            ((TestMatch) super.mMatch).innings3CompleteReason = reason;

            return this;
        }

        public TestMatch.Builder setInnings4CompleteReason(InningsCompleteReason reason)
        {
            ((TestMatch) super.mMatch).innings4CompleteReason = reason;

            return this;
        }

        /**
         * Returns the same instance the builder has been filling, not a copy, so setters called
         * after build still change the returned match.
         */
        public TestMatch build()
        {
            return (TestMatch) super.mMatch;
        }
    }
}
