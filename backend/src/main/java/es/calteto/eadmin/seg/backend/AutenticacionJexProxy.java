/*
 * Implements AutenticacionJex partly on its own and partly by delegation. The constructor loads
 * configuration, optionally points the JVM trust store at configured files, initialises
 * CertManager and obtains a SOAP stub through AutenticacionJexServiceLocator. autentica checks
 * credentials directly against LDAP. autenticaConDominio, logoff and isValidToken forward to the
 * stub, creating it again if it is missing. Every call on an instance shares the bundle, stub,
 * endpoint and directory context fields.
 */
package es.calteto.eadmin.seg.backend;

import es.calteto.eadmin.seg.backend.cifrado.CargarPropiedades;
import es.calteto.eadmin.seg.backend.exception.AutenticacionException;
import es.calteto.eadmin.seg.backend.internal.CertManager;
import es.calteto.eadmin.seg.backend.utils.Public;

import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.Properties;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.apache.log4j.Logger;

public class AutenticacionJexProxy implements AutenticacionJex {

	public AutenticacionJexProxy() {
		loadProperties();
		// When cacertsJVMlocal is no, the trust store file is picked by OS name (Windows or not)
		// and, with its password, set as JVM-wide system properties that every later SSL
		// connection in the process uses.
		if ("no".equals(bundle.getString("es.calteto.eadmin.seg.cacertsJVMlocal"))) {
			// Si utilizamos varios almacenadores de certificados, definimos una propiedad por cada uno de ellos y su respectiva contraseña
			if (System.getProperty("os.name").indexOf("Windows", 0) == -1) {
				System.setProperty("javax.net.ssl.trustStore", bundle.getString("es.calteto.eadmin.seg.trustStoreJexLinux"));
			} else {
				System.setProperty("javax.net.ssl.trustStore", bundle.getString("es.calteto.eadmin.seg.trustStoreJexWin"));
			}
			log.info("trustStore : " + System.getProperty("javax.net.ssl.trustStore"));
			System.setProperty("javax.net.ssl.trustStorePassword", bundle.getString("es.calteto.eadmin.seg.trustStoreJexPassword"));
		}
		CertManager.getInstance().init();
		_initAutenticacionJexProxy();
	}

	private void _initAutenticacionJexProxy() {
		try {
			autenticacionJex = (new AutenticacionJexServiceLocator()).getAutenticacionJex();
			if (autenticacionJex != null) {
				// The first successful build stores the stub's default address in _endpoint, and
				// every later rebuild pushes that same address onto the new stub.
				if (_endpoint != null)
					((javax.xml.rpc.Stub) autenticacionJex)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
				else
					_endpoint = (String) ((javax.xml.rpc.Stub) autenticacionJex)._getProperty("javax.xml.rpc.service.endpoint.address");
			}

		} catch (javax.xml.rpc.ServiceException serviceException) {
			log.fatal(serviceException);
		}
	}

	private void loadProperties() {
		try {
			// Reloaded on each autentica call; if loading throws, bundle keeps its previous value.
			bundle = CargarPropiedades.getInstance(Public.recurso);
			if (bundle == null)
				log.fatal(Public.recurso + " no encontrado");
			else
				log.info("Se ha cargado el archivo de configuracion: " + Public.recurso);
		} catch (Exception e) {
			log.fatal(e);
		}
	}

	public AutenticacionJex getAutenticacionJex() {
		if (autenticacionJex == null)
			_initAutenticacionJexProxy();
		return autenticacionJex;
	}

	/**
	 * Binds with the service account and looks for exactly one entry whose uid equals the escaped
	 * username. It then opens a second connection as that entry with the given password. ssoId is
	 * set from the configured tokenId only if that bind succeeds; every other outcome ends in
	 * AutenticacionException.
	 */
	public es.calteto.eadmin.seg.backend.TokenSSO autentica(java.lang.String username, java.lang.String password)
			throws java.rmi.RemoteException, es.calteto.eadmin.seg.backend.exception.AutenticacionException {
		String ssoId = null;
		log.info("autentica(" + username + "...)");
		loadProperties();

		String PROVIDER_URL = null;
		Properties connectionProps = new Properties();
		try {
			connectionProps.put("java.naming.security.principal", bundle.getString("es.calteto.eadmin.seg.rootdn"));
			connectionProps.put("java.naming.security.credentials", bundle.getString("es.calteto.eadmin.seg.rootpass"));
		} catch (MissingResourceException ex1) {
			log.warn("No se encuentra rootdn o rootpass");
			// Clearing also drops a principal already put, so the search connection opens with
			// neither principal nor credentials.
			connectionProps.clear();
		} catch (NullPointerException ex1b) {
			log.warn("No se encuentra rootdn o rootpass");
		}
		connectionProps.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		// Provider específico de LDAP 
		if (bundle.getString("es.calteto.eadmin.seg.ldapssl").equals("yes"))
			// con SSL
			connectionProps.put(Context.PROVIDER_URL, "ldaps://" + bundle.getString("es.calteto.eadmin.seg.ldapServerName") + "/");
		else
			// sin SSL
			connectionProps.put(Context.PROVIDER_URL, "ldap://" + bundle.getString("es.calteto.eadmin.seg.ldapServerName") + "/");
		PROVIDER_URL = connectionProps.getProperty(Context.PROVIDER_URL);
		log.info("PROVIDER_URL: " + PROVIDER_URL);
		connectionProps.put(Context.SECURITY_AUTHENTICATION, "simple");
		// Turns on the JNDI LDAP provider's connection pooling for the service-account connection.
		connectionProps.put("com.sun.jndi.ldap.connect.pool", "true");
		String[] attrIDs = { "uid" };
		SearchControls searchCtls = new SearchControls();
		searchCtls.setReturningAttributes(attrIDs);
		searchCtls.setReturningObjFlag(true);
		searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
		String searchFilter = "(uid=" + escapeFiltroLdap(username) + ")";
		log.debug("Filtro: " + searchFilter);
		int tamano = 0;
		try {
			if (ctx != null) {
				// ctx is an instance field, so a context left from an earlier call is closed
				// before it is replaced.
				ctx.close();
			}
			ctx = new InitialDirContext(connectionProps);
			NamingEnumeration resultados = ctx.search(bundle.getString("es.calteto.eadmin.seg.rootContext"), searchFilter, searchCtls);
			SearchResult si = null;
			while (resultados.hasMore()) {
				tamano++;
				si = (SearchResult) resultados.next();
			}
			// Both zero matches and more than one match skip the password check and leave ssoId
			// null.
			if (si == null || tamano > 1) {
				// This result has no attributes
				log.info("This result has no attributes");
			} else if (password != null && password.length() > 0) {
				// Con la contrasena vacia el directorio aceptaria el bind como anonimo
				String dn = si.getName();
				// Necesitamos este contexto para hacer el bindeo y comprobar el password de la persona que se autentica
				String ROOT_CONTEXT = bundle.getString("es.calteto.eadmin.seg.rootContext");
				// getName is relative to the search base, so the full DN appends the root context:
				// uid=u1 with base dc=ex gives uid=u1, dc=ex.
				dn = dn + ", " + ROOT_CONTEXT;
				Hashtable env = new Hashtable();
				env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
				// Provider específico de LDAP 
				if (bundle.getString("es.calteto.eadmin.seg.ldapssl").equals("yes"))
					// con SSL
					env.put(Context.PROVIDER_URL, "ldaps://" + bundle.getString("es.calteto.eadmin.seg.ldapServerName") + "/");
				else
					// sin SSL
					env.put(Context.PROVIDER_URL, "ldap://" + bundle.getString("es.calteto.eadmin.seg.ldapServerName") + "/");
				PROVIDER_URL = connectionProps.getProperty(Context.PROVIDER_URL);
				log.info("PROVIDER_URL: " + PROVIDER_URL);
				env.put(Context.SECURITY_AUTHENTICATION, "simple");
				env.put(Context.SECURITY_PRINCIPAL, dn);
				env.put(Context.SECURITY_CREDENTIALS, password);

				try {
					// Create the initial context
					DirContext contextoUsuario = new InitialDirContext(env);
					// Reaching this line means the directory accepted the user's DN together with
					// the given password.
					log.info(username + " autenticado");
					ssoId = bundle.getString("es.calteto.eadmin.seg.tokenId");
					contextoUsuario.close();
				} catch (NamingException e1) {
					// A rejected password is only logged, and it still ends in the
					// AutenticacionException below because ssoId stays null.
					log.fatal(e1);
				}
			}
			ctx.close();
		} catch (CommunicationException e) {
			log.fatal(e);
		} catch (Exception e) {
			log.fatal(e);
		}
		TokenSSO token = new TokenSSO();
		token.setSSOId(ssoId);
		// Every failure, including LDAP errors caught above, reaches the caller only as this
		// exception.
		if (ssoId == null)
			throw new AutenticacionException();
		log.debug("Token: " + token);
		return token;
	}

	// Escapa los caracteres especiales de un valor dentro de un filtro LDAP
	private static String escapeFiltroLdap(String valor) {
		if (valor == null)
			return null;
		// Same escaping as in AplicacionesPersona; a username such as a)(uid=* becomes
		// a\29\28uid=\2a, so it cannot close or widen the uid filter.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < valor.length(); i++) {
			char c = valor.charAt(i);
			switch (c) {
			case '\\':
				sb.append("\\5c");
				break;
			case '*':
				sb.append("\\2a");
				break;
			case '(':
				sb.append("\\28");
				break;
			case ')':
				sb.append("\\29");
				break;
			case '\0':
				sb.append("\\00");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public es.calteto.eadmin.seg.backend.TokenSSO autenticaConDominio(java.lang.String username, java.lang.String password, java.lang.String domain)
			throws java.rmi.RemoteException, es.calteto.eadmin.seg.backend.exception.AutenticacionException {
		// Builds the stub lazily when neither the constructor nor an earlier call obtained one.
		if (autenticacionJex == null)
			_initAutenticacionJexProxy();
		return autenticacionJex.autenticaConDominio(username, password, domain);
	}

	public void logoff(es.calteto.eadmin.seg.backend.TokenSSO token) throws java.rmi.RemoteException, es.calteto.eadmin.seg.backend.exception.AutenticacionException {
		if (autenticacionJex == null)
			_initAutenticacionJexProxy();
		autenticacionJex.logoff(token);
	}

	public boolean isValidToken(es.calteto.eadmin.seg.backend.TokenSSO token) throws java.rmi.RemoteException,
			es.calteto.eadmin.seg.backend.exception.AutenticacionException {
		if (autenticacionJex == null)
			_initAutenticacionJexProxy();
		return autenticacionJex.isValidToken(token);
	}

	public static final String FICHERO_CONFIGURACION = Public.recurso;
	/**
	 * Endpoint address kept across stub rebuilds; it stays null until the first stub reports its
	 * default address.
	 */
	private transient String _endpoint = null;
	private static final Logger log = Logger.getLogger(AutenticacionJexProxy.class);
	// Archivo de configuración
	private transient CargarPropiedades bundle;
	/**
	 * Remote stub used by the delegating methods; it stays null while the locator fails.
	 */
	private transient AutenticacionJex autenticacionJex = null;
	// Contexto de la conexion
	private transient DirContext ctx;

}
