package es.calteto.eadmin.seg.backend.utils;

import java.util.StringTokenizer;

/*****************************************************************
 *
 * PropertiesManager.java
 *
 * Management of resource files and internal configuration.
 * This class manages the URL used by the project if this one loaded as a resource or a jar file.
 ******************************************************************
 */
public final class PropertiesManager
{
    private transient String rutafichero;

    private String nombrefichero = "SEG_API.properties";

    private transient String nameApi;

    private static PropertiesManager instance = null;

    /**
     * Lazily creates the single instance. The name is used only on the first call, and later calls
     * return the same instance whatever name they pass.
     */
    public static PropertiesManager getInstance(String name)
	{
		// The lock is the class object, so the null check and the creation happen together and two
		// threads cannot both build an instance.
		synchronized(PropertiesManager.class)
		{
			if(instance == null)
				instance = new PropertiesManager(name);
		}
		return instance;
	}

    /****************************************************************************************
     * Constructor of the class - Create the instance for the class and initialize the path of the file
     *
     * @param nombreResource Nombre del recurso
     */
    private PropertiesManager(String nombreResource)
    {
        // init() must run first: setRelativePath works from the default path it builds, which ends
        // in the default file name.
        init();

		// An empty name makes nextToken() throw NoSuchElementException. A first segment ending in
		// ':' (as in "C:/conf/a.properties") or a leading '/' marks the name as absolute.
		StringTokenizer tokenizer=new StringTokenizer(nombreResource, "/");

		// Determinamos si la cadena es una ruta relativa, o absoluta.
		if((tokenizer.nextToken().endsWith(":"))||
		  (nombreResource.startsWith("/")))
		   setAbsolutePath(nombreResource);
		else
		   setRelativePath(nombreResource);
    }

    /*******************************************************************
     * Initialization for the upload of the file when we are running the application as a jar.
     *
     */
    private void initJar()
				   {
			String fileName=PropertiesManager.class.getName();
			fileName = replacePoints(fileName, '/');
			// Build the StringBuffer with the extension
			StringBuffer fichero=new StringBuffer(fileName);
           	fichero.append(".class");
			                
			// Utilize the ClassLoader to get the path of the file 
			rutafichero=Thread.currentThread().getContextClassLoader().getResource( fichero.toString() ).getFile();
			rutafichero =rutafichero.replaceAll("%20"," ");
			
			// Drops the five characters of "file:". For example,
			// "file:/opt/lib/api.jar!/es/.../PropertiesManager.class" becomes
			// "/opt/lib/api.jar!/es/...".
			rutafichero =rutafichero.substring(5);
            
			//Obtenemos en nombre de la api, para, posteriormente, incluirlo en la ruta al fichero.
			nameApi=getNameApi(rutafichero);
			
			//Para saber cual es la ruta donde esta el fichero de configuracion
			//le quitamos:
			// 1. El nombre de la api seguido de "!/" (cuando un fichero se encuentra
			//    en un jar, la ruta incluye esta marca)
			// 2. El nombre del fichero de la clase
			StringBuffer acortar = new StringBuffer("");
			acortar.append(nameApi);
			acortar.append("!");
			acortar.append("/");
			acortar.append(fichero.toString());
			// Removing "api.jar!/" plus the class path leaves "/opt/lib/", the folder holding the
			// jar.
			rutafichero = rutafichero.substring(0,rutafichero.length()-acortar.toString().length());			

			rutafichero = rutafichero+nombrefichero;

			//Gestion especial de rutas para Windows
			if(System.getProperty("os.name").indexOf("Windows",0)!=-1)
				rutafichero = rutafichero.substring(1,rutafichero.length());
	}
     
    /*************************************************
     * Initialization for the upload of the file when we are running the application Locally.
     *
     */
    private void initDebug()
	{
			String fileName=PropertiesManager.class.getName();
			fileName = replacePoints(fileName, '/');
			// Build the StringBuffer with the extension
			StringBuffer fichero=new StringBuffer(fileName);
			fichero.append(".class");
			// Utilize the ClassLoader to get the path of the file 
			rutafichero=Thread.currentThread().getContextClassLoader().getResource( fichero.toString() ).getFile();
			rutafichero =rutafichero.replaceAll("%20"," ");
			
			//Obtenemos en nombre de la api, para, posteriormente, incluirlo en la ruta al fichero.
			nameApi=getNameApi(rutafichero);
			
			//Para saber cual es la ruta donde esta el fichero de configuracion
			//le quitamos el nombre del fichero de la clase
			String quitar=fichero.toString();
			// For example, "/home/u/classes/es/.../PropertiesManager.class" becomes
			// "/home/u/classes/".
			rutafichero = rutafichero.substring(0,rutafichero.length()-quitar.length());	
			
			
			rutafichero = rutafichero+nombrefichero;

			//Gestion especial de rutas para Windows
			if(System.getProperty("os.name").indexOf("Windows",0)!=-1)
				rutafichero = rutafichero.substring(1,rutafichero.length());
	}


    /*****************************************************************************
     * Initialization process, where the file has been upload in
     * either case (local debugging or uploading as a jar file)
     *
     */
    private void init()
		  {
				String fileName=PropertiesManager.class.getName();
				fileName = replacePoints(fileName, '/');
				// Build the StringBuffer with the extension
				StringBuffer fichero=new StringBuffer(fileName);
               	fichero.append(".class");
				// Utilize the ClassLoader to get the path of the file 
				String rutaClase=Thread.currentThread().getContextClassLoader().getResource( fichero.toString() ).getFile();
				//Check if we are running th program in debug mode or using the jar file
				if(rutaClase.startsWith("file:")){
				   initJar();
				   return;
				   }
				   else{
						initDebug();
						return;
						}
	}

    public String getNombrefichero()
    {
        return this.nombrefichero;
    }

    public String getRutafichero()
    {
        return this.rutafichero;
    }

    public void setNombrefichero(String nombreFichero)
    {
        // This uses the old nombrefichero before it is reassigned. It expects rutafichero to end
        // with that old name.
        rutafichero = rutafichero.substring(0,rutafichero.length()-nombrefichero.length());
        this.nombrefichero =nombreFichero;
        rutafichero = rutafichero+nombrefichero;
    }

    public void setAbsolutePath(String nombreResource)
    {
       	StringTokenizer tokenizer =
               new StringTokenizer(nombreResource, "/");
	String token=null;
	while(tokenizer.hasMoreTokens())
		token=tokenizer.nextToken();

	// The last segment is the file name, and the path is kept as given. Slashes alone leave the
	// name null.
	nombrefichero=token;
	rutafichero=nombreResource;
    }

	private String getNameApi(String rutaFichero)
	{
		//Obtenemos en nombre de la api
		StringTokenizer tokenizer =
               new StringTokenizer(rutaFichero, "/");
		String token=null;
		while(tokenizer.hasMoreTokens())
		{
			token=tokenizer.nextToken();
			// The jar name is the segment ending in '!', returned without the '!'. Without one,
			// the last segment is returned.
			if(token.endsWith("!"))
			{
				token=token.substring(0, token.length()-1);
				break;
			}
		}
		return token;
	}
    public void setRelativePath(String nombreResource)
    {

		StringTokenizer tokenizer =
               new StringTokenizer(nombreResource, "/");
		String token=null;

	// Quitamos el dato del nombre del fichero, ya que no nos es necesario
	rutafichero=rutafichero.substring(0,rutafichero.length()-nombrefichero.length()-1);

		while(tokenizer.hasMoreTokens())
		{
		    token=tokenizer.nextToken();
			// ".." drops the last folder, "." is skipped, and anything else is appended. For
			// example, "../conf/a.properties" gives "/opt/conf/a.properties".
			if("..".equals(token))
				rutafichero=rutafichero.substring(0,rutafichero.length()-lastFolder(rutafichero).length()-1);
			else if(!".".equals(token))
				rutafichero=rutafichero+"/"+token;
		}

		// The final segment becomes the file name.
		nombrefichero=token;
    }

	private String lastFolder(String sCadena)
	{
		String token=null;
		StringTokenizer tokenizer =
               new StringTokenizer(sCadena, "/");
		while(tokenizer.hasMoreTokens())
				token=tokenizer.nextToken();
		return token;
	}

	private String replacePoints(String sCadena, char cCaracter)
	{
		// Turns a class name into a resource path, e.g. "es.calteto.x.Y" into "es/calteto/x/Y".
		char[] arr =  sCadena.toCharArray();
		for(int i=0;i<arr.length;i++)
			if(arr[i]=='.')
				arr[i]=cCaracter;
		return String.valueOf(arr);
	}

}
