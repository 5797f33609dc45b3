/*
 * Builds a hidden sprite tree from playField.blocks[5], rooted at matrixAndNext under
 * playField.cellOrder[2]. It holds a panel sprite, four pair lists each wrapping one graphic, four
 * row lists of four cells each, and a bar of six cells. The constructor only allocates the sprites
 * and binds their data. attachSprites resets each sprite, sets its animation, frame, layer and
 * offsets, and links it into the tree. It ends with the root and every row, pair list and bar cell
 * disabled.
 */
package jp.calvotor.puyo15th.playfield;

import jp.calvotor.puyo15th.sprite.Sprite;
import jp.calvotor.puyo15th.sprite2.EncodedSprite;
import jp.calvotor.puyo15th.sprite2.PositionedSprite;
import jp.calvotor.puyo15th.sprite2.SpriteList;

public final class FieldSprites2
{
    public FieldSprites2(PlayField playField)
    {

        controlPanel = new EncodedSprite();
        controlPanel.setData(playField.blocks[5]);
        matrixAndNext = new SpriteList(27);
        matrixAndNext.setData(playField.blocks[5]);
        nextPairGraphics = new EncodedSprite[nextCount];
        nextPairAlignment = new SpriteList[nextCount];
        rowPositions = new SpriteList[nextCount];
        nextCells = new PositionedSprite[nextCount][];
        for(int i = 0; i < nextCount; i++)
        {
            nextCells[i] = new PositionedSprite[columnCount];
            for(int j = 0; j < columnCount; j++)
            {
                nextCells[i][j] = new PositionedSprite();
                nextCells[i][j].setData(playField.blocks[5]);
            }

        }

        for(int i = 0; i < nextPairGraphics.length; i++)
        {
            nextPairGraphics[i] = new EncodedSprite();
            nextPairGraphics[i].setData(playField.blocks[5]);
            nextPairAlignment[i] = new SpriteList(2);
            nextPairAlignment[i].setData(playField.blocks[5]);
            rowPositions[i] = new SpriteList(4);
            rowPositions[i].setData(playField.blocks[5]);
        }

        sequenceBar = new SpriteList(6);
        sequenceBar.setData(playField.blocks[5]);
        cells = new PositionedSprite[6];
        for(int k = 0; k < cells.length; k++)
        {
            cells[k] = new PositionedSprite();
            cells[k].setData(playField.blocks[5]);
        }

    }

    /**
     * Each sprite is reset before it is set up and added, and cellOrder[2] is reset before
     * matrixAndNext goes into it.
     */
    public final void attachSprites(PlayField playField)
    {
        Sprite sprite = playField.cellOrder[2];
        sprite.reset();
        matrixAndNext.reset();
        matrixAndNext.setAnimation(0);
        matrixAndNext.setPlaying(false);
        matrixAndNext.setLayer(0);
        sprite.add(matrixAndNext);
        controlPanel.reset();
        controlPanel.setAnimation(2);
        controlPanel.setPlaying(false);
        controlPanel.setLayer(0);
        matrixAndNext.addItem(controlPanel);
        for(int i = 0; i < nextCount; i++)
        {
            nextPairAlignment[i].reset();
            nextPairAlignment[i].setAnimation(13);
            // Frame i places pair list i, and rowPositions[i] below uses frame i in the same way.
            nextPairAlignment[i].setIndex(i);
            nextPairAlignment[i].setPlaying(false);
            nextPairAlignment[i].setLayer(1);
            matrixAndNext.addItem(nextPairAlignment[i]);
            nextPairGraphics[i].reset();
            nextPairGraphics[i].setAnimation(14);
            nextPairGraphics[i].setPlaying(false);
            nextPairGraphics[i].setLayer(1);
            nextPairAlignment[i].addItem(nextPairGraphics[i]);
            rowPositions[i].reset();
            rowPositions[i].setAnimation(11);
            rowPositions[i].setIndex(i);
            rowPositions[i].setPlaying(false);
            rowPositions[i].setLayer(1);
            matrixAndNext.addItem(rowPositions[i]);
            for(int j = 0; j < columnCount; j++)
            {
                nextCells[i][j].reset();
                nextCells[i][j].setAnimation(12);
                nextCells[i][j].setPlaying(false);
                nextCells[i][j].setLayer(1);
                // Cells step left by blockWidth per column, e.g. column 3 sits at -60.
                nextCells[i][j].setOffsetX(-(j * blockWidth));
                rowPositions[i].addItem(nextCells[i][j]);
            }

        }

        sequenceBar.reset();
        sequenceBar.setAnimation(9);
        sequenceBar.setPlaying(false);
        sequenceBar.setLayer(1);
        matrixAndNext.addItem(sequenceBar);
        for(int k = 0; k < cells.length; k++)
        {
            cells[k].reset();
            cells[k].setAnimation(10);
            cells[k].setPlaying(false);
            cells[k].setLayer(1);
            // Bar cells use the same 20-pixel steps, so cell 5 sits at -100.
            cells[k].setOffsetX(-(k * blockWidth));
            sequenceBar.addItem(cells[k]);
        }

        // Disabling the root hides the whole tree, and the parts below are hidden one by one as
        // well.
        matrixAndNext.setEnabled(false);
        for(int l = 0; l < cells.length; l++)
            cells[l].setEnabled(false);

        for(int i1 = 0; i1 < rowPositions.length; i1++)
            rowPositions[i1].setEnabled(false);

        for(int j1 = 0; j1 < nextPairAlignment.length; j1++)
            nextPairAlignment[j1].setEnabled(false);

        sequenceBar.setEnabled(false);
    }

    private EncodedSprite controlPanel;
    private SpriteList matrixAndNext;
    private SpriteList rowPositions[];
    private SpriteList nextPairAlignment[];
    private SpriteList sequenceBar;
    private PositionedSprite cells[];
    private EncodedSprite nextPairGraphics[];
    /**
     * Sizes the pair lists, row lists and the first dimension of nextCells.
     */
    private final int nextCount = 4;
    /**
     * Cells per row, the second dimension of nextCells.
     */
    private final int columnCount = 4;
    private final int sequenceCount = 6;
    private final int blockHeight = 20;
    /**
     * Horizontal spacing between cells in a row and in the bar.
     */
    private final int blockWidth = 20;
    /**
     * nextCells[i][j] is column j of row list i.
     */
    private PositionedSprite nextCells[][];
}
