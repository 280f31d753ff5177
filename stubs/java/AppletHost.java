// Stand-in for the browser's Java Plug-in and the page that embeds the applet:
// each argument name=value is one <param>; it runs the applet's life cycle once.
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.util.HashMap;

public class AppletHost
{
	public static void main(String[] args)
	{
		CSJavaLaunch applet = start(args);
		applet.stop();
		applet.destroy();
	}

	static CSJavaLaunch start(String[] args)
	{
		final HashMap<String, String> params = new HashMap<String, String>();
		for (String arg : args)
		{
			int i = arg.indexOf('=');
			params.put(arg.substring(0, i), arg.substring(i + 1));
		}

		CSJavaLaunch applet = new CSJavaLaunch();
		applet.setStub(new AppletStub()
		{
			public String getParameter(String name)
			{
				return params.get(name);
			}

			public boolean isActive()
			{
				return true;
			}

			// These three give null here, unlike the Java Plug-in, which supplies the page's.
			public URL getDocumentBase()
			{
				return null;
			}

			public URL getCodeBase()
			{
				return null;
			}

			public AppletContext getAppletContext()
			{
				return null;
			}

			public void appletResize(int width, int height)
			{
			}
		});
		applet.init();
		applet.start();
		System.out.println("Client Security: page CheckInit() = " + applet.CheckInit());
		return applet;
	}
}
