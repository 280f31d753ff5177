/*
 * Checks how NetworkDirectFFProxySettings picks a Firefox profile from profiles.ini and returns
 * that profile's proxy preferences, or null when the chosen profile has none.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NetworkDirectFFProxySettingsTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void profileRules() throws Exception
	{
		String dir = folder.getRoot().getPath();
		// Profile folder outside Profiles, reached through IsRelative=0.
		String absolute = dir + "/elsewhere";
		Files.writeString(Path.of(dir + "\\profiles.ini"),
			"[Profile0]\nName=other\nIsRelative=1\nPath=Profiles/other\n\n[Profile1]\nName=default\nIsRelative=0\nPath=" + absolute + "\n");
		Files.writeString(Path.of(dir + "\\Profiles\\other\\prefs.js"), "user_pref(\"network.proxy.type\", 0);\n");
		Files.writeString(Path.of(absolute + "\\prefs.js"), "user_pref(\"network.proxy.type\", 1);\n");
		// The value comes from Profile1, which is named default and listed second without a
		// Default flag. With IsRelative=0, its Path is used as given.
		assertEquals("{network.proxy.type=1}", new NetworkDirectFFProxySettings(dir, "profiles.ini").getProxySettings().toString());

		Files.writeString(Path.of(dir + "\\profiles.ini"), "[Profile0]\nName=default\nIsRelative=1\nPath=Profiles/empty\nDefault=1\n");
		// The Default=1 profile points at a folder with no prefs.js, and that gives null rather
		// than an empty map.
		assertNull(new NetworkDirectFFProxySettings(dir, "profiles.ini").getProxySettings());
	}
}
