package es.calteto.eadmin.seg.backend;

import java.util.ArrayList;

/**
 * Busqueda del cargo de un usuario en la DAE para un proyecto concreto: el primero de los cargos
 * que encuentra CargosUsuario.
 * @see es.calteto.eadmin.seg.backend.CargosUsuario
 */
public class CargoUsuario {

	/** Estructura organizativa de la aplicación */
	private final transient EstructuraOrganizativaJex est;

	/**
	 * Constructor
	 * @param est Estructura organizativa de la aplicación
	 */
	public CargoUsuario(EstructuraOrganizativaJex est){
		this.est = est;
	}

	/**
	 * Busqueda del cargo asignado a un usuario en una aplicacion concreta
	 * 
	 * @param uid Identificador del usuario
	 * @param appName Nombre del proyecto
	 * 
	 * @return Nombre del cargo, o cadena vacia si no tiene ninguno.
	 */
	public String search(String uid, String appName){
		ArrayList cargos = new CargosUsuario(est).search(uid, appName);
		if (cargos.isEmpty())
			return "";
		return (String) cargos.get(0);
	}
}
