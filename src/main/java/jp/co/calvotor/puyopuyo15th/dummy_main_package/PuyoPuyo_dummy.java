/*
 * Declares an empty class with no fields or methods.
 */
package jp.co.calvotor.puyopuyo15th.dummy_main_package;

public class PuyoPuyo_dummy {
}
