package jp.calvotor.puyo15th.ruleselect;

/**
 * Cursor that tracks the currently highlighted rule slot on the rule-select board.
 * <p>The twelve-source logical rule list is rotated into four visible slots; the cursor
 * carries the four-slot window anchor ({@link #offset}), the on-screen item position
 * ({@link #itemIndex}), and whether the open-card sequence has been tapped once already
 * ({@link #flipped}). The scene's UP/DOWN handlers advance the anchor with modulo 12
 * so the card list wraps seamlessly.</p>
 */
final class RuleCursor {
    /** Back-reference to the owning scene (never read by this class). */
    final RuleSelectScene scene;

    /** On-screen item position (0..3). */
    int itemIndex;
    /** Rotated-list anchor (0..11) used by {@link #getSlot(int)} to convert in-screen to slot. */
    int offset;
    /** {@code true} once the open-card tap is pending; a second tap commits the selection. */
    boolean flipped;

    RuleCursor(RuleSelectScene scene) {
        this.scene = scene;
        this.itemIndex = 0;
        this.offset = 0;
        this.flipped = false;
    }

    /**
     * Maps an on-screen slot index ({@code position} 0..3) back to the game-wide unlock-slot id
     * (0..11) using the current {@link #offset}. The modulo keeps the mapping wrapped.
     */
    final int getSlot(int position) {
        // Example: offset 10 and position 3 give (10 + 3) % 12 = 1, so the visible window wraps
        // past slot 11. This holds while offset stays in 0..11 and position in 0..3, as the scene
        // keeps them.
        return (this.offset + position) % 12;
    }
}
