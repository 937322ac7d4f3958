// Stand-in for the language runtime's blank-string check.
package text;

public final class BlankChecks {
    public static boolean isBlank(CharSequence text) {
        // Unlike the runtime, a no-break space is not blank here.
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
