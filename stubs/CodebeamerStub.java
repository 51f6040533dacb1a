// A stand-in for the Codebeamer ALM server, not the server itself: a small instance held in memory that answers the
// REST calls of the data loaders and the web pages that the load test's steps request, so that the load test runs
// without a real server. JDK only. Start it with: java stubs/CodebeamerStub.java [port]  (default 8080, context /cb)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

/**
 * Answers each request under the context from the fixed lists held in memory. handle checks the
 * credentials first. It then sends /api/v3 calls to rest, which builds JSON with json, and sends
 * page paths that match PAGES to page, which answers with small HTML. rest and page decide what
 * exists through name and the isProject, isTracker and isItem checks, which work from the id
 * arithmetic, so a tracker or item id counts only when the project and position it yields are in
 * range. Web pages accept only basic auth: a request without it gets a 302 to the login page, and
 * wrong credentials get a login page with status 200. A project, tracker or item that is not in
 * the instance makes page send Access Denied with status 200, and any RuntimeException while
 * handling becomes a 500 with its text.
 */
public class CodebeamerStub {

	static final String CONTEXT = "/cb";
	// The credentials are those that src/main/resources/gatling.conf ships with.
	static final String PASSWORD = "cbpassword";
	static final String API_USER = "apiuser";
	static final String API_PASSWORD = "apipassword";

	// The instance. Ids follow from the positions: users and projects count from 1, with the upper-case name as the
	// project's key; tracker id = project id * 10 + type position, from 1; item id = tracker id * 100 + item number.
	static final List<String> USERS = List.of("alice", "bob", "carol");
	static final List<String> PROJECTS = List.of("Alpha", "Beta");
	static final List<String> ROLES = List.of("Project Admin", "Developer", "Tester");
	static final List<String> TRACKER_TYPES = List.of("Epic", "User Story", "Task", "Test Case", "Release", "Team");
	static final int ITEMS_PER_TRACKER = 30;

	static final List<Pattern> PAGES = Stream.of("/projects/browse\\.spr", "/project/[^/]+(/members|/tracker)?", "/tracker/\\d+",
			"/item/\\d+/stats", "/query", "/proj/(doc\\.do|baselines\\.spr|getMembers\\.spr|queries/runQuery\\.spr)",
			"/proj/tracker/(showTrackerItems|showCardboard|traceabilitybrowser)\\.spr",
			"/ajax/(wikis/tree|getTrackerHomePageTree|getDocumentTree|queryCondition/getProjects|queryCondition/getTrackers|queries/getFields)\\.spr",
			"/trackers/(coverage/coverage|coverage/ajax/getCoverageTree|ajax/getInitialDocumentViewCenterPanelAndTree|ajax/getIssueProperties)\\.spr",
			"/cardboard/trackerCardboard\\.spr", "/traceability/loadTraceability\\.spr").map(Pattern::compile).toList();
	// The page parameters that name a project (by id or key), a tracker or an item.
	static final Map<String, String> PARAMETER_KINDS = Map.of("proj_id", "project", "project_id", "project", "projectId", "project",
			"project_ids", "project", "project_id_list", "project", "tracker_id", "tracker", "trackerId", "tracker", "tracker_ids", "tracker",
			"nodeId", "tracker", "task_id", "item");
	static final Pattern PATH_REFERENCE = Pattern.compile("^/(project|tracker|item)/([^/]+)");
	static final Pattern CBQL_REFERENCE = Pattern.compile("(project|tracker)\\.id IN \\(([^)]*)\\)");
	static final Pattern TRACEABILITY_LEVEL = Pattern.compile("\"\\d+\"\\s*:\\s*\\{");

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(CONTEXT, CodebeamerStub::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("Codebeamer stand-in on http://localhost:" + port + CONTEXT);
	}

	static void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath().substring(CONTEXT.length());
			Map<String, String> parameters = parameters(exchange);
			String[] credentials = credentials(exchange);
			if (path.startsWith("/api/v3/")) {
				if (credentials == null || !API_USER.equals(credentials[0]) || !API_PASSWORD.equals(credentials[1])) {
					send(exchange, 401, "application/json", "{\"message\":\"Unauthorized\"}");
				} else {
					rest(exchange, path.substring("/api/v3".length()), parameters);
				}
			} else if (path.equals("/login.spr")) {
				send(exchange, 200, "text/html", html("Login", "<form method=\"post\"><input name=\"user\"><input name=\"password\" type=\"password\"></form>"));
			} else if (credentials == null) {
				exchange.getResponseHeaders().set("Location", CONTEXT + "/login.spr");
				send(exchange, 302, "text/html", html("Login", "Please log in"));
			} else if (!(USERS.contains(credentials[0]) && PASSWORD.equals(credentials[1]))) {
				send(exchange, 200, "text/html", html("Login", "Invalid user credentials!"));
			} else if (PAGES.stream().noneMatch(page -> page.matcher(path).matches())) {
				send(exchange, 404, "text/html", html("Not found", path));
			} else {
				page(exchange, path, parameters);
			}
		} catch (RuntimeException e) {
			send(exchange, 500, "text/plain", e.toString());
		}
	}

	static void rest(HttpExchange exchange, String path, Map<String, String> parameters) throws IOException {
		Object body = null;
		Matcher project = Pattern.compile("/projects/(\\d+)(/roles|/trackers)?").matcher(path);
		Matcher tracker = Pattern.compile("/trackers/(\\d+)(/items)?").matcher(path);
		if (path.equals("/users/search") && exchange.getRequestMethod().equals("POST")) {
			List<Object> users = IntStream.rangeClosed(1, USERS.size()).mapToObj(id -> Map.of("id", id, "name", USERS.get(id - 1))).collect(Collectors.toList());
			// Unlike Codebeamer, which filters users by the JSON search body of this POST, the
			// stub reads only query and form parameters, so every user matches and only page and
			// pageSize take effect.
			body = Map.of("page", page(parameters), "total", users.size(), "users", pageOf(users, parameters));
		} else if (path.equals("/projects")) {
			body = IntStream.rangeClosed(1, PROJECTS.size()).mapToObj(id -> Map.of("id", id, "name", name("project", "" + id))).toList();
		} else if (project.matches() && isProject(Integer.parseInt(project.group(1)))) {
			int id = Integer.parseInt(project.group(1));
			if (project.group(2) == null) {
				body = Map.of("id", id, "name", name("project", "" + id), "keyName", PROJECTS.get(id - 1).toUpperCase());
			} else if (project.group(2).equals("/roles")) {
				body = IntStream.rangeClosed(1, ROLES.size()).mapToObj(role -> Map.of("id", role, "name", ROLES.get(role - 1))).toList();
			} else {
				body = IntStream.rangeClosed(1, TRACKER_TYPES.size()).mapToObj(type -> Map.of("id", id * 10 + type, "name", name("tracker", "" + (id * 10 + type)))).toList();
			}
		} else if (tracker.matches() && isTracker(Integer.parseInt(tracker.group(1)))) {
			int id = Integer.parseInt(tracker.group(1));
			if (tracker.group(2) == null) {
				body = Map.of("id", id, "name", name("tracker", "" + id), "type", Map.of("id", id % 10, "name", TRACKER_TYPES.get(id % 10 - 1)));
			} else {
				List<Object> items = items(id).stream().map(item -> Map.of("id", item, "name", name("item", "" + item))).collect(Collectors.toList());
				body = Map.of("page", page(parameters), "total", items.size(), "itemRefs", pageOf(items, parameters));
			}
		}
		send(exchange, body == null ? 404 : 200, "application/json", body == null ? "{\"message\":\"Not found\"}" : json(body));
	}

	/**
	 * Every project, tracker and item that the path or the parameters name must be in the instance, or the page is
	 * denied.
	 */
	static void page(HttpExchange exchange, String path, Map<String, String> parameters) throws IOException {
		List<String[]> references = new ArrayList<>();
		Matcher pathReference = PATH_REFERENCE.matcher(path);
		if (pathReference.find()) {
			references.add(new String[] { pathReference.group(1), pathReference.group(2) });
		}
		parameters.forEach((name, value) -> {
			if (PARAMETER_KINDS.containsKey(name)) {
				Stream.of(value.split(",")).filter(id -> !id.isBlank()).forEach(id -> references.add(new String[] { PARAMETER_KINDS.get(name), id.trim() }));
			}
			Matcher cbql = CBQL_REFERENCE.matcher(value);
			while (cbql.find()) {
				Stream.of(cbql.group(2).split(",")).forEach(id -> references.add(new String[] { cbql.group(1), id.trim() }));
			}
		});
		List<String> names = references.stream().map(reference -> name(reference[0], reference[1])).collect(Collectors.toList());
		if (names.contains(null)) {
			send(exchange, 200, "text/html", html("Access Denied", "Access Denied"));
			return;
		}
		String content = names.stream().map(name -> "<li>" + name + "</li>").collect(Collectors.joining("", "<ul>", "</ul>"));
		if (path.equals("/proj/queries/runQuery.spr")) {
			// One row per item of the queried trackers, 25 at most.
			content = references.stream().filter(reference -> reference[0].equals("tracker")).flatMap(reference -> items(Integer.parseInt(reference[1])).stream())
					.limit(25).map(item -> "<tr><td>" + item + "</td><td>" + name("item", "" + item) + "</td></tr>")
					.collect(Collectors.joining("", "<table id=\"trackerItems\"><tbody>", "</tbody></table>"));
		} else if (path.equals("/traceability/loadTraceability.spr")) {
			// Two header cells per column: the initial column and one per configured level.
			long levels = TRACEABILITY_LEVEL.matcher(Objects.toString(parameters.get("intelligentTableViewConfiguration"), "")).results().count();
			content = IntStream.rangeClosed(0, (int) levels).mapToObj(level -> "<th></th><th>" + (level == 0 ? "Initial" : "Level " + level) + "</th>")
					.collect(Collectors.joining("", "<table id=\"trackerItems\"><thead><tr class=\"levelHeaderTr\">", "</tr></thead></table>"));
		}
		send(exchange, 200, "text/html", html(path, content));
	}

	static boolean isProject(int id) {
		return id >= 1 && id <= PROJECTS.size();
	}

	static boolean isTracker(int id) {
		return isProject(id / 10) && id % 10 >= 1 && id % 10 <= TRACKER_TYPES.size();
	}

	static boolean isItem(int id) {
		return isTracker(id / 100) && id % 100 >= 1 && id % 100 <= ITEMS_PER_TRACKER;
	}

	static List<Integer> items(int trackerId) {
		return IntStream.rangeClosed(1, ITEMS_PER_TRACKER).mapToObj(number -> trackerId * 100 + number).toList();
	}

	/**
	 * The name of the project (by id or key), tracker or item, or null when the instance does not hold it.
	 */
	static String name(String kind, String idOrKey) {
		int id = idOrKey.matches("\\d{1,9}") ? Integer.parseInt(idOrKey) : -1;
		if (kind.equals("project")) {
			int byKey = PROJECTS.stream().map(String::toUpperCase).toList().indexOf(idOrKey) + 1;
			return isProject(id) ? PROJECTS.get(id - 1) : byKey > 0 ? PROJECTS.get(byKey - 1) : null;
		}
		if (kind.equals("tracker")) {
			return isTracker(id) ? PROJECTS.get(id / 10 - 1) + " " + TRACKER_TYPES.get(id % 10 - 1) : null;
		}
		return isItem(id) ? name("tracker", "" + id / 100) + " " + id % 100 : null;
	}

	static int page(Map<String, String> parameters) {
		return Integer.parseInt(parameters.getOrDefault("page", "1"));
	}

	static List<Object> pageOf(List<Object> values, Map<String, String> parameters) {
		int pageSize = Integer.parseInt(parameters.getOrDefault("pageSize", "25"));
		int from = Math.min((page(parameters) - 1) * pageSize, values.size());
		return values.subList(from, Math.min(from + pageSize, values.size()));
	}

	/**
	 * The query parameters, and the form parameters of a form post.
	 */
	static Map<String, String> parameters(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String contentType = Objects.toString(exchange.getRequestHeaders().getFirst("Content-Type"), "");
		String form = contentType.startsWith("application/x-www-form-urlencoded") ? body : "";
		Map<String, String> parameters = new HashMap<>();
		for (String pair : (Objects.toString(exchange.getRequestURI().getRawQuery(), "") + "&" + form).split("&")) {
			if (!pair.isEmpty()) {
				String[] nameAndValue = pair.split("=", 2);
				parameters.put(URLDecoder.decode(nameAndValue[0], StandardCharsets.UTF_8),
						nameAndValue.length > 1 ? URLDecoder.decode(nameAndValue[1], StandardCharsets.UTF_8) : "");
			}
		}
		return parameters;
	}

	/**
	 * The user and password of basic auth, or null without it.
	 */
	static String[] credentials(HttpExchange exchange) {
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		if (authorization == null || !authorization.startsWith("Basic ")) {
			return null;
		}
		String[] credentials = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8).split(":", 2);
		return credentials.length == 2 ? credentials : new String[] { credentials[0], "" };
	}

	static String json(Object value) {
		if (value instanceof Map<?, ?> map) {
			return map.entrySet().stream().map(entry -> json(entry.getKey()) + ":" + json(entry.getValue())).collect(Collectors.joining(",", "{", "}"));
		}
		if (value instanceof List<?> list) {
			return list.stream().map(CodebeamerStub::json).collect(Collectors.joining(",", "[", "]"));
		}
		if (value instanceof String text) {
			return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
		}
		return String.valueOf(value);
	}

	static String html(String title, String content) {
		return "<!DOCTYPE html><html><head><title>" + title + "</title></head><body>" + content + "</body></html>";
	}

	static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

}
