package es.calteto.eadmin.seg.backend;

public interface IConstantesJex {
	
	//constantes de metodos de información del usuario
	
	public final static String MISMO_NIVEL = "mismo nivel";
    public final static String TODA_JERARQUIA = "toda la jerarquia";
    public final static String TODA_JERARQUIA_ESTRICTA = "toda la jerarquia estricta";
	
	//constantes de estado de la respuesta de una invocación a los servicios web de JEX
	public final static String RESOURCE_RESULT = "ResourceResult";
	public final static String POLICY_DECISION = "PolicyDecision";
	public final static String ACTION_DECISION = "ActionDecision";
	public final static String RESPONSE_ATTRIBUTES = "ResponseAttributes";
	public final static String TIME_TO_LIVE = "TimeToLive";
	public final static String RESOURCE_NAME = "resourceName";
	
	
}
