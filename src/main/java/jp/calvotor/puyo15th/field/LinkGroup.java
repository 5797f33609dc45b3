/*
 * Holds a mode code and four PositionData cells. clear sets mode 32 and zeroes every cell.
 * setPattern writes pattern values into fieldX and chooses a mode from the pattern's length and
 * which of its values are equal. hasLink reads speedX and answers only for mode 64. copyFrom
 * copies the mode and as many cells as both groups have.
 */
package jp.calvotor.puyo15th.field;

import jp.calvotor.puyo15th.debug.DebugLog;

public final class LinkGroup
{
    public int mode;
    public PositionData[] cells = new PositionData[4];

    public LinkGroup()
    {
        for (int i = 0; i < 4; i++)
        {
            cells[i] = new PositionData();
        }
    }

    public static void copyFrom(LinkGroup src, LinkGroup dst)
    {
        dst.mode = src.mode;

        // Stops at the shorter of the two cell arrays.
        for (int i = 0; (i < src.cells.length) && (dst.cells.length > i); i++)
        {
            PositionData srcPos = src.cells[i];
            PositionData dstPos = dst.cells[i];

            dstPos.fieldX = srcPos.fieldX;
            dstPos.fieldY = srcPos.fieldY;
            dstPos.speedX = srcPos.speedX;
            dstPos.speedY = srcPos.speedY;
            dstPos.offsetX = srcPos.offsetX;
            dstPos.offsetY = srcPos.offsetY;
        }
    }

    public final void clear()
    {
        mode = 32;

        for (int i = 0; i < 4; i++)
        {
            PositionData pos = cells[i];
            pos.fieldX = 0;
            pos.fieldY = 0;
            pos.speedX = 0;
            pos.speedY = 0;
            pos.offsetX = 0;
            pos.offsetY = 0;
        }
    }

    public final void setPattern(byte[] pattern)
    {
        // A pattern of any other length changes nothing, and a length-2 pattern leaves cells 2 and
        // 3 as they were.
        switch (pattern.length)
        {
            case 2:
                mode = 32;
                cells[0].fieldX = pattern[0];
                cells[1].fieldX = pattern[1];
                break;
            case 3:
                // The first match wins, so {1,1,2} and {1,1,1} both give 48, while {1,2,1} gives
                // 49.
                if (pattern[0] == pattern[1])
                {
                    mode = 48;
                }
                else if (pattern[0] == pattern[2])
                {
                    mode = 49;
                }
                else
                {
                    // The message is assembled but never passed to the log
                    new StringBuilder().append(getClass().getSimpleName()).append("#debugChange(byte[]) : 3個組の指定がおかしい！");
                    DebugLog.trace();
                }

                cells[0].fieldX = pattern[0];
                cells[1].fieldX = pattern[1];
                cells[2].fieldX = pattern[2];
                break;
            case 4:
                // {1,1,1,1} gives 65. {1,1,2,2} and {1,2,1,2} give 64. {1,2,2,1} matches neither
                // test, so the mode stays as it was while fieldX is still overwritten.
                if ((pattern[0] == pattern[1]) && (pattern[1] == pattern[2]) && (pattern[2] == pattern[3]))
                {
                    mode = 65;
                }
                else if (((pattern[0] == pattern[1]) && (pattern[2] == pattern[3]) && (pattern[0] != pattern[2])) || ((pattern[0] == pattern[2]) && (pattern[1] == pattern[3]) && (pattern[0] != pattern[1])))
                {
                    mode = 64;
                }
                else
                {
                    // The message is assembled but never passed to the log
                    new StringBuilder().append(getClass().getSimpleName()).append("#debugChange(byte[]) : 4個組の指定がおかしい！");
                    DebugLog.trace();
                }

                cells[0].fieldX = pattern[0];
                cells[1].fieldX = pattern[1];
                cells[2].fieldX = pattern[2];
                cells[3].fieldX = pattern[3];
                break;
        }
    }

    public final boolean hasLink()
    {
        // Any mode other than 64 returns false. In mode 64 the answer is true when cell 0's speedX
        // is below that of cell 1 or cell 2.
        if (mode != 64)
        {
            return false;
        }

        return (cells[0].speedX < cells[1].speedX) || (cells[0].speedX < cells[2].speedX);
    }
}
