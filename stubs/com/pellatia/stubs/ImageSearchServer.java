/*
 * Stand-in for the retired web image-search service that utils/AlbumArtDownloadTask queries
 * (GET <address>/ajax/services/search/images?v=1.0&q=album+art+<album>&rsz=8), which cannot be had.
 * It listens on a loopback port and searches one folder of images: an image is listed when a word
 * of its file name is a word of q, best matches first, at most rsz of them. Each result gives what
 * the task reads, responseData.results[].unescapedUrl, width and height (read from the file), and
 * the server serves the image itself at that URL. Point the preference prefKeyAASearchServer at
 * http://127.0.0.1:<port> to use it.
 * Start: java -cp <classes> com.pellatia.stubs.ImageSearchServer <folder> <port>
 */
package com.pellatia.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

public final class ImageSearchServer implements HttpHandler {
  public static final String SEARCH_PATH = "/ajax/services/search/images";
  private static final String IMAGE_PATH = "/images/";

  private final File folder;
  private final HttpServer server;

  /** Port 0 takes any free port; getPort() tells which. */
  public ImageSearchServer(File folder, int port) throws IOException {
    this.folder = folder;
    this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    this.server.createContext(SEARCH_PATH, this);
    this.server.createContext(IMAGE_PATH, this);
  }

  public void start() {
    server.start();
  }

  public void stop() {
    server.stop(0);
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  /** The address to put in the setting, e.g. http://127.0.0.1:8099 */
  public String getAddress() {
    return "http://127.0.0.1:" + getPort();
  }

  public void handle(HttpExchange exchange) throws IOException {
    try {
      String path = exchange.getRequestURI().getPath();
      if (path.startsWith(IMAGE_PATH)) {
        File file = new File(folder, path.substring(IMAGE_PATH.length()));
        if (path.indexOf('/', IMAGE_PATH.length()) >= 0 || !file.isFile()) {
          send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
        } else {
          send(exchange, 200, Files.probeContentType(file.toPath()), Files.readAllBytes(file.toPath()));
        }
      } else {
        send(exchange, 200, "application/json", search(exchange).getBytes("UTF-8"));
      }
    } finally {
      exchange.close();
    }
  }

  private String search(HttpExchange exchange) throws IOException {
    Map<String, String> params = new HashMap<String, String>();
    String query = exchange.getRequestURI().getRawQuery();
    for (String pair : (query == null ? "" : query).split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
      }
    }
    if (!"1.0".equals(params.get("v")) || params.get("q") == null) {
      return "{\"responseData\": null, \"responseDetails\": \"invalid version or query\", \"responseStatus\": 400}";
    }
    int max = params.containsKey("rsz") ? Integer.parseInt(params.get("rsz")) : 4;
    List<String> queryWords = words(params.get("q"));

    // Images whose name shares at least one word with the query, most shared words first.
    List<Object[]> hits = new ArrayList<Object[]>();
    File[] files = folder.listFiles();
    if (files != null) {
      Arrays.sort(files);
      for (File file : files) {
        int score = 0;
        String name = file.getName();
        for (String word : words(name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name)) {
          if (queryWords.contains(word)) {
            score++;
          }
        }
        BufferedImage image = score > 0 && file.isFile() ? ImageIO.read(file) : null;
        if (image != null) {
          hits.add(new Object[] {score, file, image.getWidth(), image.getHeight()});
        }
      }
    }
    hits.sort((a, b) -> (Integer) b[0] - (Integer) a[0]);

    String host = exchange.getRequestHeaders().getFirst("Host");
    StringBuilder json = new StringBuilder("{\"responseData\": {\"results\": [");
    for (int i = 0; i < hits.size() && i < max; i++) {
      Object[] hit = hits.get(i);
      String url = "http://" + host + IMAGE_PATH
          + URLEncoder.encode(((File) hit[1]).getName(), "UTF-8").replace("+", "%20");
      json.append(i == 0 ? "" : ", ").append("{\"unescapedUrl\": \"").append(url)
          .append("\", \"width\": \"").append(hit[2]).append("\", \"height\": \"").append(hit[3]).append("\"}");
    }
    return json.append("]}, \"responseDetails\": null, \"responseStatus\": 200}").toString();
  }

  private static List<String> words(String text) {
    List<String> words = new ArrayList<String>();
    for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
      if (word.length() > 0) {
        words.add(word);
      }
    }
    return words;
  }

  private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
    exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
    exchange.sendResponseHeaders(status, body.length);
    OutputStream out = exchange.getResponseBody();
    out.write(body);
    out.close();
  }

  public static void main(String[] args) throws IOException {
    ImageSearchServer server = new ImageSearchServer(new File(args[0]), Integer.parseInt(args[1]));
    server.start();
    System.out.println("Image search stand-in on " + server.getAddress() + SEARCH_PATH + ", images from " + args[0]);
  }
}
