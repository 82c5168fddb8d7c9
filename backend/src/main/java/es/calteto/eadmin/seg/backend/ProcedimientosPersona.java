package es.calteto.eadmin.seg.backend;

import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchResult;

import org.apache.log4j.Logger;

/**
 * Busqueda de procedimientos de un usuario en la DAE
 * 
 * @see es.calteto.eadmin.seg.backend.SearchJNDI
 */
public class ProcedimientosPersona extends SearchJNDI {

	/** Componente log */
	private static final Logger logger = 
		Logger.getLogger(ProcedimientosPersona.class);
	
	/**
	 * Constructor, inicializará las propiedades y abrirá el
	 * contexto de trabajo
	 * 
	 * @param est Estructura organizativa de la aplicación
	 */
	public ProcedimientosPersona(EstructuraOrganizativaJex est) {
		super(est);
	}

	/**
	 * Busqueda de procedimientos asignados a un usuario
	 * 
	 * @param uid Identificador del usuario
	 * 
	 * @return List nombres de procedimientos
	 */
	public List search(String uid) {
		logger.info(new StringBuffer("getProcedimientosPersona(").append(uid)
				.append(")")
				.toString());

		List procedimientos = getProcedimientos(uid);

		logger.info(new StringBuffer().append("getProcedimientosPersona: ")
				.append(procedimientos).toString());

		return procedimientos;
	}

	/**
	 * Obtiene los procedimientos del usuario
	 * 
	 * @param uid Identificador del usuario
	 * 
	 * @return List de nombres de procedimientos
	 */
	private List getProcedimientos(String uid) {
		List procedimientos = new ArrayList();
		ArrayList uids = new ArrayList();
		
		String BUSQUEDAMIEMBROS="(&(objectclass=groupOfUniqueNames)(objectclass=juntaProcedimiento))";
		
		boolean esta=false;
		
		try{
			NamingEnumeration salida = ctx.search(
					new StringBuffer().append(ramaProc).append(",")
						.append(getProperty("es.calteto.eadmin.seg.rootContext"))
						.toString(),
					BUSQUEDAMIEMBROS,
					ctls);
			while(salida.hasMore()){
				esta=false;
				// Los grupos ya recorridos se cuentan para cada procedimiento
				uids.clear();
				SearchResult r = (SearchResult)salida.next();
				Attributes attrs = r.getAttributes();
				if (attrs == null){
					logger.warn("This result has no attributes");
					continue;
				}
				Attribute miembros = attrs.get("uniqueMember");
				int cuenta = 0;
				
				while((!esta) && (miembros.size() > cuenta)){
					String entry = (String)miembros.get(cuenta);
					cuenta++;
					// Miembro directo: el valor del primer RDN es el uid
					if(separa(entry, ",").nextToken().endsWith("=" + uid)){
						esta=true;
					}
					if(entry.indexOf(ramaGrupos)!=-1){
						esta=pertenece(uid,
								separa(entry, ",").nextToken().substring(3),
								uids);
					}
					if(esta)
						procedimientos.add(
								attrs.get("CodProcedimiento").toString().substring(18));
					
				}
			}
		}catch(Exception e){
			logger.fatal(e);
		}
		return procedimientos;
	}
	
}
