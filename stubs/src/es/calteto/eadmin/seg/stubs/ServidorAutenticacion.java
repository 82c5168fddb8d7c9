/*
 * SUSTITUTO DEL SERVICIO WEB DE AUTENTICACION (stubs/): no forma parte de SEG_API. Arranca el
 * servidor SOAP de Axis 1.4 (SimpleAxisServer) en el host y puerto de es.calteto.eadmin.seg.absWS
 * con autenticacion.wsdd, que despliega ServicioAutenticacion como servicio AutenticacionJex.
 */
package es.calteto.eadmin.seg.stubs;

import es.calteto.eadmin.seg.backend.cifrado.CargarPropiedades;
import es.calteto.eadmin.seg.backend.utils.Public;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;

import org.apache.axis.configuration.FileProvider;
import org.apache.axis.transport.http.SimpleAxisServer;

public class ServidorAutenticacion {

	/** Servidor arrancado en esta JVM */
	private static SimpleAxisServer servidor;

	/**
	 * Arranca el servicio con la configuracion de Public.recurso, si no estaba ya arrancado.
	 */
	public static synchronized void arrancar() throws Exception {
		if (servidor != null)
			return;
		URL url = new URL(CargarPropiedades.getInstance(Public.recurso).getString("es.calteto.eadmin.seg.absWS"));
		servidor = new SimpleAxisServer();
		servidor.setMyConfig(new FileProvider(ServidorAutenticacion.class.getResourceAsStream("/autenticacion.wsdd")));
		servidor.setServerSocket(new ServerSocket(url.getPort(), 50, InetAddress.getByName(url.getHost())));
		servidor.start(true);
	}

	public static void main(String[] args) throws Exception {
		arrancar();
		System.out.println("Servicio AutenticacionJex escuchando en "
				+ CargarPropiedades.getInstance(Public.recurso).getString("es.calteto.eadmin.seg.absWS") + "AutenticacionJex (Ctrl-C para pararlo)");
		Thread.currentThread().join();
	}
}
