/*
 * Holds one player's identity, contact details, batting and bowling totals and dismissal details,
 * exposed through plain getters and setters. Objects move between Android components as Parcels,
 * so writeToParcel and the private Parcel constructor must handle the same fields in the same
 * order, and CREATOR connects the reading side. Two static comparators sort players by runs or
 * wickets, highest first. getStrikeRate and getEconomy derive rates from the stored counters.
 * resetStats clears match figures while keeping identity, and equality rests on the local id
 * alone.
 */
package in.renroto.scorekeeper.classes;

import android.os.Parcel;
import android.os.Parcelable;

import in.renroto.scorekeeper.enums.OutHow;

import java.util.Comparator;

public class Player implements Parcelable {

	/**
	 * Local and server ids, the user id and the Facebook id all start at -1 until a setter assigns
	 * one.
	 */
	private long id = -1;
	private long serverId = -1;
	private long userId = -1;
	/**
	 * Names start as empty strings, and the name constructor and name setters refuse to store null
	 * in them.
	 */
	private String playerFirstName = "";
	private String playerSecondName = "";
	private long fbId = -1;
	private String googleId = "";
	private String playerEmail;
	private String phoneNo;
	private String homeGround;

	private int matches = 0;
	private int ballsFaced = 0;
	private int dotBalls = 0;
	private int runsTaken = 0;
	private int fours = 0;
	private int sixs = 0;

	/**
	 * Bowling figures; getEconomy reads oversThrown as completed overs and ballsThrown as the
	 * extra balls beyond them.
	 */
	private int oversThrown = 0;
	private int ballsThrown = 0;
	private int dotsThrown = 0;
	private int maidens = 0;
	private int runsGiven = 0;
	private int extrasGiven = 0;
	private int wickets = 0;
	private int catches = 0;
	private int noOfThrows = 0;
	private int wides = 0;
	private int nos = 0;
	
	/**
	 * Integer flags carried through the parcel alongside the statistics; syncDirty starts at 1 for
	 * a newly built object.
	 */
	private int syncDirty = 1;
	private int isMock = 0;
	private int isSelf = 0;
	
	/**
	 * Dismissal state; resetStats returns every one of these fields to its not-out default.
	 */
	private boolean isOut = false;
	private OutHow outHow = OutHow.NOT_OUT;
	private long outByBowlerServerId = -1;
	private long outSupporterServerId = -1;
	private long outSupporter2ServerId = -1;
	private long outByBowlerId = -1;
	private long outSupporterId = -1;
	private long outSupporter2Id = -1;

	/**
	 * Orders players by runs, highest first: player2 minus player1 is negative when player1 has
	 * more, so 50 versus 30 gives -20 and the 50-run player sorts ahead.
	 */
	public static final Comparator<Player> PLAYER_RUNS_TAKEN_COMPARATOR = new Comparator<Player>() {
		@Override
		public int compare(Player player1, Player player2) {
			return player2.getRunsTaken() - player1.getRunsTaken();
		}
	};

	/**
	 * Same descending order as the runs comparator, applied to wickets.
	 */
	public static final Comparator<Player> PLAYER_WICKETS_TAKEN_COMPARATOR = new Comparator<Player>() {
		@Override
		public int compare(Player player1, Player player2) {
			return player2.getWickets() - player1.getWickets();
		}
	};

	/**
	 * Required by Parcelable for unmarshalling; createFromParcel hands the parcel to the private
	 * constructor, which reads fields in writeToParcel's order.
	 */
	public static final Parcelable.Creator<Player> CREATOR = new Parcelable.Creator<Player>() {
		@Override
		public Player createFromParcel(Parcel in) {
			return new Player(in);
		}

		@Override
		public Player[] newArray(int size) {
			return new Player[size];
		}
	};
	
	/**
	 * Reads values in exactly the order writeToParcel writes them; adding or moving a field on one
	 * side only would shift every later value into the wrong field.
	 */
	private Player(Parcel in) {
		id = in.readLong();
		serverId = in.readLong();
		userId = in.readLong();
		playerFirstName = in.readString();
		playerSecondName = in.readString();
		fbId = in.readLong();
		googleId = in.readString();
		playerEmail = in.readString();
		phoneNo = in.readString();
		homeGround = in.readString();
		matches = in.readInt();
		ballsFaced = in.readInt();
		dotBalls = in.readInt();
		runsTaken = in.readInt();
		fours = in.readInt();
		sixs = in.readInt();
		
		oversThrown = in.readInt();
		ballsThrown = in.readInt();
		dotsThrown = in.readInt();
		maidens = in.readInt();
		runsGiven = in.readInt();
		extrasGiven = in.readInt();
		wickets = in.readInt();
		catches = in.readInt();
		noOfThrows = in.readInt();
		wides = in.readInt();
		nos = in.readInt();
		syncDirty = in.readInt();
		isMock = in.readInt();
		isSelf = in.readInt();
	}
	
	/**
	 * Copies identity, contact and statistic fields one by one; strings are shared references,
	 * which is harmless because String is immutable.
	 */
	public Player(Player mPerson) {
		id = mPerson.id;
		serverId = mPerson.serverId;
		userId = mPerson.userId;
		playerFirstName = mPerson.playerFirstName;
		playerSecondName = mPerson.playerSecondName;
		fbId = mPerson.fbId;
		googleId = mPerson.googleId;
		playerEmail = mPerson.playerEmail;
		phoneNo = mPerson.phoneNo;
		homeGround = mPerson.homeGround;
		matches = mPerson.matches;
		ballsFaced = mPerson.ballsFaced;
		dotBalls = mPerson.dotBalls;
		runsTaken = mPerson.runsTaken;
		fours = mPerson.fours;
		sixs = mPerson.sixs;
		
		oversThrown = mPerson.oversThrown;
		ballsThrown = mPerson.ballsThrown;
		dotsThrown = mPerson.dotsThrown;
		maidens = mPerson.maidens;
		runsGiven = mPerson.runsGiven;
		extrasGiven = mPerson.extrasGiven;
		wickets = mPerson.wickets;
		catches = mPerson.catches;
		noOfThrows = mPerson.noOfThrows;
		wides = mPerson.wides;
		nos = mPerson.nos;
		syncDirty = mPerson.syncDirty;
		isMock = mPerson.isMock;
		isSelf = mPerson.isSelf;
	}

	/**
	 * Both names are required up front; a null for either throws IllegalArgumentException naming
	 * both values, and nothing is stored.
	 */
	public Player(String firstName, String secondName) {
		if (firstName == null || secondName == null) {
			throw new IllegalArgumentException(
					"Trying to create player with null names: firstname: "
							+ firstName + ", lastname: " + secondName);
		} else {
			playerFirstName = firstName;
			playerSecondName = secondName;
		}
	}

	/**
	 * No file descriptors are written, so the content flags are 0.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Field order here defines the parcel layout and must stay in step with the Parcel
	 * constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeLong(serverId);
		dest.writeLong(userId);
		dest.writeString(playerFirstName);
		dest.writeString(playerSecondName);
		dest.writeLong(fbId);
		dest.writeString(googleId);
		dest.writeString(playerEmail);
		dest.writeString(phoneNo);
		dest.writeString(homeGround);
		dest.writeInt(matches);
		dest.writeInt(ballsFaced);
		dest.writeInt(dotBalls);
		dest.writeInt(runsTaken);
		dest.writeInt(fours);
		dest.writeInt(sixs);
		
		dest.writeInt(oversThrown);
		dest.writeInt(ballsThrown);
		dest.writeInt(dotsThrown);
		dest.writeInt(maidens);
		dest.writeInt(runsGiven);
		dest.writeInt(extrasGiven);
		dest.writeInt(wickets);
		dest.writeInt(catches);
		dest.writeInt(noOfThrows);
		dest.writeInt(wides);
		dest.writeInt(nos);
		dest.writeInt(syncDirty);
		dest.writeInt(isMock);
		dest.writeInt(isSelf);
	}

	/**
	 * Zeroes batting and bowling counters, including the match count, and clears dismissal
	 * details, but keeps ids, names, contact fields and the syncDirty, isMock and isSelf flags.
	 */
	public void resetStats() {
		matches = 0;
		ballsFaced = 0;
		dotBalls = 0;
		runsTaken = 0;
		fours = 0;
		sixs = 0;
		
		oversThrown = 0;
		ballsThrown = 0;
		dotsThrown = 0;
		maidens = 0;
		runsGiven = 0;
		extrasGiven = 0;
		wickets = 0;
		catches = 0;
		noOfThrows = 0;
		wides = 0;
		nos = 0;
		
		isOut = false;
		outHow = OutHow.NOT_OUT;
		outByBowlerServerId = -1;
		outSupporterServerId = -1;
		outSupporter2ServerId = -1;
		outByBowlerId = -1;
		outSupporterId = -1;
		outSupporter2Id = -1;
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

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getUserId() {
		return userId;
	}

	/**
	 * A null argument is ignored, leaving the previous name in place.
	 */
	public void setFirstName(String firstName) {
		if (firstName != null) {
			playerFirstName = firstName;
		}
	}

	public void setSecondName(String secondName) {
		if (secondName != null) {
			playerSecondName = secondName;
		}
	}

	public String getFirstName() {
		return playerFirstName;
	}

	public String getSecondName() {
		return playerSecondName;
	}

	/**
	 * Joins with a single space even when a part is empty, so first name "A" with an empty second
	 * name gives "A " with a trailing space.
	 */
	public String getPlayerName() {
		return playerFirstName + " " + playerSecondName;
	}
	
	/**
	 * Set the Google id.
	 */
	public void setGoogleId(String id) {
		googleId = id;
	}
	
	/**
	 * Get the Google id.
	 */
	public String getGoogleId() {
		return googleId;
	}

    /**
     * Set the Facebook id.
     */
    public void setFBId(long id) {
        fbId = id;
    }

    /**
     * Get the Facebook id.
     */
    public long getFBId() {
        return fbId;
    }

	public void setPlayerHomeGround(String ground) {
		homeGround = ground;
	}

	public String getPlayerHomeGround() {
		return homeGround;
	}

	public void setNoOfMatches(int matches) {
		this.matches = matches;
	}

	public int getNoOfMatches() {
		return matches;
	}

	public void setNoOfBallsFaced(int ballsPlayed) {
		ballsFaced = ballsPlayed;
	}

	/**
	 * Each call adds one to the count that getStrikeRate divides by.
	 */
	public void incrementBallsFaced() {
		ballsFaced++;
	}

	public int getNoOfballsFaced() {
		return ballsFaced;
	}

	public void setDotBalls(int balls) {
		dotBalls = balls;
	}

	public int getDotBalls() {
		return dotBalls;
	}

	public void setRunsTaken(int runs) {
		runsTaken = runs;
	}

	/**
	 * Adds to the running total; nothing checks the sign, so a negative argument lowers it.
	 */
	public void addRunsTaken(int runs) {
		runsTaken = runsTaken + runs;
	}

	public int getRunsTaken() {
		return runsTaken;
	}

	public void setFours(int numFours) {
		fours = numFours;
	}

	public void incrementFours() {
		fours++;
	}

	public int getFours() {
		return fours;
	}

	public void setSixs(int numSixs) {
		sixs = numSixs;
	}

	public void incrementSixs() {
		sixs++;
	}

	public int getSixs() {
		return sixs;
	}

	public void setOversThrown(int overs) {
		oversThrown = overs;
	}
	
	public int getOversThrown() {
		return oversThrown;
	}
	
	public void setBallsThrown(int balls) {
		ballsThrown = balls;
	}
	
	public int getBallsThrown() {
		return ballsThrown;
	}
	
	public void setDotsThrown(int dots) {
		dotsThrown = dots;
	}
	
	public int getDotsThrown() {
		return dotsThrown;
	}
	
	public void setMaidens(int maidens) {
		this.maidens = maidens;
	}
	
	public int getMaidens() {
		return maidens;
	}
	
	public void setRunsGiven(int runs) {
		runsGiven = runs;
	}
	
	public int getRunsGiven() {
		return runsGiven;
	}
	
	public void setExtrasGiven(int extras) {
		extrasGiven = extras;
	}
	
	public int getExtrasGiven() {
		return extrasGiven;
	}
	
	public void setWickets(int wickets) {
		this.wickets = wickets;
	}
	
	public int getWickets() {
		return wickets;
	}
	
	public void setCatches(int catches) {
		this.catches = catches;
	}
	
	public int getCatches() {
		return catches;
	}
	
	public void setNoOfThrows(int throwup) {
		noOfThrows = throwup;
	}
	
	public int getNoOfThrows() {
		return noOfThrows;
	}
	
	public void setWides(int wides) {
		this.wides = wides;
	}
	
	public int getWides() {
		return wides;
	}
	
	public void setNos(int nos) {
		this.nos = nos;
	}
	
	public int getNos() {
		return nos;
	}

	public void setEmail(String email) {
		playerEmail = email;
	}

	public String getEmail() {
		return playerEmail;
	}

	public void setPhoneNumber(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public String getPhoneNumber() {
		return phoneNo;
	}

	/**
	 * Runs per hundred balls faced: 45 runs off 30 balls gives 45 / 30 * 100 = 150. With zero
	 * balls faced it returns 0 instead of dividing by zero.
	 */
	public float getStrikeRate() {
		if (ballsFaced == 0) {
			return 0f;
		}

		// The cast to float keeps the fraction; integer division would turn 45 / 30 into 1 and the
		// result into 100.
		return runsTaken/(float)ballsFaced *100;
	}

	/**
	 * Runs per six balls bowled: 3 overs and 2 balls are 20 balls, so 25 runs give 25 / 20 * 6 =
	 * 7.5. With no balls bowled it returns 0.
	 */
	public float getEconomy() {
		if (oversThrown * 6 + ballsThrown == 0) {
			return 0f;
		}

		return (runsGiven / (float)((oversThrown * 6) + ballsThrown)) * 6;
	}

	public int getSyncDirty() {
		return syncDirty;
	}

	public void setSyncDirty(int syncDirty) {
		this.syncDirty = syncDirty;
	}
	
	public int getIsMock() {
		return isMock;
	}

	public void setIsMock(int isMock) {
		this.isMock = isMock;
	}
	
	public int getIsSelf() {
		return isSelf;
	}

	public void setIsSelf(int isSelf) {
		this.isSelf = isSelf;
	}

	public void setIsOut(boolean isOut) {
		this.isOut = isOut;
	}

	public boolean getIsOut() {
		return isOut;
	}

	public void setOutHow(OutHow outHow) {
		this.outHow = outHow;
	}

	public OutHow getOutHow() {
		return this.outHow;
	}

	public void setOutBowlerServerId(long bowlerId) {
		this.outByBowlerServerId = bowlerId;
	}

	public long getOutBowlerServerId() {
		return outByBowlerServerId;
	}

	public void setOutSupporterServerId(long supporterId) {
		this.outSupporterServerId = supporterId;
	}

	public void setOutSupporter2ServerId(long supporterId) {
		this.outSupporter2ServerId = supporterId;
	}

	public long getOutSupporterServerId() {
		return outSupporterServerId;
	}
	
	public long getOutSupporter2ServerId() {
		return outSupporter2ServerId;
	}

	public void setOutBowlerId(long bowlerId) {
		this.outByBowlerId = bowlerId;
	}

	public long getOutBowlerId() {
		return outByBowlerId;
	}

	public void setOutSupporterId(long supporterId) {
		this.outSupporterId = supporterId;
	}

	public long getOutSupporterId() {
		return outSupporterId;
	}
	
	public void setOutSupporter2Id(long supporterId) {
		this.outSupporter2Id = supporterId;
	}

	public long getOutSupporter2Id() {
		return outSupporter2Id;
	}

	/**
	 * Every player hashes to 1, which stays consistent with equals because equal objects always
	 * share a hash.
	 */
	@Override
	public int hashCode() {
		return 1;
	}

	/**
	 * Equality uses the local id only, so two players that both still carry the default id of -1
	 * compare equal whatever their names.
	 */
	@Override
	public boolean equals(Object player) {
		boolean equal = false;

		if (player == null) {
			equal = false;

		} else if (player instanceof Player) {
			if (this.id == ((Player) player).id) {
				equal = true;
			} else {
				equal = false;
			}
		} else {
			equal = false;
		}

		return equal;
	}

	/**
	 * Shows the first and second name joined by a space.
	 */
	@Override
	public String toString() {
		return getPlayerName();
	}
}
