/*
 * Builds strings of the requested length from the 62 letters and digits, with each character drawn
 * independently from one shared SecureRandom.
 */
package utils;

import java.security.SecureRandom;

//Makes random strings, e.g. the unique key of a reminder
public class RandomStringGenerator {

    public enum Mode {
        ALPHANUMERIC
    }

    private static final String ALPHANUMERIC_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private static final SecureRandom random = new SecureRandom();

    public static String generateRandomString(int length, Mode mode) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is uniform over the 62 symbols, so a length of n gives 62^n possible
            // strings; a length of 0 gives an empty string.
            sb.append(ALPHANUMERIC_CHARS.charAt(random.nextInt(ALPHANUMERIC_CHARS.length())));
        }
        return sb.toString();
    }
}
