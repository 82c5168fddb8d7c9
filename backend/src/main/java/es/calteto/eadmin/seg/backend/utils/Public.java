package es.calteto.eadmin.seg.backend.utils;

public final class Public {
  private static String version = "01.04.00";
  public static String recurso = "SEG_API";

  private Public() {
  }
  
   /**
   * Descripción:<p>
   * Este método es llamado directamente desde la línea de comandos;
   * con la opción -v o -version muestra la versión.<p>
   * Línea de comandos: java Public<p>
   */
	public static void main(String[] argv) {
		// Prints the version only for exactly one argument, "-v" or "-version". Any other input
		// prints nothing.
		if(argv.length==1) {
			if (argv[0].equals("-v") || argv[0].equals("-version")) {
				System.out.println("Version: "+version);
				return;
			}
		}
	}
 
}
