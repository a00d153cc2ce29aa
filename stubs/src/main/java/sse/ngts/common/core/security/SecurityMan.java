package sse.ngts.common.core.security;

import java.nio.charset.Charset;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the host framework's security helper: reversible encryption to Base64 text, which
 * holds no comma and no line break.
 */
public class SecurityMan {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final SecurityMan instance = new SecurityMan();
	private final SecretKeySpec key = new SecretKeySpec("EzTransStandIn16".getBytes(UTF8), "AES");

	public static SecurityMan getInstance() {
		return instance;
	}

	public String encrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(UTF8)));
	}

	public String decrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, key);
		return new String(cipher.doFinal(Base64.getDecoder().decode(text.trim())), UTF8);
	}
}
