// Starts Equinox with the class path's bundles and runs the stand-in host application on the model
// files given as arguments; with -Dvista.tests it runs those tests (see Application).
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
			if(System.getProperty("vista.tests") != null) {
				// Halts a hung run
				new Timer(true).schedule(new TimerTask() {
					@Override
					public void run() {
						System.out.println("Halted: the tests hung");
						Runtime.getRuntime().halt(2);
					}
				}, 1200_000);
			}
			Path areas = Files.createTempDirectory("vista");
			Map<String, String> properties = new HashMap<>(Map.of("eclipse.application", "com.garmelix.host.application",
					"osgi.clean", "true", "osgi.compatibility.bootdelegation", "true", "eclipse.consoleLog", "true"));
			for(String area : List.of("instance", "configuration", "user", "install")) {
				properties.put("osgi." + area + ".area", areas.resolve(area).toUri().toString());
			}
			EclipseStarter.setInitialProperties(properties);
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
					wrap(context, areas, "org.apache.commons.jxpath;bundle-version=1.3.0", List.of(file));
				}
				else if(name == null) {
					plainJars.add(file);
				}
				else if(!name.startsWith("org.eclipse.osgi") && (file.isFile() || new File(file, "META-INF/MANIFEST.MF").exists())) {
					context.installBundle("reference:" + file.toURI());
				}
			}
			wrap(context, areas, "org.apache.batik.css;bundle-version=1.16.0", plainJars);

			context.getBundle(0).adapt(FrameworkWiring.class).resolveBundles(null);
			for(Bundle bundle : context.getBundles()) {
				if(bundle.getState() == Bundle.INSTALLED) {
					System.err.println("Not resolved: " + bundle);
				}
			}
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
	private static void wrap(BundleContext context, Path areas, String nameAndVersion, List<File> jars) throws Exception {
		String[] id = nameAndVersion.split(";bundle-version=");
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
		Map.of("Manifest-Version", "1.0", "Bundle-ManifestVersion", "2", "Bundle-SymbolicName", id[0], "Bundle-Version", id[1],
				"Bundle-ClassPath", String.join(",", classPath), "Export-Package", String.join(",", packages),
				"DynamicImport-Package", "*", "Require-Bundle", "org.w3c.css.sac").forEach(manifest.getMainAttributes()::putValue);
		Path folder = Files.createDirectories(areas.resolve(id[0] + "/META-INF"));
		try(OutputStream out = Files.newOutputStream(folder.resolve("MANIFEST.MF"))) {
			manifest.write(out);
		}
		context.installBundle("reference:" + folder.getParent().toUri());
	}
}
