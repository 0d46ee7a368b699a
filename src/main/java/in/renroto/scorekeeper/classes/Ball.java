/*
 * Holds one delivered ball of a match as public fields that mirror stored columns, plus the
 * scoring and display logic built on them. The run and wicket helpers read BALLS_TYPE and
 * BALLS_WICKET_HOW through the BallType and OutHow enums. fromJson builds a ball from a server
 * JSON object and resolves player server ids to local ids through getPlayerSomehow. That method
 * checks a caller-supplied cache map first, then the data source, and finally creates and stores
 * the player from JSON embedded in the same object.
 */
package in.renroto.scorekeeper.classes;

import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.enums.BallType;
import in.renroto.scorekeeper.enums.OutHow;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ball {
	/**
	 * Produces a one-line dump for logging that covers only part of the fields, for example not
	 * innings, timestamps or the meta values.
	 */
	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();

		str.append("id:" + BALLS_ID);
		str.append(" | overId:" + BALLS_OVER_ID);
		str.append(" | matchId:" + BALLS_MATCH_ID);
		str.append(" | isDummy:" + BALLS_IS_DUMMY);
		str.append(" | type:" + BALLS_TYPE);
		str.append(" | validForBatsman:" + BALLS_VALID_FOR_BATSMAN);
		str.append(" | validForBowler:" + BALLS_VALID_FOR_BOWLER);
		str.append(" | bowlingTeamId:" + BALLS_BOWLINGTEAM_ID);
		str.append(" | bowlerId:" + BALLS_BOWLERID);
		str.append(" | battingTeamId:" + BALLS_BATTINGTEAM_ID);
		str.append(" | strikerId:" + BALLS_STRIKER_ID);
		str.append(" | runnerId:" + BALLS_RUNNER_ID);
		str.append(" | batsmanRuns:" + BALLS_BATSMAN_RUNS);
		str.append(" | four:" + BALLS_BATSMAN_FOUR);
		str.append(" | six:" + BALLS_BATSMAN_SIX);
		str.append(" | totalRuns:" + BALLS_BOWLER_EXTRA_RUNS);
		str.append(" | totalRuns:" + BALLS_TOTAL_RUNS);
		str.append(" | isWicket:" + BALLS_IS_WICKET);
		str.append(" | wicketOf:" + BALLS_WICKET_OF);
		str.append(" | wicketHow:" + BALLS_WICKET_HOW);
		str.append(" | wicketSupporter:" + BALLS_WICKET_SUPPORTER_PLAYER);
		str.append(" | isMock:" + BALLS_IS_MOCK);
		str.append(" | syncDirty:" + BALLS_SYNC_DIRTY);

		return str.toString();
	}

	public long BALLS_ID;
	public long BALLS_OVER_ID;
	public long BALLS_MATCH_ID;
	public int BALLS_INNINGS;
	public int BALLS_IS_DUMMY;
	public int BALLS_TYPE; // enum BallType
	public int BALLS_VALID_FOR_BATSMAN;
	public int BALLS_VALID_FOR_BOWLER;
	public long BALLS_BOWLINGTEAM_ID;
	public long BALLS_BOWLERID;
	public long BALLS_BATTINGTEAM_ID;
	public long BALLS_STRIKER_ID;
	public long BALLS_RUNNER_ID;
	public int BALLS_BATSMAN_RUNS;
	public int BALLS_BATSMAN_FOUR;
	public int BALLS_BATSMAN_SIX;
	public int BALLS_BOWLER_EXTRA_RUNS;
	public int BALLS_TOTAL_RUNS;
	public int BALLS_IS_WICKET; // 0(no), 1(yes)
	public long BALLS_WICKET_OF; // playerId
	public int BALLS_WICKET_HOW; // enum OutHow
	public long BALLS_WICKET_SUPPORTER_PLAYER; // playerId
	public long BALLS_WICKET_SUPPORTER_PLAYER_2; // playerId
	public long BALLS_STARTED_TIMESTAMP; // Ball started
	public long BALLS_ENDED_TIMESTAMP; // Ball ended
	public int BALLS_META_ID;
	public int BALLS_META_BALL_ID;
	public float BALLS_META_WAGON_X;
	public float BALLS_META_WAGON_Y;
	public int BALLS_META_REVIEW;
	public String BALLS_META_COMMENTARY;
	public int BALLS_IS_MOCK;
	public int BALLS_SYNC_DIRTY;

	/**
	 * Only bye and leg-bye balls are kept off the bowler's figures; every other type, including
	 * wides and no-balls, charges the full total runs.
	 */
	public int getBowlerRuns() {
		if (BALLS_TYPE == BallType.BALLTYPE_BYE.getInt()
				|| BALLS_TYPE == BallType.BALLTYPE_LEGBYE.getInt()) {
			return 0;
		} else {
			return BALLS_TOTAL_RUNS;
		}
	}

	/**
	 * A retired-hurt dismissal is flagged as a wicket but is not counted as one here.
	 */
	public boolean hasWicket() {
		return (BALLS_IS_WICKET == 1)
				&& BALLS_WICKET_HOW != OutHow.RETIRED_HURT.getInt();
	}

	public boolean isWicketForBowler() {
		return hasWicket() && OutHow.fromInt(BALLS_WICKET_HOW).isBowlerWicket();
	}

	/**
	 * Uses -1 as the "none" marker for the dismissal type and the player ids, matching the -1
	 * check for a missing second supporter in fromJson.
	 */
	public void unsetOut() {
		BALLS_IS_WICKET = 0;
		BALLS_WICKET_HOW = -1;
		BALLS_WICKET_OF = -1;
		BALLS_WICKET_SUPPORTER_PLAYER = -1;
		BALLS_WICKET_SUPPORTER_PLAYER_2 = -1;
	}

	/**
	 * Builds the short label for a ball in an over display; the caller passes the match's no-ball
	 * and wide run values so that they can be taken back out of the total.
	 */
	public String getDisplayString(int noBallRuns, int wideReValue) {
		StringBuilder str = new StringBuilder();
		BallType ballType = BallType.fromInt(BALLS_TYPE);

		int num = BALLS_TOTAL_RUNS;
		if (ballType == BallType.BALLTYPE_NOBALL
				|| ballType == BallType.BALLTYPE_NOBALL_BYE
				|| ballType == BallType.BALLTYPE_NOBALL_LEGBYE) {
			// No-ball variants drop the no-ball penalty from the shown number, for example 5 total
			// runs with noBallRuns 1 shows 4.
			num = BALLS_TOTAL_RUNS - noBallRuns;
		} else if (ballType == BallType.BALLTYPE_WIDE) {
			// Wides drop all but one of the wide runs, for example total 3 with wideReValue 2
			// gives 3 - (2 - 1) = 2.
			num = BALLS_TOTAL_RUNS - (wideReValue - 1);
		}
		// A valid ball shows the bare number; other types feed the number into their format string
		// from getShortString.
		str.append(ballType.equals(BallType.BALLTYPE_VALID) ? num + ""
				: String.format(ballType.getShortString(), num));

		// Retired hurt and retired out replace the whole label with "RH" or "RO" and discard the
		// run text; any other dismissal appends " W".
		if (BALLS_IS_WICKET == 1) {
			if (BALLS_WICKET_HOW == OutHow.getInt(OutHow.RETIRED_HURT)) {
				return "RH";
			} else if (BALLS_WICKET_HOW == OutHow.getInt(OutHow.RETIRED_OUT)) {
				return "RO";
			} else {
				str.append(" W");
			}
		}

		return str.toString();
	}

	public String getBatsmansDisplayString() {
		StringBuilder str = new StringBuilder();

		// Only a dismissal of the striker marks this label, so a non-striker run out leaves it as
		// plain runs.
		if (BALLS_IS_WICKET == 1 && BALLS_WICKET_OF == BALLS_STRIKER_ID) {
			if (BALLS_WICKET_HOW == OutHow.getInt(OutHow.RETIRED_HURT)) {
				str.append("RH");
			} else {
				str.append("W ");
			}
		}

		// The runs are always appended, so an out striker with 0 runs gives "W 0" and a
		// retired-hurt striker gives "RH0".
		str.append(BALLS_BATSMAN_RUNS);

		return str.toString();
	}

	/**
	 * Players are resolved only when both dataSrc and map are given; otherwise the striker,
	 * runner, dismissed and supporter ids keep their default 0. Match, over, innings and timestamp
	 * fields are never set here.
	 */
	public static Ball fromJson(JSONObject j, long bowlerId,
			RenrotoDataSource dataSrc, Map<Long, Player> map)
			throws JSONException {
		boolean getPlayers = false;
		if (dataSrc != null && map != null) {
			getPlayers = true;
		}

		Ball ball = new Ball();
		ball.BALLS_TYPE = j.getInt("type");
		ball.BALLS_BOWLERID = bowlerId;

		if (getPlayers) {
			ball.BALLS_STRIKER_ID = getPlayerSomehow(
					j.getLong("striker_server_id"), j, map, dataSrc).getId();
			ball.BALLS_RUNNER_ID = getPlayerSomehow(
					j.getLong("runner_server_id"), j, map, dataSrc).getId();
		}

		ball.BALLS_BATSMAN_RUNS = j.getInt("batsman_runs");
		ball.BALLS_BATSMAN_SIX = j.getInt("batsman_six");
		ball.BALLS_BATSMAN_FOUR = j.getInt("batsman_four");
		ball.BALLS_BOWLER_EXTRA_RUNS = j.getInt("bowler_extras");
		ball.BALLS_TOTAL_RUNS = j.getInt("total_runs");
		ball.BALLS_IS_WICKET = j.getInt("is_wicket");

		// Dismissal fields are read only for wicket balls, so "out_how" and the supporter keys may
		// be absent on other balls.
		if (ball.BALLS_IS_WICKET == 1) {
			if (getPlayers)
				ball.BALLS_WICKET_OF = getPlayerSomehow(
						j.getInt("wicket_of_server_id"), j, map, dataSrc)
						.getId();
			ball.BALLS_WICKET_HOW = j.getInt("out_how");
			if (OutHow.fromInt(ball.BALLS_WICKET_HOW)
					.requiresSupporterPlayer()) {
				if (getPlayers)
					ball.BALLS_WICKET_SUPPORTER_PLAYER = getPlayerSomehow(
							j.getLong("out_supporter_server_id"), j, map,
							dataSrc).getId();
				// This key is read even when players are not resolved, so it must be present on
				// any dismissal type that needs a supporter; -1 means there is no second
				// supporter.
				long supServId = j.getLong("out_supporter_2_server_id");
				if (supServId != -1 && getPlayers)
					ball.BALLS_WICKET_SUPPORTER_PLAYER_2 = getPlayerSomehow(
							supServId, j, map, dataSrc).getId();
			}
		}

		return ball;
	}

	/**
	 * Resolves a server id to a Player in three steps and caches the result in the map when there
	 * is one; dataSrc must be non-null whenever the map lacks the id.
	 */
	public static Player getPlayerSomehow(long serverId, JSONObject j,
			Map<Long, Player> map, RenrotoDataSource dataSrc)
			throws JSONException {
		Player player = null;
		if (map != null)
			player = map.get(serverId);

		if (player == null) {
			// look in local storage
			List<Player> playerList = dataSrc.getPlayersWithSelection(
					"server_id=" + serverId, null);
			if (playerList != null && playerList.size() > 0) {
				player = playerList.get(0);
			} else {
				// not in db, create a Player from JSON and add to db
				JSONArray playerJson = j.getJSONArray("player" + serverId);
				// The embedded player JSON is read from an array under the key "player" plus the
				// server id, for example "player57", and only its first element is used.
				JSONObject playerObj = playerJson.getJSONObject(0);
				player = new Player(playerObj.getString("first_name"),
						playerObj.getString("second_name"));
				player.setServerId(serverId);
				player.setFBId(playerObj.getLong("fb_id"));
				player.setPhoneNumber(playerObj.getString("phone_number"));

				// The local database id returned by addPlayer is stored on the player, so callers
				// can use getId() right away.
				long id = dataSrc.addPlayer(player);
				player.setId(id);
			}
			if (map != null)
				map.put(serverId, player);
		}
		return player;
	}
}
