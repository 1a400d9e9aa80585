/*
 * Parses connection name strings for a subclass's open method: each helper reads from a shared
 * offset into the name, checks one piece (address, channel, PSM, UUID or ";key=value" parameters)
 * and puts typed results into a Hashtable that the caller supplies. The piece readers advance
 * offset past what they accepted and throw IllegalArgumentException otherwise, so they must be
 * called in the order the pieces appear, with resetOffset before each new name. The inner
 * tokenizer and CharTest support the parameter and character checks.
 */
package com.soltaren.io.protocol;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;

import javax.bluetooth.UUID;
import javax.microedition.io.Connection;
import javax.microedition.io.Connector;

public abstract class ProtocolHandler {

    public abstract Connection open(String name, int mode, boolean timeouts)
            throws IOException;

    public void resetOffset() {
        offset = 0;
    }

    /**
     * Parses ";name=value" pairs from offset to the end. Names are lower-cased, so entries in
     * allowed must be lower case to match; a name already in parameters, including keys put by
     * parseAddress or parseChannel, is a duplicate.
     */
    public void parseParameters(String name, Hashtable parameters, String[] allowed) {
        // Reads to the end of name, so parameters must come last; offset is left unchanged.
        String rest = name.substring(offset);
        
        // Empty pieces such as those in ";;" are skipped, since the tokenizer never returns empty
        // tokens.
        StringTokenizer st = new StringTokenizer(rest, ";");
        while (st.hasMoreTokens()) {
            StringTokenizer st2 = new StringTokenizer(st.nextToken(), "=");
            // Exactly one '=' with text on both sides is required: "a=b=c" gives three tokens and
            // "a=" gives one, and both are rejected.
            if (st2.countTokens() != 2)
                throw new IllegalArgumentException(
                        "expected \";<name>=<value>\" but found \""
                                + st2.nextToken() + "\"");
            String key = st2.nextToken().toLowerCase();
            String value = st2.nextToken();
            boolean known = false;
            if (parameters.containsKey(key))
                throw new IllegalArgumentException("duplicate key");
            if (key.equals(""))
                throw new IllegalArgumentException("bad key (null)");
            if (value.equals(""))
                throw new IllegalArgumentException("bad value (null)");
            for (int i = 0; i < allowed.length; i++)
                if (key.equals(allowed[i])) {
                    known = true;
                    break;
                }

            if (!known)
                throw new IllegalArgumentException("invalid parameter: " + key);
            // Boolean flags accept true or false in any case and are stored as Boolean.
            if (key.equals("master") || key.equals("encrypt")
                    || key.equals("authorize") || key.equals("authenticate")) {
                if (value.toLowerCase().equals("true"))
                    parameters.put(key, new Boolean(true));
                else if (value.toLowerCase().equals("false"))
                    parameters.put(key, new Boolean(false));
                else
                    throw new IllegalArgumentException(
                            "bad boolean value: " + value);
            } else if (key.equals("receivemtu") || key.equals("transmitmtu")) {
                // MTU values are stored as Integer; any text that Integer.valueOf rejects becomes
                // an IllegalArgumentException.
                try {
                    parameters.put(key, Integer.valueOf(value));
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException("bad MTU value: " + value);
                }
            } else if (key.equals("name")) {
                // Names are stored trimmed and may contain only ASCII letters, digits, spaces, '-'
                // and '_', e.g. " my-svc " becomes "my-svc".
                String trimmed = value.trim();
                for (int j = 0; j < trimmed.length(); j++) {
                    char c = trimmed.charAt(j);
                    if (!CharTest.isLetter(c) && !CharTest.isDigit(c)
                            && " -_".indexOf(c) == -1)
                        throw new IllegalArgumentException(
                                "bad character: `" + c + "'");
                }

                parameters.put(key, trimmed);
            } else {
                // Other allowed keys keep their raw value string.
                parameters.put(key, value);
            }
        }
    }

    /**
     * Only the input is lower-cased, so prefix must be lower case; offset moves only on a match.
     */
    public boolean consumePrefix(String prefix, String name) {
        if (name.substring(offset).toLowerCase().startsWith(prefix)) {
            offset += prefix.length();
            return true;
        } else {
            return false;
        }
    }

    public void expectColon(String name) {
        if (!consumePrefix(":", name))
            throw new IllegalArgumentException("colon expected");
    }

    public void parseAddress(String name, Hashtable parameters) {
        String rest = name.substring(offset);
        // An address is exactly the next 12 characters, parsed as hex only to validate it; the
        // original text is stored, and offset moves by 12 only when no exception was thrown.
        if (rest.length() < 12)
            throw new IllegalArgumentException("bad address length");
        String address = rest.substring(0, 12);
        try {
            // discard leading '-', which would otherwise be accepted by the
            // parser.
            if (address.charAt(0) == '-')
                throw new NumberFormatException();
            Long.parseLong(address, 16);
            parameters.put("address", address);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("bad address: " + address);
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("bad address");
        }
        offset += 12;
    }

    public void parseChannel(String name, Hashtable parameters) {
        String rest = name.substring(offset);
        try {
            // Takes one decimal digit, or two when the second character is a digit: "5;x" gives 5,
            // while "123" gives 12 and leaves "3" unread. A non-digit start or an empty rest
            // becomes "bad channel".
            int digits = 1;
            if (rest.length() > 1 && CharTest.isDigit(rest.charAt(1)))
                digits++;
            parameters.put("channel", Integer.valueOf(rest.substring(0, digits)));
            offset += digits;
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("bad channel");
        }
    }

    public void parsePsm(String name, Hashtable parameters) {
        String rest = name.substring(offset);
        try {
            // A PSM is exactly four hex digits, e.g. "1001" gives 4097; fewer than four characters
            // left also ends in "bad PSM".
            parameters.put("psm", Integer.valueOf(rest.substring(0, 4), 16));
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("bad PSM");
        }
        offset += 4;
    }

    public void parseUuid(String name, Hashtable parameters) {
        String rest = name.substring(offset);
        int i;
        // Consumes the longest run of hex digits; under 8 digits it becomes a short UUID,
        // otherwise a long one, e.g. "1101" is short. Constructor failures become
        // IllegalArgumentException and leave offset unchanged.
        for (i = 0; i < rest.length() && CharTest.isHexDigit(rest.charAt(i)); i++)
            ;
        String uuid = rest.substring(0, i);
        try {
            parameters.put("uuid", new UUID(uuid, i < 8));
        } catch (RuntimeException e) {
            throw new IllegalArgumentException(e.toString());
        }
        offset += i;
    }

    public void checkOpenArgs(String name, int mode, boolean timeouts)
            throws IOException {
        // A null name throws NullPointerException, and a mode other than READ, WRITE or READ_WRITE
        // throws IllegalArgumentException.
        if (name == null)
            throw new NullPointerException();
        if (mode != Connector.READ && mode != Connector.WRITE
                && mode != Connector.READ_WRITE) {
            throw new IllegalArgumentException("invalid mode");
        }
    }

    public static final Boolean TRUE = new Boolean(true);
    public static final Boolean FALSE = new Boolean(false);
    /**
     * Index in name of the first character not yet parsed; it is shared by all helpers of this
     * instance, so one instance parses one name at a time.
     */
    private int offset;

    /**
     * A minimal tokenizer used by parseParameters; as an inner class, it needs a ProtocolHandler
     * instance.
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

        public synchronized String nextTokenDelim(String delims) {
            StringBuffer token = new StringBuffer();
            // Leading delimiters are skipped; with returnDelims, a delimiter is returned as its
            // own one-character token, and one that ends a word is stepped back over so it comes
            // next, e.g. "a;b" yields "a", ";", "b".
            while (position < input.length()) {
                char c = input.charAt(position++);
                if (delims.indexOf(c) >= 0) {
                    if (token.length() > 0) {
                        if (returnDelims)
                            position--;
                        break;
                    }
                    if (returnDelims) {
                        token.append(c);
                        break;
                    }
                } else {
                    token.append(c);
                }
            }

            // Collecting no characters means the input is exhausted, which is signalled by
            // NoSuchElementException; countTokens relies on this.
            if (token.length() == 0)
                throw new NoSuchElementException();
            else
                return token.toString();
        }

        public synchronized int countTokens() {
            // Counts by tokenising ahead until exhausted and then restoring position, so counting
            // consumes nothing.
            int start = position;
            int count = 0;
            try {
                do {
                    nextToken();
                    count++;
                } while (true);
            } catch (NoSuchElementException e) {
                position = start;
            }
            return count;
        }

        public StringTokenizer(String input, String delimiters) {
            this(input, delimiters, false);
        }

        public StringTokenizer(String input, String delimiters, boolean returnDelims) {
            if (input == null || delimiters == null) {
                throw new NullPointerException();
            } else {
                this.input = input;
                this.delimiters = delimiters;
                this.returnDelims = returnDelims;
            }
        }

        public String input;
        public String delimiters;
        public boolean returnDelims;
        public int position;
    }

    /**
     * ASCII-only tests, narrower than Character's: 'é' is neither a letter nor a digit here.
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
