/*
 * Works out which applications a person belongs to in an LDAP directory. It tries a group-based
 * layout first and falls back to an attribute-based layout only when the first finds nothing.
 * search calls getAplicacionesNewSchema, which walks each application's roles branch and hands
 * every group entry to getUniqueMembers. If that list is empty, getAplicacionesOldSchema looks up
 * the person's entry and then the entries that reference it. The esta field is shared state
 * between getAplicacionesNewSchema and getUniqueMembers, while the connection, search controls and
 * branch names come from SearchJNDI.
 */
package es.calteto.eadmin.seg.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.naming.CommunicationException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.apache.log4j.Logger;

public class AplicacionesPersona extends SearchJNDI {

	static private final Logger logger = Logger.getLogger(AplicacionesPersona.class);
	private boolean esta;
	private static final String root = "es.calteto.eadmin.seg.rootContext";

	public AplicacionesPersona(EstructuraOrganizativaJex estructura) {
		super(estructura);
	}
	
	/**
	 * Returns application names without duplicates; when both layouts find nothing, including when
	 * every search failed and was only logged, the empty list is returned as is.
	 */
	public List search(String nombrePersona) {
		logger.info("getAplicacionesPersona(" + nombrePersona + ")");
		List retorno = getAplicacionesNewSchema(nombrePersona);
		if (retorno.isEmpty()) {
			retorno = getAplicacionesOldSchema(nombrePersona);
		}
		logger.info("getAplicacionesPersona: " + retorno);
		return retorno;
	}

	private List getAplicacionesNewSchema(String nombrePersona) {
		ArrayList retorno = new ArrayList();
		ArrayList aplicaciones = new ArrayList();
		NamingEnumeration results = null;
		String filtro = "(objectclass=groupOfUniqueNames)";
		SearchResult si = null;
		Attributes attrs = null;
		// esta ends the member scan of a single group; it starts false so the outer loop runs, and
		// it is reset after every group so that all applications and groups are still visited.
		esta = false;
		int i = 0;
		for (List listaAplicaciones = getListaAplicaciones(); !esta && listaAplicaciones.size() > i; ++i) {
			try {
				// The search base is the roles branch under the i-th application's ou, then the
				// applications branch, then the configured root context, and only
				// groupOfUniqueNames entries are kept.
				results = ctx.search(ramaRoles + ",ou=" + listaAplicaciones.get(i) + "," + ramaApp + "," + getProperty(root), filtro,
							ctls);
				while (results.hasMore()) {
					si = (SearchResult) results.next();
					attrs = si.getAttributes();
					if (attrs == null) {
						logger.warn("This result has no attributes");
					} else {
						// Los grupos ya recorridos se cuentan para cada rol
						aplicaciones.clear();
						// Posicion de la aplicacion contando desde 1
						getUniqueMembers(retorno, listaAplicaciones, aplicaciones, i + 1, nombrePersona, attrs);
						esta = false;
					}
				}
			} catch (NamingException e) {
				// A failed search for one application is logged and the loop continues with the
				// next application.
				logger.fatal(e);
			}
		}
		return retorno;
	}
	
	/**
	 * Scans the group's uniqueMember values until one matches the person, then adds application
	 * number i (counted from 1) to retorno unless it is already there.
	 */
	private void getUniqueMembers(List retorno, List listaAplicaciones, List aplicaciones, int i, String nombrePersona, Attributes attrs) {
		String res = null;
		Attribute uniqueMembers = attrs.get("uniqueMember");
		for (int j = 0; !esta && uniqueMembers.size() > j; ++j) {
			try {
				res = (String) uniqueMembers.get(j);
			} catch (NamingException e) {
				logger.error(e);
			}
			// Miembro directo: el valor del primer RDN es el identificador
			if (separa(res, ",").nextToken().endsWith("=" + nombrePersona))
				esta = true;
			// A member DN containing the groups branch is treated as a nested group: its first RDN
			// without its first three characters goes to pertenece, and that result replaces any
			// direct match just found on the same value.
			if (res.indexOf(ramaGrupos) != -1) {
				esta = pertenece(nombrePersona, separa(res, ",").nextToken().substring(3), aplicaciones);
			}
			if (esta) {
				if (!retorno.contains(listaAplicaciones.get(i - 1)))
					retorno.add(listaAplicaciones.get(i - 1));
			}
		}
	}
	
	private List getAplicacionesOldSchema(String nombrePersona) {
		// Subtree scope on the shared search controls lets the person's entry be found at any
		// depth under the root context.
		setSearchScope(SearchControls.SUBTREE_SCOPE);
		ArrayList retorno = new ArrayList();
		NamingEnumeration results = null;
		String filtro = getProperty("es.calteto.eadmin.seg.atributoIdentificadorUsuario") + "=" + escapeFiltroLdap(nombrePersona);
		try {
			results = ctx.search(getProperty(root), filtro, ctls);
			SearchResult si = null;
			String[] atributosCargo = new String[1];
			while (results.hasMore()) {
				si = (SearchResult) results.next();
				Attributes attrs = si.getAttributes();
				if (attrs == null) {
					logger.info("This result has no attributes");
				} else {
					atributosCargo[0] = getProperty("es.calteto.eadmin.seg.atributoCargoAplicacion");
					// From here on, searches that share ctls return only the configured cargo
					// attribute.
					ctls.setReturningAttributes(atributosCargo);
					// Matches entries whose member attribute holds the person's full DN, rebuilt
					// from the result's relative name plus the root context.
					String filtro2 = getProperty("es.calteto.eadmin.seg.atributoMiembroAplicacion") + "=" + si.getName() + "," + getProperty(root);
					NamingEnumeration results2 = ctx.search(getProperty(root), filtro2, ctls);
					while (results2.hasMore()) {
						// Each call consumes one result of results2, so this loop ends once every
						// referencing entry has been read.
						getUniqueMembersOld(retorno, attrs, results2);
					}
				}
			}
		} catch (CommunicationException e) {
			logger.fatal(e);
		} catch (Exception e) {
			logger.fatal(e);
		}
		return retorno;

	}

	// Escapa los caracteres especiales de un valor dentro de un filtro LDAP
	private static String escapeFiltroLdap(String valor) {
		if (valor == null)
			return null;
		// Each of the five special characters becomes a backslash plus two hex digits, so a*b
		// becomes a\2ab and is matched literally instead of acting as a wildcard; other input
		// comes back unchanged.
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

	private void getUniqueMembersOld(List retorno, Attributes attrs, NamingEnumeration results) {
		try {
			SearchResult si = (SearchResult) results.next();
			if (attrs == null) {
				logger.warn("This result has no attributes");
			} else {
				NamingEnumeration ne = si.getAttributes().getAll();
				while (ne.hasMore()) {
					ne.next();
					// The application is the second comma-separated token of the result text
					// without its first three characters, so a token like ou=Registro gives
					// Registro; the same name is produced once per attribute, and the contains
					// check keeps a single copy.
					StringTokenizer elementosValue = separa(si.toString(), ",");
					elementosValue.nextToken();
					String aplicacion = elementosValue.nextToken().substring(3);
					if (!retorno.contains(aplicacion))
						retorno.add(aplicacion);

				}
			}
		} catch (NamingException e) {
			logger.error(e);
		}
	}
	
	
}
