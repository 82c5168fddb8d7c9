/*
 * Makes client-side SOAP calls, through Apache Axis in RPC/encoded style, for the four
 * AutenticacionJex operations. operacion builds the static _operations table once, and each entry
 * is found by its position. Each public method passes a fixed index to invocar: 0 for autentica, 1
 * for autenticaConDominio, 2 for isValidToken and 3 for logoff. invocar creates a Call on the
 * endpoint held by the base Stub, attaches that operation's description and bean mappings, and
 * invokes it with the arguments. The array order and those indices must stay in step.
 */
package es.calteto.eadmin.seg.backend;

import es.calteto.eadmin.seg.backend.exception.AutenticacionException;

import javax.xml.namespace.QName;

import org.apache.axis.description.FaultDesc;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ParameterDesc;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;

/**
 * Stub SOAP (rpc/encoded) del servicio web AutenticacionJex.
 */
public class AutenticacionJexSoapBindingStub extends org.apache.axis.client.Stub implements es.calteto.eadmin.seg.backend.AutenticacionJex {

	/**
	 * Namespace shared by the TokenSSO type and by every operation name sent on the wire.
	 */
	private static final String NS = "http://seguridad.jex.indra.org";
	private static final QName TOKEN = new QName(NS, "TokenSSO");
	/**
	 * Fault detail element and bean type used to turn a SOAP fault back into
	 * AutenticacionException. It lives in its own namespace, separate from NS.
	 */
	private static final QName EXCEPCION = new QName("http://exception.seguridad.jex.indra.org", "AutenticacionException");

	/**
	 * The position in this array is the index that the public methods pass to invocar, so
	 * reordering entries without changing them would call the wrong operation. logoff has a void
	 * type and a null class, so no return element is declared for it.
	 */
	static org.apache.axis.description.OperationDesc[] _operations = {
			operacion("autentica", new String[] { "user", "password" }, TOKEN, TokenSSO.class),
			operacion("autenticaConDominio", new String[] { "user", "password", "domain" }, TOKEN, TokenSSO.class),
			operacion("isValidToken", new String[] { "token" }, org.apache.axis.Constants.XSD_BOOLEAN, boolean.class),
			operacion("logoff", new String[] { "token" }, org.apache.axis.encoding.XMLType.AXIS_VOID, null) };

	/**
	 * A parameter named exactly "token" is typed as a TokenSSO bean and every other one as
	 * xsd:string. So autenticaConDominio sends three strings, while isValidToken and logoff send a
	 * bean. Every operation built here declares the AutenticacionException fault.
	 */
	private static OperationDesc operacion(String nombre, String[] parametros, QName tipoRetorno, Class claseRetorno) {
		OperationDesc oper = new OperationDesc();
		oper.setName(nombre);
		for (int i = 0; i < parametros.length; i++) {
			// Los parametros "token" son TokenSSO; el resto, cadenas
			if ("token".equals(parametros[i]))
				oper.addParameter(new ParameterDesc(new QName("", parametros[i]), ParameterDesc.IN, TOKEN, TokenSSO.class, false, false));
			else
				oper.addParameter(new ParameterDesc(new QName("", parametros[i]), ParameterDesc.IN, org.apache.axis.Constants.XSD_STRING, String.class, false, false));
		}
		oper.setReturnType(tipoRetorno);
		// With a null return class (logoff), neither a return class nor a return element name is
		// set. Otherwise the response element is the operation name plus "Return", e.g. autentica
		// gives autenticaReturn.
		if (claseRetorno != null) {
			oper.setReturnClass(claseRetorno);
			oper.setReturnQName(new QName("", nombre + "Return"));
		}
		oper.setStyle(org.apache.axis.constants.Style.RPC);
		oper.setUse(org.apache.axis.constants.Use.ENCODED);
		// The final true marks the fault detail as a complex type, which is why invocar also
		// registers a bean mapping for AutenticacionException.
		oper.addFault(new FaultDesc(EXCEPCION, AutenticacionException.class.getName(), EXCEPCION, true));
		return oper;
	}

	/**
	 * Only stores the endpoint and service in the base Stub fields; nothing goes over the network
	 * until an operation is invoked.
	 */
	public AutenticacionJexSoapBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
		super.service = service;
		super.cachedEndpoint = endpointURL;
	}

	/**
	 * Shared path of all four operations, with a new Call on each invocation. A failure to create
	 * the Call is wrapped in an AxisFault, which is a RemoteException.
	 */
	private Object invocar(int indice, Object[] parametros) throws java.rmi.RemoteException, AutenticacionException {
		org.apache.axis.client.Call _call;
		try {
			_call = super._createCall();
		} catch (Throwable t) {
			throw new org.apache.axis.AxisFault("No se pudo crear la llamada al servicio", t);
		}
		// Direccion y puerto que fijan el localizador y el proxy
		_call.setTargetEndpointAddress(super.cachedEndpoint);
		// The port name is set only when one has been cached; a null is skipped rather than passed
		// to the Call.
		if (super.cachedPortName != null)
			_call.setPortName(super.cachedPortName);
		_call.setOperation(_operations[indice]);
		// The operation element is qualified with NS. Its name is read from the same description,
		// so the index and the name cannot disagree.
		_call.setOperationName(new QName(NS, _operations[indice].getName()));
		// Each Call is new, so both mappings are registered on every call. Without them TokenSSO
		// values and the fault detail could not be serialized or deserialized as beans.
		_call.registerTypeMapping(TokenSSO.class, TOKEN, BeanSerializerFactory.class, BeanDeserializerFactory.class, false);
		_call.registerTypeMapping(AutenticacionException.class, EXCEPCION, BeanSerializerFactory.class, BeanDeserializerFactory.class, false);
		// Un fallo cuyo detalle es AutenticacionException llega al llamante como AutenticacionException
		return _call.invoke(parametros);
	}

	public TokenSSO autentica(String user, String password) throws java.rmi.RemoteException, AutenticacionException {
		// The cast to TokenSSO depends on the return class declared for index 0.
		return (TokenSSO) invocar(0, new Object[] { user, password });
	}

	public TokenSSO autenticaConDominio(String user, String password, String domain) throws java.rmi.RemoteException, AutenticacionException {
		return (TokenSSO) invocar(1, new Object[] { user, password, domain });
	}

	public boolean isValidToken(TokenSSO token) throws java.rmi.RemoteException, AutenticacionException {
		// The xsd:boolean result arrives as a Boolean object and is unboxed here.
		return ((Boolean) invocar(2, new Object[] { token })).booleanValue();
	}

	public void logoff(TokenSSO token) throws java.rmi.RemoteException, AutenticacionException {
		// The void result is discarded, so only a fault or exception signals failure.
		invocar(3, new Object[] { token });
	}
}
