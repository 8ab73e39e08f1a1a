/*
 * Hashes the secret followed by the text with SHA-256 and returns the digest as hex. A new
 * MessageDigest per call keeps calls independent.
 */
package helpers;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 of a secret and a text, as lower-case hex.
 */
public class Hasher {
    private final String secret;

    public Hasher(String secret) {
        // Null becomes "", so a null secret adds nothing before the text.
        this.secret = secret != null ? secret : "";
    }

    public String hash(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = digest.digest((secret + text).getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                // "%02x" prints each byte as two unsigned hex digits, so -1 becomes "ff". 32 bytes
                // give 64 characters.
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is required on every Java platform, so this is not expected at runtime.
            throw new AssertionError("SHA-256 not available", e);
        }
    }
}
