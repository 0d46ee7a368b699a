/*
 * Numeric ids for each kind of data record. The ids run from 1 to 10 and then from 100 to 102, and
 * getEntity and getId both return the same id.
 */
package in.renroto.scorekeeper.enums;

public enum Entity {
    ENTITY_USER(1),
    ENTITY_TEAM(2),
    ENTITY_MATCH(3),
    ENTITY_TOURNAMENT(4),
    ENTITY_DESIGNATION(5),
    ENTITY_EVENT(6),
    ENTITY_PERMISSION(7),
    ENTITY_ORGANIZATION(8),
    ENTITY_GROUND(9),
    ENTITY_TEST_MATCH(10),
    ENTITY_MATCH_SCHEDULE(100),
    ENTITY_SCORECARD_ENTRY_BATTING(101),
    ENTITY_SCORECARD_ENTRY_BOWLING(102);
    int id;

    Entity(int id) {
        this.id = id;
    }

    public static int getEntity(Entity entity) {
        return entity.id;
    }

    public int getId() {
        return id;
    }
}
