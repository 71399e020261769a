/*
 * Holds SIP account settings and keeps the username and password only in encrypted, hex-encoded
 * form. The cleartext setters run encrypt and then encode, and store the result through the plain
 * setters; the cleartext getters run decode and then decrypt on the stored field, and return null
 * when it is null. The plain getters and setters pass the stored hex text through unchanged, while
 * @JsonIgnore keeps the cleartext accessors out of JSON, so JSON carries only the encrypted
 * values.
 */
package se.valtatix.api.internal.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import se.valtatix.api.internal.annotation.PersonalData;

public class SipInfoDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	@PersonalData
	private String username;
	@PersonalData
	private String password;

	private String userAgent;
	private String server;
	
	/** SIP password expiry */
	private Date expiry;

	/** Desired SIP registration expiry */
	private Integer registrationExpiry;

	/** Static key used to encrypt the stored credentials.
	 *
	 * It is used for AES encryption (128 bit) so needs to be 16 bytes long
	 * when encoded in UTF-8.
	 */
	static final String KI = "KEY_PLACEHOLDER_";

	private static final String CIPHER = "AES/CBC/PKCS5Padding";
	private static final String ALGO = "AES";

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public Date getExpiry() {
		return expiry;
	}

	public void setExpiry(Date expiry) {
		this.expiry = expiry;
	}

	public Integer getRegistrationExpiry() {
		return registrationExpiry;
	}

	public void setRegistrationExpiry(Integer registrationExpiry) {
		this.registrationExpiry = registrationExpiry;
	}

	/**
	 * A checked GeneralSecurityException is wrapped in a RuntimeException, but the
	 * IllegalArgumentException for a bad key length passes through unwrapped; the cleartext
	 * argument must not be null.
	 */
	@JsonIgnore
	public void setCleartextUsername(String cleartextUsername) {
		try {
			setUsername(encode(encrypt(KI, cleartextUsername)));
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("Failed to encrypt username", e);
		}
	}

	@JsonIgnore
	public void setCleartextPassword(String cleartextPassword) {
		try {
			setPassword(encode(encrypt(KI, cleartextPassword)));
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("Failed to encrypt password", e);
		}
	}

	/**
	 * Text set directly through setUsername must be hex of AES output under KI; a bad pad or block
	 * length comes back wrapped in a RuntimeException, and bad hex as NumberFormatException.
	 */
	@JsonIgnore
	public String getCleartextUsername() {
		try {
			if (username != null) {
				return decrypt(KI, decode(username));
			}
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("Failed to retrieve password", e);
		}
		return null;
	}

	@JsonIgnore
	public String getCleartextPassword() {
		try {
			if (password != null) {
				return decrypt(KI, decode(password));
			}
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("Failed to retrieve password", e);
		}
		return null;
	}

	/**
	 * The key is KI's UTF-8 bytes, required to be exactly 16 bytes, so AES-128. PKCS5 padding
	 * rounds the output up to the next multiple of 16: a 5-byte input gives 16 bytes, and a
	 * 16-byte input gives 32.
	 */
	static byte[] encrypt(String ki, String cleartextPassword) throws GeneralSecurityException {
		byte[] key = ki.getBytes(Charset.forName("utf-8"));
		if (key.length!=16) {
			throw new IllegalArgumentException("Invalid key length (16 required)");
		}
		SecretKeySpec sk = new SecretKeySpec(key, ALGO);
		Cipher cipher = Cipher.getInstance(CIPHER);
		// Encrypt and decrypt both use a 16-byte IV of zero bytes; decrypt only reverses encrypt
		// while the two IVs match, so changing one means changing both and re-encrypting stored
		// values.
		cipher.init(Cipher.ENCRYPT_MODE, sk, new IvParameterSpec(new byte[16]));
		return cipher.doFinal(cleartextPassword.getBytes(Charset.forName("utf-8")));
	}

	/**
	 * Ciphertext whose length is not a multiple of 16, or that was made under another key, makes
	 * doFinal throw a GeneralSecurityException subclass.
	 */
	static String decrypt(String ki, byte[] ciphertextPassword) throws GeneralSecurityException {
		byte[] key = ki.getBytes(Charset.forName("utf-8"));
		if (key.length!=16) {
			throw new IllegalArgumentException("Invalid key length (16 required)");
		}
		SecretKeySpec sk = new SecretKeySpec(key, ALGO);
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(Cipher.DECRYPT_MODE, sk, new IvParameterSpec(new byte[16]));
		byte[] data = cipher.doFinal(ciphertextPassword);
		return new String(data, Charset.forName("utf-8"));
	}

	static String encode(byte[] raw) {
		StringBuilder builder = new StringBuilder();
		for (byte b : raw) {
			// Masking with 0xff turns the signed byte into 0 to 255, and %02x pads to two digits:
			// byte 10 gives "0a" and byte -1 gives "ff", so the output is exactly twice the input
			// length.
			builder.append(String.format("%02x", b & 0xff));
		}
		return builder.toString();
	}

	static byte[] decode(String encoded) {
		// Integer division drops an odd trailing character.
		byte[] data = new byte[encoded.length()/2];
		for (int i=0;i<data.length;i++) {
			// Reads two hex digits per byte: "0aff" gives 10 and then 255, and the cast turns 255
			// back into -1; a non-hex pair throws NumberFormatException.
			data[i] = (byte)Integer.parseInt(encoded.substring(2*i, 2*i+2), 16);
		}
		return data;
	}

}
