/*
 * Declares an empty class with no fields or methods.
 */
package jp.co.calvotor.puyopuyo15th.monthly.sum;

public class UUIDProvider {}
