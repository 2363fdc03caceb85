/*
 * Turns the AAR files under target/aar-files into inputs that javac and aapt can use, all in one
 * pass. Each AAR is unzipped to target/aars/<name>; for names starting with library- the jetified
 * copy is unzipped instead. Its classes.jar and libs jars are then unzipped again into
 * target/classes. Its manifest package is collected, and its res folder, when not empty, is added
 * to the aapt command as one more -S. After the loop the packages go to --extra-packages, so aapt
 * writes an R class for each of them next to the app's, and a non-zero aapt exit ends the build
 * with an exception.
 */
import com.android.tools.build.jetifier.core.config.Config;
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven (antrun) as a single-file program: Maven cannot unpack AARs, so this
 * rewrites the swipe layout AAR from the old support library to AndroidX (Jetifier), unzips every
 * AAR of target/aar-files, puts its classes into target/classes, and runs aapt once over the app's
 * resources and every AAR's resources, giving R for each package and target/resources.ap_.
 *
 * Arguments: project folder, build folder (target), framework-res.apk.
 */
public class PrepareAndroid {
    /**
     * Captures a manifest's package attribute; only the first match in the text is used, e.g.
     * package="com.example.lib" gives com.example.lib.
     */
    private static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        Path project = Path.of(args[0]);
        Path target = Path.of(args[1]);
        Path classes = Files.createDirectories(target.resolve("classes"));
        Path unpacked = target.resolve("aars");
        // The app's own manifest, res and assets come first. -m with -J writes R sources into
        // generated-sources/r, and -F writes the packaged resources. --auto-add-overlay lets later
        // -S folders add resources the app's folder lacks. args[2] is the framework APK given to
        // -I.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", project.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", project.resolve("src/main/res").toString(), "-I", args[2],
                "-A", project.resolve("src/main/assets").toString(),
                "-J", Files.createDirectories(target.resolve("generated-sources/r")).toString(),
                "-F", target.resolve("resources.ap_").toString()));
        List<String> packages = new ArrayList<>();

        // listFiles gives null when the folder is missing, which the loop treats as no AARs. The
        // file order is whatever the file system returns, and it sets the order of the -S folders
        // and of the extra packages.
        File[] aars = target.resolve("aar-files").toFile().listFiles((dir, name) -> name.endsWith(".aar"));
        for (File aar : aars == null ? new File[0] : aars) {
            // replace removes every ".aar" in the name, not only the suffix; the result names the
            // unpack folder, e.g. foo.aar unpacks to target/aars/foo.
            String name = aar.getName().replace(".aar", "");
            if (name.startsWith("library-")) {
                // com.daimajia.swipelayout:library is built against the support library
                File jetified = target.resolve("jetified").resolve(aar.getName()).toFile();
                // Jetifier runs only when no jetified file exists yet, so an existing copy is
                // reused until target/jetified is cleared.
                if (!jetified.exists()) {
                    jetified.getParentFile().mkdirs();
                    Config config = ConfigParser.INSTANCE.loadDefaultConfig();
                    Processor processor = Processor.Companion.createProcessor3(config, false, false, true, false, true, null);
                    processor.transform2(Set.of(new FileMapping(aar, jetified)), true, false);
                }
                // From here on the jetified AAR is the one unpacked, while the folder name still
                // comes from the original file name.
                aar = jetified;
            }
            Path dir = unpacked.resolve(name);
            unzip(aar.toPath(), dir);
            // Classes from every AAR and its libs jars land in the same target/classes, so a later
            // jar overwrites an earlier jar's class file of the same name.
            for (File jar : jars(dir)) {
                unzip(jar.toPath(), classes);
            }
            Path manifest = dir.resolve("AndroidManifest.xml");
            // A missing manifest is matched as empty text and adds no package; the contains check
            // keeps each package once in --extra-packages.
            Matcher m = PACKAGE.matcher(Files.exists(manifest) ? Files.readString(manifest) : "");
            if (m.find() && !packages.contains(m.group(1))) {
                packages.add(m.group(1));
            }
            // A missing or empty res folder is not passed to aapt.
            File[] res = dir.resolve("res").toFile().listFiles();
            if (res != null && res.length > 0) {
                command.add("-S");
                command.add(dir.resolve("res").toString());
            }
        }
        // With no AARs, or none with a package, this passes an empty string.
        command.add("--extra-packages");
        command.add(String.join(":", packages));
        // inheritIO shows aapt's output in the build log; waitFor blocks until aapt exits.
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
    }

    /**
     * Jars to unpack for one AAR: classes.jar when present, then every .jar directly in libs. An
     * AAR with neither gives an empty list.
     */
    private static List<File> jars(Path aarDir) {
        List<File> jars = new ArrayList<>();
        File classesJar = aarDir.resolve("classes.jar").toFile();
        if (classesJar.exists()) {
            jars.add(classesJar);
        }
        File[] libs = aarDir.resolve("libs").toFile().listFiles((d, n) -> n.endsWith(".jar"));
        if (libs != null) {
            jars.addAll(List.of(libs));
        }
        return jars;
    }

    /**
     * Extracts every entry of zip under into, overwriting files that already exist.
     */
    private static void unzip(Path zip, Path into) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // normalize folds ".." segments, so an entry such as ../x resolves outside into
                // and fails the startsWith check. Those entries, and everything under META-INF,
                // are skipped.
                Path out = into.resolve(e.getName()).normalize();
                if (!out.startsWith(into) || e.getName().startsWith("META-INF/")) {
                    continue;
                }
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    // Parent folders are created for file entries too, since a zip need not list
                    // its folders as entries.
                    Files.createDirectories(out.getParent());
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
