package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class MathExpressionTest {

    private static double eval(String s) {
        return MathExpression.evaluate(s);
    }

    @Test
    public void precedenceParenthesesAndGlyphs() {
        assertEquals(7, eval("1+2*3"), 1e-9);
        assertEquals(9, eval("(1+2)*3"), 1e-9);
        assertEquals(-2.5, eval("5\u00f7\u22122"), 1e-9);
        assertEquals(6, eval(" 8 \u2212 2 \u00d7 1 "), 1e-9);
    }

    @Test
    public void powerIsRightAssociativeAndBelowUnarySign() {
        assertEquals(512, eval("2^3^2"), 1e-9);
        assertEquals(-4, eval("-2^2"), 1e-9);
    }

    @Test
    public void functionsTakeOneFactorInDegrees() {
        assertEquals(7, eval("sqrt4+5"), 1e-9);
        assertEquals(2, eval("sqrt2^2"), 1e-9);
        assertEquals(1, eval("sin90"), 1e-9);
        assertEquals(-1, eval("cos180"), 1e-9);
    }

    @Test
    public void malformedInputThrows() {
        for (String bad : new String[]{"2 3", "1.2.3", "foo1", "2+", ""}) {
            try {
                eval(bad);
                fail("accepted: " + bad);
            } catch (RuntimeException expected) {
            }
        }
    }
}
