/*
 * Holds three percentage values, one for each loading-screen ad kind, with chained setters that
 * store each value as given and return the same instance.
 */
package com.cmcm.cmgame.gamedata;

import androidx.annotation.IntRange;

public final class GameLoadingAdProbability {

    /**
     * The range annotation is checked only by lint; nothing here clamps or rejects values outside
     * 0 to 100, and an unset field reads as 0.
     */
    @IntRange(from = 0, to = 100)
    private int ttNativeProbability;

    @IntRange(from = 0, to = 100)
    private int ttInteractionProbability;

    @IntRange(from = 0, to = 100)
    private int gdtInteractionProbability;

    public int getTtNativeProbability() {
        return ttNativeProbability;
    }

    /**
     * Returning this lets calls chain, for example new
     * GameLoadingAdProbability().setTtNativeProbability(30).setTtInteractionProbability(50).
     */
    public GameLoadingAdProbability setTtNativeProbability(@IntRange(from = 0, to = 100) int ttNativeProbability) {
        this.ttNativeProbability = ttNativeProbability;
        return this;
    }

    public int getTtInteractionProbability() {
        return ttInteractionProbability;
    }

    public GameLoadingAdProbability setTtInteractionProbability(@IntRange(from = 0, to = 100) int ttInteractionProbability) {
        this.ttInteractionProbability = ttInteractionProbability;
        return this;
    }

    public int getGdtInteractionProbability() {
        return gdtInteractionProbability;
    }

    public GameLoadingAdProbability setGdtInteractionProbability(@IntRange(from = 0, to = 100) int gdtInteractionProbability) {
        this.gdtInteractionProbability = gdtInteractionProbability;
        return this;
    }
}
