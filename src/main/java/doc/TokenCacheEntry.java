package doc;

import comm.IOHandler;
import comm.msg.MToken;
import comm.msg.MTokenItem;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * TokenCacheEntry<P> Represents an entry in the TokenCache. This class's
 * primary responsibilities are to store the ap, ver, cache id, item count,
 * group id, and data, as well as the cache signature.</P>
 */

public class TokenCacheEntry
{
	private int group;
	private String[] elements;
	private String ap;
	private String ver;
	private String cacheId;
	private TokenCache tokCache;
	private String cacheSig;
	private int elementCount;
	private int elementMax;
	private int[] ids;
	private String cacheName = null;

	String getCacheName()
	{
		if (cacheName == null)
		{
			cacheName = ("" + ap + ver + cacheId).toLowerCase();
		}
		return cacheName;
	}

	/**
	 * Returns the number of element items in the current cache entry.
	 * 
	 * @return int - total count of all element items in the current cache
	 *         entry.
	 */
	public int getElementCount()
	{
		return elementCount;
	}

	/**
	 * Returns the array of elements in this cache object.
	 * 
	 * @return the element array of the cache.
	 */
	public Object[] getElementDataArray()
	{
		return elements;
	}

	/**
	 * Returns the element at the given position.
	 * 
	 * @return the element data at pos.
	 */
	public Object getElementData(int pos)
	{
		return elements[pos];
	}

	/**
	 * Returns this entry object's group id number.
	 * 
	 * @return int - the entry's group id number.
	 */
	public int getGroup()
	{
		return group;
	}

	/**
	 * Returns an enumerator for the elements in this cache object.
	 * 
	 * @return the enumerator of elements for the cache.
	 */
	public Enumeration getTokenElements()
	{
		return new TokenCacheEntryEnumerator(this);
	}

	/**
	 * Creates a token cache entry.
	 * 
	 * @param group
	 *            - The token group id
	 * @param appl
	 *            - The ap
	 * @param version
	 *            - The version
	 * @param cacheIdent
	 *            - The cache id
	 * @param cacheSignature
	 *            - The cache signature
	 * @param tCache
	 *            - The cache object this entry belongs to
	 */
	public TokenCacheEntry(int group, String appl, String version, String cacheIdent, String cacheSignature,
			TokenCache tCache)
	{
		this.tokCache = tCache;
		this.ap = appl;
		this.ver = version;
		this.cacheId = cacheIdent;
		this.cacheSig = cacheSignature;
		this.group = group;
	}

	/**
	 * Creates an empty token cache entry.
	 * 
	 * @param tCache
	 *            - The cache object this entry belongs to
	 */
	public TokenCacheEntry(TokenCache tCache)
	{
		tokCache = tCache;
	}

	/**
	 * Gets the file data from the cache directory. Attempts to locate the
	 * cache entry file and, if current, reads the data into the entry object.
	 * Returns true if the data is successfully loaded and false to indicate the
	 * data should be loaded from the server.
	 * 
	 * @return boolean - False if the cache data cannot be loaded. True
	 *         otherwise.
	 */
	public boolean loadFromCache()
	{
		BufferedReader br = null;

		try
		{
			br = new BufferedReader(new FileReader(Globals.getGlobals().getTokenCachePath() + getCacheName()));
			// read in the cacheEntry signature line
			String line = br.readLine();
			// create a tokenizer to reparse the cache entry signature line
			StringTokenizer lineTokens = new StringTokenizer(line, ",");
			String cAp = (String) lineTokens.nextElement();
			String cVer = (String) lineTokens.nextElement();
			String cId = (String) lineTokens.nextElement();
			String cSig = (String) lineTokens.nextElement();
			int cCnt = Integer.parseInt((String) lineTokens.nextElement());
			// We want to check only that the signature on the cached version of
			// the cache matches the one we are using. If they do not match, then
			// return false and attempt to load from the server
			if (!cSig.equals(cacheSig.toLowerCase()))
			{
				br.close();
				return false;
			}
			// create the alloted number of elements individually
			elements = new String[cCnt];
			elementCount = cCnt;

			for (int i = 0; i < cCnt; i++)
			{
				// for each of the elements read in the next line from the
				// cache entry file
				line = br.readLine();
				if (line == null)
				{
					// a truncated cache file must be reloaded from the server
					br.close();
					return false;
				}
				else
				{
					elements[i] = line.trim();
				}
			}
			br.close();
		}
		catch (Exception e)
		{
			// If an error occurs, return false to let the caller know that the
			// data must be loaded from the server
			try
			{
				if (br != null)
				{
					br.close();
				}
			}
			catch (Exception e2)
			{

			}
			return false;
		}
		return true;
	}

	/**
	 * Contacts the server and retrieves the appropriate token data.
	 * 
	 * @param io
	 *            - the IOHandler reference
	 * @return boolean - True if the data was received and the entry was saved
	 *         to the cache, false otherwise.
	 */
	public boolean loadFromServer(IOHandler io)
	{
		MToken token = io.getToken(group, 0, 0);

		// If we received no data or have no group, return false
		if (token == null || group == 0)
		{
			return false;
		}

		// get the values
		Vector items = token.getTokenBlock();
		int count = token.getTokenCount();
		elements = new String[count];
		elementCount = 0;
		for (int i = 0; i < count; i++)
		{
			MTokenItem item = (MTokenItem) items.elementAt(i);
			elements[i] = item.getVal();
			elementCount++;
		}
		saveToCache();
		return true;
	}

	/**
	 * Saves a copy of the TokenCacheEntry to the token cache directory.
	 */
	public void saveToCache()
	{
		BufferedWriter bw = null;
		Enumeration tokens;

		try
		{
			bw = new BufferedWriter(new FileWriter(Globals.getGlobals().getTokenCachePath() + getCacheName()));
			// write out the signature line
			bw.write((ap + "," + ver + "," + cacheId + "," + cacheSig + "," + elementCount).toLowerCase());
			bw.newLine();

			// write out each item on its own line
			tokens = getTokenElements();
			while (tokens.hasMoreElements())
			{
				bw.write(tokens.nextElement().toString().trim());
				bw.newLine();
			}
			bw.close();
		}
		catch (Exception e)
		{

		}
	}

	/**
	 * Changes the group of the current cache entry.
	 * 
	 * @param newGroup
	 *            - the new group id.
	 */
	public void setGroup(int newGroup)
	{
		group = newGroup;
	}
}
