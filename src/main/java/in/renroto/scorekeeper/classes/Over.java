package in.renroto.scorekeeper.classes;

import java.util.List;

/**
 * Over class
 */
public class Over {

	private long id;
	private long serverId;
	private long match_id;
	private int innings;
	private long battingTeamId;
	private long bowlingTeamId;
	/**
	 * bowlerId and mBowler are stored separately. setBowler does not update bowlerId, and
	 * setBowlerId does not update mBowler.
	 */
	private long bowlerId;
	private int runs;
	private int wides;
	private int nos;
	private int dots;
	private int extras;
	/**
	 * validBalls, runs, wides, nos and the other counters are stored as given. None of them is
	 * derived from mBalls here, so nothing keeps them consistent with it.
	 */
	private int validBalls;
	private boolean isMaiden;
	private boolean isComplete;
	private int runsTillNow;
	private int bowlerRuns;
	private int noOfWicketsByBowler;
	private int noOfWicketsByOthers;
	private int wicketsTillNow;
	/**
	 * All balls bowled in this over
	 */
	private List<Ball> mBalls;
	/**
	 * List of all batsmen who played in this innings
	 */
	private List<Player> mBatsmen;
	/**
	 * All bowlers mentioned in this object is guaranteed to have bowled in this
	 * innings at least
	 */
	private List<Player> mBowlers;
	/**
	 * Index of the over among all overs of the match
	 */
	private int matchOverIndex;
	private Player mBowler;
	/**
	 * Server Sync flag for this object
	 */
	private int syncDirty;
	
	/**
	 * Timestamp for sync flag for dirty check
	 */
	private long syncFlagTimestamp;

	/**
	 * Returns list of all balls currently in the over
	 */
	public List<Ball> getBalls() {
		return mBalls;
	}

	/**
	 * Sets the list of all balls currently in this over
	 * 
	 * @param balls
	 */
	public void setBalls(List<Ball> balls) {
		// The list is stored by reference, so later changes the caller makes to it show through
		// getBalls.
		mBalls = balls;
	}

	/**
	 * All batsmen who played in this innings
	 */
	public List<Player> getBatsmen() {
		return mBatsmen;
	}

	/**
	 * Sets all batsmen who played in this innings.
	 * 
	 * @param players
	 */
	public void setBatsmen(List<Player> players) {
		mBatsmen = players;
	}

	/**
	 * Returns list of all bowlers who bowled in current innings. Bowler who
	 * bowled this over is guaranteed to be in this list. Previous bowlers in
	 * current innings may or may not be bowling in this over, but they are in
	 * this list.
	 */
	public List<Player> getBowlers() {
		return mBowlers;
	}

	/**
	 * Sets all possible bowlers who bowled in this innings
	 * 
	 * @param bowlers
	 */
	public void setBowlers(List<Player> bowlers) {
		mBowlers = bowlers;
	}

	/**
	 * Returns the bowler who bowled this over
	 */
	public Player getBowler() {
		return mBowler;
	}

	/**
	 * Sets the the bowler who bowled this over
	 * 
	 * @param bowler
	 */
	public void setBowler(Player bowler) {
		mBowler = bowler;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getServerId() {
		return serverId;
	}

	public void setServerId(long serverId) {
		this.serverId = serverId;
	}

	public long getMatch_id() {
		return match_id;
	}

	public void setMatch_id(long match_id) {
		this.match_id = match_id;
	}

	public int getInnings() {
		return innings;
	}

	public void setInnings(int innings) {
		this.innings = innings;
	}

	public long getBattingTeamId() {
		return battingTeamId;
	}

	public void setBattingTeamId(long teamId) {
		this.battingTeamId = teamId;
	}

	public long getBowlingTeamId() {
		return bowlingTeamId;
	}

	public void setBowlingTeamId(long bowlingTeamId) {
		this.bowlingTeamId = bowlingTeamId;
	}

	public long getBowlerId() {
		return bowlerId;
	}

	public void setBowlerId(long bowlerId) {
		this.bowlerId = bowlerId;
	}

	public int getRuns() {
		return runs;
	}

	public void setRuns(int runs) {
		this.runs = runs;
	}

	public int getRunsTillNow() {
		return runsTillNow;
	}

	public void setRunsTillNow(int runsTillNow) {
		this.runsTillNow = runsTillNow;
	}

	public int getBowlerRuns() {
		return bowlerRuns;
	}

	public void setBowlerRuns(int bowlerRuns) {
		this.bowlerRuns = bowlerRuns;
	}

	public int getExtras() {
		return extras;
	}

	public void setExtras(int extras) {
		this.extras = extras;
	}

	public int getWides() {
		return wides;
	}

	public void setWides(int wides) {
		this.wides = wides;
	}

	public int getNos() {
		return nos;
	}

	public void setNos(int nos) {
		this.nos = nos;
	}

	public int getDots() {
		return dots;
	}

	public void setDots(int dots) {
		this.dots = dots;
	}

	public boolean isMaiden() {
		return isMaiden;
	}

	public void setMaiden(boolean isMaiden) {
		this.isMaiden = isMaiden;
	}

	public boolean isComplete() {
		return isComplete;
	}

	public void setComplete(boolean isComplete) {
		this.isComplete = isComplete;
	}

	public int getValidBalls() {
		return validBalls;
	}

	public void setValidBalls(int validBalls) {
		this.validBalls = validBalls;
	}

	public int getNoOfWicketsByOthers() {
		return noOfWicketsByOthers;
	}

	public void setNoOfWicketsByOthers(int noOfWicketsByOthers) {
		this.noOfWicketsByOthers = noOfWicketsByOthers;
	}

	public int getNoOfWicketsByBowler() {
		return noOfWicketsByBowler;
	}

	public void setNoOfWicketsByBowler(int noOfWicketsByBowler) {
		this.noOfWicketsByBowler = noOfWicketsByBowler;
	}

	public int getWicketsTillNow() {
		return wicketsTillNow;
	}

	public void setWicketsTillNow(int wicketsTillNow) {
		this.wicketsTillNow = wicketsTillNow;
	}

	public int getMatchOverIndex() {
		return matchOverIndex;
	}

	public void setMatchOverIndex(int matchOverIndex) {
		this.matchOverIndex = matchOverIndex;
	}

	/**
	 * The value is stored as an int and widened to long here. setSyncDirty still accepts only an
	 * int.
	 */
	public long getSyncDirty() {
		return syncDirty;
	}

	public void setSyncDirty(int syncDirty) {
		this.syncDirty = syncDirty;
	}

	public long getSyncFlagTimestamp() {
		return syncFlagTimestamp;
	}

	public void setSyncFlagTimestamp(long syncFlagTimestamp) {
		this.syncFlagTimestamp = syncFlagTimestamp;
	}

	@Override
	public String toString() {
		// Balls, batsmen and bowlers are rendered through their own toString, so the output grows
		// with the list sizes.
		return "Over [" + id + "|" + serverId + "]" + " | match: " + match_id
				+ " | innings: " + innings + " | index: " + matchOverIndex
				+ " | balls: " + mBalls + " | batsmen: " + mBatsmen
				+ " | bowlers: " + mBowlers + " | " + syncDirty;
	}

	/**
	 * Builder class to build an Over object
	 */
	public static class Builder {

		Over mOver;

		public Builder() {
			mOver = new Over();
		}

		public Builder setId(long id) {
			mOver.id = id;
			return this;
		}

		public Builder setServerId(long id) {
			mOver.serverId = id;
			return this;
		}

		public Builder setMatchId(long id) {
			mOver.match_id = id;
			return this;
		}

		public Builder setInnings(int innings) {
			mOver.innings = innings;
			return this;
		}

		public Builder setBattingTeamId(long teamId) {
			mOver.battingTeamId = teamId;
			return this;
		}

		public Builder setBowlingTeamId(long teamId) {
			mOver.bowlingTeamId = teamId;
			return this;
		}

		public Builder setBowlerId(long bowlerId) {
			mOver.bowlerId = bowlerId;
			return this;
		}

		public Builder setRuns(int runs) {
			mOver.runs = runs;
			return this;
		}

		public Builder setRunsTillNow(int runsTillNow) {
			mOver.runsTillNow = runsTillNow;
			return this;
		}

		public Builder setBowlerRuns(int runs) {
			mOver.bowlerRuns = runs;
			return this;
		}

		public Builder setExtras(int extras) {
			mOver.extras = extras;
			return this;
		}

		public Builder setWides(int wides) {
			mOver.wides = wides;
			return this;
		}

		public Builder setNos(int nos) {
			mOver.nos = nos;
			return this;
		}

		public Builder setDots(int dots) {
			mOver.dots = dots;
			return this;
		}

		public Builder setIsMaiden(boolean isMaiden) {
			mOver.isMaiden = isMaiden;
			return this;
		}

		public Builder setIsComplete(boolean isComplete) {
			mOver.isComplete = isComplete;
			return this;
		}

		public Builder setNoOfValidBalls(int balls) {
			mOver.validBalls = balls;
			return this;
		}

		public Builder setNoOfWicketsByOthers(int wickets) {
			mOver.noOfWicketsByOthers = wickets;
			return this;
		}

		public Builder setNoOfWicketsByBowler(int wickets) {
			mOver.noOfWicketsByBowler = wickets;
			return this;
		}

		public Builder setWicketsTillNow(int wickets) {
			mOver.wicketsTillNow = wickets;
			return this;
		}

		public Builder setBallsList(List<Ball> ballList) {
			mOver.mBalls = ballList;
			return this;
		}

		public Builder setMatchOverIndex(int matchOverIndex) {
			mOver.matchOverIndex = matchOverIndex;
			return this;
		}

		public Builder setSyncDirty(int syncDirty) {
			mOver.syncDirty = syncDirty;
			return this;
		}
		
		public Builder setSyncFlagTimestamp(long timestamp) {
			mOver.syncFlagTimestamp = timestamp;
			return this;
		}

		/**
		 * Every call returns the same instance the builder wraps. Later builder setters change it
		 * in place, and the package-visible mOver can be reached before build().
		 */
		public Over build() {
			return mOver;
		}
	}
}
