/*
 * Holder of one text string in TextRenderer's shared entry list.
 */
package jp.calvotor.puyo15th.base_d.android;

final class TextEntry {
  public String text;
}
