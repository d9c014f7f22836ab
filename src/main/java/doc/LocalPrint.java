/*
 * Opens documents and submits print jobs, using a native library on Windows and an external
 * appx_print command elsewhere. Each native call first goes through loadWinprintdll, which records
 * the load attempt in a shared static status.
 */
package doc;

import java.util.StringTokenizer;

public class LocalPrint
{
	/**
	 * 0 means loading has not been tried, 1 means loaded and 2 means the load failed.
	 */
	private static int winprintdllStatus = 0;

	private final static boolean loadWinprintdll()
	{
		if (winprintdllStatus == 0)
		{
			// Set to failed before loading, so a thrown error leaves it at 2 and later calls
			// return false without retrying.
			winprintdllStatus = 2;
			try
			{
				System.err.println("loadLibrary");
				System.loadLibrary("winprintdll");
				winprintdllStatus = 1;
			}
			catch (Throwable e)
			{

			}
		}
		if (winprintdllStatus == 1)
		{
			return true;
		}
		return false;
	}

	public static boolean isWinprintdllLoaded()
	{
		return loadWinprintdll();
	}

	protected native static boolean shellexec(String[] str);

	protected native static boolean winprint(String[] str);

	protected native static boolean winprint_setup();

	public final static boolean showPrintSetupDialog()
	{
		if (loadWinprintdll())
		{
			// The setup dialog runs on its own thread, so this returns true once the thread
			// starts, not when the dialog closes.
			Thread t = new Thread()
			{
				public void run()
				{
					winprint_setup();
				}
			};
			t.start();
			return true;
		}
		return false;
	}

	public final static boolean startWindowsDocument(String str)
	{
		System.err.println("LocalPrint.startWindowsDocument()=[" + str + "]");
		if (loadWinprintdll())
		{
			String[] args = new String[1];
			args[0] = str;
			System.err.println("LocalPrint.startWindowsDocument().shellexec()=[" + args[0] + "]");
			return shellexec(args);
		}
		return false;
	}

	public final static boolean submitPrintRequest(String str)
	{
		if (System.getProperty("os.name").indexOf("Windows") != -1)
		{
			if (loadWinprintdll())
			{
				StringTokenizer st = new StringTokenizer(str, " ");
				String[] args = new String[st.countTokens() + 1];
				int idx = 0;
				while (st.hasMoreTokens())
				{
					args[idx] = st.nextToken();
					// After the first token this inserts "-disposition=scratch", which is why the
					// array has one extra slot; "a b" becomes {"a", "-disposition=scratch", "b"}.
					if (++idx == 1)
					{
						args[idx++] = "-disposition=scratch";
					}
				}
				// The native result is ignored, so true means only that the library loaded.
				winprint(args);
				return true;
			}
			return false;
		}
		else
		{
			// run the print command
			try
			{
				Runtime rt = Runtime.getRuntime();
				Process proc = rt.exec("appx_print " + str);
				if (proc != null)
				{
					try
					{
						proc.waitFor();
						return true;
					}
					catch (Exception e)
					{
						System.err.println("appx_print Command Failed, e=" + e);
					}
				}
			}
			catch (Exception e)
			{
				// Reached only if exec throws, for example when the command is not on the PATH;
				// the retry prefixes the working directory.
				System.err.println("appx_print not found in PATH, trying local version");

				// try the local version
				try
				{
					Runtime rt = Runtime.getRuntime();
					Process proc = rt.exec(System.getProperty("user.dir") + "/" + "appx_print " + str);
					if (proc != null)
					{
						try
						{
							proc.waitFor();
							return true;
						}
						catch (Exception e2)
						{
							System.err.println("appx_print Command Failed, e=" + e2);
						}
					}
				}
				catch (Exception e3)
				{
					System.err.println("appx_print could not run. e=" + e3);
				}
			}
		}
		return false;
	}
}
