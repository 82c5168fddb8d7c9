package es.calteto.eadmin.seg.backend;

/**
 * TokenSSO.java
 */
public class TokenSSO  implements java.io.Serializable {
    /** Identificador del token*/
    private java.lang.String SSOId;
    /** Objeto en comparacion, evita recursion en equals */
    private java.lang.Object __equalsCalc = null;
    /** Indica si se esta calculando el hashCode, evita recursion */
    private boolean __hashCodeCalc = false;

    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(TokenSSO.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://seguridad.jex.indra.org", "TokenSSO"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("SSOId");
        elemField.setXmlName(new javax.xml.namespace.QName("http://seguridad.jex.indra.org", "SSOId"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
    }

   /**
    * TokenSSO
    */
    public TokenSSO() {
    }
    
    /**
     * Constructor de TokenSSO
     * @param SSOId de tipo String
     */
    public TokenSSO(java.lang.String SSOId) {
           this.SSOId = SSOId;
    }


    /**
     * Gets the SSOId value for this TokenSSO.
     * 
     * @return SSOId
     */
    public java.lang.String getSSOId() {
        return SSOId;
    }


    /**
     * Sets the SSOId value for this TokenSSO.
     * 
     * @param SSOId
     */
    public void setSSOId(java.lang.String SSOId) {
       this.SSOId = SSOId;
    }

    /**
     * Equals metodo que compara dos TokenSSO
     * @param obj de tipo Object
     * @return boolean
     */
    public synchronized boolean equals(Object obj) {
        if (!(obj instanceof TokenSSO))
            return false;
        TokenSSO other = (TokenSSO) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        __equalsCalc = obj;
        boolean _equals;
        _equals = true && 
            ((this.SSOId==null && other.getSSOId()==null) || 
             (this.SSOId!=null &&
              this.SSOId.equals(other.getSSOId())));
        __equalsCalc = null;
        return _equals;
    }
    
    /**
	 * Calcula el hash del token
	 * @return int
	 */
    public synchronized int hashCode() {
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        int _hashCode = 1;
        if (getSSOId() != null) {
            _hashCode += getSSOId().hashCode();
        }
        __hashCodeCalc = false;
        return _hashCode;
    }

    /**
     * Type metadata
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }

    /**
     * Serializador del Backend
     * 
     */
    public static org.apache.axis.encoding.Serializer getSerializer(
           String mechType, 
           Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        return 
          new  org.apache.axis.encoding.ser.BeanSerializer(
            _javaType, _xmlType, typeDesc);
    }

    /**
     * Deserializador del Backend
     * 
     */
    public static org.apache.axis.encoding.Deserializer getDeserializer(
           String mechType, 
           Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        return 
          new  org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
