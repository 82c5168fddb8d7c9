/*
 * Checks the version that Public.main prints for -v and -version, and that any other flag prints
 * nothing.
 */
package es.calteto.eadmin.seg.backend.utils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import junit.framework.TestCase;

/**
 * Version de la API desde la linea de comandos.
 */
public class PublicTest extends TestCase {

	/**
	 * Sends System.out to a buffer while main runs, restores it in finally, and returns the
	 * trimmed output.
	 */
	private static String main(String[] args) {
		PrintStream original = System.out;
		ByteArrayOutputStream salida = new ByteArrayOutputStream();
		System.setOut(new PrintStream(salida));
		try {
			Public.main(args);
		} finally {
			System.setOut(original);
		}
		return salida.toString().trim();
	}

	public void testVersion() {
		assertEquals("Version: 01.04.00", main(new String[] { "-v" }));
		assertEquals("Version: 01.04.00", main(new String[] { "-version" }));
		assertEquals("", main(new String[] { "-x" }));
	}
}
