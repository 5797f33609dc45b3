/*
 * Singleton that keeps progress-dialog state in a SparseArray keyed by slot and shows each dialog
 * under the activity's managed-dialog id, slot plus 4096. showMessage and ShowProgressTask use
 * only slot 0: showMessage stores the text, a worker thread posts the show request to the activity
 * handler, createDialog builds a non-cancelable ProgressDialog from the stored text, and
 * completeDialog marks the slot done so the next showMessage replaces it.
 */
package jp.calvotor.puyo15th.callback;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.util.SparseArray;

import jp.calvotor.puyo15th.base_d.android.DBaseForAndroid;
import jp.calvotor.puyo15th.debug.DebugLog;

public class ProgressDialogManager {
	private SparseArray dialogStates;
	
	DBaseForAndroid activity;
	
	private ProgressDialogManager(DBaseForAndroid d) {
		activity = d;
		dialogStates = new SparseArray();
	}
	
	private static ProgressDialogManager instance;
	public static ProgressDialogManager getInstance() {
		return instance;
	}
	
	public static void init(DBaseForAndroid activity) {
		instance = new ProgressDialogManager(activity);
	}
	
    /**
     * Turns a dialog id into a slot by subtracting 4096, returning -1 when the result is negative
     * or not below the number of stored states: with one state, 4096 gives 0, while 4095 or 4097
     * give -1.
     */
    private int toStateIndex(int dialogIndex) {
    	int stateIndex = dialogIndex - 4096;
    	if (stateIndex < 0 || dialogStates.size() <= stateIndex) {
    		return -1;
    	}
    	return stateIndex;
    }
    
	/**
	 * Takes the full dialog id; returns null when the id maps to no slot or that slot holds no
	 * state.
	 */
	public final Dialog createDialog(final int dialogIndex) {
    	int stateIndex = toStateIndex(dialogIndex);
    	if (stateIndex == -1) {
	        return null;
    	}

		Dialog dialog = null;
        ProgressState state = (ProgressState) dialogStates.get(stateIndex);
        if (state != null) {
            ProgressDialog pDialog = new ProgressDialog(activity);
            pDialog.setMessage(state.message);
            pDialog.setCancelable(false);
            dialog = pDialog;
        }

        return dialog;
	}
	
	public final void showMessage(String text) {
        ProgressState state = (ProgressState) dialogStates.get(0);
        if (state == null) {
            // 存在しない場合は作る
        	state = new ProgressState();
            dialogStates.append(0, state);
        }
        state.message = text;
		
        // A slot left done by completeDialog is removed and replaced by a fresh state carrying the
        // same text before the show request is sent.
        state = (ProgressState) dialogStates.get(0);
        if (state != null && state.done) {
            // 完了済みのダイアログは削除する
            removeDialog(0);
            state = new ProgressState();
            state.message = text;
            dialogStates.append(0, state);
        }

        // The thread only posts to the handler; the dialog is shown later on the handler's thread.
        try {
            Thread t = new Thread(new ShowProgressTask(this));
            t.start();
        } catch (Exception e) {
            if (DebugLog.enabled) {
                DebugLog.logError(ProgressDialogManager.class.getSimpleName() + "#requestShowDialog(int)", e);
            }
        }
	}

	/**
	 * Takes the full id, like createDialog; with a state present it only flags it done, leaving
	 * the dialog up until removeDialog or the next showMessage.
	 */
	public final void completeDialog(final int dialogIndex) {
        int stateIndex = toStateIndex(dialogIndex);
    	if (stateIndex == -1) {
    		return;
    	}
        ProgressState progressState = (ProgressState) dialogStates.get(stateIndex);
        if (progressState == null) {
            // 状態情報が無い場合はダイアログを削除する
            removeDialog(stateIndex);
        } else {
            progressState.done = true;
        }
	}
	
    /**
     * Takes a slot, not an id, unlike createDialog and completeDialog; it drops both the
     * activity's dialog and the stored state.
     */
    public final void removeDialog(final int dialogIndex) {
        // ダイアログIDはインデックスに4096を足した値
        activity.removeDialog(dialogIndex + 4096);
        dialogStates.remove(dialogIndex);
    }
}
