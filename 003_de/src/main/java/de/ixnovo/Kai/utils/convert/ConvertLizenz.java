/*
 * Rewrites the btfsystem row and re-encrypts each client's feature code with module bit 2^20
 * added. execute reads dbversion and systemid and writes that pair back as the only row. Then, for
 * each mandanten row whose haushalt is four spaces, it decrypts the stored feature code, ORs in
 * the bit, encrypts it again and updates the row. Encryption is TripleDES keyed from a SHA1 digest
 * of a key phrase, and the ciphertext is stored as space-separated hex bytes.
 */
package de.ixnovo.Kai.utils.convert;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.halloServer.AbstractSql;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.MessageDigest;
import java.sql.ResultSet;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class ConvertLizenz {

	private static final String HASH_ALG = "SHA1";
	private static final String ENC_ALG = "TripleDES";
	/**
	 * Chunk size for copying bytes through the cipher streams.
	 */
	private static final int BUFSIZE = 8192;
	
	/**
	 * Nothing is changed if btfsystem has no row or either value is null. Only the first row is
	 * read, and the insert sets just dbversion and systemid.
	 */
	public static void execute(final AbstractSql sql) throws Exception {
		String dbversion = null;
		String systemid = null;
		
		// Datenbankversion und System-ID ermitteln
		try (ResultSet rs = sql.executeQuery("select dbversion, systemid from btfsystem", null)) {
			if (rs.next()) {
				dbversion = rs.getString(1);
				systemid  = rs.getString(2);
			}
		}
		
		if (dbversion != null && systemid != null) {
			// btfsystem neu schreiben
			sql.executeUpdate("delete from btfsystem", null);
			sql.executeUpdate("insert into btfsystem (dbversion,systemid) values(?,?)", new Object[] { dbversion, systemid} );
			
			try (ResultSet rsMandant = sql.executeQuery("select mandant, featurecode from mandanten where haushalt='    '", null)) {
				while (rsMandant.next()) {
					String featureCode = rsMandant.getString(2);
					Long   module = 0L;
					String mandant = rsMandant.getString(1);
					String cryptMandant = mandant;
					
					// Features ermitteln
					if (featureCode != null && !featureCode.trim().isEmpty()) {
						try {
							// Mandant
							module = decryptModule(systemid, cryptMandant, featureCode);
						} catch (Exception e) {
							// On success the re-encryption below also uses the three-space
							// mandant, because cryptMandant keeps it. If both attempts fail,
							// module stays 0 and the new code has only bit 2^20.
							try {
								// mit leerem Mandanten versuchen
								cryptMandant = "   ";
								module = decryptModule(systemid, cryptMandant, featureCode);
							} catch (Exception e2) {
								B2Protocol.protocol(0, "ConvertLizenz ["+mandant+"]: "+e2.getMessage());
							}
						}
					}
					
					try {
						// Modul-Bit 2^20 setzen und speichern
						module |= Double.valueOf(Math.pow(2.0, 20)).longValue();
						// The OR keeps every existing bit, e.g. module 0x5 becomes 0x100005.
						featureCode = cryptModule(systemid, cryptMandant, module);
						sql.executeUpdate("update mandanten " +
								"set featurecode=? " +
								"where mandant=? and haushalt='    '", new Object[] {featureCode, mandant});
					} catch (Exception e) {
						// An encryption or update failure is logged for this mandant, and the loop
						// continues with the next one.
						B2Protocol.protocol(0, "ConvertLizenz ["+mandant+"]: "+e.getMessage());
					}
				}
			}
		}
	}
	
	/**
	 * The plaintext is the trimmed systemId, the untrimmed mandant and the module in lower-case
	 * hex, joined with '-', e.g. SYS-001-100005.
	 */
	private static String cryptModule (String systemId, String mandant, Long module) throws Exception {
		systemId = systemId.trim();
		String keyPhrase = cryptLizenzAnfrage(systemId, mandant);
		String text = systemId + "-"+mandant+"-"+Long.toHexString(module);
		return crypt(text, keyPhrase);
	}
	
	/**
	 * Reverses cryptModule. A systemId or mandant containing '-' splits into more than three parts
	 * and is rejected.
	 */
	private static Long decryptModule(String systemId, final String mandant, String text) throws Exception {
		systemId = systemId.trim();
		String keyPhrase = cryptLizenzAnfrage(systemId, mandant);
		String[] werte = decrypt(text, keyPhrase).split("-");
		if (werte.length != 3) {
			throw new Exception("Lizenzdaten sind ungültig.");
		} else if (werte[0].compareTo(systemId) != 0) {
			throw new Exception("Lizenzdaten sind ungültig.");
		} else if (werte[1].compareTo(mandant) != 0) {
			throw new Exception("Lizenzdaten sind ungültig.");
		} else {
			try {
				return Long.parseLong(werte[2], 16);
			} catch (Exception e) {
				throw new Exception("Lizenzdaten sind ungültig.");
			}
		}
	}
	
	/**
	 * The per-client key phrase is the hex ciphertext of systemId-mandant under a fixed phrase.
	 */
	private static String cryptLizenzAnfrage(String systemId, String mandant) throws Exception {
		return crypt(systemId + "-"+ mandant, "KEY_PHRASE_PLACEHOLDER");
	}


	/**
	 * The ciphertext is read only after the streams are closed, because closing the
	 * CipherOutputStream writes the final block. Each byte becomes two hex digits plus a space, so
	 * the result ends with a space.
	 */
	private static String crypt(String text, String keyPhrase) throws Exception {
		Cipher cipher = initCipher(true, keyPhrase);
		
		ByteArrayOutputStream fos = new ByteArrayOutputStream();
		try {
			CipherOutputStream cipherStream = new CipherOutputStream(fos, cipher);
			try {
				byte[] buffer = new byte[BUFSIZE];
				InputStream srcStream = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
				try {
					int len;
					while ((len = srcStream.read(buffer)) != -1) {
						cipherStream.write(buffer, 0, len);
					}
				} finally {
					srcStream.close();
				}
				cipherStream.flush();
				fos.flush();
			} finally {
				cipherStream.close();
			}
		} finally {
			fos.close();
		}
		
		// Bytes als Hex-Werte, durch Leerzeichen getrennt
		StringBuffer result = new StringBuffer();
		for (Byte b: fos.toByteArray()) {
			// Masking with 0xFF drops sign extension: byte -1 gives ff, not ffffffff.
			String value = Integer.toHexString(0xFF & b.shortValue());
			if (value.length() < 2) result.append("0");
			result.append(value+" ");
		}
		return result.toString();
	}
	
	/**
	 * Parses crypt's output back into bytes. Any parse or cipher error, such as a wrong key,
	 * becomes the same invalid-data exception.
	 */
	private static String decrypt(String text, String keyPhrase) throws Exception {
		try {
			ByteArrayOutputStream bais = new ByteArrayOutputStream();
			try {
				String[] values = text.trim().split(" ");
				for (String actValue: values) {
					byte b = Integer.decode("0X"+actValue).byteValue();
					bais.write(b);
				}
				bais.flush();
			} finally {
				bais.close();
			}			
	
			Cipher cipher = initCipher(false, keyPhrase);
			try (ByteArrayOutputStream dstStream = new ByteArrayOutputStream();
					CipherInputStream cipherStream = new CipherInputStream(new ByteArrayInputStream(bais.toByteArray()), cipher)) {
				byte[] buffer = new byte[BUFSIZE];
				int len;
				while ((len = cipherStream.read(buffer)) != -1) {
					dstStream.write(buffer, 0, len);
				}
				dstStream.flush();
				return new String(dstStream.toByteArray(), StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			throw new Exception("Lizenzdaten sind ungültig.", e);
		}
	}
	
	/**
	 * The same key phrase always yields the same key, which is what lets decrypt reverse crypt.
	 */
	protected static final Cipher initCipher(final boolean encryptMode, final String keyPhrase) throws IOException, GeneralSecurityException {
		// create initial key data
		byte[] rawKey = initSymmetricKey(encryptMode, keyPhrase);

		// create a DES key from our raw key data
		Key key = new SecretKeySpec(new DESedeKeySpec(rawKey).getKey(), ENC_ALG);

		Cipher cipher = Cipher.getInstance(ENC_ALG);
		if (encryptMode) {
			cipher.init(Cipher.ENCRYPT_MODE, key);
		} else {
			cipher.init(Cipher.DECRYPT_MODE, key);
		}

		return cipher;
	}
	
	/**
	 * Builds 24 key bytes from the 20-byte SHA1 digest: bytes 0-7, then 8-15, then 0-7 again, so
	 * the first and third DES keys are equal.
	 */
	protected static byte[] initSymmetricKey(final boolean encryptMode, final String keyPhrase) throws IOException, GeneralSecurityException {
		MessageDigest md = MessageDigest.getInstance(HASH_ALG);
	    byte[] digest = md.digest(keyPhrase.getBytes());
	    byte[] rawKey = new byte[24];
	    System.arraycopy(digest, 0, rawKey, 0, 8);
	    System.arraycopy(digest, 8, rawKey, 8, 8);
	    System.arraycopy(digest, 0, rawKey, 16, 8);
		return rawKey;
	}
	
}
