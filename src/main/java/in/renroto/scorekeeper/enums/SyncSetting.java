/*
 * How often scores are synced, stored as 0 or 1. fromInt treats every id other than 0 as per-over,
 * and toDisplayString gives a label.
 */
package in.renroto.scorekeeper.enums;

public enum SyncSetting {
	SYNC_EVERY_BALL(0),
	SYNC_EVERY_OVER(1);

	private int id;

	private SyncSetting(int id) {
		this.id = id;
	}

	public int toInt() {
		return id;
	}

	public static SyncSetting fromInt(int id) {
		switch (id) {
			case (0):
				return SYNC_EVERY_BALL;

			default:
				return SYNC_EVERY_OVER;
		}
	}

	public String toDisplayString() {
		switch (this) {
			case SYNC_EVERY_BALL:
				return "Sync Every Ball";

			case SYNC_EVERY_OVER:
				return "Sync Every Over";
		}

		return "Sync Every Over";
	}
}
