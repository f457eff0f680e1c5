// Starts Equinox with the class path's bundles and the stand-in host on the model files given.
package com.garmelix.host;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.jar.*;

import org.eclipse.core.runtime.adaptor.*;
import org.osgi.framework.*;
import org.osgi.framework.wiring.*;

public class Launcher {
	public static void main(String[] args) {
		try {
			Path areas = Files.createTempDirectory("vista");
			String area = areas.toUri().toString();
			EclipseStarter.setInitialProperties(Map.of("eclipse.application", "com.garmelix.host.application", "osgi.clean", "true",
					"osgi.compatibility.bootdelegation", "true", "eclipse.consoleLog", "true", "osgi.instance.area", area + "instance",
					"osgi.configuration.area", area + "configuration", "osgi.user.area", area + "user", "osgi.install.area", area + "install"));
			BundleContext context = EclipseStarter.startup(args, null);

			List<File> plainJars = new ArrayList<>();
			for(String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
				File file = new File(entry);
				String name = "";
				if(file.isFile()) {
					try(JarFile jar = new JarFile(file)) {
						name = jar.getManifest() == null ? null : jar.getManifest().getMainAttributes().getValue("Bundle-SymbolicName");
					}
				}
				if(file.getName().startsWith("commons-jxpath")) {
					wrap(context, areas, "org.apache.commons.jxpath", "1.3.0", List.of(file));
				}
				else if(name == null) {
					plainJars.add(file);
				}
				else if(!name.startsWith("org.eclipse.osgi") && (file.isFile() || new File(file, "META-INF/MANIFEST.MF").exists())) {
					context.installBundle("reference:" + file.toURI());
				}
			}
			wrap(context, areas, "org.apache.batik.css", "1.16.0", plainJars);

			context.getBundle(0).adapt(FrameworkWiring.class).resolveBundles(null);
			for(String name : List.of("org.apache.felix.scr", "org.eclipse.equinox.common", "org.eclipse.equinox.event",
					"org.eclipse.core.runtime", "org.eclipse.equinox.app")) {
				for(Bundle bundle : context.getBundles()) {
					if(name.equals(bundle.getSymbolicName())) {
						bundle.start();
					}
				}
			}
			Object result = EclipseStarter.run(null);
			EclipseStarter.shutdown();
			System.exit(result instanceof Integer code ? code : 0);
		}
		catch(Throwable ex) {
			ex.printStackTrace();
			System.exit(1);
		}
	}

	// Installs jars with no bundle manifest as one folder bundle that exports their packages
	private static void wrap(BundleContext context, Path areas, String name, String version, List<File> jars) throws Exception {
		TreeSet<String> packages = new TreeSet<>();
		List<String> classPath = new ArrayList<>(List.of("."));
		for(File file : jars) {
			classPath.add("external:" + file.getAbsolutePath());
			try(JarFile jar = new JarFile(file)) {
				for(String entry : Collections.list(jar.entries()).stream().map(Object::toString).toList()) {
					if(entry.endsWith(".class") && entry.indexOf('/') > 0 && !entry.startsWith("org/w3c/css/sac")) {
						packages.add(entry.substring(0, entry.lastIndexOf('/')).replace('/', '.'));
					}
				}
			}
		}
		Manifest manifest = new Manifest();
		Map.of("Manifest-Version", "1.0", "Bundle-ManifestVersion", "2", "Bundle-SymbolicName", name, "Bundle-Version", version,
				"Bundle-ClassPath", String.join(",", classPath), "Export-Package", String.join(",", packages),
				"DynamicImport-Package", "*", "Require-Bundle", "org.w3c.css.sac").forEach(manifest.getMainAttributes()::putValue);
		Path folder = Files.createDirectories(areas.resolve(name + "/META-INF"));
		try(OutputStream out = Files.newOutputStream(folder.resolve("MANIFEST.MF"))) {
			manifest.write(out);
		}
		context.installBundle("reference:" + folder.getParent().toUri());
	}
}
