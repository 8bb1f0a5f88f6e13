/*
 * Rewrites a jar in place so its classes refer to the renamed packages in PACKAGES. Every entry is
 * read fully into memory. Each .class entry goes through an ASM ClassRemapper driven by a
 * prefix-matching Remapper, and other entries are copied as they are. The new archive is built in
 * a byte buffer, and that buffer overwrites the original file only after both zip streams are
 * closed.
 */
import java.io.*;
import java.util.*;
import java.util.zip.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

/** Build step: renames the old support-library classes that a jar references to their AndroidX
 *  names, as Gradle's jetifier would. Usage: java Jetify.java some.jar (rewritten in place). */
public class Jetify {
    /**
     * Pairs of old prefix and new prefix, tried in order; the first match wins. A more specific
     * row must therefore come before the broader row it overlaps, as the CoordinatorLayout row
     * precedes design/widget and the ViewPager row precedes v4/view.
     */
    static final String[][] PACKAGES = {
        {"android/support/annotation/", "androidx/annotation/"},
        {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
        {"android/support/design/widget/", "com/google/android/material/appbar/"},
        {"android/support/v4/app/", "androidx/fragment/app/"},
        {"android/support/v4/content/", "androidx/core/content/"},
        {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
        {"android/support/v4/view/", "androidx/core/view/"},
        {"android/support/v4/widget/", "androidx/core/widget/"},
        {"android/support/v7/widget/", "androidx/recyclerview/widget/"},
    };

    public static void main(String[] args) throws IOException {
        File jar = new File(args[0]);
        Remapper remapper = new Remapper() {
            @Override public String map(String name) {
                for (String[] p : PACKAGES) {
                    // Example: android/support/v4/view/ViewPager$OnPageChangeListener hits the
                    // ViewPager row and becomes
                    // androidx/viewpager/widget/ViewPager$OnPageChangeListener.
                    if (name.startsWith(p[0])) return p[1] + name.substring(p[0].length());
                }
                return name;
            }
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(jar));
             ZipOutputStream zip = new ZipOutputStream(out)) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] data = in.readAllBytes();
                if (e.getName().endsWith(".class")) {
                    // Flag 0 means nothing is recomputed: the reader's max sizes and stack map
                    // frames are copied through with their names remapped.
                    ClassWriter writer = new ClassWriter(0);
                    new ClassReader(data).accept(new ClassRemapper(writer, remapper), 0);
                    data = writer.toByteArray();
                }
                // A fresh ZipEntry is used so the old entry's sizes, which no longer match the
                // rewritten bytes, are not carried over.
                zip.putNextEntry(new ZipEntry(e.getName()));
                zip.write(data);
            }
        }
        // Runs after both streams are closed, so the jar is no longer being read when it is
        // truncated and rewritten.
        try (FileOutputStream f = new FileOutputStream(jar)) { out.writeTo(f); }
    }
}
