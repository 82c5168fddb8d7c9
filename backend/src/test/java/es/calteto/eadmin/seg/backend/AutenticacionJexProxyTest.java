/*
 * Exercises AutenticacionJexProxy end to end. LDAP login goes to the directory server, while token
 * login, validation and logoff go through the SOAP service; setUp starts both servers before each
 * test. The last test encrypts a copy of the configuration and points Public.recurso at it.
 * tearDown sets Public.recurso back and reloads CargarPropiedades, so later tests read the plain
 * SEG_API bundle again.
 */
package es.calteto.eadmin.seg.backend;

import es.calteto.eadmin.seg.backend.cifrado.CargarPropiedades;
import es.calteto.eadmin.seg.backend.exception.AutenticacionException;
import es.calteto.eadmin.seg.backend.utils.Public;
import es.calteto.eadmin.seg.stubs.ServicioAutenticacion;
import es.calteto.eadmin.seg.stubs.ServidorAutenticacion;
import es.calteto.eadmin.seg.stubs.ServidorDirectorio;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ResourceBundle;

import junit.framework.TestCase;

/**
 * Autenticacion LDAP contra el sustituto del directorio y autenticacion por el servicio web
 * contra el sustituto del servicio AutenticacionJex.
 */
public class AutenticacionJexProxyTest extends TestCase {

	/**
	 * A new proxy for each test, built only after both servers are running.
	 */
	private AutenticacionJexProxy proxy;

	protected void setUp() throws Exception {
		ServidorDirectorio.arrancar();
		ServidorAutenticacion.arrancar();
		proxy = new AutenticacionJexProxy();
	}

	protected void tearDown() {
		Public.recurso = "SEG_API";
		CargarPropiedades.getInstance(Public.recurso);
	}

	/**
	 * A good login returns a token whose SSO id is the literal "conectado". A wrong password and
	 * an unknown user must each raise AutenticacionException; reaching fail means the login was
	 * accepted.
	 */
	public void testAutenticaLdap() throws Exception {
		assertEquals("conectado", proxy.autentica("usuario.prueba", "<PASSWORD>").getSSOId());
		try {
			proxy.autentica("usuario.prueba", "mala");
			fail("contrasena incorrecta aceptada");
		} catch (AutenticacionException e) {
		}
		try {
			proxy.autentica("nadie", "<PASSWORD>");
			fail("usuario desconocido aceptado");
		} catch (AutenticacionException e) {
		}
	}

	/**
	 * Full token lifecycle: after logoff the same token must stop validating, so the service
	 * forgets a token once it is logged off.
	 */
	public void testServicioWebIdaYVuelta() throws Exception {
		TokenSSO token = proxy.autenticaConDominio("usuario.firma", "firma2024", "CALTETO");
		assertTrue(token.getSSOId().length() > 0);
		assertTrue(proxy.isValidToken(token));
		proxy.logoff(token);
		assertFalse(proxy.isValidToken(token));
		// Sin dominio, por el AutenticacionJex que entrega el proxy
		assertTrue(proxy.isValidToken(proxy.getAutenticacionJex().autentica("usuario.firma", "firma2024")));
	}

	/**
	 * Errors reach the caller as AutenticacionException carrying the service's code. A bad
	 * password gives ERROR_CREDENCIALES, and the right credentials with a wrong domain give
	 * ERROR_DOMINIO. A token that was never issued is just invalid and raises no exception.
	 */
	public void testServicioWebErrores() throws Exception {
		try {
			proxy.getAutenticacionJex().autenticaConDominio("usuario.firma", "mala", "CALTETO");
			fail("contrasena incorrecta aceptada");
		} catch (AutenticacionException e) {
			assertEquals(ServicioAutenticacion.ERROR_CREDENCIALES, e.getCodigoError());
		}
		try {
			proxy.autenticaConDominio("usuario.firma", "firma2024", "OTRO");
			fail("dominio incorrecto aceptado");
		} catch (AutenticacionException e) {
			assertEquals(ServicioAutenticacion.ERROR_DOMINIO, e.getCodigoError());
		}
		assertFalse(proxy.isValidToken(new TokenSSO("nunca-emitido")));
	}

	/**
	 * The copy goes into target/test-classes so that ResourceBundle finds it under the base name
	 * SEG_API_cifrado.
	 */
	public void testConfiguracionCifrada() throws Exception {
		// Copia cifrada de SEG_API.properties en el classpath de los tests
		String ruta = "target/test-classes/SEG_API_cifrado.properties";
		FileInputStream entrada = new FileInputStream("target/classes/SEG_API.properties");
		FileOutputStream salida = new FileOutputStream(ruta);
		byte[] buffer = new byte[8192];
		// Copies until read returns -1 at end of stream.
		for (int n; (n = entrada.read(buffer)) > 0;)
			salida.write(buffer, 0, n);
		entrada.close();
		salida.close();
		// securiza is expected to return false, and the raw bundle value must then differ from the
		// plain root password.
		assertFalse(CargarPropiedades.securiza(ruta));
		assertFalse("secreto".equals(ResourceBundle.getBundle("SEG_API_cifrado").getString("es.calteto.eadmin.seg.rootpass")));

		// From here on, new proxies and structures read the encrypted bundle. LDAP login, a
		// directory query and the SOAP login each succeeding shows that the values are decrypted
		// on load.
		Public.recurso = "SEG_API_cifrado";
		assertEquals("conectado", new AutenticacionJexProxy().autentica("usuario.prueba", "<PASSWORD>").getSSOId());
		assertEquals("Consejeria de Sanidad", new EstructuraOrganizativaJex().getNombreConsejeria("15"));
		assertTrue(new AutenticacionJexProxy().autenticaConDominio("usuario.firma", "firma2024", "CALTETO").getSSOId().length() > 0);
	}
}
