/*
 * JUnit 3 tests that call EstructuraOrganizativaJex query methods with fixed user names and codes,
 * plus one login through AutenticacionJexProxy. Most tests keep one order: inicializarContexto, a
 * single query, a debug log of the result, cerrarContexto, then assertNotNull. Because the context
 * is closed before the assertion, a null result still closes it, but a query that throws skips
 * cerrarContexto. testCambiarPassword and testAdmiteCitasDepartamento open no context and assert
 * true instead. testautentica passes only when the SSO id returned equals "conectado".
 */
package es.calteto.eadmin.seg.backend.tests;

import es.calteto.eadmin.seg.backend.AutenticacionJexProxy;
import es.calteto.eadmin.seg.backend.EstructuraOrganizativaJex;
import es.calteto.eadmin.seg.backend.exception.AutenticacionException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import junit.framework.TestCase;

import org.apache.log4j.Logger;

/**
 * Test de la clase.
 *
 */
public class JSeguridad extends TestCase {

    /**
     * Logger de la clase.
     */
    private static final Logger logger =
                        Logger.getLogger(JSeguridad.class);

    /**
     * A TestCase instance is created for each test method, so this field is not shared between
     * test methods.
     */
    private final transient EstructuraOrganizativaJex prueba =
        new EstructuraOrganizativaJex();

    /** Usuario. */
    private static final String user = "usuario.prueba";

    /** Pass. */
    private static final String pass = "<PASSWORD>";

    /** Mensaje. */
    private static final String error = "Error en test";

    /**
     * Test para getCodigosConsejeriasCentros.
     */
    public void testGetCodigosConsejeriasCentros() {
        // The context is opened before the query and closed before the assertion, so an assertion
        // failure does not leave it open.
        prueba.inicializarContexto();
        ArrayList consejeriasCentros =
                    prueba.getCodigosConsejeriasCentros(user);
        logger.debug(consejeriasCentros);
        prueba.cerrarContexto();
        // assertNotNull passes for an empty list, so the test checks only that a result came back,
        // not its contents.
        assertNotNull(error, consejeriasCentros);
    }

    /**
     * Test para getNombreConsejeria.
     */
    public void testGetNombreConsejeria() {
        prueba.inicializarContexto();
        // The consejería code is passed as the string "15", not as a number.
        String consejeria = prueba.getNombreConsejeria("15");
        logger.debug(consejeria);
        prueba.cerrarContexto();
        assertNotNull(error, consejeria);
    }

    /**
     * Test para getNombreCentro.
     */
    public void testGetNombreCentro() {
        prueba.inicializarContexto();
        // Both arguments are passed as short code strings, "02" and "QS".
        String unidad = prueba.getNombreCentro("02", "QS");
        logger.debug(unidad);
        prueba.cerrarContexto();
        assertNotNull(error, unidad);
    }

    /**
     * Test para getUidsPersonasCentro.
     */
    public void testGetUidsPersonasCentro() {
        prueba.inicializarContexto();
        ArrayList users = prueba.getUidsPersonasCentro("02", "SIC");
        logger.debug(users);
        prueba.cerrarContexto();
        assertNotNull(error, users);
    }

    /**
     * Test para getAplicacionesPersona.
     */
    public void testGetAplicacionesPersona() {
        prueba.inicializarContexto();
        List aplicaciones = prueba.getAplicacionesPersona(user);
        logger.debug(aplicaciones);
        prueba.cerrarContexto();
        assertNotNull(error, aplicaciones);
    }

    /**
     * Test para getDatosPersona.
     */
    public void testGetDatosPersona() {
        prueba.inicializarContexto();
        HashMap datos = prueba.getDatosPersona(user);
        logger.debug(datos);
        prueba.cerrarContexto();
        assertNotNull(error, datos);
    }

    /**
     * Test para getDatosPersonaUidNumber.
     */
    public void testGetDatosPersonaUidNumber() {
        prueba.inicializarContexto();
        // The uid number is passed as the string "200068".
        HashMap datos = prueba.getDatosPersonaUidNumber("200068");
        logger.debug(datos);
        prueba.cerrarContexto();
        assertNotNull(error, datos);
    }

    /**
     * Test para cambiarPassword.
     */
    public void testCambiarPassword() {
        // The same value is sent as both the old and the new password, and with no context opened
        // the test expects true for that change.
        boolean cambio = prueba.cambiarPassword(user, pass, pass);
        assertTrue(error, cambio);
    }

    /**
     * Test para getUidsPersonasConsejeria.
     */
    public void testGetUidsPersonasConsejeria() {
        prueba.inicializarContexto();
        ArrayList users = prueba.getUidsPersonasConsejeria("02");
        logger.debug(users);
        prueba.cerrarContexto();
        assertNotNull(error, users);
    }

    /**
     * Test para getCodCentrosConsejeria.
     */
    public void testGetCodCentrosConsejeria() {
        prueba.inicializarContexto();
        ArrayList centros = prueba.getCodCentrosConsejeria("10");
        logger.debug(centros);
        prueba.cerrarContexto();
        assertNotNull(error, centros);
    }

    /**
     * Test para getCodConsejeriasJunta.
     */
    public void testGetCodConsejeriasJunta() {
        prueba.inicializarContexto();
        ArrayList consejerias = prueba.getCodConsejeriasJunta();
        logger.debug(consejerias);
        prueba.cerrarContexto();
        assertNotNull(error, consejerias);
    }

    /**
     * Test para getCargoUsuario().
     */
    public void testGetCargoUsuario() {
        prueba.inicializarContexto();
        String aplicacion = "atiEnde";
        // The cargo is looked up for the user within the application "atiEnde", so the result
        // depends on that pair.
        String cargo = prueba.getCargoUsuario(user, aplicacion);
        logger.debug(cargo);
        prueba.cerrarContexto();
        assertNotNull(error, cargo);
    }

    /**
     * Test para getCargosUsuario().
     */
    public void testGetCargosUsuario() {
        prueba.inicializarContexto();
        String aplicacion = "portafirmas";
        // This test uses its own user, "usuario.firma", and the application "portafirmas" instead
        // of the shared user.
        ArrayList cargosUsuario = prueba.getCargosUsuario("usuario.firma", aplicacion);
        logger.debug(cargosUsuario);
        prueba.cerrarContexto();
        assertNotNull(error, cargosUsuario);
    }

    /**
     * Test para getDepartamentosSubordinados().
     */
    public void testGetDepartamentosSubordinados() {
        prueba.inicializarContexto();
        ArrayList departamentos =
                    prueba.getDepartamentosSubordinados("usuario.prueba");
        logger.debug(departamentos);
        prueba.cerrarContexto();
        assertNotNull(error, departamentos);
    }

    /**
     * Test para admiteCitasDepartamento().
     */
    public void testAdmiteCitasDepartamento() {
        // No context is opened, and the test expects true for the department code "SIA".
        boolean admiteCitas = prueba.admiteCitasDepartamento("SIA");
        assertTrue(error, admiteCitas);
    }

    /**
     * Test para getCodigoCanalPorDefecto().
     */
    public void testGetCodigoCanalPorDefecto() {
        prueba.inicializarContexto();
        // The default channel code is queried for "usuario.canal" rather than the shared user.
        String canal = prueba.getCodigoCanalPorDefecto("usuario.canal");
        logger.debug(canal);
        prueba.cerrarContexto();
        assertNotNull(error, canal);
    }

    /**
     * Test para getListaCanales().
     */
    public void testGetListaCanales() {
        prueba.inicializarContexto();
        HashMap listaCanales = prueba.getListaCanales();
        logger.debug(listaCanales);
        prueba.cerrarContexto();
        assertNotNull(error, listaCanales);
    }

    /**
     * Test para getCanalUsuario().
     */
    public void testGetCanalUsuario() {
        prueba.inicializarContexto();
        String canal = prueba.getCanalUsuario("usuario.canal");
        logger.debug(canal);
        prueba.cerrarContexto();
        assertNotNull(error, canal);
    }

    /**
     * Test para getDatosOrganizacion().
     */
    public void testGetDatosOrganizacion() {
        prueba.inicializarContexto();
        HashMap organizacion = prueba.getDatosOrganizacion("SIA");
        logger.debug(organizacion);
        prueba.cerrarContexto();
        assertNotNull(error, organizacion);
    }

    /**
     * Test para getProcedimientosPersona().
     */
    public void testGetProcedimientosPersona() {
        prueba.inicializarContexto();
        List procedimientos = prueba.getProcedimientosPersona(user);
        logger.debug(procedimientos);
        prueba.cerrarContexto();
        assertNotNull(error, procedimientos);
    }

    /**
     * Test para getDatosProcedimiento().
     */
    public void testGetDatosProcedimiento() {
        prueba.inicializarContexto();
        HashMap procedimiento = prueba.getDatosProcedimiento("COD2");
        logger.debug(procedimiento);
        prueba.cerrarContexto();
        assertNotNull(error, procedimiento);
    }

    /**
     * Test para getMiembrosProcedimiento().
     */
    public void testGetMiembrosProcedimiento() {
        prueba.inicializarContexto();
        List miembros = prueba.getMiembrosProcedimiento("COD2");
        logger.debug(miembros);
        prueba.cerrarContexto();
        assertNotNull(error, miembros);
    }

    /**
     * Test para getInfoPersonasCC().
     */
    public void testGetInfoPersonasCC() {
        prueba.inicializarContexto();
        // Only the first filter is given as "02", and the remaining seven arguments are null.
        List miembros = prueba.getInfoPersonasCC("02", null, null, null,
                null, null, null, null);
        logger.debug(miembros);
        prueba.cerrarContexto();
        assertNotNull(error, miembros);
    }

    /**
     * Test para autentica().
     */
    public void testautentica() {

        // sso stays null if either exception is caught, and the assertion then fails because null
        // differs from "conectado".
        String sso = null;

        String esperado = "conectado";


        try {

            AutenticacionJexProxy ub = new AutenticacionJexProxy();
            // getSSOId is read straight from the result of autentica, so the test passes only if
            // that id is exactly the string "conectado".
            sso = ub.autentica(user, pass).getSSOId();

         } catch (AutenticacionException ae) {

             // The exception is logged at fatal level and not rethrown, so the failure shows up at
             // the assertion below.
             logger.fatal(ae);

        } catch (RemoteException re) {

             logger.fatal(re);

        }

        // assertEquals takes (message, expected, actual), so sso sits in the expected slot; the
        // check is the same equality either way, and only the failure text lists the two values
        // the other way round.
        assertEquals(error, sso, esperado);

    }

}
