/*
 * Checks how PropertiesManager builds the configuration file path from where its own class was
 * loaded. When the class is loaded from a classes directory, the file is looked for inside that
 * directory. When it is loaded from a jar, the file is looked for in the jar's folder. Relative
 * and absolute paths can override the default.
 */
package es.calteto.eadmin.seg.backend.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import junit.framework.TestCase;

/**
 * Ruta del fichero de configuracion junto a la carpeta de clases o junto al jar de la API.
 */
public class PropertiesManagerTest extends TestCase {

	/**
	 * Resource path of the compiled class. It is used both to read the class bytes and as the
	 * entry name inside the test jar.
	 */
	private static final String CLASE = "es/calteto/eadmin/seg/backend/utils/PropertiesManager.class";

	public void testFicheroJuntoALasClases() throws Exception {
		File clases = new File(PropertiesManager.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		PropertiesManager pm = PropertiesManager.getInstance("SEG_API.properties");
		assertEquals(clases.getPath() + "/SEG_API.properties", pm.getRutafichero());

		// A relative path is resolved against the parent of the classes directory, with . and ..
		// removed: ../conf/./otro.properties becomes <parent>/conf/otro.properties.
		// setNombrefichero then replaces only the file name and keeps that folder.
		pm.setRelativePath("../conf/./otro.properties");
		assertEquals(clases.getParent() + "/conf/otro.properties", pm.getRutafichero());
		pm.setNombrefichero("SEG_API.properties");
		assertEquals(clases.getParent() + "/conf/SEG_API.properties", pm.getRutafichero());

		// An absolute path is used as given, and the file name is taken from its last segment.
		pm.setAbsolutePath("/etc/seg/SEG_API.properties");
		assertEquals("/etc/seg/SEG_API.properties", pm.getRutafichero());
		assertEquals("SEG_API.properties", pm.getNombrefichero());
	}

	public void testFicheroJuntoAlJar() throws Exception {
		// La clase se carga desde un jar propio, en un cargador aparte
		File carpeta = new File("target/jar-prueba");
		carpeta.mkdirs();
		File jar = new File(carpeta, "api.jar");
		JarOutputStream salida = new JarOutputStream(new FileOutputStream(jar));
		salida.putNextEntry(new JarEntry(CLASE));
		InputStream entrada = PropertiesManager.class.getClassLoader().getResourceAsStream(CLASE);
		byte[] buffer = new byte[4096];
		for (int n; (n = entrada.read(buffer)) > 0;)
			salida.write(buffer, 0, n);
		entrada.close();
		salida.close();

		// The null parent makes the class come from the jar alone, so its code source is the jar.
		// That class is distinct from the imported one, so it is reached by reflection. The
		// context class loader is swapped and restored in finally.
		ClassLoader cargador = new URLClassLoader(new URL[] { jar.toURI().toURL() }, null);
		ClassLoader anterior = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(cargador);
		try {
			Class clase = cargador.loadClass(PropertiesManager.class.getName());
			Object pm = clase.getMethod("getInstance", new Class[] { String.class }).invoke(null, new Object[] { "SEG_API.properties" });
			assertEquals(carpeta.getAbsolutePath() + "/SEG_API.properties", clase.getMethod("getRutafichero", new Class[0]).invoke(pm, new Object[0]));
		} finally {
			Thread.currentThread().setContextClassLoader(anterior);
		}
	}
}
