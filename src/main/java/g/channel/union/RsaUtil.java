/*
 * Encrypts a UTF-8 string with an RSA public key given as EncodeUtil text of an X.509 encoding,
 * using PKCS#1 padding. Input longer than one block is encrypted in chunks, and the ciphertext
 * chunks are joined in order. Any failure is logged through FileLog and gives null.
 */
package g.channel.union;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtil {
    /**
     * Throws when the decoded bytes are not a valid X.509 key for the algorithm, and rsaEncrypt
     * turns that into a null result.
     */
    private static PublicKey createPublicKey(String algorithm, String pKeyData) throws NoSuchAlgorithmException, Exception {
        byte[] bs = EncodeUtil.decode(pKeyData);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(bs);
        KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
        return keyFactory.generatePublic(keySpec);
    }
    public static byte[] rsaEncrypt(String data, String publicKey) {
        ByteArrayOutputStream bOut = null;
        try {
            PublicKey key = createPublicKey("RSA", publicKey);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] bs = data.getBytes("UTF-8");
            //获得加密块大小
            int blockSize = cipher.getBlockSize();
            bOut = new ByteArrayOutputStream();
            //加密内容长度
            int inputLen = bs.length;
            //请求加密的字节偏移量
            int offSet = 0;
            byte[] cache;
            //存放加密后的数据
            byte[] temp = null;
            int i=0;
            //分段加密
            while (inputLen-offSet > 0) {
                if (inputLen-offSet > blockSize) {
                    cache = cipher.doFinal(bs, offSet, blockSize);
                } else {
                    cache = cipher.doFinal(bs, offSet, inputLen - offSet);
                }
                // Each doFinal completes a separate encryption, so every chunk is padded and
                // encrypted on its own.
                bOut.write(cache);
                i++;
                // The offset is recomputed from the chunk count, so after i chunks it is i times
                // blockSize.
                offSet = i * blockSize;
            }
            //获取加密后内容
            temp = bOut.toByteArray();
            return temp;
        } catch (Exception e) {
            FileLog.logThrowable(e);
        }finally {
            try {
                if (bOut != null) {
                    bOut.close();
                }
            } catch (IOException e) {
                FileLog.logThrowable(e);
            }
        }
        return null;
    }
}
