package cnwstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Stand-in for the CNW services, which can't be had here: a small working replacement of the REST/JSON
 * service under /android-1.0/services (login, vendor lists, shipment lookup, status and proof posts)
 * and of the XML service's Shipper.svc/rest/GetRecentDeliveries. Couriers and shipments come from a
 * data file (stubs/data.json); each shipment walks its workflow of statuses, and every reply is
 * computed from the request and that data. It listens on loopback only.
 */
public class StubServer {

	static final String REST = "/android-1.0/services";
	static final String XML = "/Shipper.svc/rest/GetRecentDeliveries/";
	/** Status name: its code and its label, as the app's Statuses enum has them. */
	static final Map<String, Object[]> STATUSES = new HashMap<String, Object[]>();
	static {
		STATUSES.put("PICKUP", new Object[] { 210, "Pickup" });
		STATUSES.put("DROP", new Object[] { 240, "Drop" });
		STATUSES.put("CUSTOM_CLEARANCE", new Object[] { 300, "Custom Clearance" });
		STATUSES.put("OFD", new Object[] { 320, "Out For Delivery" });
		STATUSES.put("POD", new Object[] { 340, "POD" });
	}

	final ObjectMapper json = new ObjectMapper();
	final List<Map<String, Object>> users;
	final List<Map<String, Object>> shipments;
	final HttpServer http;

	@SuppressWarnings("unchecked")
	public StubServer(int port, String dataFile) throws IOException {
		Map<String, Object> data = json.readValue(new File(dataFile), Map.class);
		users = (List<Map<String, Object>>) data.get("users");
		shipments = (List<Map<String, Object>>) data.get("shipments");
		for (Map<String, Object> sh : shipments) {
			if (!sh.containsKey("history")) {
				sh.put("history", new ArrayList<Object>());
			}
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext(REST, ex -> reply(ex, "application/json", json.writeValueAsBytes(rest(ex))));
		http.createContext(XML, ex -> reply(ex, "text/xml", recentDeliveries(ex.getRequestURI().getPath().substring(XML.length()))));
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				args.length > 1 ? args[1] : "stubs/data.json");
		System.out.println("CNW stub server on http://127.0.0.1:" + server.port() + REST + " and http://127.0.0.1:" + server.port() + "/");
	}

	static void reply(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	@SuppressWarnings("unchecked")
	synchronized Map<String, Object> rest(HttpExchange ex) throws IOException {
		String[] path = ex.getRequestURI().getPath().substring(REST.length()).split("/");
		String call = path.length > 1 ? path[1] : "";
		if ("POST".equals(ex.getRequestMethod()) && call.equals("login")) {
			Map<String, String> query = query(ex.getRequestURI().getRawQuery());
			return login(query.get("userName"), query.get("password"));
		}
		if ("GET".equals(ex.getRequestMethod()) && call.equals("vendor") && path.length == 3) {
			return vendor(path[2]);
		}
		if ("GET".equals(ex.getRequestMethod()) && call.equals("shipment") && path.length == 4) {
			Map<String, Object> sh = find("orderNumber", path[3], path[2]);
			return sh == null ? failure("Shipment " + path[3] + " not found") : success(sh);
		}
		if ("POST".equals(ex.getRequestMethod()) && (call.equals("setstatus") || call.equals("podwithfile"))) {
			Map<String, Object> post = json.readValue(ex.getRequestBody(), Map.class);
			return post(post, call.equals("podwithfile"));
		}
		return failure("Unknown call " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
	}

	static Map<String, String> query(String raw) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return query;
	}

	Map<String, Object> login(String userName, String password) {
		for (Map<String, Object> user : users) {
			if (user.get("userName").equals(userName)) {
				if (!user.get("password").equals(password)) {
					return failure("Wrong password for " + userName);
				}
				return vendor((String) user.get("userGUID"));
			}
		}
		// An unknown user name answers with no userGUID.
		return response(1, null);
	}

	Map<String, Object> vendor(String userGUID) {
		if (user(userGUID) == null) {
			return failure("Unknown user " + userGUID);
		}
		List<Map<String, Object>> pickups = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> deliveries = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> sh : shipments) {
			if (userGUID.equals(sh.get("userGUID"))) {
				// A pickup with a pending status is a pickup job; every other shipment is listed as a delivery.
				(Boolean.TRUE.equals(sh.get("pickup")) && pending(sh) != null ? pickups : deliveries).add(view(sh));
			}
		}
		Map<String, Object> r = response(1, null);
		r.put("userGUID", userGUID);
		r.put("pickupShipments", pickups);
		r.put("deliveryShipments", deliveries);
		return r;
	}

	/** Records a status post (setstatus) or a proof post (podwithfile) and moves the shipment on. */
	@SuppressWarnings("unchecked")
	Map<String, Object> post(Map<String, Object> post, boolean withFile) {
		String shipmentGUID = (String) post.get("shipmentGUID");
		List<Map<String, Object>> posted = (List<Map<String, Object>>) post.get("shipments");
		if (withFile && posted != null && !posted.isEmpty()) {
			shipmentGUID = (String) posted.get(0).get("shipmentGUID");
		}
		Map<String, Object> sh = find("shipmentGUID", shipmentGUID, (String) post.get("userGUID"));
		if (sh == null) {
			return failure("Shipment not found");
		}
		String pending = pending(sh);
		if (pending == null || !STATUSES.get(pending)[0].equals(post.get("postType"))) {
			return failure("Status " + post.get("postType") + " is not pending for " + sh.get("orderNumber"));
		}
		Map<String, Object> record = new LinkedHashMap<String, Object>();
		record.put("status", pending);
		record.put("dateStr", post.get("dateStr"));
		record.put("signedBy", post.get("signedBy"));
		if (withFile) {
			String proof = post.get("signatureString") != null ? "signatureString" : "cameraString";
			if (!isPng((String) post.get(proof))) {
				return failure("The proof is not a PNG image");
			}
			record.put("proof", proof);
		}
		done(sh).add(record);
		Map<String, Object> r = success(sh);
		r.put("shipmentGUID", sh.get("shipmentGUID"));
		return r;
	}

	static boolean isPng(String base64) {
		if (base64 == null) {
			return false;
		}
		try {
			byte[] bytes = Base64.getMimeDecoder().decode(base64);
			return bytes.length > 8 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G'
					&& ImageIO.read(new ByteArrayInputStream(bytes)) != null;
		} catch (IllegalArgumentException | IOException e) {
			return false;
		}
	}

	byte[] recentDeliveries(String userGUID) {
		StringBuilder xml = new StringBuilder("<GetRecentDeliveriesResult>");
		for (Map<String, Object> sh : shipments) {
			// Recent deliveries: the courier's delivery shipments whose workflow is done.
			if (userGUID.equals(sh.get("userGUID")) && Boolean.TRUE.equals(sh.get("delivery")) && pending(sh) == null) {
				Map<String, Object> v = view(sh);
				xml.append("<RecentDeliveryItem>");
				for (String tag : new String[] { "ShipmentGUID", "MasterTextLabel", "DetailTextLabel" }) {
					String key = Character.toLowerCase(tag.charAt(0)) + tag.substring(1);
					xml.append('<').append(tag).append('>').append(escape((String) v.get(key))).append("</").append(tag).append('>');
				}
				xml.append("</RecentDeliveryItem>");
			}
		}
		return xml.append("</GetRecentDeliveriesResult>").toString().getBytes(StandardCharsets.UTF_8);
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	Map<String, Object> user(String userGUID) {
		for (Map<String, Object> user : users) {
			if (user.get("userGUID").equals(userGUID)) {
				return user;
			}
		}
		return null;
	}

	/** The courier's shipment whose field has this value, or null. */
	Map<String, Object> find(String field, String value, String userGUID) {
		for (Map<String, Object> sh : shipments) {
			if (sh.get(field).equals(value) && sh.get("userGUID").equals(userGUID)) {
				return sh;
			}
		}
		return null;
	}

	/** The next status of the shipment's workflow, or null when it is done. */
	@SuppressWarnings("unchecked")
	static String pending(Map<String, Object> sh) {
		List<String> workflow = (List<String>) sh.get("workflow");
		int done = done(sh).size();
		return done < workflow.size() ? workflow.get(done) : null;
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> done(Map<String, Object> sh) {
		return (List<Map<String, Object>>) sh.get("history");
	}

	/** The shipment as the app reads it: its data fields and what follows from its workflow. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> view(Map<String, Object> sh) {
		Map<String, Object> v = new LinkedHashMap<String, Object>(sh);
		v.remove("userGUID");
		v.remove("workflow");
		v.remove("history");
		List<Map<String, Object>> done = done(sh);
		String pending = pending(sh);
		v.put("statusToUpdate", pending);
		Map<String, Object> last = done.isEmpty() ? null : done.get(done.size() - 1);
		v.put("statusDisplay", last == null ? "Booked" : STATUSES.get(last.get("status"))[1] + " " + last.get("dateStr"));
		List<Map<String, Object>> itinerary = new ArrayList<Map<String, Object>>();
		List<String> workflow = (List<String>) sh.get("workflow");
		for (int i = 0; i < workflow.size(); i++) {
			Map<String, Object> step = new LinkedHashMap<String, Object>();
			step.put("stepName", STATUSES.get(workflow.get(i))[1]);
			step.put("stepSequence", i + 1);
			step.put("isCompleted", i < done.size());
			itinerary.add(step);
		}
		v.put("itineraryItems", itinerary);
		v.put("masterTextLabel", sh.get("orderNumber") + " - " + v.get("statusDisplay"));
		v.put("detailTextLabel", Boolean.TRUE.equals(sh.get("pickup")) && pending != null ? sh.get("pickupAddress") : sh.get("deliveryAddress"));
		return v;
	}

	static Map<String, Object> success(Map<String, Object> sh) {
		Map<String, Object> r = response(1, null);
		r.put("shipment", view(sh));
		return r;
	}

	static Map<String, Object> failure(String message) {
		return response(2, message);
	}

	static Map<String, Object> response(int type, String message) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("type", type);
		r.put("message", message);
		return r;
	}
}
