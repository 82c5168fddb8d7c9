/*
 * Checks how CertManager sets the JVM trust store system properties from the active configuration
 * bundle. tearDown resets Public.recurso, reloads CargarPropiedades and clears both javax.net.ssl
 * properties, so a value set by one test does not leak into the next.
 */
package es.calteto.eadmin.seg.backend.internal;

import es.calteto.eadmin.seg.backend.cifrado.CargarPropiedades;
import es.calteto.eadmin.seg.backend.utils.Public;

import java.io.StringWriter;

import junit.framework.TestCase;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;

/**
 * Almacen de certificados de la JVM fijado por CertManager segun la configuracion.
 */
public class CertManagerTest extends TestCase {

	protected void tearDown() {
		Public.recurso = "SEG_API";
		CargarPropiedades.getInstance(Public.recurso);
		System.clearProperty("javax.net.ssl.trustStore");
		System.clearProperty("javax.net.ssl.trustStorePassword");
	}

	/**
	 * The log4j appender captures CertManager's output during the call and is removed in finally.
	 * Called with no arguments, main logs its usage line.
	 */
	public void testMainMuestraUsoYRespetaCacertsLocal() {
		StringWriter log = new StringWriter();
		WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
		Logger.getLogger(CertManager.class).addAppender(appender);
		try {
			CertManager.main(new String[0]);
		} finally {
			Logger.getLogger(CertManager.class).removeAppender(appender);
		}
		assertTrue(log.toString().contains("Argumentos CertManager: ClaveCifrado(8 caracteres) PasswordKeyStore"));
		// SEG_API.properties usa el almacen de la JVM (cacertsJVMlocal = yes)
		assertNull(System.getProperty("javax.net.ssl.trustStore"));
	}

	public void testInitFijaTrustStore() throws Exception {
		Public.recurso = "SEG_API_truststore";
		new CertManager().init();
		// The expected trust store path depends on os.name, so one configuration gives either a
		// drive path or a Unix path.
		boolean windows = System.getProperty("os.name").indexOf("Windows") != -1;
		assertEquals(windows ? "C:/seg/cacerts" : "/opt/seg/cacerts", System.getProperty("javax.net.ssl.trustStore"));
		assertEquals("changeit", System.getProperty("javax.net.ssl.trustStorePassword"));
	}
}
