/*
 * Contract mapping a touch position given in floats to an integer cell index.
 */
package jp.calvotor.puyo15th.api;

public interface TouchCoordinateMapper {
  int toCellIndex(float x, float y);
}
