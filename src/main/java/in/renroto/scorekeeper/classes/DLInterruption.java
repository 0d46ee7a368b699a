/*
 * Describes one rain or stoppage interruption for a DLS calculation by its overs played, wickets
 * lost and overs lost. toParsableString and fromParsableString turn it into a "|"-separated text
 * and back.
 */
package in.renroto.scorekeeper.classes;

import java.text.ParseException;
import java.util.StringTokenizer;

/*
 * Dataclass to define a DLS interruption
 */
public class DLInterruption {

	float oversPlayed;
	int wicketsLost;
	float oversLost;

	public DLInterruption(float oversPlayed, int wicketsLost, float oversLost) {
		this.oversPlayed = oversPlayed;
		this.wicketsLost = wicketsLost;
		this.oversLost = oversLost;
	}

	public void setOversPlayed(float f) {
		oversPlayed = f;
	}

	public void setWicketsLost(int w) {
		wicketsLost = w;
	}

	public void setOversLost(float f) {
		oversLost = f;
	}

	public float getOversPlayed() {
		return oversPlayed;
	}

	public int getWicketsLost() {
		return wicketsLost;
	}

	public float getOversLost() {
		return oversLost;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof DLInterruption))
			return false;
		DLInterruption dh = (DLInterruption) o;
		// Compares the float fields exactly, so two values that print alike but differ in their
		// low bits are not equal.
		return oversPlayed == dh.oversPlayed && wicketsLost == dh.wicketsLost
				&& oversLost == dh.oversLost;
	}

	@Override
	public String toString() {
		return "DLInterruption at " + oversPlayed + ", " + wicketsLost
				+ " w, oversLost: " + oversLost;
	}

	private static final String SEPARATOR = "|";

	/**
	 * Writes the fields in the order played, wickets, lost, for example 20.0f, 3 and 5.5f give
	 * "20.0|3|5.5".
	 */
	public String toParsableString() {
		return oversPlayed + SEPARATOR + wicketsLost + SEPARATOR + oversLost;
	}

	public static DLInterruption fromParsableString(String str)
			throws ParseException {
		StringTokenizer st = new StringTokenizer(str, SEPARATOR);

		// Anything other than exactly three non-empty tokens fails with a ParseException at offset
		// 0; a non-numeric token instead throws NumberFormatException from the parse calls below.
		if (st.countTokens() != 3)
			throw new ParseException("Expecting 3 tokens when trying to parse DLInterruption: '"
					+ str + "', " + st.countTokens() + " found", 0);

		float oversPlayed = Float.parseFloat(st.nextToken());
		int wicketsLost = Integer.parseInt(st.nextToken());
		float oversLost = Float.parseFloat(st.nextToken());

		return new DLInterruption(oversPlayed, wicketsLost, oversLost);
	}

	/**
	 * Returns the same value for every instance, which keeps it consistent with equals for any
	 * field values.
	 */
	@Override
	public int hashCode() {
		return 0;
	}
}
