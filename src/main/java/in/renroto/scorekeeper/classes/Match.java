/*
 * Holds the record of one two-innings cricket match between team A and team B. It keeps server
 * identifiers, each innings' score, wickets, extras, complete overs and balls, toss and result
 * codes, a sync-dirty marker and a bitset of meta flags. A match is built field by field through
 * the nested Builder, copied from another match with updateFrom, or rebuilt from a Parcel through
 * CREATOR; writeToParcel and the Parcel constructor must move fields in exactly the same order.
 * Many setters also set syncDirty to 1. Team-relative queries, such as batting team or team A's
 * score, are worked out from the toss winner and the winner's choice, and getBattingTeam and
 * getBowlingTeam also look at the status.
 */
package in.renroto.scorekeeper.classes;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.util.SparseIntArray;

import in.renroto.scorekeeper.enums.InningsCompleteReason;
import in.renroto.scorekeeper.enums.MatchResult;
import in.renroto.scorekeeper.enums.MatchStatus;

import java.util.Comparator;
import java.util.List;

/**
 * Parcelable so a match can be put into a Parcel; the playing-player lists and rules are not among
 * the fields written there.
 */
public class Match implements Parcelable {
	/**
	 * Log tag used by fieldDump and dump for every debug line.
	 */
	protected static final String TAG = "renroto";
	/**
	 * Compared by equals together with getMatchType; serverId and the other server ids below start
	 * at -1 until something assigns them.
	 */
	protected long id;
	protected long serverId = -1;
	/**
	 * The Team object and the separate name field can both be set: setTeamA and Builder.setTeamA
	 * copy the team's name into teamAName, and writeToParcel and updateFrom prefer the Team's own
	 * name when a Team is present.
	 */
	protected Team teamA;
	protected String teamAName;
	protected long teamAServerId = -1;
	protected long teamAOwnerServerId = -1;
	protected long teamACaptainServerId = -1;
	protected Team teamB;
	protected String teamBName;
	protected long teamBServerId = -1;
	protected long teamBOwnerServerId = -1;
	protected long teamBCaptainServerId = -1;
	protected long tournamentOrganizerServerId = -1;
	/**
	 * Per-innings counters; CompleteBalls counts balls in the over still in progress, because
	 * incrementing the complete-over count resets it to 0.
	 */
	protected int firstInningsScore=0;
	protected int firstInningsWickets=0;
	protected int firstInningsCompleteOvers=0;
	protected int firstInningsCompleteBalls=0;
	protected int firstInningsExtras=0;
	protected int secondInningsScore=0;
	protected int secondInningsWickets=0;
	protected int secondInningsCompleteOvers=0;
	protected int secondInningsCompleteBalls=0;
	protected int secondInningsExtras=0;
	/**
	 * Read by getCurrentInnings, getBattingTeam and getBowlingTeam to decide which innings is
	 * being played.
	 */
	protected MatchStatus status=MatchStatus.MATCHSTATUS_UNPLAYED;
	protected long startTime;
	protected int noOfOvers;
	protected String groundName;
	/**
	 * Holds one of the TOSSWIN_ codes below; 0 means no toss recorded yet, and every team-relative
	 * getter then returns null or 0.
	 */
	protected int tossWonBy = 0;
	public static final int TOSSWIN_TEAM_NONE = 0;
	public static final int TOSSWIN_TEAM_A = 1;
	public static final int TOSSWIN_TEAM_B = 2;
	/**
	 * Holds one of the CHOSETO_ codes below; together with tossWonBy it fixes which team bats
	 * first.
	 */
	protected int tossWinTeamChoseTo = 0;
	public static final int CHOSETO_NONE = 0;
	public static final int CHOSETO_BAT = 1;
	public static final int CHOSETO_BOWL = 2;
	/**
	 * matchResult and matchWonBy are kept in step by setMatchWonBy and setMatchResult, but the
	 * Builder, updateFrom and the Parcel constructor assign each one on its own.
	 */
	protected MatchResult matchResult = MatchResult.MATCHRESULT_UNKNOWN;
	protected int matchWonBy = 0;
	public static final int WONBY_NONE = 0;
	public static final int WONBY_TEAM_A = 1;
	public static final int WONBY_TEAM_B = 2;
	/**
	 * Starts at 1, so a freshly made match reads as dirty until setSyncDirty or
	 * Builder.setSyncDirty changes it.
	 */
	protected int syncDirty=1;
	/**
	 * An int rather than a boolean; toString prints the "MOCK " prefix only when it equals 1.
	 */
	protected int isMock = 0;
	protected boolean startedLocally = false;
	protected boolean isFollow = false;
	protected long tournamentServerId = -1;
	protected int roundId = 1; // Default to 1 (1st Round)
	protected String locationCity;
	protected String locationState;
	protected String locationCountry;
	/**
	 * Bitset of the MATCH_META_FLAG_ constants, which are separate single bits (1, 16, 256, 4096),
	 * so several can be held at once and changed one by one with setMetaFlag and unsetMetaFlag.
	 */
	protected int metaFlags = 0;
	public static final int MATCH_META_FLAG_TOSS_CHANGE_SYNCED = 1;
	public static final int MATCH_META_FLAG_META_DATA_CHANGED = (1 << 4);
	public static final int MATCH_META_FLAG_THIRD_BATTING_TEAM_ID_SAVED = (1 << 8);
	public static final int MATCH_META_FLAG_MATCH_OFFICIALS_CHANGED = (1 << 12);
	protected long primaryScorerServerId = -1;
	protected long secondaryScorerServerId = -1;
	protected long lastUpdated;
	/**
	 * Neither written to the Parcel nor copied by updateFrom, so a match made by either path has
	 * null lists until they are set again.
	 */
	private List<Player> teamAPlayingPlayers;
	private List<Player> teamBPlayingPlayers;
	/**
	 * Each constructor creates an empty array here; it is not parcelled or copied by updateFrom.
	 */
	private SparseIntArray rules;
	/**
	 * Written to and read from the Parcel last, after lastUpdated.
	 */
	private InningsCompleteReason innings1CompleteReason = InningsCompleteReason.REASON_UNKNOWN;
	private InningsCompleteReason innings2CompleteReason = InningsCompleteReason.REASON_UNKNOWN;
	
	/**
	 * Copy constructor: makes a fresh empty rules array, then takes every other parcelled field
	 * from the given match through updateFrom; a null argument fails inside updateFrom.
	 */
	public Match(Match anotherMatch) {
		rules = new SparseIntArray();
		updateFrom(anotherMatch);
	}
	
	/**
	 * Used by the Builder; gives a match with zero scores, wickets, overs and balls, status
	 * unplayed, start time 0 and 0 overs.
	 */
	protected Match() {
		rules = new SparseIntArray();
		// time initializers
		startTime = 0;
		noOfOvers = 0;
		
		// status initializers
		status = MatchStatus.MATCHSTATUS_UNPLAYED;
		
		// initialize scores
		firstInningsScore = 0;
		secondInningsScore = 0;	
		firstInningsExtras = 0;
		secondInningsExtras = 0;
		
		// initialize wickets
		firstInningsWickets = 0;
		secondInningsWickets = 0;
		
		// initialize overs
		firstInningsCompleteOvers = 0;
		secondInningsCompleteOvers = 0;
		
		firstInningsCompleteBalls = 0;
		firstInningsCompleteOvers = 0;
	}
	
	
	/**
	 * Writes straight into a single Match; none of its setters touch syncDirty, which keeps its
	 * initial 1 unless setSyncDirty is called.
	 */
	public static class Builder {
		Match mMatch;
		
		public Builder() {
			mMatch = new Match();
		}
		
		public Builder setId(long inputId) {
			mMatch.id = inputId;
			return this;
		}
		
		public Builder setServerid(long serverid) {
			mMatch.serverId = serverid;
			return this;
		}
		
		/**
		 * A null team leaves teamAName untouched. When both this and setTeamAName are used,
		 * whichever is called last decides the name.
		 */
		public Builder setTeamA(Team teamA) {
			mMatch.teamA = teamA;
			if (teamA != null) mMatch.teamAName = teamA.getTeamName();
			return this;
		}
		
		
		public Builder setTeamAName(String name) {
			mMatch.teamAName = name;
			return this;
		}
		
		public Builder setTeamAServerId(long serverId) {
			mMatch.teamAServerId = serverId;
			return this;
		}
		
		public Builder setTeamAOwnerServerId(long id) {
			mMatch.teamAOwnerServerId = id;
			return this;
		}
		
		public Builder setTeamACaptainServerId(long id) {
			mMatch.teamACaptainServerId = id;
			return this;
		}
		
		/**
		 * Same rule as setTeamA: the name is copied only from a non-null team, and a later
		 * setTeamBName call overrides it.
		 */
		public Builder setTeamB(Team teamB) {
			mMatch.teamB = teamB;
			if (teamB != null) mMatch.teamBName = teamB.getTeamName();
			return this;
		}
		public Builder setTeamBName(String name) {
			mMatch.teamBName = name;
			return this;
		}
		
		public Builder setTeamBServerId(long serverId) {
			mMatch.teamBServerId = serverId;
			return this;
		}
		
		public Builder setTeamBOwnerServerId(long id) {
			mMatch.teamBOwnerServerId = id;
			return this;
		}
		
		public Builder setTeamBCaptainServerId(long id) {
			mMatch.teamBCaptainServerId = id;
			return this;
		}
		
		public Builder setTournamentOrganizerServerId(long id) {
			mMatch.tournamentOrganizerServerId = id;
			return this;
		}
		
		public Builder setGroundName(String inputGroundName) {
			mMatch.groundName = inputGroundName;
			return this;
		}
		
		public Builder setStartTime(long inputStartTime) {
			mMatch.startTime = inputStartTime;
			return this;
		}
		
		public Builder setNoOfOvers(int inputNoOfOvers) {
			mMatch.noOfOvers = inputNoOfOvers;
			return this;
		}
		
		public Builder setMatchStatus(MatchStatus matchStatus) {
			mMatch.status = matchStatus;
			return this;
		}
		
		/**
		 * Takes one of the TOSSWIN_ codes; stored as given, without a range check.
		 */
		public Builder setTossWin(int inputTossWon) {
			mMatch.tossWonBy = inputTossWon;
			return this;
		}
				
		public Builder setTossWinTeamChoseTo(int inputTossWinTeamChoseTo) {
			mMatch.tossWinTeamChoseTo = inputTossWinTeamChoseTo;
			return this;
		}
		
		/**
		 * Unlike Match.setMatchWonBy, this stores only the code and does not derive matchResult or
		 * change the status.
		 */
		public Builder setMatchWonBy(int matchWonBy) {
			mMatch.matchWonBy = matchWonBy;
			return this;
		}
		
		/**
		 * Unlike Match.setMatchResult, this stores only the result, leaving matchWonBy and status
		 * as they are.
		 */
		public Builder setMatchResult(MatchResult result) {
			mMatch.matchResult = result;
			return this;
		}
		
		public Builder setFirstInningsScore(int firstInningsScore) {
			mMatch.firstInningsScore = firstInningsScore;
			return this;
		}
		
		public Builder setSecondInningsScore(int secondInningsScore) {
			mMatch.secondInningsScore = secondInningsScore;
			return this;
		}
		
		public Builder setFirstInningsExtras(int firstInningsExtras) {
			mMatch.firstInningsExtras = firstInningsExtras;
			return this;
		}
		
		public Builder setSecondInningsExtras(int secondInningsExtras) {
			mMatch.secondInningsExtras = secondInningsExtras;
			return this;
		}
		
		public Builder setFirstInningsWickets(int firstInningsWickets) {
			mMatch.firstInningsWickets = firstInningsWickets;
			return this;
		}
		
		public Builder setSecondInningsWickets(int secondInningsWickets) {
			mMatch.secondInningsWickets = secondInningsWickets;
			return this;
		}
		
		public Builder setFirstInningsCompleteOvers(int firstInningsCompleteOvers) {
			mMatch.firstInningsCompleteOvers = firstInningsCompleteOvers;
			return this;
		}
		
		public Builder setSecondInningsCompleteOvers(int secondInningsCompleteOvers) {
			mMatch.secondInningsCompleteOvers = secondInningsCompleteOvers;
			return this;
		}
		
		public Builder setFirstInningsCompleteBalls(int firstInningsCompleteBalls) {
			mMatch.firstInningsCompleteBalls = firstInningsCompleteBalls;
			return this;
		}
		
		public Builder setSecondInningsCompleteBalls(int secondInningsCompleteBalls) {
			mMatch.secondInningsCompleteBalls = secondInningsCompleteBalls;
			return this;
		}
		
		public Builder setSyncDirty(int syncDirty) {
			mMatch.syncDirty = syncDirty;
			return this;
		}
		
		public Builder setIsMock(int isMock) {
			mMatch.isMock = isMock;
			return this;
		}
		
		public Builder setStartedLocally(boolean startedLocally) {
			mMatch.startedLocally = startedLocally;
			return this;
		}
		
		public Builder setIsFollow(boolean isFollow) {
			mMatch.isFollow = isFollow;
			return this;
		}
		
		public Builder setTournamentServerId(long tournamentId) {
			mMatch.tournamentServerId = tournamentId;
			return this;
		}
		
		public Builder setTournamentRound(int round) {
			mMatch.roundId = round;
			return this;
		}
		
		/**
		 * Sets the city field; state and country have their own setters.
		 */
		public Builder setLocation(String city) {
			mMatch.locationCity = city;
			return this;
		}
		
		public Builder setLocationState(String state) {
			mMatch.locationState = state;
			return this;
		}
		
		public Builder setLocationCountry(String country) {
			mMatch.locationCountry = country;
			return this;
		}
		
		/**
		 * Sets or clears only the toss bit and keeps the other meta bits.
		 */
		public Builder setTossInfoSaved(boolean saved) {
			if (saved) {
				mMatch.setMetaFlag(Match.MATCH_META_FLAG_TOSS_CHANGE_SYNCED);
			}
			else {
				mMatch.unsetMetaFlag(Match.MATCH_META_FLAG_TOSS_CHANGE_SYNCED);
			}
			return this;
		}
		
		public Builder setMetaDataChanged(boolean changed) {
			if (changed) {
				mMatch.setMetaFlag(Match.MATCH_META_FLAG_META_DATA_CHANGED);
			}
			else {
				mMatch.unsetMetaFlag(Match.MATCH_META_FLAG_META_DATA_CHANGED);
			}
			return this;
		}
		
		/**
		 * Replaces the whole bitset, so calling it after setTossInfoSaved or setMetaDataChanged
		 * discards the bits those calls set; call it first when mixing them.
		 */
		public Builder setMetaFlags(int flags) {
			mMatch.metaFlags = flags;
			return this;
		}
		
		public Builder setPrimaryScorerServerId(long id) {
			mMatch.primaryScorerServerId = id;
			return this;
		}
		
		public Builder setSecondaryScorerServerId(long id) { 
			mMatch.secondaryScorerServerId = id;
			return this;
		}
		
		public Builder setLastUpdated(long updatedAt) {
			mMatch.lastUpdated = updatedAt;
			return this;
		}
		
		public Builder setInnings1CompleteReason(InningsCompleteReason reason) {
			mMatch.innings1CompleteReason = reason;
			return this;
		}
		
		public Builder setInnings2CompleteReason(InningsCompleteReason reason) {
			mMatch.innings2CompleteReason = reason;
			return this;
		}
		
		/**
		 * Returns the very instance the builder has been filling, so further builder calls made
		 * after build still change that match.
		 */
		public Match build() {
			return mMatch;
		}
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them; a field added to one method
	 * must be added at the same spot in the other, or every later value is read into the wrong
	 * field.
	 */
	protected Match(Parcel p) {
		rules = new SparseIntArray();
		id = p.readLong();
		serverId = p.readLong();
		// Team is read with its own class loader; a null written by writeParcelable comes back as
		// null.
		teamA = p.readParcelable(Team.class.getClassLoader());
		this.teamAName = p.readString();
		this.teamAServerId = p.readLong();
		this.teamAOwnerServerId = p.readLong();
		this.teamACaptainServerId = p.readLong();
		teamB = p.readParcelable(Team.class.getClassLoader());
		this.teamBName = p.readString();
		this.teamBServerId = p.readLong();
		this.teamBOwnerServerId = p.readLong();
		this.teamBCaptainServerId = p.readLong();
		this.tournamentOrganizerServerId = p.readLong();
		firstInningsScore = p.readInt();
		secondInningsScore = p.readInt();
		firstInningsExtras = p.readInt();
		secondInningsExtras = p.readInt();
		firstInningsWickets = p.readInt();
		secondInningsWickets = p.readInt();
		firstInningsCompleteOvers = p.readInt();
		secondInningsCompleteOvers = p.readInt();
		firstInningsCompleteBalls = p.readInt();
		secondInningsCompleteBalls = p.readInt();
		groundName = p.readString();
		startTime = p.readLong();
		noOfOvers = p.readInt();
		// Status and result travel as ints and are turned back into enums through their fromInt
		// helpers.
		status = MatchStatus.fromInt(p.readInt());
		tossWonBy = p.readInt();
		tossWinTeamChoseTo = p.readInt();
		matchWonBy = p.readInt();
		matchResult = MatchResult.fromInt(p.readInt());
		syncDirty = p.readInt();
		isMock = p.readInt();
		// Booleans travel as ints: 1 reads as true and any other value reads as false.
		startedLocally = (p.readInt() == 1 ? true : false);
		isFollow = (p.readInt() == 1 ? true : false);
		tournamentServerId = p.readLong();
		roundId = p.readInt();
		locationCity = p.readString();
		locationState = p.readString();
		locationCountry = p.readString();
		metaFlags = p.readInt();
		primaryScorerServerId = p.readLong();
		secondaryScorerServerId = p.readLong();
		lastUpdated = p.readLong();
		
		innings1CompleteReason = InningsCompleteReason.fromInt(p.readInt());
		innings2CompleteReason = InningsCompleteReason.fromInt(p.readInt());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Field order here defines the Parcel layout that the Parcel constructor reads back.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeLong(serverId);
		dest.writeParcelable(teamA, 0);
		// When a Team is present its current name is written instead of teamAName, so the name
		// read back follows the Team object.
		dest.writeString((teamA == null) ? teamAName : teamA.getTeamName());
		dest.writeLong(teamAServerId);
		dest.writeLong(teamAOwnerServerId);
		dest.writeLong(teamACaptainServerId);
		dest.writeParcelable(teamB, 0);
		// Same choice for team B: the Team's own name wins over teamBName when the Team is
		// non-null.
		dest.writeString((teamB == null) ? teamBName : teamB.getTeamName());
		dest.writeLong(teamBServerId);
		dest.writeLong(teamBOwnerServerId);
		dest.writeLong(teamBCaptainServerId);
		dest.writeLong(tournamentOrganizerServerId);
		dest.writeInt(firstInningsScore);
		dest.writeInt(secondInningsScore);
		dest.writeInt(firstInningsExtras);
		dest.writeInt(secondInningsExtras);
		dest.writeInt(firstInningsWickets);
		dest.writeInt(secondInningsWickets);
		dest.writeInt(firstInningsCompleteOvers);
		dest.writeInt(secondInningsCompleteOvers);
		dest.writeInt(firstInningsCompleteBalls);
		dest.writeInt(secondInningsCompleteBalls);
		dest.writeString(groundName);
		dest.writeLong(startTime);
		dest.writeInt(noOfOvers);
		dest.writeInt(MatchStatus.toInt(status));
		dest.writeInt(tossWonBy);
		dest.writeInt(tossWinTeamChoseTo);
		dest.writeInt(matchWonBy);
		dest.writeInt(MatchResult.toInt(matchResult));
		dest.writeInt(syncDirty);
		dest.writeInt(isMock);
		dest.writeInt((startedLocally ? 1 : 0));
		dest.writeInt((isFollow ? 1 : 0));
		dest.writeLong(tournamentServerId);
		dest.writeInt(roundId);
		dest.writeString(locationCity);
		dest.writeString(locationState);
		dest.writeString(locationCountry);
		dest.writeInt(metaFlags);
		dest.writeLong(primaryScorerServerId);
		dest.writeLong(secondaryScorerServerId);
		dest.writeLong(lastUpdated);
		
		dest.writeInt(innings1CompleteReason.toInt());
		dest.writeInt(innings2CompleteReason.toInt());
	}
	
	/**
	 * Overwrites this match with the source's values, including syncDirty and metaFlags; rules and
	 * the playing-player lists are left as they are.
	 */
	public void updateFrom(Match newMatch) {
		id = newMatch.id;
		serverId = newMatch.serverId;
		// The team is copied through Team's copy constructor only when the source has one; a null
		// source team leaves this match's current teamA in place.
		if (newMatch.teamA != null) teamA = new Team(newMatch.teamA);
		// The name comes from whichever Team this match now holds. Example: this match holds team
		// X and the source has a null team named "Y"; teamA stays X and teamAName becomes X's
		// name, not "Y".
		this.teamAName = (teamA == null) ? newMatch.teamAName : teamA.getTeamName();
		this.teamAServerId = newMatch.teamAServerId;
		this.teamAOwnerServerId = newMatch.teamAOwnerServerId;
		this.teamACaptainServerId = newMatch.teamACaptainServerId;
		// Same rule for team B as for team A just above.
		if (newMatch.teamB != null) teamB = new Team(newMatch.teamB);
		this.teamBName = (teamB == null) ? newMatch.teamBName : teamB.getTeamName();
		this.teamBServerId = newMatch.teamBServerId;
		this.teamBOwnerServerId = newMatch.teamBOwnerServerId;
		this.teamBCaptainServerId = newMatch.teamBCaptainServerId;
		this.tournamentOrganizerServerId = newMatch.tournamentOrganizerServerId;
		this.firstInningsScore = newMatch.firstInningsScore;
		this.secondInningsScore = newMatch.secondInningsScore;
		this.firstInningsExtras = newMatch.firstInningsExtras;
		this.secondInningsExtras = newMatch.secondInningsExtras;
		this.firstInningsWickets = newMatch.firstInningsWickets;
		this.secondInningsWickets = newMatch.secondInningsWickets;
		this.firstInningsCompleteOvers = newMatch.firstInningsCompleteOvers;
		this.secondInningsCompleteOvers = newMatch.secondInningsCompleteOvers;
		this.firstInningsCompleteBalls = newMatch.firstInningsCompleteBalls;
		this.secondInningsCompleteBalls = newMatch.secondInningsCompleteBalls;
		this.groundName = newMatch.groundName;
		this.startTime = newMatch.startTime;
		this.noOfOvers = newMatch.noOfOvers;
		this.status = newMatch.status;
		this.tossWonBy = newMatch.tossWonBy;
		this.tossWinTeamChoseTo = newMatch.tossWinTeamChoseTo;
		this.matchWonBy = newMatch.matchWonBy;
		this.matchResult = newMatch.matchResult;
		this.syncDirty = newMatch.syncDirty;
		this.isMock = newMatch.isMock;
		this.startedLocally = newMatch.startedLocally;
		this.isFollow = newMatch.isFollow;
		this.tournamentServerId = newMatch.tournamentServerId;
		this.roundId = newMatch.roundId;
		this.locationCity = newMatch.locationCity;
		this.locationState = newMatch.locationState;
		this.locationCountry = newMatch.locationCountry;
		this.metaFlags = newMatch.metaFlags;
		this.primaryScorerServerId = newMatch.primaryScorerServerId;
		this.secondaryScorerServerId = newMatch.secondaryScorerServerId;
		this.lastUpdated = newMatch.lastUpdated;
		this.innings1CompleteReason = newMatch.innings1CompleteReason;
		this.innings2CompleteReason = newMatch.innings2CompleteReason;
	}
	
	/**
	 * Returns 0 here; toString labels 0 as "ODI" and anything else as "TEST", and equals only
	 * matches two matches that report the same type.
	 */
	public int getMatchType() {
		return 0;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public long getId() {
		return id;
	}
	
	
	public void setServerId(long serverId) {
		this.serverId = serverId;
	}
	
	public long getServerId() {
		return serverId;
	}
	/**
	 * Reads the name from the argument at once, so a null team throws NullPointerException; marks
	 * the match dirty.
	 */
	public void setTeamA(Team teamA) {
		this.teamA = teamA;
		this.teamAName = teamA.getTeamName();
		syncDirty = 1;
	}
	
	public Team getTeamA() {
		return teamA;
	}
	
	
	public void setTeamAName(String teamAName) {
		this.teamAName = teamAName;
		syncDirty = 1;
	}
	
	public String getTeamAName() {
		return teamAName;
	}
	
	public void setTeamAServerId(long teamAServerId) {
		this.teamAServerId = teamAServerId;
		syncDirty = 1;
	}
	
	public long getTeamAServerId() {
		return teamAServerId;
	}
	
	public void setTeamAOwnerServerId(long id) {
		this.teamAOwnerServerId = id;
		syncDirty = 1;
	}
	
	public long getTeamAOwnerServerId() {
		return teamAOwnerServerId;
	}

	public void setTeamACaptainServerId(long captainId) {
		this.teamACaptainServerId = captainId;
		syncDirty = 1;
	}

	public long getTeamACaptainServerId() {
		return teamACaptainServerId;
	}
	
	/**
	 * As setTeamA: a null team throws NullPointerException when its name is read.
	 */
	public void setTeamB(Team teamB) {
		this.teamB = teamB;
		this.teamBName = teamB.getTeamName();
		syncDirty = 1;
	}
	
	public Team getTeamB() {
		return teamB;
	}
	
	
	public void setTeamBName(String teamBName) {
		this.teamBName = teamBName;
		syncDirty = 1;
	}
	
	public String getTeamBName() {
		return teamBName;
	}
	
	public void setTeamBServerId(long teamBServerId) {
		this.teamBServerId = teamBServerId;
		syncDirty = 1;
	}
	
	public long getTeamBServerId() {
		return teamBServerId;
	}

	
	public void setTeamBOwnerServerId(long id) {
		this.teamBOwnerServerId = id;
		syncDirty = 1;
	}
	
	public long getTeamBOwnerServerId() {
		return teamBOwnerServerId;
	}
	
	public void setTeamBCaptainServerId(long captainId) {
		this.teamBCaptainServerId = captainId;
		syncDirty = 1;
	}
	
	public long getTeamBCaptainServerId() {
		return teamBCaptainServerId;
	}
	

	public void setTournamentOrganizerServerId(long id) {
		this.tournamentOrganizerServerId = id;
		syncDirty = 1;
	}
	
	public long getTournamentOrganizerServerId() {
		return tournamentOrganizerServerId;
	}
	
	public void setGroundName(String groundName) {
		this.groundName = groundName;
		syncDirty = 1;
	}
	
	public String getGroundName() {
		return groundName;
	}
	
	public void setStartTime(long startTime) {
		this.startTime = startTime;
		syncDirty = 1;
	}
	
	public long getStartTime() {
		return startTime;
	}
	
	public void setNoOfOvers(int noOfOvers) {
		this.noOfOvers = noOfOvers;
		syncDirty = 1;
	}
	
	public int getNoOfOvers() {
		return noOfOvers;
	}
	
	public void setMatchStatus(MatchStatus status) {
		this.status = status;
		syncDirty = 1;
	}
	
	public MatchStatus getMatchStatus() {
		return status;
	}
	
	public void setTossWonBy(int winTeam) {
		tossWonBy = winTeam;
		syncDirty = 1;
	}
	
	public int getTossWonBy() {
		return tossWonBy;
	}
	
	/**
	 * Only the team that won the Toss can choose what to do: Bat or Bowl.
	 * @param choice
	 */
	public void setTossWinTeamChoseTo(int choice) {
		tossWinTeamChoseTo = choice;
		syncDirty = 1;
	}
	
	public int getTossWinTeamChoseTo() {
		return tossWinTeamChoseTo;
	}
	
	/**
	 * Codes 1 and 2 also set matchResult to the matching team win; any other code leaves
	 * matchResult as it was. Either way the match is marked over and dirty.
	 */
	public void setMatchWonBy(int winTeam) {
		matchWonBy = winTeam;
		if (matchWonBy == WONBY_TEAM_A) {
			matchResult = MatchResult.MATCHRESULT_TEAM_A_WIN;
		}
		else if (matchWonBy == WONBY_TEAM_B) {
			matchResult = MatchResult.MATCHRESULT_TEAM_B_WIN;
		}
		status = MatchStatus.MATCHSTATUS_OVER;
		syncDirty = 1;
	}
	
	public int getMatchWonBy() {
		return matchWonBy;
	}
	
	/**
	 * The two team-win results also set matchWonBy; any other result leaves matchWonBy unchanged.
	 * The status still becomes over, even for an unknown result.
	 */
	public void setMatchResult(MatchResult result) {
		matchResult = result;
		if (matchResult == MatchResult.MATCHRESULT_TEAM_A_WIN) {
			matchWonBy = WONBY_TEAM_A;
		}
		else if (matchResult == MatchResult.MATCHRESULT_TEAM_B_WIN) {
			matchWonBy = WONBY_TEAM_B;
		}
		
		status = MatchStatus.MATCHSTATUS_OVER;
		syncDirty = 1;
	}
	
	public MatchResult getMatchResult() {
		return matchResult;
	}
	
	public void setFirstInningsScore(int inpFirstInningsScore) {
		firstInningsScore = inpFirstInningsScore;
		syncDirty = 1;
	}
	
	/**
	 * Adds to the running total and returns the new value, so 120 plus 4 returns 124; a negative
	 * argument lowers the score.
	 */
	public int addToFirstInningsScore(int additionalScore) {
		firstInningsScore += additionalScore;
		syncDirty = 1;
		return firstInningsScore;
	}
	
	public int getFirstInningsScore() {
		return firstInningsScore;
	}
	
	public void setSecondInningsScore(int inpSecondInningsScore) {
		secondInningsScore = inpSecondInningsScore;
		syncDirty = 1;
	}
	
	public int addToSecondInningsScore(int additionalScore) {
		secondInningsScore += additionalScore;
		syncDirty = 1;
		return secondInningsScore;
	}
	
	public int getSecondInningsScore() {
		return secondInningsScore;
	}
	
	/**
	 * Innings-indexed form for innings 1 and 2; any other number throws IllegalArgumentException.
	 * Unlike setFirstInningsScore, it leaves syncDirty unchanged.
	 */
	public void setScore(int innings, int score) {
		switch (innings) {
			case 1:
				firstInningsScore = score;
				break;
			case 2:
				secondInningsScore = score;
				break;
			default:
				throw new IllegalArgumentException("Specified innings "+innings+" is invalid for this type of Match");
		}
	}
	
	public void setFirstInningsExtras(int newExtras) {
		firstInningsExtras = newExtras;
		syncDirty = 1;
	}
	
	/**
	 * Returns the updated extras total, so 7 plus 1 returns 8.
	 */
	public int addToFirstInningsExtras(int additionalExtras) {
		firstInningsExtras += additionalExtras;
		syncDirty = 1;
		return firstInningsExtras;
	}
	
	public int getFirstInningsExtras() {
		return firstInningsExtras;
	}
	
	public void setSecondInningsExtras(int newExtras) {
		secondInningsExtras = newExtras;
		syncDirty = 1;
	}
	
	public int addToSecondInningsExtras(int additionalExtras) {
		secondInningsExtras += additionalExtras;
		syncDirty = 1;
		return secondInningsExtras;
	}
	
	public int getSecondInningsExtras() {
		return secondInningsExtras;
	}
	
	/**
	 * Like setScore: only innings 1 or 2 are accepted, and syncDirty is not touched.
	 */
	public void setExtras(int innings, int newExtras) {
		switch (innings) {
			case 1:
				firstInningsExtras = newExtras;
				break;
			case 2:
				secondInningsExtras = newExtras;
				break;	
			default:
				throw new IllegalArgumentException("Specified innings "+innings+" is invalid for this type of Match");
		}
	}
	
	public void setFirstInningsWickets(int newWicketCount) {
		firstInningsWickets = newWicketCount;
		syncDirty = 1;
	}
	
	public void incrementFirstInningsWicketFall() {
		firstInningsWickets++;
		syncDirty = 1;
	}
	
	/**
	 * Undoes a recorded wicket with no floor at zero: from 0 it yields -1.
	 */
	public void decrementFirstInningsWicketFall() {
		firstInningsWickets--;
		syncDirty = 1;
	}
	
	public int getFirstInningsWickets() {
		return firstInningsWickets;
	}
	
	public void setSecondInningsWickets(int newWicketCount) {
		secondInningsWickets = newWicketCount;
		syncDirty = 1;
	}
	
	public void incrementSecondInningsWicketFall() {
		secondInningsWickets++;
		syncDirty = 1;
	}
	
	public void decrementSecondInningsWicketFall() {
		secondInningsWickets--;
		syncDirty = 1;
	}
	
	public int getSecondInningsWickets() {
		return secondInningsWickets;
	}
	
	/**
	 * Accepts innings 1 or 2 only and leaves syncDirty as it is.
	 */
	public void setWickets(int innings, int newWicketCount) {
		switch (innings) {
			case 1:
				firstInningsWickets = newWicketCount;
				break;
			case 2:
				secondInningsWickets = newWicketCount;
				break;
			default:
				throw new IllegalArgumentException("Specified innings "+innings+" is invalid for this type of Match");
		}
	}
	
	public void setFirstInningsCompleteOvers(int first_innings_overs) {
		firstInningsCompleteOvers = first_innings_overs;
		syncDirty = 1;
	}
	
	public void setFirstInningsCompleteBalls(int first_innings_balls_in_this_over) {
		firstInningsCompleteBalls = first_innings_balls_in_this_over;
		syncDirty = 1;
	}
	
	/**
	 * Closes an over: with 4 overs and 5 balls it gives 5 overs and 0 balls. The ball counter
	 * never rolls over by itself, so the caller decides when an over is complete.
	 */
	public void incrementFirstInningsCompleteOvers() {
		firstInningsCompleteOvers++;
		firstInningsCompleteBalls = 0;	// reset the count of balls
		syncDirty = 1;
	}
	
	public void incrementFirstInningsBall() {
		firstInningsCompleteBalls++;
		syncDirty = 1;
	}
	
	/**
	 * Only the over count goes down; the ball count stays as it is, so callers restore it with
	 * setFirstInningsCompleteBalls when undoing past an over boundary.
	 */
	public void decrementFirstInningsOvers() {
		firstInningsCompleteOvers--;
		syncDirty = 1;
	}
	
	public void decrementFirstInningsBall() {
		firstInningsCompleteBalls--;
		syncDirty = 1;
	}
	
	public int getFirstInningsCompleteOvers() {
		return firstInningsCompleteOvers;
	}
	
	public int getFirstInningsCompleteBalls() {
		return firstInningsCompleteBalls;
	}
	
	
	public void setSecondInningsCompleteOvers(int second_innings_overs) {
		secondInningsCompleteOvers = second_innings_overs;
		syncDirty = 1;
	}
	
	public void setSecondInningsCompleteBalls(int second_innings_balls_in_this_over) {
		secondInningsCompleteBalls = second_innings_balls_in_this_over;
		syncDirty = 1;
	}
	
	/**
	 * Same over-closing step for the second innings: the ball count returns to 0.
	 */
	public void incrementSecondInningsCompleteOvers() {
		secondInningsCompleteOvers++;
		secondInningsCompleteBalls = 0;	// reset the count of balls
		syncDirty = 1;
	}
	
	public void incrementSecondInningsBall() {
		secondInningsCompleteBalls++;
		syncDirty = 1;
	}
	
	/**
	 * As in the first innings, the ball count is not restored here.
	 */
	public void decrementSecondInningsOvers() {
		secondInningsCompleteOvers--;
		syncDirty = 1;
	}
	
	public void decrementSecondInningsBall() {
		secondInningsCompleteBalls--;
		syncDirty = 1;
	}
	
	public int getSecondInningsCompleteOvers() {
		return secondInningsCompleteOvers;
	}
	
	public int getSecondInningsCompleteBalls() {
		return secondInningsCompleteBalls;
	}
	
	/**
	 * Innings-indexed setter for complete overs; it throws for anything but 1 or 2 and does not
	 * touch the ball count or syncDirty.
	 */
	public void setCompleteOvers(int innings, int overs) {
		switch (innings) {
			case 1:
				firstInningsCompleteOvers = overs;
				break;
			case 2:
				secondInningsCompleteOvers = overs;
				break;
			default:
				throw new IllegalArgumentException("Specified innings "+innings+" is invalid for this type of Match");
		}
	}
	
	/**
	 * Innings-indexed setter for the balls of the current over, with the same 1-or-2 rule and no
	 * syncDirty change.
	 */
	public void setCompleteBalls(int innings, int balls_in_this_over) {
		switch (innings) {
			case 1:
				firstInningsCompleteBalls = balls_in_this_over;
				break;
			case 2:
				secondInningsCompleteBalls = balls_in_this_over;
				break;
			default:
				throw new IllegalArgumentException("Specified innings "+innings+" is invalid for this type of Match");
		}
		
	}
	
	/**
	 * These reason setters do not mark the match dirty.
	 */
	public void setInnings1CompleteReason(InningsCompleteReason reason) {
		innings1CompleteReason = reason;
	}
	
	public InningsCompleteReason getInnings1CompleteReason() {
		return innings1CompleteReason;
	}
	
	public void setInnings2CompleteReason(InningsCompleteReason reason) {
		innings2CompleteReason = reason;
	}
	
	public InningsCompleteReason getInnings2CompleteReason() {
		return innings2CompleteReason;
	}
	
	/**
	 * return the batting team based on the toss result and the match status. Returns null before the toss.
	 */
	public Team getBattingTeam() {
		// Starts as null and stays null unless both the toss winner and the choice are recorded
		// and form a known pair.
		Team ret = null;
		// Without a toss winner or a choice, no batting order can be worked out, so null is
		// returned.
		if ( (tossWonBy == Match.TOSSWIN_TEAM_NONE) || (tossWinTeamChoseTo == Match.CHOSETO_NONE) ) {
			;
		}
		else {
			// Before play and during innings 1, the first-innings batting side is returned: team A
			// when A won and batted or B won and bowled.
			if (status == MatchStatus.MATCHSTATUS_UNPLAYED || status == MatchStatus.MATCHSTATUS_INNINGS_1) {
				if ( (tossWonBy == Match.TOSSWIN_TEAM_A && tossWinTeamChoseTo == Match.CHOSETO_BAT) || (tossWonBy == Match.TOSSWIN_TEAM_B && tossWinTeamChoseTo == Match.CHOSETO_BOWL) ) {
					ret = teamA;
				}
				else if ( (tossWonBy == Match.TOSSWIN_TEAM_A && tossWinTeamChoseTo == Match.CHOSETO_BOWL) || (tossWonBy == Match.TOSSWIN_TEAM_B && tossWinTeamChoseTo == Match.CHOSETO_BAT) ) {
					ret = teamB;
				}
			}
			else {
				if ( (tossWonBy == Match.TOSSWIN_TEAM_A && tossWinTeamChoseTo == Match.CHOSETO_BAT) || (tossWonBy == Match.TOSSWIN_TEAM_B && tossWinTeamChoseTo == Match.CHOSETO_BOWL) ) {
					ret = teamB;
				}
				else if ( (tossWonBy == Match.TOSSWIN_TEAM_A && tossWinTeamChoseTo == Match.CHOSETO_BOWL) || (tossWonBy == Match.TOSSWIN_TEAM_B && tossWinTeamChoseTo == Match.CHOSETO_BAT) ) {
					ret = teamA;
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * return the bowling team based on the toss result and the match status. Returns null before the toss.
	 */
	public Team getBowlingTeam() {
		// Mirror of getBattingTeam: the same status split, with the two teams swapped in each
		// branch.
		Team ret = null;
		if ( (tossWonBy == Match.TOSSWIN_TEAM_NONE) || (tossWinTeamChoseTo == Match.CHOSETO_NONE) ) {
			;
		}
		else {
			if (status == MatchStatus.MATCHSTATUS_UNPLAYED || status == MatchStatus.MATCHSTATUS_INNINGS_1) {
				if ( (tossWonBy == Match.TOSSWIN_TEAM_A && tossWinTeamChoseTo == Match.CHOSETO_BOWL) || (tossWonBy == Match.TOSSWIN_TEAM_B && tossWinTeamChoseTo == Match.CHOSETO_BAT) ) {
					ret = teamA;
				}
				else if ( (tossWonBy == Match.TOSSWIN_TEAM_A && tossWinTeamChoseTo == Match.CHOSETO_BAT) || (tossWonBy == Match.TOSSWIN_TEAM_B && tossWinTeamChoseTo == Match.CHOSETO_BOWL) ) {
					ret = teamB;
				}
			}
			else {
				if ( (tossWonBy == Match.TOSSWIN_TEAM_A && tossWinTeamChoseTo == Match.CHOSETO_BOWL) || (tossWonBy == Match.TOSSWIN_TEAM_B && tossWinTeamChoseTo == Match.CHOSETO_BAT) ) {
					ret = teamB;
				}
				else if ( (tossWonBy == Match.TOSSWIN_TEAM_A && tossWinTeamChoseTo == Match.CHOSETO_BAT) || (tossWonBy == Match.TOSSWIN_TEAM_B && tossWinTeamChoseTo == Match.CHOSETO_BOWL) ) {
					ret = teamA;
				}
			}
		}
		return ret;
	}
	
	public List<Player> getBattingTeamPlayingPlayers() {
		// Compares Team references. Before the toss getBattingTeam is null, so team B's list is
		// returned unless teamA is also null, in which case null equals null and team A's list
		// comes back.
		if (getBattingTeam() == getTeamA()) return teamAPlayingPlayers;
		else return teamBPlayingPlayers;
	}
	
	public List<Player> getBowlingTeamPlayingPlayers() {
		// The same reference rule applies: a null bowling team selects team B's list unless teamA
		// is null too.
		if (getBowlingTeam() == getTeamA()) return teamAPlayingPlayers;
		else return teamBPlayingPlayers;
	}
	
	/**
	 * return the first innings batting team based on the toss result. Returns null before the toss.
	 */
	
	public Team getFirstInningsBattingTeam() {
		Team ret = null;
		// Depends only on the toss, not on status, so it gives the same answer before, during and
		// after the match.
		if ( (tossWonBy == Match.TOSSWIN_TEAM_A && tossWinTeamChoseTo == Match.CHOSETO_BAT) || (tossWonBy == Match.TOSSWIN_TEAM_B && tossWinTeamChoseTo == Match.CHOSETO_BOWL) ) {
			ret = teamA;
		}
		else if ( (tossWonBy == Match.TOSSWIN_TEAM_A && tossWinTeamChoseTo == Match.CHOSETO_BOWL) || (tossWonBy == Match.TOSSWIN_TEAM_B && tossWinTeamChoseTo == Match.CHOSETO_BAT) ) {
			ret = teamB;
		}
		
		return ret;
	}
	
	/**
	 * Returns the name field itself, not a copy, which the bowling-name method below relies on
	 * when it compares with ==.
	 */
	public String getFirstInningsBattingTeamName() {
		String ret = null;
		if ( (tossWonBy == Match.TOSSWIN_TEAM_A && tossWinTeamChoseTo == Match.CHOSETO_BAT) || (tossWonBy == Match.TOSSWIN_TEAM_B && tossWinTeamChoseTo == Match.CHOSETO_BOWL) ) {
			ret = teamAName;
		}
		else if ( (tossWonBy == Match.TOSSWIN_TEAM_A && tossWinTeamChoseTo == Match.CHOSETO_BOWL) || (tossWonBy == Match.TOSSWIN_TEAM_B && tossWinTeamChoseTo == Match.CHOSETO_BAT) ) {
			ret = teamBName;
		}
		return ret;
	}
	
	/**
	 * return the first innings bowling team, i.e. the team that is not the first innings batting team.
	 */
	public Team getFirstInningsBowlingTeam() {
		Team ret = null;
		// Compares Team references. If the batting team is null because the toss is unrecorded and
		// teamA is also null, the first test passes and teamB is returned.
		if (getFirstInningsBattingTeam() == teamA) {
			ret = teamB;
		}
		else if (getFirstInningsBattingTeam() == teamB) {
			ret = teamA;
		}
		
		return ret;
	}
	
	public String getFirstInningsBowlingTeamName() {
		String ret = null;
		// The == test works because getFirstInningsBattingTeamName hands back one of the two name
		// fields as the same String object. Before the toss it returns null, so a null teamAName
		// would select teamBName here.
		if (getFirstInningsBattingTeamName() == teamAName) {
			ret = teamBName;
		}
		else if (getFirstInningsBattingTeamName() == teamBName) {
			ret = teamAName;
		}
		return ret;
	}
	
	
	/**
	 * return the second innings batting team, which is the first innings bowling team.
	 */
	public Team getSecondInningsBattingTeam() {
		// In a two-innings match the sides swap, so the second-innings batting team is the
		// first-innings bowling team.
		return getFirstInningsBowlingTeam();
	}
	
	public String getSecondInningsBattingTeamName() {
		return getFirstInningsBowlingTeamName();
	}
	
	/**
	 * return the second innings bowling team, which is the first innings batting team.
	 */
	public Team getSecondInningsBowlingTeam() {
		return getFirstInningsBattingTeam();
	}
	
	public String getSecondInningsBowlingTeamName() {
		return getFirstInningsBattingTeamName();
	}
	
	/**
	 * Apart from Builder.setSyncDirty, this is the only way to set the flag to a value other than
	 * 1; scoring setters always force it to 1.
	 */
	public void setSyncDirty(int flag) {
		syncDirty = flag;
	}
	
	public int getSyncDirty() {
		return syncDirty;
	}
	
	public void setIsMock(int flag) {
		isMock = flag;
	}
	
	public int getIsMock() {
		return isMock;
	}
	
	public void setIsStartedLocally(boolean flag) {
		startedLocally = flag;
	}
	
	public boolean getIsStartedLocally() {
		return startedLocally;
	}
	
	public void setIsFollow(boolean flag) {
		isFollow = flag;
	}
	
	public boolean getIsFollow() {
		return isFollow;
	}
	
	public void setTournamentServerId(long tournamentId) {
		this.tournamentServerId = tournamentId;
	}
	
	public long getTournamentServerId() {
		return tournamentServerId;
	}
	
	public void setTournamentRound(int roundId) {
		this.roundId = roundId;
	}
	
	public int getTournamentRound() {
		return roundId;
	}
	
	public void setLocationCity(String city) {
		locationCity = city;
	}
	
	public String getLocationCity() {
		return locationCity;
	}
	
	public void setLocationState(String state) {
		locationState = state;
	}
	
	public String getLocationState() {
		return locationState;
	}
	
	public void setLocationCountry(String country) {
		locationCountry = country;
	}
	
	public String getLocationCountry() {
		return locationCountry;
	}
	
	/**
	 * A set key-value pairs to represent the match rules.
	 */
	
	public void setRules(SparseIntArray rules) {
		// Stores the given array itself, so later changes made by the caller to it show through
		// getRules.
		this.rules = rules;
	}
	
	public SparseIntArray getRules() {
		return rules;
	}
	
	
	/**
	 * Sets or clears only the toss bit in metaFlags and keeps the other bits.
	 */
	public void setTossInfoSynced(boolean flag) {
		if (flag) setMetaFlag(MATCH_META_FLAG_TOSS_CHANGE_SYNCED);
		else unsetMetaFlag(MATCH_META_FLAG_TOSS_CHANGE_SYNCED);
	}
	
	public boolean isTossInfoSynced() {
		return isSetMetaFlag(MATCH_META_FLAG_TOSS_CHANGE_SYNCED);
	}
	
	
	public void setMetaDataChanged(boolean flag) {
		if (flag) setMetaFlag(MATCH_META_FLAG_META_DATA_CHANGED);
		else unsetMetaFlag(MATCH_META_FLAG_META_DATA_CHANGED);
	}
	
	public boolean hasMetaDataChanged() {
		return isSetMetaFlag(MATCH_META_FLAG_META_DATA_CHANGED);
	}

	
	public void setMatchOfficialsChanged(boolean flag) {
		if (flag) setMetaFlag(MATCH_META_FLAG_MATCH_OFFICIALS_CHANGED);
		else unsetMetaFlag(MATCH_META_FLAG_MATCH_OFFICIALS_CHANGED);
	}
	
	public boolean hasMatchOfficialsChanged() {
		return isSetMetaFlag(MATCH_META_FLAG_MATCH_OFFICIALS_CHANGED);
	}
	
	/**
	 * Instance forms delegate to the static helpers below, applied to this match's own metaFlags.
	 */
	public void setMetaFlag(int metaFlag) {
		metaFlags = setMetaFlag(metaFlags, metaFlag);
	}
	
	public void unsetMetaFlag(int metaFlag) {
		metaFlags = unsetMetaFlag(metaFlags, metaFlag);
	}
	
	public boolean isSetMetaFlag(int metaFlag) {
		return isSetMetaFlag(metaFlags, metaFlag);
	}
	
	/**
	 * True when any bit of metaFlag is set. Example: with flags 17 (1 | 16), testing 16 gives 16 >
	 * 0, true; testing 256 gives 0, false. The constants all sit below bit 31, so the result is
	 * never negative.
	 */
	public static boolean isSetMetaFlag(int metaFlags, int metaFlag) {
		return ((metaFlags & metaFlag) > 0);
	}
	
	/**
	 * Bitwise OR adds the bit and is idempotent: 1 with 256 gives 257, and adding 256 again still
	 * gives 257.
	 */
	public static int setMetaFlag(int metaFlags, int metaFlag) {
		metaFlags = metaFlags | metaFlag;
		return metaFlags;
	}
	
	/**
	 * Clears only the given bits: 257 with ~1 gives 256; clearing a bit that is not set leaves the
	 * value unchanged.
	 */
	public static int unsetMetaFlag(int metaFlags, int metaFlag) {
		metaFlags = metaFlags & ~metaFlag;
		return metaFlags;
	}
	
	public int getMetaFlags() {
		return metaFlags;
	}
	
	public void setPrimaryScorerServerId(long scorerId) {
		primaryScorerServerId = scorerId;
	}
	
	public long getPrimaryScorerServerId() {
		return primaryScorerServerId;
	}
	
	public long getSecondaryScorerServerId() {
		return secondaryScorerServerId;
	}
	
	public void setSecondaryScorerServerId(long scorerId) {
		secondaryScorerServerId = scorerId;
	}
	
	public void setLastUpdated(long updatedAt) {
		lastUpdated = updatedAt;
	}
	
	public long getLastUpdated() {
		return lastUpdated;
	}
	
	/**
	 * Set the list of playing players for team A.
	 * @param players The list of players in the XI.
	 */
	public void setTeamAPlayingPlayers(List<Player> players) {
		// Stores the caller's list reference; the list is not parcelled or copied by updateFrom.
		teamAPlayingPlayers = players;
	}
	
	/**
	 * Get the list of playing players for team A.
	 * @return List of players in the XI.
	 */
	public List<Player> getTeamAPlayingPlayers() {
		return teamAPlayingPlayers;
	}
	
	/**
	 * Set the list of playing players for team B.
	 * @param players The list of players in the XI.
	 */
	public void setTeamBPlayingPlayers(List<Player> players) {
		teamBPlayingPlayers = players;
	}
	
	/**
	 * Get the list of playing players for team B.
	 * @return List of players in the XI.
	 */
	public List<Player> getTeamBPlayingPlayers() {
		return teamBPlayingPlayers;
	}
	
	public int getTeamAScore() {
		// Team A's figures come from the first innings when A batted first and from the second
		// otherwise. Example: B won the toss and chose to bat, so A bats second and
		// secondInningsScore is returned. Before the toss it gives 0.
		if ( (tossWonBy == Match.TOSSWIN_TEAM_A && tossWinTeamChoseTo == Match.CHOSETO_BAT) || (tossWonBy == Match.TOSSWIN_TEAM_B && tossWinTeamChoseTo == Match.CHOSETO_BOWL) ) {
			return firstInningsScore;
		}
		else if ( (tossWonBy == Match.TOSSWIN_TEAM_A && tossWinTeamChoseTo == Match.CHOSETO_BOWL) || (tossWonBy == Match.TOSSWIN_TEAM_B && tossWinTeamChoseTo == Match.CHOSETO_BAT) ) {
			return secondInningsScore;
		}
		return 0;
		
	}
	
	public int getTeamAWicketsDown() {
		// Same toss test as getTeamAScore; the team A getters that follow repeat it field by field
		// for wickets, overs, balls and extras.
		if ( (tossWonBy == Match.TOSSWIN_TEAM_A && tossWinTeamChoseTo == Match.CHOSETO_BAT) || (tossWonBy == Match.TOSSWIN_TEAM_B && tossWinTeamChoseTo == Match.CHOSETO_BOWL) ) {
			return firstInningsWickets;
		}
		else if ( (tossWonBy == Match.TOSSWIN_TEAM_A && tossWinTeamChoseTo == Match.CHOSETO_BOWL) || (tossWonBy == Match.TOSSWIN_TEAM_B && tossWinTeamChoseTo == Match.CHOSETO_BAT) ) {
			return secondInningsWickets;
		}
		return 0;
		
	}
	
	public int getTeamAOversPlayed() {
		if ( (tossWonBy == Match.TOSSWIN_TEAM_A && tossWinTeamChoseTo == Match.CHOSETO_BAT) || (tossWonBy == Match.TOSSWIN_TEAM_B && tossWinTeamChoseTo == Match.CHOSETO_BOWL) ) {
			return firstInningsCompleteOvers;
		}
		else if ( (tossWonBy == Match.TOSSWIN_TEAM_A && tossWinTeamChoseTo == Match.CHOSETO_BOWL) || (tossWonBy == Match.TOSSWIN_TEAM_B && tossWinTeamChoseTo == Match.CHOSETO_BAT) ) {
			return secondInningsCompleteOvers;
		}
		return 0;
		
	}
	
	public int getTeamAPlayedBallsInLastOver() {
		if ( (tossWonBy == Match.TOSSWIN_TEAM_A && tossWinTeamChoseTo == Match.CHOSETO_BAT) || (tossWonBy == Match.TOSSWIN_TEAM_B && tossWinTeamChoseTo == Match.CHOSETO_BOWL) ) {
			return firstInningsCompleteBalls;
		}
		else if ( (tossWonBy == Match.TOSSWIN_TEAM_A && tossWinTeamChoseTo == Match.CHOSETO_BOWL) || (tossWonBy == Match.TOSSWIN_TEAM_B && tossWinTeamChoseTo == Match.CHOSETO_BAT) ) {
			return secondInningsCompleteBalls;
		}
		return 0;
	}
	
	public int getTeamAExtrasScored() {
		if ( (tossWonBy == Match.TOSSWIN_TEAM_A && tossWinTeamChoseTo == Match.CHOSETO_BAT) || (tossWonBy == Match.TOSSWIN_TEAM_B && tossWinTeamChoseTo == Match.CHOSETO_BOWL) ) {
			return firstInningsExtras;
		}
		else if ( (tossWonBy == Match.TOSSWIN_TEAM_A && tossWinTeamChoseTo == Match.CHOSETO_BOWL) || (tossWonBy == Match.TOSSWIN_TEAM_B && tossWinTeamChoseTo == Match.CHOSETO_BAT) ) {
			return secondInningsExtras;
		}
		return 0;
	}
	
	public int getTeamBScore() {
		// Team B takes the opposite innings to team A for the same toss outcome, and it gives 0
		// before the toss.
		if ( (tossWonBy == Match.TOSSWIN_TEAM_A && tossWinTeamChoseTo == Match.CHOSETO_BAT) || (tossWonBy == Match.TOSSWIN_TEAM_B && tossWinTeamChoseTo == Match.CHOSETO_BOWL) ) {
			return secondInningsScore;
		}
		else if ( (tossWonBy == Match.TOSSWIN_TEAM_A && tossWinTeamChoseTo == Match.CHOSETO_BOWL) || (tossWonBy == Match.TOSSWIN_TEAM_B && tossWinTeamChoseTo == Match.CHOSETO_BAT) ) {
			return firstInningsScore;
		}
		return 0;
		
	}
	
	public int getTeamBWicketsDown() {
		if ( (tossWonBy == Match.TOSSWIN_TEAM_A && tossWinTeamChoseTo == Match.CHOSETO_BAT) || (tossWonBy == Match.TOSSWIN_TEAM_B && tossWinTeamChoseTo == Match.CHOSETO_BOWL) ) {
			return secondInningsWickets;
		}
		else if ( (tossWonBy == Match.TOSSWIN_TEAM_A && tossWinTeamChoseTo == Match.CHOSETO_BOWL) || (tossWonBy == Match.TOSSWIN_TEAM_B && tossWinTeamChoseTo == Match.CHOSETO_BAT) ) {
			return firstInningsWickets;
		}
		return 0;
		
	}
	
	public int getTeamBOversPlayed() {
		if ( (tossWonBy == Match.TOSSWIN_TEAM_A && tossWinTeamChoseTo == Match.CHOSETO_BAT) || (tossWonBy == Match.TOSSWIN_TEAM_B && tossWinTeamChoseTo == Match.CHOSETO_BOWL) ) {
			return secondInningsCompleteOvers;
		}
		else if ( (tossWonBy == Match.TOSSWIN_TEAM_A && tossWinTeamChoseTo == Match.CHOSETO_BOWL) || (tossWonBy == Match.TOSSWIN_TEAM_B && tossWinTeamChoseTo == Match.CHOSETO_BAT) ) {
			return firstInningsCompleteOvers;
		}
		return 0;
		
	}
	
	public int getTeamBPlayedBallsInLastOver() {
		if ( (tossWonBy == Match.TOSSWIN_TEAM_A && tossWinTeamChoseTo == Match.CHOSETO_BAT) || (tossWonBy == Match.TOSSWIN_TEAM_B && tossWinTeamChoseTo == Match.CHOSETO_BOWL) ) {
			return secondInningsCompleteBalls;
		}
		else if ( (tossWonBy == Match.TOSSWIN_TEAM_A && tossWinTeamChoseTo == Match.CHOSETO_BOWL) || (tossWonBy == Match.TOSSWIN_TEAM_B && tossWinTeamChoseTo == Match.CHOSETO_BAT) ) {
			return firstInningsCompleteBalls;
		}
		return 0;
	}
	
	public int getTeamBExtrasScored() {
		if ( (tossWonBy == Match.TOSSWIN_TEAM_A && tossWinTeamChoseTo == Match.CHOSETO_BAT) || (tossWonBy == Match.TOSSWIN_TEAM_B && tossWinTeamChoseTo == Match.CHOSETO_BOWL) ) {
			return secondInningsExtras;
		}
		else if ( (tossWonBy == Match.TOSSWIN_TEAM_A && tossWinTeamChoseTo == Match.CHOSETO_BOWL) || (tossWonBy == Match.TOSSWIN_TEAM_B && tossWinTeamChoseTo == Match.CHOSETO_BAT) ) {
			return firstInningsExtras;
		}
		return 0;
	}
	
	/**
	 * Innings-indexed dispatch to the per-innings getters; innings numbers other than 1 or 2 throw
	 * IllegalArgumentException. The getters that follow use the same pattern.
	 */
	public int getScore(int innings) {
		switch (innings) {
			case 1:
				return getFirstInningsScore();
			case 2:
				return getSecondInningsScore();
			default:
				throw new IllegalArgumentException("Specified innings "+innings+" is invalid for this type of Match");
		}
	}
	
	public int getWickets(int innings) {
		switch (innings) {
			case 1:
				return getFirstInningsWickets();
			case 2:
				return getSecondInningsWickets();
			default:
				throw new IllegalArgumentException("Specified innings "+innings+" is invalid for this type of Match");
		}
	}
	
	public int getExtras(int innings) {
		switch (innings) {
			case 1:
				return getFirstInningsExtras();
			case 2:
				return getSecondInningsExtras();
			default:
				throw new IllegalArgumentException("Specified innings "+innings+" is invalid for this type of Match");
		}	
	}
	
	public int getCompleteOvers(int innings) {
		switch (innings) {
			case 1:
				return getFirstInningsCompleteOvers();
			case 2:
				return getSecondInningsCompleteOvers();
			default:
				throw new IllegalArgumentException("Specified innings "+innings+" is invalid for this type of Match");
		}
	}
	
	public int getCompleteBallsInLastOver(int innings) {
		switch (innings) {
			case 1:
				return getFirstInningsCompleteBalls();
			case 2:
				return getSecondInningsCompleteBalls();
			default:
				throw new IllegalArgumentException("Specified innings "+innings+" is invalid for this type of Match");
		}
	}

	/**
	 * Unlike the no-argument getBattingTeam, this ignores status and answers from the toss alone
	 * for the innings asked.
	 */
	public Team getBattingTeam(int innings) {
		switch (innings) {
			case 1:
				return getFirstInningsBattingTeam();
			case 2:
				return getSecondInningsBattingTeam();
			default:
				throw new IllegalArgumentException("Specified innings "+innings+" is invalid for this type of Match");
		}
	}
	
	public String getBattingTeamName(int innings) {
		switch (innings) {
			case 1:
				return getFirstInningsBattingTeamName();
			case 2:
				return getSecondInningsBattingTeamName();
			default:
				throw new IllegalArgumentException("Specified innings "+innings+" is invalid for this type of Match");
		}
	}
	
	public Team getBowlingTeam(int innings) {
		switch (innings) {
			case 1:
				return getFirstInningsBowlingTeam();
			case 2:
				return getSecondInningsBowlingTeam();
			default:
				throw new IllegalArgumentException("Specified innings "+innings+" is invalid for this type of Match");
		}
		
	}
	
	public String getBowlingTeamName(int innings) {
		switch (innings) {
			case 1:
				return getFirstInningsBowlingTeamName();
			case 2:
				return getSecondInningsBowlingTeamName();
			default:
				throw new IllegalArgumentException("Specified innings "+innings+" is invalid for this type of Match");
		}
		
	}
	
	/**
	 * Call this function with extreme caution. Use only if we're sure that 
	 * score/overs data is irrelevant and safe to delete.
	 */
	public void resetFirstInningsStats() {
		// Clears only the first-innings counters; status, result, toss and syncDirty are left
		// unchanged.
		firstInningsScore = 0;
		firstInningsExtras = 0;
		firstInningsWickets = 0;
		firstInningsCompleteOvers = 0;
		firstInningsCompleteBalls = 0;
	}
	
	/**
	 * Call this function with extreme caution. Use only if we're sure that 
	 * score/overs data is irrelevant and safe to delete.
	 */
	public void resetSecondInningsStats() {
		// Clears only the second-innings counters, again leaving syncDirty and status as they
		// were.
		secondInningsScore = 0;
		secondInningsExtras = 0;
		secondInningsWickets = 0;
		secondInningsCompleteOvers = 0;
		secondInningsCompleteBalls = 0;
	}
	
	/**
	 * Call this function with extreme caution. Use only if we're sure that 
	 * score/overs data is irrelevant and safe to delete.
	 */	
	public void resetAllStats() {
		resetFirstInningsStats();
		resetSecondInningsStats();
	}
	
	/**
	 * Unplayed, innings 1 and innings 1 complete count as innings 1; every other status, including
	 * a finished match, counts as 2.
	 */
	public int getCurrentInnings() {
		if (status == MatchStatus.MATCHSTATUS_UNPLAYED || status == MatchStatus.MATCHSTATUS_INNINGS_1 || status == MatchStatus.MATCHSTATUS_INNINGS_1_COMPLETE) return 1;
		else return 2;
	}
	
	/**
	 * Logs each parcelled field at debug level, except the innings complete reasons, and never
	 * logs rules or the playing-player lists.
	 */
	public void fieldDump() {
		Log.d(TAG, "fieldDump of Match:"+this);
		Log.d(TAG, "---- id:"+id);
		Log.d(TAG, "---- serverId:"+serverId);
		Log.d(TAG, "---- teamA:"+teamA);
		Log.d(TAG, "---- teamAName:"+teamAName);
		Log.d(TAG, "---- teamAServerId:"+teamAServerId);
		Log.d(TAG, "---- teamAOwnerServerId:"+teamAOwnerServerId);
		Log.d(TAG, "---- teamACaptainServerId:"+teamACaptainServerId);
		Log.d(TAG, "---- teamB: "+teamB);
		Log.d(TAG, "---- teamBName:"+teamBName);
		Log.d(TAG, "---- teamBServerId:"+teamBServerId);
		Log.d(TAG, "---- teamBOwnerServerId:"+teamBOwnerServerId);
		Log.d(TAG, "---- teamBCaptainServerId:"+teamBCaptainServerId);
		Log.d(TAG, "---- tournamentOrganizerServerId:"+tournamentOrganizerServerId);
		Log.d(TAG, "---- firstInningsScore:"+firstInningsScore);
		Log.d(TAG, "---- firstInningsWickets:"+firstInningsWickets);
		Log.d(TAG, "---- firstInningsCompleteOvers:"+firstInningsCompleteOvers);
		Log.d(TAG, "---- firstInningsCompleteBalls:"+firstInningsCompleteBalls);
		Log.d(TAG, "---- firstInningsExtras:"+firstInningsExtras);
		Log.d(TAG, "---- secondInningsScore:"+secondInningsScore);
		Log.d(TAG, "---- secondInningsWickets:"+secondInningsWickets);
		Log.d(TAG, "---- secondInningsCompleteOvers:"+secondInningsCompleteOvers);
		Log.d(TAG, "---- secondInningsCompleteBalls:"+secondInningsCompleteBalls);
		Log.d(TAG, "---- secondInningsExtras:"+secondInningsExtras);
		Log.d(TAG, "---- groundName:"+groundName);
		Log.d(TAG, "---- startTime:"+startTime);
		Log.d(TAG, "---- noofovers:"+noOfOvers);
		Log.d(TAG, "---- status:"+status);
		Log.d(TAG, "---- tossWonBy:"+tossWonBy);
		Log.d(TAG, "---- tossWinTeamChoseTo:"+tossWinTeamChoseTo);
		Log.d(TAG, "---- matchResult:"+matchResult);
		Log.d(TAG, "---- matchWonBy:"+matchWonBy);
		Log.d(TAG, "---- syncDirty:"+syncDirty);
		Log.d(TAG, "---- isMock:"+isMock);
		Log.d(TAG, "---- startedLocally:"+startedLocally);
		Log.d(TAG, "---- isFollow:"+isFollow);
		Log.d(TAG, "---- tournamentServerId:"+tournamentServerId);
		Log.d(TAG, "---- roundId:"+roundId);
		Log.d(TAG, "---- locationCity:"+locationCity);
		Log.d(TAG, "---- locationState:"+locationState);
		Log.d(TAG, "---- locationCountry:"+locationCountry);
		Log.d(TAG, "---- metaFlags:"+metaFlags);
		Log.d(TAG, "---- primaryScorerServerId:"+primaryScorerServerId);
		Log.d(TAG, "---- secondaryScorerServerId:"+secondaryScorerServerId);
		Log.d(TAG, "---- lastUpdated:"+lastUpdated);
	}
	
	public void dump() {
		Log.d(TAG, "Dumping Match: "+this.toString());
		Log.d(TAG, "teamA: "+teamA+", teamB: "+teamB);
		Log.d(TAG, "--MatchStatus: "+this.getMatchStatus());
		Log.d(TAG, "--First Innings:");
		Log.d(TAG, "----Score = "+firstInningsScore);
		Log.d(TAG, "----Extras = "+firstInningsExtras);
		Log.d(TAG, "----Wickets = "+firstInningsWickets);
		Log.d(TAG, "----CompleteOvers = "+firstInningsCompleteOvers);
		Log.d(TAG, "----CompleteBalls = "+firstInningsCompleteBalls);
		// Second-innings figures are logged only once getCurrentInnings reports 2.
		if (this.getCurrentInnings() > 1) {
			Log.d(TAG, "--Second Innings:");
			Log.d(TAG, "----Score = "+secondInningsScore);
			Log.d(TAG, "----Extras = "+secondInningsExtras);
			Log.d(TAG, "----Wickets = "+secondInningsWickets);
			Log.d(TAG, "----CompleteOvers = "+secondInningsCompleteOvers);
			Log.d(TAG, "----CompleteBalls = "+secondInningsCompleteBalls);
		}
	}
	
	
	
	@Override
	public String toString() {
		// Example: with isMock 1, type 0, id 5 and serverId -1 this begins "MOCK ODI [5,-1] - ",
		// then the two teams as their own toString gives them, the ground, the over count, the
		// start time and the status.
		return (isMock == 1 ? "MOCK " : "")+(getMatchType() == 0 ? "ODI" : "TEST")+" ["+this.id+ ","+this.serverId+ "] - " + teamA + " vs " + teamB + " @ " + groundName + " (" + noOfOvers + " overs) - @time:" + startTime + " - " + status;
	}
	
	@Override
	public boolean equals(Object c) {
		// Only type and id decide equality; serverId, teams and scores are ignored, so two matches
		// both built without setId share id 0 and compare equal.
		if (c == null) return false;
		if (!(c instanceof Match)) return false;
		Match m = (Match) c;
		if (this.getMatchType() == m.getMatchType() && this.id == m.id) return true;
		
		return false;
	}
	
	/**
	 * A constant hash stays consistent with equals, since any two equal matches return the same
	 * value.
	 */
	@Override
	public int hashCode() {
		// TODO: better hash implementation
		return 1;
	}
	
	/**
	 * Built on first request and then reused; it orders matches by ascending start time, and
	 * Long.compareTo avoids the overflow that subtracting two longs could cause.
	 */
	protected static Comparator<Match> matchComparator;
	public static Comparator<Match> getMatchComparator() {
		if (matchComparator == null) {
			matchComparator = new Comparator<Match>() {
				public int compare(Match s1, Match s2) {
					return Long.valueOf(s1.getStartTime()).compareTo(Long.valueOf(s2.getStartTime()));
				}
			};
		}
		return matchComparator;
	}
	
	/**
	 * Parcelable requires this static creator; createFromParcel rebuilds a plain Match through the
	 * Parcel constructor, and newArray returns an array of nulls.
	 */
	public static final Parcelable.Creator<Match> CREATOR = new Parcelable.Creator<Match>() {
		@Override
		public Match createFromParcel(Parcel p) {
			Match match = new Match(p);
			return match;
		}

		@Override
		public Match[] newArray(int size) {
			return new Match[size];
		}
	};
}
