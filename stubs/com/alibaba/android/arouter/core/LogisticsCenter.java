// Stand-in for ARouter (the served one needs support-v4 and a dex scan): the route table, read from the class path.
package com.alibaba.android.arouter.core;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

/**
 * Finds the @Route classes of the app's own packages and resolves a Postcard's path to its class.
 */
public class LogisticsCenter {
    /** Class path folders that hold the app's code. */
    private static final String[] ROOTS = {"com/ixvarex", "com/zentafen"};
    /** The annotation as it appears in a class file. */
    private static final String ROUTE_DESC = "L" + Route.class.getName().replace('.', '/') + ";";
    private static Map<String, Class<?>> routes;

    /**
     * Sets the destination of the postcard; it stays null when no class has that path.
     */
    public static void completion(Postcard postcard) {
        postcard.setDestination(routes().get(postcard.getPath()));
    }

    private static synchronized Map<String, Class<?>> routes() {
        if (routes == null) {
            Map<String, Class<?>> map = new HashMap<>();
            ClassLoader loader = LogisticsCenter.class.getClassLoader();
            try {
                for (String root : ROOTS) {
                    for (String name : routeClassNames(loader, root)) {
                        Class<?> cls = Class.forName(name, false, loader);
                        Route route = cls.getAnnotation(Route.class);
                        if (route != null) {
                            map.put(route.path(), cls);
                        }
                    }
                }
            } catch (IOException | URISyntaxException | ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            routes = map;
        }
        return routes;
    }

    /**
     * Names of the classes under the root whose class file mentions @Route.
     */
    private static List<String> routeClassNames(ClassLoader loader, String root)
            throws IOException, URISyntaxException {
        List<String> names = new ArrayList<>();
        for (URL url : Collections.list(loader.getResources(root))) {
            if ("file".equals(url.getProtocol())) {
                Path dir = Paths.get(url.toURI());
                try (Stream<Path> files = Files.walk(dir)) {
                    for (Path f : (Iterable<Path>) files::iterator) {
                        if (f.toString().endsWith(".class") && hasRoute(Files.readAllBytes(f))) {
                            names.add(className(root + "/" + dir.relativize(f)));
                        }
                    }
                }
            } else if ("jar".equals(url.getProtocol())) {
                JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                for (JarEntry entry : Collections.list(jar.entries())) {
                    String name = entry.getName();
                    if (name.startsWith(root) && name.endsWith(".class")) {
                        try (InputStream in = jar.getInputStream(entry)) {
                            if (hasRoute(in.readAllBytes())) {
                                names.add(className(name));
                            }
                        }
                    }
                }
            }
        }
        return names;
    }

    private static boolean hasRoute(byte[] classFile) {
        return new String(classFile, StandardCharsets.ISO_8859_1).contains(ROUTE_DESC);
    }

    private static String className(String path) {
        return path.substring(0, path.length() - ".class".length()).replace(File.separatorChar, '/').replace('/', '.');
    }
}
