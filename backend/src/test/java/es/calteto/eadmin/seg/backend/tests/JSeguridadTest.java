package es.calteto.eadmin.seg.backend.tests;

import es.calteto.eadmin.seg.stubs.ServidorAutenticacion;
import es.calteto.eadmin.seg.stubs.ServidorDirectorio;

import junit.framework.TestCase;
import junit.framework.TestResult;
import junit.framework.TestSuite;

/**
 * Ejecuta la bateria JSeguridad de la API con el TestRunner de texto de JUnit contra los sustitutos.
 */
public class JSeguridadTest extends TestCase {

	public void testJSeguridad() throws Exception {
		ServidorDirectorio.arrancar();
		ServidorAutenticacion.arrancar();
		TestResult resultado = junit.textui.TestRunner.run(new TestSuite(JSeguridad.class));
		assertEquals(24, resultado.runCount());
		assertTrue(resultado.wasSuccessful());
	}
}
