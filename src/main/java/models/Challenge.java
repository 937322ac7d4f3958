package models;

/**
 * A habit challenge as the app stores it for the widgets. inputMode is null or "none" when the
 * challenge can be ticked without further input.
 */
public final class Challenge {
    public String id;
    public String name;
    public String themeColor;
    public String inputMode;
    public int weeklyTarget;
    /**
     * logoIndex is kept as the long read from JSON, whereas weeklyTarget is narrowed to int.
     */
    public long logoIndex;
}
