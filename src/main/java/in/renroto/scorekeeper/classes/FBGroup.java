/*
 * Represents a Facebook group the user picked, with a local id, a user id and a name. It can cross
 * Android component boundaries as a Parcelable and can be saved as "|"-separated text through
 * toParsableString and fromParsableString. Equality and hashing use only id.
 */
package in.renroto.scorekeeper.classes;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.util.StringTokenizer;

public class FBGroup implements Parcelable {
	private long id = -1;
	private long uid = -1;
	private String name;

	public FBGroup(long id, String n) {
		this.id = id;
		name = n;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public long getUid() {
		return uid;
	}
	
    @Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order id, name, uid must match the read order in the private Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(id);
		out.writeString(name);
		out.writeLong(uid);
	}

	@Override
	public String toString() {
		return name + " - " + id + " - " + uid;
        }

        /**
         * Groups with the same id are equal whatever their name or uid.
         */
        @Override
        public boolean equals(Object o) {
            if(! (o instanceof FBGroup))
                return false;
            FBGroup g = (FBGroup)o;
            if(id == g.id)
                return true;
            return false;
         }

        /**
         * Narrows the long id to int; ids that are equal still give equal hashes.
         */
        @Override
        public int hashCode() {
            return (int)id;
        }

	@SuppressWarnings("unchecked")
	public static final Parcelable.Creator<FBGroup> CREATOR = new Parcelable.Creator() {
		@Override
		public FBGroup[] newArray(int size) {
			return new FBGroup[size];
		}

		@Override
		public FBGroup createFromParcel(Parcel in) {
			return new FBGroup(in);
		}
	};

	/**
	 * Reads fields back in the exact order writeToParcel wrote them.
	 */
	private FBGroup(Parcel in) {
		id = in.readLong();
		name = in.readString();
		uid = in.readLong();
	}
	
	private static final String SEPARATOR = "|";

	/**
	 * Uses the order id, uid, name, which differs from the Parcel order, for example "5|100|Club"
	 * for id 5, uid 100, name "Club".
	 */
	public String toParsableString() {
		return id + SEPARATOR + uid + SEPARATOR + name;
	}

	/**
	 * The name must be non-empty and free of "|", since StringTokenizer drops empty tokens and
	 * splits on every separator, and either case changes the token count.
	 */
	public static FBGroup fromParsableString(String str) throws ParseException {
		StringTokenizer st = new StringTokenizer(str, SEPARATOR);

		if (st.countTokens() != 3)
			throw new ParseException(
					"Expecting 3 tokens when trying to parse FBGroup: '" + str
							+ "', " + st.countTokens() + " found", 0);

		// extract
		long id = Long.parseLong(st.nextToken());
		long uid = Long.parseLong(st.nextToken());
		String name = st.nextToken();

		FBGroup fbGroup = new FBGroup(id, name);
		fbGroup.setUid(uid);

		return fbGroup;
	}
}
