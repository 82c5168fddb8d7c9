/*
 * Axis service interface that returns the authentication endpoint address and builds
 * AutenticacionJex stubs for that address or for a given URL.
 */
package es.calteto.eadmin.seg.backend;

public interface AutenticacionJexService extends javax.xml.rpc.Service {
	public String getAutenticacionJexAddress();

	public es.calteto.eadmin.seg.backend.AutenticacionJex getAutenticacionJex()
			throws javax.xml.rpc.ServiceException;

	public es.calteto.eadmin.seg.backend.AutenticacionJex getAutenticacionJex(
			java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
