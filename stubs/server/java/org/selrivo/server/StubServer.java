/*
 * Stands in for the app's server (YAChatManage), which cannot be had here: the client API under
 * /YAChatManage/clientAPI/ and the files under /YAChatManage/resources/, on 127.0.0.1:80. Its state is loaded
 * from stubs/server/data.json and kept in memory; every answer is computed from that state and the request.
 * The hosts file stubs/server/hosts sends the app's server names here. Run alone with main() (port 80 needs root).
 */
package org.selrivo.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
	private static final String API = "/YAChatManage/clientAPI/";
	private static final String RES = "/YAChatManage/resources/";
	private static final int PAGE_SIZE = 10;
	private static StubServer running;

	private final File dir = baseDir();
	private final HttpServer server;
	private final ExecutorService executor;
	private final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();
	private JSONObject data;
	private int uploadCount;

	/** An error reply: GlobalConst's result code and a message. */
	private static class Fail extends RuntimeException {
		final String code;
		final int status;
		Fail(String code, String msg) { this(code, msg, 200); }
		Fail(String code, String msg, int status) { super(msg); this.code = code; this.status = status; }
	}

	/** Starts the server once per JVM and answers the running one. */
	public static synchronized StubServer start() {
		if (running == null) {
			try {
				running = new StubServer();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return running;
	}

	private StubServer() throws IOException {
		reset();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		server.createContext(API, this::handleApi);
		server.createContext(RES, this::handleResource);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.start();
	}

	/** Reloads the data file and forgets the uploads, so each test starts from the same state. */
	public synchronized void reset() {
		try {
			data = JSON.parseObject(new String(Files.readAllBytes(new File(dir, "data.json").toPath()), StandardCharsets.UTF_8), Feature.OrderedField);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		uploads.clear();
		uploadCount = 0;
	}

	public void stop() {
		synchronized (StubServer.class) {
			server.stop(0);
			executor.shutdownNow();
			if (running == this) running = null;
		}
	}

	public static void main(String[] args) {
		start();
		System.out.println("StubServer (YAChatManage) on " + InetAddress.getLoopbackAddress().getHostAddress() + ":80");
	}

	// stubs/server: from the working folder (the project), else above the compiled classes.
	private static File baseDir() {
		File f = new File("stubs/server");
		if (new File(f, "data.json").isFile()) return f;
		try {
			for (File d = new File(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()); d != null; d = d.getParentFile()) {
				f = new File(d, "stubs/server");
				if (new File(f, "data.json").isFile()) return f;
			}
		} catch (Exception e) {
			// falls through
		}
		throw new IllegalStateException("stubs/server/data.json not found");
	}

	// ---------------------------------------------------------------- HTTP
	private void handleApi(HttpExchange ex) throws IOException {
		JSONObject reply;
		int code = 200;
		try {
			Map<String, String> p = new HashMap<String, String>();
			Map<String, String[]> files = new HashMap<String, String[]>();
			Map<String, byte[]> fileData = new HashMap<String, byte[]>();
			parseForm(ex.getRequestURI().getRawQuery(), p);
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
				parseMultipart(type, body, p, files, fileData);
			} else {
				parseForm(new String(body, StandardCharsets.UTF_8), p);
			}
			reply = api(ex.getRequestURI().getPath().substring(API.length()), p, files, fileData);
		} catch (Fail f) {
			code = f.status;
			reply = new JSONObject().fluentPut("result", f.code).fluentPut("msg", f.getMessage());
		} catch (RuntimeException e) {
			code = 500;
			reply = new JSONObject().fluentPut("result", "-104").fluentPut("msg", "服务器错误: " + e);
		}
		send(ex, code, "application/json; charset=utf-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
	}

	private void handleResource(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(RES.length());
		byte[] bytes = uploads.get(path);
		if (bytes == null) {
			File root = new File(dir, "resources").getCanonicalFile();
			File f = new File(root, path).getCanonicalFile();
			if (f.isFile() && f.getPath().startsWith(root.getPath() + File.separator)) bytes = Files.readAllBytes(f.toPath());
		}
		if (bytes == null) {
			send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
			return;
		}
		String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
		String type = ext.equals("png") ? "image/png" : ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg"
				: ext.equals("mp4") ? "video/mp4" : "application/octet-stream";
		send(ex, 200, type, bytes);
	}

	private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length);
		OutputStream os = ex.getResponseBody();
		os.write(bytes);
		os.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static void parseForm(String s, Map<String, String> p) throws IOException {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (i < 0) continue;
			p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
	}

	// multipart/form-data: text parts go to p, file parts to files (name -> {filename}) and fileData.
	private static void parseMultipart(String type, byte[] body, Map<String, String> p, Map<String, String[]> files, Map<String, byte[]> fileData) {
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
		if (!bm.find()) throw new Fail("-1", "缺少 boundary");
		byte[] delim = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] all = new byte[body.length + 2];
		all[0] = '\r';
		all[1] = '\n';
		System.arraycopy(body, 0, all, 2, body.length);
		int pos = indexOf(all, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 2 > all.length || (all[start] == '-' && all[start + 1] == '-')) break;
			start += 2; // CRLF after the boundary
			int next = indexOf(all, delim, start);
			int headEnd = indexOf(all, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || headEnd < 0 || headEnd > next) break;
			String head = new String(all, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(all, headEnd + 4, next);
			Matcher nm = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
			Matcher fm = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			if (nm.find()) {
				if (fm.find()) {
					files.put(nm.group(1), new String[] { fm.group(1) });
					fileData.put(nm.group(1), content);
				} else {
					p.put(nm.group(1), new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	// ---------------------------------------------------------------- API
	private synchronized JSONObject api(String name, Map<String, String> p, Map<String, String[]> files, Map<String, byte[]> fileData) {
		JSONObject ok = new JSONObject().fluentPut("result", "1").fluentPut("msg", "");
		switch (name) {
		case "getTabMenuInfo":
			return ok.fluentPut("info", strings(data.getJSONObject("tabInfo")));
		case "getSplashInfo":
			return ok.fluentPut("info", strings(data.getJSONObject("splash")));
		case "userLogin": {
			String phone = need(p, "phone"), password = need(p, "password");
			JSONObject u = find("users", "phone", phone);
			if (u == null) throw new Fail("-103", "该手机号未注册");
			if (!password.equals(u.getString("password"))) throw new Fail("-104", "密码错误");
			return ok.fluentPut("userInfo", obj("userIdx", u.get("userIdx"), "userToken", u.get("token"), "userPhone", u.get("phone"),
					"userName", u.get("userName"), "third_userIdx", u.get("third_userIdx"), "third_weixin_openid", u.get("third_weixin_openid")));
		}
		case "getSucaiList": {
			user(p);
			int page;
			try {
				page = Math.max(1, Integer.parseInt(need(p, "pageNum").trim()));
			} catch (NumberFormatException e) {
				throw new Fail("-1", "pageNum 不是数字");
			}
			JSONArray all = data.getJSONArray("materials"), list = new JSONArray();
			int from = (page - 1) * PAGE_SIZE, to = Math.min(all.size(), from + PAGE_SIZE);
			for (int i = from; i < to; i++) list.add(strings(all.getJSONObject(i)));
			return ok.fluentPut("isMore", to < all.size() ? "1" : "0").fluentPut("list", list);
		}
		case "getMsgFriendList": {
			String me = user(p).getString("userIdx");
			JSONArray list = new JSONArray();
			for (Object o : data.getJSONArray("friends")) {
				JSONObject f = (JSONObject) o;
				JSONObject u = find("users", "userIdx", f.getString("friendIdx"));
				if (me.equals(f.getString("userIdx")) && u != null)
					list.add(obj("userIdx", u.get("userIdx"), "userName", u.get("userName"), "userPhone", u.get("phone"), "friendComment", f.get("comment")));
			}
			return ok.fluentPut("list", list);
		}
		case "requestMsgFriendList": {
			String me = user(p).getString("userIdx");
			JSONArray list = new JSONArray();
			for (Object o : data.getJSONArray("requests")) {
				JSONObject r = (JSONObject) o;
				JSONObject u = find("users", "userIdx", r.getString("userIdx"));
				if (me.equals(r.getString("friendIdx")) && u != null)
					list.add(obj("userIdx", u.get("userIdx"), "userName", u.get("userName"), "userPhone", u.get("phone")));
			}
			return ok.fluentPut("list", list);
		}
		case "permitAddMsgFriend": {
			String me = user(p).getString("userIdx"), other = need(p, "friendIdx");
			for (Iterator<Object> it = data.getJSONArray("requests").iterator(); it.hasNext(); ) {
				JSONObject r = (JSONObject) it.next();
				if (other.equals(r.getString("userIdx")) && me.equals(r.getString("friendIdx"))) {
					it.remove();
					addFriend(me, other);
					addFriend(other, me);
					return ok;
				}
			}
			throw new Fail("-104", "没有该好友申请");
		}
		case "getUserInfo": {
			user(p);
			JSONObject u = find("users", "userIdx", need(p, "userIdx"));
			if (u == null) throw new Fail("-103", "用户不存在");
			return ok.fluentPut("userInfo", obj("userIdx", u.get("userIdx"), "userName", u.get("userName"), "userPhone", u.get("phone"),
					"sex", u.get("sex"), "marryState", u.get("marryState")));
		}
		case "getFriendChatInfo": {
			String me = user(p).getString("userIdx");
			JSONObject m = find("friendMsgs", "msgIdx", need(p, "msgIdx"));
			if (m == null || !(me.equals(m.getString("senderIdx")) || me.equals(m.getString("receiverIdx")))) throw new Fail("-104", "消息不存在");
			JSONObject sender = find("users", "userIdx", m.getString("senderIdx"));
			String comment = "";
			for (Object o : data.getJSONArray("friends")) {
				JSONObject f = (JSONObject) o;
				if (f.getString("userIdx").equals(m.getString("receiverIdx")) && f.getString("friendIdx").equals(m.getString("senderIdx")))
					comment = f.getString("comment");
			}
			return ok.fluentPut("msgInfo", obj("msgIdx", m.get("msgIdx"), "senderIdx", m.get("senderIdx"), "receiverIdx", m.get("receiverIdx"),
					"senderName", sender == null ? "" : sender.get("userName"), "friendComment", comment, "fileType", m.get("fileType"),
					"content", m.get("content"), "extra", m.get("extra"), "msgDate", m.get("msgDate"), "chatType", m.get("chatType")));
		}
		case "getGroupChatInfo": {
			String me = user(p).getString("userIdx");
			JSONObject m = find("groupMsgs", "msgIdx", need(p, "msgIdx"));
			JSONObject g = m == null ? null : find("groups", "groupIdx", m.getString("groupIdx"));
			String groupIdx = p.get("groupIdx");
			boolean member = false;
			if (g != null) for (Object o : g.getJSONArray("members")) member |= me.equals(String.valueOf(o));
			if (!member || groupIdx != null && !groupIdx.isEmpty() && !groupIdx.equals(g.getString("groupIdx"))) throw new Fail("-104", "消息不存在");
			JSONObject sender = find("users", "userIdx", m.getString("senderIdx"));
			return ok.fluentPut("msgInfo", obj("msgIdx", m.get("msgIdx"), "senderIdx", m.get("senderIdx"), "groupIdx", g.get("groupIdx"),
					"groupName", g.get("groupName"), "senderName", sender == null ? "" : sender.get("userName"), "fileType", m.get("fileType"),
					"content", m.get("content"), "extra", m.get("extra"), "msgDate", m.get("msgDate"), "chatType", m.get("chatType")));
		}
		case "getPlatformMsgInfo": {
			user(p);
			JSONObject m = find("platformMsgs", "msgIdx", need(p, "msgIdx"));
			if (m == null) throw new Fail("-104", "消息不存在");
			return ok.fluentPut("msgInfo", strings(m));
		}
		case "getNewsInfo": {
			user(p);
			String idx = need(p, "newsIdx");
			JSONArray list = new JSONArray();
			for (Object o : data.getJSONArray("news"))
				if (idx.equals(((JSONObject) o).getString("newsIdx"))) list.add(strings((JSONObject) o));
			if (list.isEmpty()) throw new Fail("-104", "图文不存在");
			return ok.fluentPut("newsInfo", list);
		}
		case "uploadMsgFile": {
			if (!fileData.containsKey("file")) throw new Fail("-1", "缺少参数: file");
			if (find("users", "userIdx", need(p, "actionIndex")) == null) throw new Fail("-103", "用户不存在");
			String original = p.containsKey("fileName") && !p.get("fileName").isEmpty() ? p.get("fileName") : files.get("file")[0];
			int dot = original.lastIndexOf('.');
			String ext = dot >= 0 ? original.substring(dot).replaceAll("[^.A-Za-z0-9]", "") : "";
			String path = "uploads/msg/" + System.currentTimeMillis() + "_" + (++uploadCount) + ext;
			uploads.put(path, fileData.get("file"));
			return ok.fluentPut("filePath", path);
		}
		default:
			throw new Fail("-104", "未知接口: " + name, 404);
		}
	}

	private static String need(Map<String, String> p, String key) {
		String v = p.get(key);
		if (v == null || v.isEmpty()) throw new Fail("-1", "缺少参数: " + key);
		return v;
	}

	// The user of the request's userToken.
	private JSONObject user(Map<String, String> p) {
		JSONObject u = find("users", "token", need(p, "userToken"));
		if (u == null) throw new Fail("-103", "用户不存在或登录已失效");
		return u;
	}

	private JSONObject find(String table, String key, String value) {
		for (Object o : data.getJSONArray(table))
			if (value.equals(((JSONObject) o).getString(key))) return (JSONObject) o;
		return null;
	}

	private void addFriend(String userIdx, String friendIdx) {
		for (Object o : data.getJSONArray("friends")) {
			JSONObject f = (JSONObject) o;
			if (userIdx.equals(f.getString("userIdx")) && friendIdx.equals(f.getString("friendIdx"))) return;
		}
		data.getJSONArray("friends").add(obj("userIdx", userIdx, "friendIdx", friendIdx, "comment", ""));
	}

	// A JSON object of the given key/value pairs, every value as a string.
	private static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1] == null ? "" : String.valueOf(kv[i + 1]));
		return o;
	}

	private static JSONObject strings(JSONObject src) {
		JSONObject o = new JSONObject(true);
		if (src != null) for (Map.Entry<String, Object> e : src.entrySet()) o.put(e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue()));
		return o;
	}
}
