/*
 * Stateless text helpers: emptiness tests, Unicode and link normalization, number parsing and
 * padding, masking, splitting and file-name parts. Several build on each other: normalizeLink and
 * cleanLink normalize and then URL-decode before they cut; getExtension works on getFileName's
 * result; fitToLength and toDigits pad through zeroPad. Most helpers map null to "" or 0 instead
 * of throwing.
 */
package app.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

/**
 * Static string helpers used across the app.
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /** True when the string holds a character other than white space. */
    public static boolean hasText(String s) {
        // trim only strips characters up to U+0020, so " \t\n" gives false, but a no-break space
        // counts as text.
        return s != null && !s.trim().isEmpty();
    }

    public static boolean isBlank(String s) {
        return !hasText(s);
    }

    /** Unicode (NFC) normal form of the string; null gives "". */
    public static String normalize(String s) {
        // NFC makes composed and decomposed forms equal: "e" followed by a combining acute becomes
        // the single character "é".
        return s == null ? "" : Normalizer.normalize(s, Normalizer.Form.NFC);
    }

    /** The decoded last path segment of a link, with its query: "file:///a/SHARE" gives "SHARE". */
    public static String normalizeLink(String href) {
        // Decoding happens before the split, so an encoded "%3F" becomes '?' and starts the query:
        // "a/b%20c?x=1" gives "b c?x=1".
        String s = decodeUrl(normalize(href));
        int query = s.indexOf('?');
        String path = query >= 0 ? s.substring(0, query) : s;
        String rest = query >= 0 ? s.substring(query) : "";
        // With no slash, lastIndexOf gives -1 and the +1 keeps the whole path.
        return path.substring(path.lastIndexOf('/') + 1) + rest;
    }

    /** A link without its scheme and leading slashes, decoded: "file:///R-3" gives "R-3". */
    public static String cleanLink(String href) {
        String s = decodeUrl(normalize(href));
        int colon = s.indexOf(':');
        // Only text shaped like a URI scheme (a letter, then letters, digits, '+', '.' or '-') is
        // dropped, so "12:30" is kept whole. colon > 0 leaves a leading colon alone.
        if (colon > 0 && s.substring(0, colon).matches("[A-Za-z][A-Za-z0-9+.-]*")) {
            s = s.substring(colon + 1);
        }
        while (s.startsWith("/")) {
            s = s.substring(1);
        }
        return s;
    }

    public static String normalizeLineEndings(String s, String lineEnd) {
        // CRLF is replaced first so it becomes one break, not two: "a\r\nb\rc" with lineEnd "\r\n"
        // gives "a\r\nb\r\nc".
        return s == null ? "" : s.replace("\r\n", "\n").replace('\r', '\n').replace("\n", lineEnd);
    }

    public static String decodeUrl(String s) {
        if (s == null) {
            return "";
        }
        try {
            // Turns '+' into a space and decodes "%xx" sequences as UTF-8. A malformed escape such
            // as "%zz" throws, and the input is then returned undecoded.
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** The leading integer of the string (sign allowed); 0 when there is none. */
    public static int toInt(String s) {
        if (s == null) {
            return 0;
        }
        String t = s.trim();
        int end = 0;
        // Example: "  -42abc" keeps "-42" and gives -42. "abc" or a lone "-" leaves an unparsable
        // prefix, and the catch gives 0. A value beyond the int range also gives 0.
        if (end < t.length() && (t.charAt(end) == '-' || t.charAt(end) == '+')) {
            end++;
        }
        while (end < t.length() && Character.isDigit(t.charAt(end))) {
            end++;
        }
        try {
            return Integer.parseInt(t.substring(0, end));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Groups of size characters separated by a space: ("123456", 2) gives "12 34 56". */
    public static String formatInGroups(String s, int size) {
        if (s == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        // The last group holds whatever remains, so ("12345", 2) gives "12 34 5".
        for (int i = 0; i < s.length(); i += size) {
            if (i > 0) {
                builder.append(' ');
            }
            builder.append(s, i, Math.min(s.length(), i + size));
        }
        return builder.toString();
    }

    public static String zeroPad(int value, int width) {
        // Zeros go in front until width is reached. Wider values stay as they are: (7, 3) gives
        // "007", and (1234, 3) gives "1234".
        StringBuilder builder = new StringBuilder(Integer.toString(value));
        while (builder.length() < width) {
            builder.insert(0, '0');
        }
        return builder.toString();
    }

    /** The string repeated until it is at least length characters long. */
    public static String fitToLength(String s, int length) {
        if (isEmpty(s)) {
            // Empty input gives zeros: length 3 gives "000", and length 0 still gives "0".
            return zeroPad(0, length);
        }
        StringBuilder builder = new StringBuilder(s);
        // Whole copies are appended, so the result can be longer than asked: ("abc", 5) gives
        // "abcabc".
        while (builder.length() < length) {
            builder.append(s);
        }
        return builder.toString();
    }

    /** The sum of the character codes of the string. */
    public static int digestSum(String s) {
        int sum = 0;
        if (s != null) {
            for (int i = 0; i < s.length(); i++) {
                // Adds UTF-16 code units: "AB" gives 65 + 66 = 131.
                sum += s.charAt(i);
            }
        }
        return sum;
    }

    /** The decimal digits of the value, zero-padded on the left to length. */
    public static String toDigits(int value, int length) {
        // The sign is dropped: (-42, 4) gives "0042".
        return zeroPad(Math.abs(value), length);
    }

    /** The string with its last count characters replaced by '*'. */
    public static String maskTail(String s, int count) {
        if (s == null) {
            return "";
        }
        // keep is clamped at 0, so a count beyond the length masks everything. The result is
        // always as long as the input: ("abcd", 2) gives "ab**", and ("ab", 5) gives "**".
        int keep = Math.max(0, s.length() - count);
        StringBuilder builder = new StringBuilder(s.substring(0, keep));
        while (builder.length() < s.length()) {
            builder.append('*');
        }
        return builder.toString();
    }

    public static String join(List<String> parts, String separator) {
        return parts == null ? "" : String.join(separator, parts);
    }

    public static List<String> split(String s, char separator, boolean trim) {
        List<String> result = new ArrayList<>();
        if (s == null) {
            return result;
        }
        int start = 0;
        // The loop runs up to i == length so the last part is added. Empty parts are kept: "a,,b"
        // gives ["a", "", "b"], and "" gives [""].
        for (int i = 0; i <= s.length(); i++) {
            if (i == s.length() || s.charAt(i) == separator) {
                String part = s.substring(start, i);
                result.add(trim ? part.trim() : part);
                start = i + 1;
            }
        }
        return result;
    }

    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        // The later of '/' and '\\' wins, so "C:\\dir/file.txt" gives "file.txt". With neither,
        // max(-1, -1) + 1 = 0 keeps the whole path.
        return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
    }

    public static String getExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        // The dot is searched for only in the file name, so "dir.v2/file" gives "". "a.tar.gz"
        // gives "gz".
        return dot >= 0 ? name.substring(dot + 1) : "";
    }
}
