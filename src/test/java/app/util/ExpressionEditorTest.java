package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExpressionEditorTest {
    private static final String M = "\u2212";
    private static final String X = "\u00d7";

    @Test
    public void appendsSeparatorOncePerOperand() {
        assertEquals("0,", ExpressionEditor.appendChar(null, ','));
        assertEquals("5+0.", ExpressionEditor.appendChar("5+", '.'));
        assertEquals("5" + X + M + "0.", ExpressionEditor.appendChar("5" + X + M, '.'));
        assertEquals("1.5", ExpressionEditor.appendChar("1.5", ','));
        assertEquals("1.5+2,", ExpressionEditor.appendChar("1.5+2", ','));
    }

    @Test
    public void operatorsReplaceTrailingRunExceptMinusAfterOtherOperator() {
        assertEquals(M, ExpressionEditor.appendOperator("", M));
        assertEquals("", ExpressionEditor.appendOperator("", "+"));
        assertEquals("5" + X + M, ExpressionEditor.appendOperator("5" + X, M));
        assertEquals("5" + M, ExpressionEditor.appendOperator("5" + M, M));
        assertEquals("5+", ExpressionEditor.appendOperator("5" + X + M, "+"));
        assertEquals("", ExpressionEditor.appendOperator(M, X));
        assertEquals("5", ExpressionEditor.trimTrailingOperators("5" + X + M));
    }

    @Test
    public void percentUsesBaseOnlyAfterPlusOrMinus() {
        assertEquals(0.25, ExpressionEditor.percentValue("25", '.'), 1e-9);
        assertEquals(-0.25, ExpressionEditor.percentValue(M + "25", '.'), 1e-9);
        assertEquals(10, ExpressionEditor.percentValue("100+10", '.'), 1e-9);
        assertEquals(3, ExpressionEditor.percentValue("5+10" + M + "20", '.'), 1e-9);
        assertEquals(0.5, ExpressionEditor.percentValue("2" + X + "50", '.'), 1e-9);
        assertEquals(0.25, ExpressionEditor.percentValue("2,5+10", ','), 1e-9);
        try {
            ExpressionEditor.percentValue("5+", '.');
            throw new AssertionError("trailing operator accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void leadingAndDoubledMinusAreSignsNotOperators() {
        assertFalse(ExpressionEditor.hasOperator(M + "3"));
        assertTrue(ExpressionEditor.hasOperator("5" + M + M + "3"));
        assertEquals("", ExpressionEditor.getPrefix(M + "3"));
        assertEquals("5+", ExpressionEditor.getPrefix("5+3.1"));
        ExpressionEditor.OperatorSplit split = ExpressionEditor.splitLastOperator("5" + X + M + "3");
        assertEquals(X, split.getOperator());
        assertEquals(M + "3", split.getOperand());
        assertNull(ExpressionEditor.splitLastOperator(M + "3"));
        assertEquals("5+" + M + "3", ExpressionEditor.toggleNegative("5+3"));
        assertEquals("5+3", ExpressionEditor.toggleNegative("5+" + M + "3"));
        assertEquals("3", ExpressionEditor.toggleNegative(M + "3"));
    }

    @Test
    public void sanitizeRewritesGlyphsAndRejectsBadInput() {
        assertEquals("1,5" + X + M + "2", ExpressionEditor.sanitize(" 1.5 * -2", ','));
        assertNull(ExpressionEditor.sanitize("sqrt4", '.'));
        assertNull(ExpressionEditor.sanitize("5+", '.'));
        assertNull(ExpressionEditor.sanitize("1,000.5", '.'));
        assertNull(ExpressionEditor.sanitize("   ", '.'));
    }
}
