package widgethelpers;

/** The dino's moods; rawValue names the pictures and texts that go with each. */
public enum DinoMood {
    CELEBRATE, EXCITED, LOVELY, MORNING, DRINK, RAIN, TEA, SHOCK, PLEASE, LATE;

    /**
     * Locale.ROOT keeps the i in EXCITED, DRINK and RAIN dotted even under a Turkish default
     * locale.
     */
    public final String rawValue = name().toLowerCase(java.util.Locale.ROOT);
}
