package doc;

import comm.IOHandler;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

import view.CharView;

/**
 * ResourceCacheEntry<P> One resource of the ResourceCache: its bytes, kept
 * in the resource cache directory under its id and signature.</P>
 */
public class ResourceCacheEntry
{
	private String id;
	private String sig;
	private String group;
	private byte[] data = null;

	public ResourceCacheEntry(String id, String sig, String group, ResourceCache rc)
	{
		this.id = id;
		this.sig = sig;
		this.group = group;
	}

	private File getCacheFile()
	{
		return new File(Globals.getGlobals().getResourceCachePath(), (id + "." + sig).toLowerCase());
	}

	/**
	 * Loads the bytes from the cache directory.
	 * 
	 * @return boolean - false when there is no cached copy for this signature.
	 */
	public boolean loadFromCache()
	{
		try
		{
			File file = getCacheFile();
			byte[] bytes = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			int pos = 0;
			int n;
			while (pos < bytes.length && (n = in.read(bytes, pos, bytes.length - pos)) > 0)
			{
				pos += n;
			}
			in.close();
			if (pos != bytes.length)
			{
				return false;
			}
			data = bytes;
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Asks the server for the resource and saves it to the cache directory.
	 * 
	 * @return boolean - false when the server has no such resource.
	 */
	public boolean loadFromServer(IOHandler io)
	{
		data = io.getResource(id, sig, group);
		if (data == null)
		{
			return false;
		}
		try
		{
			FileOutputStream out = new FileOutputStream(getCacheFile());
			out.write(data);
			out.close();
		}
		catch (Exception e)
		{
			System.err.println("ResourceCacheEntry: cannot save " + id + ": " + e);
		}
		return true;
	}

	/**
	 * Returns the resource as text, or null when it could not be loaded.
	 */
	public String getData()
	{
		return (data == null) ? null : new String(data);
	}

	/**
	 * Returns the resource as an image scaled to the given size, smoothly when
	 * the view's scale quality is 2; null when it is no image.
	 */
	public Image getImageData(CharView v, float scaleWidth, float scaleHeight, char scaleType)
	{
		if (data == null)
		{
			return null;
		}
		try
		{
			BufferedImage src = ImageIO.read(new ByteArrayInputStream(data));
			int width = Math.max(1, (int) scaleWidth);
			int height = Math.max(1, (int) scaleHeight);
			BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = img.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, (v.getImageScaleQuality() == 2)
					? RenderingHints.VALUE_INTERPOLATION_BILINEAR
					: RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
			g.drawImage(src, 0, 0, width, height, null);
			g.dispose();
			return img;
		}
		catch (Exception e)
		{
			System.err.println("ResourceCacheEntry: " + id + " is no image: " + e);
			return null;
		}
	}
}
