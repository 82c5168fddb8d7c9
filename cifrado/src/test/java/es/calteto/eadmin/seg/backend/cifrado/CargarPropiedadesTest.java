/*
 * Drives CargarPropiedades.main to encrypt and decrypt properties files in place, checking its
 * printed messages. It also checks that an encrypted bundle on the classpath is decrypted when
 * loaded through getInstance. Only the keys named in the list property are encrypted, and the flag
 * property records the file's current state.
 */
package es.calteto.eadmin.seg.backend.cifrado;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Properties;
import java.util.ResourceBundle;

import junit.framework.TestCase;

/**
 * Cifrado y descifrado de ficheros de propiedades desde la linea de comandos y lectura de un
 * bundle cifrado.
 */
public class CargarPropiedadesTest extends TestCase {

	/**
	 * Space-separated keys whose values are encrypted, e.g. "clave.uno clave.dos".
	 */
	private static final String LISTA = "es.calteto.eadmin.seg.listaencriptados";
	/**
	 * Set to true after encryption and back to false after decryption.
	 */
	private static final String FLAG = "es.calteto.eadmin.seg.encriptado";

	private static void escribe(String ruta, String contenido) throws IOException {
		FileWriter fichero = new FileWriter(ruta);
		fichero.write(contenido);
		fichero.close();
	}

	private static Properties lee(String ruta) throws IOException {
		Properties prop = new Properties();
		FileInputStream entrada = new FileInputStream(ruta);
		prop.load(entrada);
		entrada.close();
		return prop;
	}

	/** Ejecuta el main y devuelve lo que imprime. */
	private static String main(String[] args) {
		PrintStream original = System.out;
		ByteArrayOutputStream salida = new ByteArrayOutputStream();
		System.setOut(new PrintStream(salida));
		try {
			CargarPropiedades.main(args);
		} finally {
			System.setOut(original);
		}
		return salida.toString();
	}

	/**
	 * The folder name has a dot, and the file has blank and whitespace-only lines, a key without a
	 * value and a value containing = and ?. After encryption, Cifrado.descifra turns the listed
	 * values back into their text, while unlisted keys stay as written. Running with -d restores
	 * the values, the flag and the list itself.
	 */
	public void testCifraYDescifraFichero() throws Exception {
		// Carpeta con un punto en el nombre; lineas sin blancos, de blancos y clave sin valor
		new File("target/conf.d").mkdirs();
		String ruta = "target/conf.d/prueba.properties";
		escribe(ruta, "# comentario\n" + FLAG + " = false\n" + LISTA + " = clave.uno clave.dos\n"
				+ "clave.uno = valor uno\nclave.dos = cn=admin,dc=es\notra.clave = sin cifrar\nurl=http://x/?a=b\n   \nsolo\n");

		assertTrue(main(new String[] { ruta }).contains("Proceso de cifrado completado correctamente"));
		Properties cifrado = lee(ruta);
		assertEquals("true", cifrado.getProperty(FLAG));
		assertFalse("valor uno".equals(cifrado.getProperty("clave.uno")));
		assertEquals("valor uno", Cifrado.descifra(cifrado.getProperty("clave.uno")));
		assertEquals("cn=admin,dc=es", Cifrado.descifra(cifrado.getProperty("clave.dos")));
		assertEquals("sin cifrar", cifrado.getProperty("otra.clave"));
		assertEquals("http://x/?a=b", cifrado.getProperty("url"));
		assertEquals("", cifrado.getProperty("solo"));

		assertTrue(main(new String[] { ruta, "-d" }).contains("Proceso de descifrado completado correctamente"));
		Properties descifrado = lee(ruta);
		assertEquals("false", descifrado.getProperty(FLAG));
		assertEquals("valor uno", descifrado.getProperty("clave.uno"));
		assertEquals("cn=admin,dc=es", descifrado.getProperty("clave.dos"));
		assertEquals("clave.uno clave.dos", descifrado.getProperty(LISTA));
		assertEquals("http://x/?a=b", descifrado.getProperty("url"));
	}

	/**
	 * A listed key with an empty value is reported and left empty, and the run still finishes,
	 * ending with the "with errors" message.
	 */
	public void testClaveListadaSinValor() throws Exception {
		String ruta = "target/vacia.properties";
		escribe(ruta, FLAG + " = false\n" + LISTA + " = clave.uno\nclave.uno =\n");
		String salida = main(new String[] { ruta });
		assertTrue(salida.contains("ERROR: Valor en la clave clave.uno no encontrado"));
		assertTrue(salida.contains("Proceso de cifrado completado con errores"));
		assertEquals("", lee(ruta).getProperty("clave.uno"));

		// Un valor que no se puede descifrar se conserva y se avisa del error
		escribe(ruta, FLAG + " = true\n" + LISTA + " = clave.uno\nclave.uno = estropeado\n");
		assertTrue(main(new String[] { ruta, "-d" }).contains("Proceso de descifrado completado con errores"));
		assertEquals("estropeado", lee(ruta).getProperty("clave.uno"));
	}

	/**
	 * securiza is expected to return false. Afterwards the raw ResourceBundle holds the encrypted
	 * text, while getString and getPropertiesBundle return the decrypted value, and unlisted keys
	 * pass through unchanged.
	 */
	public void testBundleCifrado() throws Exception {
		// Se cifra un fichero del classpath de los tests y se lee como bundle
		escribe("target/test-classes/bundlecifrado.properties", FLAG + " = false\n" + LISTA + " = clave.secreta\n"
				+ "clave.secreta = contrasena\nclave.publica = visible\n");
		assertFalse(CargarPropiedades.securiza("target/test-classes/bundlecifrado.properties"));
		assertFalse("contrasena".equals(ResourceBundle.getBundle("bundlecifrado").getString("clave.secreta")));

		CargarPropiedades propiedades = CargarPropiedades.getInstance("bundlecifrado");
		assertEquals("contrasena", propiedades.getString("clave.secreta"));
		assertEquals("visible", propiedades.getString("clave.publica"));
		assertEquals("contrasena", propiedades.getPropertiesBundle().getProperty("clave.secreta"));
	}

	/**
	 * -v prints the version, a second argument other than -d is rejected, and no arguments at all
	 * give the parameter count error.
	 */
	public void testLineaDeComandos() {
		assertEquals("Version: 01.00.01", main(new String[] { "-v" }).trim());
		assertEquals("ERROR: comando no válido", main(new String[] { "fichero.properties", "-x" }).trim());
		assertEquals("ERROR: numero de parametros invalidos", main(new String[0]).trim());
	}
}
