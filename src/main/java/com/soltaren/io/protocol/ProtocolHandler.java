package com.soltaren.io.protocol;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;

import javax.bluetooth.UUID;
import javax.microedition.io.Connection;
import javax.microedition.io.Connector;

/**
 * offset is a cursor into the connection string shared by the parse methods; each consumes text
 * and advances it. Call resetOffset before parsing a new string.
 */
public abstract class ProtocolHandler {

    public abstract Connection open(String name, int mode, boolean timeouts)
            throws IOException;

    public void resetOffset() {
        offset = 0;
    }

    /**
     * Parses ";name=value" pairs from offset to the end. Names are lower-cased, so entries in as
     * must be lower case to match; a name already in hashtable, including keys put by parseAddress
     * or parseChannel, is a duplicate.
     */
    public void parseParameters(String s, Hashtable hashtable, String[] as) {
        String s1 = s.substring(offset);
        
        StringTokenizer st = new StringTokenizer(s1, ";");
        while (st.hasMoreTokens()) {
            StringTokenizer st2 = new StringTokenizer(st.nextToken(), "=");
            // Rejects "a", "a=b=c" and "a=" alike; empty segments such as ";;" never get here, as
            // the tokenizer skips them.
            if (st2.countTokens() != 2)
                throw new IllegalArgumentException(
                        "expected \";<name>=<value>\" but found \""
                                + st2.nextToken() + "\"");
            String s2 = st2.nextToken().toLowerCase();
            String s3 = st2.nextToken();
            boolean flag = false;
            if (hashtable.containsKey(s2))
                throw new IllegalArgumentException("duplicate key");
            if (s2.equals(""))
                throw new IllegalArgumentException("bad key (null)");
            if (s3.equals(""))
                throw new IllegalArgumentException("bad value (null)");
            for (int i = 0; i < as.length; i++)
                if (s2.equals(as[i])) {
                    flag = true;
                    break;
                }

            if (!flag)
                throw new IllegalArgumentException("invalid parameter: " + s2);
            // Booleans compare case-insensitively and are stored as Boolean; MTUs as decimal
            // Integer.
            if (s2.equals("master") || s2.equals("encrypt")
                    || s2.equals("authorize") || s2.equals("authenticate")) {
                if (s3.toLowerCase().equals("true"))
                    hashtable.put(s2, new Boolean(true));
                else if (s3.toLowerCase().equals("false"))
                    hashtable.put(s2, new Boolean(false));
                else
                    throw new IllegalArgumentException(
                            "bad boolean value: " + s3);
            } else if (s2.equals("receivemtu") || s2.equals("transmitmtu")) {
                try {
                    hashtable.put(s2, Integer.valueOf(s3));
                } catch (NumberFormatException _ex) {
                    throw new IllegalArgumentException("bad MTU value: " + s3);
                }
            } else if (s2.equals("name")) {
                // Trimmed, then limited to ASCII letters, digits, space, hyphen and underscore.
                String s4 = s3.trim();
                for (int j = 0; j < s4.length(); j++) {
                    char c = s4.charAt(j);
                    if (!CharTest.isLetter(c) && !CharTest.isDigit(c)
                            && " -_".indexOf(c) == -1)
                        throw new IllegalArgumentException(
                                "bad character: `" + c + "'");
                }

                hashtable.put(s2, s4);
            } else {
                hashtable.put(s2, s3);
            }
        }
    }

    /**
     * Only the input is lower-cased, so s must be lower case; offset moves only on a match.
     */
    public boolean consumePrefix(String s, String s1) {
        if (s1.substring(offset).toLowerCase().startsWith(s)) {
            offset += s.length();
            return true;
        } else {
            return false;
        }
    }

    public void expectColon(String s) {
        if (!consumePrefix(":", s))
            throw new IllegalArgumentException("colon expected");
        else
            return;
    }

    /**
     * Takes exactly 12 hex characters, kept in their original case; text after them is left for
     * the next step.
     */
    public void parseAddress(String s, Hashtable hashtable) {
        String s1 = s.substring(offset);
        if (s1.length() < 12)
            throw new IllegalArgumentException("bad address length");
        String s2 = s1.substring(0, 12);
        try {
            // discard leading '-', which would otherwise be accepted by the
            // parser.
            if (s2.charAt(0) == '-')
                throw new NumberFormatException();
            Long.parseLong(s2, 16);
            hashtable.put("address", s2);
        } catch (NumberFormatException _ex) {
            throw new IllegalArgumentException("bad address: " + s2);
        } catch (RuntimeException _ex) {
            throw new IllegalArgumentException("bad address");
        }
        offset += 12;
    }

    /**
     * One or two decimal digits: "5;" gives 5, and "123" gives 12 with offset left on the 3.
     */
    public void parseChannel(String s, Hashtable hashtable) {
        String s1 = s.substring(offset);
        try {
            int i = 1;
            if (s1.length() > 1 && CharTest.isDigit(s1.charAt(1)))
                i++;
            hashtable.put("channel", Integer.valueOf(s1.substring(0, i)));
            offset += i;
        } catch (RuntimeException _ex) {
            throw new IllegalArgumentException("bad channel");
        }
    }

    /**
     * Exactly four hex digits, e.g. "1001" gives 4097; fewer characters fail as bad PSM.
     */
    public void parsePsm(String s, Hashtable hashtable) {
        String s1 = s.substring(offset);
        try {
            hashtable.put("psm", Integer.valueOf(s1.substring(0, 4), 16));
        } catch (RuntimeException _ex) {
            throw new IllegalArgumentException("bad PSM");
        }
        offset += 4;
    }

    /**
     * Consumes the longest run of hex digits; under 8 digits builds a short UUID, 8 or more a long
     * one.
     */
    public void parseUuid(String s, Hashtable hashtable) {
        String s1 = s.substring(offset);
        int i;
        for (i = 0; i < s1.length() && CharTest.isHexDigit(s1.charAt(i)); i++)
            ;
        String s2 = s1.substring(0, i);
        try {
            hashtable.put("uuid", new UUID(s2, i < 8));
        } catch (RuntimeException runtimeexception) {
            throw new IllegalArgumentException(runtimeexception.toString());
        }
        offset += i;
    }

    /**
     * Checks only the name and the mode; any mode other than READ, WRITE or READ_WRITE is refused.
     */
    public void checkOpenArgs(String name, int mode, boolean timeouts)
            throws IOException {
        if (name == null)
            throw new NullPointerException();
        if (mode != Connector.READ && mode != Connector.WRITE
                && mode != Connector.READ_WRITE) {
            throw new IllegalArgumentException("invalid mode");
        }
    }

    public static final Boolean TRUE = new Boolean(true);
    public static final Boolean FALSE = new Boolean(false);
    private int offset;

    /**
     * Never returns empty tokens, so runs of delimiters collapse; with returnDelims each delimiter
     * is a one-character token.
     */
    final class StringTokenizer implements Enumeration {

        public boolean hasMoreElements() {
            return hasMoreTokens();
        }

        public Object nextElement() {
            return nextToken();
        }

        public boolean hasMoreTokens() {
            return countTokens() > 0;
        }

        public String nextToken() {
            return nextTokenDelim(delimiters);
        }

        public synchronized String nextTokenDelim(String s) {
            StringBuffer stringbuffer = new StringBuffer();
            while (position < input.length()) {
                char c = input.charAt(position++);
                if (s.indexOf(c) >= 0) {
                    if (stringbuffer.length() > 0) {
                        if (returnDelims)
                            position--;
                        break;
                    }
                    if (returnDelims) {
                        stringbuffer.append(c);
                        break;
                    }
                } else {
                    stringbuffer.append(c);
                }
            }

            if (stringbuffer.length() == 0)
                throw new NoSuchElementException();
            else
                return stringbuffer.toString();
        }

        /**
         * Tokenizes ahead and restores position, so every hasMoreTokens call rescans the rest of
         * the input.
         */
        public synchronized int countTokens() {
            int i = position;
            int j = 0;
            try {
                do {
                    nextToken();
                    j++;
                } while (true);
            } catch (NoSuchElementException _ex) {
                position = i;
            }
            return j;
        }

        public StringTokenizer(String s, String s1) {
            this(s, s1, false);
        }

        public StringTokenizer(String s, String s1, boolean flag) {
            if (s == null || s1 == null) {
                throw new NullPointerException();
            } else {
                input = s;
                delimiters = s1;
                returnDelims = flag;
                return;
            }
        }

        public String input;
        public String delimiters;
        public boolean returnDelims;
        public int position;
    }

    /**
     * ASCII only; nothing outside a-z, A-Z and 0-9 counts as a letter or digit.
     */
    public static final class CharTest {

        public static final boolean isDigit(char c) {
            return c >= '0' && c <= '9';
        }

        public static final boolean isLetter(char c) {
            return c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z';
        }

        public static final boolean isHexDigit(char c) {
            return c >= '0' && c <= '9' || c >= 'a' && c <= 'f' || c >= 'A'
                    && c <= 'F';
        }
    }

}
