/*
 * Stand-in for the publisher's back end (the data behind https://publisher.example/...): computes
 * the newsstand XML, the issue zips and the token check from the files under stubs/data/ (layout:
 * stubs/data/README.md) and from the app's res/values/config.xml. Nothing is canned: every answer
 * is built from the folders as they are when asked.
 */
package example.publisher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class StubData {

    public static final String BASE = "https://publisher.example";

    /** Order of the issue elements in the XML; other issue.properties keys follow, sorted. */
    private static final List<String> ISSUE_ORDER = Arrays.asList("issue_id", "url", "vers", "lang",
            "title", "summary", "summary_page", "name", "cover_thumb", "coverimage_thumb_vertical",
            "newsstand_img");
    /** Entry time of the zips (2024-01-01), so that a zip is the same bytes each time. */
    private static final long ZIP_TIME = 1704067200000L;
    private static final Pattern PREVIEW = Pattern.compile("preview(\\d+)\\.[a-z]+");

    private final File dataDir;

    public StubData(File dataDir) {
        this.dataDir = dataDir;
    }

    public File dataDir() {
        return dataDir;
    }

    public File issuesDir() {
        return new File(dataDir, "issues");
    }

    /**
     * The token the app sends as tk: R.string.token of src/[flavor]/res then src/main/res
     * (flavor from -Dflavor), read at each call; null when no config.xml names one.
     */
    public static String configuredToken(File projectDir) {
        List<String> dirs = new ArrayList<>();
        String flavor = System.getProperty("flavor");
        if (flavor != null) {
            dirs.add("src/" + flavor + "/res/values/config.xml");
        }
        dirs.add("src/main/res/values/config.xml");
        for (String path : dirs) {
            File config = new File(projectDir, path);
            if (!config.isFile()) {
                continue;
            }
            try {
                NodeList strings = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(config).getElementsByTagName("string");
                for (int i = 0; i < strings.getLength(); i++) {
                    Element string = (Element) strings.item(i);
                    if ("token".equals(string.getAttribute("name"))) {
                        return string.getTextContent().trim();
                    }
                }
            } catch (Exception e) {
                System.err.println("stub: cannot read " + config + ": " + e);
            }
        }
        return null;
    }

    /** The newsstand XML (GAPS.md §6): one magazine holding every issue folder, newest id first. */
    public String newsstandXml() throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<magazines>\n  <magazine>\n");
        for (Map.Entry<String, String> e : sortedEntries(load(new File(dataDir, "magazine.properties")))) {
            element(xml, "    ", e.getKey(), e.getValue());
        }
        for (File issue : issueFolders()) {
            xml.append("    <issue>\n");
            for (Map.Entry<String, String> e : issueFields(issue).entrySet()) {
                element(xml, "      ", e.getKey(), e.getValue());
            }
            xml.append("    </issue>\n");
        }
        return xml.append("  </magazine>\n</magazines>\n").toString();
    }

    /** Issue folders that have an issue.properties, sorted by issue_id, highest first. */
    List<File> issueFolders() throws IOException {
        List<File> folders = new ArrayList<>();
        File[] all = issuesDir().listFiles();
        if (all != null) {
            for (File f : all) {
                if (new File(f, "issue.properties").isFile()) {
                    folders.add(f);
                }
            }
        }
        final Map<File, Long> ids = new LinkedHashMap<>();
        for (File f : folders) {
            String id = load(new File(f, "issue.properties")).getProperty("issue_id", "0");
            ids.put(f, id.matches("\\d+") ? Long.parseLong(id) : 0L);
        }
        Collections.sort(folders, new Comparator<File>() {
            public int compare(File a, File b) {
                int c = ids.get(b).compareTo(ids.get(a));
                return c != 0 ? c : a.getName().compareTo(b.getName());
            }
        });
        return folders;
    }

    /**
     * Computed fields (url, name, covers and previews found in images/), then issue.properties,
     * whose keys win over the computed ones.
     */
    Map<String, String> issueFields(File issue) throws IOException {
        String name = issue.getName();
        Map<String, String> computed = new LinkedHashMap<>();
        computed.put("url", BASE + "/issues/" + name + ".zip");
        computed.put("name", name + ".zip");
        File images = new File(issue, "images");
        String imageBase = BASE + "/images/issues/" + name + "/";
        List<String> previews = new ArrayList<>();
        String[] files = images.list();
        if (files != null) {
            Arrays.sort(files);
            for (String f : files) {
                if (f.startsWith("cover_vertical.")) {
                    computed.put("coverimage_thumb_vertical", imageBase + f);
                } else if (f.startsWith("cover.")) {
                    computed.put("cover_thumb", imageBase + f);
                } else if (PREVIEW.matcher(f).matches()) {
                    previews.add(f);
                }
            }
        }
        Collections.sort(previews, new Comparator<String>() {
            public int compare(String a, String b) {
                return Integer.compare(previewNumber(a), previewNumber(b));
            }
        });
        for (String p : previews) {
            computed.put("urlpreview" + previewNumber(p), imageBase + p);
        }
        Properties props = load(new File(issue, "issue.properties"));
        for (String key : props.stringPropertyNames()) {
            computed.put(key, props.getProperty(key));
        }
        Map<String, String> fields = new LinkedHashMap<>();
        for (String key : ISSUE_ORDER) {
            if (computed.containsKey(key)) {
                fields.put(key, computed.remove(key));
            }
        }
        for (String key : new ArrayList<>(computed.keySet())) {
            if (key.startsWith("urlpreview")) {
                fields.put(key, computed.remove(key));
            }
        }
        for (String key : new TreeSet<>(computed.keySet())) {
            fields.put(key, computed.get(key));
        }
        return fields;
    }

    private static int previewNumber(String file) {
        Matcher m = PREVIEW.matcher(file);
        return m.matches() ? Integer.parseInt(m.group(1)) : 0;
    }

    /**
     * issues/[name]/content/ zipped as one top-level folder [name]/ (what MenuActivity.openMag
     * and MagazineParser expect after UnzipFile); null when there is no such issue.
     */
    public byte[] issueZip(String name) throws IOException {
        File content = new File(new File(issuesDir(), name), "content");
        if (name.isEmpty() || name.startsWith(".") || !content.isDirectory()) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        addToZip(zip, content, name + "/");
        zip.close();
        return bytes.toByteArray();
    }

    private static void addToZip(ZipOutputStream zip, File dir, String prefix) throws IOException {
        ZipEntry dirEntry = new ZipEntry(prefix);
        dirEntry.setTime(ZIP_TIME);
        zip.putNextEntry(dirEntry);
        zip.closeEntry();
        File[] children = dir.listFiles();
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                addToZip(zip, child, prefix + child.getName() + "/");
            } else {
                ZipEntry entry = new ZipEntry(prefix + child.getName());
                entry.setTime(ZIP_TIME);
                zip.putNextEntry(entry);
                zip.write(readFile(child));
                zip.closeEntry();
            }
        }
    }

    static byte[] readFile(File file) throws IOException {
        return readAll(new FileInputStream(file));
    }

    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** A UTF-8 .properties file; empty when missing. */
    private static Properties load(File file) throws IOException {
        Properties props = new Properties();
        if (file.isFile()) {
            Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
            try {
                props.load(reader);
            } finally {
                reader.close();
            }
        }
        return props;
    }

    private static List<Map.Entry<String, String>> sortedEntries(Properties props) {
        Map<String, String> sorted = new LinkedHashMap<>();
        for (String key : new TreeSet<>(props.stringPropertyNames())) {
            sorted.put(key, props.getProperty(key));
        }
        return new ArrayList<>(sorted.entrySet());
    }

    private static void element(StringBuilder xml, String indent, String name, String value) {
        xml.append(indent).append('<').append(name).append('>').append(escape(value))
                .append("</").append(name).append(">\n");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
