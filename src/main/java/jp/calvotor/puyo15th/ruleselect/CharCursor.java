package jp.calvotor.puyo15th.ruleselect;

/**
 * Character-cursor model: tracks the currently selected character and the one selected before it.
 */
final class CharCursor {
    final RuleSelectScene scene;

    /**
     * Index before the last icon tap; it is set even when the same icon is tapped again.
     */
    int prevIndex;
    int index;

    CharCursor(RuleSelectScene scene) {
        this.scene = scene;
        this.prevIndex = 0;
        this.index = 0;
    }
}
