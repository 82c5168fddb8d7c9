package es.calteto.eadmin.seg.backend.cifrado;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.apache.axis.encoding.Base64;

/**
 * Clase de cifrado y descifrado de las variables.
 * 
 * El metodo de cifrado es algoritmo AES.
 * 
 * La forma de crear las clave es la siguiente:
 * 
 * 1. Se define una palabra clave que será la semilla a partir de la que se obtendrá la clave para cifrar/descifrar. 2.
 * Se crea un array con los bytes de esa palabra clave. 3. Se aplica un algoritmo SHA-1 (70000 iteraciones)al array
 * obteniendo un array de 20 bytes con el código Hash. 4. Se crea la clave final tomando los 16 primeros bytes del array
 * anterior.
 */
public class Cifrado {

	/** Clave simetrica generada a partir de la semilla. */
	private static Key SECRET_KEY = null;

	/** Semilla para generar SECRET_KEY. */
	private static String clave = "CLAVE_SECRETA_PLACEHOLDER";

	/** Semilla que se invierte para obtener la clave de cifrado. */
	private static String claveInversa = "CLAVE_SECRETA_PLACEHOLDER";

	/**
	 * Inicializa la estructura para el cifrado.
	 * 
	 * @throws NoSuchAlgorithmException
	 *             Error del algoritmo
	 */
	private static void init() throws NoSuchAlgorithmException {
		byte[] raw = Cifrado.getClave16(clave.toCharArray());
		Cifrado.SECRET_KEY = new SecretKeySpec(raw, "AES");
	}

	/**
	 * Cifra el texto.
	 * 
	 * @param original
	 *            original
	 * @return String
	 * @throws NoSuchAlgorithmException
	 *             Error del algoritmo
	 * @throws NoSuchPaddingException
	 *             Error en el padding
	 * @throws InvalidKeyException
	 *             Clave invalida
	 * @throws IllegalBlockSizeException
	 *             Error en el tamanyo del bloque
	 * @throws BadPaddingException
	 *             Padding erroneo
	 */
	public static String cifra(String original) throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		String textoCifrado = "";

		if (Cifrado.SECRET_KEY == null) {
			init();
		}

		// Ciframos el resto de la cadena.
		Cipher cipher = Cipher.getInstance("AES");
		// Reverses the seed, e.g. "abc" becomes "cba". The cipher key comes from this reversed
		// claveInversa, so changing claveInversa makes already encrypted values unreadable.
		char[] cs = claveInversa.toCharArray();
		for (int i = 0; i < claveInversa.length(); i++) {
			cs[i] = claveInversa.charAt(claveInversa.length() - i - 1);
		}
		byte[] raw = getClave16(cs);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(raw, "AES"));
		// getBytes here and new String in descifra both use the platform default charset, so both
		// must run under the same default encoding for non-ASCII values.
		textoCifrado = Base64.encode(cipher.doFinal(original.getBytes()));
		// Se cambian el + y el / propios de BASE64 por * y -.
		textoCifrado = textoCifrado.replaceAll("\\+", "\\*").replaceAll("\\/", "\\-");
		return textoCifrado;
	}

	/**
	 * Descifra el texto cifrado.
	 * 
	 * @param cifrado
	 *            cifrado
	 * @return String
	 * @throws InvalidKeyException
	 *             Clave invalida
	 * @throws NoSuchAlgorithmException
	 *             Error del algoritmo
	 * @throws NoSuchPaddingException
	 *             Error en el padding
	 * @throws IllegalBlockSizeException
	 *             Error en el tamanyo del bloque
	 * @throws BadPaddingException
	 *             Error en el padding
	 */
	public static String descifra(String cifrado) throws InvalidKeyException, NoSuchAlgorithmException,
			NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
		String textoDescifrado = null;

		if (Cifrado.SECRET_KEY == null) {
			init();
		}

		Cipher cipher = Cipher.getInstance("AES");
		// Se invierte la semilla.
		char[] cs = claveInversa.toCharArray();
		for (int i = 0; i < claveInversa.length(); i++) {
			cs[i] = claveInversa.charAt(claveInversa.length() - i - 1);
		}
		byte[] raw = getClave16(cs);
		// trim drops surrounding blanks from a stored value before Base64 decoding.
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(raw, "AES"));
		// Se cambian el * y el - por el + y el / que son propios de BASE64.
		byte[] clearText = cipher.doFinal(Base64.decode(cifrado.replaceAll("\\*", "\\+").replaceAll("\\-", "\\/")
				.trim()));
		textoDescifrado = new String(clearText);

		return textoDescifrado;
	}

	/**
	 * Metodo que obtiene un clave binaria de 16 bytes para trabajar con el algoritmo AES.
	 * 
	 * @param semilla
	 *            La palabra de la que se extraerá la clave que se utilizará en el algoritmo AES. Internamente se parte
	 *            de la especificada y se modifica iterativamente.
	 * @return Clave binaria Un array de 16 bytes con una clave creada en base a la semilla especificada, y de acuerdo
	 *         con el algoritmo SHA-1.
	 */
	private static byte[] getClave16(char[] semilla) {
		// Genera una clave de 16 bytes a partir de la semilla especificada.
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("SHA-1");
		} catch (Exception e) {
		}
		// Each char keeps only its low 8 bits.
		byte[] bSemilla = new byte[semilla.length];
		for (int i = 0; i < semilla.length; i++) {
			bSemilla[i] = (byte) semilla[i];
		}

		digest.update(bSemilla);
		byte[] bClave = digest.digest();
		// Intermediate buffers are zeroed as soon as they are no longer needed.
		Arrays.fill(bSemilla, (byte) 0);
		// Each of the 70000 rounds hashes the previous 20-byte digest plus one counter byte n %
		// 128, which cycles through 0..127. Changing the count, the counter byte or the seed
		// conversion changes the key and breaks files already encrypted.
		for (int n = 0; n < 70000; n++) {
			byte[] semilla2 = new byte[bClave.length + 1];
			System.arraycopy(bClave, 0, semilla2, 0, bClave.length);
			semilla2[bClave.length] = (byte) (n % 128);
			digest.update(semilla2);
			Arrays.fill(bClave, (byte) 0);
			bClave = digest.digest();
			Arrays.fill(semilla2, (byte) 0);
		}

		// This gives an AES-128 key from the first 16 of the 20 SHA-1 bytes.
		byte[] bClaveReducida = new byte[16];

		for (int i = 0; i < 16; i++) {
			bClaveReducida[i] = bClave[i];
		}
		Arrays.fill(bClave, (byte) 0);
		return bClaveReducida;
	}
}
