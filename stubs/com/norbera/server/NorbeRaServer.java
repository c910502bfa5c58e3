// Stands in for the NorbeRa servers the app talks to (content host, EP Connect, app password token,
// schedule/ICS sync, time service, imgur avatar upload, Twitter search and post), none of which can be had.
// It serves http://127.0.0.1:18888/ from the files it holds (dataDir/www, else the app's shipped assets)
// Start beside the app: java -cp <classes and deps> com.norbera.server.NorbeRaServer [dataDir [assetsDir]]
// and keeps users, profile items, schedules, ICS, tweets and uploaded images in memory or in dataDir.
package com.norbera.server;

import com.norbera.common.Util.EPUtility;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class NorbeRaServer {
	static HttpServer server;
	static File dataDir, assetsDir = new File(new File("target/assets").isDirectory() ? "target/assets" : "src/main/assets");	// built assets hold the .jet files
	static int port;
	static final Map<String, String[]> users = new LinkedHashMap<>();			// lower-case e-mail -> {email, password, first, last, id}
	static final Map<String, List<Map<String, String>>> items = new HashMap<>();	// user id (or "disc:"+confid) -> profile items
	static final Map<String, Map<String, String[]>> schedules = new HashMap<>();	// user id -> session id -> {oper, ts, seq}
	static final Map<String, String> ics = new HashMap<>(), tokens = new HashMap<>();	// user id -> ICS; token -> e-mail
	static final List<String[]> tweets = new ArrayList<>();						// {id, epoch s, screen name, text}
	static Map<String, String> defines = new HashMap<>();						// the defines the app ships
	static long seq;

	public static void main(String[] args) throws Exception {
		if (args.length > 1) assetsDir = new File(args[1]);
		Matcher m = Pattern.compile(":(\\d+)/").matcher(ShippedDefines().getOrDefault("ROOT_DOMAIN", ""));
		Start(m.find() ? Integer.parseInt(m.group(1)) : 18888, new File(args.length > 0 ? args[0] : "server-data"));
		System.out.println("NorbeRa stand-in server on http://127.0.0.1:" + port + "/ data " + dataDir);
	}

	public static synchronized void Start(int p, File dir) throws IOException {
		Stop();
		port = p;
		dataDir = dir;
		new File(dir, "www").mkdirs();
		users.clear(); items.clear(); schedules.clear(); ics.clear(); tokens.clear(); tweets.clear();
		seq = System.currentTimeMillis() / 1000;
		try { defines = ShippedDefines(); } catch (Exception e) { throw new IOException(e); }
		for (String l : ReadLines("users.tsv")) users.put(l.split("\t")[0].toLowerCase(), l.split("\t", -1));
		for (String l : ReadLines("tweets.tsv")) tweets.add(l.split("\t", 4));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", p), 0);
		server.createContext("/", NorbeRaServer::Handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public static synchronized void Stop() {
		if (server != null) server.stop(0);
		server = null;
	}

	static List<String> ReadLines(String name) throws IOException {
		File f = new File(dataDir, name);
		return f.exists() ? Files.readAllLines(f.toPath()) : new ArrayList<>();
	}

	static void Append(String name, String... cols) throws IOException {
		Files.write(new File(dataDir, name).toPath(), (String.join("\t", cols) + "\n").getBytes(StandardCharsets.UTF_8),
				java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
	}

	// ---------------------------------------------------------------- dispatch
	// Each service answers at the path of the URL its define names in the shipped defines (the default when none).
	static boolean Is(String path, String key, String def) {
		return path.equals(defines.getOrDefault(key, "http://127.0.0.1/" + def).replaceFirst("^https?://[^/]*/", "").replaceFirst("\\?.*$", ""));
	}

	static void Handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().replaceAll("/+", "/").substring(1);
			Map<String, String> form = new HashMap<>();
			Map<String, byte[]> files = new HashMap<>();
			ReadForm(ex, form, files);
			synchronized (NorbeRaServer.class) {
				if (path.equals("success.html")) Send(ex, 200, "text/html", "success");
				else if (Is(path, "EP_TIME_URL", "time.php")) Send(ex, 200, "text/plain", String.valueOf(System.currentTimeMillis() / 1000));
				else if (Is(path, "EP_APP_PASSWORD_TOKEN_URL", "auth/token.php")) AppToken(ex);
				else if (Is(path, "EP_USERPROFILE_URL", "epconnect/userprofile.php")) UserProfile(ex, form, files);
				else if (Is(path, "EP_USERPROFILE_REGISTRATION_URL", "epconnect/register.php")) Register(ex, form);
				else if (Is(path, "EP_SSO_PRIVATE_URL", "sso/login.html") || path.equals(defines.getOrDefault("EP_SSO_PRIVATE_TYPE", "private") + ".php")) Sso(ex, path, form);
				else if (Is(path, "EP_ICS_UPLOAD_URL", "schedulesync/sync.php") || Is(path, "EP_ICS_DOWNLOAD_URL", "ics/download.php")) Schedule(ex, path, form, files);
				else if (Is(path, "EP_IMGUR_UPLOAD_URL", "imgur/upload")) Imgur(ex, form);
				else if (path.startsWith("twitter/")) Twitter(ex, path, form);
				else if (path.startsWith("uploads/")) File(ex, path, false);
				else File(ex, path, true);
			}
		} catch (Throwable e) {
			Send(ex, 500, "text/plain", String.valueOf(e));
		}
	}

	static void ReadForm(HttpExchange ex, Map<String, String> form, Map<String, byte[]> files) throws IOException {
		if (ex.getRequestURI().getRawQuery() != null) ParseUrlEncoded(ex.getRequestURI().getRawQuery(), form);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (type.startsWith("multipart/") && m.find()) {
			String s = new String(body, StandardCharsets.ISO_8859_1), b = "--" + m.group(1);
			for (String part : s.split(Pattern.quote(b))) {
				int h = part.indexOf("\r\n\r\n");
				Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
				if (h < 0 || !n.find() || n.start() > h) continue;
				String v = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
				byte[] bytes = v.getBytes(StandardCharsets.ISO_8859_1);
				if (part.substring(0, h).contains("filename=")) files.put(n.group(1), bytes);
				else form.put(n.group(1), new String(bytes, StandardCharsets.UTF_8));
			}
		} else if (body.length > 0) ParseUrlEncoded(new String(body, StandardCharsets.UTF_8), form);
	}

	static void ParseUrlEncoded(String s, Map<String, String> form) {
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) form.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	static void Send(HttpExchange ex, int code, String type, String body) throws IOException {
		Send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
	}

	static void Send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (code == 401) ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"NorbeRa\"");
		if (ex.getRequestMethod().equals("HEAD")) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
			ex.sendResponseHeaders(code, -1);
		} else {
			ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
			ex.getResponseBody().write(body);
		}
		ex.close();
	}

	// HTTP Basic user and password, or null
	static String[] Basic(HttpExchange ex) {
		String h = ex.getRequestHeaders().getFirst("Authorization");
		if (h == null || !h.startsWith("Basic ")) return null;
		String up = new String(Base64.getDecoder().decode(h.substring(6).trim()), StandardCharsets.UTF_8);
		return up.contains(":") ? up.split(":", 2) : null;
	}

	// The registered user with this e-mail and password, or null
	static String[] User(String user, String pass) {
		String[] u = user == null ? null : users.get(user.toLowerCase());
		return u != null && u[1].equals(pass) ? u : null;
	}

	static String[] UserById(String id) {
		for (String[] u : users.values()) if (u[4].equals(id)) return u;
		return null;
	}

	// ---------------------------------------------------------------- content: files, package_<build>.zip, alert.zip
	static void File(HttpExchange ex, String path, boolean auth) throws Exception {
		String[] b = Basic(ex);
		boolean ok = !auth || ex.getRequestMethod().equals("HEAD")
				|| b != null && ((b[0].equals(EPUtility.GenAuthParam1()) && b[1].equals(EPUtility.GenAuthParam2())) || User(b[0], b[1]) != null);
		if (!ok) { Send(ex, 401, "text/plain", "unauthorized"); return; }
		byte[] data = Content(path);
		if (data == null) Send(ex, 404, "text/plain", "not found");
		else Send(ex, 200, path.endsWith(".xml") ? "text/xml" : path.endsWith(".png") ? "image/png" : path.endsWith(".pdf") ? "application/pdf" : "application/octet-stream", data);
	}

	static byte[] Content(String path) throws Exception {
		File f = Resolve(path);
		if (f != null) return Files.readAllBytes(f.toPath());
		String dir = path.substring(0, path.lastIndexOf('/') + 1), name = path.substring(dir.length());
		if (name.equals("alert.zip") && Resolve(dir + "alert.jet") != null) return Zip(new String[] {"alert.jet"}, new File[] {Resolve(dir + "alert.jet")});
		Matcher m = Pattern.compile("package_(\\d+)\\.zip").matcher(name);
		File manifest = Resolve(dir + "manifest.xml");
		if (!m.matches() || manifest == null) return null;
		Element root = Parse(Files.readAllBytes(manifest.toPath())).getDocumentElement();
		if (!root.getAttribute("build").equals(m.group(1))) return null;
		List<String> names = new ArrayList<>(List.of("manifest_tmp.xml"));
		List<File> fs = new ArrayList<>(List.of(manifest));
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element) || ((Element) n).getAttribute("url").startsWith("http")) continue;
			Element it = (Element) n;
			names.add(it.getAttribute("s") + "_" + it.getAttribute("vers") + "." + it.getAttribute("type"));
			fs.add(Resolve(dir + it.getAttribute("url").replaceFirst("^\\./", "")));
			if (fs.get(fs.size() - 1) == null) return null;
		}
		return Zip(names.toArray(new String[0]), fs.toArray(new File[0]));
	}

	static byte[] Zip(String[] names, File[] files) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ZipOutputStream zos = new ZipOutputStream(bos)) {
			for (int i = 0; i < names.length; i++) {
				ZipEntry e = new ZipEntry(names[i]);
				e.setTime(files[i].lastModified());
				zos.putNextEntry(e);
				zos.write(Files.readAllBytes(files[i].toPath()));
				zos.closeEntry();
			}
		}
		return bos.toByteArray();
	}

	// dataDir/www/<path>, else the shipped assets: projects.xml, the manifest's folder (data/), the event's folder
	static File Resolve(String path) throws Exception {
		File f = new File(new File(dataDir, "www"), path);
		if (f.isFile()) return f;
		Map<String, String> d = defines;
		String manifestDir = d.getOrDefault("MANIFEST_URL_LOCATION", "").replaceFirst("[^/]*$", "");
		String eventDir = "doc/clients/" + d.get("EP_ORG_NAME") + "/" + d.get("EP_PROJECT_NAME") + "/";
		if (path.equals("doc/clients/projects.xml")) f = new File(assetsDir, "data/projects.xml");
		else if (manifestDir.length() > 0 && path.startsWith(manifestDir)) f = new File(assetsDir, "data/" + path.substring(manifestDir.length()));
		else if (path.startsWith(eventDir)) f = new File(assetsDir, path.substring(eventDir.length()));
		return f.isFile() && !path.contains("..") ? f : null;
	}

	// The defines the app ships: assets data/manifest.xml -> its "defines" item -> <Value s val/>
	static Map<String, String> ShippedDefines() throws Exception {
		Map<String, String> d = new HashMap<>();
		File manifest = new File(assetsDir, "data/manifest.xml");
		if (!manifest.isFile()) return d;
		for (Node n = Parse(Files.readAllBytes(manifest.toPath())).getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element) || !((Element) n).getAttribute("s").equals("defines")) continue;
			File f = new File(assetsDir, "data/" + ((Element) n).getAttribute("url").replaceFirst("^\\./", ""));
			if (!f.isFile()) continue;
			for (Node v = Parse(Files.readAllBytes(f.toPath())).getDocumentElement().getFirstChild(); v != null; v = v.getNextSibling())
				if (v instanceof Element) d.put(((Element) v).getAttribute("s"), ((Element) v).getAttribute("val"));
		}
		return d;
	}

	// ---------------------------------------------------------------- app password
	static void AppToken(HttpExchange ex) throws IOException {
		String[] b = Basic(ex);
		if (b != null && User(b[0], b[1]) != null) Send(ex, 200, "text/plain", "received\n");
		else Send(ex, 401, "text/plain", "unauthorized");
	}

	// ---------------------------------------------------------------- EP Connect
	static void Register(HttpExchange ex, Map<String, String> f) throws IOException {
		String email = f.getOrDefault("username", "").trim(), err = null;
		if (email.isEmpty() || f.getOrDefault("password", "").isEmpty() || f.getOrDefault("firstname", "").isEmpty() || f.getOrDefault("lastname", "").isEmpty()) err = "INVALID_FORM";
		else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) err = "INVALID_EMAIL";
		else if (!f.get("password").equals(f.get("password2"))) err = "PASSWORDS_DO_NOT_MATCH";
		else if (users.containsKey(email.toLowerCase())) err = "EMAIL_ALREADY_REGISTERED";
		if (err != null) { Send(ex, 200, "text/xml", "<Response><r success=\"false\" msg=\"" + Esc(err) + "\">" + err + "</r></Response>"); return; }
		String id = String.valueOf(1000 + users.size());
		String[] u = {email, f.get("password"), f.get("firstname"), f.get("lastname"), id};
		users.put(email.toLowerCase(), u);
		Append("users.tsv", u);
		String confid = f.getOrDefault("confid", "");
		Store("disc:" + confid, Item(id, "disc", "user", "profile", "name", u[2] + " " + u[3]));
		Store(id, Item("", "privt", "user", "profile", "type", f.getOrDefault("type", "attendee")));
		Send(ex, 200, "text/xml", "<Response><r success=\"true\" msg=\"Registered\">" + id + "</r></Response>");
	}

	static Map<String, String> Item(String user, String perm, String table, String type, String tid, String val) {
		Map<String, String> m = new LinkedHashMap<>();
		m.put("user", user); m.put("perm", perm); m.put("table", table); m.put("type", type); m.put("tid", tid);
		m.put("idx", "0"); m.put("ts", String.valueOf(System.currentTimeMillis() / 1000)); m.put("oper", "store"); m.put("val", val);
		return m;
	}

	// Keep an item in a store, replacing the one with the same table/type/tid/idx (and user, in shared stores)
	static void Store(String store, Map<String, String> item) {
		List<Map<String, String>> list = items.computeIfAbsent(store, k -> new ArrayList<>());
		list.removeIf(o -> Key(o).equals(Key(item)));
		Map<String, String> m = new LinkedHashMap<>(item);
		m.put("#seq", String.valueOf(++seq));
		list.add(m);
	}

	static String Key(Map<String, String> m) {
		StringBuilder k = new StringBuilder();
		for (Map.Entry<String, String> e : m.entrySet())
			if (!List.of("ts", "oper", "val", "perm", "#seq", "#text").contains(e.getKey())) k.append(e.getKey()).append('=').append(e.getValue()).append(';');
		return k.toString();
	}

	// A stored note sent under a 36-character header (4 letters and a 32-character id, as ATIVNoteFormat writes) that the
	// held note does not start with is merged: the new content, the marker line, then the held content
	static Map<String, String> Merge(String store, Map<String, String> it) {
		String val = it.getOrDefault("val", ""), header = "(?s)[A-Z]{4}\\w{32}.*";
		if (!it.getOrDefault("type", "").equals("note") || !it.getOrDefault("oper", "").equals("store") || !val.matches(header)) return it;
		for (Map<String, String> held : items.getOrDefault(store, List.of())) {
			String h = held.get("val");
			if (Key(held).equals(Key(it)) && !h.startsWith(val.substring(0, 36)))
				it.put("val", val.substring(36) + "\n---- Merged (Remove Line) ----\n" + (h.matches(header) ? h.substring(36) : h));
		}
		return it;
	}

	static void UserProfile(HttpExchange ex, Map<String, String> f, Map<String, byte[]> files) throws Exception {
		Document in = files.containsKey("userprofile") ? Parse(files.get("userprofile")) : null;
		Document out = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element head = in != null ? in.getDocumentElement() : null;
		Element root = out.createElement(head != null ? head.getTagName() : "UserProfile");
		out.appendChild(root);
		String confid = f.getOrDefault("confid", head != null ? head.getAttribute("confid") : "");
		String queue = head != null && head.getAttribute("queue").length() > 0 ? head.getAttribute("queue") : "normal";
		String token = f.getOrDefault("token", ""), err = "false";
		Matcher tm = Pattern.compile("token=([^&]*)").matcher(token);
		String[] u = null;
		if (token.length() > 0) {
			u = users.get(tokens.getOrDefault(tm.find() ? tm.group(1) : token, ""));
			if (u == null) err = "1005";
		} else if (f.getOrDefault("username", "").isEmpty() || f.getOrDefault("password", "").isEmpty()) err = "1003";
		else if (!users.containsKey(f.get("username").toLowerCase())) err = "1001";
		else if ((u = User(f.get("username"), f.get("password"))) == null) err = "1002";
		if (head == null && u != null) err = "1035";
		root.setAttribute("confid", confid);
		root.setAttribute("queue", queue);
		root.setAttribute("err", err);
		root.setAttribute("ts", String.valueOf(System.currentTimeMillis() / 1000));
		root.setAttribute("rate", "60");
		if (!err.equals("false")) {
			root.setAttribute("log", "error " + err);
			root.setAttribute("lastTs", head != null ? head.getAttribute("lastTs") : "0");
			Send(ex, 200, "text/xml", Xml(out));
			return;
		}
		String id = u[4], itemTag = "Item";
		long lastTs = 0;
		try { lastTs = Long.parseLong(head.getAttribute("lastTs")); } catch (NumberFormatException e) { }
		int received = 0;
		for (Node n = head.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element)) continue;
			itemTag = ((Element) n).getTagName();
			Map<String, String> it = new LinkedHashMap<>();
			NamedNodeMap a = n.getAttributes();
			for (int i = 0; i < a.getLength(); i++) it.put(a.item(i).getNodeName(), a.item(i).getNodeValue());
			if (n.getTextContent().length() > 0) it.put("#text", n.getTextContent());
			String to = it.getOrDefault("user", "");
			received++;
			if (it.getOrDefault("perm", "").equals("priv")) continue;
			if (it.getOrDefault("perm", "").equals("disc")) { it.put("user", id); Store("disc:" + confid, it); }
			else if (to.length() > 0 && !to.equals(id)) { if (UserById(to) != null) { it.put("user", id); Store(to, it); } }
			else { it.put("user", ""); Store(id, Merge(id, it)); }
		}
		for (Map<String, String> it : items.getOrDefault(queue.equals("disc") ? "disc:" + confid : id, List.of())) {
			if (Long.parseLong(it.get("#seq")) <= lastTs) continue;
			Element e = out.createElement(itemTag);
			for (Map.Entry<String, String> a : it.entrySet())
				if (a.getKey().equals("#text")) e.setTextContent(a.getValue());
				else if (!a.getKey().startsWith("#")) e.setAttribute(a.getKey(), a.getValue());
			root.appendChild(e);
		}
		root.setAttribute("user", id);
		root.setAttribute("lastTs", String.valueOf(seq));
		root.setAttribute("log", f.getOrDefault("action", "sync") + ": " + received + " received, " + root.getChildNodes().getLength() + " sent");
		ex.getResponseHeaders().set("EPConnectUsername", u[0]);
		ex.getResponseHeaders().set("EPConnectPassword", u[1]);
		Send(ex, 200, "text/xml", Xml(out));
	}

	// Single sign-on: EP_SSO_PRIVATE_URL asks for user and password, then sends the browser to the token page
	// ROOT_DOMAIN + EP_SSO_PRIVATE_TYPE + ".php?token=..", whose token UserProfile.Login then posts
	static void Sso(HttpExchange ex, String path, Map<String, String> f) throws IOException {
		if (!Is(path, "EP_SSO_PRIVATE_URL", "sso/login.html")) { Send(ex, tokens.containsKey(f.getOrDefault("token", "")) ? 200 : 401, "text/html", "<html><body>Signed in</body></html>"); return; }
		String[] u = User(f.get("username"), f.get("password"));
		if (u == null) {
			Send(ex, ex.getRequestMethod().equals("POST") ? 401 : 200, "text/html", "<html><body><form method=\"post\" action=\"/" + Esc(path)
					+ "\"><input name=\"username\"/><input name=\"password\" type=\"password\"/><input type=\"submit\"/></form></body></html>");
			return;
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, u[0].toLowerCase());
		ex.getResponseHeaders().set("Location", "http://127.0.0.1:" + port + "/" + defines.getOrDefault("EP_SSO_PRIVATE_TYPE", "private") + ".php?token=" + token);
		Send(ex, 302, "text/html", "");
	}

	// ---------------------------------------------------------------- schedule sync (ScheduleSync XML) and ICS
	static void Schedule(HttpExchange ex, String path, Map<String, String> f, Map<String, byte[]> files) throws Exception {
		String[] u = User(f.get("username"), f.get("password"));
		if (u == null) { Send(ex, 401, "text/plain", "unauthorized"); return; }
		if (Is(path, "EP_ICS_DOWNLOAD_URL", "ics/download.php")) { Send(ex, 200, "text/calendar", ics.getOrDefault(u[4], "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nEND:VCALENDAR\r\n")); return; }
		if (files.containsKey("ics")) { ics.put(u[4], new String(files.get("ics"), StandardCharsets.UTF_8)); Send(ex, 200, "text/plain", "received"); return; }
		if (!files.containsKey("schedulesync")) { Send(ex, 400, "text/plain", "no schedule"); return; }
		Element in = Parse(files.get("schedulesync")).getDocumentElement();
		Map<String, String[]> mine = schedules.computeIfAbsent(u[4], k -> new LinkedHashMap<>());
		for (Node n = in.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element) mine.put(((Element) n).getAttribute("id"), new String[] {((Element) n).getAttribute("oper"), ((Element) n).getAttribute("ts"), String.valueOf(++seq)});
		long lastTs = 0;
		try { lastTs = Long.parseLong(in.getAttribute("lastTs")); } catch (NumberFormatException e) { }
		Document out = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = out.createElement("ScheduleSync");
		out.appendChild(root);
		root.setAttribute("confid", in.getAttribute("confid"));
		root.setAttribute("ts", String.valueOf(System.currentTimeMillis() / 1000));
		root.setAttribute("lastTs", String.valueOf(seq));
		root.setAttribute("err", "false");
		for (Map.Entry<String, String[]> s : mine.entrySet()) {
			if (Long.parseLong(s.getValue()[2]) <= lastTs) continue;
			Element e = out.createElement("Item");
			e.setAttribute("oper", s.getValue()[0]);
			e.setAttribute("ts", s.getValue()[1]);
			e.setAttribute("id", s.getKey());
			root.appendChild(e);
		}
		Send(ex, 200, "text/xml", Xml(out));
	}

	// ---------------------------------------------------------------- avatar upload (imgur API v2 answer form)
	static void Imgur(HttpExchange ex, Map<String, String> f) throws IOException {
		byte[] img;
		try { img = Base64.getMimeDecoder().decode(f.getOrDefault("image", "")); } catch (IllegalArgumentException e) { img = new byte[0]; }
		// Only PNG and JPEG content passes, judged by the first bytes; imgur's upload also takes
		// other formats such as GIF.
		boolean png = img.length > 4 && img[1] == 'P' && img[2] == 'N' && img[3] == 'G', jpg = img.length > 2 && (img[0] & 0xff) == 0xff && (img[1] & 0xff) == 0xd8;
		if (!png && !jpg) { Send(ex, 400, "text/xml", "<error><message>Invalid image</message></error>"); return; }
		File dir = new File(new File(dataDir, "www"), "uploads");
		dir.mkdirs();
		String name = UUID.randomUUID().toString().substring(0, 8) + (png ? ".png" : ".jpg");
		Files.write(new File(dir, name).toPath(), img);
		String url = "http://127.0.0.1:" + port + "/uploads/" + name;
		// The answer holds only the image type and the original link, while imgur's upload answer
		// gives more image fields and links.
		Send(ex, 200, "text/xml", "<upload><image><type>image/" + (png ? "png" : "jpeg") + "</type></image><links><original>" + url + "</original></links></upload>");
	}

	// ---------------------------------------------------------------- Twitter (API 1.1 shapes, Basic or xAuth/OAuth token)
	static void Twitter(HttpExchange ex, String path, Map<String, String> f) throws IOException {
		// The token is issued for user name and password alone, whereas Twitter's xAuth also needs
		// the request to be OAuth-signed with an approved consumer key.
		if (path.endsWith("oauth/access_token")) {
			String[] u = User(f.get("x_auth_username"), f.get("x_auth_password"));
			if (u == null) { Send(ex, 401, "text/plain", "Invalid user name or password"); return; }
			String token = u[4] + "-" + UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, u[0].toLowerCase());
			Send(ex, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID().toString().replace("-", "")
					+ "&user_id=" + u[4] + "&screen_name=" + URLEncoder.encode(ScreenName(u), StandardCharsets.UTF_8));
			return;
		}
		// Search answers without checking any credentials, while Twitter's API 1.1 needs every
		// request to be authenticated.
		if (Is(path, "TWITTER_SEARCH_URL", "twitter/search.json") || path.endsWith("search/tweets.json")) {
			String q = f.getOrDefault("q", defines.getOrDefault("TWITTER_HASH_TAG", "")).toLowerCase();
			StringBuilder sb = new StringBuilder("{\"statuses\":[");
			int n = 0;
			// Every held tweet whose text contains q, ignoring case, is returned newest first,
			// with no count limit or date window. Twitter's search parses a query language and
			// returns a page of at most 100 recent tweets.
			for (int i = tweets.size() - 1; i >= 0; i--) {
				if (!tweets.get(i)[3].toLowerCase().contains(q)) continue;
				sb.append(n++ > 0 ? "," : "").append(Status(tweets.get(i)));
			}
			Send(ex, 200, "application/json", sb.append("],\"search_metadata\":{\"query\":\"").append(Json(q)).append("\",\"count\":").append(n).append("}}").toString());
			return;
		}
		String[] u = null, b = Basic(ex);
		// Only the oauth_token value is read here; no OAuth signature, nonce or timestamp is
		// checked. HTTP Basic is also accepted, which Twitter's API 1.1 does not take.
		Matcher m = Pattern.compile("oauth_token=\"([^\"]*)\"").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
		if (b != null) u = User(b[0], b[1]);
		else if (m.find()) u = users.get(tokens.getOrDefault(URLDecoder.decode(m.group(1), StandardCharsets.UTF_8), ""));
		if (u == null) { Send(ex, 401, "application/json", "{\"errors\":[{\"code\":32,\"message\":\"Could not authenticate you.\"}]}"); return; }
		if (path.endsWith("account/verify_credentials.json")) Send(ex, 200, "application/json", TwitterUser(u[4], ScreenName(u), u[2] + " " + u[3]));
		else if (path.endsWith("statuses/update.json") && ex.getRequestMethod().equals("POST") && f.getOrDefault("status", "").length() > 0) {
			String[] t = {String.valueOf(++seq), String.valueOf(System.currentTimeMillis() / 1000), ScreenName(u), f.get("status").replace('\n', ' ').replace('\t', ' ')};
			tweets.add(t);
			Append("tweets.tsv", t);
			Send(ex, 200, "application/json", Status(t));
		} else Send(ex, 403, "application/json", "{\"errors\":[{\"code\":170,\"message\":\"Missing required parameter: status.\"}]}");
	}

	static String ScreenName(String[] u) {
		return u[0].replaceFirst("@.*", "");
	}

	/**
	 * A status carries only id, id_str, created_at, text and a user with id, screen_name and name;
	 * Twitter's tweet objects hold many more fields.
	 */
	static String Status(String[] t) {
		SimpleDateFormat df = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		String at = df.format(new Date(Long.parseLong(t[1]) * 1000));
		String[] u = null;
		for (String[] x : users.values()) if (ScreenName(x).equals(t[2])) u = x;
		return "{\"id\":" + t[0] + ",\"id_str\":\"" + t[0] + "\",\"created_at\":\"" + at + "\",\"text\":\"" + Json(t[3]) + "\",\"user\":"
				+ TwitterUser(u != null ? u[4] : "0", t[2], u != null ? u[2] + " " + u[3] : t[2]) + "}";
	}

	static String TwitterUser(String id, String screen, String name) {
		return "{\"id\":" + id + ",\"id_str\":\"" + id + "\",\"screen_name\":\"" + Json(screen) + "\",\"name\":\"" + Json(name) + "\"}";
	}

	// ---------------------------------------------------------------- XML and text helpers
	static Document Parse(byte[] xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
	}

	static String Xml(Document d) throws Exception {
		StringWriter w = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(d), new StreamResult(w));
		return w.toString();
	}

	static String Esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	static String Json(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return sb.toString();
	}
}
