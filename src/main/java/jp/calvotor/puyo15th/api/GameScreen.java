/*
 * Contract for a game screen: name and version, setup and load hooks, size, flag, layer and mode
 * getters, its touch tracker, and release.
 */
package jp.calvotor.puyo15th.api;

import jp.calvotor.puyo15th.base_d.android.TouchTracker;
import jp.calvotor.puyo15th.contract.Completable;

public interface GameScreen extends Completable {
  String getVersionString();

  String getName();

  void onSetup();

  void onLoad();

  int getWidth();

  int getHeight();

  int getDepth();

  int getFlags();

  int getLayer();

  int getMode();

  TouchTracker getTouchTracker();

  void onRelease();
}
