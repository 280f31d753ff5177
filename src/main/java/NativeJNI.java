/*
 * Loads the native side of the launcher and exposes it to the applet. The static initializer runs
 * once, on first use of the class. It captures the Firefox proxy settings, copies five bundled
 * resources from the classpath into java.io.tmpdir, and loads the JNI library from there. Any
 * Exception in it becomes ExceptionInInitializerError, leaving the class unusable. Instances then
 * call the native methods, and the jsobj field, set by the applet, lets NotifyWebJS call back into
 * the page.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import netscape.javascript.JSObject;

public class NativeJNI
{
	private static final String JNIDLL = "CSJavaLaunch.dll";
	private static final String ComDLL = "CSLaunchAX.dll";
	private static final String ComDLL64 = "CSLaunchAX_X64.dll";

	private static final String Language_1033 = "CSLanguage_1033.ini";
	private static final String Language_1041 = "CSLanguage_1041.ini";
	private static final String Language_2052 = "CSLanguage_2052.ini";
	
	/**
	 * Arguments passed to the page's ShowInformation function by NotifyWebJS; both start empty.
	 */
	private static String strStatus = "";
	private static String strInfo = "";
	/**
	 * Stays empty when no Firefox profiles.ini is found or reading the profile fails. Otherwise it
	 * holds the map's toString; for example, the prefs.js line user_pref("network.proxy.type", 1);
	 * contributes network.proxy.type=1.
	 */
	public static String m_strFireFoxProxySetting = "";
	
	/**
	 * Must be set before NotifyWebJS runs, or the call throws NullPointerException.
	 */
	public JSObject jsobj = null;

	// Reads the Firefox proxy settings, copies the native libraries and
	// language files into the temp directory and loads the JNI library.
	static
	{
		try 
		{			
			System.out.println("Client Security: NativeJNI static init");
			
			String strPath = System.getProperty("java.io.tmpdir");
			
			// Every resource path below is built from this value, so copying cannot proceed
			// without it.
			if (strPath == null || strPath.length() == 0) 
			{
				System.out.println("Client Security: java.io.tmpdir is null");
				throw new RuntimeException("java.io.tmpdir is null");
			}
			
			File tempDir = new File(strPath);
			tempDir.mkdirs();

			String strFireFoxPath = System.getProperty("user.home") + "\\Application Data\\Mozilla\\Firefox";
			System.out.println("Client Security: Firefox path: " + strFireFoxPath);
			
			try 
			{
				// Only a Windows-style per-user Firefox layout under user.home is probed.
				if (new File(strFireFoxPath + "\\" + "profiles.ini").exists()) 
				{
					System.out.println("Client Security: " + strFireFoxPath + " exist");
					NetworkDirectFFProxySettings networkDirectFFProxySetting = new NetworkDirectFFProxySettings(
							strFireFoxPath, "profiles.ini");
					// getProxySettings returns null when prefs.js cannot be read; the toString
					// call then throws NullPointerException, which the catch below prints, so the
					// setting stays empty.
					m_strFireFoxProxySetting = networkDirectFFProxySetting
							.getProxySettings().toString();
				} else {
					System.out.println("Client Security: " + strFireFoxPath
							+ " not exist");
				}
			} catch (Exception exc) {
				exc.printStackTrace();
			}
			
			// Reads the value CSJavaLaunch.init stored before creating NativeJNI; if the class
			// were loaded earlier, the default 0 would select the 32-bit library.
			String strCOMDLL = CSJavaLaunch.is64Brwse == 0 ? ComDLL : ComDLL64;
			
			// getResource resolves the name relative to CSJavaLaunch's package. A missing resource
			// yields null, so openStream throws NullPointerException and the class fails to
			// initialize.
			InputStream comDllInputStream =CSJavaLaunch.class.getResource(strCOMDLL).openStream();
			File comDllFile = new File(strPath + strCOMDLL);
			
			System.out.println(strPath + strCOMDLL);
			// A copy left from an earlier run is deleted before writing the new one.
			if (comDllFile.exists()) 
			{
				System.out.println("Client Security: NativeJNI delete existing file:" + strCOMDLL);
				comDllFile.delete();
			}
			
			FileOutputStream comDllFileOutputStream = new FileOutputStream(comDllFile);

			byte[] comDllFileBuffer = new byte[8192];
			// Copies in 8192-byte chunks until read returns -1. Each write uses the returned
			// count, so a short final chunk of, say, 3000 bytes writes only those 3000.
			int comDllFileBufferLen = comDllInputStream.read(comDllFileBuffer);	
			
			while (comDllFileBufferLen != -1) 
			{
				comDllFileOutputStream.write(comDllFileBuffer, 0, comDllFileBufferLen);
				comDllFileBufferLen = comDllInputStream.read(comDllFileBuffer);
			}
			
			comDllFileOutputStream.close();
			comDllInputStream.close();			
			
			// The JNI library and then the three language files are copied with the same
			// delete-then-copy steps as above.
			InputStream jniDllInputStream = CSJavaLaunch.class.getResource(JNIDLL).openStream();
			File jniDllFile = new File(strPath + JNIDLL);
			if (jniDllFile.exists()) 
			{
				System.out.println("Client Security: NativeJNI delete existing file:" + JNIDLL);
				jniDllFile.delete();
			}
			FileOutputStream jniDllFileOutputStream = new FileOutputStream(jniDllFile);
			byte[] jniDllFileBuffer = new byte[8192];
			int jniDllFileBufferLen = jniDllInputStream.read(jniDllFileBuffer);	
			
			while (jniDllFileBufferLen != -1) 
			{
				jniDllFileOutputStream.write(jniDllFileBuffer, 0, jniDllFileBufferLen);
				jniDllFileBufferLen = jniDllInputStream.read(jniDllFileBuffer);
			}
			
			jniDllFileOutputStream.close();
			jniDllInputStream.close();			
						
			InputStream language1033InputStream = CSJavaLaunch.class.getResource(Language_1033).openStream();
			File language1033File = new File(strPath + Language_1033);
			if (language1033File.exists()) 
			{
				System.out.println("Client Security: NativeJNI delete existing file:" + Language_1033);
				language1033File.delete();
			}
			FileOutputStream language1033FileOutputStream = new FileOutputStream(language1033File);
			byte[] language1033FileBuffer = new byte[8192];
			int language1033FileBufferLen = language1033InputStream.read(language1033FileBuffer);	
			
			while (language1033FileBufferLen != -1) 
			{
				language1033FileOutputStream.write(language1033FileBuffer, 0, language1033FileBufferLen);
				language1033FileBufferLen = language1033InputStream.read(language1033FileBuffer);
			}
			language1033FileOutputStream.close();
			language1033InputStream.close();			
			
			InputStream language1041InputStream = CSJavaLaunch.class.getResource(Language_1041).openStream();
			File language1041File = new File(strPath + Language_1041);
			if (language1041File.exists()) 
			{
				System.out.println("Client Security: NativeJNI delete existing file:" + Language_1041);
				language1041File.delete();
			}
			FileOutputStream language1041FileOutputStream = new FileOutputStream(language1041File);
			byte[] language1041FileBuffer = new byte[8192];
			int language1041FileBufferLen = language1041InputStream.read(language1041FileBuffer);	
			
			while (language1041FileBufferLen != -1) 
			{
				language1041FileOutputStream.write(language1041FileBuffer, 0, language1041FileBufferLen);
				language1041FileBufferLen = language1041InputStream.read(language1041FileBuffer);
			}
			language1041FileOutputStream.close();
			language1041InputStream.close();				
			
			InputStream language2052InputStream = CSJavaLaunch.class.getResource(Language_2052).openStream();
			File language2052File = new File(strPath + Language_2052);
			if (language2052File.exists()) 
			{
				System.out.println("Client Security: NativeJNI delete existing file:" + Language_2052);
				language2052File.delete();
			}
			FileOutputStream language2052FileOutputStream = new FileOutputStream(language2052File);
			byte[] language2052FileBuffer = new byte[8192];
			int language2052FileBufferLen = language2052InputStream.read(language2052FileBuffer);	
			
			while (language2052FileBufferLen != -1) 
			{
				language2052FileOutputStream.write(language2052FileBuffer, 0, language2052FileBufferLen);
				language2052FileBufferLen = language2052InputStream.read(language2052FileBuffer);
			}
			language2052FileOutputStream.close();
			language2052InputStream.close();			
			
			try {
				// Loaded last, after all files are in place. UnsatisfiedLinkError is rethrown as
				// is, and being an Error it passes the catch below and reaches CSJavaLaunch.init
				// as a LinkageError.
				System.load(jniDllFile.getPath());
			} catch (UnsatisfiedLinkError exc) {
				System.out.println("Client Security: Load CSLaunchJava.dll failed");
				throw exc;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			throw new ExceptionInInitializerError(e);
		}
	}

	public native void StartClientSecurity(String strVSAddr, int iVsPort,String strVsSession, String strVsUrl, String strLanguage, int brwser_Flag);
	
	public native void SaveFFProxySetting(int browserType,String strFireFoxProxySetting,String vshost);
	
	/**
	 * Receives the same 64-bit flag used to pick the COM library; CSJavaLaunch treats true as
	 * success and only then calls StartClientSecurity or SaveFFProxySetting.
	 */
	public native boolean DLLInitialize(int is64Brwse);

	public native void DLLUninitialize();

	/**
	 * Invokes the page function ShowInformation with strStatus and strInfo through the window
	 * object held in jsobj.
	 */
	private void NotifyWebJS()
	{
		this.jsobj.call("ShowInformation", new Object[] { strStatus, strInfo });
	}
	
	public String GetFireFoxProxySetting()
	{
		return m_strFireFoxProxySetting;
	}
}
