package app.util;

/**
 * Pure-data helpers for editing a numeric expression buffer one keystroke at a
 * time.
 *
 * <p>Buffer convention:</p>
 * <ul>
 *   <li>Operators are the calculator symbols {@code ×}, {@code ÷},
 *       {@code −} (see {@link #OPERATOR_TIMES}, {@link #OPERATOR_DIVIDE},
 *       {@link #OPERATOR_MINUS}); ASCII {@code * / -} are also recognised
 *       as operators.</li>
 *   <li>The decimal separator is passed in by the caller. The evaluator input
 *       is normalized to {@code .} before parsing.</li>
 * </ul>
 */
public abstract class ExpressionEditor {

    /**
     * Append {@code separator} to the current operand, prefixing {@code 0} if
     * the operand is empty or only a minus sign (so {@code "" → "0."} and
     * {@code "5+" → "5+0."}). No-op when the operand already contains a
     * separator.
     */
    public static String appendChar(String expression, char separator) {
        // A null buffer is treated as empty.
        if (expression == null) {
            expression = "";
        }
        int start = lastOperandStart(expression);
        String operand = expression.substring(start);
        // Both the active separator and '.' count, so an operand that already holds '.' is left
        // unchanged.
        if (containsSeparator(operand, separator)) {
            return expression;
        }
        // For "5×−", the trailing minus is unary and belongs to the operand, so the result is
        // "5×−0.".
        if (StringUtils.isEmpty(operand) || "\u2212".equals(operand)) {
            expression += "0";
        }
        expression += separator;
        return expression;
    }

    /**
     * Append a binary operator (or unary minus when starting a new operand).
     * Rules:
     *
     * <ul>
     *   <li>Empty buffer accepts only {@code "−"}, otherwise no-op.</li>
     *   <li>An existing operator at the end is replaced by the new one — except
     *       when appending a minus after an operator other than a minus
     *       ({@code "−"} onto {@code "×"}), which is allowed so {@code "5×−3"}
     *       can be entered.</li>
     * </ul>
     */
    public static String appendOperator(String expression, String operatorChar) {
        if (expression == null) {
            expression = "";
        }
        if (StringUtils.isEmpty(expression)) {
            if (ExpressionEditor.OPERATOR_MINUS.equals(operatorChar)) {
                return operatorChar;
            }
            return expression;
        }

        // "5×" plus "−" gives "5×−". Any other operator replaces the trailing run.
        if (endsWithOperator(expression)) {
            if (ExpressionEditor.OPERATOR_MINUS.equals(operatorChar)
                    && !expression.endsWith(ExpressionEditor.OPERATOR_MINUS)) {
                return expression + operatorChar;
            }
            // Every trailing operator is stripped before appending. "5×−" plus "+" gives "5+".
            while (endsWithOperator(expression)) {
                expression = expression.substring(0, expression.length() - 1);
            }
            // If stripping empties the buffer (for example "−" plus "×"), only a minus may start
            // it again. Otherwise the result is "".
            if (StringUtils.isNotEmpty(expression)) {
                expression += operatorChar;
            } else if (ExpressionEditor.OPERATOR_MINUS.equals(operatorChar)) {
                expression = operatorChar;
            }
            return expression;
        }

        return expression + operatorChar;
    }

    /**
     * Compute the percentage value of the operand after the last operator:
     *
     * <ul>
     *   <li>With no preceding operator (or only a unary minus), returns the
     *       operand divided by 100 ({@code 25 → 0.25}).</li>
     *   <li>With a preceding {@code +} or {@code −}, returns
     *       {@code base × operand / 100} ({@code 100+10} → 10% of 100 = 10).
     *       Other operators are treated as plain {@code operand / 100}.</li>
     * </ul>
     *
     * @throws IllegalArgumentException when the buffer is empty or ends with
     *                                  an operator.
     */
    public static double percentValue(String expression, char separator) {
        if (StringUtils.isEmpty(expression) || endsWithOperator(expression)) {
            throw new IllegalArgumentException("Expression has no percentage operand");
        }
        int operandStart = lastOperandStart(expression);
        // evaluate throws RuntimeException if the operand is malformed, for example "1.2.3".
        String percentOperand = normalizeDecimal(expression.substring(operandStart), separator);
        double percentValue = MathExpression.evaluate(percentOperand);

        // The search starts just before the operand. For "−25" it starts at -1, so there is no
        // operator and the result is -0.25.
        int opIndex = lastOperatorIndex(expression, operandStart - 1);
        if (opIndex >= 0) {
            char op = normalizeOperatorChar(expression.charAt(opIndex));
            if (op == '+' || op == '-') {
                // The base is the whole prefix, evaluated as an expression. "5+10−20" gives (5+10)
                // × 20 / 100 = 3.
                String base = normalizeDecimal(expression.substring(0, opIndex), separator);
                double baseValue = MathExpression.evaluate(base);
                return baseValue * percentValue / 100d;
            }
        }
        // Reached for '×' and '÷', and when there is no binary operator. "2×50" gives 0.5.
        return percentValue / 100d;
    }

    /**
     * Return the prefix of {@code expression} up to and including the last
     * operator, when a non-empty operand follows it.
     * {@code "5+3.1"} → {@code "5+"}; {@code "5+"} and
     * {@code ""} both return {@code ""}.
     */
    public static String getPrefix(String expression) {
        if (expression == null) {
            expression = "";
        }
        if (StringUtils.isEmpty(expression) || endsWithOperator(expression)) {
            return "";
        }
        int idx = lastOperandStart(expression);
        // idx is 0 when there is no binary operator, so "−3" returns "".
        if (idx > 0) {
            return expression.substring(0, idx);
        }
        return "";
    }

    /**
     * Whether {@code operand} already contains a decimal separator. Covers both
     * the given separator and ASCII {@code .}.
     */
    private static boolean containsSeparator(String operand, char separator) {
        return operand.indexOf(separator) >= 0 || operand.indexOf('.') >= 0;
    }

    /** Whether the last character of {@code expression} is an operator. */
    public static boolean endsWithOperator(String expression) {
        return StringUtils.isNotEmpty(expression)
                && isOperatorChar(expression.charAt(expression.length() - 1));
    }

    /**
     * This is the index just after the last binary operator, or 0 when there is none. It equals
     * length() when the buffer ends with an operator.
     */
    public static int lastOperandStart(String expression) {
        int opIndex = lastOperatorIndex(expression, expression.length() - 1);
        return opIndex < 0 ? 0 : opIndex + 1;
    }

    /**
     * Index of the last operator at or before {@code fromIndex}, skipping over
     * unary signs (see {@link #isUnaryMinus(String, int)}). Returns {@code -1}
     * when none found.
     */
    public static int lastOperatorIndex(String expression, int fromIndex) {
        // The index is clamped to the last character. An empty buffer or a negative fromIndex
        // returns -1 without looping.
        int index = Math.min(fromIndex, expression.length() - 1);
        while (index >= 0) {
            if (isOperatorChar(expression.charAt(index)) && !isUnaryMinus(expression, index)) {
                return index;
            }
            index--;
        }
        return -1;
    }

    /**
     * Returns null for an empty buffer, a trailing operator, or no binary operator. "5×−3" splits
     * into "×" and "−3".
     */
    public static OperatorSplit splitLastOperator(String expression) {
        if (StringUtils.isEmpty(expression) || endsWithOperator(expression)) {
            return null;
        }

        int opIndex = lastOperatorIndex(expression, expression.length() - 1);
        if (opIndex < 0 || opIndex >= expression.length() - 1) {
            return null;
        }

        // The arguments follow the constructor order, operator first and operand second.
        return new OperatorSplit(
                expression.substring(opIndex, opIndex + 1),
                expression.substring(opIndex + 1));
    }

    /** Whether the buffer carries any binary operator. */
    public static boolean hasOperator(String expression) {
        // A leading sign is not a binary operator, so "−3" gives false.
        return StringUtils.isNotEmpty(expression)
                && lastOperatorIndex(expression, expression.length() - 1) >= 0;
    }

    private static boolean isOperatorChar(char ch) {
        char norm = normalizeOperatorChar(ch);
        // ASCII operators and the calculator glyphs are both accepted.
        return norm == '+' || norm == '-' || norm == '*' || norm == '/';
    }

    /**
     * A character counts as a unary sign (not a binary operator) when it is at
     * position 0, or when it is a {@code -} whose previous character is itself
     * an operator.
     */
    private static boolean isUnaryMinus(String expression, int index) {
        // Any operator character at index 0 counts as a sign, not only a minus.
        boolean atLeadingPosition = index == 0;
        if (atLeadingPosition) {
            return true;
        }
        // In "5−−3", the second minus follows an operator and is therefore unary.
        return normalizeOperatorChar(expression.charAt(index)) == '-'
                && isOperatorChar(expression.charAt(index - 1));
    }

    /**
     * Convert {@code expression} so the active {@code separator} becomes the
     * ASCII {@code .} the {@link MathExpression} evaluator expects, and any
     * Unicode operator glyphs are normalised to ASCII.
     */
    public static String normalizeDecimal(String expression, char separator) {
        if (expression == null) {
            expression = "";
        }
        String normalized = expression;
        if (separator != '.') {
            normalized = normalized.replace(separator, '.');
        }
        return MathExpression.normalizeOperators(normalized);
    }

    private static char normalizeOperatorChar(char ch) {
        if (ch == OPERATOR_TIMES.charAt(0)) {
            return '*';
        }
        if (ch == OPERATOR_DIVIDE.charAt(0)) {
            return '/';
        }
        if (ch == OPERATOR_MINUS.charAt(0)) {
            return '-';
        }
        return ch;
    }

    /**
     * Returns the input rewritten with calculator glyphs and the active separator. Returns null
     * for empty input, an unsupported character, a trailing operator, or an expression that does
     * not evaluate.
     */
    public static String sanitize(String expression, char separator) {
        if (!StringUtils.isNotEmpty(expression)) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        boolean supported = true;
        for (int i = 0; i < expression.length(); i++) {
            char ch = expression.charAt(i);
            if (Character.isWhitespace(ch)) {
                // Whitespace is dropped.
                continue;
            } else if (ch >= '0' && ch <= '9') {
                builder.append(ch);
            } else if (ch == '.' || ch == ',' || ch == '\u066b') {
                // ASCII `.` and `,` plus the Arabic decimal separator
                // (U+066B) all collapse to the active decimal separator.
                builder.append(separator);
            } else if (ch == '+') {
                builder.append(ch);
            } else if (ch == '-' || ch == OPERATOR_MINUS.charAt(0)) {
                // ASCII '-' becomes the minus glyph, which the operand checks in this class
                // compare against.
                builder.append(OPERATOR_MINUS);
            } else if (ch == '*' || ch == OPERATOR_TIMES.charAt(0)) {
                builder.append(OPERATOR_TIMES);
            } else if (ch == '/' || ch == OPERATOR_DIVIDE.charAt(0)) {
                builder.append(OPERATOR_DIVIDE);
            } else {
                // Letters and parentheses reject the whole input, so functions and grouping never
                // pass through.
                supported = false;
                break;
            }
        }

        String sanitized = builder.toString();

        if (!supported || !StringUtils.isNotEmpty(sanitized)) {
            return null;
        }

        if (endsWithOperator(sanitized)) {
            return null;
        }

        // This trial evaluation only validates the input. "1,000.5" becomes two separators and
        // fails here.
        try {
            MathExpression.evaluate(normalizeDecimal(sanitized, separator));
        } catch (RuntimeException ex) {
            return null;
        }

        return sanitized;
    }

    /**
     * Each operator is a single char, which normalizeOperatorChar relies on through charAt(0).
     */
    private static final String OPERATOR_MINUS = "\u2212";

    private static final String OPERATOR_TIMES = "\u00d7";

    private static final String OPERATOR_DIVIDE = "\u00f7";

    /**
     * Toggle the sign of the current operand. If the operand starts with a
     * unary minus, that minus is removed (so {@code "5+−3" → "5+3"});
     * otherwise a unary minus is inserted at the start of the operand
     * (so {@code "5+3" → "5+−3"}).
     */
    public static String toggleNegative(String expression) {
        if (expression == null) {
            expression = "";
        }
        int start = lastOperandStart(expression);
        // The leading minus of the operand is removed. Because a leading sign is not a binary
        // operator, "−3" gives "3".
        if (start < expression.length() && expression.substring(start).startsWith(OPERATOR_MINUS)) {
            return expression.substring(0, start) + expression.substring(start + 1);
        }
        // With an empty operand the sign is still inserted. "" gives "−", and "5+" gives "5+−".
        return expression.substring(0, start) + OPERATOR_MINUS
                + expression.substring(start);
    }

    /**
     * Strip trailing operators one at a time, so that a buffer like
     * {@code "5×"} becomes {@code "5"}.
     */
    public static String trimTrailingOperators(String expression) {
        if (expression == null) {
            expression = "";
        }
        // Every trailing operator is removed. "5×−" gives "5", and "−" gives "".
        while (endsWithOperator(expression)) {
            expression = expression.substring(0, expression.length() - 1);
        }
        return expression;
    }

    /**
     * Holds the last binary operator and the operand that follows it, as produced by
     * splitLastOperator.
     */
    public static class OperatorSplit {
        private final String operand;
        private final String operator;

        public OperatorSplit(String operator, String operand) {
            this.operator = operator;
            this.operand = operand;
        }

        public String getOperand() {
            return operand;
        }

        public String getOperator() {
            return operator;
        }
    }
}
