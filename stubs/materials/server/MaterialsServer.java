package materials.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the maker's materials server (the shop's catalogue and its downloads), on this
 * machine's loopback. It serves the packs of a folder, FOLDER/CATEGORY/PACK/ holding images and an
 * optional pack.properties (tags=a,b and premium=true), and computes each answer from them:
 * <ul>
 * <li>GET /catalogue: {"config":{},"materials":[{name, category, tags, count, thumbnailUrl, url,
 * size, premium}]}, one material a pack; no ads are configured;</li>
 * <li>GET /files/CATEGORY/PACK/IMAGE: an image;</li>
 * <li>GET /packs/CATEGORY/PACK.zip: the pack's images in a zip.</li>
 * </ul>
 * The start run and the tests start it on the port of the app's setting R.string.materials_server.
 */
public class MaterialsServer {
    public static HttpServer server;

    public static void start(File folder, int port) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", exchange -> answer(exchange, folder));
            server.start();
        }
    }

    public static void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    static void answer(HttpExchange exchange, File folder) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        if (path.equals("/catalogue")) {
            body = catalogue(folder, "http://" + exchange.getRequestHeaders().getFirst("Host")).getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/files/") && new File(folder, path.substring(7)).isFile()) {
            body = Files.readAllBytes(new File(folder, path.substring(7)).toPath());
        } else if (path.startsWith("/packs/") && path.endsWith(".zip") && new File(folder, path.substring(7, path.length() - 4)).isDirectory()) {
            body = zip(new File(folder, path.substring(7, path.length() - 4)));
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    static String catalogue(File folder, String base) throws IOException {
        List<Map<String, Object>> materials = new ArrayList<>();
        for (File category : sorted(folder)) {
            for (File pack : sorted(category)) {
                Properties properties = new Properties();
                File propertiesFile = new File(pack, "pack.properties");
                if (propertiesFile.exists()) {
                    try (InputStream in = new FileInputStream(propertiesFile)) {
                        properties.load(in);
                    }
                }
                List<File> images = images(pack);
                String name = category.getName() + "/" + pack.getName();
                Map<String, Object> material = new LinkedHashMap<>();
                material.put("name", pack.getName());
                material.put("category", category.getName());
                material.put("tags", Arrays.asList(properties.getProperty("tags", pack.getName()).split(",")));
                material.put("count", images.size());
                material.put("thumbnailUrl", base + "/files/" + name + "/" + images.get(0).getName());
                material.put("url", base + "/packs/" + name + ".zip");
                material.put("size", zip(pack).length);
                material.put("premium", Boolean.parseBoolean(properties.getProperty("premium")));
                materials.add(material);
            }
        }
        Map<String, Object> catalogue = new LinkedHashMap<>();
        catalogue.put("config", new LinkedHashMap<>());
        catalogue.put("materials", materials);
        return new Gson().toJson(catalogue);
    }

    static byte[] zip(File pack) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File image : images(pack)) {
                zip.putNextEntry(new ZipEntry(image.getName()));
                zip.write(Files.readAllBytes(image.toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    static List<File> images(File pack) {
        List<File> images = new ArrayList<>();
        for (File file : sorted(pack)) {
            if (file.getName().endsWith(".png")) {
                images.add(file);
            }
        }
        return images;
    }

    static List<File> sorted(File folder) {
        File[] files = folder.listFiles();
        List<File> list = new ArrayList<>(files == null ? Arrays.asList() : Arrays.asList(files));
        list.removeIf(file -> file.getName().startsWith("."));
        list.sort(null);
        return list;
    }
}
