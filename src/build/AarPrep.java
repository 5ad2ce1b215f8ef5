/*
 * Turns the AAR dependencies that maven-dependency-plugin copied into inputs that plain javac and
 * Robolectric can use, then runs aapt to produce R classes and a resource package. main walks
 * target/aar-files/main and then target/aar-files/test. It unzips each AAR and merges its jars
 * into the matching class output. For main-scope AARs only, it also gathers the manifest package
 * and rewrites the values XML through sanitizeForAapt1. The gathered -S and --extra-packages
 * arguments then go into a single aapt call. The aars and R output directories are wiped first, so
 * AARs and R classes from an earlier dependency set do not survive, and a non-zero aapt exit ends
 * the JVM with that code so the exec step fails.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build helper, run by exec-maven-plugin in generate-sources with the JDK's single-file source launcher
 * (java AarPrep.java basedir buildDir). No dependencies besides the JDK.
 *
 *  1. unpacks every AAR copied by maven-dependency-plugin:copy-dependencies
 *       target/aar-files/main/*.aar -> target/aars/<name>/ , classes.jar + libs/*.jar -> target/classes
 *       target/aar-files/test/*.aar -> target/aars/<name>/ , classes.jar + libs/*.jar -> target/test-classes
 *  2. runs Debian's aapt once over src/main/res plus every AAR's res/ (as overlays) producing
 *       target/generated-sources/aapt/** /R.java  (app package + --extra-packages of every AAR manifest)
 *       target/aapt/resources.ap_               (binary resources + manifest, for Robolectric)
 */
public class AarPrep {
    /**
     * Packages left out of --extra-packages even when an AAR manifest declares them.
     */
    static final Set<String> OWN_R = Set.of("androidx.lifecycle.runtime", "androidx.lifecycle.viewmodel.savedstate");
    /**
     * Needs whitespace before "package", so a prefixed attribute such as android:package is not
     * taken; only the first match is read, e.g. ` package="androidx.core"` gives "androidx.core".
     */
    static final Pattern PACKAGE = Pattern.compile("\\spackage\\s*=\\s*\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        // args[0] is the project base and args[1] the build directory; both are made absolute
        // because they are later passed to aapt as strings.
        Path base = Paths.get(args[0]).toAbsolutePath();
        Path target = Paths.get(args[1]).toAbsolutePath();
        // The aapt binary and the framework APK can be overridden with -Daapt and -Dframework.
        String aapt = System.getProperty("aapt", "aapt");
        String framework = System.getProperty("framework", "/usr/share/android-framework-res/framework-res.apk");

        Path aars = target.resolve("aars");
        deleteRecursively(aars);
        List<String> resArgs = new ArrayList<>();
        // The linked set drops duplicate packages and keeps discovery order, which follows the
        // sorted AAR names, so the joined list is the same on every run.
        Set<String> packages = new LinkedHashSet<>();
        int count = 0;
        for (String kind : new String[] {"main", "test"}) {
            // Test AARs go to test-classes so they are not on the main classpath; only main AARs
            // feed packages and resources.
            Path classesOut = target.resolve(kind.equals("main") ? "classes" : "test-classes");
            Files.createDirectories(classesOut);
            for (Path aar : list(target.resolve("aar-files").resolve(kind), ".aar")) {
                // "foo-1.0.aar" becomes the directory name "foo-1.0".
                String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
                Path dir = aars.resolve(name);
                unzip(aar, dir);
                count++;
                // classes.jar is unpacked before the libs jars, and files are replaced, so a class
                // path present in several jars or AARs keeps the copy from whichever is unpacked
                // last.
                for (Path jar : concat(list(dir, "classes.jar"), list(dir.resolve("libs"), ".jar"))) {
                    unzip(jar, classesOut);
                }
                Path manifest = dir.resolve("AndroidManifest.xml");
                if (kind.equals("main") && Files.isRegularFile(manifest)) {
                    Matcher m = PACKAGE.matcher(new String(Files.readAllBytes(manifest), StandardCharsets.UTF_8));
                    // The first commit holds the R classes of these two packages itself.
                    if (m.find() && !OWN_R.contains(m.group(1))) packages.add(m.group(1));
                }
                // The rewrite must happen before the folder is handed to aapt with -S.
                if (kind.equals("main") && Files.isDirectory(dir.resolve("res"))) {
                    sanitizeForAapt1(dir.resolve("res"));
                    resArgs.add("-S");
                    resArgs.add(dir.resolve("res").toString());
                }
            }
        }
        System.out.println("[aar-prep] unpacked " + count + " AARs; R packages: " + packages);

        Path rDir = target.resolve("generated-sources/aapt");
        deleteRecursively(rDir);
        Files.createDirectories(rDir);
        Files.createDirectories(target.resolve("aapt"));
        // With several -S folders aapt gives the leftmost precedence, so the app's own res wins
        // over AAR resources; --auto-add-overlay lets AAR folders add resources that the app does
        // not define.
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", framework,
                "-S", base.resolve("src/main/res").toString()));
        cmd.addAll(resArgs);
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        // Packages are colon-joined, e.g. "androidx.core:androidx.appcompat", and aapt writes an R
        // class for each.
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
        cmd.addAll(List.of("-J", rDir.toString(), "-F", target.resolve("aapt/resources.ap_").toString()));
        // inheritIO sends aapt's messages straight to the Maven console.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        int rc = p.waitFor();
        if (rc != 0) {
            System.err.println("[aar-prep] aapt failed (exit " + rc + "): " + String.join(" ", cmd));
            System.exit(rc);
        }
    }

    /**
     * Matches both the self-closing form and the empty-body form, e.g. `<id name="x"></id>`
     * becomes `<item type="id" name="x"/>`.
     */
    static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)");
    /**
     * Group 1 is the tag up to the format attribute and group 2 the rest up to '>', so joining
     * them drops only format="...".
     */
    static final Pattern ANDROID_ATTR_WITH_FORMAT =
            Pattern.compile("(<attr\\b[^>]*?)\\s+format=\"[^\"]*\"([^>]*>)");

    /**
     * AAR resources are written for AAPT2. Rewrite the two AAPT2-only constructs found in the AndroidX AARs used here
     * so that the old aapt (v1) accepts them:
     *  - {@code <id name="x"/>} (lifecycle 2.3, savedstate 1.1)  ->  {@code <item type="id" name="x"/>}
     *  - {@code <attr format=".." name="android:x"/>} inside declare-styleable (constraintlayout 2.x): aapt1 treats
     *    a format on a framework attr as a redefinition ("Attribute android:x has already been defined") -> drop format.
     */
    static void sanitizeForAapt1(Path res) throws IOException {
        List<Path> values;
        try (Stream<Path> s = Files.walk(res)) {
            // Only XML whose directory name starts with "values" (values, values-v21, ...) is
            // read; layouts and drawables are left as they are.
            values = s.filter(p -> p.getParent().getFileName().toString().startsWith("values")
                    && p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        for (Path f : values) {
            String in = new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
            String out = ID_TAG.matcher(in).replaceAll("<item type=\"id\" name=\"$1\"/>");
            Matcher m = ANDROID_ATTR_WITH_FORMAT.matcher(out);
            StringBuilder sb = new StringBuilder();
            while (m.find()) {
                String tag = m.group(0);
                // quoteReplacement keeps a '$' or '\' in the tag text literal. A tag without
                // name="android:" is written back unchanged, so formats on the library's own
                // attributes stay.
                m.appendReplacement(sb, Matcher.quoteReplacement(
                        tag.contains("name=\"android:") ? m.group(1) + m.group(2) : tag));
            }
            m.appendTail(sb);
            out = sb.toString();
            // A file is written only if a rewrite changed it.
            if (!out.equals(in)) {
                Files.write(f, out.getBytes(StandardCharsets.UTF_8));
                System.out.println("[aar-prep] rewrote AAPT2-only syntax for aapt1 in " + res.relativize(f) + " (" + res.getParent().getFileName() + ")");
            }
        }
    }

    static List<Path> list(Path dir, String suffix) throws IOException {
        // A missing directory, such as an AAR without libs/ or no test AARs, gives an empty list
        // instead of an exception.
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            // Sorting fixes the unpack order; the suffix test also lets "classes.jar" match that
            // exact file name.
            return s.filter(f -> f.getFileName().toString().endsWith(suffix) && Files.isRegularFile(f))
                    .sorted().collect(Collectors.toList());
        }
    }

    static List<Path> concat(List<Path> a, List<Path> b) {
        List<Path> r = new ArrayList<>(a);
        r.addAll(b);
        return r;
    }

    static void unzip(Path zip, Path dest) throws IOException {
        Files.createDirectories(dest);
        try (InputStream in = Files.newInputStream(zip); ZipInputStream zin = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                // Jar manifests are skipped, so no META-INF/MANIFEST.MF is written into the class
                // output.
                if (e.getName().equalsIgnoreCase("META-INF/MANIFEST.MF")) continue;
                Path out = dest.resolve(e.getName()).normalize();
                // An entry such as "../x" that normalizes outside dest stops the unzip with an
                // IOException.
                if (!out.startsWith(dest)) throw new IOException("bad zip entry " + e.getName() + " in " + zip);
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    // Parents are created per file because a zip need not list its directory
                    // entries.
                    Files.createDirectories(out.getParent());
                    Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static void deleteRecursively(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts children before their parents, so each directory is already empty
            // when Files.delete reaches it.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
