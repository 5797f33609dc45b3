/*
 * Two-way copy between a saved rule and a PlayerState: capture reads the state, apply writes it
 * back.
 */
package jp.calvotor.puyo15th.rulesave;

import jp.calvotor.puyo15th.field.PlayerState;

public interface RuleSync
{
    void capture(final PlayerState state);
    
    void apply(final PlayerState state);
}
