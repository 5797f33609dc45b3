/*
 * Rebuilds layers 0 and 1 so each holds one label sprite drawn from sprites[0], with frames chosen
 * from the first argument and the variant.
 */
package jp.calvotor.puyo15th.field.overlay;

import jp.calvotor.puyo15th.sprite2.EncodedSprite;

/** The two label sprites shown in layers 0 and 1. */
public final class LabelUpdater {
    private EncodedSprite labelA;
    private EncodedSprite labelB;

    LabelUpdater(FieldView registry) {
        this.labelA = new EncodedSprite();
        this.labelA.setSource(registry.sprites[0]);
        this.labelB = new EncodedSprite();
        this.labelB.setSource(registry.sprites[0]);
    }

    /** Re-binds both labels; their frames depend on {@code width} and {@code variant}. */
    final void updateLabels(FieldView view, int width, int variant) {
        view.layers[0].reset();
        view.layers[1].reset();
        int frameA;
        int frameB;
        // Example: 3 gives frames 1 and 3; 0 with variant 2 gives frames 0 and 1; 0 with variant 0
        // gives frames 0 and 0.
        switch(width) {
            case 2:
            case 3:
            case 4:
                frameA = 1;
                frameB = 3;
                break;
            default:
                if (variant != 0) {
                    frameA = 0;
                    frameB = 1;
                } else {
                    frameA = 0;
                    frameB = 0;
                }
        }

        this.labelA.reset();
        this.labelA.setPosition(0, 0);
        // The first argument of setRange is 0 for label A and 1 for label B, while the chosen
        // frame goes second.
        this.labelA.setRange(0, frameA);
        this.labelA.setVisible(false);
        view.layers[0].add(this.labelA);
        this.labelB.reset();
        this.labelB.setPosition(0, 0);
        this.labelB.setRange(1, frameB);
        this.labelB.setVisible(false);
        view.layers[1].add(this.labelB);
    }
}
