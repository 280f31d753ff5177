// Stand-in for the browser Java Plug-in's netscape.javascript.JSObject: the page's window,
// which prints each call the applet makes on it instead of running the page's JavaScript.
package netscape.javascript;

import java.applet.Applet;
import java.util.Arrays;

public class JSObject
{
	public static JSObject getWindow(Applet applet)
	{
		return new JSObject();
	}

	public Object call(String methodName, Object[] args)
	{
		System.out.println("Client Security: page " + methodName + Arrays.toString(args));
		// Always null here, whatever the page's function returns.
		return null;
	}
}
