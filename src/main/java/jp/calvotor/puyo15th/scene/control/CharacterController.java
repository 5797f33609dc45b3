/*
 * Runs one character's pose animation on the field as a small state machine over three PoseSlots.
 * Every slot plays from a single two-entry SpriteList pool. Slots 0 and 1 are the pair chosen with
 * selectSlot, and slot 2 is driven as an ArrowEffectPair. setState starts a state's animation, and
 * repeated update calls wait for each animation to finish before switching slot or state.
 * drawCharacter draws the current slot clipped to the viewport read by loadData, and init must run
 * before the other calls because it fills the slot array.
 */
package jp.calvotor.puyo15th.scene.control;

import jp.calvotor.puyo15th.animation.frame.ArrowEffectPair;
import jp.calvotor.puyo15th.field.PlayerData;
import jp.calvotor.puyo15th.field.ShuffleTable;
import jp.calvotor.puyo15th.registry.Graphics;
import jp.calvotor.puyo15th.registry.RegistryData;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.math.Rect;
import jp.calvotor.puyo15th.sprite2.EncodedSprite;
import jp.calvotor.puyo15th.sprite2.SpriteList;

public final class CharacterController {

    /**
     * Filled by loadData, where right and bottom are read as a width and a height rather than as
     * edges.
     */
    private Rect viewport;
    /**
     * Indices 0 and 1 are the selectable slots and index 2 is the arrow slot; every entry stays
     * null until init.
     */
    private PoseSlot[] slots;
    private SpriteList pool;
    private int characterId;
    private int selectedSlot;
    /**
     * The slot that is drawn and animated, either selectedSlot or 2.
     */
    private int currentSlot;
    /**
     * Holds -1 after resetSlots, which makes update and drawCharacter return at once; otherwise it
     * holds the value last passed to setState.
     */
    private int state;
    /**
     * Sub-step within a state: setState leaves it at 1 for states 4 and 5 and at 0 for every other
     * state.
     */
    private int stateStep;

    public CharacterController(int characterId) {
        this.characterId = characterId;
        slots = new PoseSlot[3];
        viewport = new Rect();
        pool = new SpriteList(2);
    }

    /**
     * true moves to slot 2 and hides the selected slot; false moves back to the selected slot and
     * hides slot 2.
     */
    private void switchSlot(boolean slot) {
        PoseSlot old;
        if (slot == true) {
            currentSlot = 2;
            slots[2].getActor().setActive(true);
            old = slots[selectedSlot];
        } else {
            currentSlot = selectedSlot;
            slots[selectedSlot].getActor().setActive(true);
            old = slots[2];
        }
        old.getActor().setActive(false);
    }

    public final void resetSlots() {
        state = -1;
        for (int i = 0; i < 3; i++) {
            slots[i].getActor().setActive(false);
            // Each slot gives back whatever it placed in the shared pool.
            slots[i].leave(pool);
        }
    }

    public final void selectSlot(int slot) {
        // Takes effect the next time switchSlot(false) runs, as in init, state 3 or state 5.
        selectedSlot = slot;
    }

    public final void loadData(RegistryData data) {
        // The viewport bank lies 0x4e past the character id, so character 3 reads bank 0x51.
        byte[] b = data.getAltBank(characterId + 0x4e);
        EncodedSprite.applyRect(viewport, b, 0);
    }

    public final void drawCharacter(Graphics g) {
        if (state == -1) {
            return;
        }
        // In state 7 the pose is set again on every draw from the chain controller's limit value.
        if (state == 7) {
            slots[currentSlot].setPose(GameContext.stages[characterId].chainController.getLimitValue());
        } else if (state == 4 || state == 5) {
            // States 4 and 5 draw with no clip, and state 5 also sets the actor's Y to the
            // viewport's vertical middle plus a shake offset.
            if (state == 5) {
                int dx = (GameContext.stages[characterId]).chainController.shakeLevel;
                // Fall distance times 28/131072, e.g. 0x10000 gives 14.
                int ox = dx * 0x1c >> 0x11;
                slots[currentSlot].getActor().setY((viewport.top + (viewport.bottom >> 1)) + ox);
            }
        } else {
            int w = viewport.left + 0x140;
            int width = viewport.right;
            int h = viewport.top + 0xf0;
            int height = viewport.bottom;
            // In the second step of state 1 and the first step of state 3, the clip narrows by the
            // pool frame's width in 4096ths and stays centred: right 200 and scale 2048 give width
            // 100, shifted 50 right.
            if ((state == 1 && stateStep == 2) || (state == 3 && stateStep == 1)) {
                byte[] b = pool.getData().getAltBank(pool.getCurrentIndex());
                int off = pool.getIndex();
                int sc = EncodedSprite.getWidth(b, off);
                width = (viewport.right * sc) >> 12;
                w += (viewport.right - width) >> 1;
            }
            g.setClip(w, h, width, height);
        }
        slots[currentSlot].getActor().draw(g);
        // Restores the full 640 by 480 clip for whatever draws next.
        g.setClip(0, 0, 640, 480);
    }

    public final void init(PoseSlot first, PoseSlot second, PoseSlot arrow, RegistryData data) {
        first.draw(viewport);
        second.draw(viewport);
        arrow.draw(viewport);
        slots[0] = first;
        slots[1] = second;
        slots[2] = arrow;
        pool.setRegistry(data);
        // switchSlot(false) makes the selected slot current and hides slot 2, and then state 0
        // sets pose 0.
        pool.reset();
        switchSlot(false);
        setState(0);
    }

    public final void enterOutro() {
        setState(4);
        slots[currentSlot].getActor().setActive(true);
    }

    public final void setState(int s) {
        state = s;
        switch (state) {
            case 0:
                slots[currentSlot].setPose(0);
                break;

            case 1:
            case 3:
                slots[currentSlot].enter(0x51, pool, false);
                break;

            case 4:
                slots[currentSlot].enter(0x50, pool, false);
                stateStep = 1;
                // States 4 and 5 return here, so stateStep keeps its value of 1 instead of being
                // cleared below.
                return;

            case 5:
                // State 5 always plays on a selectable slot, so it leaves slot 2 first when
                // needed.
                if (currentSlot == 2) {
                    switchSlot(false);
                }
                slots[currentSlot].enter(0x52, pool, false);
                stateStep = 1;
                return;

            case 6:
                slots[currentSlot].leave(pool);
                slots[currentSlot].getActor().centerOn(viewport);
                slots[currentSlot].getActor().setActive(false);
                break;
        }
        stateStep = 0;
    }

    // The names the match code calls these by.
    public final void start(int s) { setState(s); }

    public final void setFrame(int s) { setState(s); }

    /**
     * isEntering and isTransforming report the two steps of state 1, and isLeaving and isReturning
     * report those of state 3.
     */
    public final boolean isEntering() { return isTurnOneWaiting(); }

    public final boolean isTransforming() { return isTurnOneDone(); }

    public final boolean isLeaving() { return isTurnTwoWaiting(); }

    public final boolean isReturning() { return isTurnTwoDone(); }

    public final void onSeedDrop() { nextPose(); }

    public final void onFeverFinished() { advanceStep(); }

    public final void attach(RegistryData data) { loadData(data); }

    public final Rect getBounds() { return getViewport(); }

    public final int getTop() { return getY(); }

    public final int getBottom() { return getHeight(); }

    /** The rotation in degrees of the current fall-out frame, which the field follows. */
    public final int getAngle() { return getProgress(); }

    public final int getState() {
        return state;
    }

    public final boolean isTurnOneWaiting() {
        return state == 1 && stateStep == 1;
    }

    public final boolean isTurnOneDone() {
        return state == 1 && stateStep == 2;
    }

    public final boolean isTurnTwoWaiting() {
        return state == 3 && stateStep == 1;
    }

    public final boolean isTurnTwoDone() {
        return state == 3 && stateStep == 2;
    }

    public final int getY() {
        // The 240 matches the vertical clip offset used in drawCharacter.
        return viewport.top + 240;
    }

    public final int getHeight() {
        return viewport.bottom;
    }

    public final Rect getViewport() {
        return viewport;
    }

    public final int getProgress() {
        if (state != 5) {
            return 0;
        }
        byte[] b = pool.getData().getAltBank(pool.getCurrentIndex());
        int off = pool.getIndex();
        int pr = EncodedSprite.getFlags(b, off);
        return pr;
    }

    public final void update() {
        if (state == -1) {
            return;
        }
        switch (state) {
            case 4:
                // Once the 0x50 animation finishes, the slot leaves the pool and the controller
                // returns to state 0.
                if (slots[currentSlot].leaveIfFinished(pool) == true) {
                    setState(0);
                }
                break;

            case 1:
                boolean done = false;
                switch (stateStep) {
                    default:
                        break;

                    case 0:
                        stateStep = 1;
                    // fall through

                    case 1:
                        // When the selected slot finishes, slot 2 takes over and plays 0x51 with
                        // its flag set; step 2 then waits for that animation before state 2
                        // begins.
                        if (slots[currentSlot].leaveIfFinished(pool) == true) {
                            switchSlot(true);
                            slots[currentSlot].enter(0x51, pool, true);
                            stateStep = 2;
                        }
                        break;

                    case 2:
                        done = slots[currentSlot].leaveIfFinished(pool);
                        break;
                }
                if (done == true) {
                    setState(2);
                }
                break;

            case 3:
                // State 3 mirrors state 1: it switches back to the selected slot and ends in state
                // 0.
                done = false;
                switch (stateStep) {
                    default:
                        break;

                    case 0:
                        stateStep = 1;
                    // fall through

                    case 1:
                        if (slots[currentSlot].leaveIfFinished(pool) == true) {
                            switchSlot(false);
                            slots[currentSlot].enter(0x51, pool, true);
                            stateStep = 2;
                        }
                        break;

                    case 2:
                        done = slots[currentSlot].leaveIfFinished(pool);
                        break;
                }
                if (done == true) {
                    setState(0);
                    return;
                }
                break;

            case 2:
                // On slot 2 the arrow pair steps on every update until nextPose sets stateStep to
                // 2, and advanceStep sets it back to 1.
                if (stateStep != 2 && currentSlot == 2) {
                    ((ArrowEffectPair) (slots[currentSlot])).step();
                }
                break;

            default:
                break;
        }
        return;
    }

    public final void nextPose() {
        if (currentSlot != 2) {
            return;
        }
        PlayerData p = GameContext.stages[characterId];
        ShuffleTable st = p.speedParams.shuffle;
        st.index++;
        // The shuffle index wraps over five entries, so 4 becomes 0.
        st.index %= 5;
        int alpha = st.values[st.index];
        ((ArrowEffectPair) slots[currentSlot]).setShadowAlpha(alpha);
        int px = p.gridState.getX();
        int py = p.gridState.getY();
        int rot = p.cursor.rotation;
        // Rotations 0 and 1 add 0x20000 and 0x10000 to py, rotations 11 and 10 subtract the same
        // amounts, and any other rotation keeps the grid position.
        if (rot == 0) {
            py += 0x20000;
        } else if (rot == 1) {
            py += 0x10000;
        } else if (rot == 11) {
            py -= 0x20000;
        } else if (rot == 10) {
            py -= 0x10000;
        }
        ((ArrowEffectPair) slots[currentSlot]).setPosition(px, py);
        if (state == 2) {
            stateStep = 2;
        }
    }

    public final void advanceStep() {
        if (state != 2) {
            return;
        }
        // At step 0 only the arrow position is set and stepping goes on; from step 1 or 2 the step
        // becomes 1.
        if (stateStep == 0) {
            ((ArrowEffectPair) slots[currentSlot]).setPosition(0x50000, 720896);
            return;
        }
        stateStep = 1;
    }
}
