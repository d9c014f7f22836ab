/*
 * Walks a TokenCacheEntry's elements by index, from 0 up to getElementCount, asking the entry for
 * each one; the count is read again on every call.
 */
package doc;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumerates the elements of a TokenCacheEntry.
 */
public class TokenCacheEntryEnumerator implements Enumeration {
    private TokenCacheEntry entry;
    private int pos = 0;

    public TokenCacheEntryEnumerator(TokenCacheEntry e) {
        entry = e;
    }

    public boolean hasMoreElements() {
        return pos < entry.getElementCount();
    }

    public Object nextElement() {
        if (!hasMoreElements()) {
            throw new NoSuchElementException();
        }
        return entry.getElementData(pos++);
    }
}
