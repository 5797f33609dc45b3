/*
 * Contract for a step that starts, updates, stops, reports completion and resets.
 */
package jp.calvotor.puyo15th.api;

public interface Sequence {
  void start();

  void update();

  void stop();

  boolean isFinished();

  void reset();
}
