/*
 * Holds an inclusive integer interval; isInRange accepts both bounds, so Range(1, 6) includes 1
 * and 6.
 */
package in.renroto.scorekeeper.classes;

public class Range {

	private int lowerRange;
	private int upperRange;
	
	public Range(int lowerRange, int upperRange) {
		this.lowerRange = lowerRange;
		this.upperRange = upperRange;
	}

	public boolean isInRange(int num) {
		if (num >= lowerRange && num <= upperRange) {
			return true;
		}
		return false;
	}
}
