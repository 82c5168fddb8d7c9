package es.calteto.eadmin.seg.backend;

import es.calteto.eadmin.seg.backend.cifrado.CargarPropiedades;
import es.calteto.eadmin.seg.backend.utils.Public;

import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.apache.log4j.Logger;

/**
 * Clase base de conexión con JNDI.
 * 
 * <br> Tiene un contexto de trabajo y unas constantes de grupos, aplicaciones, roles y procedimientos.
 *   
 */
public class SearchJNDI {
	
	/** Componente log de la clase */
	private static final Logger logger = Logger.getLogger(SearchJNDI.class);
	
	/** Mapa de variables de entorno*/
	private transient Properties env;
	
	/** Minicontexto de busqueda */
	protected transient DirContext ctx;
	
	/** Controles de busqueda en el servidor */
	protected transient SearchControls ctls;
	
	/** Contexto inicial de trabajo */
	protected transient EstructuraOrganizativaJex est;
	
	/** Ruta del RDN de la rama de grupos */
	protected transient String ramaGrupos;
	
	/** Ruta del RDN de la rama de roles */
	protected transient String ramaRoles;
	
	/** Ruta del RDN de la rama de aplicaciones */
	protected transient String ramaApp;
	
	/** Ruta del RDN de la rama de procedimientos */
	protected transient String ramaProc;
	protected transient CargarPropiedades bundle = CargarPropiedades.getInstance(Public.recurso);

	/**
	 * Constructor.
	 */
	public SearchJNDI(EstructuraOrganizativaJex est){
		this.est=est;
		
		if ("no".equals(bundle.getString("es.calteto.eadmin.seg.cacertsJVMlocal"))){
				if (System.getProperty("os.name").indexOf("Windows",0)==-1){
						System.setProperty("javax.net.ssl.trustStore",bundle.getString("es.calteto.eadmin.seg.trustStoreJexLinux"));
				}else{
					System.setProperty("javax.net.ssl.trustStore",bundle.getString("es.calteto.eadmin.seg.trustStoreJexWin"));
				}	
				logger.info(
						new StringBuffer().append("trustStore : ").append(System.getProperty("javax.net.ssl.trustStore")).toString());
				System.setProperty("javax.net.ssl.trustStorePassword",bundle.getString("es.calteto.eadmin.seg.trustStoreJexPassword"));
			}
			logger.info(new StringBuffer().append("Ldapname: ").append(bundle.getString("es.calteto.eadmin.seg.ldapServerName")).toString());
			
			inicializar();
			initsearch();
			initProps();
		
		
		
	}
	
	/**
	 * Inicializa el entorno de trabajo
	 */
	private void inicializar(){
		
		//HashMap del entorno
		this.env = new Properties();
		try {
			//SEGURIDAD
			this.env.put(Context.SECURITY_PRINCIPAL, bundle.getString("es.calteto.eadmin.seg.rootdn"));
			this.env.put(Context.SECURITY_CREDENTIALS, bundle.getString("es.calteto.eadmin.seg.rootpass"));
		} catch (NullPointerException e) {
			logger.warn("No se han encontrado rootdn o rootPass");
		} catch (MissingResourceException e){
			logger.warn("No se han encontrado rootdn o rootPass");
			this.env.clear();
		}
		
		
		this.env.put(Context.INITIAL_CONTEXT_FACTORY,
				"com.sun.jndi.ldap.LdapCtxFactory");
		
		if(bundle.getString("es.calteto.eadmin.seg.ldapssl").equals("yes")) {
			this.env.put(Context.PROVIDER_URL, 
					new StringBuffer("ldaps://").append(bundle.getString("es.calteto.eadmin.seg.ldapServerName")).append("/").toString());
		} else {
			this.env.put(Context.PROVIDER_URL, 
					new StringBuffer("ldap://").append(bundle.getString("es.calteto.eadmin.seg.ldapServerName")).append("/").toString());
		}
		
		logger.info("PROVIDER_URL: "+this.env.get(Context.PROVIDER_URL));
		
		this.env.put(Context.SECURITY_AUTHENTICATION, "simple");
		
		
		this.env.put("com.sun.jndi.ldap.connect.pool", "true");
	}
	
	/**
	 * Abre el contexto de trabajo
	 * 
	 * @return DirContext contexto de trabajo
	 */
	private DirContext inicializarContexto(){
		
		return est.inicializarContexto();
		
	}
		
	/**
	 * Fija el alcance de la búsqueda
	 * 
	 * @param i alcance de la búsqueda
	 */
	protected void setSearchScope(int i){
		ctls.setSearchScope(i);
	}
	
	/**
	 * Inicializa el path relativo al root.context de las distintas ramas
	 */
	private void initProps(){
		
		try {
			ramaGrupos = bundle.getString("es.calteto.eadmin.seg.RamaGrupos");
		} catch (MissingResourceException e) {
			ramaGrupos = "ou=grupos";
			logger.warn(new StringBuffer("No se encuentra es.calteto.eadmin.seg.RamaGrupos en properties, se utiliza por defecto ").append(ramaGrupos).toString());
		}
		
		try {
			ramaRoles = bundle.getString("es.calteto.eadmin.seg.RamaRoles");
		} catch (MissingResourceException e) {
			ramaRoles = "ou=roles";
			logger.warn(new StringBuffer("No se encuentra es.calteto.eadmin.seg.RamaRoles en properties, se utiliza por defecto ").append(ramaRoles).toString());
		}
		
		try {
			ramaApp = bundle.getString("es.calteto.eadmin.seg.RamaAplicacion");
		} catch (MissingResourceException e) {
			ramaApp = "ou=aplicaciones";
			logger.warn(new StringBuffer("No se encuentra es.calteto.eadmin.seg.RamaAplicacion en properties, se utiliza por defecto ").append(ramaApp).toString());
		}
		
		try {
			ramaProc = bundle.getString("es.calteto.eadmin.seg.RamaProcedimiento");
		} catch (MissingResourceException e) {
			ramaProc = "ou=procedimientos";
			logger.warn(new StringBuffer("No se encuentra es.calteto.eadmin.seg.RamaProcedimiento en properties, se utiliza por defecto ").append(ramaProc).toString());
		}
	}
	
	/**
	 * Inicializa los controles de búsqueda en LDAP
	 */
	private void initsearch(){
		this.ctls = new SearchControls();
		ctx=inicializarContexto();

		//Devuelve el objeto asociado al nodo encontrado
		ctls.setReturningObjFlag(true);
		ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
		
	}
	
	/**
	 * Obtiene el valor de una property del CargarPropiedades
	 * 
	 * @param key El nombre del atributo de las properties
	 * 
	 * @return El String con el valor de la property.
	 */
	protected String getProperty(String key){
		return bundle.getString(key);
	}
	
	/**
	 * Busca si un usuario esta en un grupo determinando
	 * @param uid Identificador del usuario
	 * @param nombreGrupo Nombre del grupo donde buscar
	 * @param grupos Lista de grupos ya buscados
	 *         
	 * @return true si esta en dicho grupo o en un grupo hijo de éste; false en otro caso
	 */
	protected boolean pertenece(String uid,String nombreGrupo,List grupos){
		/**
		 * Metodo recursivo de busqueda en grupos anidados
		 */
		boolean encontrado=false;
		
		String atributoApp = "cn"; 
		if(bundle.getPropertiesBundle().containsKey("es.calteto.eadmin.seg.SearchJNDI.AtributoApp")){
		  	atributoApp = bundle.getString("es.calteto.eadmin.seg.SearchJNDI.AtributoApp");
		  	logger.debug(new StringBuffer("busqueda aplicacion: ").append(atributoApp).toString());
		}
				
		String BUSQUEDAMIEMBROS = 
			new StringBuffer("(&(").append(atributoApp).append("={0}")
			.append(")(objectclass=groupOfUniqueNames))")
			.toString();
		
		try{
			NamingEnumeration salida = ctx.search(getProperty("es.calteto.eadmin.seg.rootContext"),BUSQUEDAMIEMBROS,new Object[]{nombreGrupo},ctls);
			while(salida.hasMore()){
				SearchResult r = (SearchResult)salida.next();
				Attributes attrs = r.getAttributes();
				if (attrs == null){
					logger.warn("This result has no attributes");
					continue;
				}
				Attribute miembros = attrs.get("uniqueMember");
				int cuenta = 0;
				
				while((!encontrado) && (miembros.size() > cuenta)){
					String entry = (String)miembros.get(cuenta);
					cuenta++;
					if(entry.indexOf(uid)!=-1){
						StringTokenizer st = separa(entry, ",");
						String valor = st.nextToken();
						st = separa(valor, "=");
						st.nextToken();
						valor = st.nextToken();
						if (valor.equals(uid)) encontrado=true;
					}
					if (entry.indexOf(ramaGrupos)!=-1){
						StringTokenizer st = separa(entry, ",");
						entry = st.nextToken();
						entry = entry.substring(3);
						if (!grupos.contains(entry)){
							grupos.add(nombreGrupo);
							encontrado=pertenece(uid,entry,grupos);
						}
					}
				} // while(miembros.size()>cuenta)
			} // while(salida.hasMore())
		} catch(NamingException e){
			logger.fatal(e);
		}

		return encontrado;
	}
	
	/**
	 * Obtiene la lista de aplicaciones
	 * 
	 * @return List nombres de aplicaciones
	 */
	protected List getListaAplicaciones(){
		List apps = new ArrayList(); 
		String BUSQUEDAAPP = "(objectclass=juntaAplicaciones)";
		
		try{
			NamingEnumeration salida = 
				ctx.search(
					new StringBuffer(ramaApp).append(",").append(getProperty("es.calteto.eadmin.seg.rootContext")).toString(),BUSQUEDAAPP,ctls);
			while(salida.hasMore()){
				SearchResult r = (SearchResult)salida.next();
				Attributes attrs = r.getAttributes();
				if (attrs == null){
					logger.warn("This result has no attributes");
					continue;
				}
				apps.add(attrs.get("ou").toString().substring(4));
			}
		}catch(Exception e){
			logger.fatal(e);
		}
		return apps;
	}
	
	/**
	 * Divide una cadena por los delimitadores indicados
	 * 
	 * @param filter cadena a dividir
	 * @param type delimitadores
	 * @return StringTokenizer
	 */
	protected StringTokenizer separa(String filter,String type){
	    return new StringTokenizer(filter,type);
	}

}
