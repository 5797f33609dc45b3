/*
 * Abstract activity base that wires the game to the Android host. Its constructor passes fixed
 * settings to DBaseForAndroid and installs GameCallbacks. It then passes itself as FlagMapper to
 * setStateListener and as TouchCoordinateMapper to setSurfaceListener, and initialises three
 * dialog helpers with itself. Dialog creation asks DialogManager, then ProgressDialogManager,
 * before falling back to the framework.
 */
package jp.co.calvotor.puyo15th_common;

import android.app.Dialog;

import jp.calvotor.puyo15th.api.FlagMapper;
import jp.calvotor.puyo15th.api.TouchCoordinateMapper;
import jp.calvotor.puyo15th.base_d.android.DBaseForAndroid;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.callback.DialogManager;
import jp.calvotor.puyo15th.callback.ProgressDialogManager;
import jp.calvotor.puyo15th.callback.StartDateDialog;

public abstract class APuyoPuyo_Activity extends DBaseForAndroid implements FlagMapper, TouchCoordinateMapper {
  public APuyoPuyo_Activity() {
    super(2048, 2048, false, false, true);
    // GameCallbacks casts this activity to SurfaceInfo, ScreenLayout and DBaseForAndroid. It calls
    // setSurfaceSize and applyLayout at once, before the mappers below are registered.
    this.setGameLoop(new GameCallbacks(this));
    this.setStateListener((FlagMapper)this);
    this.setSurfaceListener((TouchCoordinateMapper)this);
    DialogManager.init(this);
    StartDateDialog.init(this);
    ProgressDialogManager.init(this);
  }

  /**
   * cellIndex mapper
   *
   * @param x screen x
   * @param y screen y
   *
   * @return int cell index
   */
  @Override
  public final int toCellIndex(float x, float y) {
    // Converts track coordinates to grid cells and looks the cell up in the data store; a
    // TouchTracker using this mapper ORs the values of all pointers in one event.
    int gridX = this.getRenderer().toGridX(x);
    int gridY = this.getRenderer().toGridY(y);
    return GameContext.dataStore.queryValue(gridX, gridY);
  }

  /**
   * Maps a code to its flag bit.
   *
   * @param flag code
   *
   * @return int flag, 0 for unknown codes
   */
  @Override
  public final int mapFlag(int flag) {
    // codes 7 to 16 take the low ten bits
    if (7 <= flag && flag <= 16) {
      return 1 << (flag - 7);
    }
    // The remaining codes map to bits 10 to 16 and bit 20. Each result is a single distinct bit,
    // so results can be OR-ed without collisions. Example: 12 gives 32, 20 gives 32768, and 5
    // gives 0.
    switch (flag) {
      case 4:
        return 1048576;
      case 17:
        return 1024;
      case 18:
        return 2048;
      case 19:
        return 4096;
      case 20:
        return 32768;
      case 21:
        return 8192;
      case 22:
        return 16384;
      case 23:
        return 65536;
      default:
        return 0;
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    // A null from a manager means it has no dialog for that id, so the next source is asked.
    if (DialogManager.getInstance() != null) {
      dialog = DialogManager.getInstance().createDialog(id);
      if (dialog != null) {
        return dialog;
      }
    }
    ProgressDialogManager progressDialogManager = ProgressDialogManager.getInstance();
    if (progressDialogManager != null) {
      dialog = progressDialogManager.createDialog(id);
      if (dialog != null) {
        return dialog;
      }
    }
    return super.onCreateDialog(id);
  }

  @Override
  public void onPause() {
    super.onPause();
    if (DialogManager.getInstance() != null) {
    }
    if (ProgressDialogManager.getInstance() != null) {
    }
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    if (DialogManager.getInstance() != null) {
      // Both managers see every prepared dialog, after the framework's own preparation.
      DialogManager.applyWidth(id, dialog);
    }
    ProgressDialogManager progressDialogManager = ProgressDialogManager.getInstance();
    if (progressDialogManager != null) {
      progressDialogManager.completeDialog(id);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (DialogManager.getInstance() != null) {
    }
    if (ProgressDialogManager.getInstance() != null) {
    }
  }
}
