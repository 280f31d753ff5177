/*
 * Drives the applet through the AppletHost stub, with Firefox profile files and system properties
 * staged once in setUp, and checks what the applet prints. test1 expects a full start: proxy
 * preferences read from the profile, a ShowInformation page call, CheckInit() = 1, and native
 * libraries plus language files extracted to the temp directory. test2 depends on running after
 * test1 in the same JVM, so its second applet asks for the other bitness and init fails.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// NativeJNI's static block runs once per JVM: the first applet fixes user.home, tmpdir and bitness.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CSJavaLaunchTest
{
	/**
	 * Directory that java.io.tmpdir points to; test1 looks here for the extracted files.
	 */
	private static File temp;

	@BeforeClass
	public static void setUp() throws Exception
	{
		File root = Files.createTempDirectory("csjavalaunch").toFile();
		String home = root + File.separator + "home";
		// The backslash joins stay inside one string, so on a '/' file system each profile path is
		// a single file name inside root rather than nested folders.
		String firefox = home + "\\Application Data\\Mozilla\\Firefox";
		Files.writeString(Path.of(firefox + "\\profiles.ini"),
			"[General]\nStartWithLastProfile=1\n\n[Profile0]\nName=work\nIsRelative=1\nPath=Profiles/abc.work\nDefault=1\n");
		Files.writeString(Path.of(firefox + "\\Profiles\\abc.work\\prefs.js"),
			"user_pref(\"browser.startup.homepage\", \"about:blank\");\n"
			+ "user_pref(\"network.proxy.http\", \"proxy.example\");\n"
			+ "user_pref(\"network.proxy.http_port\", 8080);\n");
		temp = new File(root, "tmp");
		System.setProperty("user.home", home);
		System.setProperty("java.io.tmpdir", temp.getPath() + File.separator);
	}

	@Test
	public void test1StartJob()
	{
		// Port 443 parses, so init runs through to the ShowInformation call, which carries the
		// address, port, session and URL from the params.
		String out = run(() -> AppletHost.main(params("0", "443")));
		assertTrue(out.contains("page ShowInformation[クライアントセキュリティチェックを開始しています..., vpn.example:443 S1 /portal]"));
		assertTrue(out.contains("network.proxy.http=proxy.example"));
		assertTrue(out.contains("network.proxy.http_port=8080"));
		// Only the network.proxy preferences are expected in the output, not other prefs.js
		// entries.
		assertFalse(out.contains("browser.startup.homepage"));
		assertTrue(out.contains("page CheckInit() = 1"));
		for (String name : new String[] { "CSJavaLaunch.dll", "CSLaunchAX.dll", "CSLanguage_1033.ini", "CSLanguage_1041.ini", "CSLanguage_2052.ini" })
		{
			assertTrue(name, new File(temp, name).isFile());
		}
	}

	@Test
	public void test2InitErrorPaths()
	{
		// A non-numeric port still lets native init succeed, but no page message is shown.
		String out = run(() -> AppletHost.main(params("0", "port")));
		assertTrue(out.contains("native dll init success"));
		assertFalse(out.contains("ShowInformation"));

		// vs_is64brwse=1 differs from the bitness test1 already fixed, so init fails and the
		// direct StartClientSecurity call reports that instead of running.
		out = run(() -> AppletHost.start(params("1", "443")).StartClientSecurity("vpn.example", 443, "S1", "/portal", "1041", 2));
		assertTrue(out.contains("native dll init failed"));
		assertTrue(out.contains("page CheckInit() = 0"));
		assertTrue(out.contains("Failed to init before StartClientSecurity"));
	}

	private static String[] params(String is64Brwse, String port)
	{
		return new String[] { "vs_is64brwse=" + is64Brwse, "vs_addr=vpn.example", "vs_port=" + port,
			"vs_session=S1", "vs_url=/portal", "vs_language=1041", "vs_flag=2" };
	}

	/**
	 * Restoring System.out in finally keeps later output out of the buffer even when the job
	 * throws. The captured text is echoed to the real stream, and UTF-8 is used both ways so the
	 * Japanese message compares intact.
	 */
	private static String run(Runnable job)
	{
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
		try
		{
			job.run();
		}
		finally
		{
			System.setOut(out);
		}
		String text = buffer.toString(StandardCharsets.UTF_8);
		out.print(text);
		return text;
	}
}
