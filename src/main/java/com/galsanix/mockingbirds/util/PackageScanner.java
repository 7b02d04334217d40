/*
 * Finds the classes of a package that carry a given annotation by walking the package's
 * directories on the context class loader's classpath. getClasses turns each resource URL for the
 * package path into a directory. findClasses then recurses through each directory and loads every
 * .class file by its qualified name, and findClassesWithAnnotation filters the result.
 */
package com.galsanix.mockingbirds.util;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class PackageScanner {

    public static List<Class> findClassesWithAnnotation(String packageName, Class<?> annotation) {
        List<Class> list = new ArrayList<>();
        try {
            for (Class clz:getClasses(packageName)) {
                if (clz.isAnnotationPresent(annotation)) {
                    list.add(clz);
                }
            }
        } catch (Exception e) {
        }
        // Any exception from scanning or loading is dropped, so the caller gets the list as
        // gathered so far, possibly empty.
        return list;
    }

    private static Iterable<Class> getClasses(String packageName) throws ClassNotFoundException, IOException, URISyntaxException {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        // Package names map to resource paths, so a.b.c becomes a/b/c.
        String path = packageName.replace('.', '/');
        Enumeration<URL> resources = classLoader.getResources(path);
        List<File> dirs = new ArrayList<>();
        while (resources.hasMoreElements()) {
            URL resource = resources.nextElement();
            URI uri = new URI(resource.toString());
            // Handles only file-system directories; a jar URL is opaque and has no path, so it is
            // skipped.
            if (uri.getPath() != null) {
                dirs.add(new File(uri.getPath()));
            }
        }
        List<Class> classes = new ArrayList<>();
        for (File directory : dirs) {
            classes.addAll(findClasses(directory, packageName));
        }
        return classes;
    }

    private static List<Class> findClasses(File directory, String packageName) throws ClassNotFoundException {
        List<Class> classes = new ArrayList<>();
        if (!directory.exists()) {
            return classes;
        }
        File[] files = directory.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                // A subdirectory extends the package name, so directory sub under package p yields
                // classes in p.sub.
                classes.addAll(findClasses(file, packageName + "." + file.getName()));
            } else if (file.getName().endsWith(".class")) {
                // Strips the six-character .class suffix; Class.forName also initializes each
                // class it loads.
                classes.add(Class.forName(packageName + '.' + file.getName().substring(0, file.getName().length() - 6)));
            }
        }
        return classes;
    }
}
