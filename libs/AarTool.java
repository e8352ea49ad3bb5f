// Build tool, run by the JDK's source launcher (java AarTool.java ...), not part of the app.
// Maven puts no AAR on a class path: "unpack" copies each AAR's classes.jar and libs/*.jar into one
// class folder and its res/ and manifest into a folder of its own; "aapt" runs Debian's aapt over
// the app's resources and those folders, writing R.java for the app and each library package.
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class AarTool {
    /**
     * With "unpack" as the first word the next three arguments are the AAR folder, the class
     * folder and the resource folder. Any other first word runs aapt with five paths: manifest,
     * app resources, unpacked AAR resources, R.java folder and output APK.
     */
    public static void main(String[] args) throws Exception {
        if (args[0].equals("unpack")) {
            // A "-" in place of the resource folder passes null, so only jars are extracted and
            // res/ and manifest entries are skipped.
            unpack(Path.of(args[1]), Path.of(args[2]), args[3].equals("-") ? null : Path.of(args[3]));
        } else {
            aapt(Path.of(args[1]), Path.of(args[2]), Path.of(args[3]), Path.of(args[4]), Path.of(args[5]));
        }
    }

    /**
     * The class folder is created before the AAR folder is checked, so it exists even when there
     * are no AARs. AARs are handled in sorted path order. Because copies replace existing files, a
     * class present in two AARs ends up as the copy from the later one.
     */
    static void unpack(Path aars, Path classes, Path resources) throws IOException {
        Files.createDirectories(classes);
        if (!Files.isDirectory(aars)) return;
        try (Stream<Path> list = Files.list(aars)) {
            for (Path aar : list.filter(p -> p.toString().endsWith(".aar")).sorted().toList()) {
                // The AAR's file name without ".aar" names its resource subfolder; for example,
                // "lib-1.0.aar" gives "lib-1.0".
                String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
                try (ZipFile zip = new ZipFile(aar.toFile())) {
                    for (ZipEntry entry : zip.stream().toList()) {
                        String entryName = entry.getName();
                        if (entry.isDirectory()) continue;
                        // Only the top-level classes.jar and jars under libs/ are unpacked into
                        // the shared class folder. Every other jar is left alone.
                        if (entryName.equals("classes.jar") || (entryName.startsWith("libs/") && entryName.endsWith(".jar"))) {
                            extractJar(zip.getInputStream(entry).readAllBytes(), classes);
                        } else if (resources != null && (entryName.startsWith("res/") || entryName.equals("AndroidManifest.xml"))) {
                            // Entries keep their relative path under the AAR's folder, so
                            // res/values/values.xml of lib.aar lands at
                            // resources/lib/res/values/values.xml. aapt later reads that layout as
                            // <library>/res and <library>/AndroidManifest.xml.
                            Path target = resources.resolve(name).resolve(entryName);
                            Files.createDirectories(target.getParent());
                            try (InputStream in = zip.getInputStream(entry)) {
                                Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads a jar held in memory one entry at a time. Each jar's own manifest is not copied.
     * Files.copy on the ZipInputStream reads only up to the end of the current entry.
     */
    static void extractJar(byte[] jar, Path classes) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(jar))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/MANIFEST")) continue;
                // Normalizing before the prefix check means an entry such as "../x.class" resolves
                // outside the class folder and is skipped.
                Path target = classes.resolve(entry.getName()).normalize();
                if (!target.startsWith(classes)) continue;
                Files.createDirectories(target.getParent());
                Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * -m writes R.java into package folders under -J, and -f overwrites earlier output.
     * --auto-add-overlay lets each extra -S folder add resources that the folders before it lack.
     * -I points at the framework resources at a fixed system path.
     */
    static void aapt(Path manifest, Path appRes, Path aarRes, Path rDir, Path apk) throws Exception {
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", manifest.toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", rDir.toString(), "-F", apk.toString(), "-S", appRes.toString()));
        // Collects each library's package once, in sorted folder order. aapt writes an R.java for
        // each of them as well.
        List<String> packages = new ArrayList<>();
        Pattern packageAttribute = Pattern.compile("package=\"([^\"]+)\"");
        try (Stream<Path> list = Files.list(aarRes)) {
            for (Path library : list.sorted().toList()) {
                // A folder without res/ adds neither a resource folder nor a package.
                if (!Files.isDirectory(library.resolve("res"))) continue;
                command.add("-S");
                command.add(library.resolve("res").toString());
                // Only the first package="..." in the manifest text is taken; package="com.x.lib"
                // gives "com.x.lib". A res/ folder without a manifest beside it makes readString
                // throw and stops the run.
                Matcher m = packageAttribute.matcher(Files.readString(library.resolve("AndroidManifest.xml")));
                if (m.find() && !packages.contains(m.group(1))) packages.add(m.group(1));
            }
        }
        command.add("--extra-packages");
        // Packages are joined with colons, as in "a.b:c.d".
        command.add(String.join(":", packages));
        Files.createDirectories(rDir);
        Files.createDirectories(apk.getParent());
        // inheritIO sends aapt's output to this console, and waitFor blocks until aapt ends.
        int exit = new ProcessBuilder(command).inheritIO().start().waitFor();
        // A non-zero exit code fails the run with an exception.
        if (exit != 0) throw new IllegalStateException("aapt failed with exit code " + exit);
    }
}
