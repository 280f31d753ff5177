import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

/**
 * Class that harvests proxy settings directly from Firefox profile files.
 */
public class NetworkDirectFFProxySettings {

    /** Each section of the profile file is merged here. */
    private HashMap sections = new HashMap();

    /** The current section/profile that is being parsed. */
    private String currentSection;

    /** The current profile which is used to add new key/value entry. */
    private Properties current;

    /** The path to the profile. */
    private String prefPath;

    /**
     * Constructs a settings harvester by parsing the profiles.ini file and
     * locating the default profile directory.
     * 
     * @param name
     *            file name of the configuration file to parse
     * @param localDir
     *            local directory containing profiles.ini configuration
     *            file
     */
    public NetworkDirectFFProxySettings(String localDir, String name) {
        try {
            BufferedReader reader = new BufferedReader(new FileReader(localDir
                    + "\\" + name));

            String inputLine = "";

            while ((inputLine = reader.readLine()) != null) {
                this.parseLine(inputLine);
            }
            reader.close();

            String path = "";
            int relative = 0;

            // Search Profile[x] section for Default key
            for (int i = 0; i < sections.size(); i++) {
                // A profile with a Default key wins and ends the search. One named "default" is
                // only a fallback, and a later match overwrites an earlier one.
                if (getValue("Profile" + i, "Default") != null) {
                    path = getValue("Profile" + i, "Path");
                    // A missing IsRelative makes parseInt throw NumberFormatException, which is
                    // not an IOException and escapes the constructor.
                    relative = Integer.parseInt(getValue("Profile" + i,
                            "IsRelative"));
                    break;
                    // Otherwise, search Profile[x] section for default name
                } else if ((getValue("Profile" + i, "Name") != null)
                        && (getValue("Profile" + i, "Name").equals("default"))) {
                    path = getValue("Profile" + i, "Path");
                    relative = Integer.parseInt(getValue("Profile" + i,
                            "IsRelative"));
                }
            }
            // For example, localDir ...\Firefox with Path Profiles/abc.default gives
            // ...\Firefox\Profiles\abc.default. With no matching profile, prefPath is "".
            if (relative == 1) {
                this.prefPath = localDir + "\\" + path.replace('/', '\\');
            } else {
                this.prefPath = path;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses 'prefs.js' settings file return the proxy settings in a HashMap.
     * 
     * @return HashMap of proxy settings, or null if the file cannot be read
     */
    protected HashMap getProxySettings() {
        HashMap fields = new HashMap();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(prefPath
                    + "\\" + "prefs.js"));
            String inputLine = "";

            while ((inputLine = reader.readLine()) != null) {
                // For example, user_pref("network.proxy.type", 1); maps network.proxy.type to 1.
                // Quotes around string values become spaces and are trimmed. A matching line
                // without this shape is stored whole as both key and value.
                if (inputLine.matches(".*network\\.proxy.*")) {
                    fields.put(inputLine.replaceAll(".*\\(\"(.*)\",(.*)\\);",
                            "$1").trim(), inputLine.replaceAll(
                            ".*\\(\"(.*)\",(.*)\\);", "$2").replace('"', ' ')
                            .trim());
                }
            }
            reader.close();
        } catch (IOException e) {
            // Callers get null rather than an empty map when prefs.js cannot be read.
            fields = null;
            e.printStackTrace();
        }
        return fields;
    }

    /**
     * Parse one line of the configuration file.
     * 
     * @param inputLine
     *            The whole line of text to be parsed.
     */
    private void parseLine(String inputLine) {
        inputLine = inputLine.trim();
        if (inputLine.matches("\\[.*\\]")) {
            currentSection = inputLine.replaceFirst("\\[(.*)\\]", "$1");
            current = new Properties();
            // A repeated header replaces the entries of the earlier section with the same name.
            sections.put(currentSection, current);
        } else if (inputLine.matches(".*=.*")) {
            // Key/value lines before the first section header are dropped.
            if (current != null) {
                // Splits at the first '=', so values may themselves contain '='.
                int i = inputLine.indexOf('=');
                String name = inputLine.substring(0, i);
                String value = inputLine.substring(i + 1);
                current.setProperty(name, value);
            }
        }
    }

    /**
     * Get value of specified field in specified section.
     * 
     * @param section
     *            name of the section
     * @param key
     *            name of the field
     * @return Value of specified field in specified section.
     */
    private String getValue(String section, String key) {
        Properties sectionProperties = (Properties) sections.get(section);
        if (sectionProperties == null) {
            return null;
        }
        return sectionProperties.getProperty(key);
    }
}
