/*
 * Four plain constants with no ids or behaviour, declared in the order NONEXISTANT, CREATED,
 * RESUMED, PAUSED.
 */
package in.renroto.scorekeeper.enums;

public enum ActivityState {
    NONEXISTANT,
    CREATED,
    RESUMED,
    PAUSED,
}
