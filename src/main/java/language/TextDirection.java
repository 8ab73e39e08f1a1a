/*
 * Two text directions. isRtl is true only for RTL.
 */
package language;

public enum TextDirection {
    LTR, RTL;

    public boolean isRtl() {
        return this == RTL;
    }
}
