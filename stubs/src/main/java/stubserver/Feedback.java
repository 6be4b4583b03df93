package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;

/**
 * Stand-in for the feedback endpoint (api.torchapp.example/api/behavior.feedback.add). The app
 * sends gzip'd JSON encrypted with the public half of the project's RSA key pair
 * (com.solrorex.util.RsaCipher); this holds the private half, opens the body and keeps the JSON as
 * feedback/NNNNNN.json in the data dir. Answers 200 with state code 2000000, or 400 when the body
 * does not open.
 */
final class Feedback {
    private static final String PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBALlHlcffEwf7X/PyNYsXgc28vy1HKMKDKMm5te8p4LelpP9Za9itr5XEWzF9KNomAX6N/PBlJkYZZTpjl/SNP0h3DYHGdQITWcwo6PIbdJH9wR1/36XLdI7oHZ3K7UDP9sCveGJuyR92fSJNfXdVfVQpi662rIufVEb4QCzgtTBjAgMBAAECgYEAgDQMbDTrUkaaao5ahlhJtTa5gncOuSlQe+VJAqiTmf/AYABcI55rNNKd12yna+uIdS2CrEURasf/x5tKdimWczvzJ9a9RTzXbzy0dC10eyQzAwKf+hbRLBVlQYX7VP8BaAg3cQQ2nZVkKlz4ZetqvDqqCHsC4hWoiF7cH6dDN+ECQQDpNBOZM+2qLnBenIY7IMlDwF7Tkn5W9byPeQm4Y3FbfvEfS4p1TFbRk8UTNeNdhWXSg/0P19C76iXYgFYVNdfXAkEAy2Q2xmoWOlr1bhoySLzfU4S8HLcINbl+PYnH7CsiYarICNnC7ltr7UYJpjNrZEkWwH4oiM1Lcsnn/2ki/IbqVQJAMC/olNGcHHw4D/S779/Ydr17WrB8lq90ZRkXnxg9RjC21kaft5ksn2WvZUbPUnXMEnHfirSHlyzM4S2zm/JiRQJAZBu6PiS/Ng/JF107fMPB5DjD4hpQpyjasu1bAqokbRADDyAnquxCjfHYE/7hD+ZNlYdC6jqptSEd2H/mIYdCVQJAaygNGJqwtjQvqtJQ5CXf56JUzS8z1TNi23WcuQYUaWhJyw7LuiT5bBJ406weAvnURjuVtmUaY6PC/xFB05j4lQ==";
    private static final AtomicLong SEQ = new AtomicLong();

    static void handle(HttpExchange ex, byte[] body) throws Exception {
        byte[] json;
        try {
            json = Collect.gunzip(rsaDecrypt(body));
        } catch (Exception e) {
            StubServer.send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        File dir = new File(StubServer.dataDir, "feedback");
        dir.mkdirs();
        Files.write(new File(dir, String.format("%06d.json", SEQ.incrementAndGet())).toPath(), json);
        StubServer.send(ex, 200, "application/json", "{\"state\":{\"code\":2000000}}".getBytes(StandardCharsets.UTF_8));
    }

    /** Opens 128-byte RSA blocks with the private key. */
    static byte[] rsaDecrypt(byte[] data) throws Exception {
        PrivateKey key = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; i += 128) {
            out.write(cipher.doFinal(data, i, Math.min(128, data.length - i)));
        }
        return out.toByteArray();
    }

    private Feedback() {
    }
}
