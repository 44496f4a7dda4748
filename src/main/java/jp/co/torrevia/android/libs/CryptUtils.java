package jp.co.torrevia.android.libs;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 通信用の暗号化・ハッシュ・16進変換.
 * The server decrypts encrypt()'s output with the same key: hex -> AES/ECB/PKCS5Padding with the
 * first 16 bytes of SHA-256(key) -> UTF-8.
 */
public class CryptUtils {

	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * 暗号化(AES)して16進文字列で返す. null は "" として扱う.
	 * @param plain 平文
	 * @param key 鍵文字列
	 * @return 小文字16進の暗号文
	 * @throws Exception
	 */
	public static String encrypt(String plain, String key) throws Exception {
		if (plain == null) {
			plain = "";
		}
		byte[] keyBytes = Arrays.copyOf(sha256(key), 16);
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
		return asHex(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * SHA-256 ハッシュ(小文字16進).
	 * @param s 文字列
	 * @return ハッシュ値
	 */
	public static String crypt(String s) {
		return asHex(sha256(s));
	}

	/**
	 * 0以上の乱数.
	 * @return 乱数
	 */
	public static int getRandamInt() {
		return RANDOM.nextInt(Integer.MAX_VALUE);
	}

	/**
	 * Base64 デコードして UTF-8 文字列で返す. null は null.
	 * @param s Base64 文字列
	 * @return デコード結果
	 */
	public static String base64decode(String s) {
		if (s == null) {
			return null;
		}
		return new String(Base64.decode(s, Base64.DEFAULT), StandardCharsets.UTF_8);
	}

	/**
	 * バイト配列を小文字16進文字列に変換.
	 * @param b バイト配列
	 * @return 16進文字列
	 */
	public static String asHex(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (byte x : b) {
			sb.append(Character.forDigit((x >> 4) & 0xf, 16));
			sb.append(Character.forDigit(x & 0xf, 16));
		}
		return sb.toString();
	}

	/**
	 * 16進文字列をバイト配列に変換 (asHex の逆).
	 * @param hex 16進文字列
	 * @return バイト配列
	 */
	public static byte[] asByteArray(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return b;
	}

	private static byte[] sha256(String s) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			// every Java platform provides SHA-256
			throw new IllegalStateException(e);
		}
	}
}
