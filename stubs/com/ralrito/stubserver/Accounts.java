/*
 * Stand-in for the app's API server (https://mobile.api.jobsite.example:10032/): accounts and what hangs on them
 * (sessions, saved ads, alerts, push tokens) and the support messages, all in memory; the mails it would send go to the log.
 */
package com.ralrito.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

class Accounts {

	private static final Logger LOG = Logger.getLogger(Accounts.class.getName());

	/** The AES-128 key the app's Encryptor shares with the API server. */
	private static final String AES_KEY = "YOUR_AES_KEY_16B";
	/** The app's universe code (CJInit), which the tablet's SHA password hash starts with. */
	private static final String UNIVERSE_CODE = "1";
	private static final String FACEBOOK_TOKEN = "facebook-token:";
	private static final String GOOGLE_TOKEN = "google-token:";
	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	/**
	 * Source of generated passwords: 31 characters, with i, l, o, 0 and 1 left out.
	 */
	private static final String PASSWORD_CHARS = "abcdefghjkmnpqrstuvwxyz23456789";

	/**
	 * One account; password is held as typed, and passwordMatches re-derives the encrypted or
	 * hashed form the app sends to compare against it.
	 */
	static class User {
		int cjid;
		String email;
		String password;
		String firstname;
		String lastname;
		String locale_code;
		final List<SavedAd> ads = new ArrayList<SavedAd>();
		final List<Alert> alerts = new ArrayList<Alert>();
		/**
		 * Entries are "device_type/device_token"; being a set, saving the same pair twice keeps
		 * one entry.
		 */
		final Set<String> pushTokens = new LinkedHashSet<String>();
	}

	/**
	 * title may differ from the ad's own title; savedAt is in epoch seconds.
	 */
	static class SavedAd {
		int cjid;
		JobIndex.Ad ad;
		String title;
		long savedAt;
	}

	/**
	 * Field names match the JSON keys Gson reads from the seed data, and seeded alerts with no
	 * is_new keep "0".
	 */
	static class Alert {
		int cjid;
		String search;
		String location_cjid;
		String location_input;
		String location_name_full;
		String contract_period_code;
		String contract_type_code;
		String is_new = "0";
	}

	private final JobIndex index;
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	/**
	 * Token to user; tokens never expire, and each sign-in adds one, so a user may hold many.
	 */
	private final Map<String, User> sessions = new LinkedHashMap<String, User>();
	/**
	 * Facebook user id to email; an empty email marks an account that gives none, which
	 * facebookSignIn answers with 400.
	 */
	private final Map<String, String> facebookAccounts = new LinkedHashMap<String, String>();
	/**
	 * Caller address to a place cjid, read by locationByIp.
	 */
	private final Map<String, String> ipLocations = new LinkedHashMap<String, String>();
	private final List<Map<String, String>> messages = new ArrayList<Map<String, String>>();
	private final SecureRandom random = new SecureRandom();
	/**
	 * One counter for users, saved ads and alerts, so a cjid is unique across all three kinds.
	 */
	private int nextCjid = 1;

	/**
	 * Each user takes the next cjid, then its saved ads, then its alerts: a first user with two
	 * saved ads and one alert gets 1, ads 2 and 3, alert 4. Seeded saves are all dated
	 * startSeconds; a missing seed key throws.
	 */
	Accounts(JsonObject data, JobIndex index, long startSeconds) {
		this.index = index;
		for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("facebook_accounts").entrySet()) {
			facebookAccounts.put(e.getKey(), e.getValue().getAsString());
		}
		for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("ip_locations").entrySet()) {
			ipLocations.put(e.getKey(), e.getValue().getAsString());
		}
		for (JsonElement e : data.getAsJsonArray("users")) {
			JsonObject json = e.getAsJsonObject();
			User user = newUser(json.get("email").getAsString(), json.get("locale_code").getAsString());
			user.password = json.get("password").getAsString();
			user.firstname = json.get("firstname").getAsString();
			user.lastname = json.get("lastname").getAsString();
			for (JsonElement id : json.getAsJsonArray("saved_ads")) {
				JobIndex.Ad ad = index.adById(id.getAsInt());
				addSavedAd(user, ad, ad.title, startSeconds);
			}
			for (JsonElement a : json.getAsJsonArray("alerts")) {
				// Any cjid in the seed JSON is overwritten on the next line.
				Alert alert = ApiServer.GSON.fromJson(a, Alert.class);
				alert.cjid = nextCjid++;
				user.alerts.add(alert);
			}
		}
	}

	/** The signed-in user of a call: the one its X-Auth-Token session belongs to. */
	User user(ApiServer.Call call) {
		// No token and an unknown token both give null, which every caller turns into 401.
		return call.token == null ? null : sessions.get(call.token);
	}

	// sign-in family

	ApiServer.Reply register(ApiServer.Call call) {
		String email = call.param("email");
		if (!validEmail(email)) return new ApiServer.Reply(400);
		// The lookup uses key(), so a case or whitespace variant of an existing email is also 409.
		if (users.containsKey(key(email))) return new ApiServer.Reply(409);
		// The stored email is trimmed but keeps its case; only the map key is lower-cased.
		User user = newUser(email.trim(), call.param("locale_code"));
		user.password = newPassword();
		mail(user.email, "Welcome", "Your password is " + user.password);
		return signedIn(user, 201);
	}

	ApiServer.Reply signIn(ApiServer.Call call) {
		User user = users.get(key(call.param("email")));
		// An unknown email and a wrong password both give 403; a missing email becomes key "" and
		// finds no account.
		if (user == null || !passwordMatches(user, call.param("password"))) return new ApiServer.Reply(403);
		return signedIn(user, 200);
	}

	ApiServer.Reply facebookSignIn(ApiServer.Call call) {
		String token = call.param("access_token");
		// For example "facebook-token:100000000000001" looks up "100000000000001"; a missing,
		// unprefixed or unknown token leaves email null.
		String email = token != null && token.startsWith(FACEBOOK_TOKEN) ? facebookAccounts.get(token.substring(FACEBOOK_TOKEN.length())) : null;
		if (email == null) return new ApiServer.Reply(403);
		if (email.isEmpty()) return new ApiServer.Reply(400);
		// A new account made here has no locale and no password, so password sign-in fails for it
		// until forgotPassword sets one.
		return signedIn(findOrCreate(email, null), 200);
	}

	ApiServer.Reply googleSignIn(ApiServer.Call call) {
		String token = call.param("access_token");
		String email = token != null && token.startsWith(GOOGLE_TOKEN) ? token.substring(GOOGLE_TOKEN.length()) : null;
		if (!validEmail(email)) return new ApiServer.Reply(403);
		return signedIn(findOrCreate(email, call.param("device_locale_code")), 200);
	}

	ApiServer.Reply forgotPassword(ApiServer.Call call) {
		String email = call.param("email");
		if (!validEmail(email)) return new ApiServer.Reply(400);
		User user = users.get(key(email));
		// Only after the format check, so a malformed email is 400 rather than 404.
		if (user == null) return new ApiServer.Reply(404);
		// Replaces the password; sessions already open stay valid.
		user.password = newPassword();
		mail(user.email, "Your new password", "Your new password is " + user.password);
		return new ApiServer.Reply(202);
	}

	private User findOrCreate(String email, String localeCode) {
		User user = users.get(key(email));
		return user != null ? user : newUser(email, localeCode);
	}

	private User newUser(String email, String localeCode) {
		User user = new User();
		user.cjid = nextCjid++;
		user.email = email;
		user.locale_code = localeCode;
		// put replaces any account already under this key; register checks first, the constructor
		// does not.
		users.put(key(email), user);
		return user;
	}

	private ApiServer.Reply signedIn(User user, int code) {
		// 128 random bits as hex, up to 32 digits since leading zeros are dropped; earlier tokens
		// of the user stay valid.
		String token = new BigInteger(128, random).toString(16);
		sessions.put(token, user);
		JsonObject json = new JsonObject();
		json.addProperty("cjid", user.cjid);
		json.addProperty("email", user.email);
		// A null locale is written as JSON null.
		json.addProperty("locale_code", user.locale_code);
		JsonObject body = new JsonObject();
		body.add("user", json);
		body.addProperty("token", token);
		return new ApiServer.Reply(code, body);
	}

	// account settings

	ApiServer.Reply changeEmail(ApiServer.Call call) {
		User user = user(call);
		if (user == null) return new ApiServer.Reply(401);
		String email = call.param("new_email");
		if (!validEmail(email)) return new ApiServer.Reply(400);
		User other = users.get(key(email));
		// other == user lets an account change only the case or spacing of its own email.
		if (other != null && other != user) return new ApiServer.Reply(409);
		users.remove(key(user.email));
		user.email = email.trim();
		users.put(key(user.email), user);
		return new ApiServer.Reply(202);
	}

	ApiServer.Reply changeName(ApiServer.Call call) {
		User user = user(call);
		if (user == null) return new ApiServer.Reply(401);
		String first = call.param("firstname");
		String last = call.param("lastname");
		// At least one name must be sent, and each one sent must be non-blank; firstname " " gives
		// 400.
		if ((first == null && last == null) || (first != null && first.trim().isEmpty())
				|| (last != null && last.trim().isEmpty())) {
			return new ApiServer.Reply(400);
		}
		if (first != null) user.firstname = first.trim();
		if (last != null) user.lastname = last.trim();
		return new ApiServer.Reply(202);
	}

	ApiServer.Reply changePassword(ApiServer.Call call) {
		User user = user(call);
		if (user == null) return new ApiServer.Reply(401);
		// The new password must be AES hex; current_password_enc may be either form
		// passwordMatches accepts.
		String newPassword = decrypt(call.param("new_password_enc"));
		if (!passwordMatches(user, call.param("current_password_enc")) || newPassword == null || newPassword.isEmpty()) {
			return new ApiServer.Reply(400);
		}
		user.password = newPassword;
		return new ApiServer.Reply(202);
	}

	ApiServer.Reply deleteUser(ApiServer.Call call) {
		User user = user(call);
		if (user == null) return new ApiServer.Reply(401);
		users.remove(key(user.email));
		// removeIf on the values view removes the map entries, ending every session of this
		// account; its saved ads, alerts and push tokens go with the User object.
		sessions.values().removeIf(u -> u == user);
		return new ApiServer.Reply(202);
	}

	// saved ads

	ApiServer.Reply savedAds(ApiServer.Call call) {
		User user = user(call);
		if (user == null) return new ApiServer.Reply(401);
		JsonArray ads = new JsonArray();
		for (SavedAd saved : user.ads) {
			JsonObject json = new JsonObject();
			json.addProperty("cjid", saved.cjid);
			json.addProperty("ad_title", saved.title);
			// Saved times are given in UTC: savedAt 0 becomes [1970, 1, 1, 0, 0, 0].
			ZonedDateTime at = Instant.ofEpochSecond(saved.savedAt).atZone(ZoneOffset.UTC);
			JsonArray datetime = new JsonArray();
			for (int n : new int[] { at.getYear(), at.getMonthValue(), at.getDayOfMonth(), at.getHour(), at.getMinute(), at.getSecond() }) {
				datetime.add(n);
			}
			json.add("creation_datetime", datetime);
			json.add("ad_solr_info", saved.ad.expired ? index.expiredAdJson(saved.ad)
					: index.adJson(saved.ad, Collections.<String>emptyList()));
			ads.add(json);
		}
		JsonObject response = new JsonObject();
		response.add("ads", ads);
		JsonObject body = new JsonObject();
		body.add("response", response);
		return new ApiServer.Reply(200, body);
	}

	ApiServer.Reply saveAd(ApiServer.Call call) {
		User user = user(call);
		if (user == null) return new ApiServer.Reply(401);
		String md5 = call.param("ad_md5");
		JobIndex.Ad ad = md5 == null ? null : index.adByMd5(md5);
		if (ad == null) return new ApiServer.Reply(404);
		if (ad.expired) return new ApiServer.Reply(410);
		for (SavedAd saved : user.ads) {
			// Compared by identity, so a duplicate is caught only when adByMd5 returns the very Ad
			// object saved earlier.
			if (saved.ad == ad) return new ApiServer.Reply(409);
		}
		String title = call.param("ad_title");
		// savedAt is the current time in whole seconds.
		return saved(addSavedAd(user, ad, title != null ? title : ad.title, System.currentTimeMillis() / 1000).cjid);
	}

	ApiServer.Reply deleteSavedAd(ApiServer.Call call, String cjid) {
		User user = user(call);
		if (user == null) return new ApiServer.Reply(401);
		Iterator<SavedAd> it = user.ads.iterator();
		while (it.hasNext()) {
			// The path cjid is compared as decimal text, so "07" does not match 7; another user's
			// cjid gives 404.
			if (String.valueOf(it.next().cjid).equals(cjid)) {
				it.remove();
				return new ApiServer.Reply(202);
			}
		}
		return new ApiServer.Reply(404);
	}

	private SavedAd addSavedAd(User user, JobIndex.Ad ad, String title, long at) {
		SavedAd saved = new SavedAd();
		saved.cjid = nextCjid++;
		saved.ad = ad;
		saved.title = title;
		saved.savedAt = at;
		user.ads.add(saved);
		return saved;
	}

	// alerts

	ApiServer.Reply alerts(ApiServer.Call call) {
		User user = user(call);
		if (user == null) return new ApiServer.Reply(401);
		JsonArray results = new JsonArray();
		for (Alert alert : user.alerts) {
			JsonObject json = new JsonObject();
			json.addProperty("cjid", alert.cjid);
			json.addProperty("search", alert.search);
			json.addProperty("location_cjid", alert.location_cjid);
			// The stored location_input goes out under location_search; location_name_full is kept
			// but never returned.
			json.addProperty("location_search", alert.location_input);
			json.addProperty("contract_period_code", alert.contract_period_code);
			json.addProperty("contract_type_code", alert.contract_type_code);
			json.addProperty("is_new", alert.is_new);
			json.add("rent_buy_code", null);
			results.add(json);
		}
		JsonObject body = new JsonObject();
		body.add("results", results);
		return new ApiServer.Reply(200, body);
	}

	ApiServer.Reply saveAlert(ApiServer.Call call) {
		User user = user(call);
		if (user == null) return new ApiServer.Reply(401);
		Alert alert = new Alert();
		// call.param is read twice; a missing search is stored as "".
		alert.search = call.param("search") != null ? call.param("search") : "";
		alert.location_cjid = call.param("location_cjid");
		alert.location_input = call.param("location_input");
		alert.location_name_full = call.param("location_name_full");
		alert.contract_period_code = call.param("contract_period_code");
		alert.contract_type_code = call.param("contract_type_code");
		// location_cjid must name a place the index knows, else 400.
		if (index.place(alert.location_cjid) == null) return new ApiServer.Reply(400);
		for (Alert other : user.alerts) {
			// A duplicate has the same normalized search, the same location and the same contract
			// codes, nulls matching only nulls.
			if (JobIndex.normalize(other.search).equals(JobIndex.normalize(alert.search))
					&& other.location_cjid.equals(alert.location_cjid)
					&& same(other.contract_period_code, alert.contract_period_code)
					&& same(other.contract_type_code, alert.contract_type_code)) {
				return new ApiServer.Reply(409);
			}
		}
		alert.cjid = nextCjid++;
		user.alerts.add(alert);
		return saved(alert.cjid);
	}

	ApiServer.Reply updateAlert(ApiServer.Call call, String cjid) {
		User user = user(call);
		if (user == null) return new ApiServer.Reply(401);
		Alert alert = alert(user, cjid);
		if (alert == null) return new ApiServer.Reply(404);
		String isNew = call.param("is_new");
		// Only is_new can change; leaving it out still gives 202 with nothing changed.
		if (isNew != null && !isNew.equals("0") && !isNew.equals("1")) return new ApiServer.Reply(400);
		if (isNew != null) alert.is_new = isNew;
		return new ApiServer.Reply(202);
	}

	ApiServer.Reply deleteAlert(ApiServer.Call call, String cjid) {
		User user = user(call);
		if (user == null) return new ApiServer.Reply(401);
		Alert alert = alert(user, cjid);
		if (alert == null) return new ApiServer.Reply(404);
		user.alerts.remove(alert);
		return new ApiServer.Reply(202);
	}

	private static Alert alert(User user, String cjid) {
		for (Alert alert : user.alerts) {
			if (String.valueOf(alert.cjid).equals(cjid)) return alert;
		}
		return null;
	}

	private static ApiServer.Reply saved(int cjid) {
		JsonObject body = new JsonObject();
		body.addProperty("cjid", cjid);
		return new ApiServer.Reply(201, body);
	}

	// push tokens

	ApiServer.Reply savePushToken(ApiServer.Call call) {
		User user = user(call);
		if (user == null) return new ApiServer.Reply(401);
		String type = call.param("device_type");
		String token = call.param("device_token");
		// The type is only checked for null; type "android" with token "abc" is stored as
		// "android/abc", and a repeat still gives 201.
		if (type == null || token == null || token.isEmpty()) return new ApiServer.Reply(400);
		user.pushTokens.add(type + "/" + token);
		return new ApiServer.Reply(201);
	}

	/** Without a session (a sign-out that stops this device's notifications) it is removed from whichever account holds it. */
	ApiServer.Reply deletePushToken(ApiServer.Call call, String type, String token) {
		User user = user(call);
		boolean removed = false;
		// With a session only that account is searched, without one every account; |= makes one
		// removal enough for 202.
		for (User holder : user == null ? users.values() : Collections.singleton(user)) {
			removed |= holder.pushTokens.remove(type + "/" + token);
		}
		return new ApiServer.Reply(removed ? 202 : 404);
	}

	/** The push tokens ("device_type/device_token") kept for the account of this email; empty without one. */
	Set<String> pushTokens(String email) {
		User user = users.get(key(email));
		// A copy, so callers cannot change the account's set; no account gives an empty set.
		return user == null ? new LinkedHashSet<String>() : new LinkedHashSet<String>(user.pushTokens);
	}

	// location and support

	/** GET location/by_ip/: the place the caller's address is known at, else an empty country code. */
	ApiServer.Reply locationByIp(ApiServer.Call call) {
		JsonObject body = new JsonObject();
		JobIndex.Place place = index.place(ipLocations.get(call.remoteAddress));
		// An address with no entry yields no place and an empty country code, still with 200.
		body.addProperty("country_code", place == null ? "" : index.countryCode(place));
		return new ApiServer.Reply(200, body);
	}

	/** POST contact_us/send_email/ (email, subject, message): keeps the message. */
	ApiServer.Reply contactUs(ApiServer.Call call) {
		if (!validEmail(call.param("email"))) return new ApiServer.Reply(400);
		// Only email is checked; every parameter is copied as sent, in its order.
		Map<String, String> message = new LinkedHashMap<String, String>(call.params);
		messages.add(message);
		LOG.info("Support message kept: " + message);
		return new ApiServer.Reply(201);
	}

	List<Map<String, String>> supportMessages() {
		return new ArrayList<Map<String, String>>(messages);
	}

	// helpers

	/** Mail is not sent: it goes to the log. */
	private void mail(String to, String subject, String text) {
		LOG.info("Mail to " + to + ": " + subject + ": " + text);
	}

	private String newPassword() {
		StringBuilder sb = new StringBuilder();
		// Eight picks from 31 characters give 31^8, about 8.5 × 10^11, passwords.
		for (int i = 0; i < 8; i++) {
			sb.append(PASSWORD_CHARS.charAt(random.nextInt(PASSWORD_CHARS.length())));
		}
		return sb.toString();
	}

	/** The app sends the password as hex of AES-128 with the shared key, or of SHA-256(universe code + password). */
	private static boolean passwordMatches(User user, String sent) {
		if (user.password == null || sent == null) return false;
		// Hex case is ignored. The SHA form hashes the universe code followed by the password, so
		// password p is compared with SHA-256("1" + p).
		return sent.equalsIgnoreCase(aes(user.password)) || sent.equalsIgnoreCase(sha(UNIVERSE_CODE + user.password));
	}

	private static String aes(String password) {
		try {
			// ECB mode takes no IV, so the same password always encrypts to the same hex, which
			// lets passwordMatches re-encrypt and compare.
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
			return hex(cipher.doFinal(password.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			// Every Java platform must provide AES/ECB/PKCS5Padding and SHA-256, so these catches
			// are not expected to run.
			throw new IllegalStateException(e);
		}
	}

	/** The password an AES hex string holds, or null if it holds none. */
	private static String decrypt(String sent) {
		// Null, empty or odd-length input gives null; non-hex digits and data the key cannot
		// decrypt or unpad are caught below and also give null.
		if (sent == null || sent.isEmpty() || sent.length() % 2 != 0) return null;
		try {
			byte[] bytes = new byte[sent.length() / 2];
			for (int i = 0; i < bytes.length; i++) {
				// Two hex digits make one byte; the cast wraps values above 127, so "ff" becomes
				// -1.
				bytes[i] = (byte) Integer.parseInt(sent.substring(2 * i, 2 * i + 2), 16);
			}
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
			return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | NumberFormatException e) {
			return null;
		}
	}

	private static String sha(String s) {
		try {
			return hex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Formatter adds 256 to a negative Byte, giving two lowercase digits per byte: {-1,
			// 10} becomes "ff0a".
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	private static boolean validEmail(String email) {
		return email != null && EMAIL.matcher(email.trim()).matches();
	}

	private static String key(String email) {
		// Null maps to "" instead of throwing.
		return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
