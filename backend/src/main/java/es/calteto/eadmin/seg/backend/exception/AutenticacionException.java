package es.calteto.eadmin.seg.backend.exception;

import org.apache.axis.AxisFault;

/**
 * Excepci&oacute;n sucedida por un error en el proceso de autenticaci&oacute;n.
 */
public class AutenticacionException extends AxisFault implements java.io.Serializable {
  /**
   * SerialVersionUID.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Stays 0 when the no-argument constructor is used. It is the only field equals and hashCode
   * look at.
   */
  private int codigoError; //atribute

  /**
   * C&oacute;digo de Error.
   * @return C&oacute;digo de error.
   */
    public int getCodigoError() {
      return this.codigoError;
    }
    /**
     * Establecer C&oacute;digo de Error.
     * @param codigoError C&oacute;digo de error.
     */
    public void setCodigoError(final int codigoError) {
      this.codigoError = codigoError;
    }


  /**
   * Constructor por Defecto.
   *
   */
  public AutenticacionException() {

  }

  /**
   * Constructor por C&oacute;digo de Error.
   * @param pCodigoError C&oacute;digo de error.
   *
   */
  public AutenticacionException(  final int pCodigoError) {
           // The AxisFault no-argument constructor runs implicitly before the code is stored.
           codigoError = pCodigoError;
  }

    /**
     * Objeto utilizado para evitar recursi&oacute;n, cuando se llame al
     * m&eacute;todo equals.
     */
    private Object __equalsCalc = null;

    /** Devuelve 'true' si el objeto 'este' es igual a 'obj'.
     * @return true si son iguales.
     * @param obj Objeto a comparar.
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public synchronized boolean equals(final Object obj) {

       // instanceof is false for null, so a null argument returns false here.
       if (!(obj instanceof AutenticacionException)) {
           return false;
       }
       AutenticacionException other = (AutenticacionException) obj;
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        // A non-null guard means a comparison on this instance is already running. The reentrant
        // call is true only for the object being compared.
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        // The guard is set before comparing and cleared after, so the next top-level call starts
        // clean. synchronized keeps threads from sharing it.
        __equalsCalc = obj;
        boolean equals = true;
        // Only codigoError counts, so two faults with the same code are equal whatever their
        // message.
        equals = this.codigoError == other.getCodigoError();
        __equalsCalc = null;
        return equals;
    }

    /**
     * Objeto usado para evitar recursi&oacute;n al llamar al metodo hashCode().
     */
    private boolean __hashCodeCalc = false;

    /**
     * Obtiene el hashcode de la clase.
     * @return 1 m&aacute;s el c&oacute;digo de error, o 0 si ya se est&aacute; calculando.
     * @see java.lang.Object#hashCode()
     */
    public synchronized int hashCode() {
        // A reentrant call during the calculation returns 0 instead of recursing.
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        int _hashCode = 1;
        // Example: codigoError 5 gives 6. Integer.MAX_VALUE wraps to Integer.MIN_VALUE, and equal
        // codes still give equal hashes.
        _hashCode += getCodigoError();
        __hashCodeCalc = false;
        return _hashCode;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(AutenticacionException.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName(
                "http://exception.seguridad.jex.indra.org",
                "AutenticacionException"));
        org.apache.axis.description.ElementDesc elemField =
            new org.apache.axis.description.ElementDesc();
        // Maps codigoError to a non-nillable xsd:int, matching a primitive int that cannot be
        // null. The field name must match the bean property so its getter and setter are found.
        elemField.setFieldName("codigoError"); elemField.setXmlName(new javax.xml.namespace.QName("http://exception.seguridad.jex.indra.org", "codigoError")); elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "int")); elemField.setNillable(false); typeDesc.addFieldDesc(elemField);
    }

    /** Devuelve el tipo de la descripcion del XML del servicio.
     * @return TypeDesc.
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }



	/**
	 * Obtiene el serializador y establece el mapeo de QName de la clase Java
	 * para los campos definidos en el WSDL.
	 * @return Serializer.
	 * @param mechType Tipo de mecanismo.
	 * @param _javaType Tipo Java.
	 * @param _xmlType Tipo XML.
	 */
	public static org.apache.axis.encoding.Serializer getSerializer(
	    final java.lang.String mechType,
        final java.lang.Class _javaType,
        final javax.xml.namespace.QName _xmlType) {
	    // mechType is not used. The serializer writes only the fields described in typeDesc.
	    return
	      new  org.apache.axis.encoding.ser.BeanSerializer(
	        _javaType, _xmlType, typeDesc);
	    }

	/**
	 * Obtiene el deserializador y establece el mapeo de QName de la clase Java
	 * para los campos definidos en el WSDL.
	 * @return deserializer.
	 * @param mechType Tipo de mecanismo.
	 * @param _javaType Tipo Java.
	 * @param _xmlType Tipo XML.
	 */
	public static org.apache.axis.encoding.Deserializer getDeserializer(
	    final java.lang.String mechType,
        final java.lang.Class _javaType,
        final javax.xml.namespace.QName _xmlType) {
	    return
	      new  org.apache.axis.encoding.ser.BeanDeserializer(
	        _javaType, _xmlType, typeDesc);
	    }

    /**
     * Seracializer.
     * @param _qname Nombre
     * @param ctx Contexto de la serializaci&oacute;n.
     * @throws java.io.IOException  E/S excpetion.
     */
	public void writeDetails(  final javax.xml.namespace.QName _qname,
      final org.apache.axis.encoding.SerializationContext ctx)
      throws java.io.IOException {
        // Writes this fault as the detail element named _qname with no extra attributes.
        ctx.serialize(_qname, null, this);
    }

}
