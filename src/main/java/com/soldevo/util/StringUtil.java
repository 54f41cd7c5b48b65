/*
 * Static text helpers: case-insensitive search, marking matches of a term with <b> tags, prefix
 * lookup in parallel arrays, reading the value after '=' in an m3u8 line, and splitting
 * comma-separated text into lists without duplicates. Only getDataDir uses anything beyond its
 * arguments and the empty-string constant.
 */
package com.soldevo.util;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StringUtil {
    /**
     * The empty string '""'.
     */
    public static String EMPTY_STRING = "";

    public static boolean isNullOrEmpty(String value) {
        return (value == null || value.length() == 0);
    }

    /**
     * Returns the value paired with the first token that input starts with, so values must be at
     * least as long as tokens. With no match, input comes back unchanged, and null becomes the
     * empty string. For example, tokens {"ab","a"} and input "abc" give values[0].
     */
    public static String getValue(String[] tokens, String[] values, String input) {
        if (input != null) {
            for (int index = 0; index < tokens.length; index++) {
                if (input.startsWith(tokens[index])) {
                    return values[index];
                }
            }
        } else {
            input = EMPTY_STRING;
        }
        return input;
    }

    /**
     * Case-insensitive search that returns the index where key first appears in input, or -1.
     * index holds the candidate start, and a mismatch restarts the scan at index + 1. For example,
     * for key "ab" in "aab", the second 'a' fails against 'b', the scan restarts at 1, and 1 is
     * returned.
     */
    public static int firstIndexOf(String key, String input) {
        if (isNullOrEmpty(key))
            return -1;

        if (isNullOrEmpty(input))
            return -1;

        char[] keyChars = key.toLowerCase().toCharArray();
        char[] inputChars = input.toLowerCase().toCharArray();

        int index = 0;
        int keyIterator = 0;
        for (int i = 0; i < inputChars.length; i++) {
            if (inputChars[i] == keyChars[keyIterator]) {
                if (keyIterator == keyChars.length - 1) {
                    return index;
                }
                keyIterator++;
            }
            else {
                // restart the comparison one character after the last candidate start
                i = index;
                index = i + 1;
                keyIterator = 0;
            }
        }

        return -1;
    }

    /**
     * Wraps each non-overlapping, case-insensitive match of term in <b></b> and keeps the casing
     * of line. For example, "Abcab" with "ab" gives "<b>Ab</b>c<b>ab</b>".
     */
    public static String boldify(String line, String term) {
        if (!isNullOrEmpty(line) && !isNullOrEmpty(term)) {
            String rawLine = line.toLowerCase();
            String rawTerm = term.toLowerCase();

            List<Integer> openTagPositions = new ArrayList<Integer>();
            List<Integer> closeTagPositions = new ArrayList<Integer>();

            int position = 0;
            while (position != -1) {
                position = rawLine.indexOf(rawTerm, position);
                if (position >= 0) {
                    openTagPositions.add(position);
                    closeTagPositions.add(position + term.length());
                    position = position + term.length();
                }
            }

            StringBuilder retVal = new StringBuilder();
            // The loop runs to line.length() inclusive so that a match at the end still gets its
            // close tag. Close is written before open, so touching matches give "</b><b>".
            for (int index = 0; index <= line.length(); index++) {
                if (closeTagPositions.contains(index))
                    retVal.append("</b>");

                if (openTagPositions.contains(index))
                    retVal.append("<b>");

                if (index < line.length())
                    retVal.append(line.charAt(index));
            }

            line = retVal.toString();
        }

        return line;
    }

    /**
     * Returns the text after the first '=' with every double quote removed, or empty if there is
     * no '='. For example, URI="a.ts" gives a.ts.
     */
    public static String getm3u8Value(String line) {
        if (isNullOrEmpty(line))
            return EMPTY_STRING;


        if (line.contains("=")) {
            line = line.substring(line.indexOf('=') + 1, line.length());
            line = line.replace("\"", "");
        }
        else {
            line = EMPTY_STRING;
        }

        return line;
    }

    /**
     * Keeps the first occurrence of each number, in order, so "3,1,3" gives [3, 1]. A piece that
     * isn't a plain integer, such as " 1", makes parseInt throw NumberFormatException.
     */
    public static List<Integer> csvToIntArray(String csv) {
        List<Integer> ids = new ArrayList<Integer>();

        if (!isNullOrEmpty(csv)) {
            String[] csvs = csv.split(",");
            for (int index = 0; index < csvs.length; index++) {
                int id = Integer.parseInt(csvs[index]);
                if (!ids.contains(id)) {
                    ids.add(id);
                }
            }
        }

        return ids;
    }

    /**
     * Works like csvToIntArray, but with longs.
     */
    public static List<Long> csvToLongArray(String csv) {
        List<Long> ids = new ArrayList<Long>();

        if (!isNullOrEmpty(csv)) {
            String[] csvs = csv.split(",");
            for (int index = 0; index < csvs.length; index++) {
                long id = Long.parseLong(csvs[index]);
                if (!ids.contains(id)) {
                    ids.add(id);
                }
            }
        }

        return ids;
    }

    public static List<String> csvToStringArray(String csv) {
        List<String> ids = new ArrayList<String>();

        if (!isNullOrEmpty(csv)) {
            String[] csvs = csv.split(",");
            for (int index = 0; index < csvs.length; index++) {
                String id = csvs[index];
                // Empty pieces are skipped, so "a,,b" gives [a, b].
                if (!isNullOrEmpty(id) && !ids.contains(id)) {
                    ids.add(id);
                }
            }
        }

        return ids;
    }

    public static String getDataDir(Context context) {
        File location = context.getExternalFilesDir(null);
        // The trailing slash lets a file name be appended directly.
        return location.getPath() + "/";
    }

}
