package doc;

import comm.IOHandler;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * TokenCache<P> Coordinates and controls caching of TokenCacheEntries,
 * kept in memory by their cache name.</P>
 */
public class TokenCache
{
	Hashtable entries;
	IOHandler io;

	/**
	 * Returns the entry that a token field names, loaded from the token cache
	 * directory when its signature matches, else from the server.
	 * 
	 * @param tokEntry
	 *            - the comma-separated string containing group, ap, ver,
	 *            cache id and sig.
	 * @return - the entry.
	 */
	public TokenCacheEntry getTokenEntry(String tokEntry)
	{
		StringTokenizer tokens = new StringTokenizer(tokEntry, ",");
		TokenCacheEntry entry = new TokenCacheEntry(Integer.parseInt(tokens.nextToken().trim()),
				tokens.nextToken(), tokens.nextToken(), tokens.nextToken(), tokens.nextToken(), this);
		TokenCacheEntry cached = (TokenCacheEntry) entries.get(entry.getCacheName());
		if (cached != null)
		{
			return cached;
		}
		if (!entry.loadFromCache())
		{
			entry.loadFromServer(io);
		}
		entries.put(entry.getCacheName(), entry);
		return entry;
	}

	public TokenCache(IOHandler ioh)
	{
		io = ioh;
		entries = new Hashtable();
	}
}
