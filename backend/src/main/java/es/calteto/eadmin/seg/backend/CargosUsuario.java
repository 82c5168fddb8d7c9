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
import javax.naming.ldap.Rdn;

import org.apache.log4j.Logger;

/**
 * Busqueda de cargos de un usuario en la DAE para un proyecto concreto
 * @see es.calteto.eadmin.seg.backend.SearchJNDI
 */
public class CargosUsuario extends SearchJNDI{
    
    /** Componente log de la clase */
    private static final Logger logger = Logger.getLogger(CargosUsuario.class);
    
    /** Permite evitar recorrer todo el arbol una vez que se ha cumplido la condicion.*/
    private boolean esta;
    
    /** Constante para obtener el contexto raiz a partir de properties */
    private static final String root = "es.calteto.eadmin.seg.rootContext";
    
    /**
     * Constructor, inicializará las propiedades y abrirá el contexto 
     * de trabajo
     * @param est Estructura organizativa de la aplicación
     */
    public CargosUsuario(EstructuraOrganizativaJex est){
        super(est);
    }
    
    /**
     * Busqueda de cargos asignados a un usuario en una aplicacion concreta
     * 
     * @param uid Identificador del usuario
     * @param appName Nombre del proyecto
     * 
     * @return Array de nombres de roles a los que tiene acceso.
     */
    public ArrayList search(String uid,String appName){
        logger.info(new StringBuffer("getCargosUsuario(")
            .append(uid)
            .append(",")
            .append(appName)
            .append(")")
            .toString());
        
        ArrayList cargos = getcargosNewSchema(uid, appName);
        if(cargos.isEmpty()){
        	cargos = getcargosOldSchema(uid, appName);
        }
        logger.info(new StringBuffer().append("getCargosUsuario: ").append(cargos).toString());
        
        return cargos;
    }

    /**
     * Obtiene los cargos de un usuario, con el nuevo esquema LDAP.
     * 
     * @param uid id del usuario
     * @param appName Nombre de la aplicacion
     * @return Lista con los nombres de los cargos del usuario en la aplicacion
     */
    private ArrayList getcargosNewSchema(String uid,String appName){
        ArrayList cargos = new ArrayList();
        ArrayList grupos = new ArrayList();
        String BUSQUEDAMIEMBROS="(objectclass=groupOfUniqueNames)";
       
        logger.debug(new StringBuffer("uid pasado: ").append(uid).toString());
        logger.debug(new StringBuffer("nombre aplicacion: ").append(appName).toString());
        NamingEnumeration salida = null;
        try{
            salida = ctx.search(
                    new StringBuffer().append(ramaRoles).append(",")
                                               .append("ou=")
                                               .append(appName == null ? null : Rdn.escapeValue(appName))
                                               .append(",")
                                               .append(ramaApp)
                                               .append(",")
                                               .append(getProperty(root))
                                               .toString(),
                    BUSQUEDAMIEMBROS,
                    ctls);
            while(salida.hasMore()){
                esta = false;
                // Los grupos ya recorridos se cuentan para cada rol
                grupos.clear();
                SearchResult r = (SearchResult)salida.next();
                Attributes attrs = r.getAttributes();
                if (attrs == null){
                    logger.warn("This result has no attributes");
                    continue;
                }
                getCargosInteriorNew(cargos,grupos,attrs,uid);
            }
        }catch(Exception e){
            logger.fatal(e);
        }
        return cargos;
    }
    
    /**
     * Obtiene los cargos de un usuario, con el nuevo esquema LDAP.
     * 
     * @param cargos lista con los cargos del usuario
     * @param grupos lista con los grupos del usuario
     * @param attrs Atributos del getcargosNewSchema
     * @param uidUsuario identificador del usuario
     */
    private void getCargosInteriorNew(List cargos, List grupos, Attributes attrs,String uidUsuario){
    	String entry = null;
	    StringTokenizer token= null;
	    String uid = null;
    	Attribute miembros = attrs.get("uniqueMember");
        int cuenta = 0;
        if(uidUsuario==null){
        	logger.warn("UID pasado nulo");
        	uidUsuario="";
        }
        
        while((!esta) && (miembros.size()>cuenta)){
            try{
                entry = (String)miembros.get(cuenta);
            }catch(NamingException e){
                logger.error(e);
            }
            cuenta++;
            if(entry.indexOf(uidUsuario)!=-1){
                token = separa(separa(entry, ",").nextToken(), "=");
            	token.nextToken();
                uid = token.nextToken();
                if (uid.equals(uidUsuario)) esta=true;
            }
            if(entry.indexOf(ramaGrupos)!=-1){
                token = separa(entry, ",");
                esta = pertenece(uidUsuario, token.nextToken().substring(3), grupos);
            }
            if(esta){
                String appNombre = "cn";
                if(bundle.getPropertiesBundle().containsKey("es.calteto.eadmin.seg.CargosUsuario.AtribRol")){
                	appNombre = bundle.getString("es.calteto.eadmin.seg.CargosUsuario.AtribRol");
                	logger.debug(new StringBuffer().append("busqueda rol aplicacion: ").append(appNombre).toString());
	            }
                token = separa(attrs.get(appNombre).toString(), ":");
                token.nextToken();
                cargos.add(token.nextToken().substring(1));
            }
        }

    }

    /**
     * Obtiene los cargos del usuario para una aplicacion
     * @param uid Identificador del usuario
     * @param nombreApp Nombre del mapa/grupo/jerarquia del proyecto
     * 
     * @return ArrayList de nombres de cargos
     */
    private ArrayList getcargosOldSchema(String uid, String nombreApp){
        
    	String dn = "";
        ArrayList cargosArray = new ArrayList();

        //Realiza la búsqueda
        SearchControls constraints = new SearchControls();
        constraints.setReturningObjFlag(true);
        constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);

        // El identificador se pasa como argumento del filtro para que se escape
        String filtro = new StringBuffer().append(getProperty("es.calteto.eadmin.seg.atributoIdentificadorUsuario"))
                                                .append("={0}")
                                                .toString();
        try{
            NamingEnumeration answer = ctx.search(getProperty(root),filtro,new Object[]{uid},constraints);

            while(answer.hasMore()){
                SearchResult sr = (SearchResult)answer.next();
                Attributes attrs = sr.getAttributes();
                if(attrs != null){
                    String[] attrIDs = {getProperty("es.calteto.eadmin.seg.atributoCargoAplicacion")};
                    constraints.setReturningAttributes(attrIDs);
                    String app=sr.getName();
                    String filtroAplicacion=getProperty("es.calteto.eadmin.seg.atributoMiembroAplicacion");
                    filtroAplicacion = new StringBuffer().append(filtroAplicacion)
                                        .append("={0}")
                                        .toString();
                    String miembroAplicacion = new StringBuffer().append(app)
                                        .append(",")
                                        .append(getProperty(root))
                                        .toString();
                    NamingEnumeration salida = ctx.search(getProperty(root),filtroAplicacion,new Object[]{miembroAplicacion},constraints);
                    while (salida.hasMore())
                        getCargosInteriorOld(cargosArray, attrs, salida, nombreApp, dn);
                }else logger.info("This result has no attributes");
            }
        }catch(CommunicationException ce){
            logger.fatal(ce);
        }catch(Exception e){
            logger.fatal(e);
        }
        return cargosArray;
    }

    /**
     * Obtiene los cargos del usuario para una aplicacion, con el viejo esquema LDAP.
     * 
     * @param cargosArray Lista de nombres de cargos
     * @param attrs Atributos del usuario encontrado
     * @param salida Resultados de la busqueda de cargos
     * @param nombreApp Nombre del mapa/grupo/jerarquia del proyecto
     * @param dn No se utiliza
     * 
     */
    private void getCargosInteriorOld(List cargosArray,Attributes attrs,NamingEnumeration salida, String nombreApp, String dn){
        try{
            SearchResult resultado = (SearchResult)salida.next();
            if(attrs != null){
                NamingEnumeration ae = resultado.getAttributes().getAll();
                while(ae.hasMore()){
                    Attribute atrib = (Attribute)ae.next();
                    if (resultado.getName().toLowerCase().indexOf(",ou=" + nombreApp.toLowerCase() + ",",0) != -1){
                        String cargo = (String)atrib.get();
                        if(! cargosArray.contains(cargo))
                            cargosArray.add(cargo);
                    }
                }
            }else logger.warn("This result has no attributes");
        }catch(NamingException ne){
            logger.error(ne);
        }
    }
}
