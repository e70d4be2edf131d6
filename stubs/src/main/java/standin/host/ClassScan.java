// Stand-in host (not NeoForge's loader): lists the classes of a mod file and their annotations without loading them.
package standin.host;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

/** Reads class files with ASM and keeps the class-level annotations with their string values. */
final class ClassScan {
    /** A class-level annotation: its descriptor and its string-valued members. */
    record Annotation(String descriptor, Map<String, String> values) {
    }

    /** A class of the mod file (binary name) and its class-level annotations. */
    record ScannedClass(String name, List<Annotation> annotations) {
        Annotation annotation(String descriptor) {
            for (Annotation annotation : annotations) {
                if (annotation.descriptor().equals(descriptor)) {
                    return annotation;
                }
            }
            return null;
        }
    }

    private ClassScan() {
    }

    /** Every class in the directory or jar {@code root}, sorted by name. */
    static List<ScannedClass> scan(Path root) {
        List<ScannedClass> classes = new ArrayList<>();
        try {
            if (Files.isDirectory(root)) {
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                        classes.add(read(Files.readAllBytes(file)));
                    }
                }
            } else {
                try (JarFile jar = new JarFile(root.toFile())) {
                    for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements();) {
                        JarEntry entry = entries.nextElement();
                        if (entry.getName().endsWith(".class")) {
                            try (InputStream in = jar.getInputStream(entry)) {
                                classes.add(read(in.readAllBytes()));
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot scan " + root, e);
        }
        classes.sort((a, b) -> a.name().compareTo(b.name()));
        return classes;
    }

    private static ScannedClass read(byte[] bytes) {
        List<Annotation> annotations = new ArrayList<>();
        String[] name = new String[1];
        // Only class-level annotations are recorded here; NeoForge's scan data also records those
        // on fields and methods.
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public void visit(int version, int access, String internalName, String signature, String superName,
                    String[] interfaces) {
                name[0] = internalName.replace('/', '.');
            }

            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                Map<String, String> values = new HashMap<>();
                annotations.add(new Annotation(descriptor, values));
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String member, Object value) {
                        // Enum, class, array, number and nested annotation values are dropped,
                        // while NeoForge's scan data keeps every member value.
                        if (value instanceof String text) {
                            values.put(member, text);
                        }
                    }
                };
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        return new ScannedClass(name[0], annotations);
    }
}
