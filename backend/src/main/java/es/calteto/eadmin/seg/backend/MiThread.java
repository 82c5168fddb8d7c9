/*
 * Thread subclass that owns one EstructuraOrganizativaJex and forwards context opening and closing
 * to it.
 */
package es.calteto.eadmin.seg.backend;

public class MiThread extends Thread{
	
	/**
	 * Created with each thread, so both methods below act on that same instance.
	 */
	private transient final EstructuraOrganizativaJex est = new EstructuraOrganizativaJex();


	public MiThread(){
		super();
	}
	
	public void inicializarContext(){
		est.inicializarContexto();
	}
	public void cerrarContexto(){
		est.cerrarContexto();
	}
}
