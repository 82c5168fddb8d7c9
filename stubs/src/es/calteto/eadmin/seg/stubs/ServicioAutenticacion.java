/*
 * SUSTITUTO DEL SERVICIO WEB DE AUTENTICACION (stubs/): no forma parte de SEG_API. Es la clase que
 * autenticacion.wsdd despliega como servicio AutenticacionJex en ServidorAutenticacion. Comprueba
 * usuario, contrasena y dominio contra usuarios-ws.properties, entrega tokens aleatorios que
 * recuerda hasta el logoff y responde a un error con un fallo AutenticacionException.
 */
package es.calteto.eadmin.seg.stubs;

import es.calteto.eadmin.seg.backend.AutenticacionJex;
import es.calteto.eadmin.seg.backend.TokenSSO;
import es.calteto.eadmin.seg.backend.exception.AutenticacionException;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

public class ServicioAutenticacion implements AutenticacionJex {

	/** Codigo de error: usuario o contrasena incorrectos */
	public static final int ERROR_CREDENCIALES = 1;

	/** Codigo de error: el usuario no pertenece al dominio */
	public static final int ERROR_DOMINIO = 2;

	/** Tokens entregados y no cerrados (Axis crea una instancia por peticion) */
	private static final Set tokens = Collections.synchronizedSet(new HashSet());

	/** Usuarios: usuario = contrasena dominio */
	private static final Properties usuarios = new Properties();

	static {
		try {
			usuarios.load(ServicioAutenticacion.class.getResourceAsStream("/usuarios-ws.properties"));
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public TokenSSO autentica(String user, String password) throws AutenticacionException {
		return autenticaConDominio(user, password, null);
	}

	public TokenSSO autenticaConDominio(String user, String password, String domain) throws AutenticacionException {
		String datos = user == null ? null : usuarios.getProperty(user);
		if (datos == null || !datos.split("\\s+")[0].equals(password))
			throw new AutenticacionException(ERROR_CREDENCIALES);
		if (domain != null && !datos.split("\\s+")[1].equals(domain))
			throw new AutenticacionException(ERROR_DOMINIO);
		String id = UUID.randomUUID().toString();
		tokens.add(id);
		return new TokenSSO(id);
	}

	public boolean isValidToken(TokenSSO token) {
		return token != null && tokens.contains(token.getSSOId());
	}

	public void logoff(TokenSSO token) {
		if (token != null)
			tokens.remove(token.getSSOId());
	}
}
