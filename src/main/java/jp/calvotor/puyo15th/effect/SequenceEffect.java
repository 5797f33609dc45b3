/*
 * Plays frame set 326 and, once the base check finds it finished, switches to set 327 looping from
 * index 0 in mode 0. It always returns false, so TimedEffect.update skips the base update while a
 * nonzero mode is active; mode 0 lets updates through.
 */
package jp.calvotor.puyo15th.effect;

public final class SequenceEffect extends TimedEffect
{
	@Override
	public final boolean checkPlayback()
	{
		if (super.checkPlayback())
		{
			if (super.getCurrentIndex() == 326)
			{
				super.loadFrame(327);
				super.wrapFixed(0);
			}
		}
		return false;
	}
}
