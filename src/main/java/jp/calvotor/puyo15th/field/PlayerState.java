package jp.calvotor.puyo15th.field;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.chardata.PatternTable;

public final class PlayerState
{
    public PieceCursor stageCursor;
    public AttackState garbageState;
    public FieldTimer fieldTimer;
    public HardDropState hardDropState;
    public LevelCounter levelState;
    public ScoreState scoreState;
    public ClearState clearState;
    public RotateState rotateState;
    public SweepState sweepState;
    public PlayerState()
    {
        this.stageCursor = new PieceCursor(this);
        this.garbageState = new AttackState(this);
        this.fieldTimer = new FieldTimer(this);
        this.hardDropState = new HardDropState(this);
        this.levelState = new LevelCounter(this);
        this.scoreState = new ScoreState(this);
        this.clearState = new ClearState(this);
        this.rotateState = new RotateState(this);
        this.sweepState = new SweepState(this);
    }
    public final int getValue(int patternType)
    {
        switch (patternType)
        {
            case '\u0000':
                return this.stageCursor.kind;
            case '\u0001':
                return this.stageCursor.sequence;
            case '\u0002':
                return this.stageCursor.count;
            case '\u0003':
                return this.stageCursor.index;
            case '\u0004':
                return this.stageCursor.nextIndex;
            case '\u0005':
                return this.garbageState.pendingCount;
            case '\u0006':
                return this.garbageState.garbageCount;
            case '\u0007':
                return this.levelState.timer;
            case '\b':
                return this.hardDropState.delay;
            case '\t':
                return this.rotateState.rotation;
            case '\n':
                return this.stageCursor.position;
            default:
                return -1;
        }
    }
    public final int pickPiece(boolean auto)
    {
        int kindIndex = this.stageCursor.getCurrent();
        if (auto || kindIndex != 25)
        {
            return kindIndex;
        }
        int[] candidates = new int[23];
        int candidateCount = 0;
        for (kindIndex = 0; kindIndex < 22; kindIndex++)
        {
            if (!GameContext.saveSlots.isUnlocked(kindIndex))
            {
                continue;
            }
            candidates[candidateCount++] = kindIndex;
            if (kindIndex == 15)
            {
                candidates[candidateCount++] = 22;
            }
        }
        return candidates[jp.calvotor.puyo15th.math2.RandomUtil.nextStaticInt(candidateCount)];
    }
    public final void applyLevel(int playerIndex, int presetIndex)
    {
        PieceSpec preset;
        if (playerIndex == 2)
        {
            preset = jp.calvotor.puyo15th.stage.StageSetup.bossPreset;
        }
        else if (playerIndex == 4)
        {
            preset = jp.calvotor.puyo15th.stage.StageSetup.finalPreset;
        }
        else
        {
            preset = jp.calvotor.puyo15th.stage.StageSetup.presets[presetIndex];
            switch (presetIndex)
            {
                case 2:
                    playerIndex = 100;
                    presetIndex = 1;
                    this.garbageState.pendingCount = presetIndex;
                    this.garbageState.garbageCount = playerIndex;
                    break;
                case 3:
                    playerIndex = 5;
                    this.fieldTimer.lockTimer = playerIndex;
                    break;
                case 4:
                    playerIndex = 4;
                    this.levelState.timer = playerIndex;
                    break;
                case 5:
                    playerIndex = 10;
                    this.hardDropState.delay = playerIndex;
                    break;
                case 6:
                    playerIndex = 100;
                    presetIndex = 1;
                    this.garbageState.pendingCount = presetIndex;
                    this.garbageState.garbageCount = playerIndex;
                    break;
                case 7:
                    playerIndex = 510;
                    presetIndex = 5;
                    this.scoreState.bonus = presetIndex;
                    this.scoreState.points = playerIndex;
                    break;
                case 8:
                    playerIndex = 3;
                    presetIndex = 9;
                    this.clearState.flashFrames = presetIndex;
                    this.clearState.clearCount = playerIndex;
                    break;
                case 9:
                    playerIndex = 3;
                    this.rotateState.rotation = playerIndex;
                    break;
                default:
                    break;
            }
        }
        this.stageCursor.sequence = preset.rotation;
        this.stageCursor.kind = preset.nextKind;
        this.stageCursor.count = preset.offsetX;
        this.stageCursor.index = preset.size;
        this.stageCursor.nextIndex = 0;
        this.stageCursor.position = 23;
    }
    public final void stepUp(int startIndex, int fieldIndex)
    {
        int field;
        switch (PatternTable.patterns[startIndex][fieldIndex])
        {
            case '\u0000':
                // -1 is an extra step in the cycle between the maximum and the minimum.
                field = this.stageCursor.kind;
                if ((256 <= field || field == -1) && field != -1)
                {
                    field = -1;
                }
                else if (field == -1)
                {
                    field = 0;
                }
                else
                {
                    field += 32;
                }
                this.stageCursor.kind = field;
                break;
            case '\u0001':
                field = this.stageCursor.sequence;
                if ((20 <= field || field == -1) && field != -1)
                {
                    field = -1;
                }
                else if (field == -1)
                {
                    field = 2;
                }
                else
                {
                    field++;
                }
                this.stageCursor.sequence = field;
                break;
            case '\u0002':
                field = this.stageCursor.count;
                if ((990 <= field || field == -1) && field != -1)
                {
                    field = 10;
                }
                else
                {
                    field += 10;
                }
                this.stageCursor.count = field;
                break;
            case '\u0003':
                field = this.stageCursor.index;
                if ((6 <= field || field == -1) && field != -1)
                {
                    field = 2;
                }
                else
                {
                    field++;
                }
                this.stageCursor.index = field;
                break;
            case '\u0004':
                field = this.stageCursor.nextIndex;
                if ((1 <= field || field == -1) && field != -1)
                {
                    field = 0;
                }
                else
                {
                    field++;
                }
                this.stageCursor.nextIndex = field;
                break;
            case '\u0005':
                field = this.garbageState.pendingCount;
                if ((2 <= field || field == -1) && field != -1)
                {
                    field = 0;
                }
                else
                {
                    field++;
                }
                this.garbageState.pendingCount = field;
                break;
            case '\u0006':
                field = this.garbageState.garbageCount;
                if ((200 <= field || field == -1) && field != -1)
                {
                    field = 0;
                }
                else
                {
                    field += 10;
                }
                this.garbageState.garbageCount = field;
                break;
            case '\u0007':
                field = this.levelState.timer;
                if ((9 <= field || field == -1) && field != -1)
                {
                    field = 1;
                }
                else
                {
                    field++;
                }
                this.levelState.timer = field;
                break;
            case '\b':
                field = this.hardDropState.delay;
                if ((20 <= field || field == -1) && field != -1)
                {
                    field = 2;
                }
                else
                {
                    field++;
                }
                this.hardDropState.delay = field;
                break;
            case '\t':
                field = this.rotateState.rotation;
                if ((10 <= field || field == -1) && field != -1)
                {
                    field = 1;
                }
                else
                {
                    field++;
                }
                this.rotateState.rotation = field;
                break;
            case '\n':
                field = this.stageCursor.position;
                do
                {
                    if ((23 <= field || field == -1) && field != -1)
                    {
                        field = 0;
                    }
                    else
                    {
                        field++;
                    }
                    int pieceKind = PieceCursor.toPieceKind(field);
                    if (pieceKind == 25)
                    {
                        break;
                    }
                    if (GameContext.saveSlots.isUnlocked(PieceCursor.toValue(pieceKind)))
                    {
                        break;
                    }
                } while (23 != field);
                this.stageCursor.position = field;
                break;
            default:
                break;
        }
    }
    public final void stepDown(int startIndex, int fieldIndex)
    {
        int field;
        switch (PatternTable.patterns[startIndex][fieldIndex])
        {
            case '\u0000':
                // -1 is an extra step in the cycle between the minimum and the maximum.
                field = this.stageCursor.kind;
                if ((field <= 0 || field == -1) && field != -1)
                {
                    field = -1;
                }
                else if (field == -1)
                {
                    field = 256;
                }
                else
                {
                    field -= 32;
                }
                this.stageCursor.kind = field;
                break;
            case '\u0001':
                field = this.stageCursor.sequence;
                if ((2 >= field || field == -1) && field != -1)
                {
                    field = -1;
                }
                else if (field == -1)
                {
                    field = 20;
                }
                else
                {
                    --field;
                }
                this.stageCursor.sequence = field;
                break;
            case '\u0002':
                field = this.stageCursor.count;
                if ((10 >= field || field == -1) && field != -1)
                {
                    field = 990;
                }
                else
                {
                    field -= 10;
                }
                this.stageCursor.count = field;
                break;
            case '\u0003':
                field = this.stageCursor.index;
                if ((2 >= field || field == -1) && field != -1)
                {
                    field = 6;
                }
                else
                {
                    --field;
                }
                this.stageCursor.index = field;
                break;
            case '\u0004':
                field = this.stageCursor.nextIndex;
                if ((0 >= field || field == -1) && field != -1)
                {
                    field = 1;
                }
                else
                {
                    --field;
                }
                this.stageCursor.nextIndex = field;
                break;
            case '\u0005':
                field = this.garbageState.pendingCount;
                if ((0 >= field || field == -1) && field != -1)
                {
                    field = 2;
                }
                else
                {
                    --field;
                }
                this.garbageState.pendingCount = field;
                break;
            case '\u0006':
                field = this.garbageState.garbageCount;
                if ((0 >= field || field == -1) && field != -1)
                {
                    field = 200;
                }
                else
                {
                    field -= 10;
                }
                this.garbageState.garbageCount = field;
                break;
            case '\u0007':
                field = this.levelState.timer;
                if ((1 >= field || field == -1) && field != -1)
                {
                    field = 9;
                }
                else
                {
                    --field;
                }
                this.levelState.timer = field;
                break;
            case '\b':
                field = this.hardDropState.delay;
                if ((2 >= field || field == -1) && field != -1)
                {
                    field = 20;
                }
                else
                {
                    --field;
                }
                this.hardDropState.delay = field;
                break;
            case '\t':
                field = this.rotateState.rotation;
                if ((1 >= field || field == -1) && field != -1)
                {
                    field = 10;
                }
                else
                {
                    --field;
                }
                this.rotateState.rotation = field;
                break;
            case '\n':
                field = this.stageCursor.position;
                int pieceKind;
                int next = field;
                do
                {
                    if ((0 >= next || next == -1) && next != -1)
                    {
                        next = 23;
                    }
                    else
                    {
                        --next;
                    }
                    pieceKind = PieceCursor.toPieceKind(next);
                    if (pieceKind == 25)
                    {
                        break;
                    }
                    if (GameContext.saveSlots.isUnlocked(PieceCursor.toValue(pieceKind)))
                    {
                        break;
                    }
                } while (next != field);
                this.stageCursor.position = next;
                break;
            default:
                break;
        }
    }
    public final int getValueAt(int startPage, int fieldIndex)
    {
        return this.getValue(PatternTable.patterns[startPage][fieldIndex]);
    }
}
