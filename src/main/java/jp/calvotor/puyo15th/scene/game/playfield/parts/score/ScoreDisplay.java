/*
 * Rebuilds field sprite groups 8, 9 and 10 on each draw from a ProgressSource: a title and a phase
 * label go in group 8, a score label in group 9, and three right-aligned decimal numbers (retry,
 * status and code) in group 10. Labels come from blocks 4 and 5, and positions come from tables 12
 * and 14 of block 4. With a null source the three groups are only reset and nothing is added.
 */
package jp.calvotor.puyo15th.scene.game.playfield.parts.score;

import jp.calvotor.puyo15th.registry.RegistryData;
import jp.calvotor.puyo15th.sprite.Sprite;
import jp.calvotor.puyo15th.math.Rect;
import jp.calvotor.puyo15th.net.contract.ProgressSource;
import jp.calvotor.puyo15th.playfield.PlayField;
import jp.calvotor.puyo15th.stage.event.Drawable;
import jp.calvotor.puyo15th.sprite2.EncodedSprite;
import jp.calvotor.puyo15th.sprite2.PositionedSprite;

public final class ScoreDisplay implements Drawable {

	private EncodedSprite nextLabel;
	private EncodedSprite scoreLabel;
	private EncodedSprite totalLabel;
	private PositionedSprite[] scoreDigits;
	private PositionedSprite[] chainDigits;
	private PositionedSprite[] rankDigits;

	/**
	 * nextLabel draws from block 5, while every other sprite here draws from block 4.
	 */
	public ScoreDisplay(PlayField field) {
		RegistryData bank0 = field.getBlock(5);
		nextLabel = new EncodedSprite();
		nextLabel.setSource(bank0);

		RegistryData bank1 = field.getBlock(4);
		scoreLabel = new EncodedSprite();
		scoreLabel.setSource(bank1);

		RegistryData bank2 = field.getBlock(4);
		totalLabel = new EncodedSprite();
		totalLabel.setSource(bank2);

		// Nine slots per number cap each display at nine digits; for 2147483647 the loop stops
		// after nine digits and shows 147483647.
		scoreDigits = new PositionedSprite[9];
		for (int i = 0; i < 9; i++) {
			scoreDigits[i] = new PositionedSprite();
			scoreDigits[i].setSource(bank2);
		}

		chainDigits = new PositionedSprite[9];
		for (int i = 0; i < 9; i++) {
			chainDigits[i] = new PositionedSprite();
			chainDigits[i].setSource(bank2);
		}

		rankDigits = new PositionedSprite[9];
		for (int i = 0; i < 9; i++) {
			rankDigits[i] = new PositionedSprite();
			rankDigits[i].setSource(bank2);
		}
	}

	@Override
	public final void draw(PlayField field, ProgressSource source) {
		Sprite phaseLabel = field.sprites[8];
		Sprite scoreGroup = field.sprites[9];
		Sprite digitGroup = field.sprites[10];
		phaseLabel.reset();
		scoreGroup.reset();
		digitGroup.reset();

		if (source == null)
			return;

		// The phase label uses frame 46 with value phase - 1, so phase 1 selects index 0.
		int value = source.getPhase();

		EncodedSprite titleLabel = totalLabel;
		titleLabel.reset();
		titleLabel.loadFrame(15);
		titleLabel.setVisible(false);
		titleLabel.setPriority(0);
		phaseLabel.add(titleLabel);

		EncodedSprite nextLabelSprite = nextLabel;
		nextLabelSprite.reset();
		nextLabelSprite.setFrameValue(46, value - 1);
		nextLabelSprite.setVisible(false);
		nextLabelSprite.setPriority(0);
		phaseLabel.add(nextLabelSprite);

		EncodedSprite scoreLabelSprite = scoreLabel;
		scoreLabelSprite.reset();
		scoreLabelSprite.loadFrame(10);
		scoreLabelSprite.setVisible(false);
		scoreLabelSprite.setPriority(0);
		scoreGroup.add(scoreLabelSprite);

		RegistryData bank = field.getBlock(4);
		byte[] scorePositions = bank.getAltBank(14);
		byte[] progressBank = bank.getAltBank(12);

		// Only the right field of slot 0 in table 14 is used, as the step width between digits.
		Rect scoreRect = new Rect();
		EncodedSprite.applyRect(scoreRect, scorePositions, 0);

		// Slots 0, 1 and 2 of table 12 anchor the retry, status and code numbers.
		Rect progressRect = new Rect();
		EncodedSprite.applyRect(progressRect, progressBank, 0);

		// digits are laid out from the lowest one leftwards, stopping after the highest non-zero digit
		int retryValue = source.getRetry();
		// The digit is added before the stop check, so 0 still draws one "0". For example, 305
		// draws 5 at offset 0, 0 at minus one width and 3 at minus two widths, then stops. A
		// negative value draws one digit from value % 10, which is negative in Java, and then
		// stops.
		for (int i = 0; i < 9; i++) {
			PositionedSprite digit = scoreDigits[i];
			digit.reset();
			digit.setFrameValue(14, retryValue % 10);
			digit.setVisible(false);
			digit.setEnabled(true);
			digit.setPosition(progressRect.left, progressRect.top);
			digit.setOffsetX2(-(scoreRect.right * i));
			digit.setPriority(4);
			digitGroup.add(digit);
			retryValue /= 10;
			if (retryValue <= 0)
				break;
		}

		Rect chainRect = new Rect();
		EncodedSprite.applyRect(chainRect, progressBank, 1);

		// The status number reuses the same digit width and frame 14, anchored at slot 1.
		int statusValue = source.getStatus();
		for (int i = 0; i < 9; i++) {
			PositionedSprite digit = chainDigits[i];
			digit.reset();
			digit.setFrameValue(14, statusValue % 10);
			digit.setVisible(false);
			digit.setEnabled(true);
			digit.setPosition(chainRect.left, chainRect.top);
			digit.setOffsetX2(-(scoreRect.right * i));
			digit.setPriority(4);
			digitGroup.add(digit);
			statusValue /= 10;
			if (statusValue <= 0)
				break;
		}

		Rect rankRect = new Rect();
		EncodedSprite.applyRect(rankRect, progressBank, 2);

		// The code number follows the same rule, anchored at slot 2.
		int codeValue = source.getCode();
		for (int i = 0; i < 9; i++) {
			PositionedSprite digit = rankDigits[i];
			digit.reset();
			digit.setFrameValue(14, codeValue % 10);
			digit.setVisible(false);
			digit.setEnabled(true);
			digit.setPosition(rankRect.left, rankRect.top);
			digit.setOffsetX2(-(scoreRect.right * i));
			digit.setPriority(4);
			digitGroup.add(digit);
			codeValue /= 10;
			if (codeValue <= 0)
				break;
		}
	}
}
