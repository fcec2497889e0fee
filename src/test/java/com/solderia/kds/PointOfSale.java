package com.solderia.kds;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** The Square point of sale's part: its print data, written as hex, and its reads from the printer port. */
class PointOfSale {

    static final String LINE = "---------------------\n";

    /** An item line of a ticket. */
    static String main(String item) {
        return "001B450020" + ascii(item + "\n");
    }

    /** A modifier line under an item. */
    static String side(String item) {
        return "001B34002020202020" + ascii(item + "\n");
    }

    static String ascii(String s) {
        return hex(s.getBytes(StandardCharsets.US_ASCII));
    }

    /** Joins byte arrays and hex strings. */
    static byte[] bytes(Object... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object part : parts) {
            if (part instanceof byte[]) {
                out.write((byte[]) part, 0, ((byte[]) part).length);
            } else {
                String h = (String) part;
                for (int i = 0; i < h.length(); i += 2) out.write(Integer.parseInt(h.substring(i, i + 2), 16));
            }
        }
        return out.toByteArray();
    }

    /** The next n bytes, fewer if the printer closes the connection first. */
    static byte[] read(InputStream in, int n) throws Exception {
        byte[] b = new byte[n];
        int got = 0;
        for (int r; got < n && (r = in.read(b, got, n - got)) >= 0; ) got += r;
        return Arrays.copyOf(b, got);
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x));
        return sb.toString();
    }
}
