// Build step run by pom.xml (exec-maven-plugin, generate-sources) with the JDK's single-file launcher:
// unpacks the AARs that copy-dependencies put in target/aars onto the class path, links the app's res/
// with the libraries' res/ through Debian's aapt into target/resources.ap_ (generating the libraries' R
// classes), and writes the test_config.properties that Robolectric reads to find the app.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AndroidBuild {
    /**
     * Passed to aapt with -I, so the android: attributes the linked res/ folders use resolve
     * against the framework without being packaged.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    // Packages whose R class ships in src/main/java: aapt's copy is dropped.
    static final List<String> SHIPPED_R = List.of("com/brirovia/hlsplayer", "androidx/recyclerview");

    public static void main(String[] args) throws Exception {
        // args[0] is the project folder; target/aars must exist, or Files.list throws.
        Path base = Paths.get(args[0]).toAbsolutePath(), target = base.resolve("target");
        Path classes = target.resolve("classes"), libRes = target.resolve("aar-res"), gen = target.resolve("generated-sources/r");
        Files.createDirectories(classes);
        // Both trees are rebuilt from scratch, so leftovers from AARs removed since the last run
        // can't reach aapt or the compiler; classes/ is only added to.
        deleteTree(libRes);
        deleteTree(gen);
        Files.createDirectories(gen);
        // Maps a manifest package to the folder its AAR was copied to. The TreeMap keeps
        // --extra-packages in name order, and a package found in two AARs keeps the later file.
        Map<String, Path> packages = new TreeMap<>();
        Set<String> referenced = new HashSet<>();
        // Captures the package in front of an R$ inner class, e.g. androidx/core/R$styleable gives
        // androidx/core.
        Pattern rRef = Pattern.compile("([A-Za-z0-9_/]+)/R\\$");
        List<Path> aars;
        // Sorted so that, when two jars hold the same class, the same copy wins on every run.
        try (Stream<Path> s = Files.list(target.resolve("aars"))) { aars = s.sorted().collect(Collectors.toList()); }
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        unpackJar(zip.getInputStream(e), classes, rRef, referenced);
                    } else if (n.startsWith("res/") && !tooNew(n)) {
                        // Keeping the res/ prefix under aar-res/<name> makes aar-res/<name>/res
                        // the folder later passed to aapt with -S.
                        Path out = libRes.resolve(name).resolve(n);
                        Files.createDirectories(out.getParent());
                        byte[] data = zip.getInputStream(e).readAllBytes();
                        if (n.endsWith(".xml")) data = rewrite(new String(data, "UTF-8")).getBytes("UTF-8");
                        Files.write(out, data);
                    } else if (n.equals("AndroidManifest.xml")) {
                        // The package is read with a regex; an AAR whose manifest has no package
                        // attribute gets no entry, so its res/ is never passed to aapt.
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(zip.getInputStream(e).readAllBytes(), "UTF-8"));
                        if (m.find()) packages.put(m.group(1), libRes.resolve(name));
                    }
                }
            }
        }
        inlineMacros(libRes);
        // -m with -J writes R.java files under gen in package folders, -F writes the linked
        // resources, and --auto-add-overlay lets library folders add resources the app's res/
        // lacks.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", FRAMEWORK,
                "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString(), "-S", base.resolve("src/main/res").toString()));
        for (Path dir : new TreeSet<>(packages.values()))
            if (Files.isDirectory(dir.resolve("res"))) { cmd.add("-S"); cmd.add(dir.resolve("res").toString()); }
        // A library gets a generated R only if some unpacked class refers to it: androidx.core
        // becomes androidx/core and must have been captured. Packages in SHIPPED_R are left out.
        List<String> extra = packages.keySet().stream()
                .filter(p -> referenced.contains(p.replace('.', '/')) && !SHIPPED_R.contains(p.replace('.', '/')))
                .collect(Collectors.toList());
        cmd.add("--extra-packages");
        cmd.add(String.join(":", extra));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        // Only the R copies in src/main/java get compiled for these packages.
        for (String pkg : SHIPPED_R) Files.deleteIfExists(gen.resolve(pkg).resolve("R.java"));
        // androidx.core reads ColorStateListItem_android_lStar, which aapt 10 does not know.
        try (Stream<Path> s = Files.walk(gen)) {
            // Path.endsWith compares whole name elements, so only files named exactly R.java
            // match.
            for (Path r : s.filter(f -> f.endsWith("R.java")).collect(Collectors.toList())) {
                String src = Files.readString(r);
                Matcher m = Pattern.compile("public static final int ColorStateListItem_lStar = (\\d+);").matcher(src);
                // Adds the missing name with the same value right after the first lStar line, e.g.
                // 3 gives ColorStateListItem_android_lStar = 3; other files are left alone.
                if (m.find()) Files.writeString(r, src.replace(m.group(), m.group() + "\n        public static final int ColorStateListItem_android_lStar = " + m.group(1) + ";"));
            }
        }
        // Robolectric looks this file up on the test class path under com/android/tools.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml")
                + "\nandroid_resource_apk=" + target.resolve("resources.ap_")
                + "\nandroid_custom_package=com.brirovia.hlsplayer\n");
    }

    static void unpackJar(InputStream in, Path classes, Pattern rRef, Set<String> referenced) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            if (e.isDirectory()) continue;
            byte[] data = jar.readAllBytes();
            Path out = classes.resolve(e.getName());
            Files.createDirectories(out.getParent());
            Files.write(out, data);
            if (e.getName().endsWith(".class")) {
                // ISO-8859-1 maps each byte to one char, so class bytes scan without decoding
                // errors.
                Matcher m = rRef.matcher(new String(data, "ISO-8859-1"));
                while (m.find()) referenced.add(m.group(1));
            }
        }
    }

    // aapt 10 knows resources up to API 29: folders qualified -v30 and higher are left out.
    static final Pattern API_QUALIFIER = Pattern.compile("^res/[^/]*-v(\\d+)(-[^/]*)?/");

    /**
     * res/values-v31/x.xml and res/values-night-v30/x.xml are dropped; res/drawable-v21/a.xml and
     * unqualified folders are kept.
     */
    static boolean tooNew(String entry) {
        Matcher m = API_QUALIFIER.matcher(entry);
        return m.find() && Integer.parseInt(m.group(1)) >= 30;
    }

    static String rewrite(String xml) {
        return xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                .replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"", "<attr name=\"$1\"")
                .replaceAll("<attr name=\"android:lStar\"\\s*/>", "")
                .replace("\"@id/", "\"@+id/")
                .replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item name=\"$1\" type=\"dimen\">$2</item>");
    }

    // Material declares <macro>s, which aapt 10 can't read: each @macro/NAME becomes its text.
    static void inlineMacros(Path libRes) throws IOException {
        List<Path> xmls;
        try (Stream<Path> s = Files.walk(libRes)) { xmls = s.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList()); }
        Map<String, String> macros = new HashMap<>();
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>\\s*");
        for (Path f : xmls) {
            String src = Files.readString(f);
            Matcher m = macro.matcher(src);
            boolean found = false;
            // Definitions from all files go into one map before any use is replaced, so a use can
            // sit in another file; a repeated name keeps the last one read.
            while (m.find()) { macros.put(m.group(1), m.group(2)); found = true; }
            if (found) Files.writeString(f, macro.matcher(src).replaceAll(""));
        }
        if (macros.isEmpty()) return;
        Pattern use = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
        for (Path f : xmls) {
            String src = Files.readString(f);
            if (!src.contains("@macro/")) continue;
            // quoteReplacement keeps any $ and \ in the macro text literal.
            Files.writeString(f, use.matcher(src).replaceAll(r -> Matcher.quoteReplacement(macros.get(r.group(1)))));
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse path order deletes each child before its parent, so every folder is empty
            // when removed.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
