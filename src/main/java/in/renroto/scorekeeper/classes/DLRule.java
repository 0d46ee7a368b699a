/*
 * Holds one row of a Duckworth–Lewis resource table: the overs remaining and the percentage of
 * resources left for each count of wickets lost. Instances are built only through the nested
 * Builder, whose setters fill the fields of one private instance that build then returns.
 */
package in.renroto.scorekeeper.classes;

/*
 * Dataclass to store D/L rule as a matrix
 */
public class DLRule {
	private float oversRemaining;
	private float[] resourcesForWickets = new float[10]; // indexed by wickets lost

	private DLRule() {
	};

	/**
	 * Valid indexes are 0 to 9; any other count throws ArrayIndexOutOfBoundsException.
	 */
	public float getResourceRemainingForWicketsLost(int wickets) {
		return resourcesForWickets[wickets];
	}

	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append("DLRule(" + oversRemaining + "): [");
		for (int i = 0; i < resourcesForWickets.length; i++)
			str.append(i + "=>" + resourcesForWickets[i] + " | ");
		str.append("]");
		return str.toString();
	}

	/*
	 * Builder pattern to create DLRule
	 */
	static public class Builder {
		private DLRule mDLRule;

		/**
		 * Every Builder wraps one DLRule, and build returns that same object, so setter calls
		 * after build still change the rule already returned.
		 */
		public Builder() {
			mDLRule = new DLRule();
		}

		public Builder setOversRemaining(float orc) {
			mDLRule.oversRemaining = orc;
			return this;
		}

		public Builder setResourceLeftForWicketsLost(int wickets, float resources) {
			mDLRule.resourcesForWickets[wickets] = resources;
			return this;
		}

		public DLRule build() {
			return mDLRule;
		}
	}
}
