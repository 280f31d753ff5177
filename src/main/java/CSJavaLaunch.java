/*
 * Applet entry point that reads its launch settings from applet parameters, loads the native layer
 * through NativeJNI and, once the native library reports success, hands those settings to it. init
 * runs the whole sequence. It stores vs_is64brwse first, then constructs NativeJNI, whose static
 * initializer reads that value, then passes in the page window and calls DLLInitialize. Only on
 * success are the remaining parameters parsed, the Firefox proxy setting forwarded when the
 * Firefox flag is set, and StartClientSecurity called; destroy releases the native side.
 */
import java.applet.Applet;

import netscape.javascript.JSObject;

public class CSJavaLaunch extends Applet 
{	
	boolean g_isDLLInit = false;
 
	public void init()
    {
		try
		{	        
		    System.out.println("Client Security: start to Init...");

		    // This must come before the NativeJNI construction, because that runs the static
		    // initializer, which picks the 32- or 64-bit library from is64Brwse. A missing
		    // parameter makes parseInt throw, and the outer catch absorbs it before anything
		    // native is loaded.
		    is64Brwse = Integer.parseInt(this.getParameter("vs_is64brwse"));
		    System.out.println("Client Security: parameters: is 64bit Browse:" + is64Brwse);
		    
			this.nativeJNI = new NativeJNI();
			
			this.jsobj = JSObject.getWindow(this);
			this.nativeJNI.jsobj = this.jsobj;
			
			// The result gates everything below and is kept for CheckInit and StartClientSecurity.
			this.g_isDLLInit = this.nativeJNI.DLLInitialize(is64Brwse);			
			
			if (this.g_isDLLInit)
			{
				System.out.println("Client Security: native dll init success");
				
				m_strVSAddr = this.getParameter("vs_addr");
								
				m_iVSPort = Integer.parseInt(this.getParameter("vs_port"));

				m_strSession = this.getParameter("vs_session");

				m_strURL = this.getParameter("vs_url");
				
				m_strLanguage = this.getParameter("vs_language");
				
				m_ibrowsertype_Flag = Integer.parseInt(this.getParameter("vs_flag"));
				
				System.out.println("Client Security: parameters: host:" + m_strVSAddr);
				System.out.println("Client Security: parameters: port:" + m_iVSPort);
				System.out.println("Client Security: parameters: session:" + m_strSession);				
				System.out.println("Client Security: parameters: url:" + m_strURL);	
				System.out.println("Client Security: parameters: language:" + m_strLanguage);		
				System.out.println("Client Security: parameters: browserType:" + m_ibrowsertype_Flag);	

				// Only flag value 2 triggers proxy forwarding; other flag values go straight to
				// StartClientSecurity.
				if (m_ibrowsertype_Flag == VPN_FLAG_CLIENT_JAVA_FIREFOX) 
				{
					System.out.println("Client Security: start to detect firefox proxy");
					try {
						DetectFFProxySetting(m_ibrowsertype_Flag, m_strVSAddr);
					} catch (Exception exc) {
						exc.printStackTrace();
					}
				}

				try 
				{
					System.out.println("Client Security: start to StartClientSecurity...");
					this.StartClientSecurity( m_strVSAddr, m_iVSPort, m_strSession, m_strURL, m_strLanguage, m_ibrowsertype_Flag);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			} 
			else
			{
				System.out.println("Client Security: native dll init failed");
			}
		} 
		catch (Exception | LinkageError e)
		{
			e.printStackTrace();
		}
	}	

	public void start()
	{
		System.out.println("Client Security: start()");
	}

	public void stop()
	{
		System.out.println("Client Security: stop()");
	}
	
	public void destroy()
	{
		try 
		{
			System.out.println("Client Security: destroy()");
			// If init failed before nativeJNI was assigned, this throws NullPointerException,
			// which the catch below prints.
			this.nativeJNI.DLLUninitialize();
			System.gc();
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void DetectFFProxySetting(int browserType, String vsAddr)
	{
		String strFFProxySetting = this.nativeJNI.GetFireFoxProxySetting();
		System.out.println("Client Security: Firefox proxy setting: " + strFFProxySetting);
		try {
			this.nativeJNI.SaveFFProxySetting(browserType,strFFProxySetting,vsAddr);
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}
	
	public void StartClientSecurity(String vsAddr,int vsPort,String session,String url,String language,int browserType)
	{	
		if (this.g_isDLLInit) {
			try 
			{
				this.nativeJNI.StartClientSecurity(vsAddr,vsPort,session,url,language,browserType);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			System.out.println("Client Security: Failed to init before StartClientSecurity");
		}
		
		return;
	}
	
	/**
	 * Returns the native initialization flag as 1 or 0.
	 */
	public int CheckInit()
	{
		if (this.g_isDLLInit)
		{
			return 1;
		} else {
			return 0;
		}
	}
	
	public NativeJNI nativeJNI;
	
	private JSObject jsobj = null;
	
	private String m_strVSAddr = null;
	private int m_iVSPort= 0;
	private String m_strSession = null;
	private String m_strURL = null;
	
	private String m_strLanguage = null;
	
	private int m_ibrowsertype_Flag = 0;

	public static final int VPN_FLAG_CLIENT_ACTIVEX_IE = 0;
	public static final int VPN_FLAG_CLIENT_JAVA_IE = 1;
	public static final int VPN_FLAG_CLIENT_JAVA_FIREFOX = 2;	
	/**
	 * Static so that NativeJNI's static initializer can read it; 0 selects the 32-bit COM library,
	 * any other value the X64 one.
	 */
	public static int is64Brwse = 0;
}
