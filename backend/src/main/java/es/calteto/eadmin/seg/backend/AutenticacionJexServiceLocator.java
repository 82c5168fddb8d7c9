/*
 * Builds Axis SOAP stubs for the authentication web service at an address read from configuration.
 * Every constructor calls cargarProperties, which reads urlWS and, when present, absWS and autWS.
 * getAutenticacionJexAddress combines these values. getAutenticacionJex and getPort create
 * AutenticacionJexSoapBindingStub instances bound to that address and to the WSDD service name.
 * The service exposes a single AutenticacionJex port.
 */
package es.calteto.eadmin.seg.backend;

import es.calteto.eadmin.seg.backend.cifrado.CargarPropiedades;
import es.calteto.eadmin.seg.backend.utils.Public;

import org.apache.log4j.Logger;

public class AutenticacionJexServiceLocator extends org.apache.axis.client.Service implements es.calteto.eadmin.seg.backend.AutenticacionJexService {

	private static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger(AutenticacionJexServiceLocator.class);
	private transient String urlWS = null;
	private transient String absWS=null;
	/**
	 * Default last path segment of the service address; it is replaced only when the autWS key is
	 * present.
	 */
	private transient String autWS="AutenticacionJex";

	private void cargarProperties() {
		CargarPropiedades bundle = CargarPropiedades.getInstance(Public.recurso);
		urlWS = bundle.getString("es.calteto.eadmin.seg.urlWS");
		// containsKey is checked first, so a missing optional key leaves absWS null.
		if(bundle.getPropertiesBundle().containsKey("es.calteto.eadmin.seg.absWS")){
			absWS=bundle.getString("es.calteto.eadmin.seg.absWS");
			log.info("URL Absoluta WS: "+absWS);
		}
		if(bundle.getPropertiesBundle().containsKey("es.calteto.eadmin.seg.autWS")){
			autWS=bundle.getString("es.calteto.eadmin.seg.autWS");
			log.info("ruta del metodo autenticacion del WS: "+autWS);
		}
		log.info("URL WS: " + urlWS);
	}

	public AutenticacionJexServiceLocator() {
		cargarProperties();
	}

	public AutenticacionJexServiceLocator(org.apache.axis.EngineConfiguration config) {
		super(config);
		cargarProperties();
	}

	public AutenticacionJexServiceLocator(java.lang.String wsdlLoc, javax.xml.namespace.QName sName) throws javax.xml.rpc.ServiceException {
		super(wsdlLoc, sName);
		cargarProperties();
	}

	/**
	 * absWS, when set, takes precedence and serves as the whole prefix; otherwise urlWS is
	 * followed by a fixed services path. No separator is inserted, so with the default autWS an
	 * absWS ending in a slash gives that prefix followed directly by AutenticacionJex.
	 */
	public String getAutenticacionJexAddress() {
		String res = "";
		if(absWS!=null)
			res = absWS+autWS;
		else
			res = urlWS + "JuntaExtremaduraWebServices/services/"+autWS;
		log.debug("Address WS: "+res);
		return res;
	}

	// The WSDD service name defaults to the port name.
	private String AutenticacionJexWSDDServiceName = "AutenticacionJex";

	public String getAutenticacionJexWSDDServiceName() {
		return AutenticacionJexWSDDServiceName;
	}

	public void setAutenticacionJexWSDDServiceName(String name) {
		AutenticacionJexWSDDServiceName = name;
	}

	public es.calteto.eadmin.seg.backend.AutenticacionJex getAutenticacionJex() throws javax.xml.rpc.ServiceException {
		java.net.URL endpoint;
		try {
			// A malformed configured address reaches the caller as a ServiceException.
			endpoint = new java.net.URL(getAutenticacionJexAddress());
		} catch (java.net.MalformedURLException e) {
			throw new javax.xml.rpc.ServiceException(e);
		}
		return getAutenticacionJex(endpoint);
	}

	public es.calteto.eadmin.seg.backend.AutenticacionJex getAutenticacionJex(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
		try {
			es.calteto.eadmin.seg.backend.AutenticacionJexSoapBindingStub _stub = new es.calteto.eadmin.seg.backend.AutenticacionJexSoapBindingStub(
					portAddress, this);
			_stub.setPortName(getAutenticacionJexWSDDServiceName());
			return _stub;
		} catch (org.apache.axis.AxisFault e) {
			// A failed stub build returns null instead of throwing, and AutenticacionJexProxy
			// checks for null before using the stub.
			return null;
		}
	}

	public void setAutenticacionJexEndpointAddress(java.lang.String address) {
		// Only logs the address; stubs built here still take their address from
		// getAutenticacionJexAddress.
		log.info("!!!!!!!!!Entrando en EndpointAddress: " + address);
	}

	/**
	 * For the given interface, get the stub implementation.
	 * If this service has no port for the given interface,
	 * then ServiceException is thrown.
	 */
	public java.rmi.Remote getPort(Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
		try {
			// Any interface assignable to AutenticacionJex gets the same stub type, and anything
			// else falls through to the exception below.
			if (es.calteto.eadmin.seg.backend.AutenticacionJex.class.isAssignableFrom(serviceEndpointInterface)) {
				es.calteto.eadmin.seg.backend.AutenticacionJexSoapBindingStub _stub = new es.calteto.eadmin.seg.backend.AutenticacionJexSoapBindingStub(
						new java.net.URL(getAutenticacionJexAddress()), this);
				_stub.setPortName(getAutenticacionJexWSDDServiceName());
				return _stub;
			}
		} catch (Throwable t) {
			// Wraps every failure, including a malformed address, in a ServiceException.
			throw new javax.xml.rpc.ServiceException(t);
		}
		throw new javax.xml.rpc.ServiceException("There is no stub implementation for the interface:  "
				+ (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
	}

	/**
	 * For the given interface, get the stub implementation.
	 * If this service has no port for the given interface,
	 * then ServiceException is thrown.
	 */
	public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
		if (portName == null) {
			return getPort(serviceEndpointInterface);
		}
		java.lang.String inputPortName = portName.getLocalPart();
		// A port named AutenticacionJex goes through getAutenticacionJex, which can return null;
		// any other name gets the interface-matched stub with its port renamed.
		if ("AutenticacionJex".equals(inputPortName)) {
			return getAutenticacionJex();
		} else {
			java.rmi.Remote _stub = getPort(serviceEndpointInterface);
			((org.apache.axis.client.Stub) _stub).setPortName(portName);
			return _stub;
		}
	}

	public javax.xml.namespace.QName getServiceName() {
		return new javax.xml.namespace.QName("http://seguridad.jex.indra.org", "AutenticacionJexService");
	}

	private java.util.HashSet ports = null;

	public java.util.Iterator getPorts() {
		// Built on first request and reused afterwards; it holds the single AutenticacionJex port.
		if (ports == null) {
			ports = new java.util.HashSet();
			ports.add(new javax.xml.namespace.QName("http://seguridad.jex.indra.org", "AutenticacionJex"));
		}
		return ports.iterator();
	}

	/**
	 * Set the endpoint address for the specified port name.
	 */
	public void setEndpointAddress(java.lang.String portName, java.lang.String address) throws javax.xml.rpc.ServiceException {

		// Only the AutenticacionJex port name is accepted; any other name is rejected with a
		// ServiceException.
		if ("AutenticacionJex".equals(portName)) {
			setAutenticacionJexEndpointAddress(address);
		} else { // Unknown Port Name
			throw new javax.xml.rpc.ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
		}
	}

	/**
	 * Set the endpoint address for the specified port name.
	 */
	public void setEndpointAddress(javax.xml.namespace.QName portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
		// Passes only the local part, so the QName's namespace has no effect.
		setEndpointAddress(portName.getLocalPart(), address);
	}

}
