/*
 * Fills each {} placeholder in order with the next argument, using SLF4J's formatter.
 */
package me.kiwi.frwk.jpa.kit;

import org.slf4j.helpers.MessageFormatter;

public class TextFormatter {
    public static String format(String pattern, Object... params) {
        return MessageFormatter.arrayFormat(pattern, params).getMessage();
    }
}
