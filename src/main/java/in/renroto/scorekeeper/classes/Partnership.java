/*
 * Holds a partnership as two players, a span of balls and a run total. The Builder sets the
 * starting values, and incrementBall and incrementRuns then grow the span and total in place.
 * Equality ignores player order and runs.
 */
package in.renroto.scorekeeper.classes;

/**
 * A class to hold all the required properties for a partnership between 2 batsmen.
 */
public class Partnership {

	private Player player1;
	private Player player2;

	/**
	 * Ball counts bounding the partnership; endBall minus startBall is the number of balls it
	 * lasted.
	 */
	private int startBall;
	private int endBall;

	private int runs;

	private Partnership() {

	}

	public Player getPlayer1() {
		return player1;
	}

	public Player getPlayer2() {
		return player2;
	}

	public int getStartBall() {
		return startBall;
	}

	public int getEndBall() {
		return endBall;
	}

	/**
	 * Only the end moves, so startBall stays fixed as the partnership lengthens.
	 */
	public void incrementBall() {
		endBall++;
	}

	public int getRuns() {
		return runs;
	}

	public void incrementRuns(int runsToAdd) {
		runs += runsToAdd;
	}

	@Override
	public boolean equals(Object o) {

		// False whenever either player of this object is null. Otherwise the pairs may match in
		// either order, start and end balls must match, and runs are not compared.
		if (player1 == null || player2 == null || o == null || !(o instanceof Partnership))
			return false;

		Partnership p2 = (Partnership) o;

		return (((player1.equals(p2.player1) && player2.equals(p2.player2)) || (player1
				.equals(p2.player2) && player2.equals(p2.player1))) && startBall == p2.startBall && endBall == p2.endBall);
	}

	@Override
	public String toString() {

		if (player1 != null && player2 != null) {
			
			// Example: startBall 5, endBall 12 gives sOvers (6/6).(6%6) = "1.0" and eOvers "2.0".
			// If endBall is 0, sOvers is "0.0".
			String sOvers = (endBall == 0 ? 0 : startBall + 1) / 6 + "."
					+ (endBall != 0 ? startBall + 1 : 0) % 6;
			
			String eOvers = startBall == endBall ? " - " : ((int) (endBall / 6) + "."
					+ endBall % 6);
			
			return player1.getPlayerName() + " and " + player2.getPlayerName() + ", "
					+ runs + " in " + (endBall - startBall) + " balls (" + sOvers + " to "
					+ eOvers + ")";
		} else {
			return "Null partnership : player1: " + player1 + ", player2: " + player2
					+ ", runs: " + runs + ", start: " + startBall + ", end: " + endBall
					+ "(" + (endBall - startBall) + ")";
		}
	}

	@Override
	public int hashCode() {
		// Every instance hashes to 0, which stays consistent with equals even though equals
		// accepts either player order.
		return 0;
	}

	public static class Builder {

		private Partnership mPartnership;

		public Builder() {
			mPartnership = new Partnership();
		}

		public Builder setPlayer1(Player player) {
			mPartnership.player1 = player;

			return this;
		}

		public Builder setPlayer2(Player player) {
			mPartnership.player2 = player;

			return this;
		}

		public Builder setStartBall(int startBall) {
			mPartnership.startBall = startBall;

			return this;
		}

		public Builder setEndBall(int endBall) {
			mPartnership.endBall = endBall;

			return this;
		}

		public Builder setRuns(int runs) {
			mPartnership.runs = runs;

			return this;
		}

		public Partnership build() {
			return mPartnership;
		}
	}
}
