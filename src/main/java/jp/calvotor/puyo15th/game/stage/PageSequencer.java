/*
 * Lays out seven page entries on scene layers 3 to 9, each placed 56 units below the last. Each
 * entry is a root list (animation 19) carrying a hidden text sprite chosen by an element value.
 * changePages() rebuilds all seven from the first seven elements. checkPagesDone() is then polled
 * to reveal hidden entries one after another.
 */
package jp.calvotor.puyo15th.game.stage;

import java.util.ArrayList;

import jp.calvotor.puyo15th.sprite2.EncodedSprite;
import jp.calvotor.puyo15th.sprite2.SpriteList;
import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.sprite.Sprite;
import jp.calvotor.puyo15th.chain.BoardState;

public final class PageSequencer {
	private SpriteList[] pageSprites = new SpriteList[7];

	private EncodedSprite[] pageTexts = new EncodedSprite[7];

	private static final int baseId = BoardState.totalCells;

	public PageSequencer(GameScene scene) {
		for (int page = 0; page < 7; page++) {
			this.pageSprites[page] = new SpriteList(1);
			this.pageSprites[page].setRegistry(scene.getSpriteGroup());
			this.pageTexts[page] = new EncodedSprite();
			this.pageTexts[page].setRegistry(scene.getSpriteGroup());
		}
	}

	public final void changePages(GameScene scene, ArrayList elements,
			boolean immediate) {
		for (int i = 0; i < 7; i++) {
			int j = i + 3;
			Sprite sprite = scene.layers[j];
			sprite.reset();
			sprite.setY(56 * i);

			this.pageSprites[i].clear();

			this.pageTexts[i].clear();
			this.pageTexts[i].setVisible(false);

			// elements needs at least seven entries; -1 leaves the layer empty, and -2 picks frame
			// baseId of animation 21.
			int element = ((Integer) elements.get(i)).intValue();
			if (DebugLog.enabled) {
				DebugLog.logTagged(
						getClass().getSimpleName() + "#changePage(...)", "["
								+ i + "] アチーブメントID(フラグ除去)="
								+ element + "(" + (0xFFFF & element) + ")");
			}

			if (element != -1) {
				int id = 19;
				this.pageSprites[i].play(id);

				if (immediate) {
					// In immediate mode only the first entry starts visible and checkPagesDone()
					// reveals the rest; otherwise each entry stays visible and starts at index
					// getFrameCount().
					if (0 < i)
						this.pageSprites[i].setVisible(false);
				} else {
					this.pageSprites[i]
							.setIndex(this.pageSprites[i].getFrameCount());
				}
				sprite.add(this.pageSprites[i]);

				if (element == -2) {
					int type = 21;
					id = baseId;
					this.pageTexts[i].playFrame(type, id);
				} else {
					// the low 16 bits hold the id, bit 16 picks animation 21 over 20
					id = element & 0xFFFF;
					int type;
					// For example, 0x10005 plays frame 5 of animation 21, and 0x00005 plays frame
					// 5 of animation 20.
					if ((element & 0x10000) != 0) {
						type = 21;
					} else {
						type = 20;
					}
					this.pageTexts[i].playFrame(type, id);
				}
				this.pageSprites[i].addItem(this.pageTexts[i]);
			}
		}
	}

	public final boolean checkPagesDone(GameScene scene) {
		boolean ret = true;
		boolean flag = false;
		for (int idx = 0; idx < this.pageSprites.length; idx++) {
			if (scene.layers[(3 + idx)].contains(this.pageSprites[idx])) {
				if (this.pageSprites[idx].isFinished()) {
					flag = true;
				} else {
					// flag carries down from the entry above: it is set once that entry has
					// finished or passed index 2. Entries not on their layer leave flag unchanged,
					// so the cascade skips empty slots.
					if ((!this.pageSprites[idx].isVisible()) && (flag)) {
						this.pageSprites[idx].setVisible(true);
					}
					flag = 2 < this.pageSprites[idx].getIndex();
					ret = false;
				}
			}
		}
		return ret;
	}
}
