package es.calteto.eadmin.seg.ejemplo;

import es.calteto.eadmin.seg.backend.AutenticacionJexProxy;
import es.calteto.eadmin.seg.backend.EstructuraOrganizativaJex;
import es.calteto.eadmin.seg.backend.TokenSSO;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Ejemplo de uso de SEG_API: autentica a un usuario contra el directorio y muestra sus datos,
 * consejeria, centro, aplicaciones y cargos; despues inicia y cierra sesion por el servicio web.
 * 
 * Argumentos: usuario contrasena dominio (por defecto, los de usuario.prueba).
 */
public class EjemploSeguridad {

	public static void main(String[] args) throws Exception {
		String usuario = args.length > 0 ? args[0] : "usuario.prueba";
		String contrasena = args.length > 1 ? args[1] : "<PASSWORD>";
		String dominio = args.length > 2 ? args[2] : "CALTETO";

		// Autenticacion LDAP
		AutenticacionJexProxy proxy = new AutenticacionJexProxy();
		System.out.println("Token LDAP: " + proxy.autentica(usuario, contrasena).getSSOId());

		// Estructura organizativa
		EstructuraOrganizativaJex est = new EstructuraOrganizativaJex();
		est.inicializarContexto();
		HashMap datos = est.getDatosPersona(usuario);
		System.out.println("Nombre: " + datos.get("cn") + ", correo: " + datos.get("mail"));
		Map organizacion = (Map) est.getCodigosConsejeriasCentros(usuario).get(0);
		String consejeria = (String) organizacion.get("CodigoConsejeria");
		String centro = (String) organizacion.get("CodigoCentro");
		System.out.println("Consejeria: " + consejeria + " - " + est.getNombreConsejeria(consejeria));
		System.out.println("Centro: " + centro + " - " + est.getNombreCentro(consejeria, centro));
		for (Iterator it = est.getAplicacionesPersona(usuario).iterator(); it.hasNext();) {
			String aplicacion = (String) it.next();
			System.out.println("Aplicacion: " + aplicacion + ", cargos: " + est.getCargosUsuario(usuario, aplicacion));
		}
		est.cerrarContexto();

		// Autenticacion por el servicio web
		TokenSSO token = proxy.autenticaConDominio(usuario, contrasena, dominio);
		System.out.println("Token del servicio web: " + token.getSSOId() + ", valido: " + proxy.isValidToken(token));
		proxy.logoff(token);
		System.out.println("Tras logoff, valido: " + proxy.isValidToken(token));
	}
}
