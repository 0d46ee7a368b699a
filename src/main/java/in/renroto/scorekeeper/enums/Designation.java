/*
 * Roles a user can hold, each with a numeric id and a display name. from() maps ids back to roles
 * with UNKNOWN as the fallback, and getDesignations says which roles an entity type accepts.
 */
package in.renroto.scorekeeper.enums;

import java.util.EnumSet;

public enum Designation {
	UNKNOWN(-1, "Unknown"),
	OWNER(1, "Owner"),
	CAPTAIN(2, "Captain"),
	VICE_CAPTAIN(3, "Vice Captain"),
	WICKET_KEEPER(4, "Wicket keeper"),
	SCORER(5, "Scorer"),
	UMPIRE(6, "Umpire");

	private int id;
	private String name;

	Designation(int id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * Any id without a match, such as 0, gives UNKNOWN.
	 */
	public static Designation from(int id) {
		for (int i = 0; i < values().length; i++) {
			if (values()[i].id == id)
				return values()[i];
		}
		return UNKNOWN;
	}

	public static int getId(Designation designation) {
		return designation.id;
	}

	public int getId() {
		return id;
	}

	public static String getName(Designation designation) {
		return designation.name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Legal designations for a datatype
	 *
	 * @param entity The data type
	 * @return An {@link EnumSet} of legal designations for {@linkplain Entity}
	 */
	public static EnumSet<Designation> getDesignations(Entity entity) {
		// Only matches have legal designations. Every other entity gets an empty set rather than
		// null.
		switch (entity) {
			case ENTITY_MATCH:
				return EnumSet.of(SCORER, UMPIRE);

			default:
				return EnumSet.noneOf(Designation.class);
		}
	}
}
