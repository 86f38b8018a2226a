package com.belnonex.iflow.utilities;

import java.nio.ByteBuffer;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.security.spec.KeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts configuration values (passwords) with a JCE cipher. Encrypted text is
 * Base64. The scheme is "DESede" (the EncryptionScheme default) or "DES"; any other name is used
 * as a raw-key cipher name (e.g. "AES"). The key is the UTF-8 bytes of the key text, repeated
 * when shorter than the cipher needs.
 *
 * The single-argument constructor uses the default key: the system property "EncryptionKey", or
 * the same default as the EncryptionKey setting of ibpm.properties. It is a setting, not a secret.
 */
public class TextEncrypter {

	public static final String DEFAULT_KEY_PROPERTY = "EncryptionKey";
	private static final String DEFAULT_KEY = "<ENCRYPTION_KEY_PLACEHOLDER>";

	private String scheme;
	private SecretKey key;

	public TextEncrypter(String scheme) throws Exception {
		this(scheme, System.getProperty(DEFAULT_KEY_PROPERTY, DEFAULT_KEY));
	}

	public TextEncrypter(String scheme, String keyText) throws Exception {
		if (scheme == null || scheme.trim().length() == 0) {
			scheme = "DESede";
		}
		if (keyText == null || keyText.length() == 0) {
			throw new IllegalArgumentException("empty encryption key");
		}
		this.scheme = scheme.trim();
		byte[] raw = keyText.getBytes(StandardCharsets.UTF_8);
		if (this.scheme.equalsIgnoreCase("DESede")) {
			KeySpec spec = new DESedeKeySpec(fit(raw, DESedeKeySpec.DES_EDE_KEY_LEN));
			key = SecretKeyFactory.getInstance("DESede").generateSecret(spec);
		} else if (this.scheme.equalsIgnoreCase("DES")) {
			KeySpec spec = new DESKeySpec(fit(raw, DESKeySpec.DES_KEY_LEN));
			key = SecretKeyFactory.getInstance("DES").generateSecret(spec);
		} else {
			// AES and the like: 16 bytes of key material
			key = new SecretKeySpec(fit(raw, 16), this.scheme);
		}
	}

	/**
	 * Returns the Base64 text of the encrypted UTF-8 bytes.
	 */
	public String encrypt(String plain) throws Exception {
		Cipher cipher = Cipher.getInstance(scheme);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] enc = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(enc);
	}

	/**
	 * Reverses encrypt. Throws when the text is not Base64, does not decrypt with this key, or
	 * does not give UTF-8 text; callers then keep the value as written (a plain value).
	 */
	public String decrypt(String encrypted) throws Exception {
		byte[] enc = Base64.getDecoder().decode(encrypted.trim());
		Cipher cipher = Cipher.getInstance(scheme);
		cipher.init(Cipher.DECRYPT_MODE, key);
		byte[] plain = cipher.doFinal(enc);
		return StandardCharsets.UTF_8.newDecoder()
			.onMalformedInput(CodingErrorAction.REPORT)
			.onUnmappableCharacter(CodingErrorAction.REPORT)
			.decode(ByteBuffer.wrap(plain)).toString();
	}

	private static byte[] fit(byte[] raw, int len) {
		byte[] out = new byte[len];
		for (int i = 0; i < out.length; i++) {
			out[i] = raw[i % raw.length];
		}
		return out;
	}
}
