package jp.calvotor.puyo15th.field.overlay;

import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.f.loader.CommandLog;
import jp.calvotor.puyo15th.f.loader.ResourceCache;
import jp.calvotor.puyo15th.f.loader.ResourceLoader;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.layer.LayerGroup;
import jp.calvotor.puyo15th.math.Rect;
import jp.calvotor.puyo15th.registry.ByteArrayBufferBinding;
import jp.calvotor.puyo15th.registry.ByteRegistry;
import jp.calvotor.puyo15th.registry.Graphics;
import jp.calvotor.puyo15th.registry.ObjectBufferBinding;
import jp.calvotor.puyo15th.registry.RegistryData;
import jp.calvotor.puyo15th.registry.RendererFactory;
import jp.calvotor.puyo15th.resource.api.ResultHandler;
import jp.calvotor.puyo15th.field.stage.data.StageData;

/** Overlay of 11 sprite layers fed by three resource segments (top, level, stage). */
public final class FieldView extends LayerGroup {

    // Per-layer sizes handed to the layer group, one entry for each of the 11 layers.
    private static final int[] frameSizes = {
            1, 1, 1,
            3,
            4,
            1, 1, 3, 4, 1, 5
    };

    /** Resource segments: [0] top, [1] level, [2] stage. */
    private final ResourceCache[] panels = new ResourceCache[3];

    /** Registry data: [0] for the top segment, [1] for the stage segment. */
    final RegistryData[] sprites;

    // Readers opened from sprites[0] and sprites[1], populated once in the constructor.
    private final ByteArrayBufferBinding[] topLayers;
    private final ByteRegistry[] midLayers;
    private final ObjectBufferBinding[] bottomLayers;

    private int currentLevel;    // level requested through applyEffectAt
    private int renderedLevel;       // level currently bound, -1 when none
    private boolean topShown;   // top segment currently bound
    private boolean bottomShown;   // stage segment currently bound

    /** Per-layer UI state. */
    private LabelUpdater chainAnimation;
    private CounterPanel countDisplay;
    private AnimationSet effects;
    private SlotLayer[] counters;

    /**
     * The registry data must exist before LabelUpdater and CounterPanel are built, because their
     * constructors read sprites[0] and sprites[1].
     */
    public FieldView(RendererFactory registry, ResultHandler callback) {
        // frameSizes must hold exactly one entry for each of the 11 layers.
        super(11, frameSizes);

        ResourceCache topPanel = new ResourceCache(callback, 3, 4); panels[0] = topPanel;
        panels[1] = new ResourceCache(callback, 1, 4);
        panels[2] = new ResourceCache(callback, 28, 5);

        sprites = new RegistryData[2];
        // The three arguments match how the readers are filled: 1 bank entry and 2 registry
        // entries from the top panel, and 1 array entry from the level panel.
        sprites[0] = new RegistryData(1, 2, 1);
        // These match the stage ranges in showLayer(2): 2 bank entries, 24 registry entries and 2
        // array entries.
        sprites[1] = new RegistryData(2, 24, 2);

        // The readers are opened only here. Show and hide only reassign or clear them.
        topLayers = new ByteArrayBufferBinding[2];
        midLayers = new ByteRegistry[2];
        bottomLayers = new ObjectBufferBinding[2];
        for (int i = 0; i < 2; ++i) {
            topLayers[i] = sprites[i].openBankReader();
            midLayers[i] = sprites[i].openRegistry();
            bottomLayers[i] = sprites[i].openArrayReader();
        }

        registry.setBinding(6, sprites[0]);
        registry.setBinding(7, sprites[1]);

        // -1 differs from the initial currentLevel of 0, so the first showLayer(1) always binds.
        this.renderedLevel = -1;
        this.topShown = false;
        this.bottomShown = false;
        // All of these read sprites in their constructors, so they must come after the registry
        // data is created.
        this.chainAnimation = new LabelUpdater(this);
        this.countDisplay = new CounterPanel(this);
        this.effects = new AnimationSet();
        this.counters = new SlotLayer[2];
        for (int i = 0; i < 2; ++i) {
            this.counters[i] = new SlotLayer(i);
        }
    }

    // ==================================================================
    // Segment show/hide
    // ==================================================================

    /** Unbinds the top segment; the flag is passed on to its panel. */
    private void hideTop(boolean gs) {
        // Clears exactly the readers that showLayer(0) assigns.
        midLayers[0].clear();
        topLayers[0].clear();
        panels[0].clear(gs);
        topShown = false;
    }

    /** Unbinds the level segment; the flag is passed on to its panel. */
    private void hideLevel(boolean gs) {
        // Resetting to -1 forces the next showLayer(1) to rebind, even for the same level. It also
        // stops layers 0 and 1 from being drawn.
        bottomLayers[0].clear();
        panels[1].clear(gs);
        renderedLevel = -1;
    }

    /** Unbinds the stage segment; the flag is passed on to its panel. */
    private void hideBottom(boolean gs) {
        // Clears exactly the readers that showLayer(2) assigns.
        bottomLayers[1].clear();
        midLayers[1].clear();
        topLayers[1].clear();
        panels[2].clear(gs);
        bottomShown = false;
    }

    /** Binds the given segment's panel to its registry readers unless it is already bound. */
    public final void showLayer(int segment) {
        ResourceCache panel;
        switch(segment) {
            case 0:
                if (!topShown) {
                    panel = panels[0];
                    // The ranges 0+1 and 1+2 together cover 3 entries, the same count given when
                    // panels[0] was created.
                    topLayers[0].assignRange(0, panel, 0, 1);
                    midLayers[0].assignRange(0, panel, 1, 2);
                    topShown = true;
                }
                break;
            case 1:
                // The level segment tracks which level is bound rather than a flag, so a new
                // currentLevel rebinds even while another level is shown.
                if (renderedLevel != currentLevel) {
                    panel = panels[1];
                    bottomLayers[0].assignRange(0, panel, 0, 1);
                    renderedLevel = currentLevel;
                }
                break;
            case 2:
                if (!bottomShown) {
                    panel = panels[2];
                    // The ranges 0-1, 2-25 and 26-27 cover all 28 entries given when panels[2] was
                    // created.
                    topLayers[1].assignRange(0, panel, 0, 2);
                    midLayers[1].assignRange(0, panel, 2, 24);
                    bottomLayers[1].assignRange(0, panel, 26, 2);
                    bottomShown = true;
                }
        }

    }

    // ==================================================================
    // Per-frame state advance
    // ==================================================================

    public final void updateDisplay(int phase, int variant) {
        // The order matters here. updateForPhase resets layers 2 through 10, including 10, so
        // applyPhase must run after it to rebuild layer 10.
        chainAnimation.updateLabels(this, phase, variant);
        countDisplay.updateForPhase(this, phase);
        effects.applyPhase(this, phase);
    }

    /** Sets the second and third counter values of a slot. */
    public final void setCounterValues(int slot, int first, int second) {
        // Slot 0 writes digits 1-2 and slot 1 writes digits 6-7.
        countDisplay.setPairValue(slot, first, second);
    }

    /** Rebuilds the slot layer {@code index} at the given rect. */
    public final void showSlot(int width, int variant, int index, Rect bounds) {
        // A sprite is placed only when variant is 10 and width is not 4. In every other case the
        // slot layer is left empty.
        counters[index].setLayer(this, bounds, variant != 10 || width == 4);
    }

    @Override
    public final void setSlotFlag(int phase, boolean flag) {
        // -1 hides all three segments. Values other than -1 to 2 do nothing.
        switch(phase) {
            case -1:
                hideTop(flag);
                hideLevel(flag);
                hideBottom(flag);
                return;
            case 0:
                hideTop(flag);
                return;
            case 1:
                hideLevel(flag);
                return;
            case 2:
                hideBottom(flag);
                return;
            default:
        }
    }

    /** Hands the segment's panel to the loader when it reports pending commands. */
    @Override
    public final void applyEffect(ResourceLoader loader, int phase) {
        // phase must be 0-2, because it indexes panels directly.
        if(panels[phase].hasCommands()) {
            loader.enqueue(panels[phase]);
        }
    }

    /** Rebuilds the command list of a segment and enqueues its panel unless it is already bound. */
    @Override
    public final void applyEffectAt(ResourceLoader loader, int segment, int phase) {
        if (DebugLog.enabled) {
            DebugLog.noop();
        }
        CommandLog commands;
        switch(segment) {
            case 0:
                // A segment that is already bound is not reloaded. Otherwise it is first unbound,
                // then its command log is rebuilt from scratch.
                if (!topShown) {
                    setSlotFlag(0, false);
                    commands = panels[0].getCommandLog(true);
                    commands.clear();
                    commands.push(4096, 1000);
                    commands.push('\u3000', 1);
                    commands.push('\u3000', 2);
                    commands.push('\u2000', 0);
                    loader.enqueue(panels[0]);
                }
                break;
            case 1:
                // The request is recorded even when no reload follows, so showLayer(1) compares
                // against the latest level.
                currentLevel = phase;
                if (renderedLevel != phase) {
                    setSlotFlag(1, false);
                    commands = panels[1].getCommandLog(true);
                    commands.clear();
                    commands.push(4096, 1001);
                    // Level 0 pushes no level entry. Any other phase must be a valid index into
                    // StageData.levelValues.
                    if (phase > 0) {
                        commands.push('\u4000', StageData.levelValues[phase] * 1);
                    }

                    commands.push('\u3100', 1);
                    commands.push('\u2000', 0);
                    loader.enqueue(panels[1]);
                }
                break;
            case 2:
                if (!bottomShown) {
                    setSlotFlag(2, false);
                    commands = panels[2].getCommandLog(true);
                    commands.clear();
                    commands.push(4096, 1002);
                    commands.push('\u3000', 2);
                    commands.push('\u3000', 24);
                    commands.push('\u3100', 2);
                    commands.push('\u2000', 0);
                    loader.enqueue(panels[2]);
                }
        }
    }

    public final void refreshLayer(int phase) {
        // Binds only while the panel reports commands, the same condition applyEffect uses before
        // enqueuing.
        if(panels[phase].hasCommands()) {
            showLayer(phase);
        }
    }

    // The names the match and result code call the HUD by: block 0 holds player 0's score and the
    // pair shows a step's attack and rate. The endless rows (AnimationSet) take the mode's count,
    // the longest chain and, at the result, the two bonuses; ScoreBoard sends its chain count to
    // setPhase2, as the result's chain bonus takes setChainCount.
    public final void drawBack(Graphics renderer) { drawHeader(renderer); }

    public final void drawMiddle(Graphics renderer) { drawLayerSet(renderer); }

    public final void drawFront(Graphics renderer) { drawFooter(renderer); }

    public final void showGain(int index, int attack, int rate) { setCounterValues(index, attack, rate); }

    public final void setMaxLevel(int value) { setPhase4(value); }

    public final void setChainCount(int value) { setPhase5(value); }

    public final void setDisplayScore(int value) { setMode(value); }

    public final void setCount(int value) { setAnimStep(value); }

    public final void setTaskCount(int value) { setPhase1(value); }

    public final void setTarget(int index, int value) { updateSlot(index, value); }

    public final void setTotalScore(int value) { setPhase6(value); }

    public final void setPuyoCount(int value) { setPhase3(value); }

    public final void start() { startAnimation(); }

    public final boolean isDone() { return isAnimationDone(); }

    public final void setScore(int index, int value) {
        countDisplay.setFirstValue(index, value);
    }

    /** Draws layer 0 while a level is bound; otherwise resets the timer task state. */
    public final void drawHeader(Graphics renderer) {
        if (renderedLevel != -1) {
            layers[0].draw(renderer);
        } else {
            GameContext.timerTask.reset();
        }
    }

    public final void startAnimation() {
        effects.startAll(this);
    }

    public final void setAnimState(int value) {
        effects.setPrimary(value);
    }

    public final void setSecondaryValue(int index, int value) {
        countDisplay.setAuxValue(index, value);
    }

    /** Draws layer 1 while a level is bound, then layers 2-9. */
    public final void drawLayerSet(Graphics renderer) {
        if (renderedLevel != -1) {
            layers[1].draw(renderer);
        }

        // The index i*4+2+j gives 2,3,4,5 and then 6,7,8,9. Each block of three counter layers is
        // followed by its slot layer.
        for (int i = 0; i < 2; ++i) {
            for (int j = 0; j < 4; ++j) {
                layers[i * 4 + 2 + j].draw(renderer);
            }
        }
    }

    public final void setMode(int value) {
        effects.setSecondary(value);
    }

    /** Draws layer 10. */
    public final void drawFooter(Graphics renderer) {
        layers[10].draw(renderer);
    }

    public final boolean isAnimationDone() {
        return effects.allDone();
    }

    public final void setTertiaryValue(int index, int value) {
        countDisplay.setTotalValue(index, value);
    }

    public final void setAnimStep(int value) {
        effects.setTertiary(value);
    }

    public final void updateSlot(int index, int value) {
        counters[index].setValue(this, value);
    }

    public final void setPhase1(int value) {
        effects.setQuaternary(value);
    }

    public final void setPhase2(int value) {
        effects.setMultiplier(value);
    }

    public final void setPhase3(int value) {
        effects.setRank(value);
    }

    public final void setPhase4(int value) {
        effects.setBonus(value);
    }

    public final void setPhase5(int value) {
        effects.setCombo(value);
    }

    public final void setPhase6(int value) {
        effects.setTotal(value);
    }
}
