/*
 * Declares the remote authentication operations: logging in, with or without a domain, to obtain a
 * TokenSSO, checking whether a token is valid, and logging a token off, each of which can fail
 * with RemoteException or AutenticacionException.
 */
package es.calteto.eadmin.seg.backend;

public interface AutenticacionJex extends java.rmi.Remote {
	public es.calteto.eadmin.seg.backend.TokenSSO autentica(
			java.lang.String user, java.lang.String password)
			throws java.rmi.RemoteException,
			es.calteto.eadmin.seg.backend.exception.AutenticacionException;

	public es.calteto.eadmin.seg.backend.TokenSSO autenticaConDominio(
			java.lang.String user, java.lang.String password,
			java.lang.String domain) throws java.rmi.RemoteException,
			es.calteto.eadmin.seg.backend.exception.AutenticacionException;

	public boolean isValidToken(es.calteto.eadmin.seg.backend.TokenSSO token)
			throws java.rmi.RemoteException,
			es.calteto.eadmin.seg.backend.exception.AutenticacionException;

	public void logoff(es.calteto.eadmin.seg.backend.TokenSSO token)
			throws java.rmi.RemoteException,
			es.calteto.eadmin.seg.backend.exception.AutenticacionException;
}
