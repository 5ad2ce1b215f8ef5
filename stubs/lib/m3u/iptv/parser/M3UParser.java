// Stand-in for m3u.iptv.parser.M3UParser, an M3U playlist parser the app was built with that is not on
// the Maven registry used here. It reads an extended M3U playlist:
//   #EXTM3U
//   #EXTINF:<duration> key="value" ...,<title>
//   <url>
// Other # lines between an #EXTINF and its URL are skipped, as are blank lines; a URL line with no
// #EXTINF before it is not an entry.
package m3u.iptv.parser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class M3UParser {
    private static final String EXTINF = "#EXTINF:";

    public List<M3UItem> parse(InputStream in) throws IOException {
        List<M3UItem> items = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String title = null;
        Map<String, String> attributes = null;
        String line;
        // readLine ends a line at \n, \r or \r\n, so CRLF files read the same as LF files
        while ((line = reader.readLine()) != null) {
            line = line.replace("\uFEFF", "").trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.startsWith(EXTINF)) {
                attributes = new HashMap<>();
                title = parseExtInf(line.substring(EXTINF.length()), attributes);
            } else if (line.startsWith("#")) {
                continue;
            } else if (attributes != null) {
                items.add(new M3UItem(title, line, attributes));
                title = null;
                attributes = null;
            }
        }
        return items;
    }

    /**
     * Reads `<duration> key="value" key2=value2,<title>` into attributes and returns the title, the
     * text after the first comma outside quotes (a comma inside a quoted value is part of the value).
     */
    private static String parseExtInf(String info, Map<String, String> attributes) {
        int i = 0;
        int n = info.length();
        // the duration is the first token; it is not kept
        while (i < n && info.charAt(i) != ',' && !Character.isWhitespace(info.charAt(i))) {
            i++;
        }
        while (i < n && info.charAt(i) != ',') {
            if (Character.isWhitespace(info.charAt(i))) {
                i++;
                continue;
            }
            int keyStart = i;
            while (i < n && info.charAt(i) != '=' && info.charAt(i) != ','
                    && !Character.isWhitespace(info.charAt(i))) {
                i++;
            }
            String key = info.substring(keyStart, i);
            if (i >= n || info.charAt(i) != '=') {
                continue;
            }
            i++;
            String value;
            if (i < n && info.charAt(i) == '"') {
                int end = info.indexOf('"', i + 1);
                if (end < 0) {
                    end = n;
                }
                value = info.substring(i + 1, end);
                i = Math.min(end + 1, n);
            } else {
                int valueStart = i;
                while (i < n && info.charAt(i) != ',' && !Character.isWhitespace(info.charAt(i))) {
                    i++;
                }
                value = info.substring(valueStart, i);
            }
            attributes.put(key, value);
        }
        return i < n ? info.substring(i + 1).trim() : "";
    }
}
