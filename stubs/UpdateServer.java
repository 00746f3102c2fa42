// Stand-in for the update servers updates.example and tools.example, which can't be reached here: an
// HTTPS server on port 443 that serves the files of one folder by path, 404 for anything else. Its key
// store is made at start with keytool (password 123456, SAN updates.example and tools.example). A client
// JVM is pointed at it by settings alone: -Djdk.net.hosts.file=stubs/hosts
// -Djavax.net.ssl.trustStore=<key store> -Djavax.net.ssl.trustStorePassword=123456.
// Run: java stubs/UpdateServer.java <folder> <key store>
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class UpdateServer {

    public static void main(String[] args) throws Exception {
        Path root = Paths.get(args[0]).toAbsolutePath().normalize();
        char[] password = "123456".toCharArray();
        if (!new File(args[1]).exists() && new ProcessBuilder("keytool", "-genkeypair", "-keystore", args[1],
                "-storepass", "123456", "-keypass", "123456", "-alias", "server", "-keyalg", "RSA", "-validity", "365",
                "-dname", "CN=updates.example", "-ext", "SAN=dns:updates.example,dns:tools.example").inheritIO().start().waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[1])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (file.startsWith(root) && Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(200, Files.size(file));
                Files.copy(file, exchange.getResponseBody());
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        System.out.println("serving " + root + " on https port 443");
    }
}
