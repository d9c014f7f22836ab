package doc;

import comm.IOHandler;

import java.awt.Image;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import view.CharView;

/**
 * ResourceCache<P> Coordinates and controls caching of ResourceCacheEntries,
 * keyed by resource id.</P>
 */

public class ResourceCache
{
	Hashtable entries;
	Document document;
	IOHandler io;

	/**
	 * Reloads every entry held in the memory cache from the cache directory.
	 */
	public void flushMemoryCache()
	{
		Enumeration caches = entries.elements();
		ResourceCacheEntry rc;
		while (caches.hasMoreElements())
		{
			rc = (ResourceCacheEntry) caches.nextElement();
			if (rc != null)
			{
				rc.loadFromCache();
			}
		}
	}

	/**
	 * Retrieves the image data from the corresponding entry within the cache.
	 * The entry is looked up by id and created and loaded if not yet cached.
	 * 
	 * @param rcEntry
	 *            - the comma-separated string containing id, sig and group.
	 * @param scaleType
	 *            - the type of scale
	 * @param scaleWidth
	 *            - the width to which the image should be scaled
	 * @param scaleHeight
	 *            - the height to which the image should be scaled
	 * @return - the image data object.
	 */
	public Image getImageResource(CharView v, String rcEntry, float scaleWidth, float scaleHeight, char scaleType)
	{
		StringTokenizer tokens = new StringTokenizer(rcEntry, ",");
		return getImageResource(v, (String) tokens.nextElement(), (String) tokens.nextElement(),
		 (String) tokens.nextElement(), scaleWidth, scaleHeight, scaleType);
	}

	/**
	 * Retrieves the image data from the corresponding entry within the cache.
	 * The entry is looked up by id and created and loaded if not yet cached.
	 * 
	 * @param id
	 *            -the id of the cache entry.
	 * @param sig
	 *            - the signature of the cache entry.
	 * @param group
	 *            - the group id of the cache entry.
	 * @param scaleType
	 *            - the type of scale
	 * @param scaleWidth
	 *            - the width to which the image should be scaled
	 * @param scaleHeight
	 *            - the height to which the image should be scaled
	 * @return - the image data object.
	 */
	public Image getImageResource(CharView v, String id, String sig, String group, float scaleWidth, float scaleHeight,
			char scaleType)
	{
		ResourceCacheEntry resource = null;
		if (!entries.containsKey(id))
		{
			resource = new ResourceCacheEntry(id, sig, group, this);

			// Look in the cache directory first,
			// if we do not find it, try loading from server.
			if (!resource.loadFromCache())
			{
				resource.loadFromServer(io);
			}
			entries.put(id, resource);
		}
		else
		{
			resource = (ResourceCacheEntry) entries.get(id);
		}
		return resource.getImageData(v, scaleWidth, scaleHeight, scaleType);
	}

	/**
	 * Retrieves the data from the corresponding entry within the cache. The
	 * entry is looked up by id and created and loaded if not yet cached.
	 * 
	 * @param rcEntry
	 *            - the comma-separated string containing id, sig and group.
	 * @return - a data string.
	 */
	public String getResource(String rcEntry)
	{
		StringTokenizer tokens = new StringTokenizer(rcEntry, ",");
		return getResource((String) tokens.nextElement(), (String) tokens
				.nextElement(), (String) tokens.nextElement());
	}

	/**
	 * Retrieves the data from the corresponding entry within the cache. The
	 * entry is looked up by id and created and loaded if not yet cached.
	 * 
	 * @param id
	 *            -the id of the cache entry.
	 * @param sig
	 *            - the signature of the cache entry.
	 * @param group
	 *            - the group id of the cache entry.
	 * @return - a data string.
	 */
	public String getResource(String id, String sig, String group)
	{
		ResourceCacheEntry resource = null;
		if (!entries.containsKey(id))
		{
			resource = new ResourceCacheEntry(id, sig, group, this);

			// Look in the cache directory first,
			// if we do not find it, try loading from server.
			if (!resource.loadFromCache())
			{
				resource.loadFromServer(io);
			}
			entries.put(id, resource);
		}
		else
		{
			resource = (ResourceCacheEntry) entries.get(id);
		}

		// return the entry data
		return resource.getData();
	}

	/**
	 * The constructor for the ResourceCache. Its primary responsibility is to
	 * instantiate the entries object.
	 * 
	 * @param ioh
	 *            : an IOHandler reference.
	 * @param doc
	 *            : a Document reference.
	 */
	public ResourceCache(IOHandler ioh, Document doc)
	{
		document = doc;
		io = ioh;
		entries = new Hashtable();
	}
}
