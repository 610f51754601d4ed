/*
 * Reads GS1 element strings with a fixed table of AIs, far fewer than GS1 defines. An AI that is
 * missing from the table fails with Gs1Exception instead of being parsed.
 */
package com.belritra.enginestandin;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN, part of the engine stand-in (see ShadowNative): the GS1 Application Identifier parser
 * behind the sp_parser_* natives. It splits a GS1 element string into its AI fields, e.g.
 * "0109501101530003" GS "10ABC" into 01 = 09501101530003 and 10 = ABC. Fields end at their fixed
 * length (the AIs whose length GS1 predefines) or at a GS (FNC1) separator; a leading symbology
 * identifier (]C1, ]d2, ]Q3, ...) or GS is skipped; the bracketed form "(01)...(10)..." is read too.
 */
final class Gs1AiParser {
    private static final char GS = '\u001d';

    /**
     * AI, then N (digits) or X (characters), then the fixed length or ".." and the maximum
     * length. An 'n' in an AI stands for any digit; the first match counts.
     */
    private static final String[] AIS = {
            "00 N18", "01 N14", "02 N14", "10 X..20", "11 N6", "12 N6", "13 N6", "15 N6", "16 N6",
            "17 N6", "20 N2", "21 X..20", "22 X..20", "235 X..28", "240 X..30", "241 X..30",
            "242 N..6", "243 X..20", "250 X..30", "251 X..30", "253 X..30", "254 X..20", "255 N..25",
            "30 N..8", "31nn N6", "32nn N6", "33nn N6", "34nn N6", "35nn N6", "36nn N6", "37 N..8",
            "390n N..15", "391n N..18", "392n N..15", "393n N..18", "394n N4", "395n N6",
            "400 X..30", "401 X..30", "402 N17", "403 X..30", "41n N13", "420 X..20", "421 X..12",
            "422 N3", "423 N..15", "424 N3", "425 N..15", "426 N3", "427 X..3",
            "7001 N13", "7002 X..30", "7003 N10", "7004 N..4", "7005 X..12", "7006 N6",
            "7007 N..12", "7008 X..3", "7009 X..10", "7010 X..2", "703n X..30", "71n X..20",
            "8001 N14", "8002 X..20", "8003 X..30", "8004 X..30", "8005 N6", "8006 N18",
            "8007 X..34", "8008 N..12", "8010 X..30", "8011 N..12", "8012 X..20", "8013 X..25",
            "8017 N18", "8018 N18", "8019 N..10", "8020 X..25", "8200 X..70", "90 X..30", "9n X..90"};

    /** AI prefixes whose data have a predefined length and need no separator. */
    private static final String PREDEFINED = " 00 01 02 03 04 11 12 13 14 15 16 17 18 19 20 31 32 33 34 35 36 41 ";

    /** AIs whose last digit is a GS1 check digit. */
    private static final String CHECKED = " 00 01 02 410 411 412 413 414 415 416 417 8017 8018 ";

    static final class Gs1Exception extends Exception {
        Gs1Exception(String message) {
            super(message);
        }
    }

    /** Returns name, value, name, value, ... */
    static List<String> parse(String data) throws Gs1Exception {
        if (data.startsWith("]") && data.length() >= 3) {
            data = data.substring(3);
        }
        if (data.startsWith("(")) {
            data = unbracket(data);
        }
        int pos = 0;
        while (pos < data.length() && data.charAt(pos) == GS) {
            pos++;
        }
        if (pos == data.length()) {
            throw new Gs1Exception("No GS1 element string");
        }
        List<String> fields = new ArrayList<String>();
        while (pos < data.length()) {
            String spec = null;
            String ai = null;
            for (String entry : AIS) {
                String pattern = entry.substring(0, entry.indexOf(' '));
                if (matches(data, pos, pattern)) {
                    ai = data.substring(pos, pos + pattern.length());
                    spec = entry.substring(pattern.length() + 1);
                    break;
                }
            }
            if (spec == null) {
                throw new Gs1Exception("Unknown application identifier at position " + pos + " of \"" + data + "\"");
            }
            pos += ai.length();
            boolean variable = spec.contains("..");
            int length = Integer.parseInt(spec.substring(variable ? 3 : 1));
            int end;
            if (PREDEFINED.contains(" " + ai.substring(0, 2) + " ")) {
                end = pos + length;
                if (end > data.length()) {
                    throw new Gs1Exception("AI " + ai + " needs " + length + " characters");
                }
            } else {
                end = data.indexOf(GS, pos);
                end = end < 0 ? data.length() : end;
            }
            String value = data.substring(pos, end);
            if (value.isEmpty() || value.length() > length || (!variable && value.length() != length)) {
                throw new Gs1Exception("AI " + ai + " has " + value.length() + " characters, allowed: " + spec.substring(1));
            }
            // Values are checked only by kind. N values need only be digits, so the date AIs 11 to
            // 17, which GS1 defines as YYMMDD, accept any six digits here. X values accept any
            // character, not only GS1's 82-character set.
            if (spec.charAt(0) == 'N' && !value.matches("[0-9]+")) {
                throw new Gs1Exception("AI " + ai + " takes digits only: " + value);
            }
            if (CHECKED.contains(" " + ai + " ") && !checkDigitOk(value)) {
                throw new Gs1Exception("AI " + ai + " has a wrong check digit: " + value);
            }
            fields.add(ai);
            fields.add(value);
            pos = end;
            if (pos < data.length() && data.charAt(pos) == GS) {
                pos++;
            }
        }
        return fields;
    }

    private static boolean matches(String data, int pos, String pattern) {
        if (pos + pattern.length() > data.length()) {
            return false;
        }
        for (int i = 0; i < pattern.length(); ++i) {
            char c = data.charAt(pos + i);
            char p = pattern.charAt(i);
            if (p == 'n' ? (c < '0' || c > '9') : c != p) {
                return false;
            }
        }
        return true;
    }

    private static String unbracket(String data) throws Gs1Exception {
        StringBuilder out = new StringBuilder();
        int pos = 0;
        while (pos < data.length()) {
            int close = data.indexOf(')', pos);
            if (data.charAt(pos) != '(' || close < 0) {
                throw new Gs1Exception("Malformed bracketed element string");
            }
            int next = data.indexOf('(', close);
            next = next < 0 ? data.length() : next;
            out.append(data, pos + 1, close).append(data, close + 1, next);
            if (next < data.length()) {
                out.append(GS);
            }
            pos = next;
        }
        return out.toString();
    }

    private static boolean checkDigitOk(String digits) {
        int sum = 0;
        for (int i = digits.length() - 2, weight = 3; i >= 0; --i, weight = 4 - weight) {
            sum += (digits.charAt(i) - '0') * weight;
        }
        return (10 - sum % 10) % 10 == digits.charAt(digits.length() - 1) - '0';
    }
}
