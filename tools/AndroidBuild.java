/*
 * Converts the project's Android library archives and its own resources into compiled classes and
 * a linked resource package, so that plain Java tooling can build and test the app. main runs a
 * fixed sequence: it unpacks the archives, caches the framework's attribute names in the static
 * frameworkAttrs set, filters each library's res against that set, runs aapt once, and then
 * generates and compiles R sources from aapt's output. readFrameworkAttrs must run before
 * filterRes, because filterXml and dropNew read frameworkAttrs. Marker files and cached text let
 * repeated runs skip work that is already finished.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.tools.*;

/**
 * Build step run by the pom at generate-sources (JDK single-file launcher).
 * 1. Puts the classes of every AAR (classes.jar, libs/*.jar) into target/classes, test AARs into
 *    target/test-classes.
 * 2. Filters each AAR's res/ so that Debian's aapt (API 29 framework) links it.
 * 3. Links the app's res with the AARs' res into target/resources.ap_ and writes the R classes:
 *    the app's R, a copy of it for each module R package the code imports, and each library's R
 *    from its R.txt with the linked ids; compiles them into target/classes.
 * 4. Writes Robolectric's test_config.properties.
 * Args: project dir, app package, comma-separated module R packages.
 */
public class AndroidBuild {
    /**
     * The framework package that aapt links against with -I and that readFrameworkAttrs dumps for
     * attribute names.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Set once at the start of main; every helper resolves its paths under target, so main must
     * assign these before calling anything else.
     */
    static Path base, target;
    /**
     * Names of the android: attributes the framework declares; filterXml and dropNew keep an
     * android: attribute only when its name is in this set.
     */
    static Set<String> frameworkAttrs = new HashSet<>();

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = base.resolve("target");
        String appPackage = args[1];
        // Blank entries are dropped, so "a, ,b" yields [a, b]; args[2] must still be present, or
        // indexing throws.
        List<String> modulePackages = Arrays.stream(args[2].split(",")).map(String::trim)
                .filter(s -> !s.isEmpty()).collect(Collectors.toList());
        Path classes = Files.createDirectories(target.resolve("classes"));
        Path testClasses = Files.createDirectories(target.resolve("test-classes"));

        List<Path> libs = new ArrayList<>();
        // Only main archives become resource libraries; test archives contribute classes only.
        for (Path aar : list(target.resolve("aars/main"))) libs.add(unpack(aar, classes));
        for (Path aar : list(target.resolve("aars/test"))) unpack(aar, testClasses);

        readFrameworkAttrs();
        List<Path> resDirs = new ArrayList<>();
        Map<String, Path> libraryRTxt = new TreeMap<>();
        for (Path lib : libs) {
            Path res = lib.resolve("res");
            Path rTxt = lib.resolve("R.txt");
            // Skips libraries that have neither a res directory nor a non-empty R.txt, such as
            // code-only archives.
            if (!Files.isDirectory(res) && !(Files.exists(rTxt) && Files.size(rTxt) > 0)) continue;
            String pkg = manifestPackage(lib.resolve("AndroidManifest.xml"));
            // Because list sorts paths, merge keeps the R.txt of the first archive in that order
            // when two libraries declare the same package.
            if (pkg != null && Files.exists(rTxt)) libraryRTxt.merge(pkg, rTxt, (a, b) -> a);
            if (Files.isDirectory(res)) resDirs.add(filterRes(lib, res));
        }
        // First -S wins: the app, then material, then appcompat, then the rest.
        resDirs.sort(Comparator.comparingInt(p -> p.toString().contains("/material-1") ? 0
                : p.toString().contains("/appcompat-1") ? 1 : 2));

        Path gen = Files.createDirectories(target.resolve("generated-sources/r"));
        Path symbols = Files.createDirectories(target.resolve("r-txt"));
        // -m with -J makes aapt write R.java under gen, and --output-text-symbols writes the R.txt
        // that writeRClasses reads for ids; --max-res-version 29 matches the folders that
        // filterRes keeps.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "--max-res-version", "29", "--min-sdk-version", "24",
                "--target-sdk-version", "34", "-M", base.resolve("src/main/AndroidManifest.xml").toString()));
        Path appRes = base.resolve("src/main/res");
        // The app's res is added before every library, so its resources take precedence.
        if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        cmd.addAll(List.of("-I", FRAMEWORK, "-J", gen.toString(), "--output-text-symbols", symbols.toString(),
                "-F", target.resolve("resources.ap_").toString()));
        // run throws on a nonzero exit, so a failed link stops the build before R generation.
        run(cmd);

        writeRClasses(appPackage, modulePackages, libraryRTxt, gen, symbols.resolve("R.txt"), classes);

        Path config = Files.createDirectories(testClasses.resolve("com/android/tools"));
        // Robolectric reads this file from the test classpath; the paths written here are
        // absolute.
        Files.writeString(config.resolve("test_config.properties"),
                "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                        + "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                        + "android_custom_package=" + appPackage + "\n");
    }

    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            // Sorting keeps library order, and the choice among duplicate packages, the same from
            // run to run.
            return s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
    }

    /** Unzips the AAR once into target/aar/NAME and copies its jars' classes into out. */
    static Path unpack(Path aar, Path out) throws IOException {
        // For example, "core.aar" becomes "core", which names both the unpack folder and the copy
        // marker.
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = target.resolve("aar").resolve(name);
        Path done = dir.resolve(".unpacked");
        // The .unpacked marker is written only after unzip returns, so an interrupted unzip is
        // redone on the next run.
        if (!Files.exists(done)) {
            unzip(Files.newInputStream(aar), dir, e -> true);
            Files.writeString(done, "");
        }
        // The marker sits inside each output directory, so main and test classes are copied
        // independently, once each.
        Path copied = out.resolve("META-INF/aar/" + name);
        if (!Files.exists(copied)) {
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            Path libsDir = dir.resolve("libs");
            if (Files.isDirectory(libsDir)) try (Stream<Path> s = Files.list(libsDir)) {
                s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
            }
            for (Path jar : jars) {
                // Jar manifests, signature files and META-INF/versions entries are not copied; all
                // other entries are merged into out.
                unzip(Files.newInputStream(jar), out, e -> !e.equals("META-INF/MANIFEST.MF")
                        && !e.matches("META-INF/[^/]+\\.(SF|RSA|DSA)") && !e.startsWith("META-INF/versions/"));
            }
            Files.createDirectories(copied.getParent());
            Files.writeString(copied, "");
        }
        return dir;
    }

    static void unzip(InputStream in, Path out, java.util.function.Predicate<String> keep) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                // Directory entries are skipped, because the folders are created from the file
                // paths.
                if (e.isDirectory() || !keep.test(e.getName())) continue;
                Path p = out.resolve(e.getName()).normalize();
                // Entries whose normalized path falls outside out, such as "../x", are ignored.
                if (!p.startsWith(out)) continue;
                Files.createDirectories(p.getParent());
                // A later jar overwrites a same-named entry from an earlier one.
                Files.copy(zip, p, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        // Takes the first package="..." found anywhere in the text; when there is none, the
        // library's R.txt is not used.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    static void readFrameworkAttrs() throws Exception {
        Path cache = target.resolve("framework-attrs.txt");
        if (!Files.exists(cache)) {
            Process p = new ProcessBuilder("aapt", "dump", "resources", FRAMEWORK).redirectErrorStream(true).start();
            StringBuilder sb = new StringBuilder();
            // One matcher is reused for every line through reset, capturing the name after
            // android:attr/.
            Matcher m = Pattern.compile("spec resource 0x[0-9a-f]+ android:attr/(\\w+):").matcher("");
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                for (String line; (line = r.readLine()) != null; ) {
                    if (m.reset(line).find()) sb.append(m.group(1)).append('\n');
                }
            }
            // Throws if aapt fails or finds no attribute, so an empty cache is never written.
            if (p.waitFor() != 0 || sb.length() == 0) throw new IllegalStateException("aapt dump of framework failed");
            Files.writeString(cache, sb.toString());
        }
        frameworkAttrs.addAll(Files.readAllLines(cache));
    }

    /** Writes a copy of lib's res that aapt 1 with the API 29 framework accepts. */
    static Path filterRes(Path lib, Path res) throws IOException {
        Path out = lib.resolve("res-filtered");
        // The marker sits beside res-filtered and is written last, so a partly filtered copy is
        // rebuilt on the next run.
        Path done = out.resolve("../.filtered");
        if (Files.exists(done)) return out;
        Map<String, String> macros = new HashMap<>();
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            files = s.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        // This first pass gathers the macros from all of the library's XML files, so a reference
        // in any file resolves; a later definition overwrites an earlier one with the same name.
        for (Path f : files) {
            if (!f.toString().endsWith(".xml")) continue;
            Matcher m = macro.matcher(Files.readString(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        for (Path f : files) {
            String folder = f.getParent().getFileName().toString();
            Matcher v = Pattern.compile("-v(\\d+)").matcher(folder);
            // Folders qualified above API 29, such as values-v31, are skipped entirely; values-v29
            // is kept.
            if (v.find() && Integer.parseInt(v.group(1)) > 29) continue;
            Path dest = out.resolve(res.relativize(f));
            Files.createDirectories(dest.getParent());
            // Non-XML files, such as images, are copied unchanged.
            if (!f.toString().endsWith(".xml")) {
                Files.copy(f, dest, StandardCopyOption.REPLACE_EXISTING);
                continue;
            }
            Files.writeString(dest, filterXml(Files.readString(f), folder, macros, macro));
        }
        Files.writeString(done, "");
        return out;
    }

    static String filterXml(String xml, String folder, Map<String, String> macros, Pattern macro) {
        // Macro definitions are removed from the output; their values replace the references
        // below.
        xml = macro.matcher(xml).replaceAll("");
        // Up to five passes, so a macro whose value names another macro resolves up to five levels
        // deep; an unknown name becomes @null.
        for (int i = 0; i < 5 && xml.contains("@macro/"); i++) {
            Matcher m = Pattern.compile("@macro/([\\w.]+)").matcher(xml);
            StringBuilder sb = new StringBuilder();
            while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), "@null")));
            m.appendTail(sb);
            xml = sb.toString();
        }
        // Rewrites <id name="x"/> as <item type="id" name="x"/>.
        xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        // For example, <dimen name="w">50%</dimen> becomes <item type="dimen" name="w">50%</item>.
        xml = xml.replaceAll("<dimen name=\"([^\"]+)\">([-\\d.]+%)</dimen>", "<item type=\"dimen\" name=\"$1\">$2</item>");
        // Attributes the API 29 framework lacks: declared as private attrs, dropped where used.
        Matcher m = Pattern.compile("<attr\\b[^>]*?name=\"android:(\\w+)\"[^>]*?(/?)>").matcher(xml);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String attr = m.group(1);
            // A known attribute keeps its android: name but loses the tag's other XML attributes;
            // an unknown one such as android:foo becomes the private attribute android_foo with a
            // broad format. group 2 preserves a self-closing slash.
            String repl = frameworkAttrs.contains(attr) ? "<attr name=\"android:" + attr + "\"" + m.group(2) + ">"
                    : "<attr name=\"android_" + attr + "\" format=\"reference|string|color|dimension|boolean|integer|float\"" + m.group(2) + ">";
            m.appendReplacement(sb, Matcher.quoteReplacement(repl));
        }
        m.appendTail(sb);
        xml = sb.toString();
        // Style items, then XML attributes, then theme references whose android: name the
        // framework lacks are removed or nulled.
        xml = dropNew(xml, "<item name=\"android:(\\w+)\"[^>]*?(/>|>[\\s\\S]*?</item>)");
        xml = dropNew(xml, "\\sandroid:(\\w+)=\"[^\"]*\"");
        xml = dropNew(xml, "\\?android:attr/(\\w+)");
        // In layouts, every "@id/ reference becomes "@+id/, so aapt creates any id that is not
        // declared elsewhere.
        if (folder.startsWith("layout")) xml = xml.replace("\"@id/", "\"@+id/");
        return xml;
    }

    static String dropNew(String xml, String regex) {
        Matcher m = Pattern.compile(regex).matcher(xml);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            // Known names keep the whole match; an unknown ?android:attr/x becomes @null, and any
            // other unknown match is deleted, so android:foo="1" disappears.
            String keep = frameworkAttrs.contains(m.group(1)) ? m.group() : (m.group().startsWith("?") ? "@null" : "");
            m.appendReplacement(sb, Matcher.quoteReplacement(keep));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    static void run(List<String> cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Output is read to the end before waitFor and is printed only when aapt fails.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            System.err.println(out);
            throw new IllegalStateException("aapt failed");
        }
    }

    static void writeRClasses(String appPackage, List<String> modules, Map<String, Path> libraries, Path gen,
                              Path appSymbols, Path classes) throws Exception {
        // The R.java that aapt generated for the app package.
        Path appR = gen.resolve(appPackage.replace('.', '/') + "/R.java");
        String appText = Files.readString(appR);
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(appText.getBytes(StandardCharsets.UTF_8));
        // The hash covers the app's R text and the module and library package lists; when it
        // matches the stamp, generation and compilation are skipped.
        md.update((modules + "" + libraries.keySet()).getBytes(StandardCharsets.UTF_8));
        String hash = HexFormat.of().formatHex(md.digest());
        Path stamp = target.resolve("r-classes.stamp");
        if (Files.exists(stamp) && Files.readString(stamp).equals(hash)) return;

        List<File> sources = new ArrayList<>(List.of(appR.toFile()));
        for (String pkg : modules) {
            if (pkg.equals(appPackage)) continue;
            Path p = gen.resolve(pkg.replace('.', '/') + "/R.java");
            Files.createDirectories(p.getParent());
            // Each module copy keeps the app's ids; only the package line changes.
            Files.writeString(p, appText.replace("package " + appPackage + ";", "package " + pkg + ";"));
            sources.add(p.toFile());
        }
        Map<String, String> ids = new HashMap<>();
        // R.txt lines look like "int drawable icon 0x7f020001"; this builds a "type name" key
        // mapped to the rest of the line, which for arrays is the braced list.
        for (String line : Files.readAllLines(appSymbols)) {
            String[] parts = line.split(" ", 4);
            if (parts.length == 4) ids.put(parts[1] + " " + parts[2], parts[3]);
        }
        for (Map.Entry<String, Path> lib : libraries.entrySet()) {
            String pkg = lib.getKey();
            // Packages already served by the app's R or a module copy are skipped.
            if (pkg.equals(appPackage) || modules.contains(pkg)) continue;
            Map<String, StringBuilder> types = new TreeMap<>();
            for (String line : Files.readAllLines(lib.getValue())) {
                String[] parts = line.split(" ", 4);
                // Lines with fewer than three fields are ignored.
                if (parts.length < 3) continue;
                String value = ids.get(parts[1] + " " + parts[2]);
                boolean array = parts[0].equals("int[]");
                // A symbol missing from the linked app symbols gets 0 or an empty array, so the
                // source still compiles.
                if (value == null) value = array ? "{ }" : "0";
                // The TreeMap groups fields into one nested class per type, in sorted type order.
                types.computeIfAbsent(parts[1], k -> new StringBuilder())
                        .append("    public static ").append(array ? "int[] " : "int ").append(parts[2])
                        .append(" = ").append(array ? "new int[] " : "").append(value).append(";\n");
            }
            StringBuilder src = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
            types.forEach((type, body) -> src.append("  public static final class ").append(type).append(" {\n")
                    .append(body).append("  }\n"));
            src.append("}\n");
            Path p = gen.resolve(pkg.replace('.', '/') + "/R.java");
            Files.createDirectories(p.getParent());
            Files.writeString(p, src.toString());
            sources.add(p.toFile());
        }
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        try (StandardJavaFileManager fm = javac.getStandardFileManager(null, null, StandardCharsets.UTF_8)) {
            boolean ok = javac.getTask(null, fm, null, List.of("-d", classes.toString(), "-nowarn", "-proc:none",
                    "--release", "17"), null, fm.getJavaFileObjectsFromFiles(sources)).call();
            if (!ok) throw new IllegalStateException("R classes did not compile");
        }
        // The stamp is written only after a successful compile, so a failed compile is retried on
        // the next run.
        Files.writeString(stamp, hash);
    }
}
