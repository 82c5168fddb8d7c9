package es.calteto.eadmin.seg.backend.cifrado;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Esta clase es un singleton que carga un fichero de properties de configuracion y devuelve sus valores, descifrando
 * los que esten indicados como cifrados.
 * 
 * Desde la linea de comandos ofrece diferentes modos de uso:
 * 
 * <ul>
 * <li>Modo de comprobacion (-v o -version): se muestra la version de la aplicacion.</li>
 * <li>Modo de proteccion: se mira la lista de elementos indicada en el properties y se cifran sus valores. Se pone la
 * variable de control indicando que el fichero esta cifrado.</li>
 * <li>Modo descifrado (-d): se descifran los valores de la lista de elementos del properties y se pone la variable de
 * control indicando que el fichero no esta cifrado.</li>
 * </ul>
 */
public class CargarPropiedades {

	/** Lista de parametros a cifrar. */
	private static List<String> parametros;

	/** Indica si es encriptado. */
	private static boolean encriptado;

	/** Bundle. */
	private static ResourceBundle bundle;

	/** Nombre. */
	private static String name;

	/** Instancia a la propia clase. */
	private static CargarPropiedades instance;

	/** Version. */
	private static String version = "01.00.01";

	/**
	 * Ordena linea.
	 * 
	 * @param linea
	 *            linea
	 * @return String
	 */
	private static String arregla(String linea) {
		// Normalizes a property line to "clave = valor ..." so that later splitting on blanks
		// always yields the key, "=" and the value as separate tokens. For example, "a=b" gives "a
		// = b " and "a =b c" gives "a = b c". A line of blanks is returned as it is.
		StringTokenizer tokens = new StringTokenizer(linea, " ");
		String nuevaLinea = "";
		if (!tokens.hasMoreTokens()) {
			return linea;
		}
		/* Deja lineas con formato clave = valor. */
		String primerToken = tokens.nextToken();

		// The key and value are joined by '=' in one token: the key ends at the first '=', and the
		// rest of the token, with any further '=', is the value, followed by a blank.
		if (primerToken.contains("=")) {
			int igual = primerToken.indexOf('=');
			nuevaLinea = primerToken.substring(0, igual) + " = " + primerToken.substring(igual + 1) + " ";
		} else {
			nuevaLinea = primerToken + " = ";
			// When the first token has no '=', a missing second token means an empty value. A
			// second token other than "=" is taken as "=valor" and its first character is dropped.
			String token2 = tokens.hasMoreTokens() ? tokens.nextToken() : "=";
			if (!token2.equals("=")) {
				String token = token2.substring(1, token2.length());
				nuevaLinea += token;
			} else {

				if (tokens.hasMoreElements()) {
					String valor = tokens.nextToken();
					nuevaLinea += valor;
				}
			}
		}

		// The remaining tokens are rejoined with single blanks, so runs of blanks inside a value
		// collapse.
		while (tokens.hasMoreElements()) {
			nuevaLinea = nuevaLinea + " " + tokens.nextToken();
		}
		return nuevaLinea;
	}

	/**
	 * Realiza la operacion de proteccion del properties cifrando los datos necesarios.
	 * 
	 * Los datos a cifrar se encuentran en la lista del properties: es.calteto.eadmin.seg.listaencriptados
	 * 
	 * El programa genera un fichero intermedio con el mismo nombre que el original y el sufijo _temp.
	 * 
	 * Lee linea a linea el properties y la escribe en el fichero intermedio. Despues se lee el intermedio y se escribe
	 * en el original, cifrando los valores de los atributos de la lista.
	 * 
	 * Al finalizar cambia el atributo de cifrado en el original a true, se cierran los ficheros y se elimina el
	 * intermedio.
	 * 
	 * @param resource
	 *            resource
	 * @return boolean true si algun valor a cifrar no se encontro
	 * @throws IOException
	 *             Error del sistema I/O
	 */
	public static boolean securiza(String resource) throws IOException {
		boolean existenErroresCifrado;
		// parametros and encriptado are static state filled by this first pass and read by
		// modifica, so the two passes must run in this order. Reading the whole file first means
		// the list and the flag are known whatever order their lines have in the file.
		parametros = new ArrayList<String>();
		boolean esListaCifrados = false;

		// Nombre del fichero temporal.
		// The temporary name puts "_temp" before the extension, the part after the last dot, e.g.
		// "conf.d/app.properties" gives "conf.d/app_temp.properties". A name without a dot throws
		// StringIndexOutOfBoundsException.
		String ruta = resource.substring(0, resource.lastIndexOf('.'));
		String formatoFichero = resource.substring(resource.lastIndexOf('.') + 1);
		String recurso = ruta + "_temp." + formatoFichero;

		FileReader leerFichero = new FileReader(resource);
		BufferedReader entrada = new BufferedReader(leerFichero);
		FileWriter escribirEnFichero = new FileWriter(recurso);
		String linea;
		while ((linea = entrada.readLine()) != null) {
			// Blank and '#' lines are not parsed but are still copied to the temporary file.
			if ((linea.length() > 0) && (linea.charAt(0) != '#')) {
				linea = arregla(linea);
				StringTokenizer tokens = new StringTokenizer(linea, " ");

				while (tokens.hasMoreTokens()) {
					String clave = tokens.nextToken();
					// Once the list key has been seen, every following token on the same line is
					// taken as a key to encrypt. The flag is cleared at the end of each line, so
					// the list must fit on one line.
					if (esListaCifrados) {
						parametros.add(clave);
					}
					if (clave.equals("es.calteto.eadmin.seg.encriptado")) {
						// Skips the "=" token left by arregla and reads the value. Any value other
						// than "true" counts as not encrypted.
						tokens.nextToken();
						clave = tokens.nextToken();
						if (clave.equals("true")) {
							encriptado = true;
						} else {
							encriptado = false;
						}
					}
					if (clave.equals("es.calteto.eadmin.seg.listaencriptados")) {
						tokens.nextToken();
						esListaCifrados = true;
					}
				}
				esListaCifrados = false;
			}
			escribirEnFichero.write(linea + "\n");
		}
		leerFichero.close();
		escribirEnFichero.close();
		// The second pass reads the _temp file and overwrites resource itself.
		existenErroresCifrado = modifica(resource, resource);
		return existenErroresCifrado;

	}

	/**
	 * Desmodifica.
	 * 
	 * @param entrada
	 *            entrada
	 * @param salida
	 *            salida
	 * @return boolean
	 * @throws IOException
	 *             Error del sistema I/O
	 */
	private static boolean desmodifica(String entrada, String salida) throws IOException {
		boolean existenErroresCifrado = false;

		// Nombre del fichero temporal.
		String ruta = entrada.substring(0, entrada.lastIndexOf('.'));
		String formatoFichero = entrada.substring(entrada.lastIndexOf('.') + 1);
		String recurso = ruta + "_temp." + formatoFichero;

		// Mirrors modifica: decrypts listed values only if the first pass found the flag "true",
		// and writes the flag back as "false".
		FileReader leerFichero = new FileReader(recurso);
		BufferedReader entrada2 = new BufferedReader(leerFichero);
		FileWriter escribirEnFichero = new FileWriter(salida);
		String linea;

		boolean busquedaEnCurso = false;
		while ((linea = entrada2.readLine()) != null) {
			if ((linea.length() > 0) && (linea.charAt(0) != '#')) {
				// Se ordena la linea.
				linea = arregla(linea);

				StringTokenizer tokens = new StringTokenizer(linea, " ");
				String dato = null;

				while (tokens.hasMoreTokens()) {
					String clave = tokens.nextToken();
					if (clave.equals("es.calteto.eadmin.seg.listaencriptados")) {
						break;
					} else if (clave.equals("es.calteto.eadmin.seg.encriptado")) {
						tokens.nextToken();
						clave = tokens.nextToken();
						if (clave.equals("true")) {
							busquedaEnCurso = true;
							escribirEnFichero.write("es.calteto.eadmin.seg.encriptado = false\n");
						}
						break;
					} else if (parametros.contains(clave) && encriptado) {
						tokens.nextToken();
						dato = null;
						boolean pon = true;
						while (tokens.hasMoreTokens()) {
							if (pon) {
								dato = tokens.nextToken();
								pon = false;
							} else {
								dato += " " + tokens.nextToken();
							}
						}
						try {
							// Desciframos el resto de la cadena.
							String miClaveDescifrada = Cifrado.descifra(dato);
							escribirEnFichero.write(clave + " = " + miClaveDescifrada + "\n");
							busquedaEnCurso = true;
						} catch (InvalidKeyException e) {
							e.printStackTrace();
						} catch (NoSuchAlgorithmException e) {
							e.printStackTrace();
						} catch (NoSuchPaddingException e) {
							e.printStackTrace();
						} catch (IllegalBlockSizeException e) {
							e.printStackTrace();
						} catch (BadPaddingException e) {
							e.printStackTrace();
						} catch (NullPointerException e) {
							existenErroresCifrado = true;
							System.out.println("ERROR: Valor en la clave " + clave + " no encontrado");
							escribirEnFichero.write(clave + " = " + "\n");
							busquedaEnCurso = true;
							break;
						}
						// Si el valor no se pudo descifrar, la linea se copia tal cual y se avisa del error.
						if (!busquedaEnCurso) {
							existenErroresCifrado = true;
						}
					}
				}
			}
			if (!busquedaEnCurso) {
				escribirEnFichero.write(linea + "\n");
			} else {
				// Se resetea el valor de busqueda.
				busquedaEnCurso = false;
			}
		}
		// The static flag now matches the file, which is marked as not encrypted.
		encriptado = false;
		leerFichero.close();
		escribirEnFichero.close();

		// Se elimina el fichero temporal.
		File f = new File(recurso);
		if (f.exists()) {
			f.delete();
		}
		return existenErroresCifrado;
	}

	/**
	 * Comprueba si está cifrado y lo descifra.
	 * 
	 * Los datos a descifrar se encuentran en la lista del properties: es.calteto.eadmin.seg.listaencriptados
	 * 
	 * El programa genera un fichero intermedio con el mismo nombre que el original y el sufijo _temp.
	 * 
	 * Lee linea a linea el properties y la escribe en el fichero intermedio. Despues se lee el intermedio y se escribe
	 * en el original, descifrando los valores de los atributos de la lista.
	 * 
	 * Al finalizar cambia el atributo de cifrado en el original a false, se cierran los ficheros y se elimina el
	 * intermedio.
	 * 
	 * @param resource
	 *            resource
	 * @return boolean true si algun valor a descifrar no se encontro
	 * @throws IOException
	 *             Error de entrada/salida
	 */
	public static boolean descifra(String resource) throws IOException {
		boolean existenErroresCifrado = false;
		parametros = new ArrayList<String>();
		boolean esListaCifrados = false;

		// Nombre del fichero temporal.
		String ruta = resource.substring(0, resource.lastIndexOf('.'));
		String formatoFichero = resource.substring(resource.lastIndexOf('.') + 1);
		String recurso = ruta + "_temp." + formatoFichero;

		FileReader fichero = new FileReader(resource);
		BufferedReader entrada = new BufferedReader(fichero);
		FileWriter ficheroTemp = new FileWriter(recurso);
		String linea;
		while ((linea = entrada.readLine()) != null) {
			if ((linea.length() > 0) && (linea.charAt(0) != '#')) {
				// Se ordena la linea.
				linea = arregla(linea);
				StringTokenizer tokens = new StringTokenizer(linea, " ");

				while (tokens.hasMoreTokens()) {
					String clave = tokens.nextToken();
					if (esListaCifrados) {
						// Hay que anyadir el atributo a la lista de atributos
						// cifrados.
						parametros.add(clave);
					}
					if (clave.equals("es.calteto.eadmin.seg.encriptado")) {
						tokens.nextToken();
						clave = tokens.nextToken();
						if (clave.equals("true")) {
							encriptado = true;
						} else {
							encriptado = false;
						}
					}
					if (clave.equals("es.calteto.eadmin.seg.listaencriptados")) {
						tokens.nextToken();
						esListaCifrados = true;
					}
				}
				esListaCifrados = false;
			}
			ficheroTemp.write(linea + "\n");
		}
		fichero.close();
		ficheroTemp.close();
		existenErroresCifrado = desmodifica(resource, resource);
		return existenErroresCifrado;
	}

	/**
	 * Modifica.
	 * 
	 * @param entrada
	 *            entrada
	 * @param salida
	 *            salida
	 * @return boolean
	 * @throws IOException
	 *             Error del sistema I/O
	 */
	private static boolean modifica(String entrada, String salida) throws IOException {
		boolean existenErroresCifrado = false;

		// Nombre del fichero temporal.
		String ruta = entrada.substring(0, entrada.lastIndexOf('.'));
		String formatoFichero = entrada.substring(entrada.lastIndexOf('.') + 1);
		String recurso = ruta + "_temp." + formatoFichero;

		// Reads the normalized temporary copy, rewrites salida and deletes the temporary file at
		// the end.
		FileReader ficheroEntrada = new FileReader(recurso);
		BufferedReader entrada2 = new BufferedReader(ficheroEntrada);
		FileWriter escribirEnFichero = new FileWriter(salida);
		String linea;

		// Set when a replacement line has already been written, so the normalized original is not
		// written too. It is cleared after each line.
		boolean busquedaEnCurso = false;
		while ((linea = entrada2.readLine()) != null) {
			if ((linea.length() > 0) && (linea.charAt(0) != '#')) {
				// Se ordena la linea.
				linea = arregla(linea);

				// Se crea un tokenizer con la linea leida.
				StringTokenizer tokens = new StringTokenizer(linea, " ");
				String dato = null;

				while (tokens.hasMoreTokens()) {
					String clave = tokens.nextToken();
					// The list line is copied unchanged, so the listed key names stay in clear
					// text.
					if (clave.equals("es.calteto.eadmin.seg.listaencriptados")) {
						break;
					} else if (clave.equals("es.calteto.eadmin.seg.encriptado")) {
						tokens.nextToken();
						clave = tokens.nextToken();
						// Only a "false" flag is rewritten as "true". A "true" line is copied as
						// it is.
						if (clave.equals("false")) {
							busquedaEnCurso = true;
							escribirEnFichero.write("es.calteto.eadmin.seg.encriptado = true\n");
						}
						break;
					} else if (parametros.contains(clave) && !encriptado) {
						tokens.nextToken();
						dato = null;
						boolean pon = true;
						// Joins all value tokens with single blanks. With no value after "=", dato
						// stays null.
						while (tokens.hasMoreTokens()) {
							if (pon) {
								dato = tokens.nextToken();
								pon = false;
							} else {
								dato += " " + tokens.nextToken();
							}
						}
						try {
							String miClaveCifrada = Cifrado.cifra(dato);
							escribirEnFichero.write(clave + " = " + miClaveCifrada + "\n");
							busquedaEnCurso = true;
						} catch (InvalidKeyException e) {
							e.printStackTrace();
						} catch (NoSuchAlgorithmException e) {
							e.printStackTrace();
						} catch (NoSuchPaddingException e) {
							e.printStackTrace();
						} catch (IllegalBlockSizeException e) {
							e.printStackTrace();
						} catch (BadPaddingException e) {
							e.printStackTrace();
						} catch (NullPointerException e) {
							existenErroresCifrado = true;
							System.out.println("ERROR: Valor en la clave " + clave + " no encontrado");
							escribirEnFichero.write(clave + " = " + "\n");
							busquedaEnCurso = true;
							break;
						}
						// Si el valor no se pudo cifrar, la linea se copia tal cual y se avisa del error.
						if (!busquedaEnCurso) {
							existenErroresCifrado = true;
						}
					}
				}
			}
			if (!busquedaEnCurso) {
				escribirEnFichero.write(linea + "\n");
			} else {
				// Se resetea el valor de busqueda.
				busquedaEnCurso = false;
			}
		}
		// The static flag now matches the file, which is marked as encrypted.
		encriptado = true;
		ficheroEntrada.close();
		escribirEnFichero.close();

		// Se elimina el fichero temporal.
		File f = new File(recurso);
		if (f.exists()) {
			f.delete();
		}
		return existenErroresCifrado;
	}

	/**
	 * Constructor que carga el bundle indicado en name.
	 * 
	 */
	private CargarPropiedades() {
		bundle = ResourceBundle.getBundle(CargarPropiedades.name);
	}

	/**
	 * Devuelve la lista de claves cifradas indicada en es.calteto.eadmin.seg.listaencriptados.
	 * 
	 * @return List
	 */
	private List getListaCifrados() {
		// The list value is split on blanks, e.g. "a.b c.d" gives [a.b, c.d]. A missing list key
		// throws MissingResourceException.
		StringTokenizer tokens = new StringTokenizer(bundle.getString("es.calteto.eadmin.seg.listaencriptados"), " ");
		List lista = new ArrayList();
		while (tokens.hasMoreTokens()) {
			String dato = tokens.nextToken();
			lista.add(dato);
		}
		return lista;
	}

	/**
	 * Devuelve la instancia de la clase, cargando el bundle con el nombre indicado.
	 * 
	 * @param nombre
	 *            nombre
	 * @return CargarPropiedades
	 * @see ResourceBundle
	 */
	public static CargarPropiedades getInstance(String nombre) {
		// The single instance shares the static bundle. Every call after the first reloads it
		// under the new name, and every holder of the instance then reads that bundle. getBundle
		// throws MissingResourceException if the name is not found.
		CargarPropiedades.name = nombre;
		if (instance == null) {
			instance = new CargarPropiedades();
		} else {
			bundle = ResourceBundle.getBundle(CargarPropiedades.name);
		}
		return instance;
	}

	/**
	 * Main.
	 * 
	 * @param args
	 *            argumentos
	 */
	public static void main(String[] args) {
		// With one argument, it is either "-v"/"-version" or the file to encrypt. With two
		// arguments, they are the file and "-d" to decrypt, e.g. "app.properties -d".
		if (args.length == 1) {
			try {
				if (args[0].equals("-v") || args[0].equals("-version")) {
					System.out.println("Version: " + version);
				} else {
					if (CargarPropiedades.securiza(args[0])) {
						System.out.println("Proceso de cifrado completado con errores");
					} else {
						System.out.println("Proceso de cifrado completado correctamente");
					}
				}
			} catch (IOException e) {
				System.out.println("ERROR: " + e.getMessage());
			}
		} else if (args.length == 2) {
			if (args[1].equals("-d")) {
				try {
					if (CargarPropiedades.descifra(args[0])) {
						System.out.println("Proceso de descifrado completado con errores");
					} else {
						System.out.println("Proceso de descifrado completado correctamente");
					}
				} catch (IOException e) {
					System.out.println("ERROR: " + e.getMessage());
				}
			} else {
				System.out.println("ERROR: comando no válido");
			}
		} else {
			System.out.println("ERROR: numero de parametros invalidos");
		}
	}

	/**
	 * Recupera del ResourceBundle los componentes cargados, los descifra si es necesario y los devuelve como
	 * Properties.
	 * 
	 * @return Properties
	 * @see InvalidKeyException
	 * @see NoSuchAlgorithmException
	 * @see NoSuchPaddingException
	 * @see IllegalBlockSizeException
	 * @see BadPaddingException
	 */
	public Properties getPropertiesBundle() {
		Properties prop = new Properties();
		Enumeration keys = bundle.getKeys();
		while (keys.hasMoreElements()) {
			String componente = (String) keys.nextElement();
			prop.put(componente, bundle.getString(componente));
		}
		// The encriptado key must exist, or getString throws MissingResourceException. Listed
		// values are replaced in place by their decrypted form. If a cipher exception is caught,
		// the encrypted value stays in prop.
		if (bundle.getString("es.calteto.eadmin.seg.encriptado").equals("true")) {
			List lista = getListaCifrados();
			Iterator it = lista.iterator();
			while (it.hasNext()) {
				String dato = (String) it.next();
				try {
					prop.put(dato, Cifrado.descifra(prop.getProperty(dato)));
				} catch (InvalidKeyException e) {
					System.out.println("ERROR: Atributo " + dato + " no especificado");
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (NoSuchPaddingException e) {
					e.printStackTrace();
				} catch (IllegalBlockSizeException e) {
					e.printStackTrace();
				} catch (BadPaddingException e) {
					e.printStackTrace();
				}
			}
		}
		return prop;
	}

	/**
	 * Devuelve el valor de la clave, descifrado si esta en la lista de claves cifradas.
	 * 
	 * @param clave
	 *            clave
	 * @return String
	 * @see InvalidKeyException
	 * @see NoSuchAlgorithmException
	 * @see NoSuchPaddingException
	 * @see IllegalBlockSizeException
	 * @see BadPaddingException
	 */
	public String getString(String clave) {
		String valor = null;
		// Only listed keys are decrypted. Other keys, and all keys of an unencrypted bundle, are
		// returned as stored. If a cipher exception is caught, the result is null.
		if (bundle.getString("es.calteto.eadmin.seg.encriptado").equals("true")) {
			if (getListaCifrados().contains(clave)) {
				try {
					valor = Cifrado.descifra(bundle.getString(clave));
				} catch (InvalidKeyException e) {
					System.out.println("ERROR: Atributo " + clave + " no especificado");
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (NoSuchPaddingException e) {
					e.printStackTrace();
				} catch (IllegalBlockSizeException e) {
					e.printStackTrace();
				} catch (BadPaddingException e) {
					e.printStackTrace();
				}
			} else {
				valor = bundle.getString(clave);
			}
		} else {
			valor = bundle.getString(clave);
		}
		return valor;
	}

}
