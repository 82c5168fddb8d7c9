package es.calteto.eadmin.seg.backend;

import es.calteto.eadmin.seg.backend.cifrado.CargarPropiedades;
import es.calteto.eadmin.seg.backend.utils.Public;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Properties;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.apache.axis.encoding.Base64;
import org.apache.log4j.Logger;

/**
 * Java-Bean que accede a los datos de usuario, concretamente a su estructura organizativa
 * almacenada en un servicio de directorio LDAP
 * @blapi
 */


public class EstructuraOrganizativaJex {

	private static final String truststore = "javax.net.ssl.trustStore";
	private static final String noAttrib = "This result has no attributes";
	private static final String ldap = "es.calteto.eadmin.seg.ldapServerName";
	private static final String root = "es.calteto.eadmin.seg.rootContext";
	private static final String CodCons = "es.calteto.eadmin.seg.atributoCodigoConsejeria";
	private static final String CodDep = "es.calteto.eadmin.seg.atributoCodigoDepartamento";
	private static final String usu = "es.calteto.eadmin.seg.atributoIdentificadorUsuario";

	public static final String ALGORITMO_EN = "SHA";
	
	private transient DirContext ctx;
	private transient Properties env;
	
	private final transient CargarPropiedades bundle;
	private transient DirContext ctx2;
	private final static Logger logger = Logger.getLogger(EstructuraOrganizativaJex.class);
	
	
	private transient boolean inicializarConP = false;
	private transient Properties properties = null;
	
	private HashMap createMap(){
		return new HashMap();
	}
	
	private String[] createString(int size) {
		return new String[size];
	}
	
	public synchronized void cerrarContexto(){
		logger.info("cerrarContexto");
		try {
			if(ctx!=null){
				logger.debug("ctx: " + ctx.toString());
				ctx.close();
				ctx = null;
				logger.debug("contexto igualado a null");
			}
			if(ctx2!=null){
				logger.debug("ctx2: " + ctx2.toString());
				ctx2.close();
				ctx2 = null;
				logger.debug("contexto2 igualado a null");
			}
			
			
		} catch (Exception e) {
			logger.debug("ctx: " + ctx);
			logger.fatal(e);
			ctx = null;
			logger.debug("contexto igualado a null");
		}
	}

	public synchronized DirContext inicializarContexto(){
		logger.info("inicializarContexto");
		try {
			if(ctx==null){
				logger.debug("Iniciamos la creacion del contexto");
				logger.debug("Env: " + env.toString());
				ctx = new InitialDirContext(env);
				logger.debug("Creamos el contexto");
				logger.debug("ctx: " + ctx.toString());
			}
		} catch (Exception e) {
			logger.fatal(e);
		}
		return ctx;
	}
	
	private DirContext getContext2(){
		try {    
			if(ctx2==null){
				ctx2 = new InitialDirContext(env);
				logger.debug("Creamos el contexto");
			}
		} catch (Exception e) {
			logger.fatal(e);
		}
		return ctx2;
	}
	
	private String getProperty(String property){
		// el valor devuelto siempre es el del fichero de propiedades
		if (inicializarConP)
			properties.getProperty(property);
		
		return bundle.getString(property);
	}
	
	/**
	 * Constructor
	 * El constructor se alimenta de un objeto Properties con los datos necesarios para inicializar el contexto i.e configuracion del entorno de conexion, usuario y password a utilizar,etc 
	 * 
	 * @param prop Es un objeto Properties que contiene los datos necesarios para la conexion con el directorio LDAP
	 * 
	 * @blapi
	 */

	public EstructuraOrganizativaJex(Properties prop){
		inicializarConP = true;
		properties = prop;
		bundle = CargarPropiedades.getInstance(Public.recurso);
		if("no".equals(bundle.getString("es.calteto.eadmin.seg.cacertsJVMlocal"))){
				if (System.getProperty("os.name").indexOf("Windows", 0) == -1) 
					System.setProperty(truststore, bundle.getString("es.calteto.eadmin.seg.trustStoreJexLinux"));
				else 
					System.setProperty(truststore,bundle.getString("es.calteto.eadmin.seg.trustStoreJexWin"));
				
				logger.info("trustStore : " + System.getProperty(truststore));
				System.setProperty("javax.net.ssl.trustStorePassword", bundle.getString("es.calteto.eadmin.seg.trustStoreJexPassword"));
		}
		env = new Properties();
		try{			
			env.put(Context.SECURITY_PRINCIPAL, properties.getProperty("es.calteto.eadmin.seg.rootdn"));
			env.put(Context.SECURITY_CREDENTIALS, properties.getProperty("es.calteto.eadmin.seg.rootpass"));
		}catch(MissingResourceException e){
			logger.warn("No se encuentra rootdn o rootpass");
	        env.clear();
	    }
		catch(NullPointerException e2){
			logger.warn("No se han encontrado rootdn o rootPass");
	        env.clear();
	    }
	    
		env.put(Context.INITIAL_CONTEXT_FACTORY,"com.sun.jndi.ldap.LdapCtxFactory");
		if (bundle.getString("es.calteto.eadmin.seg.ldapssl").equals("yes")){
			env.put(Context.PROVIDER_URL, "ldaps://" + bundle.getString(ldap) + "/" );
		}else{
			env.put(Context.PROVIDER_URL, "ldap://" + bundle.getString(ldap) + "/" );
		}
		logger.info("PROVIDER_URL: " + env.get(Context.PROVIDER_URL));
		env.put(Context.SECURITY_AUTHENTICATION,"simple");
        env.put("com.sun.jndi.ldap.connect.pool", "true"); 
	}
	/**
	 * Constructor
	 * El constructor se alimenta de los datos del fichero de propiedades <rsFacade>.propeties que contiene los datos necesarios para inicializar el contexto.  Esto es: la configuracin del entorno de conexion,etc. 
	 * 
	 * @blapi
	 */
	
	public EstructuraOrganizativaJex(){
		bundle = CargarPropiedades.getInstance(Public.recurso);
		
		if("no".equals(bundle.getString("es.calteto.eadmin.seg.cacertsJVMlocal"))){
			if (System.getProperty("os.name").indexOf("Windows", 0) == -1) 
				System.setProperty(truststore, bundle.getString("es.calteto.eadmin.seg.trustStoreJexLinux"));
			else 
				System.setProperty(truststore, bundle.getString("es.calteto.eadmin.seg.trustStoreJexWin"));
			logger.info("trustStore : " + System.getProperty(truststore));
			System.setProperty("javax.net.ssl.trustStorePassword", bundle.getString("es.calteto.eadmin.seg.trustStoreJexPassword"));
		}
		
		logger.info("Ldapname: " + bundle.getString(ldap));
		
		inicializar();
	}
	 private void inicializar(){
		env = new Properties();
				
		try{
			env.put(Context.SECURITY_PRINCIPAL, bundle.getString("es.calteto.eadmin.seg.rootdn"));
			env.put(Context.SECURITY_CREDENTIALS, bundle.getString("es.calteto.eadmin.seg.rootpass"));
		}catch(NullPointerException e){
			logger.warn("No se han encontrado rootdn o rootPass");
			
		}
		catch(MissingResourceException e2){
			logger.warn("No se han encontrado rootdn o rootPass");
	        env.clear();
	    }
		
		env.put(Context.INITIAL_CONTEXT_FACTORY,"com.sun.jndi.ldap.LdapCtxFactory");
		if (bundle.getString("es.calteto.eadmin.seg.ldapssl").equals("yes")){
			env.put(Context.PROVIDER_URL, "ldaps://" + bundle.getString(ldap) + "/" );
		}else{
			env.put(Context.PROVIDER_URL, "ldap://" + bundle.getString(ldap) + "/" );
		}
		logger.info("PROVIDER_URL: " + env.get(Context.PROVIDER_URL));
		env.put(Context.SECURITY_AUTHENTICATION,"simple");
		env.put("com.sun.jndi.ldap.connect.pool", "true"); 
	}
					
	/**
	* Devuelve una lista que contiene los identificadores de los usuarios
	* que pertenecen al procedimiento
	*
	* @param procedimiento Identificador del procedimiento
	* @return Lista con los identificadores de usuario en el procedimiento
	* @blapi
	*/
	public List getMiembrosProcedimiento(String procedimiento){
	
		List miembros = new ArrayList();
		SearchControls constraints = new SearchControls();
		DirContext contexto = inicializarContexto();
		
		constraints.setReturningObjFlag(true);
		constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
		String filter="CodProcedimiento" + "=" + escaparFiltro(procedimiento);
		NamingEnumeration resultado;
		try {
			resultado = contexto.search(getProperty(root), filter, constraints );
			while(resultado.hasMore()){
				SearchResult sr = (SearchResult) resultado.next();
				Attribute miembrosAtributo = sr.getAttributes().get("uniqueMember");
				for(int indice = 0 ; indice < miembrosAtributo.size() ; indice ++){
					miembros.add(miembrosAtributo.get(indice));

				}
			}
		} catch (Exception e) {
			logger.fatal(e);
		}
		
		return miembros;
	}

		
	private void guardarResultado (HashMap resultadoConsulta, SearchResult sr){
		List valoresAtributo = new ArrayList();
		String key;
		Attribute valorAtributo;
		try {
			NamingEnumeration todosAtributos = sr.getAttributes().getAll();
			while (todosAtributos.hasMore()){
				valorAtributo = (Attribute) todosAtributos.next();
				key = valorAtributo.getID();
				if (key.equals("uniqueMember")){
					for(int indice = 0 ; indice < valorAtributo.size() ; indice ++){
						valoresAtributo.add(valorAtributo.get(indice));
					}
					resultadoConsulta.put(valorAtributo.getID(),valoresAtributo);
				}else{
					resultadoConsulta.put(valorAtributo.getID(),valorAtributo.get());
				}
			}
		} catch (NamingException e) {
			logger.fatal(e);
		}
	}
	
	
	private String  codigoConsejeria(String ou){

		logger.info("codigoConsejerias(" + ou + ")");
		String codigo = "";
		getContext2();
		String[] atributosDevueltos = {getProperty(CodCons)};
		SearchControls constraints = new SearchControls();
		constraints.setReturningAttributes(atributosDevueltos); //Asignamos los atributos solicitados al objeto SearchControls
		constraints.setReturningObjFlag(true);
		constraints.setSearchScope(SearchControls.OBJECT_SCOPE);
		String filter= getProperty(CodCons) + "=" + "*";
	
		NamingEnumeration resultado;
		try {
			resultado = ctx2.search(ou + "," + getProperty(root), filter, constraints );
			while(resultado.hasMore()) { //Recuperamos las organizaciones que cumplen el filtro 
				SearchResult sr = (SearchResult) resultado.next();
				if (sr.getAttributes()==null) {
					logger.warn(noAttrib);
					continue;
				}
				HashMap resultadoConsulta = createMap();
				guardarResultado(resultadoConsulta,sr);
				codigo = (String)resultadoConsulta.get("jexCodigoConsejeria");
			}
		} catch (Exception e) {
			logger.fatal(e);
		}
		return codigo;

		
	}
	
	
	
	/**
	  *Devuelve los codigos de las consejerias y centros de un usuario 
	  *
	  *@param uid numero identificador del usuario
	  *return una lista con los codigo de consejerias y centros del usuario
	  *@blapi
	  */
	public ArrayList getCodigosConsejeriasCentros(String uid){
		logger.info("getCodigosConsejeriasCentros(" + uid + ")");
		ArrayList organizaciones = new ArrayList();
		
		String[] atributosDevueltos = {getProperty(CodDep), getProperty(CodCons)};
			
		SearchControls constraints = new SearchControls();
	
		constraints.setReturningAttributes(atributosDevueltos); //Asignamos los atributos solicitados al objeto SearchControls
		constraints.setReturningObjFlag(true);
		constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);

		String filter= getProperty(usu) + "=" + escaparFiltro(uid);
		logger.debug("Filter: " + filter);
		NamingEnumeration resultado;
		try {
			resultado = inicializarContexto().search(getProperty(root), filter, constraints );
			while(resultado.hasMore()) { //Recuperamos las organizaciones que cumplen el filtro 
				SearchResult sr = (SearchResult) resultado.next();
				if (sr.getAttributes()==null) {
					logger.warn(noAttrib);
					continue;
				}
			
				String name = sr.getName();	
				String[] pcArray = name.split(",");
				String codigoCentro = "";
				String codigoConsejeria	 = "";
				
					HashMap resultadoConsulta = createMap();
					guardarResultado(resultadoConsulta,sr);
					codigoConsejeria = codigoConsejeria(pcArray[pcArray.length - 1] );
					resultadoConsulta.put("CodigoConsejeria",codigoConsejeria);
					
					codigoCentro = (String)resultadoConsulta.get(getProperty(CodDep));
					resultadoConsulta.remove(getProperty(CodDep));
					resultadoConsulta.put("CodigoCentro",codigoCentro);
					
					organizaciones.add(resultadoConsulta);
				
				
			}
			
			logger.info("getCodConsejeriasCentro("+ uid + ")= " + organizaciones);
		} catch (CommunicationException e) {
			logger.fatal(e);
		}catch (Exception e) {
			logger.fatal(e);
		}
		
		return organizaciones;
	}
		
	
	/**
	* Devuelve el nombre o denimonacion de la consejería correspondiente al CodigoConsejeria 
	*
	* @param codigoConsejeria String con el codigo de consejeria
	* @return String con el nombre o denominacion de la consejería
	* @blapi
	*/
	public String getNombreConsejeria(String codigoConsejeria){
		String nombre = "";
		logger.info("getNombreConsejeria(" + codigoConsejeria + ")");
		DirContext contexto = inicializarContexto();
		

		String[] atributosDevueltos = {getProperty("es.calteto.eadmin.seg.atributoDescripcionConsejeria")};
		SearchControls constraints = new SearchControls();
		constraints.setReturningAttributes(atributosDevueltos); //Asignamos los atributos solicitados al objeto SearchControls
		constraints.setReturningObjFlag(true);
		constraints.setSearchScope(SearchControls.ONELEVEL_SCOPE);
		String filter= getProperty(CodCons) + "=" + escaparFiltro(codigoConsejeria);
		if(bundle.getPropertiesBundle().containsKey("es.calteto.eadmin.seg.NombreConsejeriafilter")){
			constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
			filter= bundle.getString("es.calteto.eadmin.seg.NombreConsejeriafilter") + escaparFiltro(codigoConsejeria) + "))";
			logger.info("filtro: " + filter);
		}
		NamingEnumeration resultado;
		try {
			resultado = contexto.search(getProperty(root), filter, constraints );
			while(resultado.hasMore())  {
				SearchResult sr = (SearchResult) resultado.next(); 
				if (sr.getAttributes()==null) {
					logger.warn(noAttrib);
					continue;
				}				
				HashMap resultadoConsulta = createMap();
				guardarResultado(resultadoConsulta,sr);
				String atributo = "description";
				if(bundle.getPropertiesBundle().containsKey("es.calteto.eadmin.seg.NombreConsejeria")){
					atributo = bundle.getString("es.calteto.eadmin.seg.NombreConsejeria");
					logger.info("atributo" + ": " + atributo);
				}				
				nombre = (String)resultadoConsulta.get(atributo);			
			}
		} catch (Exception e) {
			logger.fatal(e);
		}
		logger.info("getNombreConsejeria: " + nombre);
		return nombre;
	
	}
	
	
	
	/**
	  *Devuelve los datos de los usuarios de una consejeria que cumplen los criterios indicados
	  * 
	  *@param codigoConsejeria codigo de consejeria
	  *@param CodigoDepartamento
	  * 
	  *return una lista con los datos de los usuarios
	  *@blapi
	  *
	  */
	
	public List getInfoPersonasCC(String codigoConsejeria, String CodigoDepartamento, String givenName,
			String sn,String uid,String telephoneNumber,String nif, String mail){
		List infoUsuarios = new ArrayList();
		List usuarios = new ArrayList();
		
		logger.info("getInfoPersonasCC(" + codigoConsejeria + "," + CodigoDepartamento + ")");
		DirContext contexto = inicializarContexto();
		
		SearchControls constraints = new SearchControls();
		
		
		String filter= getProperty(CodCons) + "=" + escaparFiltro(codigoConsejeria);
			
		NamingEnumeration resultado;
		try {
			resultado = contexto.search(getProperty(root),filter,constraints);
			String ou = "";
			while(resultado.hasMore()) {
				SearchResult sr = (SearchResult) resultado.next();
				ou = sr.getName();
				
				//Declaramos y asignamos los atributos que nos interesan recuperar del directorio
				
				String[] atributosDevueltos = createString(1);
				String atributo="cn";
				
				if(bundle.getPropertiesBundle().containsKey("es.calteto.eadmin.seg.getInfoPersonasCC.AtribPer")){
					atributo = bundle.getString("es.calteto.eadmin.seg.getInfoPersonasCC.AtribPer");
					logger.debug("Atributo busqueda persona: " + atributo);
				}
				
				atributosDevueltos[0] = atributo;
				constraints.setReturningAttributes(atributosDevueltos); //Asignamos los atributos solicitados al objeto SearchControls
				String filter2 = createFilterCC(codigoConsejeria,CodigoDepartamento, givenName,sn,uid,telephoneNumber,nif, mail);
				logger.debug("filtro completo: " + filter2);
				
								
				String basedn="ou=personas,";
				if(bundle.getPropertiesBundle().containsKey("es.calteto.eadmin.seg.getInfoPersonasCC")){
					basedn = bundle.getString("es.calteto.eadmin.seg.getInfoPersonasCC") + codigoConsejeria+ ",";
					logger.info("basedn: " + basedn);
				}

				NamingEnumeration resultado1 = contexto.search(basedn + ou + "," + getProperty(root), filter2, constraints);
				while(resultado1.hasMore()){
						SearchResult sr1 = (SearchResult) resultado1.next();
						
						if (sr1.getAttributes()==null) {
							logger.warn(noAttrib);
							continue;
						}
						
						NamingEnumeration todosAtributos = sr1.getAttributes().getAll();
						while (todosAtributos.hasMore()){
							Attribute valor = (Attribute) todosAtributos.next();
							usuarios.add(valor.get());
						}
						
						
				 }
				
							
			}
					
		} catch (CommunicationException e) {
			logger.fatal(e);
		}catch (Exception e) {
			logger.fatal(e);
		}

		//Para cada identificador llamamos a getDatosPersona
		String id = "";
		HashMap persona;
		for (int i=0; i < usuarios.size() ; i++){
			id =(String) usuarios.get(i);
			persona = getDatosPersona(id);
			infoUsuarios.add(persona);
		}

		logger.info("getInfoPersonasCC: " + infoUsuarios);
		return infoUsuarios;
	}
	
	
	private String createFilterCC(String codigoConsejeria, String codigoDepartamento,String givenName,String sn,String uid,String telephoneNumber,String nif,
			String mail) {
		String filter="(&";
		
		String atrib="(CodDepartamento=";
		if(bundle.getPropertiesBundle().containsKey("es.calteto.eadmin.seg.getInfoPersonasCC.CodDep")){
			atrib = "("+bundle.getString("es.calteto.eadmin.seg.getInfoPersonasCC.CodDep") + "=";
			logger.debug("filter codConsejeria: " + atrib);
		}
		if(codigoDepartamento!=null)
			filter += atrib + escaparFiltro(codigoDepartamento)+")";
		
		atrib="(givenName=";
		if(bundle.getPropertiesBundle().containsKey("es.calteto.eadmin.seg.getInfoPersonasCC.Nombre")){
			atrib = "(" + bundle.getString("es.calteto.eadmin.seg.getInfoPersonasCC.Nombre") + "=";
			logger.debug("filter Nombre: " + atrib);
		}
		if(givenName!=null)
			filter += atrib + givenName+ ")";
		
		atrib="(sn=";
		if(bundle.getPropertiesBundle().containsKey("es.calteto.eadmin.seg.getInfoPersonasCC.Apellidos")){
			atrib = "("+bundle.getString("es.calteto.eadmin.seg.getInfoPersonasCC.Apellidos") + "=";
			logger.debug("filter Apellidos: " + atrib);
		}
		if(sn!=null)
			filter += atrib + sn+")";
		
		atrib="(uid=";
		if(bundle.getPropertiesBundle().containsKey("es.calteto.eadmin.seg.getInfoPersonasCC.uid")){
			atrib ="("+bundle.getString("es.calteto.eadmin.seg.getInfoPersonasCC.uid") + "=";
			logger.debug("filter uid: " + atrib);
		}
		if(uid!=null)
			filter += atrib + escaparFiltro(uid)+")";

		atrib="(telephoneNumber=";
		if(bundle.getPropertiesBundle().containsKey("es.calteto.eadmin.seg.getInfoPersonasCC.telefono")){
			atrib = "("+bundle.getString("es.calteto.eadmin.seg.getInfoPersonasCC.telefono") + "=";
			logger.debug("filter telefono: " + atrib);
		}
		if(telephoneNumber!=null)
			filter += atrib + telephoneNumber+")";

		atrib="(jexNIF=";
		if(bundle.getPropertiesBundle().containsKey("es.calteto.eadmin.seg.getInfoPersonasCC.nif")){
			atrib = "("+bundle.getString("es.calteto.eadmin.seg.getInfoPersonasCC.nif") + "=";
			logger.debug("filter nif: " + atrib);
		}
		if(nif!=null)
			filter += atrib + nif+")";

		atrib="(mail=";
		if(bundle.getPropertiesBundle().containsKey("es.calteto.eadmin.seg.getInfoPersonasCC.mail")){
			atrib = "("+bundle.getString("es.calteto.eadmin.seg.getInfoPersonasCC.mail") + "=";
			logger.debug("filter mail: " + atrib);
		}
		if(mail!=null)
			filter += atrib + mail+")";
		
		filter += ")";
		
		return filter;
	}
	
	
	
	/**
	  *Devuelve el nombre de un centro de una consejeria
	  * 
	  *@param codigoConsejeria codigo de la consejeria
	  *@param CodigoDepartamento codigo del departamento
	  * 
	  *return String con el nombre del centro
	  *@blapi
	  *
	  */
	
	public String getNombreCentro(String codigoConsejeria, String codigoDepartamento){
		logger.info("getNombreCentro("+ codigoConsejeria +"," + codigoDepartamento + ")");
		String centro = "";
		DirContext contexto = inicializarContexto();
		
		SearchControls constraints = new SearchControls();
		constraints.setReturningObjFlag(true);
		constraints.setSearchScope(SearchControls.ONELEVEL_SCOPE);
		
		String filter= getProperty(CodCons) + "=" + escaparFiltro(codigoConsejeria);
		
		NamingEnumeration resultado;
		try {
			resultado = contexto.search(getProperty(root),filter,constraints);
			String ou = "";
			while(resultado.hasMore()) {
				SearchResult sr = (SearchResult) resultado.next();
				ou = sr.getName();
				String[] atributosDevueltos = createString(1); //Declaramos y asignamos los atributos que nos interesan recuperar del directorio
				atributosDevueltos[0] = getProperty("es.calteto.eadmin.seg.atributoDescripcionDepartamento");
				constraints.setReturningAttributes(atributosDevueltos); //Asignamos los atributos solicitados al objeto SearchControls
				String filter2 = getProperty(CodDep) + "="	+ escaparFiltro(codigoDepartamento);
				String basedn="ou=departamentos,";
				if(bundle.getPropertiesBundle().containsKey("es.calteto.eadmin.seg.NombreCentro")){
					basedn+= bundle.getString("es.calteto.eadmin.seg.NombreCentro")+ou.substring(3)+",";
					logger.info("basedn: " + basedn);
				}
				NamingEnumeration resultado1 = contexto.search(basedn + ou + "," + getProperty(root), filter2, constraints);
				while(resultado1.hasMore()){
					
					SearchResult sr1 = (SearchResult) resultado1.next();
					if (sr1.getAttributes()==null) {
						logger.warn(noAttrib);
						continue;
					}

					HashMap resultadoConsulta = createMap();
					guardarResultado(resultadoConsulta,sr1);
					centro = (String)resultadoConsulta.get(getProperty("es.calteto.eadmin.seg.atributoDescripcionDepartamento"));
				}
			}

		} catch (Exception e) {
			logger.fatal(e);
		}
		logger.info("getNombreCentro: " + centro);
		return centro;
	}
	
	
	
	
	
	
	

/**
  *Devuelve los identificadores de los usuarios de un centro de una consejeria
  * 
  *@param codigoConsejeria codigo de la consejeria
  *@param CodigoDepartamento codigo del departamento
  * 
  *return una lista con los identificadores de los usuarios del centro
  *@blapi
  *
  */

public ArrayList getUidsPersonasCentro(String codigoConsejeria, String CodigoDepartamento){
		
		logger.info("getUidsPersonasCentro("+ codigoConsejeria +"," + CodigoDepartamento + ")");
		ArrayList usuarios = new ArrayList();
		DirContext contexto = inicializarContexto();
		
		SearchControls constraints = new SearchControls();
		
		String filter= getProperty(CodCons) + "=" + escaparFiltro(codigoConsejeria);
		
			
		NamingEnumeration resultado;
		try {
			resultado = contexto.search(getProperty(root),filter,constraints);
			String ou = "";
			while(resultado.hasMore()) {
				SearchResult sr = (SearchResult) resultado.next();
				ou = sr.getName();
				
				//Declaramos y asignamos los atributos que nos interesan recuperar del directorio
				String[] atributosDevueltos = createString(1);
				atributosDevueltos[0] = getProperty(usu);
				constraints.setReturningAttributes(atributosDevueltos); //Asignamos los atributos solicitados al objeto SearchControls
				String filter2 = getProperty(CodDep) + "="+ escaparFiltro(CodigoDepartamento);
				String basedn="ou=personas,";
				if(bundle.getPropertiesBundle().containsKey("es.calteto.eadmin.seg.UidsPersonasCentro")){
					basedn += bundle.getString("es.calteto.eadmin.seg.UidsPersonasCentro")+ou.substring(3)+",";
					logger.info("basedn: " + basedn);
				}
								
				NamingEnumeration resultado1 = contexto.search(basedn + ou + "," + getProperty(root), filter2, constraints);
				while(resultado1.hasMore()){
						
						SearchResult sr1 = (SearchResult) resultado1.next();
						if (sr1.getAttributes()==null) {
							logger.warn(noAttrib);
							continue;
						}
						
						NamingEnumeration todosAtributos = sr1.getAttributes().getAll();
						while (todosAtributos.hasMore()){
							Attribute valor = (Attribute) todosAtributos.next();
							usuarios.add(valor.get());
						}
				 }
			}
		} catch (CommunicationException e) {
			logger.fatal(e);
		}catch (Exception e) {
			logger.fatal(e);
		}
		logger.info("getUidsPersonasCentro: " + usuarios);
		return usuarios;
}

	
	
	/**
	* Devuelve el conjunto de atributos referidos a un procedimiento
	*
	* @param procedimiento Identificador de procedimiento
	* @return HashMap con los atributos del procedimiento
	* @blapi
	*/
	public HashMap getDatosProcedimiento(String procedimiento){
		logger.info("getDatosProcedimineto(" + procedimiento + ")");
		HashMap resultadoConsulta = new HashMap();
			
		SearchControls constraints = new SearchControls();
		DirContext contexto = inicializarContexto();
		
		
		constraints.setReturningObjFlag(true);
		constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
		String filter="CodProcedimiento" + "=" + escaparFiltro(procedimiento);
		NamingEnumeration resultado;
		try {
			resultado = contexto.search(getProperty(root), filter, constraints );
			while(resultado.hasMore()){
				SearchResult sr = (SearchResult) resultado.next();
				if (sr.getAttributes()==null) {
					logger.warn(noAttrib);
					continue;
				}
				guardarResultado(resultadoConsulta,sr);
			}
		} catch (CommunicationException e) {
			logger.fatal(e);
		}catch (Exception e) {
			logger.fatal(e);
		}
		logger.info("getDatosProcedimineto: " + resultadoConsulta);
		return resultadoConsulta;
		
		
		}
		
	

	
	/**
	* Devuelve una lista con los procedimientos en los que el usuario es miembro
	*
	* @param persona Identificador de usuario
	* @return Lista de procedimientos del usuario
	* @blapi
	*/
	public List getProcedimientosPersona(String persona){
		return new ProcedimientosPersona(this).search(persona);
	}
		
	
	
	/**
	* Devuelve una lista con las aplicaciones y los roles que tiene asignados un usuario
	*
	* @param persona Identificador de usuario
	* @return Lista de aplicaciones del usuario
	* @blapi
	*/
	public List getAplicacionesPersona(String persona){
		return new AplicacionesPersona(this).search(persona);
	}
	
	/**
	* Devuelve los atributos de la persona, dada su identificacion
	*
	* @param persona Identificador de usuario
	* @return HashMap con todos los atributos del usuario identificado con persona
	* @blapi
	*/
	
	public HashMap getDatosPersona(String persona){
		logger.info("getDatosPersona(" + persona + ")");
		HashMap resultadoConsulta = new HashMap();
			
		SearchControls constraints = new SearchControls();
		DirContext contexto = inicializarContexto();
		
		constraints.setReturningObjFlag(true);
		constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);

		
		String filter=getProperty(usu) + "=" + escaparFiltro(persona);
		NamingEnumeration resultado;
		try {
			resultado = contexto.search(getProperty(root), filter, constraints );
			while(resultado.hasMore()){
				SearchResult sr = (SearchResult) resultado.next();
				if (sr.getAttributes()==null) {
					logger.warn(noAttrib);
					continue;
				}
				guardarResultado(resultadoConsulta,sr);
			}
				

		} catch (CommunicationException e) {
			logger.fatal(e);
		}catch (Exception e) {
			logger.fatal(e);
		}
		logger.info("getDatosPersona: " + resultadoConsulta);
		
		return resultadoConsulta;
		
		}
	
	
	  /**
	   * Devuelve los datos de la persona correspondiente al numeroIdentificador.
	   * 
	   * @return HashMap con los datos de la persona.
	   * @blapi
	   */
	 public HashMap getDatosPersonaUidNumber(String numeroIdentificador){
	 		logger.info("getDatosPersonaUIDNumber(" + numeroIdentificador + ")");
	 		HashMap resultadoConsulta = new HashMap();
	 		
	 		SearchControls constraints = new SearchControls();
	 		DirContext contexto = inicializarContexto();
	 		
	 		constraints.setReturningObjFlag(true);
	 		constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
	 		
	 		String filter=getProperty("es.calteto.eadmin.seg.atributoNumeroIdentificadorUsuario") + "=" + escaparFiltro(numeroIdentificador);
	 		NamingEnumeration resultado;
	 		try {
	 			resultado = contexto.search(getProperty(root), filter, constraints );
	 			while(resultado.hasMore()){
	 				SearchResult sr = (SearchResult) resultado.next();
	 				if (sr.getAttributes()==null) {
	 					logger.warn(noAttrib);
	 					continue;
	 				}
	 				guardarResultado(resultadoConsulta,sr);
	 			}
	 		} catch (CommunicationException e) {
	 			logger.fatal(e);
	 		}catch (Exception e) {
	 			logger.fatal(e);
	 		}
	 		logger.info("getDatosPersonaUIDNumber: " + resultadoConsulta);
	 		return resultadoConsulta;
	 }
	
	
	public boolean cambiarPassword(String usuario, String password, String nuevaPassword)
	{
		boolean ok = false;
		
		logger.info("cambiarPassword(user:" + usuario + ")");

		SearchControls constraints = new SearchControls();
		constraints.setReturningObjFlag(true);
		constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
		String filter = "(uid=" + escaparFiltro(usuario) + ")";
		
		NamingEnumeration resultado;
		//Recuperar dn del usuario
		try {
			ctx = inicializarContexto();
			resultado = ctx.search(getProperty(root), filter, constraints);
			while (resultado.hasMore()) 
			{
				SearchResult result = (SearchResult) resultado.next();
				if (result.getAttributes() == null)
				{
					logger.warn("No existe usuario " + usuario);
					continue;
				}
				
				logger.info("cambiarPassword(" + result.getName() + "," + getProperty(root) + ")");
				ok = modificaPasswordUsuario(result.getName() + ","
																		 + getProperty(root), password, nuevaPassword);
			}
			
		} catch (CommunicationException e) {
			logger.fatal(e);
		} catch (Exception e) {
			logger.fatal(e);
		} 
		logger.info("cambiarPassword: " + ok);
		return ok;
	}
	
	// escapa los caracteres especiales de un valor usado en un filtro LDAP
	private String escaparFiltro(String valor){
		if (valor == null)
			return null;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < valor.length(); i++){
			char c = valor.charAt(i);
			switch (c){
				case '\\': sb.append("\\5c"); break;
				case '*': sb.append("\\2a"); break;
				case '(': sb.append("\\28"); break;
				case ')': sb.append("\\29"); break;
				case '\0': sb.append("\\00"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	
	private boolean modificaPasswordUsuario(String dn, String password, String nuevaPassword){
		boolean ok = false;

		logger.info("modificaPasswordUsuario(" + dn + "...)");
		Properties env = new Properties();
		DirContext ctx = null;
		try {
			env.put(DirContext.SECURITY_PRINCIPAL, dn);
			env.put(DirContext.SECURITY_CREDENTIALS, password);
			env.put(DirContext.INITIAL_CONTEXT_FACTORY,
							"com.sun.jndi.ldap.LdapCtxFactory");
			if (bundle.getString("es.calteto.eadmin.seg.ldapssl").equals("yes")){
					env.put(Context.PROVIDER_URL, "ldaps://" + 
							bundle.getString("es.calteto.eadmin.seg.ldapServerName") + "/" ); 
				}else{			
					env.put(Context.PROVIDER_URL, "ldap://" + 
							bundle.getString("es.calteto.eadmin.seg.ldapServerName") + "/" );
				 }		
			env.put(DirContext.SECURITY_AUTHENTICATION, "simple");
			env.put("com.sun.jndi.ldap.connect.pool", "true");
			ctx = new InitialDirContext(env);
		}catch(MissingResourceException e){
			logger.warn("Error credenciales invalidas para: " + dn);
		}catch (NamingException e){
				logger.warn("No se puede cambiar el password del usuario " + dn + 
										"  ---> " + e.getExplanation());
		}

		ModificationItem[] mods = new ModificationItem[1];

		try {
			byte[] bEncode = nuevaPassword.trim().getBytes("UTF-8");
			// Resumen con sal aleatoria: {SSHA} es Base64(SHA-1(password + sal) + sal)
			byte[] sal = new byte[8];
			new SecureRandom().nextBytes(sal);
			String passwordCod = "{S" + ALGORITMO_EN +"}";
			
			MessageDigest algoritmo = MessageDigest.getInstance(ALGORITMO_EN);
			algoritmo.update(bEncode);
			algoritmo.update(sal);
			byte[] resumen = algoritmo.digest();
			byte[] resultado = new byte[resumen.length + sal.length];
			System.arraycopy(resumen, 0, resultado, 0, resumen.length);
			System.arraycopy(sal, 0, resultado, resumen.length, sal.length);
			passwordCod += Base64.encode(resultado);
			
			Attribute a = new BasicAttribute("userPassword", passwordCod);
			mods[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, a);
			if(ctx==null)
				ok = false;
			else{
				ctx.modifyAttributes(dn, mods);
				ok = true;	
			}
		} catch (NoSuchAlgorithmException e) {
			logger.fatal(e);
		} catch (UnsupportedEncodingException e) {
			logger.fatal(e);
		} catch (NamingException e) {
			logger.info("No se puede cambiar el password del usuario " + dn + 
									"  ---> " + e.getExplanation());
			
			logger.fatal(e);
		}
		try {
			if(ctx!=null){
				ctx.close();
				ctx = null;
			}
		} catch (NamingException e) {
			logger.fatal(e);
		}

		return ok;
	}
	
	/**
	  *Devuelve los identificadores(uid) de casi todos los usuarios concretos de una consejeria 
	  *(los usuarios concretos son personas y no consorcios)
	  * 
	  *@param codigoConsejeria codigo de consejeria
	  *return una lista con los codigos de los usuarios
	  *@blapi
	  *
	  */
	public ArrayList getUidsPersonasConsejeria(String codigoConsejeria){
	
		logger.info("getUidspesonasConsejeria("+ codigoConsejeria + ")");
		
		ArrayList usuarios = new ArrayList();
		
		SearchControls constraints = new SearchControls();
		DirContext contexto = inicializarContexto();
		
		String filter= getProperty(CodCons) + "=" + escaparFiltro(codigoConsejeria);
		
		NamingEnumeration resultado;
		try {
			resultado = contexto.search(getProperty(root),filter,constraints);
			String ou = "";
			
			while(resultado.hasMore()) {
				SearchResult sr = (SearchResult) resultado.next();
				ou = sr.getName();
				
				
				//Declaramos y asignamos los atributos que nos interesan recuperar del directorio
				String [] atributosDevueltos = createString(1);
				atributosDevueltos[0] = getProperty(usu);
				constraints.setReturningAttributes(atributosDevueltos); //Asignamos los atributos solicitados al objeto SearchControls
				String filter2= getProperty(usu) + "=*";
				String basedn="ou=personas,";
				if(bundle.getPropertiesBundle().containsKey("es.calteto.eadmin.seg.UidsPersonasConsejeria")){
					String s = bundle.getString("es.calteto.eadmin.seg.UidsPersonasConsejeria");
					// si la base configurada termina en un atributo sin valor se completa con el codigo de consejeria
					int numIgual = 0;
					int numComa = 0;
					for(int i = 0; i<s.length(); i++){
						if(s.charAt(i)=='=')
							numIgual++;
						else if (s.charAt(i)==',')
							numComa++;
					}
					if(numIgual>numComa)
						basedn = bundle.getString("es.calteto.eadmin.seg.UidsPersonasConsejeria") + codigoConsejeria+ ",";
					else
						basedn = bundle.getString("es.calteto.eadmin.seg.UidsPersonasConsejeria");
					logger.info("basedn: " + basedn);
				}
				
				NamingEnumeration resultado1 = contexto.search(basedn + ou + "," + getProperty(root), filter2, constraints);
				
				while(resultado1.hasMore()){
					
					SearchResult sr1 = (SearchResult) resultado1.next();
					
					if (sr1.getAttributes()==null) {
						logger.warn(noAttrib);
						continue;
					}
					
					NamingEnumeration todosAtributos = sr1.getAttributes().getAll();
					while (todosAtributos.hasMore()){
						Attribute valor = (Attribute) todosAtributos.next();
						usuarios.add(valor.get());
					}
				 }	
			}
		} catch (CommunicationException e) {
			logger.fatal(e);
		}catch (Exception e) {
			logger.fatal(e);
		}
		logger.info("getUidspesonasConsejeria: " + usuarios);
		return usuarios;
	}
	
	
	/**
	  *Devuelve los codigos de los centros de una consejeria
	  * 
	  *@param codigoConsejeria codigo de consejeria
	  *return una lista con los codigos de los centros
	  *@blapi
	  *
	  */
	public ArrayList getCodCentrosConsejeria(String codigoConsejeria){
	
		logger.info("getCodCentrosConsejeria("+ codigoConsejeria + ")");
		
		ArrayList centros = new ArrayList();
		
		SearchControls constraints = new SearchControls();
		
		String filter= getProperty(CodCons) + "=" + escaparFiltro(codigoConsejeria);
		
		NamingEnumeration resultado;
		try {
			DirContext contexto = inicializarContexto();
			resultado = contexto.search(getProperty(root),filter,constraints);
			String ou = "";
			
			while(resultado.hasMore()) {
				SearchResult sr = (SearchResult) resultado.next();
				ou = sr.getName();
				
				//Declaramos y asignamos los atributos que nos interesan recuperar del directorio
				String [] atributosDevueltos = createString(1);
				atributosDevueltos[0] = getProperty(CodDep);
				constraints.setReturningAttributes(atributosDevueltos); //Asignamos los atributos solicitados al objeto SearchControls
				String filter2= "(ObjectClass=" + getProperty("es.calteto.eadmin.seg.objectClassDepartamento") + ")";
				String basedn="ou=departamentos,";
				if(bundle.getPropertiesBundle().containsKey("es.calteto.eadmin.seg.CodCentrosConsejeria")){
					basedn = bundle.getString("es.calteto.eadmin.seg.CodCentrosConsejeria") + codigoConsejeria+ ",";
					logger.info("basedn: " + basedn);
				}
				
				NamingEnumeration resultado1 = contexto.search(basedn + ou + "," + getProperty(root), filter2, constraints);
				
				while(resultado1.hasMore()){
					
					SearchResult sr1 = (SearchResult) resultado1.next();
					
					if (sr1.getAttributes()==null) {
						logger.warn(noAttrib);
						continue;
					}
					
					NamingEnumeration todosAtributos = sr1.getAttributes().getAll();
					while (todosAtributos.hasMore()){
						Attribute valor = (Attribute) todosAtributos.next();
						centros.add(valor.get());
					}
				 }	
			}
		} catch (CommunicationException e) {
			logger.fatal(e);
		}catch (Exception e) {
			logger.fatal(e);
		}
		logger.info("getCodCentrosConsejeria: " + centros);
		return centros;
	}
	
	
	/**
	* Devuelve los códigos de consejerías registrados en el directorio
	*
	* @return Lista de codigos de consejeria
	* @blapi
	*/
	public ArrayList getCodConsejeriasJunta(){
		logger.info("getCodConsejeriasJunta( )");
		ArrayList consejerias = new ArrayList();
		
		String[] atributosDevueltos = {getProperty(CodCons)};
		SearchControls constraints = new SearchControls();
		constraints.setReturningAttributes(atributosDevueltos); //Asignamos los atributos solicitados al objeto SearchControls
		constraints.setReturningObjFlag(true);
		constraints.setSearchScope(SearchControls.ONELEVEL_SCOPE);
		String filter= getProperty(CodCons) + "=*";
		
		NamingEnumeration resultado;
		try {
			resultado = inicializarContexto().search(getProperty(root), filter, constraints );
			while(resultado.hasMore())  {
				SearchResult sr = (SearchResult) resultado.next(); 
				if (sr.getAttributes()==null) {
					logger.warn(noAttrib);
					continue;
				}
				NamingEnumeration todosAtributos = sr.getAttributes().getAll();
				while (todosAtributos.hasMore()){
					Attribute valor = (Attribute) todosAtributos.next();
					consejerias.add(valor.get());
				}
			}
			logger.info("getCodConsejeriasJunta()= " + consejerias);
		} catch (Exception e) {
			logger.fatal(e);
		}
		logger.info("getCodConsejeriasJunta: " + consejerias);
		return consejerias;
	}
	
	
	/**
	* Devuelve el cargo de un usuario de acuerdo con el modo
	*
	* @param usuario Identificador de usuario
	* @param configuracion  Si vale true estamos en modo de configuración
	* @return String con el cargo del usuario
	* @blapi
	*/

	public String  getCargoUsuario(String usuario,String configuracion){
		return (new CargoUsuario(this)).search(usuario, configuracion);
		
	}
	
	/**
	* Devuelve todos los cargos que tiene asociado un usuario
	*
	* @param usuario Identificador de usuario
	* @param configuracion  Si vale true estamos en modo de configuración
	* @return Lista con los cargos asociados al usuario
	* @blapi
	*/
	
	public ArrayList  getCargosUsuario(String usuario,String configuracion){
		return(new CargosUsuario(this)).search(usuario, configuracion);
	
	}
	/**
	* Devuelve los departamentos subordinados al del usuario
	*
	* @param persona Identificador de usuario
	* @return Lista con los centros subordinados al del usuario
	* @blapi
	*/
	public ArrayList getDepartamentosSubordinados(String persona){
		
		logger.info("getDepartamentosSubordinados(" + persona + ")");
		String atribDep = getProperty(CodDep);
		String CodigoDepartamento = null;
		Object valor = null;
		
		HashMap datospersona = getDatosPersona(persona);
		
		if(datospersona!=null) 
			valor = datospersona.get(atribDep);
		if(valor!=null)
			CodigoDepartamento = valor.toString();
		
		ArrayList ret = null;
		ArrayList otra = getDepartamentosDependientes(CodigoDepartamento);
		int i=0;
		for(i=0; i<otra.size();i++){
			ret = getDepartamentosDependientes(otra.get(i).toString());
			if(ret!=null)
				otra.addAll(ret);
		}
		
		logger.info("getCodConsejeriasCentro("+ persona + ")= " + otra);
		logger.info("getDepartamentosSubordinados: " + otra);
		return otra;
	
	}
	
	private ArrayList getDepartamentosDependientes(String dep){
		ArrayList otra = new ArrayList();
		String[] atributosDevueltos = {getProperty(CodDep), getProperty(CodCons)};
		
		SearchControls constraints = new SearchControls();
	
		constraints.setReturningAttributes(atributosDevueltos); //Asignamos los atributos solicitados al objeto SearchControls
		constraints.setReturningObjFlag(true);
		constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);

		String filter= "padre" + "=" + dep;
		HashMap resultadoConsulta = createMap();
		try {
			NamingEnumeration resultado = inicializarContexto().search(getProperty(root), filter, constraints );
			while(resultado.hasMore()) { //Recuperamos las organizaciones que cumplen el filtro 
				SearchResult sr = (SearchResult) resultado.next();
				if (sr.getAttributes()==null) {
					logger.warn(noAttrib);
					continue;
				}
				guardarResultado(resultadoConsulta,sr);
				String tmp = (String)resultadoConsulta.get(getProperty(CodDep));
					
				
				if (!otra.contains(tmp)){
						otra.add(tmp);
				
				}
			}
			
		} catch (CommunicationException e) {
			logger.fatal(e);
		}catch (Exception e) {
			logger.fatal(e);
		}
		
		return otra;	
	}
	
	
	/**
	 * Devuelve si un centro esta habilitado para recibir citas
	 * @param codigoDepartamento Identificador de centro
	 * @return boolean con la respuesta
	 * @blapi
	 */
	public boolean admiteCitasDepartamento(String codigoDepartamento){
		String admiteCitas = "";
		logger.info("admiteCitas(" + codigoDepartamento+")");
		
		DirContext contexto = inicializarContexto();
		
		String[] atributosDevueltos = {"admiteCitas"};
		SearchControls constraints = new SearchControls();
		constraints.setReturningAttributes(atributosDevueltos); //Asignamos los atributos solicitados al objeto SearchControls
		constraints.setReturningObjFlag(true);
		constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
		String filter= "(&(ObjectClass=" +  getProperty("es.calteto.eadmin.seg.objectClassDepartamento") +")(" + getProperty(CodDep) + "="
									+ escaparFiltro(codigoDepartamento) +"))";
	
		NamingEnumeration resultado;
		try {
			resultado = contexto.search(getProperty(root), filter, constraints );
			while(resultado.hasMore())  {
				SearchResult sr = (SearchResult) resultado.next(); 
				if (sr.getAttributes()==null) {
					logger.warn(noAttrib);
					continue;
				}
				
				HashMap resultadoConsulta = createMap();
				guardarResultado(resultadoConsulta,sr);
				
				admiteCitas = (String)resultadoConsulta.get("admiteCitas");
			}
		} catch (Exception e) {
			logger.fatal(e);
		}
		
		logger.info("admiteCitas: " + admiteCitas);
		boolean ret = false;
		if("SI".equalsIgnoreCase(admiteCitas)) ret = true;
		
		return ret;
		
	}
		
	/**
	* Devuelve el canal de atención por defecto de un usuario
	*
	* @param usuario Identificador de usuario
	* @return Canal de atencion por defecto
	* @blapi
	*/
	public String getCodigoCanalPorDefecto(String usuario){
		logger.info("getCodigoCanalPorDefecto("+usuario+")");
		String cod=getCanalUsuario(usuario);
		logger.info("getCodigoCanalPorDefecto: " + cod);
		return cod;
	}
	
	
	
	
	/**
	* Devuelve los canales de atención registrados en el directorio
	*
	* @return HashMap con el cn y la descripcion de cada canal
	* @blapi
	*/
	public HashMap getListaCanales(){
		logger.info("getlistaCanales()");
		HashMap ret = new HashMap();
		SearchControls constraints = new SearchControls();
		constraints.setReturningObjFlag(true);
		constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
		String filter= "objectClass=groupOfUniqueNames";
		
		
		NamingEnumeration resultado;
		try {
			resultado = inicializarContexto().search(getProperty(root), filter, constraints );
			while(resultado.hasMore())  {
				SearchResult sr = (SearchResult) resultado.next(); 				
				if (sr.getAttributes()==null) {
					logger.warn(noAttrib);
					continue;
				}
				String dn = sr.getName();
				int indice = dn.indexOf("ou=canalesatencion");
				if(indice>0)
					ret.put(sr.getAttributes().get("cn").get().toString(), sr.getAttributes().get("description").get().toString());
			}
		} catch (CommunicationException e) {
			logger.fatal(e);
		} catch (Exception e) {
			logger.fatal(e);
		}
		logger.info("getlistaCanales: " + ret);
		return ret;
	}
	
	/**
	* Devuelve el canal de atención al que pertenece un usuario
	*
	* @param usuario Identificador de usuario
	* @return cn del canal del usuario
	* 
	*/
	public String getCanalUsuario(String usuario){
		logger.info("getCanalUsuario(" + usuario + ")");
		String ret="";
		
		SearchControls constraints = new SearchControls();
		constraints.setReturningObjFlag(true);
		constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
		String filter= "objectClass=groupOfUniqueNames";
		
		
		NamingEnumeration resultado;
		try {
			resultado = inicializarContexto().search(getProperty(root), filter, constraints );
			while(resultado.hasMore())  {
				SearchResult sr = (SearchResult) resultado.next(); 				
				if (sr.getAttributes()==null) {
					logger.warn(noAttrib);
					continue;
				}
				String dn = sr.getName();
				int indice = dn.indexOf("ou=canalesatencion");
				if(indice>0){
					String nombre = sr.getAttributes().get("cn").get().toString();
					// Miembro cuyo primer RDN es el del usuario (los valores van tras ": " o ", ")
					if(sr.getAttributes().get(getProperty("es.calteto.eadmin.seg.atributoMiembroAplicacion")).toString().indexOf(" " + getProperty(usu) + "=" + usuario + ",",0)!= -1){
						ret = nombre;
					}
				}
			}
			
		} catch (CommunicationException e) {
			logger.fatal(e);
		} catch (Exception e) {
			logger.fatal(e);
		}
		logger.info("getCanalUsuario: " + ret);
		return ret;
	}
	
	/**
	  *Devuelve datos de la organizacion--juntadepartamento
	  * 
	  *@param codigoDepartamento codigo de departamento
	  *
	  *return HashMap con los datos de la organización
	  *@blapi
	  *
	  */

	public HashMap getDatosOrganizacion(String codigoDepartamento){
		logger.info("getDatosOrganizacion(" + codigoDepartamento + ")");
		HashMap resultadoConsulta = new HashMap();
			
		SearchControls constraints = new SearchControls();
		DirContext contexto = inicializarContexto();
		constraints.setReturningObjFlag(true);
		constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
		String filter="(&(CodDepartamento=" + escaparFiltro(codigoDepartamento) +")(objectClass=juntaDepartamento))";
		NamingEnumeration resultado;
		try {
			resultado = contexto.search(getProperty(root), filter, constraints );
			while(resultado.hasMore()){
				SearchResult sr = (SearchResult) resultado.next();
				if (sr.getAttributes()==null) {
					logger.warn(noAttrib);
					continue;
				}
				guardarResultado(resultadoConsulta,sr);
			}
		} catch (CommunicationException e) {
			logger.fatal(e);
		}catch (Exception e) {
			logger.fatal(e);
		}
		logger.info("getDatosOrganizacion: " + resultadoConsulta);
		return resultadoConsulta;
	}
	
	
}
