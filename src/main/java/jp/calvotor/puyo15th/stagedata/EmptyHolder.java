/*
 * Declares a final class with no fields or methods.
 */
package jp.calvotor.puyo15th.stagedata;

public final class EmptyHolder {
}
