/*
 * Contract for translating an integer code into a flag value.
 */
package jp.calvotor.puyo15th.api;

public interface FlagMapper {
  int mapFlag(int flag);
}
