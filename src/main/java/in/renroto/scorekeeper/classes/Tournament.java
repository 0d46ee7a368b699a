/*
 * Holds one tournament's local id, server id, owner's server id, name and round count, and passes
 * it between Android components as a Parcelable. Instances come either from the nested Builder,
 * which starts all three ids at -1, or from CREATOR reading a parcel. The parcel constructor and
 * writeToParcel must handle the five fields in the same order. Equality compares the ids and the
 * name, and the hash code is a fixed value so that it agrees with that equality.
 */
package in.renroto.scorekeeper.classes;

import android.os.Parcel;
import android.os.Parcelable;

public class Tournament implements Parcelable {

    /**
     * Local id. It is -1 when the object comes from the Builder and no id was set.
     */
    private long mTournamentId;

    /**
     * Id assigned by the server. A value of -1 means none, and equals() checks for that value
     * before matching on it.
     */
    private long mServerTournamentId;

    private long mOwnerServerId;

    private String mName;

    /**
     * Number of rounds. It stays at the int default of 0 unless set.
     */
    private int mNumRounds;

    /**
     * Only the Builder calls this constructor. The name stays null and the round count stays 0.
     */
    private Tournament() {
        mTournamentId = -1;
        mOwnerServerId = -1;
        mServerTournamentId = -1;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: three longs, then a string,
     * then an int. Reordering one side without the other shifts every later field into the wrong
     * member.
     */
    private Tournament(Parcel parcel) {
        mTournamentId = parcel.readLong();
        mServerTournamentId = parcel.readLong();
        mOwnerServerId = parcel.readLong();
        mName = parcel.readString();
        mNumRounds = parcel.readInt();
    }

    public long getId() {
        return mTournamentId;
    }

    public void setId(long tournamentId) {
        this.mTournamentId = tournamentId;
    }

    public long getServerId() {
        return mServerTournamentId;
    }

    public void setServerId(long tournamentServerId) {
        this.mServerTournamentId = tournamentServerId;
    }

    public long getOwnerServerId() {
        return mOwnerServerId;
    }

    public void setOwnerServerId(long ownerServerId) {
        this.mOwnerServerId = ownerServerId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public int getRounds() {
        return mNumRounds;
    }

    public void setRounds(int numRounds) {
        this.mNumRounds = numRounds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mTournamentId);
        dest.writeLong(mServerTournamentId);
        dest.writeLong(mOwnerServerId);
        dest.writeString(mName);
        dest.writeInt(mNumRounds);
    }

    /**
     * Android looks up this static field by name to rebuild Tournament objects from a parcel.
     * newArray serves typed array creation.
     */
    public static final Parcelable.Creator<Tournament> CREATOR
            = new Parcelable.Creator<Tournament>() {
        public Tournament[] newArray(int size) {
            return new Tournament[size];
        }

        public Tournament createFromParcel(Parcel in) {
            return new Tournament(in);
        }
    };

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Tournament)) {
            return false;
        }
        Tournament other = (Tournament) o;
        // Either the local id or an assigned server id must match, plus an equal (or both null)
        // name. So two unsaved tournaments that both have -1 ids and the same name are equal.
        return (this.mTournamentId == other.mTournamentId
                || (this.mServerTournamentId != -1
                        && this.mServerTournamentId == other.mServerTournamentId))
                && (this.mName == null ? other.mName == null : this.mName.equals(other.mName));
    }

    @Override
    public int hashCode() {
        // equals() can match on the local id or on the server id, so a hash of either id alone
        // could give two equal objects different hashes. A constant avoids that.
        return 0;
    }

    @Override
    public String toString() {
        // The round count is not part of this text.
        return "Tournament: " + mName
                + ", id: " + mTournamentId
                + ", serverId: " + mServerTournamentId
                + ", ownerServerId: " + mOwnerServerId;
    }

    /**
     * Wraps one Tournament that is created up front. Each setter changes that instance and returns
     * the builder for chaining.
     */
    public static class Builder {
        Tournament tournament;

        public Builder() {
            tournament = new Tournament();
        }

        public Builder setId(long id) {
            tournament.setId(id);
            return this;
        }

        public Builder setServerId(long serverId) {
            tournament.setServerId(serverId);
            return this;
        }

        public Builder setOwnerServerId(long ownerServerId) {
            tournament.setOwnerServerId(ownerServerId);
            return this;
        }

        public Builder setName(String name) {
            tournament.setName(name);
            return this;
        }

        public Builder setRounds(int rounds) {
            tournament.setRounds(rounds);
            return this;
        }

        /**
         * Returns the same instance the builder holds, not a copy. Setter calls made on this
         * builder after build() still change the returned object.
         */
        public Tournament build() {
            return tournament;
        }
    }
}
