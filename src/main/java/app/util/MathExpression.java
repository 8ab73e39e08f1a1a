package app.util;

/**
 * Arithmetic evaluation for calculator-style expressions.
 *
 * <p>Uses a recursive descent parser over the expression grammar:</p>
 *
 * <pre>
 * expression := term (('+' | '-') term)*
 * term       := factor (('*' | '/') factor)*
 * factor     := ('+' | '-') factor | number | '(' expression ')'
 *             | identifier factor     (sqrt, sin, cos, tan)
 *             | factor '^' factor
 * number     := digits and '.' characters
 * identifier := lowercase letters (function name)
 * </pre>
 *
 * <p>Also accepts the Unicode calculator symbols produced by
 * {@link ExpressionEditor} (`×`, `÷`, `−`) — they are normalised to ASCII
 * before parsing.</p>
 */
public abstract class MathExpression {

    /**
     * Normalise the Unicode calculator symbols to the ASCII characters the parser
     * understands. Already-ASCII input passes through untouched.
     *
     * <p>The decimal separator is not translated here; see
     * {@link ExpressionEditor#normalizeDecimal(String, char)}.</p>
     */
    public static String normalizeOperators(String expression) {
        return expression
                .replace("\u00f7", "/")
                .replace("\u00d7", "*")
                .replace("\u2212", "-");
    }

    /**
     * Evaluate {@code expression} as an arithmetic expression and return its
     * numeric value.
     *
     * @throws RuntimeException if the expression is malformed or references an
     *                          unknown function
     */
    public static double evaluate(String raw) {
        final String expression = normalizeOperators(raw);
        // The anonymous object keeps the cursor state for one parse. pos starts at -1 so that the
        // first nextChar() reads index 0.
        return new Object() {
            int pos = -1, ch;

            void nextChar() {
                // Past the end, ch becomes -1. No grammar branch matches -1, so it acts as the
                // end-of-input marker.
                ch = (++pos < expression.length()) ? expression.charAt(pos) : -1;
            }

            boolean eat(int charToEat) {
                // Spaces are skipped only before a token that is being matched. A space inside a
                // number or a function name ends that token.
                while (ch == ' ') {
                    nextChar();
                }
                if (ch == charToEat) {
                    nextChar();
                    return true;
                }
                return false;
            }

            double parse() {
                nextChar();
                double result = parseExpression();
                // Any input left after the top-level expression is rejected. For example, "2 3"
                // throws "Unexpected: 3".
                if (pos < expression.length()) {
                    throw new RuntimeException("Unexpected: " + (char) ch);
                }
                return result;
            }

            double parseExpression() {
                double result = parseTerm();
                for (; ; ) {
                    if (eat('+')) {
                        result += parseTerm();
                    } else if (eat('-')) {
                        result -= parseTerm();
                    } else {
                        return result;
                    }
                }
            }

            double parseTerm() {
                double result = parseFactor();
                for (; ; ) {
                    if (eat('*')) {
                        result *= parseFactor();
                    } else if (eat('/')) {
                        result /= parseFactor();
                    } else {
                        return result;
                    }
                }
            }

            // A unary sign applies to the whole factor, including its '^'. So "-2^2" evaluates as
            // -(2^2) = -4.
            double parseFactor() {
                if (eat('+')) {
                    return parseFactor();
                }
                if (eat('-')) {
                    return -parseFactor();
                }

                double x;
                int startPos = pos;
                if (eat('(')) {
                    x = parseExpression();
                    if (!eat(')')) {
                        throw new RuntimeException("Expected: )");
                    }
                } else if ((ch >= '0' && ch <= '9') || ch == '.') {
                    while ((ch >= '0' && ch <= '9') || ch == '.') {
                        nextChar();
                    }
                    // A malformed literal such as "1.2.3" makes parseDouble throw
                    // NumberFormatException, which is a RuntimeException.
                    x = Double.parseDouble(expression.substring(startPos, pos));
                } else if (ch >= 'a' && ch <= 'z') {
                    while (ch >= 'a' && ch <= 'z') {
                        nextChar();
                    }
                    String func = expression.substring(startPos, pos);
                    // The argument is a single factor, not a whole expression. "sqrt4+5" gives 7,
                    // and "sqrt2^2" gives sqrt(4) = 2.
                    x = parseFactor();
                    if (func.equals("sqrt")) {
                        x = Math.sqrt(x);
                    } else if (func.equals("sin")) {
                        // Trig arguments are in degrees: "sin90" gives 1.
                        x = Math.sin(Math.toRadians(x));
                    } else if (func.equals("cos")) {
                        x = Math.cos(Math.toRadians(x));
                    } else if (func.equals("tan")) {
                        x = Math.tan(Math.toRadians(x));
                    } else {
                        throw new RuntimeException("Unknown function: " + func);
                    }
                } else {
                    throw new RuntimeException("Unexpected: " + (char) ch);
                }

                if (eat('^')) {
                    // The exponent is parsed as a factor, which may itself end in '^'. So '^' is
                    // right-associative: 2^3^2 = 2^9 = 512.
                    x = Math.pow(x, parseFactor());
                }

                return x;
            }
        }.parse();
    }
}
