/*
 * Drives the sprites for the two sides of a pair, numbered 0 and 1, plus two status sprites, an
 * extra sprite and a cursor whose banks come from fixed tables. Side 0 uses sprites 0, 4 and 6 and
 * side 1 uses 1, 5 and 7; startPair, spinPair and updateLanding switch their banks, and tryLand
 * waits for their animations, records which sides spun and hides them. The cursor walks a table
 * chosen by setPattern, starting at a row given to startSequence, and advanceFrame moves one frame
 * per call until sequenceDone is set. initialize must run first, since it sets default banks, adds
 * the sprites to the board's layers and marks both sides landed.
 */
package jp.calvotor.puyo15th.game.board;

import jp.calvotor.puyo15th.math.Rect;
import jp.calvotor.puyo15th.sprite2.EncodedSprite;

public final class PairController
{
    /**
     * Gives the next column after a landing in updateLanding; it has 26 entries, so columns must
     * stay in 0..25. Most entries map to themselves; for example 4 goes to 25, after which 25 and
     * 15 swap on each further landing, and 5 and 24 swap.
     */
    private static final int[] columnMap;
    private static final int[][] frameTableJ;
    private static final int[][] frameTableK;
    private static final int[][] frameTableL;
    private static final int[][] frameTableM;
    private static final int[][] frameTableN;
    private static final int[][] frameTableO;
    private static final int[][] frameTableP;
    private static final int[][] frameTableQ;
    private static final int[][] frameTableR;
    private static final int[][] frameTableS;
    private static final int[][] frameTableT;
    private static final int[][] frameTableU;
    private static final int[][] frameTableV;
    private static final int[][] frameTableW;
    private static final int[][] frameTableX;
    private static final int[][] frameTableY;
    private static final int[][] frameTableZ;
    private static final int[][] frameTableA;
    private static final int[][] frameTableB;
    private static final int[][] frameTableC;
    private static final int[][] frameTableD;
    private static final int[][] frameTableE;
    private static final int[][] frameTableF;
    /**
     * Holds the 23 tables J to F in that order, so patternIndex 0 selects J and 22 selects F; each
     * row lists one to four cursor bank indices.
     */
    private static final int[][][] frameTables;
    /**
     * Together with stepIndex and frameIndex this is a position in frameTables: table, row, entry;
     * startSequence resets frameIndex to 0 and advanceFrame moves it forward.
     */
    private int patternIndex;
    private int stepIndex;
    private int frameIndex;
    /**
     * Set by advanceFrame once the last entry of the current row was already shown; cleared by
     * startSequence and initialize.
     */
    private boolean sequenceDone;
    /**
     * Only 0 and 1 choose banks in setPhase, updateCursor and startSequence; initialize sets 2, so
     * none of those branches runs until setPhase is called.
     */
    private int phase;
    private int columnA;
    private int columnB;
    /**
     * While a side's flag is true, fillPosition writes -1 into the rect's bottom and right;
     * initialize sets both flags, startPair clears one and tryLand sets one after a spin.
     */
    private boolean landedA;
    private boolean landedB;
    /**
     * One flag shared by both sides in updateLanding, so a landing for one side must complete
     * before updateLanding is called for the other; otherwise the other side's first call skips
     * setting its spin banks.
     */
    private boolean landingPending;
    /**
     * Nine sprites on layer 1: 0, 4 and 6 belong to side 0; 1, 5 and 7 to side 1; 2 is read by
     * isMarkerDone, 3 by isIndicatorDone, and 8 is shown by showIndicator.
     */
    private EncodedSprite[] sprites;
    /**
     * Lives on layer 0 in group 1 and shows the current bank from frameTables.
     */
    private EncodedSprite cursor;

    /**
     * Only creates the sprites and registers them with the board's registry; banks, visibility and
     * layers are left to initialize.
     */
    public PairController(PuyoBoard puyoBoard) {
        sprites = new EncodedSprite[9];
        for (int i2 = 0; i2 < 9; ++i2) {
            sprites[i2] = new EncodedSprite();
            sprites[i2].setRegistry(puyoBoard.registry);
        }
        cursor = new EncodedSprite();
        cursor.setRegistry(puyoBoard.registry);
    }

    public final void showIndicator() {
        // Sprite 8 is written nowhere else but initialize, so once shown it stays visible until
        // the next initialize.
        sprites[8].setVisible(true);
        sprites[8].setEnabled(true);
    }

    public final void setPhase(int n) {
        phase = n;
        // Phase 0 puts sprite 6 on bank 2 and moves sprite 7 from bank 6 to 7; phase 1 moves
        // sprite 6 from bank 2 to 3 and puts sprite 7 on bank 6. These writes replace the spin
        // banks 1 and 5 that tryLand checks: setPhase(0) after spinPair(0) keeps landedA false,
        // and setPhase(1) after spinPair(1) keeps landedB false.
        if (n == 0) {
            if (sprites[6].getBankIndex() != 2) {
                sprites[6].setBankIndex(2);
                sprites[6].setVisible(true);
            }
            if (sprites[7].getBankIndex() == 6) {
                sprites[7].setBankIndex(7);
                sprites[7].setVisible(true);
            }
        } else if (n == 1) {
            if (sprites[6].getBankIndex() == 2) {
                sprites[6].setBankIndex(3);
                sprites[6].setVisible(true);
            }
            if (sprites[7].getBankIndex() != 6) {
                sprites[7].setBankIndex(6);
                sprites[7].setVisible(true);
            }
        }
    }

    public final void fillPosition(int n, Rect rect) {
        // Any n other than 0 reads side 1 through sprite 7; the rect is filled from the alternate
        // bank of the sprite's current bank and its current index.
        int n2 = n == 0 ? 6 : 7;
        EncodedSprite.applyRectOrHide(rect, sprites[n2].getRegistry().getAltBank(sprites[n2].getBankIndex()), sprites[n2].getIndex());
        // A landed side overrides bottom and right with -1 after the fill, for example on every
        // call after initialize until startPair clears the flag.
        if (n == 0) {
            if (landedA) {
                rect.bottom = -1;
                rect.right = -1;
            }
        } else if (landedB) {
            rect.bottom = -1;
            rect.right = -1;
        }
    }

    public final void startPair(int n, int n2) {
        // Puts a side on its resting banks, shows it and stores its column; n other than 0 or 1
        // changes nothing.
        if (n == 0) {
            sprites[0].setBankIndex(9);
            sprites[4].setBankIndex(15);
            sprites[6].setBankIndex(0);
            sprites[0].setVisible(true);
            sprites[4].setVisible(true);
            sprites[6].setVisible(true);
            columnA = n2;
            landedA = false;
        } else if (n == 1) {
            sprites[1].setBankIndex(11);
            sprites[5].setBankIndex(17);
            sprites[7].setBankIndex(4);
            sprites[1].setVisible(true);
            sprites[5].setVisible(true);
            sprites[7].setVisible(true);
            columnB = n2;
            landedB = false;
        }
    }

    public final void initialize(PuyoBoard puyoBoard) {
        int i2;
        // Every sprite and the cursor are reset and given a default bank, hidden, before being
        // added to the layers below.
        for (i2 = 0; i2 < 9; ++i2) {
            sprites[i2].reset();
        }
        cursor.reset();
        sprites[0].setBankIndex(9);
        sprites[0].setVisible(false);
        sprites[1].setBankIndex(11);
        sprites[1].setVisible(false);
        sprites[2].setBankIndex(8);
        sprites[2].setVisible(false);
        sprites[3].setBankIndex(20);
        sprites[3].setGroup(0);
        sprites[3].setVisible(false);
        sprites[3].setEnabled(false);
        sprites[4].setBankIndex(15);
        sprites[4].setEnabled(false);
        sprites[4].setVisible(false);
        sprites[5].setBankIndex(17);
        sprites[5].setEnabled(false);
        sprites[5].setVisible(false);
        sprites[6].setBankIndex(0);
        sprites[6].setEnabled(false);
        sprites[6].setVisible(false);
        sprites[7].setBankIndex(4);
        sprites[7].setEnabled(false);
        sprites[7].setVisible(false);
        sprites[8].setBankIndex(19);
        sprites[8].setEnabled(false);
        sprites[8].setVisible(false);
        for (i2 = 0; i2 < 9; ++i2) {
            // Sprites are added on every call; resetBoard resets each layer before calling this.
            puyoBoard.layers[1].addSprite(sprites[i2]);
        }
        cursor.setBankIndex(26);
        cursor.setGroup(1);
        cursor.setVisible(false);
        cursor.setEnabled(false);
        puyoBoard.layers[0].addSprite(cursor);
        // Phase 2 matches no branch elsewhere, and both sides count as landed until startPair.
        phase = 2;
        landedA = true;
        landedB = true;
        landingPending = false;
        stepIndex = 0;
        frameIndex = 0;
        sequenceDone = false;
    }

    public final void spinPair(int n) {
        // Switches a side to spin banks 10, 16 and 1 or 12, 18 and 5; tryLand later tests banks 1
        // and 5 on sprites 6 and 7 to set the landed flags.
        if (n == 0) {
            sprites[0].setBankIndex(10);
            sprites[4].setBankIndex(16);
            sprites[6].setBankIndex(1);
            sprites[0].setVisible(true);
            sprites[4].setVisible(true);
            sprites[6].setVisible(true);
        } else if (n == 1) {
            sprites[1].setBankIndex(12);
            sprites[5].setBankIndex(18);
            sprites[7].setBankIndex(5);
            sprites[1].setVisible(true);
            sprites[5].setVisible(true);
            sprites[7].setVisible(true);
        }
    }

    public final void fillNextPosition(int n, Rect rect) {
        // Like fillPosition but reads sprite 4 or 5 and has no landed override.
        int n2 = n == 0 ? 4 : 5;
        EncodedSprite.applyRectOrHide(rect, sprites[n2].getRegistry().getAltBank(sprites[n2].getBankIndex()), sprites[n2].getIndex());
    }

    public final boolean tryLand() {
        // Returns false while a side still has any of its three sprites visible and its first
        // sprite, 0 or 1, has not finished; a fully hidden side never blocks.
        if ((sprites[0].isVisible() || sprites[6].isVisible() || sprites[4].isVisible()) && !sprites[0].isFinished()) {
            return false;
        }
        if (sprites[1].isVisible() || sprites[7].isVisible() || sprites[5].isVisible()) {
            if (!sprites[1].isFinished()) {
                return false;
            }
        }
        // Landed flags are set only while the spin banks from spinPair are still in place;
        // updateLanding does not touch sprites 6 and 7.
        if (sprites[6].getBankIndex() == 1) {
            landedA = true;
        }
        if (sprites[7].getBankIndex() == 5) {
            landedB = true;
        }
        // All six pair sprites are hidden once both sides are done, so a second call passes both
        // checks and returns true at once.
        sprites[0].setVisible(false);
        sprites[4].setVisible(false);
        sprites[6].setVisible(false);
        sprites[1].setVisible(false);
        sprites[5].setVisible(false);
        sprites[7].setVisible(false);
        return true;
    }

    public final void updateCursor() {
        cursor.setVisible(true);
        cursor.setEnabled(true);
        // The cursor is shown on each call and hidden again once the sequence is done, when sprite
        // 3 also moves to bank 21 in phase 0 or 23 in phase 1.
        if (sequenceDone) {
            if (phase == 0) {
                sprites[3].setBankIndex(21);
            } else if (phase == 1) {
                sprites[3].setBankIndex(23);
            }
            cursor.setVisible(false);
            cursor.setEnabled(false);
        }
    }

    public final void setPattern(int n) {
        // Must be 0..22 to index frameTables; PuyoBoard.drawLayer sets it from its second
        // argument.
        patternIndex = n;
    }

    public final void startSequence(int n) {
        sequenceDone = false;
        // n must be a row of the current pattern, for example 0..7 for pattern 0, whose table has
        // eight rows.
        stepIndex = n;
        frameIndex = 0;
        // The first frame is loaded now, but the cursor stays hidden until updateCursor shows it.
        cursor.setBankIndex(frameTables[patternIndex][stepIndex][frameIndex]);
        cursor.setVisible(false);
        cursor.setEnabled(false);
        // Sprite 3 starts on bank 20 or 22 by phase and updateCursor moves it to 21 or 23 when the
        // sequence ends; in phase 2 it is left as it was.
        if (phase == 0) {
            sprites[3].setBankIndex(20);
            sprites[3].setVisible(true);
            sprites[3].setEnabled(true);
        } else if (phase == 1) {
            sprites[3].setBankIndex(22);
            sprites[3].setVisible(true);
            sprites[3].setEnabled(true);
        }
    }

    public final boolean isIndicatorDone() {
        return sprites[3].isFinished();
    }

    public final boolean isNearTop() {
        int n = cursor.getFrameCount();
        // True for the last 23 frame indices: with 100 frames, index 77 and above.
        return cursor.getIndex() > n - 24;
    }

    public final boolean updateLanding(int n) {
        // The first call of a landing switches the side to spin banks 10 and 16 or 12 and 18 and
        // marks the landing pending.
        if (!landingPending) {
            if (n == 0) {
                sprites[0].setBankIndex(10);
                sprites[4].setBankIndex(16);
                sprites[0].setVisible(true);
                sprites[4].setVisible(true);
            } else if (n == 1) {
                sprites[1].setBankIndex(12);
                sprites[5].setBankIndex(18);
                sprites[1].setVisible(true);
                sprites[5].setVisible(true);
            }
            landingPending = true;
        }
        // When the side's first sprite finishes, its column advances through columnMap, the
        // resting banks return and the flag clears; the method returns true while waiting and
        // false on the call that completes. For example columnA 5 becomes 24.
        if (n == 0) {
            if (sprites[0].isFinished()) {
                columnA = columnMap[columnA];
                sprites[0].setBankIndex(9);
                sprites[4].setBankIndex(15);
                landingPending = false;
            }
        } else if (n == 1 && sprites[1].isFinished()) {
            columnB = columnMap[columnB];
            sprites[1].setBankIndex(11);
            sprites[5].setBankIndex(17);
            landingPending = false;
        }
        return landingPending;
    }

    public final void advanceFrame() {
        // Advances while another entry remains in the row: for row {31, 32} the first call shows
        // 32 and the second sets sequenceDone, while a one-entry row sets sequenceDone on the
        // first call.
        if (frameTables[patternIndex][stepIndex].length - 1 > frameIndex) {
            ++frameIndex;
            cursor.setBankIndex(frameTables[patternIndex][stepIndex][frameIndex]);
        } else {
            sequenceDone = true;
        }
    }

    public final boolean isSequenceDone() {
        return sequenceDone;
    }

    public final void syncCursorPosition() {
        // Moves the cursor index to its frame count, after which isNearTop holds whatever the
        // frame count is.
        cursor.setIndex(cursor.getFrameCount());
    }

    public final void resetIndicator() {
        // Restarts sprite 2 on bank 8; isMarkerDone reports when it finishes.
        sprites[2].setBankIndex(8);
        sprites[2].setVisible(true);
        sprites[2].setEnabled(true);
    }

    public final boolean isMarkerDone() {
        return sprites[2].isFinished();
    }

    // Cursor bank indices, indexed by pattern, then step, then frame.
    static {
        columnMap = new int[]{0, 1, 2, 3, 25, 24, 6, 23, 8, 9, 10, 11, 12, 13, 14, 25, 16, 17, 18, 19, 20, 21, 2, 7, 5, 15};
        frameTableJ = new int[][]{{26}, {27}, {28}, {29}, {30}, {31, 32}, {33}, {34}};
        frameTableK = new int[][]{{35, 36}, {37}, {38}, {39, 40, 41}, {42, 43}, {44, 45}, {46, 47, 48}, {49}, {50}};
        frameTableL = new int[][]{{51}, {52}, {53, 54}, {55}, {56}, {57}, {58}, {59, 60}, {61, 62}, {63}};
        frameTableM = new int[][]{{64}, {65}, {66}, {67}, {68, 69}, {70, 71}, {72, 73}, {74}};
        frameTableN = new int[][]{{75}, {76}, {77}, {78}, {79}, {80, 81}, {82}, {83}, {84}, {85}, {86}, {87, 88}, {89, 90, 91}};
        frameTableO = new int[][]{{92}, {93}, {94}, {95}, {96}, {97}, {98}, {99}, {100}};
        frameTableP = new int[][]{{101}, {102}, {103}, {104, 105}, {106}, {107}, {108, 109}, {110, 111}, {112}, {113}, {114}, {115}, {116}, {117}, {118}};
        frameTableQ = new int[][]{{119}, {120}, {121}, {122}, {123}, {124, 125}, {126}, {127}, {128}, {129, 130}, {131}, {132}, {133, 134, 135}, {136}, {137}, {138}};
        frameTableR = new int[][]{{139}, {140}, {141}, {142}, {143, 144}, {145}, {146}, {147}, {148, 149}, {150, 151}, {152, 153, 154, 155}, {156}, {157}, {158}, {159, 160}};
        frameTableS = new int[][]{{161}, {162}, {163}, {164}, {165}, {166}, {167}, {168}, {169}, {170}, {171, 172}, {173}, {174}, {175}};
        frameTableT = new int[][]{{176}, {177}, {178}, {179}, {180}, {181}, {182}, {183}, {184}, {185}, {186}, {187, 188}, {189}, {190}};
        frameTableU = new int[][]{{191}, {192}, {193}, {194}, {195}, {196, 197, 198}, {199}, {200, 201}, {202}, {203}, {204}, {205, 206}, {207}, {208, 209}, {210}, {211}, {212, 213, 214, 215}};
        frameTableV = new int[][]{{216}, {217}, {218}, {219}, {220, 221}, {222}, {223}, {224, 225}, {226, 227}, {228}, {229}, {230}, {231, 232}, {233}, {234, 235}, {236}, {237}};
        frameTableW = new int[][]{{238}, {239}, {240}, {241}, {242}, {243, 244, 245}, {246}, {247}, {248}, {249, 250}, {251}};
        frameTableX = new int[][]{{252}, {253}, {254}, {255}, {256, 257}, {258}, {259}, {260}, {261, 262}, {263}};
        frameTableY = new int[][]{{264}, {265}, {266}, {267}, {268}, {269}, {270}, {271}, {272}, {273, 274}, {275, 276}, {277}};
        frameTableZ = new int[][]{{278}, {279}, {280}, {281}, {282}, {283}, {284}, {285, 286, 287, 288}, {289, 290}, {291}, {292, 293}, {294}, {295}, {296}};
        frameTableA = new int[][]{{297}, {298}, {299}, {300}, {301}, {302}, {303}, {304}, {305}, {306}, {307}, {308}, {309}};
        frameTableB = new int[][]{{310}, {311}, {312}, {313}, {314}, {315}, {316}, {317}};
        frameTableC = new int[][]{{318}, {319}, {320}, {321}, {322}, {323}, {324}, {325}, {326}, {327}, {328}, {329}, {330}, {331, 332, 333, 334}, {335}};
        frameTableD = new int[][]{{336}, {337}, {338}, {339, 340}, {341}, {342, 343}, {344}, {345}, {346}, {347}, {348}, {349}, {350}};
        frameTableE = new int[][]{{351}, {352}, {353}, {354}, {355}, {356}, {357}, {358}, {359}, {360, 361, 362, 363}, {364}, {365}};
        frameTableF = new int[][]{{366, 367}, {368}, {369}, {370, 371}, {372}, {373}, {374}, {375}, {376}, {377}, {378}, {379}, {380}};
        // Adding, removing or reordering a table shifts every later patternIndex.
        frameTables = new int[][][]{frameTableJ, frameTableK, frameTableL, frameTableM, frameTableN, frameTableO, frameTableP, frameTableQ, frameTableR, frameTableS, frameTableT, frameTableU, frameTableV, frameTableW, frameTableX, frameTableY, frameTableZ, frameTableA, frameTableB, frameTableC, frameTableD, frameTableE, frameTableF};
    }
}
