/*
 * Mutable holder for one UUID string, with no behavior of its own.
 */
package jp.calvotor.puyo15th.uuid;

public final class UuidRecord {
    public String uuid;
}
