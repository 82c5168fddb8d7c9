/*
 * SUSTITUTO DEL DIRECTORIO LDAP (stubs/): no forma parte de SEG_API. Es un servidor LDAP real en
 * memoria (InMemoryDirectoryServer de UnboundID) que sirve, en el host:puerto de
 * es.calteto.eadmin.seg.ldapServerName, la base es.calteto.eadmin.seg.rootContext con las entradas
 * de directorio.ldif, acepta rootdn/rootpass como administrador y comprueba los binds de los
 * usuarios contra userPassword (en claro, {MD5} o {SSHA} en Base64, como lo escribe cambiarPassword).
 */
package es.calteto.eadmin.seg.stubs;

import es.calteto.eadmin.seg.backend.cifrado.CargarPropiedades;
import es.calteto.eadmin.seg.backend.utils.Public;

import java.net.InetAddress;
import java.security.MessageDigest;

import com.unboundid.ldap.listener.Base64PasswordEncoderOutputFormatter;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.SaltedMessageDigestInMemoryPasswordEncoder;
import com.unboundid.ldap.listener.UnsaltedMessageDigestInMemoryPasswordEncoder;
import com.unboundid.ldif.LDIFReader;

public class ServidorDirectorio {

	/** Servidor arrancado en esta JVM */
	private static InMemoryDirectoryServer servidor;

	/**
	 * Arranca el directorio con la configuracion de Public.recurso, si no estaba ya arrancado.
	 */
	public static synchronized void arrancar() throws Exception {
		if (servidor != null)
			return;
		CargarPropiedades bundle = CargarPropiedades.getInstance(Public.recurso);
		String[] hostPuerto = bundle.getString("es.calteto.eadmin.seg.ldapServerName").split(":");
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(bundle.getString("es.calteto.eadmin.seg.rootContext"));
		config.addAdditionalBindCredentials(bundle.getString("es.calteto.eadmin.seg.rootdn"), bundle.getString("es.calteto.eadmin.seg.rootpass"));
		// Los datos usan clases y atributos propios del directorio: sin comprobacion de esquema
		config.setSchema(null);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("directorio", InetAddress.getByName(hostPuerto[0]),
				Integer.parseInt(hostPuerto[1]), null));
		config.setPasswordEncoders(new UnsaltedMessageDigestInMemoryPasswordEncoder("{MD5}", Base64PasswordEncoderOutputFormatter.getInstance(),
				MessageDigest.getInstance("MD5")), new SaltedMessageDigestInMemoryPasswordEncoder("{SSHA}",
				Base64PasswordEncoderOutputFormatter.getInstance(), MessageDigest.getInstance("SHA-1"), 8, true, true));
		servidor = new InMemoryDirectoryServer(config);
		servidor.importFromLDIF(true, new LDIFReader(ServidorDirectorio.class.getResourceAsStream("/directorio.ldif")));
		servidor.startListening();
	}

	public static void main(String[] args) throws Exception {
		arrancar();
		System.out.println("Directorio escuchando en " + CargarPropiedades.getInstance(Public.recurso).getString("es.calteto.eadmin.seg.ldapServerName")
				+ " (Ctrl-C para pararlo)");
		Thread.currentThread().join();
	}
}
