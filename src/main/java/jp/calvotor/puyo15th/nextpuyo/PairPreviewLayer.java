/*
 * Builds and updates the selection screen as sprite trees under the play field's cells. Mode 0
 * shows four rows of a twelve-entry rule list, each with a cost, plus a points total and a preview
 * of the focused row. Any other mode shows a single character preview and 22 lock badges.
 * handleEvent clears every sprite, attaches it under an inactive cell and sets its frames. setMode
 * later changes the same objects in place. tryHandle activates the cells step by step and reports
 * when the animations it watches have finished. notifyEvent hides the cells again. Selection data
 * comes from the RuleSelectScene in scene slot 9, and points, prices and lock states come from the
 * progress store.
 */
package jp.calvotor.puyo15th.nextpuyo;

import jp.calvotor.puyo15th.sprite.Sprite;
import jp.calvotor.puyo15th.chardata.CharacterData;
import jp.calvotor.puyo15th.playfield.PlayField;
import jp.calvotor.puyo15th.stage.event.ActionSink;
import jp.calvotor.puyo15th.ruleselect.RuleSelectScene;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.sprite2.EncodedSprite;
import jp.calvotor.puyo15th.sprite2.NumberDisplay;
import jp.calvotor.puyo15th.sprite2.PositionedSprite;
import jp.calvotor.puyo15th.sprite2.SpriteList;
import jp.calvotor.puyo15th.net.crypto.DigitUtil;

/**
 * Layer for the four entries shown during selection, together with the
 * total counter, the preview window and the lock badges.
 */
public final class PairPreviewLayer implements ActionSink {
    /**
     * One list per row, attached to cell i+6; it holds the caps, the icon and the overlays of that
     * row, and tryHandle watches the last row's list.
     */
    private SpriteList[] pairBodies;
    /**
     * One list per row for the rotation icon, the cost and the counter; only row 0's list also
     * carries the points badge and total.
     */
    private SpriteList[] pairTops;
    /**
     * Left cap of each row; it takes the highlight frame only on the focused row while the cursor
     * is not flipped.
     */
    private EncodedSprite[] leftCaps;
    private EncodedSprite[] pieceIcons;
    private EncodedSprite[] pieceOverlays;
    /**
     * This and the next two arrays are the right-hand parts of each row; they are enabled only for
     * locked entries.
     */
    private EncodedSprite[] rightCaps;
    private EncodedSprite[] rightIcons;
    private EncodedSprite[] rightOverlays;
    private EncodedSprite[] rotationIcons;
    /**
     * Cost number of each row, sized to the number of digits in that row's cost.
     */
    private NumberDisplay[] pairSprites;
    /**
     * Per-row counter; frame 0 of animation 146 when the entry is unlocked, frame 1 when locked.
     */
    private PositionedSprite[] pairCounters;
    private EncodedSprite nextBadge;
    /**
     * Points total, set up for six digits and fed the limited value.
     */
    private NumberDisplay nextSprite;
    /**
     * One lock badge per character, 22 in all, attached under cell 10.
     */
    private EncodedSprite[] countdownBadges;
    /**
     * Window pieces: slots 0 and 2 go under cell 4, slot 3 goes inside previewBar, and slots 1, 4
     * and 5 go under cell 5.
     */
    private EncodedSprite[] previewBadges;
    private NumberDisplay previewSprite;
    private PositionedSprite previewCounter;
    /**
     * Bar attached to cell 4; tryHandle waits for it to finish and notifyEvent switches it to
     * another animation.
     */
    private SpriteList previewBar;

    /**
     * Casts scene slot 9 to RuleSelectScene; any other type there makes this throw
     * ClassCastException.
     */
    private static RuleSelectScene currentPairState() {
        return (RuleSelectScene) GameContext.sceneTable[9];
    }

    @Override
    public final void setMode(int mode) {
        if (mode == 0) {
            RuleSelectScene stateObj = currentPairState();
            final int index = stateObj.getRuleIndex();
            int selectedCursor = stateObj.getItemIndex();
            boolean isConverted = stateObj.isCursorFlipped();
            // Rows show consecutive entries from the rule index, e.g. index 10 gives entries 10,
            // 11, 0 and 1.
            for (int i = 0; i < 4; i++) {
                // the list of twelve entries wraps around
                int pieceIdx = (index + i) % 12;
                // Only the row whose position equals the item index is focused; an item index
                // outside 0..3 focuses no row and skips the preview block.
                boolean isActive = (i == selectedCursor);
                boolean isAvailable = GameContext.progress.isUnlocked(pieceIdx);
                int brickCount = GameContext.progress.getStore().getPoints();
                // The limited value is used only for the row 0 total; the affordability checks
                // compare against the raw brickCount.
                int displayBricks = DigitUtil.limitToSixDigits(brickCount);
                int cost = GameContext.progress.getStore().getPrice(0, pieceIdx);
                int costDigits = DigitUtil.countDigits(cost);
                // Locked entries move the counter by 23 per cost digit, e.g. if countDigits gives
                // 4 the offset is 92; unlocked entries keep offset 0.
                int offsetY = !isAvailable ? 23 * costDigits : 0;
                EncodedSprite bodySprite;
                int partIdx;
                bodySprite = leftCaps[i];
                // The left cap highlights when focused and not flipped, and the right cap when
                // focused and flipped, so at most one side of one row shows the highlight frame.
                partIdx = (!isActive || isConverted) ? 132 : 131;
                bodySprite.setAnimation(partIdx);
                bodySprite = pieceIcons[i];
                partIdx = 136;
                bodySprite.setIndexedAnimation(partIdx, pieceIdx);
                bodySprite = rightCaps[i];
                partIdx = (!isActive || !isConverted) ? 150 : 149;
                bodySprite.setAnimation(partIdx);
                // Locked entries show the right-hand cap, icon and overlay; unlocked entries hide
                // them.
                bodySprite.setEnabled(!isAvailable);
                bodySprite = rightIcons[i];
                bodySprite.setEnabled(!isAvailable);
                bodySprite = rightOverlays[i];
                bodySprite.setEnabled(!isAvailable);
                bodySprite = rotationIcons[i];
                partIdx = !isActive ? 139 : 138;
                bodySprite.setAnimation(partIdx);
                {
                    NumberDisplay costSprite = pairSprites[i];
                    // The digit count follows this row's cost, so the cost width changes per
                    // entry.
                    costSprite.setupDigits(174, -1, 0, costDigits, false, 4);
                    PositionedSprite.setLayout(costSprite, costSprite.getBank().getLayout(147), 0);
                    costSprite.setValue(cost);
                    costSprite.setEnabled(!isAvailable);
                    PositionedSprite bodySprite2 = pairCounters[i];
                    partIdx = 146;
                    // Frame 0 marks an unlocked entry and frame 1 a locked one, paired with the
                    // offset computed above.
                    bodySprite2.setIndexedAnimation(partIdx, isAvailable ? 0 : 1);
                    bodySprite2.setOffset(offsetY);
                }
                // The total hangs only on row 0's top list, so it is refreshed once per call.
                if (i == 0) {
                    NumberDisplay previewSprite;
                    previewSprite = nextSprite;
                    previewSprite.setupDigits(174, -1, 0, 6, false, 8);
                    PositionedSprite.setLayout(previewSprite, previewSprite.getBank().getLayout(157), 0);
                    previewSprite.setValue(displayBricks);
                }
                if (isActive) { /* Preview of the focused entry */
                    int previewCost = DigitUtil.countDigits(cost);
                    int previewOffset = previewCost * 23;
                    boolean costTooHigh = brickCount < cost;
                    int labelFrame;
                    int costFrame;
                    int offsetFrame;
                    // With the cursor not flipped, the frames depend on the lock state. When
                    // flipped, they depend on whether the points cover the cost. For example,
                    // flipped with 300 points and cost 500 gives 96, 113 and 119.
                    if (!isConverted) {
                        if (!isAvailable) {
                            labelFrame = 100;
                            costFrame = 116;
                            offsetFrame = 121;
                        } else {
                            labelFrame = 95;
                            costFrame = 112;
                            offsetFrame = 118;
                        }
                    } else {
                        if (!costTooHigh) {
                            labelFrame = 99;
                            costFrame = 115;
                            offsetFrame = 120;
                        } else {
                            labelFrame = 96;
                            costFrame = 113;
                            offsetFrame = 119;
                        }
                    }
                    EncodedSprite previewBadge = previewBadges[1];
                    previewBadge.setIndexedAnimation(labelFrame, pieceIdx);
                    NumberDisplay previewSprite = this.previewSprite;
                    // Only the width changes here; the full setupDigits call happens in
                    // handleEvent.
                    previewSprite.setDigitCount(previewCost);
                    // The layout is picked from costFrame at the entry's own index, so the cost
                    // can sit differently for each entry.
                    PositionedSprite.setLayout(previewSprite, previewSprite.getBank().getLayout(costFrame), pieceIdx);
                    previewSprite.setValue(cost);
                    PositionedSprite previewCounter = this.previewCounter;
                    previewCounter.setIndexedAnimation(offsetFrame, pieceIdx);
                    previewCounter.setOffset(previewOffset);
                }
            }
        } else {
            // Character mode updates the preview for the current character, the total, and the
            // enabled flags of the lock badges.
            int max_char = currentPairState().getCharIndex();
            boolean isAvailable = GameContext.progress.getStore().isUnlocked(1, max_char);
            int cost = GameContext.progress.getStore().getPrice(1, max_char);
            int cost2 = DigitUtil.countDigits(cost);
            int offset = cost2 * 23;
            int brickCount = GameContext.progress.getStore().getPoints();
            int displayBricks = DigitUtil.limitToSixDigits(brickCount);
            boolean costTooHigh = brickCount < cost;
            {
                NumberDisplay previewSprite;
                previewSprite = nextSprite;
                previewSprite.setValue(displayBricks);
            }
            int labelFrame;
            int costFrame;
            int offsetFrame;
            // An unlocked character always takes 106, 123 and 128. A locked one chooses by
            // affordability, e.g. cost 200 with 500 points gives 110, 126 and 130, and cost 800
            // gives 107, 124 and 129.
            if (isAvailable) {
                labelFrame = 106;
                costFrame = 123;
                offsetFrame = 128;
            } else {
                if (!costTooHigh) {
                    labelFrame = 110;
                    costFrame = 126;
                    offsetFrame = 130;
                } else {
                    labelFrame = 107;
                    costFrame = 124;
                    offsetFrame = 129;
                }
            }
            { /* Preview of the focused character */
                EncodedSprite previewBadge = previewBadges[1];
                previewBadge.setIndexedAnimation(labelFrame, max_char);
                NumberDisplay previewSprite = this.previewSprite;
                previewSprite.setDigitCount(cost2);
                PositionedSprite.setLayout(previewSprite, previewSprite.getBank().getLayout(costFrame), max_char);
                previewSprite.setValue(cost);
                PositionedSprite previewCounter = this.previewCounter;
                previewCounter.setIndexedAnimation(offsetFrame, max_char);
                previewCounter.setOffset(offset);
            }
            // Badges of unlocked characters are disabled, so only locked characters show a badge.
            for (int i = 0; i < 22; i++) {
                isAvailable = GameContext.progress.getStore().isUnlocked(1, i);
                countdownBadges[i].setEnabled(!isAvailable);
            }
        }
    }

    @Override
    public final void handleEvent(PlayField context, int mode) {
        context.updateHud();
        if (mode == 0) {
            RuleSelectScene stateObj = currentPairState();
            final int index = stateObj.getRuleIndex();
            int selectedCursor = stateObj.getItemIndex();
            boolean isConverted = stateObj.isCursorFlipped();
            for (int i = 0; i < 4; i++) {
                int pieceIdx = (index + i) % 12;
                boolean isActive = (i == selectedCursor);
                boolean isAvailable = GameContext.progress.isUnlocked(pieceIdx);
                int brickCount = GameContext.progress.getStore().getPoints();
                int displayBricks = DigitUtil.limitToSixDigits(brickCount);
                int cost = GameContext.progress.getStore().getPrice(0, pieceIdx);
                int costDigits = DigitUtil.countDigits(cost);
                int offsetY = !isAvailable ? 23 * costDigits : 0;
                // Rows go to cells 6 to 9 and are stacked 58 apart, e.g. row 2 sits at y 116.
                Sprite targetSprite = context.cellOrder[i + 6];
                targetSprite.setActive(false);
                targetSprite.setY(i * 58);
                {
                    // The body list plays while its six parts stay still; priorities 0 to 2 order
                    // each cap under its icon and overlay.
                    SpriteList spriteBody = this.pairBodies[i];
                    spriteBody.clear();
                    spriteBody.setAnimation(86);
                    spriteBody.setPriority(1);
                    spriteBody.setPlaying(true);
                    targetSprite.add(spriteBody);
                    EncodedSprite bodySprite;
                    int partIdx;
                    bodySprite = leftCaps[i];
                    bodySprite.clear();
                    partIdx = (!isActive || isConverted) ? 132 : 131;
                    bodySprite.setAnimation(partIdx);
                    bodySprite.setPriority(0);
                    bodySprite.setPlaying(false);
                    spriteBody.addItem(bodySprite);
                    bodySprite = pieceIcons[i];
                    bodySprite.clear();
                    partIdx = 136;
                    bodySprite.setIndexedAnimation(partIdx, pieceIdx);
                    bodySprite.setPriority(1);
                    bodySprite.setPlaying(false);
                    spriteBody.addItem(bodySprite);
                    bodySprite = pieceOverlays[i];
                    bodySprite.clear();
                    partIdx = 137;
                    bodySprite.setAnimation(partIdx);
                    bodySprite.setPriority(2);
                    bodySprite.setPlaying(false);
                    spriteBody.addItem(bodySprite);
                    // Right cap, icon and overlay are added for every row but enabled only when
                    // the entry is locked.
                    bodySprite = rightCaps[i];
                    bodySprite.clear();
                    partIdx = (!isActive || !isConverted) ? 150 : 149;
                    bodySprite.setAnimation(partIdx);
                    bodySprite.setPriority(0);
                    bodySprite.setPlaying(false);
                    bodySprite.setEnabled(!isAvailable);
                    spriteBody.addItem(bodySprite);
                    bodySprite = rightIcons[i];
                    bodySprite.clear();
                    partIdx = 152;
                    bodySprite.setAnimation(partIdx);
                    bodySprite.setPriority(1);
                    bodySprite.setPlaying(false);
                    bodySprite.setEnabled(!isAvailable);
                    spriteBody.addItem(bodySprite);
                    bodySprite = rightOverlays[i];
                    bodySprite.clear();
                    partIdx = 153;
                    bodySprite.setAnimation(partIdx);
                    bodySprite.setPriority(2);
                    bodySprite.setPlaying(false);
                    bodySprite.setEnabled(!isAvailable);
                    spriteBody.addItem(bodySprite);
                }
                {
                    // The top list also plays; tryHandle watches its end for the last row
                    // revealed.
                    SpriteList listItem2 = pairTops[i];
                    listItem2.clear();
                    listItem2.setAnimation(89);
                    listItem2.setPriority(0);
                    listItem2.setPlaying(true);
                    targetSprite.add(listItem2);
                    {
                        EncodedSprite dialogSprite;
                        dialogSprite = rotationIcons[i];
                        dialogSprite.clear();
                        dialogSprite.setAnimation(isActive ? 138 : 139);
                        dialogSprite.setPriority(0);
                        dialogSprite.setPlaying(false);
                        listItem2.addItem(dialogSprite);
                    }
                    {
                        NumberDisplay costSprite = pairSprites[i];
                        costSprite.clear();
                        // The cost sprite is set up in full here; setMode later changes only its
                        // value, layout and enabled flag.
                        costSprite.setupDigits(174, -1, 0, costDigits, false, 4);
                        PositionedSprite.setLayout(costSprite, costSprite.getBank().getLayout(147), 0);
                        costSprite.setValue(cost);
                        costSprite.setPriority(1);
                        costSprite.setEnabled(!isAvailable);
                        listItem2.addItem(costSprite);
                        PositionedSprite previewSubSprite = pairCounters[i];
                        previewSubSprite.clear();
                        previewSubSprite.setIndexedAnimation(146, isAvailable ? 0 : 1);
                        previewSubSprite.setOffset(offsetY);
                        previewSubSprite.setPriority(1);
                        previewSubSprite.setPlaying(false);
                        listItem2.addItem(previewSubSprite);
                    }
                    // The points badge and total are attached once, to row 0 only.
                    if (i == 0) {
                        EncodedSprite previewBadge;
                        previewBadge = nextBadge;
                        previewBadge.clear();
                        int badgeFrame = 155;
                        previewBadge.setAnimation(badgeFrame);
                        previewBadge.setPriority(0);
                        previewBadge.setPlaying(false);
                        listItem2.addItem(previewBadge);
                        NumberDisplay previewSprite;
                        previewSprite = nextSprite;
                        previewSprite.clear();
                        previewSprite.setupDigits(174, -1, 0, 6, false, 8);
                        PositionedSprite.setLayout(previewSprite, previewSprite.getBank().getLayout(157), 0);
                        previewSprite.setValue(displayBricks);
                        previewSprite.setPriority(1);
                        listItem2.addItem(previewSprite);
                    }
                }
                // The preview is rebuilt only for the focused row, so with no focused row cells 4
                // and 5 get no new children.
                if (isActive) {
                    int previewCost = DigitUtil.countDigits(cost);
                    int previewCount = previewCost * 23;
                    // Same frame choice as in setMode: lock state when not flipped, affordability
                    // when flipped.
                    boolean isRotateCostHigher = brickCount < cost;
                    int labelFrame;
                    int costFrame;
                    int offsetFrame;
                    if (!isConverted) {
                        if (!isAvailable) {
                            labelFrame = 100;
                            costFrame = 116;
                            offsetFrame = 121;
                        } else {
                            labelFrame = 95;
                            costFrame = 112;
                            offsetFrame = 118;
                        }
                    } else {
                        if (!isRotateCostHigher) {
                            labelFrame = 99;
                            costFrame = 115;
                            offsetFrame = 120;
                        } else {
                            labelFrame = 96;
                            costFrame = 113;
                            offsetFrame = 119;
                        }
                    }
                    {
                        SpriteList listItem2 = previewBar;
                        Sprite windowSprite;
                        // Cell 4 holds the window frame, its second piece and the bar; tryHandle
                        // waits for badge 0 here to finish before it reveals cell 5.
                        windowSprite = context.cellOrder[4];
                        windowSprite.setActive(false);
                        EncodedSprite dialogSprite;
                        dialogSprite = previewBadges[0];
                        dialogSprite.clear();
                        dialogSprite.setAnimation(92);
                        dialogSprite.setPriority(0);
                        windowSprite.add(dialogSprite);
                        dialogSprite = previewBadges[2];
                        dialogSprite.clear();
                        dialogSprite.setAnimation(177);
                        dialogSprite.setPriority(1);
                        windowSprite.add(dialogSprite);
                        listItem2.clear();
                        listItem2.setAnimation(251);
                        listItem2.setPriority(3);
                        listItem2.setPlaying(true);
                        windowSprite.add(listItem2);
                        dialogSprite = previewBadges[3];
                        dialogSprite.clear();
                        // In rule mode the bar item uses frame 6 of animation 249; character mode
                        // uses frame 7.
                        dialogSprite.setIndexedAnimation(249, 6);
                        dialogSprite.setPriority(3);
                        dialogSprite.setPlaying(false);
                        listItem2.addItem(dialogSprite);
                    }
                    {
                        Sprite previewSprite;
                        // Cell 5 holds the label, the cost and the counter of the focused entry,
                        // with badges 4 and 5 on top at priority 4.
                        previewSprite = context.cellOrder[5];
                        previewSprite.setActive(false);
                        EncodedSprite bodySprite;
                        bodySprite = previewBadges[1];
                        bodySprite.clear();
                        bodySprite.setIndexedAnimation(labelFrame, pieceIdx);
                        bodySprite.setPriority(2);
                        bodySprite.setPlaying(false);
                        previewSprite.add(bodySprite);
                        NumberDisplay pvSprite;
                        pvSprite = this.previewSprite;
                        pvSprite.clear();
                        pvSprite.setupDigits(174, -1, 0, previewCost, false, 4);
                        PositionedSprite.setLayout(pvSprite, pvSprite.getBank().getLayout(costFrame), pieceIdx);
                        pvSprite.setValue(cost);
                        pvSprite.setPriority(2);
                        previewSprite.add(pvSprite);
                        PositionedSprite pvSubSprite;
                        pvSubSprite = previewCounter;
                        pvSubSprite.clear();
                        pvSubSprite.setIndexedAnimation(offsetFrame, pieceIdx);
                        pvSubSprite.setOffset(previewCount);
                        pvSubSprite.setPriority(2);
                        pvSubSprite.setPlaying(false);
                        previewSprite.add(pvSubSprite);
                        {
                            // Badges 4 and 5 are attached stopped; setEnabled later restarts one
                            // of them from frame 0.
                            EncodedSprite previewBadge = previewBadges[4];
                            previewBadge.clear();
                            previewBadge.setAnimation(169);
                            previewBadge.setIndex(previewBadge.getIndex());
                            previewBadge.setPriority(4);
                            previewBadge.setPlaying(false);
                            previewSprite.add(previewBadge);
                        }
                        {
                            EncodedSprite previewBadge = previewBadges[5];
                            previewBadge.clear();
                            previewBadge.setAnimation(171);
                            previewBadge.setIndex(previewBadge.getIndex());
                            previewBadge.setPriority(4);
                            previewBadge.setPlaying(false);
                            previewSprite.add(previewBadge);
                        }
                    }
                }
            }
        } else {
            // Character mode builds only row 0's top list in cell 6, the window in cell 4, the
            // preview in cell 5 and the lock badges in cell 10. Rows 1 to 3 and all body lists are
            // left as they were.
            int brickCount = GameContext.progress.getStore().getPoints();
            int displayBricks = DigitUtil.limitToSixDigits(brickCount);
            Sprite targetSprite;
            targetSprite = context.cellOrder[6];
            targetSprite.setActive(false);
            SpriteList listItem2;
            listItem2 = pairTops[0];
            listItem2.clear();
            listItem2.setAnimation(89);
            listItem2.setPriority(0);
            listItem2.setPlaying(true);
            targetSprite.add(listItem2);
            {
                EncodedSprite previewBadge;
                previewBadge = nextBadge;
                previewBadge.clear();
                int badgeFrame = 155;
                previewBadge.setAnimation(badgeFrame);
                previewBadge.setPriority(0);
                previewBadge.setPlaying(false);
                listItem2.addItem(previewBadge);
                NumberDisplay previewSprite;
                previewSprite = nextSprite;
                previewSprite.clear();
                previewSprite.setupDigits(174, -1, 0, 6, false, 8);
                PositionedSprite.setLayout(previewSprite, previewSprite.getBank().getLayout(157), 0);
                previewSprite.setValue(displayBricks);
                previewSprite.setPriority(1);
                listItem2.addItem(previewSprite);
            }
            // Prices and lock states are read from store category 1, where rule mode uses category
            // 0.
            int charIndex = currentPairState().getCharIndex();
            boolean isAvailable = GameContext.progress.getStore().isUnlocked(1, charIndex);
            int cost = GameContext.progress.getStore().getPrice(1, charIndex);
            int cost2 = DigitUtil.countDigits(cost);
            int offset = cost2 * 23;
            boolean costTooHigh = brickCount < cost;
            int labelFrame;
            int costFrame;
            int offsetFrame;
            if (isAvailable) {
                labelFrame = 106;
                costFrame = 123;
                offsetFrame = 128;
            } else {
                if (!costTooHigh) {
                    labelFrame = 110;
                    costFrame = 126;
                    offsetFrame = 130;
                } else {
                    labelFrame = 107;
                    costFrame = 124;
                    offsetFrame = 129;
                }
            }
            {
                SpriteList listItemBar = previewBar;
                Sprite windowSprite;
                windowSprite = context.cellOrder[4];
                windowSprite.setActive(false);
                EncodedSprite dialogSprite;
                dialogSprite = previewBadges[0];
                dialogSprite.clear();
                // The window pieces use 103 and 180 here, in place of rule mode's 92 and 177.
                dialogSprite.setAnimation(103);
                dialogSprite.setPriority(0);
                windowSprite.add(dialogSprite);
                dialogSprite = previewBadges[2];
                dialogSprite.clear();
                dialogSprite.setAnimation(180);
                dialogSprite.setPriority(1);
                windowSprite.add(dialogSprite);
                listItemBar.clear();
                listItemBar.setAnimation(251);
                listItemBar.setPriority(3);
                listItemBar.setPlaying(true);
                windowSprite.add(listItemBar);
                dialogSprite = previewBadges[3];
                dialogSprite.clear();
                dialogSprite.setIndexedAnimation(249, 7);
                dialogSprite.setPriority(3);
                dialogSprite.setPlaying(false);
                listItemBar.addItem(dialogSprite);
            }
            { /* Preview of the focused character */
                Sprite previewSprite;
                previewSprite = context.cellOrder[5];
                previewSprite.setActive(false);
                EncodedSprite bodySprite;
                bodySprite = previewBadges[1];
                bodySprite.clear();
                bodySprite.setIndexedAnimation(labelFrame, charIndex);
                bodySprite.setPriority(2);
                bodySprite.setPlaying(false);
                previewSprite.add(bodySprite);
                NumberDisplay pvSprite;
                pvSprite = this.previewSprite;
                pvSprite.clear();
                pvSprite.setupDigits(174, -1, 0, cost2, false, 4);
                PositionedSprite.setLayout(pvSprite, pvSprite.getBank().getLayout(costFrame), charIndex);
                pvSprite.setValue(cost);
                pvSprite.setPriority(2);
                previewSprite.add(pvSprite);
                PositionedSprite pvSubSprite;
                pvSubSprite = previewCounter;
                pvSubSprite.clear();
                pvSubSprite.setIndexedAnimation(offsetFrame, charIndex);
                pvSubSprite.setOffset(offset);
                pvSubSprite.setPriority(2);
                pvSubSprite.setPlaying(false);
                previewSprite.add(pvSubSprite);
            }
            // The lock badges share cell 10, which stays inactive until something else activates
            // it; notifyEvent type 1 hides it again.
            Sprite lockList = context.cellOrder[10];
            lockList.setActive(false);
            for (int i = 0; i < 22; i++) {
                // Badge i takes its position from layout slot shuffleC[i], while its enabled flag
                // still comes from character i's lock state.
                int iconIndex = CharacterData.shuffleC[i];
                isAvailable = GameContext.progress.getStore().isUnlocked(1, i);
                EncodedSprite elemSprite;
                elemSprite = countdownBadges[i];
                elemSprite.clear();
                elemSprite.setAnimation(167);
                EncodedSprite.setLayout(elemSprite, elemSprite.getBank().getLayout(164), iconIndex);
                elemSprite.setEnabled(!isAvailable);
                lockList.add(elemSprite);
            }
        }
    }

    @Override
    public final void setEnabled(boolean enabled) {
        int deactivateIdx = enabled ? 4 : 5;
        EncodedSprite previewBadge = previewBadges[deactivateIdx];
        previewBadge.setIndex(0);
        previewBadge.setPlaying(true);
    }

    @Override
    public final boolean tryHandle(final PlayField context, int parte, boolean reversed, int max) {
        boolean allDone;
        if (max == 0) {
            for (int i = 0; i < 4; i++) {
                // Reversed order reveals the rows bottom up, e.g. with reversed, i = 0 is row 3 in
                // cell 9.
                int idx1 = reversed ? (3 - i) : i;
                Sprite targetSprite;
                targetSprite = context.cellOrder[idx1 + 6];
                // Each row appears two steps after the one before it, e.g. parte 3 reveals the
                // first two rows and parte 6 or more reveals all four. A negative parte reveals
                // nothing.
                if (i * 2 <= parte) {
                    if (!targetSprite.isVisible()) {
                        targetSprite.setActive(true);
                    }
                }
            }
            {
                Sprite listItemRoot;
                listItemRoot = context.cellOrder[4];
                if (parte >= 0) {
                    if (!listItemRoot.isVisible()) {
                        listItemRoot.setActive(true);
                    }
                }
            }
            boolean done1 = previewBar.isFinished();
            boolean bsprEnded;
            bsprEnded = previewBadges[0].isFinished();
            // The preview cell appears only after window badge 0 has finished, and only in forward
            // order.
            if (bsprEnded && !reversed) {
                Sprite previewSprite;
                previewSprite = context.cellOrder[5];
                if (!previewSprite.isActive()) {
                    previewSprite.setActive(true);
                }
            }
            boolean done2;
            // Watches the last row to appear: row 3 going forward, row 0 when reversed.
            SpriteList spriteToUpdate = pairBodies[reversed ? 0 : 3];
            done2 = spriteToUpdate.isFinished();
            boolean done3;
            done3 = pairTops[reversed ? 0 : 3].isFinished();
            allDone = done1 && bsprEnded && done2 && done3;
        } else {
            boolean done1 = previewBar.isFinished();
            boolean bsprEnded;
            bsprEnded = previewBadges[0].isFinished();
            if (bsprEnded && !reversed) {
                Sprite previewSprite;
                previewSprite = context.cellOrder[5];
                if (!previewSprite.isActive()) {
                    previewSprite.setActive(true);
                }
            }
            // The single row and the window appear together once parte is non-negative.
            if (parte >= 0) {
                Sprite targetSprite;
                targetSprite = context.cellOrder[6];
                if (!targetSprite.isVisible()) {
                    targetSprite.setActive(true);
                }
                {
                    Sprite listItemRoot = context.cellOrder[4];
                    if (!listItemRoot.isVisible()) {
                        listItemRoot.setActive(true);
                    }
                }
            }
            boolean done3;
            done3 = pairTops[0].isFinished();
            // No body list is checked here, because character mode never attaches one.
            allDone = done1 && bsprEnded && done3;
        }
        return allDone;
    }

    @Override
    public final void notifyEvent(final PlayField context, int type) {
        for (int i = 0; i < 4; i++) {
            Sprite targetSprite;
            targetSprite = context.cellOrder[i + 6];
            targetSprite.setActive(false);
            pairTops[i].stop();
            if (type == 1) {
                break;
            }
            SpriteList elemSprite = pairBodies[i];
            elemSprite.stop();
        }
        {
            Sprite previewListItem = context.cellOrder[5];
            previewListItem.setActive(false);
            Sprite listItemRoot;
            listItemRoot = context.cellOrder[4];
            listItemRoot.setActive(false);
            previewBadges[0].stop();
            previewBadges[2].stop();
            SpriteList listItemBar;
            listItemBar = previewBar;
            int bardown = 250;
            // The bar is switched to animation 250 rather than stopped, so it keeps playing while
            // its cell is inactive.
            listItemBar.setAnimation(bardown);
        }
        // Only type 1 also hides the lock badge cell that character mode fills.
        if (type == 1) {
            Sprite prevBnrCtner;
            prevBnrCtner = context.cellOrder[10];
            prevBnrCtner.setActive(false);
        }
    }
}
