/*
 * Checks each EstructuraOrganizativaJex query against the directory started in setUp, whose
 * entries fix the expected codes, names and members. Results are compared as HashSets where the
 * test ignores order, and as lists where order is checked. Lookups that miss are expected to
 * return empty maps, lists or strings. Several cases pass filter metacharacters or partial
 * identifiers, which must match nothing. testCambiarPassword restores the password it changes, so
 * the directory ends as it started.
 */
package es.calteto.eadmin.seg.backend;

import es.calteto.eadmin.seg.stubs.ServidorDirectorio;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import junit.framework.TestCase;

/**
 * Consultas de EstructuraOrganizativaJex contra el sustituto del directorio (stubs/directorio.ldif).
 */
public class EstructuraOrganizativaJexTest extends TestCase {

	/**
	 * A fresh instance for each test, created after the directory server is running.
	 */
	private EstructuraOrganizativaJex est;

	protected void setUp() throws Exception {
		ServidorDirectorio.arrancar();
		est = new EstructuraOrganizativaJex();
	}

	/**
	 * Turns an array into a HashSet so that list results can be compared regardless of order.
	 */
	private static HashSet conjunto(Object[] valores) {
		return new HashSet(Arrays.asList(valores));
	}

	/**
	 * Reads "uid" from one element of a getInfoPersonasCC result; each element is a map.
	 */
	private static Object uid(Object persona) {
		return ((Map) persona).get("uid");
	}

	/**
	 * Attributes are keyed by attribute name, e.g. uidNumber 200068 and CodDepartamento SIA for
	 * usuario.prueba. A "*" in the uid matches nobody.
	 */
	public void testGetDatosPersona() {
		HashMap datos = est.getDatosPersona("usuario.prueba");
		assertEquals("200068", datos.get("uidNumber"));
		assertEquals("SIA", datos.get("CodDepartamento"));
		assertTrue(est.getDatosPersona("nadie").isEmpty());
		// Los caracteres especiales del filtro se buscan tal cual
		assertTrue(est.getDatosPersona("usuario.*").isEmpty());
	}

	/**
	 * Reverse lookup: the same uidNumber 200068 leads back to usuario.prueba.
	 */
	public void testGetDatosPersonaUidNumber() {
		assertEquals("usuario.prueba", est.getDatosPersonaUidNumber("200068").get("uid"));
		assertTrue(est.getDatosPersonaUidNumber("999999").isEmpty());
	}

	/**
	 * usuario.antiguo belongs to exactly one organization, consejeria 10 and centro SGE. An
	 * unknown uid and a wildcard uid both give an empty list.
	 */
	public void testGetCodigosConsejeriasCentros() {
		List organizaciones = est.getCodigosConsejeriasCentros("usuario.antiguo");
		assertEquals(1, organizaciones.size());
		assertEquals("10", ((Map) organizaciones.get(0)).get("CodigoConsejeria"));
		assertEquals("SGE", ((Map) organizaciones.get(0)).get("CodigoCentro"));
		assertTrue(est.getCodigosConsejeriasCentros("nadie").isEmpty());
		assertTrue(est.getCodigosConsejeriasCentros("usuario.*").isEmpty());
	}

	/**
	 * A consejeria that does not exist yields an empty string.
	 */
	public void testGetNombreConsejeria() {
		assertEquals("Consejeria de Sanidad", est.getNombreConsejeria("15"));
		assertEquals("", est.getNombreConsejeria("99"));
	}

	/**
	 * Compared as a set, so only the membership of 02, 10 and 15 is checked.
	 */
	public void testGetCodConsejeriasJunta() {
		assertEquals(conjunto(new String[] { "02", "10", "15" }), new HashSet(est.getCodConsejeriasJunta()));
	}

	public void testGetCodCentrosConsejeria() {
		assertEquals(conjunto(new String[] { "SGE", "DGP" }), new HashSet(est.getCodCentrosConsejeria("10")));
		assertTrue(est.getCodCentrosConsejeria("99").isEmpty());
	}

	/**
	 * A centro name is looked up within its consejeria: QS gives a name under 02 but an empty
	 * string under 10.
	 */
	public void testGetNombreCentro() {
		assertEquals("Servicio de Quejas y Sugerencias", est.getNombreCentro("02", "QS"));
		assertEquals("", est.getNombreCentro("10", "QS"));
	}

	/**
	 * Consejeria 02 lists three people, while centro SIC alone has two of them.
	 */
	public void testGetUidsPersonasConsejeria() {
		assertEquals(conjunto(new String[] { "usuario.prueba", "usuario.firma", "usuario.canal" }), new HashSet(est.getUidsPersonasConsejeria("02")));
		assertTrue(est.getUidsPersonasConsejeria("99").isEmpty());
	}

	public void testGetUidsPersonasCentro() {
		assertEquals(conjunto(new String[] { "usuario.firma", "usuario.canal" }), new HashSet(est.getUidsPersonasCentro("02", "SIC")));
		assertTrue(est.getUidsPersonasCentro("02", "NADA").isEmpty());
	}

	/**
	 * A null argument leaves that field unfiltered. Each single filter below picks out one person,
	 * and all filters together still give exactly usuario.canal, so the filters are combined.
	 * Consejeria 10 with centro SIC matches nobody.
	 */
	public void testGetInfoPersonasCC() {
		List porCentro = est.getInfoPersonasCC("02", "SIC", null, null, null, null, null, null);
		assertEquals(2, porCentro.size());
		assertEquals("usuario.firma", uid(est.getInfoPersonasCC("02", null, "Usuaria", null, null, null, null, null).get(0)));
		assertEquals("usuario.canal", uid(est.getInfoPersonasCC("02", null, null, "Canal", null, null, null, null).get(0)));
		assertEquals("usuario.prueba", uid(est.getInfoPersonasCC("02", null, null, null, "usuario.prueba", null, null, null).get(0)));
		assertEquals("usuario.firma", uid(est.getInfoPersonasCC("02", null, null, null, null, "924000002", null, null).get(0)));
		assertEquals("usuario.canal", uid(est.getInfoPersonasCC("02", null, null, null, null, null, "00000003A", null).get(0)));
		List todos = est.getInfoPersonasCC("02", "SIC", "Usuario", "Canal", "usuario.canal", "924000003", "00000003A", "usuario.canal@calteto.es");
		assertEquals(1, todos.size());
		assertEquals("usuario.canal", uid(todos.get(0)));
		assertTrue(est.getInfoPersonasCC("10", "SIC", null, null, null, null, null, null).isEmpty());
	}

	/**
	 * Compared as a list, so the order SIA1 then SIA11 is part of the check. A person with no
	 * subordinate departments gets an empty list.
	 */
	public void testGetDepartamentosSubordinados() {
		assertEquals(Arrays.asList(new String[] { "SIA1", "SIA11" }), est.getDepartamentosSubordinados("usuario.prueba"));
		assertTrue(est.getDepartamentosSubordinados("usuario.firma").isEmpty());
	}

	/**
	 * Returns false both for a department that does not admit appointments (QS) and for one that
	 * does not exist.
	 */
	public void testAdmiteCitasDepartamento() {
		assertTrue(est.admiteCitasDepartamento("SIA"));
		assertFalse(est.admiteCitasDepartamento("QS"));
		assertFalse(est.admiteCitasDepartamento("NADA"));
	}

	/**
	 * Description of an organization by code; "SI*" must not match SIA.
	 */
	public void testGetDatosOrganizacion() {
		assertEquals("Servicio de Informacion Administrativa", est.getDatosOrganizacion("SIA").get("description"));
		assertTrue(est.getDatosOrganizacion("NADA").isEmpty());
		assertTrue(est.getDatosOrganizacion("SI*").isEmpty());
	}

	/**
	 * Map from channel code to description; the directory holds two channels.
	 */
	public void testGetListaCanales() {
		HashMap canales = est.getListaCanales();
		assertEquals(2, canales.size());
		assertEquals("Atencion telefonica", canales.get("telefonico"));
	}

	/**
	 * A person with no channel, and a uid that is only part of a member's uid, both get an empty
	 * string.
	 */
	public void testGetCanalUsuario() {
		assertEquals("telefonico", est.getCanalUsuario("usuario.canal"));
		assertEquals("presencial", est.getCodigoCanalPorDefecto("usuario.firma"));
		assertEquals("", est.getCanalUsuario("usuario.prueba"));
		// Un identificador que es parte del de otro miembro no es miembro
		assertEquals("", est.getCanalUsuario("usuario"));
	}

	/**
	 * An unknown procedure code gives an empty map.
	 */
	public void testGetDatosProcedimiento() {
		assertEquals("Solicitud de cita previa", est.getDatosProcedimiento("COD2").get("description"));
		assertTrue(est.getDatosProcedimiento("COD9").isEmpty());
	}

	/**
	 * Members are full DNs and may be a person or a group.
	 */
	public void testGetMiembrosProcedimiento() {
		assertEquals(conjunto(new String[] { "uid=usuario.firma,ou=personas,ou=02,dc=calteto,dc=es", "cn=revisores,ou=grupos,dc=calteto,dc=es" }),
				new HashSet(est.getMiembrosProcedimiento("COD2")));
		assertTrue(est.getMiembrosProcedimiento("COD9").isEmpty());
	}

	/**
	 * Results are compared as lists, so COD2 must come before COD3. A person in no procedure, and
	 * a partial uid, both give an empty list.
	 */
	public void testGetProcedimientosPersona() {
		// usuario.firma es miembro directo; usuario.prueba, a traves de revisores y equipoSIA (COD2)
		// y de coordinacion, que contiene a revisores (COD3)
		assertEquals(Arrays.asList(new String[] { "COD2" }), est.getProcedimientosPersona("usuario.firma"));
		assertEquals(Arrays.asList(new String[] { "COD2", "COD3" }), est.getProcedimientosPersona("usuario.prueba"));
		assertTrue(est.getProcedimientosPersona("usuario.antiguo").isEmpty());
		assertTrue(est.getProcedimientosPersona("usuario").isEmpty());
	}

	/**
	 * Applications are found under both schemas. An unknown uid and a partial uid give an empty
	 * list.
	 */
	public void testGetAplicacionesPersona() {
		assertEquals(Arrays.asList(new String[] { "portafirmas" }), est.getAplicacionesPersona("usuario.prueba"));
		// usuario.antiguo solo tiene aplicaciones con el esquema antiguo
		assertEquals(Arrays.asList(new String[] { "atiEnde" }), est.getAplicacionesPersona("usuario.antiguo"));
		assertTrue(est.getAplicacionesPersona("nadie").isEmpty());
		assertTrue(est.getAplicacionesPersona("usuario").isEmpty());
	}

	/**
	 * Cargos depend on the application: usuario.prueba is revisor in portafirmas and tramitador in
	 * atiEnde. A person with no cargo in an application gets an empty list.
	 */
	public void testGetCargosUsuario() {
		assertEquals(Arrays.asList(new String[] { "firmante" }), est.getCargosUsuario("usuario.firma", "portafirmas"));
		assertEquals(Arrays.asList(new String[] { "revisor" }), est.getCargosUsuario("usuario.prueba", "portafirmas"));
		assertEquals(Arrays.asList(new String[] { "tramitador" }), est.getCargosUsuario("usuario.prueba", "atiEnde"));
		assertTrue(est.getCargosUsuario("usuario.canal", "portafirmas").isEmpty());
	}

	/**
	 * A single cargo as a string, or an empty string when the person has none in that application.
	 */
	public void testGetCargoUsuario() {
		assertEquals("tramitador", est.getCargoUsuario("usuario.antiguo", "atiEnde"));
		assertEquals("", est.getCargoUsuario("usuario.firma", "atiEnde"));
	}

	/**
	 * A wrong current password returns false. The correct one stores the new password so that it
	 * reads back with the {SSHA} prefix, and LDAP login then accepts it. The last line puts the
	 * old password back, so other tests that log in as usuario.canal keep working.
	 */
	public void testCambiarPassword() throws Exception {
		assertFalse(est.cambiarPassword("usuario.canal", "mala", "nueva2025"));
		assertTrue(est.cambiarPassword("usuario.canal", "canal2024", "nueva2025"));
		assertTrue(new String((byte[]) est.getDatosPersona("usuario.canal").get("userPassword")).startsWith("{SSHA}"));
		assertEquals("conectado", new AutenticacionJexProxy().autentica("usuario.canal", "nueva2025").getSSOId());
		assertTrue(est.cambiarPassword("usuario.canal", "nueva2025", "canal2024"));
	}

	/**
	 * Caller-supplied Properties replace the bundle's bind DN and password. inicializarContexto
	 * returns a non-null context, and queries still answer after cerrarContexto. With a rejected
	 * password the lookup returns an empty string instead of throwing. MiThread is only checked to
	 * open and close its context without throwing.
	 */
	public void testEstructuraConPropiedadesDelLlamante() {
		Properties credenciales = new Properties();
		credenciales.setProperty("es.calteto.eadmin.seg.rootdn", "cn=admin,dc=calteto,dc=es");
		credenciales.setProperty("es.calteto.eadmin.seg.rootpass", "secreto");
		EstructuraOrganizativaJex propia = new EstructuraOrganizativaJex(credenciales);
		assertNotNull(propia.inicializarContexto());
		assertEquals("Consejeria de Educacion", propia.getNombreConsejeria("10"));
		propia.cerrarContexto();
		assertEquals(Arrays.asList(new String[] { "usuario.prueba" }), propia.getUidsPersonasCentro("02", "SIA"));
		// Con credenciales rechazadas no hay contexto y la consulta no encuentra nada
		credenciales.setProperty("es.calteto.eadmin.seg.rootpass", "mala");
		assertEquals("", new EstructuraOrganizativaJex(credenciales).getNombreConsejeria("10"));
		MiThread hilo = new MiThread();
		hilo.inicializarContext();
		hilo.cerrarContexto();
	}
}
