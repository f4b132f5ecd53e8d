/*
 * Stand-in for the z/OS host side of a DStore connection (the file-system miner and the z/OS
 * system miner), run in-process by DataStore.command against a host folder on this machine.
 *
 * Host folder layout:
 *   <host>/standin.properties            optional settings:
 *       system.name        answer of C_GET_SYSTEM_NAME (default: the host folder's name, upper case)
 *       miner.version      z/OS system miner version (default 9.1.1)
 *       user.id            the signed-on user (default: the local user name)
 *       password.interval  days a password stays valid (default 90)
 *       jwt.secret         HMAC-SHA256 key of the JWT; without it the host issues no JWT
 *       jwt.lifetime       seconds a JWT stays valid (default 3600)
 *   <host>/a/b                           the USS path /a/b
 *   <host>/etc/rdz                       the daemon directory; relative paths resolve against it
 *   <host>/etc/rdz/standin.permitted     the security stand-in: one permitted resource per line,
 *                                        "RESOURCE [description]", names compared ignoring case,
 *                                        empty lines and lines starting with # skipped
 *   <host>/etc/rdz/standin.messages/<recipient>/<id>   messages sent with C_SEND_MESSAGE (text)
 *   <host>/etc/rdz/standin.passwords     passwords set with C_CHANGE_PASSWORD (properties:
 *                                        <user>=<password>, <user>.changed=<epoch ms>)
 */
package org.eclipse.dstore.core.model;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileTime;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HostServer {

	static final String FILE_MINER = "org.eclipse.rse.dstore.universal.miners.UniversalFileSystemMiner"; //$NON-NLS-1$
	static final String ZOS_MINER = "com.ibm.etools.zos.server.ZosSystemMiner"; //$NON-NLS-1$

	private static final String[] FILE_COMMANDS = { "C_QUERY_GET_REMOTE_OBJECT", "C_QUERY_VIEW_FILES", "C_QUERY_VIEW_FOLDERS", "C_DOWNLOAD_FILE" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	private static final String[] STORE_COMMANDS = { "C_DOWNLOAD_FILE", "C_SEND_MESSAGE", "C_GET_MESSAGE_LIST", "C_GET_JWT", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		"C_CHECK_RESOURCE_ACCESS", "C_GET_AUTHORIZED_FOLDERS", "C_SET_FILE_PERMISSION", "C_SYNCH_TIMESTAMP", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		"C_GET_SYSTEM_NAME", "C_CHANGE_PASSWORD", "C_GET_PASSWORD_EXPIRATION" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private final DataStore _dataStore;
	private final Path _host;
	private final Path _daemon;

	HostServer(DataStore dataStore, File hostFolder) {
		_dataStore = dataStore;
		_host = hostFolder.toPath().toAbsolutePath();
		_daemon = _host.resolve("etc/rdz"); //$NON-NLS-1$
		String version = setting("miner.version", "9.1.1"); //$NON-NLS-1$ //$NON-NLS-2$
		for (String miner : new String[] { FILE_MINER, ZOS_MINER }) {
			DataElement minerElement = dataStore.createObject(dataStore.getMinerRoot(), "miner", miner, version); //$NON-NLS-1$
			dataStore.createObject(minerElement, "minerinfo", miner, version); //$NON-NLS-1$
		}
		DataElement root = dataStore.getDescriptorRoot();
		dataStore.createObjectDescriptor(root, "Cancellable"); //$NON-NLS-1$
		for (String type : new String[] { "universal.FileObject", "universal.FilterObject" }) //$NON-NLS-1$ //$NON-NLS-2$
			describe(dataStore.createObjectDescriptor(root, type), FILE_MINER, FILE_COMMANDS);
		describe(dataStore.createObjectDescriptor(root, "ConfigurationStore"), ZOS_MINER, STORE_COMMANDS); //$NON-NLS-1$
		describe(dataStore.createObjectDescriptor(root, "ProductStore"), ZOS_MINER, new String[] { "C_PRODUCT_LICENSE_REQUEST" }); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private void describe(DataElement descriptor, String miner, String[] commands) {
		for (String command : commands)
			_dataStore.createCommandDescriptor(descriptor, command, miner, command);
	}

	/**
	 * Runs one command; the reply goes into the status (source, value, buffer, nested elements) and
	 * into the subject or arguments as each command's caller reads it.
	 */
	void run(String command, DataElement subject, List<DataElement> args, DataElement status) {
		try {
			switch (command) {
			case "C_QUERY_GET_REMOTE_OBJECT": queryObject(subject, status); break; //$NON-NLS-1$
			case "C_QUERY_VIEW_FILES": list(subject, args.get(0), false, status); break; //$NON-NLS-1$
			case "C_QUERY_VIEW_FOLDERS": list(subject, args.get(0), true, status); break; //$NON-NLS-1$
			case "C_DOWNLOAD_FILE": download(subject, args, status); break; //$NON-NLS-1$
			case "C_SET_FILE_PERMISSION": setPermission(args.get(0), status); break; //$NON-NLS-1$
			case "C_SYNCH_TIMESTAMP": synchTimestamp(args.get(0), status); break; //$NON-NLS-1$
			case "C_GET_SYSTEM_NAME": status.setAttribute(DE.A_SOURCE, systemName()); break; //$NON-NLS-1$
			case "C_SEND_MESSAGE": sendMessage(args.get(0), status); break; //$NON-NLS-1$
			case "C_GET_MESSAGE_LIST": messageList(subject, args.get(0), status); break; //$NON-NLS-1$
			case "C_CHECK_RESOURCE_ACCESS": checkAccess(args, status); break; //$NON-NLS-1$
			case "C_GET_AUTHORIZED_FOLDERS": authorizedFolders(args.get(0), status); break; //$NON-NLS-1$
			case "C_CHANGE_PASSWORD": changePassword(args.get(0), status); break; //$NON-NLS-1$
			case "C_GET_PASSWORD_EXPIRATION": passwordExpiration(status); break; //$NON-NLS-1$
			case "C_GET_JWT": jwt(status); break; //$NON-NLS-1$
			case "C_PRODUCT_LICENSE_REQUEST": refuseLicense(args, status); break; //$NON-NLS-1$
			default: status.setAttribute(DE.A_SOURCE, "unsupported command " + command); //$NON-NLS-1$
			}
		} catch (IOException | RuntimeException e) {
			status.setAttribute(DE.A_SOURCE, e.toString());
		}
	}

	// ---- files

	/** "/a/b" is <host>/a/b; a relative path resolves against the daemon directory. */
	private Path resolve(String ussPath) {
		if (ussPath.startsWith("/")) //$NON-NLS-1$
			return _host.resolve(ussPath.substring(1)).normalize();
		return _daemon.resolve(ussPath).normalize();
	}

	private String ussPath(Path path) {
		return "/" + _host.relativize(path).toString().replace(File.separatorChar, '/'); //$NON-NLS-1$
	}

	/**
	 * Makes the element describe the host file: name = file name, value = USS path of its folder,
	 * source = "name|modified ms|size|hidden|writable|readable|folder|owner|group|mode|0|file or directory".
	 */
	private void describeFile(DataElement element, Path path) throws IOException {
		PosixFileAttributes a = Files.readAttributes(path, PosixFileAttributes.class);
		String name = path.getFileName().toString();
		String folder = ussPath(path.getParent());
		element.setAttribute(DE.A_TYPE, a.isDirectory() ? "directory" : "file"); //$NON-NLS-1$ //$NON-NLS-2$
		element.setAttribute(DE.A_NAME, name);
		element.setAttribute(DE.A_VALUE, folder);
		element.setAttribute(DE.A_SOURCE, name + "|" + a.lastModifiedTime().toMillis() + "|" + a.size() + "|" + name.startsWith(".") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			+ "|" + Files.isWritable(path) + "|" + Files.isReadable(path) + "|" + folder + "|" + a.owner().getName() + "|" + a.group().getName() //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			+ "|" + PosixFilePermissions.toString(a.permissions()) + "|0|" + (a.isDirectory() ? "directory" : "file")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	/** Status source "success" and the subject describes the file, or the reason. */
	private void queryObject(DataElement subject, DataElement status) throws IOException {
		Path path = resolve(subject.getName());
		if (!Files.exists(path)) {
			status.setAttribute(DE.A_SOURCE, "not found: " + subject.getName()); //$NON-NLS-1$
			return;
		}
		describeFile(subject, path);
		status.setAttribute(DE.A_SOURCE, "success"); //$NON-NLS-1$
	}

	/**
	 * Lists the files (or folders) of the subject's folder matching the filter of the attributes
	 * argument ("version_1|filter|showHidden", only * is a wildcard) as nested elements of the
	 * subject, sorted by name. Status source empty, or the reason.
	 */
	private void list(DataElement subject, DataElement attributes, boolean folders, DataElement status) throws IOException {
		Path folder = resolve(subject.getName());
		if (!Files.isDirectory(folder)) {
			status.setAttribute(DE.A_SOURCE, "not a folder: " + subject.getName()); //$NON-NLS-1$
			return;
		}
		String[] parts = attributes.getSource().split("\\|"); //$NON-NLS-1$
		Pattern filter = wildcard(parts[1]);
		boolean showHidden = parts.length > 2 && Boolean.parseBoolean(parts[2]);
		subject.ensureNested();
		for (Path path : sorted(folder)) {
			String name = path.getFileName().toString();
			if (Files.isDirectory(path) != folders || !filter.matcher(name).matches() || (!showHidden && name.startsWith("."))) //$NON-NLS-1$
				continue;
			describeFile(_dataStore.createObject(subject, "file", name), path); //$NON-NLS-1$
		}
		status.setAttribute(DE.A_SOURCE, ""); //$NON-NLS-1$
	}

	private static Pattern wildcard(String mask) {
		StringBuilder regex = new StringBuilder();
		for (String part : mask.split("\\*", -1)) { //$NON-NLS-1$
			if (regex.length() > 0)
				regex.append(".*"); //$NON-NLS-1$
			regex.append(Pattern.quote(part));
		}
		return Pattern.compile(regex.toString());
	}

	private static List<Path> sorted(Path folder) throws IOException {
		List<Path> paths = new ArrayList<Path>();
		try (DirectoryStream<Path> stream = Files.newDirectoryStream(folder)) {
			for (Path path : stream)
				paths.add(path);
		}
		Collections.sort(paths);
		return paths;
	}

	/**
	 * Copies the host file named by the subject byte for byte to the local path named by the second
	 * argument. Status source "sent", or "failed" with the reason as the type of an element nested
	 * in the first argument.
	 */
	private void download(DataElement subject, List<DataElement> args, DataElement status) {
		try {
			Path local = new File(args.get(1).getName()).toPath();
			if (local.getParent() != null)
				Files.createDirectories(local.getParent());
			Files.copy(resolve(subject.getName()), local, StandardCopyOption.REPLACE_EXISTING);
			status.setAttribute(DE.A_SOURCE, "sent"); //$NON-NLS-1$
		} catch (IOException e) {
			status.setAttribute(DE.A_SOURCE, "failed"); //$NON-NLS-1$
			_dataStore.createObject(args.get(0), "download of " + subject.getName() + " failed: " + e, "error"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	/** The upload: writes the bytes to the host path, creating missing folders. */
	void write(String remotePath, byte[] bytes, int size) {
		Path path = resolve(remotePath);
		try {
			Files.createDirectories(path.getParent());
			try (OutputStream out = Files.newOutputStream(path)) {
				out.write(bytes, 0, size);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Argument: type = mode like RWX.RWX.RX (owner.group.other; N or empty for none), name = folder,
	 * source = file names separated by ";". Status source "OK".
	 */
	private void setPermission(DataElement arg, DataElement status) throws IOException {
		String[] classes = arg.getType().split("\\.", -1); //$NON-NLS-1$
		Set<PosixFilePermission> mode = EnumSet.noneOf(PosixFilePermission.class);
		for (int i = 0; i < 3 && i < classes.length; i++) {
			String letters = classes[i].toUpperCase();
			if (letters.contains("R")) mode.add(PosixFilePermission.values()[i * 3]); //$NON-NLS-1$
			if (letters.contains("W")) mode.add(PosixFilePermission.values()[i * 3 + 1]); //$NON-NLS-1$
			if (letters.contains("X")) mode.add(PosixFilePermission.values()[i * 3 + 2]); //$NON-NLS-1$
		}
		for (String file : arg.getSource().split(";")) //$NON-NLS-1$
			Files.setPosixFilePermissions(resolve(arg.getName() + "/" + file), mode); //$NON-NLS-1$
		status.setAttribute(DE.A_SOURCE, "OK"); //$NON-NLS-1$
	}

	/** Argument: type = time in ms, name = file name, source = folder. Status source "OK". */
	private void synchTimestamp(DataElement arg, DataElement status) throws IOException {
		Files.setLastModifiedTime(resolve(arg.getSource() + "/" + arg.getName()), FileTime.fromMillis(Long.parseLong(arg.getType()))); //$NON-NLS-1$
		status.setAttribute(DE.A_SOURCE, "OK"); //$NON-NLS-1$
	}

	// ---- settings, messages, security, sign-in

	private static Properties load(Path file) throws IOException {
		Properties properties = new Properties();
		if (Files.exists(file))
			try (InputStream in = Files.newInputStream(file)) {
				properties.load(in);
			}
		return properties;
	}

	private String setting(String key, String defaultValue) {
		return setting(_host, key, defaultValue);
	}

	private static String setting(Path host, String key, String defaultValue) {
		try {
			return load(host.resolve("standin.properties")).getProperty(key, defaultValue); //$NON-NLS-1$
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private String systemName() {
		return setting("system.name", _host.getFileName().toString().toUpperCase()); //$NON-NLS-1$
	}

	private String user() {
		return user(_host.toFile());
	}

	/** The signed-on user of a host folder; the connector stand-in signs on as this user too. */
	public static String user(File hostFolder) {
		return setting(hostFolder.toPath(), "user.id", System.getProperty("user.name")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Replies of older miners and of the sign-in commands: the text is the fifth "|" token. */
	private static String serialized(String command, String target, int rc, String text) {
		return "result|" + command + "|" + (target == null || target.length() == 0 ? "-" : target) + "|" + rc + "|" + text; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}

	private Path mailbox(String recipient) {
		return _daemon.resolve("standin.messages").resolve(recipient); //$NON-NLS-1$
	}

	/**
	 * Argument: name = recipients (separated by blanks, "," or ";"), source = the text. Each
	 * recipient's mailbox gets the text as a file named by the next message id (8 digits).
	 */
	private void sendMessage(DataElement arg, DataElement status) throws IOException {
		long id = 0;
		Path messages = _daemon.resolve("standin.messages"); //$NON-NLS-1$
		if (Files.isDirectory(messages))
			for (Path box : sorted(messages))
				for (Path message : sorted(box))
					id = Math.max(id, Long.parseLong(message.getFileName().toString()));
		String name = String.format("%08d", id + 1); //$NON-NLS-1$
		for (String recipient : arg.getName().trim().split("[\\s,;]+")) { //$NON-NLS-1$
			if (recipient.length() == 0)
				continue;
			Files.createDirectories(mailbox(recipient));
			Files.write(mailbox(recipient).resolve(name), arg.getSource().getBytes(StandardCharsets.UTF_8));
		}
		status.setAttribute(DE.A_SOURCE, "OK"); //$NON-NLS-1$
	}

	/**
	 * Argument: name = first message id wanted, source = recipient. The recipient's messages from
	 * that id on become nested elements of the subject, described like files (name = id, value =
	 * mailbox folder). Status source empty.
	 */
	private void messageList(DataElement subject, DataElement arg, DataElement status) throws IOException {
		long start = arg.getName().matches("\\d+") ? Long.parseLong(arg.getName()) : 0; //$NON-NLS-1$
		Path box = mailbox(arg.getSource());
		subject.ensureNested();
		if (Files.isDirectory(box))
			for (Path message : sorted(box))
				if (Long.parseLong(message.getFileName().toString()) >= start)
					describeFile(_dataStore.createObject(subject, "file", message.getFileName().toString()), message); //$NON-NLS-1$
		status.setAttribute(DE.A_SOURCE, ""); //$NON-NLS-1$
	}

	/** The description of a permitted resource ("" when it has none), or null when not permitted. */
	private String permitted(String resource) throws IOException {
		Path file = _daemon.resolve("standin.permitted"); //$NON-NLS-1$
		if (!Files.exists(file))
			return null;
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			String[] entry = line.trim().split("\\s+", 2); //$NON-NLS-1$
			if (!line.trim().startsWith("#") && entry[0].equalsIgnoreCase(resource)) //$NON-NLS-1$
				return entry.length > 1 ? entry[1] : ""; //$NON-NLS-1$
		}
		return null;
	}

	private boolean since85() {
		String[] version = setting("miner.version", "9.1.1").split("\\."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		int major = Integer.parseInt(version[0]);
		return major > 8 || (major == 8 && version.length > 1 && Integer.parseInt(version[1]) >= 5);
	}

	/**
	 * "done" followed by id/description entries: from miner 8.5 on separated by the characters 0
	 * (entries) and 1 (id from description); before, by "<>" and "()" inside a serialized reply.
	 */
	private String entries(String command, List<String[]> entries) {
		boolean since85 = since85();
		StringBuilder reply = new StringBuilder("done"); //$NON-NLS-1$
		if (entries.isEmpty() && since85)
			reply.append((char)0);
		for (String[] entry : entries) {
			reply.append(since85 ? String.valueOf((char)0) : "<>").append(entry[0]); //$NON-NLS-1$
			if (entry[1] != null && entry[1].length() > 0)
				reply.append(since85 ? String.valueOf((char)1) : "()").append(entry[1]); //$NON-NLS-1$
		}
		return since85 ? reply.toString() : serialized(command, "-", 0, reply.toString()); //$NON-NLS-1$
	}

	/**
	 * Arguments: name = resource, type = provider id, with "|true" when the system name is to be
	 * appended (resource + "." + system name). Each resource is answered "Accessible" or
	 * "ERROR: not authorized".
	 */
	private void checkAccess(List<DataElement> args, DataElement status) throws IOException {
		List<String[]> entries = new ArrayList<String[]>();
		for (DataElement arg : args) {
			String resource = arg.getName() + (arg.getType().endsWith("|true") ? "." + systemName() : ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			entries.add(new String[] { arg.getName(), permitted(resource) != null ? "Accessible" : "ERROR: not authorized" }); //$NON-NLS-1$ //$NON-NLS-2$
		}
		status.setAttribute(DE.A_SOURCE, entries("C_CHECK_RESOURCE_ACCESS", entries)); //$NON-NLS-1$
	}

	/**
	 * Argument: type = grouping folder, name = resource prefix. The sub-folders G of the grouping
	 * folder whose resource prefix.G is permitted, each with the resource's description.
	 */
	private void authorizedFolders(DataElement arg, DataElement status) throws IOException {
		Path grouping = resolve(arg.getType());
		if (!Files.isDirectory(grouping)) {
			status.setAttribute(DE.A_SOURCE, since85() ? "failed: no folder " + arg.getType() : serialized("C_GET_AUTHORIZED_FOLDERS", "-", 8, "failed")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			return;
		}
		List<String[]> entries = new ArrayList<String[]>();
		for (Path group : sorted(grouping)) {
			String name = group.getFileName().toString();
			String description = permitted(arg.getName() + "." + name); //$NON-NLS-1$
			if (Files.isDirectory(group) && description != null)
				entries.add(new String[] { name, description });
		}
		status.setAttribute(DE.A_SOURCE, entries("C_GET_AUTHORIZED_FOLDERS", entries)); //$NON-NLS-1$
	}

	/**
	 * Argument: type = old password, name = new password, source = user. A user with a stored
	 * password must give it as the old one (a user without one may give any). Reply text "OK" or
	 * the reason.
	 */
	private void changePassword(DataElement arg, DataElement status) throws IOException {
		Path file = _daemon.resolve("standin.passwords"); //$NON-NLS-1$
		Properties passwords = load(file);
		String user = arg.getSource();
		String stored = passwords.getProperty(user);
		String text = "OK"; //$NON-NLS-1$
		if (stored != null && !stored.equals(arg.getType()))
			text = "The old password is not correct"; //$NON-NLS-1$
		else if (arg.getName().length() == 0 || arg.getName().equals(arg.getType()))
			text = "The new password is empty or the same as the old one"; //$NON-NLS-1$
		else {
			passwords.setProperty(user, arg.getName());
			passwords.setProperty(user + ".changed", String.valueOf(System.currentTimeMillis())); //$NON-NLS-1$
			Files.createDirectories(_daemon);
			try (OutputStream out = Files.newOutputStream(file)) {
				passwords.store(out, null);
			}
		}
		status.setAttribute(DE.A_SOURCE, serialized("C_CHANGE_PASSWORD", user, "OK".equals(text) ? 0 : 8, text)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Reply text: days until the signed-on user's password expires, password.interval days after
	 * its last change (a password never changed here counts from now).
	 */
	private void passwordExpiration(DataElement status) throws IOException {
		String user = user();
		long changed = Long.parseLong(load(_daemon.resolve("standin.passwords")).getProperty(user + ".changed", String.valueOf(System.currentTimeMillis()))); //$NON-NLS-1$ //$NON-NLS-2$
		long expires = changed + Long.parseLong(setting("password.interval", "90")) * 86400000L; //$NON-NLS-1$ //$NON-NLS-2$
		long days = Math.max(0, (expires - System.currentTimeMillis() + 86399999L) / 86400000L);
		status.setAttribute(DE.A_SOURCE, serialized("C_GET_PASSWORD_EXPIRATION", user, 0, String.valueOf(days))); //$NON-NLS-1$
	}

	/**
	 * With jwt.secret: a JWT (HS256; sub = user, iat, exp) in the status buffer and its expiry in
	 * seconds as the status value. Without it: no token and the source "8|reason".
	 */
	private void jwt(DataElement status) throws IOException {
		String secret = setting("jwt.secret", null); //$NON-NLS-1$
		if (secret == null) {
			status.setAttribute(DE.A_SOURCE, "8|This host issues no JWT: jwt.secret is not set"); //$NON-NLS-1$
			return;
		}
		long now = System.currentTimeMillis() / 1000;
		long exp = now + Long.parseLong(setting("jwt.lifetime", "3600")); //$NON-NLS-1$ //$NON-NLS-2$
		Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
		String token = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "." //$NON-NLS-1$ //$NON-NLS-2$
			+ b64.encodeToString(("{\"sub\":\"" + user() + "\",\"iat\":" + now + ",\"exp\":" + exp + "}").getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		try {
			Mac mac = Mac.getInstance("HmacSHA256"); //$NON-NLS-1$
			mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256")); //$NON-NLS-1$
			token += "." + b64.encodeToString(mac.doFinal(token.getBytes(StandardCharsets.UTF_8))); //$NON-NLS-1$
		} catch (java.security.GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		status.setAttribute(DE.A_VALUE, String.valueOf(exp));
		status.setBuffer(new StringBuffer(token));
		status.setAttribute(DE.A_SOURCE, "0"); //$NON-NLS-1$
	}

	/**
	 * This host grants no product licence: the reply (name/value elements nested in the status)
	 * always carries vuLicense=false, return code 8, range 0 and no signature.
	 */
	private void refuseLicense(List<DataElement> args, DataElement status) {
		for (DataElement arg : args)
			if (arg.getName().equals("productId") || arg.getName().equals("apiVersion")) //$NON-NLS-1$ //$NON-NLS-2$
				reply(status, arg.getName(), arg.getValue());
		reply(status, "vuLicense", "false"); //$NON-NLS-1$ //$NON-NLS-2$
		reply(status, "registrationRC", "8"); //$NON-NLS-1$ //$NON-NLS-2$
		reply(status, "returnCode", "8"); //$NON-NLS-1$ //$NON-NLS-2$
		reply(status, "range", "0"); //$NON-NLS-1$ //$NON-NLS-2$
		reply(status, "description", "No product licence is available on this host"); //$NON-NLS-1$ //$NON-NLS-2$
		status.setAttribute(DE.A_SOURCE, "8"); //$NON-NLS-1$
	}

	private void reply(DataElement status, String name, String value) {
		_dataStore.createObject(status, "text", name).setAttribute(DE.A_VALUE, value); //$NON-NLS-1$
	}
}
