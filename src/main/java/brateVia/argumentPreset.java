/*
 * Holds logcat flag strings, one for a dump in long format and one for a plain dump.
 */
package brateVia;

public enum argumentPreset {
    Long("-dv long"),
    Short("-d");
    public String value;

    argumentPreset(String value) {
        this.value = value;
    }

}
