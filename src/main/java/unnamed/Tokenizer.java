/*
 * Splits a string into tokens separated by any character of a delimiter set and exposes them as an
 * Enumeration. hasMoreTokens computes where the next token starts and stores it in nextPos, and
 * nextToken reuses that value unless the delimiters have changed since. With returnDelims, each
 * delimiter character comes back as its own one-character token.
 */
package unnamed;

import java.util.Enumeration;
import java.util.NoSuchElementException;

import calrarel.CalraRel;

public final class Tokenizer implements Enumeration 
{
    private int position = 0;
    private int nextPos = -1;
    private int length;
    private String text;
    private String delims;
    private boolean returnDelims;
    
    private boolean delimsChanged = false;
    /**
     * Largest delimiter character; any character above it is rejected without an indexOf search.
     */
    private char maxDelim;

    static {
        CalraRel.classLoaded("bu");
    }
    
    private void computeMaxDelim() 
    {
        // With null delimiters maxDelim is 0, and the next skipDelims call throws
        // NullPointerException.
        if (delims == null) {
            maxDelim = 0;
            return;
        }
        char m = 0;
        
        for (int i = 0; i < delims.length(); i++) {
            char c = delims.charAt(i);
            if (m < c) {
                m = c;
            }
        }
        maxDelim = m;
    }
    
    public Tokenizer(String str, String delimiters, boolean returnDelims) 
    {
        text = str;
        length = str.length();
        delims = delimiters;
        this.returnDelims = returnDelims;
        computeMaxDelim();
    }
    
    public Tokenizer(String str, String delimiters) 
    {
        this(str, delimiters, false);
    }
    
    private int skipDelims(int startPos) 
    {
        if (delims == null) {
            throw new NullPointerException();
        }
        
        int position = startPos;
        
        
        // With returnDelims nothing is skipped, so delimiters become tokens. Example: "a,,b" with
        // "," and returnDelims false yields "a" then "b".
        while (!returnDelims && position < length) {
            char c = text.charAt(position);
            if ((c > maxDelim) || (delims.indexOf(c) < 0)) {
                break;
            }
            position++;
        }
        return position;
    }
    
    private int scanToken(int startPos) 
    {
        int position = startPos;
        while (position < length) {
            char c = text.charAt(position);
            if ((c <= maxDelim) && (delims.indexOf(c) >= 0)) {
                break;
            }
            position++;
        }
        // An empty scan means the token starts on a delimiter, which then becomes a one-character
        // token; "a,b" with returnDelims yields "a", "," and "b".
        if (returnDelims && (startPos == position)) {
            char c = text.charAt(position);
            if ((c <= maxDelim) && (delims.indexOf(c) >= 0)) {
                position++;
            }
        }
        return position;
    }
    
    
    public final boolean hasMoreTokens() 
    {
        nextPos = skipDelims(position);
        if (nextPos < length) {
            return true;
        } else {
            return false;
        }
    }
    
    public final String nextToken(String delim) 
    {
        // The new delimiter set stays in effect for all later calls, not just this one.
        delims = delim;
        
        // Forces nextToken to rescan, because a nextPos stored by hasMoreTokens was computed with
        // the old set.
        delimsChanged = true;
        
        
        computeMaxDelim();
        return nextToken();
    }
    
    public final String nextToken() 
    {
        /*
         * If next position was already computed in hasMoreTokens() and
         * the delimiters have not changed since, use the computed value.
         */
        
        position = (nextPos >= 0 && !delimsChanged) ? nextPos : skipDelims(position);
        
        /* Reset these anyway */
        delimsChanged = false;
        nextPos = -1;
        
        // Thrown when only delimiters remain.
        if (position >= length) {
            throw new NoSuchElementException();
        }
        int start = position;
        position = scanToken(position);
        return text.substring(start, position);
    }
    
    public final boolean hasMoreElements() 
    {
        return hasMoreTokens();
    }
    
    public final Object nextElement() 
    {
        return nextToken();
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("bu");
    }

    public static void staticSuperCleaningRoutine() {}
}
