/*
 * Declares an empty class with no fields or methods.
 */
package jp.co.calvotor.puyopuyo15th.ausp;

public class PuyoPuyo {}
