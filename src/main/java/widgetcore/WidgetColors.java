package widgetcore;

import android.graphics.Color;

/** The widgets' colours, packed as colour longs in the sRGB colour space. */
public final class WidgetColors {
    /**
     * Color.pack needs API 26 or higher. Each ARGB int below becomes an sRGB colour long.
     */
    public static final long defaultThemeColor = Color.pack(0xFF4CAF50);
    public static final long noTickColor = Color.pack(0xFFE0E0E0);
    public static final long outsideMonthColor = Color.pack(0xFFF5F5F5);
    public static final long baseColor = Color.pack(0xFF000000);
    public static final long completedColor = Color.pack(0xFFFF7800);
}
