package in.renroto.scorekeeper.classes;

/**
 * Encapsulates live score snapshot data required for displaying current live score.
 */
public class LiveScoreData {

	private Player mBowlerPlayer;
	private Player mStrikerPlayer;
	private Player mRunnerPlayer;
	private Player mLastBatsman;
	private Match mMatch;
	private Over mLastOver;

	/**
	 * Instances can only be created through Builder.
	 */
	private LiveScoreData() {}

	public static class Builder {

		private LiveScoreData data;

		public Builder() {
			// The builder wraps one instance from the start. Setter calls made after build()
			// change the object already returned.
			data = new LiveScoreData();
		}

		/**
		 * Sets the bowler player
		 */
		public Builder setBowler(final Player bowler) {
			data.mBowlerPlayer = bowler;
			return this;
		}

		/**
		 * Sets the striker player
		 */
		public Builder setStriker(final Player striker) {
			data.mStrikerPlayer = striker;
			return this;
		}

		/**
		 * Sets the runner player
		 */
		public Builder setRunner(final Player runner) {
			data.mRunnerPlayer = runner;
			return this;
		}

		/**
		 * Sets the last batsman
		 */
		public Builder setLastBatsman(final Player batsman) {
			data.mLastBatsman = batsman;
			return this;
		}

		/**
		 * Sets the match
		 */
		public Builder setMatch(final Match match) {
			data.mMatch = match;
			return this;
		}

		/**
		 * Sets the last over
		 */
		public Builder setLastOver(final Over over) {
			data.mLastOver = over;
			return this;
		}

		/**
		 * Returns the built {@link LiveScoreData} object
		 */
		public LiveScoreData build() {
			// Nothing is validated here. Any player, match or over left unset stays null.
			return data;
		}
	}

	/**
	 * Returns the last over, or null if none was set.
	 */
	public Over getLastOver() {
		return mLastOver;
	}

	/**
	 * Returns bowler player
	 */
	public Player getBowlerPlayer() {
		return mBowlerPlayer;
	}

	/**
	 * Returns striker player
	 */
	public Player getStrikerPlayer() {
		return mStrikerPlayer;
	}

	/**
	 * Returns runner player
	 */
	public Player getRunnerPlayer() {
		return mRunnerPlayer;
	}

	/**
	 * Returns last batting player
	 */
	public Player getLastBatsman() {
		return mLastBatsman;
	}

	/**
	 * Returns match
	 */
	public Match getMatch() {
		return mMatch;
	}
}
