package in.renroto.scorekeeper.classes;

import org.json.JSONArray;

/**
 * A class holding all the required properties of an over.
 */
public class OverInfo {
	
	/**
	 * Syncing flag of the over. A value greater than 0 marks the over as dirty.
	 */
	private int mSyncFlag;

	private long mId;
	private long mServerId;
	private long mMatchServerId;
	private int mMatchType;
	private int mInningsNumber;
	private long mBowlingTeamServerId;
	private long mBattingTeamServerId;
	private long mBowlerServerId;
	/**
	 * mBowlerServerId, mBowlerServerIds and isMultiBowler are set independently, and nothing here
	 * keeps them consistent.
	 */
	private long[] mBowlerServerIds;
	private int runs;
	/**
	 * Bowler runs and the count of extras, wides and nos in the over.
	 */
	private int bowlerRuns, extras, wides, nos;	
	/**
	 * Count of dots thrown in the over
	 */
	private int dotsThrown;
	private boolean maiden;
	/**
	 * Count of valid balls.
	 */
	private int validBalls;
	/**
	 * Count of wickets the bowler got throughout the over
	 */
	private int bowlerWickets;
	/**
	 * Count of wickets other players/ other than the bowler got throughout the over
	 */
	private int othersWickets;
	private JSONArray mBallsJsonArray;
	/**
	 * The count of total balls in the over. This is calculated from {@link #mBallsJsonArray} length
	 * after it is set.
	 */
	private int noOfBalls = 0;
	
	/**
	 * The count of dirty balls in the over.
	 */
	private int noOfDirtyBalls = 0;
	
	/**
	 * 1 if the over is complete.
	 */
	private int mComplete;
	
	/**
	 * A flag which is true if there are multiple bowlers for this over.
	 */
	private boolean isMultiBowler;
	

	/**
	 * This is the index of the over in the whole match.
	 */
	private int matchOverIndex;
	
	/**
	 * The time of the last sync flag set
	 */
	private long syncFlagTimestamp;
	
	/**
	 * Builder class for building {@link OverInfo} object
	 */
	public static class Builder {
		
		private OverInfo mOverInfo;
		
		public Builder() {
			mOverInfo = new OverInfo();
		}
		
		public Builder setId(long localId) {
			mOverInfo.mId = localId;
			
			return this;
		}
		
		public Builder setServerId(long serverId) {
			mOverInfo.mServerId = serverId;
			
			return this;
		}
		
		public Builder setMatchServerId(long matchServerId) {
			mOverInfo.mMatchServerId = matchServerId;
			
			return this;
		}
		
		public Builder setMatchType(int matchType) {
			mOverInfo.mMatchType = matchType;
			
			return this;
		}
		
		public Builder setInningsNumber(int inningsNumber) {
			mOverInfo.mInningsNumber = inningsNumber;
			
			return this;
		}

		public Builder setBowlingTeamServerId(long bowlingTeamServerId) {
			mOverInfo.mBowlingTeamServerId = bowlingTeamServerId;
			
			return this;
		}
		
		public Builder setBattingTeamServerId(long battingTeamServerId) {
			mOverInfo.mBattingTeamServerId = battingTeamServerId;
			
			return this;
		}
		
		public Builder setBowlerServerId(long bowlerServerId) {
			mOverInfo.mBowlerServerId = bowlerServerId;
			
			return this;
		}

		public Builder setBowlerServerIds(long[] bowlerServerIds) {
			mOverInfo.mBowlerServerIds = bowlerServerIds;
			
			return this;
		}
		
		public Builder setRuns(int runs) {
			mOverInfo.runs = runs;
			
			return this;
		}
		
		public Builder setBowlerRuns(int bowlerRuns) {
			mOverInfo.bowlerRuns = bowlerRuns;
			
			return this;
		}
		
		public Builder setExtras(int extras) {
			mOverInfo.extras = extras;
			
			return this;
		}
		
		public Builder setWides(int wides) {
			mOverInfo.wides = wides;
			
			return this;
		}
		
		public Builder setNos(int nos) {
			mOverInfo.nos = nos;
			
			return this;
		}
		
		public Builder setDotsThrown(int dotsThrown) {
			mOverInfo.dotsThrown = dotsThrown;
			
			return this;
		}
		
		public Builder setMaiden(boolean maiden) {
			mOverInfo.maiden = maiden;
			
			return this;
		}
		
		public Builder setValidBalls(int validBalls) {
			mOverInfo.validBalls = validBalls;
			
			return this;
		}
		
		public Builder setWicketsBowler(int bowlerWickets) {
			mOverInfo.bowlerWickets = bowlerWickets;
			
			return this;
		}
		
		public Builder setWicketsOthers(int othersWickets) {
			mOverInfo.othersWickets = othersWickets;
			
			return this;
		}
		
		public Builder setBallsJsonArray(JSONArray array) {
			mOverInfo.mBallsJsonArray = array;
			// The count accumulates rather than being replaced. Calling this twice with arrays of
			// length 6 and 2 gives noOfBalls 8, while mBallsJsonArray keeps only the 2-element
			// array. A null array throws on length().
			mOverInfo.noOfBalls += array.length();
			
			return this;
		}
		
		public Builder setNoOfDirtyBalls(int noOfDirtyBalls) {
			mOverInfo.noOfDirtyBalls = noOfDirtyBalls;
			return this;
		}
		
		public Builder setSyncFlag(int syncFlag) {
			mOverInfo.mSyncFlag = syncFlag;
			
			return this;
		}
		
		public Builder setComplete(int complete) {
			mOverInfo.mComplete = complete;
			
			return this;
		}
		
		public Builder setIsMultipleBowler(boolean isMultipleBowler) {
			mOverInfo.isMultiBowler = isMultipleBowler;
			return this;
		}
		
		public Builder setMatchOverIndex(int matchOverIndex) {
			mOverInfo.matchOverIndex = matchOverIndex;
			return this;
		}
		
		public Builder setSyncFlagTimestamp(long timestamp) {
			mOverInfo.syncFlagTimestamp = timestamp;
			return this;
		}
		
		public OverInfo build() {
			return mOverInfo;
		}
	}
	
	private OverInfo() {
		
	}
	
	public long getId() {
		return mId;
	}
	
	public long getServerId() {
		return mServerId;
	}

	/**
	 * The server id is the only field that can change after build().
	 */
	public void setServerId(long serverId) {
		mServerId = serverId;
	}
	
	public long getMatchServerId() {
		return mMatchServerId;
	}
	
	public int getMatchType() {
		return mMatchType;
	}
	
	public int getInningsNumber() {
		return mInningsNumber;
	}
	
	public long getBowlingTeamServerId() {
		return mBowlingTeamServerId;
	}
	
	public long getBattingTeamServerId() {
		return mBattingTeamServerId;
	}
	
	public long getBowlerServerId() {
		return mBowlerServerId;
	}
	
	/**
	 * This returns the stored array itself, so changes a caller makes to it alter this object.
	 */
	public long[] getBowlerServerIds() {
		return mBowlerServerIds;
	}
	
	public int getRuns() {
		return runs;
	}
	
	public int getBowlerRuns() {
		return bowlerRuns;
	}
	
	public int getExtras() {
		return extras;
	}
	
	public int getWides() {
		return wides;
	}
	
	public int getNos() {
		return nos;
	}
	
	public int getDotsThrown() {
		return dotsThrown;
	}
	
	public boolean isMaiden() {
		return maiden;
	}
	
	public int getValidBalls() {
		return validBalls;
	}
	
	public int getBowlerWickets() {
		return bowlerWickets;
	}
	
	public int getOthersWickets() {
		return othersWickets;
	}
	
	public JSONArray getBallsJsonArray() {
		return mBallsJsonArray;
	}
	
	public int getNoOfBalls() {
		return noOfBalls;
	}
	
	public int getNoOfDirtyBalls() {
		return noOfDirtyBalls;
	}
	
	public boolean isDirty() {
		// Only a strictly positive flag is dirty; zero and negative values read as clean.
		return (mSyncFlag > 0) ? true : false;
	}
	
	public int getSyncFlag() {
		return mSyncFlag;
	}
	
	public boolean getIsComplete() {
		// Only exactly 1 means complete. Any other value, 0, 2 or negative, reads as not complete.
		return (mComplete == 1) ? true : false;
	}
	
	public boolean getIsMultiBowler() {
		return isMultiBowler;
	}
	
	public int getMatchOverIndex() {
		return matchOverIndex;
	}
	
	public long getSyncFlagTimestamp() {
		return syncFlagTimestamp;
	}
	
	@Override
	public String toString() {
		// Only identifying fields are printed, not the run or wicket counts.
		return "OverInfo [matchServerId: " + mMatchServerId + ", overId: " 
				+ mId + ", overServerId: " + mServerId + ", innings: " + mInningsNumber + 
				", overIndex: " + matchOverIndex + "]";
	}
}
