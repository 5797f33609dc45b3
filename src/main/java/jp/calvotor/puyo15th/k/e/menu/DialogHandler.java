/*
 * Hooks the menu scene calls to toggle, check and open the subscription dialog.
 */
package jp.calvotor.puyo15th.k.e.menu;

public interface DialogHandler
{
    public void setVisible(boolean value);
    public boolean isAvailable();
    public boolean tryOpenSubscription();
}
