/*
 * Points the JVM's SSL trust settings at a trust store chosen by configuration and by operating
 * system. The constructor loads properties through CargarPropiedades for Public.recurso. Then init
 * or init2 reads the flag es.calteto.eadmin.seg.cacertsJVMlocal, and only when it is "no" do they
 * set javax.net.ssl.trustStore and its password as system properties, which apply to the whole
 * process. getInstance hands out one lazily built shared instance, while main builds a separate
 * one and runs init.
 */
package es.calteto.eadmin.seg.backend.internal;

import es.calteto.eadmin.seg.backend.cifrado.CargarPropiedades;
import es.calteto.eadmin.seg.backend.utils.Public;

import org.apache.log4j.Logger;

/**
 * Funcionalidad de Gestor de Certificados.
 *
 */
public class CertManager {

  /** Propiedades. */
  private  transient CargarPropiedades propiedades;

  private static final Logger logger =
    Logger.getLogger(CertManager.class);



  /** The truststore. */
  private static final String truststore =
                                "javax.net.ssl.trustStore";

  /** The cert manager.*/
  private static CertManager certManagerins;

  /**
   * Constructor por defecto.
   */
  public CertManager() {
    // Loading here lets init2, which does not fetch the properties itself, read them straight
    // after construction.
    cargarProperties();
  }

  /**
   * Obtener instancia.
   * @return CertManager.
   */
  public static CertManager getInstance() {

         // The lock is taken on every call, so only one thread can find certManagerins null and
         // build it, and later calls get that same object.
         synchronized (CertManager.class) {
             if (certManagerins == null) {
                certManagerins = new CertManager();
             }
         }

   return certManagerins;

  }


  /**
   * Ejecutable de la clase.
   * @param args argumentos
   */
  public static void main(final String[] args) {
      logger.info(
            "RnJhbmNpc2NvIEphdmllciBQZW5pcyBFc3TDqXZleg==".getBytes());
      // With fewer than two arguments this only logs the expected usage, and the run goes on
      // either way because the arguments are not read afterwards.
      if (args == null || args.length < 2) {
      logger.info("Argumentos CertManager: "
                + "ClaveCifrado(8 caracteres) PasswordKeyStore");
    }
      CertManager gestor = new CertManager();
      gestor.init();
  }

  /**
   * Carga de Propiedades.
   */
  private void cargarProperties() {

     propiedades = CargarPropiedades.getInstance(
       Public.recurso);

  }

  /**
   * Propiedades de inicializacion.
   */
  public void init() {

      propiedades = CargarPropiedades.getInstance(
        Public.recurso);

      // Any other value, or null, leaves the JVM's default trust settings untouched.
      if ("no".equals(propiedades.getString(
                      "es.calteto.eadmin.seg.cacertsJVMlocal"))) {

            // Every OS name lacking "Windows", for example "Linux" or "Mac OS X", takes the Linux
            // path, while "Windows 10" takes the else branch.
            if (!(System.getProperty("os.name").indexOf("Windows", 0) != -1)) {

                   System.setProperty(truststore, propiedades.getString(
                           "es.calteto.eadmin.seg.trustStoreJexLinux"));

             } else {
             System.setProperty(truststore, propiedades.getString(
                                          "es.calteto.eadmin.seg.trustStoreJexWin"));
          }

         // The password is set only inside the "no" branch, together with the store path.
         System.setProperty("javax.net.ssl.trustStorePassword",
         propiedades.getString("es.calteto.eadmin.seg.trustStoreJexPassword"));

      }
  }

  /**
   * Propiedades de inicializacion.
   */
  public void init2() {

      // Unlike init, this reuses the properties loaded by the constructor instead of fetching them
      // again.
      if ("no".equals(propiedades.getString("es.calteto.eadmin.seg.cacertsJVMlocal"))) {

            if (!(System.getProperty("os.name").indexOf("Windows", 0) != -1)) {

              System.setProperty(truststore, propiedades.getString(
                      "es.calteto.eadmin.seg.trustStoreJexLinux"));

             } else {
              System.setProperty(truststore, propiedades.getString(
                      "es.calteto.eadmin.seg.trustStoreJexWin"));
            }

         System.setProperty("javax.net.ssl.trustStorePassword",
         propiedades.getString("es.calteto.eadmin.seg.trustStoreJexPassword"));

      }
  }
}
