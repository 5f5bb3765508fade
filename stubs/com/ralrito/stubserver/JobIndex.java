/*
 * Stand-in for the app's API server (https://mobile.api.jobsite.example:10032/): the places and job ads it
 * serves, read from jobs.json, and its job search (search/).
 */
package com.ralrito.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class JobIndex {

	static final String OK = "OK";
	static final String NO_RESULTS_FOUND = "NO_RESULTS_FOUND";
	static final String AMBIGUOUS_LOCATION = "AMBIGUOUS_LOCATION";
	static final String LOCATION_NOT_FOUND = "LOCATION_NOT_FOUND";

	private static final int DEFAULT_LIMIT = 20;
	private static final int MAX_LIMIT = 100;
	private static final int TITLE_WEIGHT = 3;
	private static final Pattern WORD = Pattern.compile("[\\p{L}\\p{N}]+");

	static class Place {
		String cjid;
		String name;
		String basename;
		String parent;
		String country_code;
	}

	static class Ad {
		int id;
		String title;
		String company;
		List<String> locations;
		Integer salary;
		String contract_type;
		String contract_period;
		String text;
		String url;
		int posted_hours_ago;
		boolean expired;
		transient long creationtime;
		transient String md5;
	}

	private final Map<String, Place> places = new LinkedHashMap<String, Place>();
	private final List<Ad> ads = new ArrayList<Ad>();

	JobIndex(JsonObject data, long startSeconds) {
		for (JsonElement e : data.getAsJsonArray("locations")) {
			Place place = ApiServer.GSON.fromJson(e, Place.class);
			places.put(place.cjid, place);
		}
		for (JsonElement e : data.getAsJsonArray("ads")) {
			Ad ad = ApiServer.GSON.fromJson(e, Ad.class);
			ad.creationtime = startSeconds - ad.posted_hours_ago * 3600L;
			ad.md5 = md5(ad.url);
			ads.add(ad);
		}
	}

	Place place(String cjid) {
		return cjid == null ? null : places.get(cjid);
	}

	Ad adById(int id) {
		for (Ad ad : ads) {
			if (ad.id == id) return ad;
		}
		return null;
	}

	Ad adByMd5(String md5) {
		for (Ad ad : ads) {
			if (ad.md5.equalsIgnoreCase(md5)) return ad;
		}
		return null;
	}

	/** The country a place lies in (its own code or its nearest ancestor's). */
	String countryCode(Place place) {
		for (Place p = place; p != null; p = place(p.parent)) {
			if (p.country_code != null) return p.country_code;
		}
		return "";
	}

	/**
	 * The places a typed location names: those whose full name matches, else those whose base name
	 * does (more than one = ambiguous). Accents, case and punctuation don't count.
	 */
	private List<Place> resolve(String text) {
		String key = normalize(text);
		List<Place> byName = new ArrayList<Place>();
		List<Place> byBasename = new ArrayList<Place>();
		for (Place place : places.values()) {
			if (normalize(place.name).equals(key)) byName.add(place);
			if (normalize(place.basename).equals(key)) byBasename.add(place);
		}
		return byName.isEmpty() ? byBasename : byName;
	}

	private Place root() {
		for (Place place : places.values()) {
			if (place.parent == null) return place;
		}
		return null;
	}

	/** GET search/: keywords, location, contract_period_code, contract_type_code, order_by, start, limit. */
	ApiServer.Reply search(Map<String, String> params) {
		int start;
		int limit;
		try {
			start = Math.max(0, Integer.parseInt(params.getOrDefault("start", "0")));
			limit = Math.min(MAX_LIMIT, Math.max(1, Integer.parseInt(params.getOrDefault("limit", String.valueOf(DEFAULT_LIMIT)))));
		} catch (NumberFormatException e) {
			return new ApiServer.Reply(400);
		}

		JsonObject meta = new JsonObject();
		JsonObject body = new JsonObject();
		body.add("meta", meta);
		String where = params.get("location");
		Place location;
		if (where == null || normalize(where).isEmpty()) {
			location = root();
		} else {
			List<Place> found = resolve(where);
			if (found.size() != 1) {
				meta.addProperty("result_status", found.isEmpty() ? LOCATION_NOT_FOUND : AMBIGUOUS_LOCATION);
				JsonArray suggested = new JsonArray();
				for (Place place : found) {
					suggested.add(placeJson(place));
				}
				body.add("suggested_locations", suggested);
				body.addProperty("found_total", 0);
				body.add("ads", new JsonArray());
				return new ApiServer.Reply(200, body);
			}
			location = found.get(0);
		}

		List<String> terms = terms(params.get("keywords"));
		String period = params.get("contract_period_code");
		String type = params.get("contract_type_code");
		final Map<Ad, Integer> scores = new LinkedHashMap<Ad, Integer>();
		for (Ad ad : ads) {
			if (ad.expired || !within(ad, location)) continue;
			if (period != null && !period.equals(ad.contract_period)) continue;
			if (type != null && !type.equals(ad.contract_type)) continue;
			Integer score = score(ad, terms);
			if (score != null) scores.put(ad, score);
		}

		List<Ad> matches = new ArrayList<Ad>(scores.keySet());
		Comparator<Ad> newest = Comparator.comparingLong((Ad ad) -> ad.creationtime).reversed();
		String order = params.get("order_by");
		if ("date".equals(order)) {
			matches.sort(newest);
		} else if ("salary".equals(order)) {
			matches.sort(Comparator.comparing((Ad ad) -> ad.salary, Comparator.nullsLast(Comparator.<Integer>reverseOrder()))
					.thenComparing(newest));
		} else {
			matches.sort(Comparator.comparing((Ad ad) -> scores.get(ad)).reversed().thenComparing(newest));
		}

		meta.addProperty("result_status", matches.isEmpty() ? NO_RESULTS_FOUND : OK);
		meta.add("resolved_query_location", placeJson(location));
		body.addProperty("found_total", matches.size());
		JsonArray page = new JsonArray();
		for (int i = start; i < Math.min(matches.size(), start + limit); i++) {
			page.add(adJson(matches.get(i), terms));
		}
		body.add("ads", page);
		return new ApiServer.Reply(200, body);
	}

	private boolean within(Ad ad, Place location) {
		for (String cjid : ad.locations) {
			for (Place p = place(cjid); p != null; p = place(p.parent)) {
				if (p == location) return true;
			}
		}
		return false;
	}

	/** null when a term is in neither the title nor the text; else title hits weigh more than text hits. */
	private static Integer score(Ad ad, List<String> terms) {
		String[] title = normalize(ad.title).split(" ");
		String[] text = normalize(ad.text).split(" ");
		int score = 0;
		for (String term : terms) {
			int inTitle = hits(title, term);
			int inText = hits(text, term);
			if (inTitle + inText == 0) return null;
			score += TITLE_WEIGHT * inTitle + inText;
		}
		return score;
	}

	private static int hits(String[] words, String term) {
		int n = 0;
		for (String word : words) {
			if (word.startsWith(term)) n++;
		}
		return n;
	}

	private static List<String> terms(String keywords) {
		List<String> terms = new ArrayList<String>();
		for (String term : normalize(keywords).split(" ")) {
			if (!term.isEmpty()) terms.add(term);
		}
		return terms;
	}

	JsonObject placeJson(Place place) {
		JsonObject json = new JsonObject();
		json.addProperty("cjid", place.cjid);
		json.addProperty("name", place.name);
		json.addProperty("basename", place.basename);
		return json;
	}

	/** An ad as the app reads it (AD of the wire protocol); the search terms are set in bold in ad_text_highlight. */
	JsonObject adJson(Ad ad, List<String> terms) {
		JsonObject json = new JsonObject();
		json.addProperty("title", ad.title);
		JsonObject company = new JsonObject();
		company.addProperty("name", ad.company);
		json.add("company", company);
		JsonArray locations = new JsonArray();
		for (String cjid : ad.locations) {
			locations.add(placeJson(place(cjid)));
		}
		json.add("locations", locations);
		json.addProperty("display_salary", ad.salary == null ? null : String.format(Locale.US, "$%,d a year", ad.salary));
		JsonObject contract = new JsonObject();
		contract.addProperty("type", ad.contract_type);
		json.add("contract", contract);
		json.addProperty("ad_text_highlight", highlight(ad.text, terms));
		json.addProperty("ad_text", "<p>" + escape(ad.text) + "</p>");
		json.addProperty("creationtime", ad.creationtime);
		json.addProperty("creation_unixtime_display", ad.creationtime);
		JsonObject site = new JsonObject();
		site.addProperty("hostname", URI.create(ad.url).getHost());
		json.add("site", site);
		json.addProperty("url", ad.url);
		json.addProperty("preview_url", "http://www.jobsite.example/job/" + ad.md5 + "/");
		json.addProperty("md5", ad.md5);
		return json;
	}

	/** An ad that is no longer online: only its date. */
	JsonObject expiredAdJson(Ad ad) {
		JsonObject json = new JsonObject();
		json.addProperty("creation_unixtime_display", ad.creationtime);
		return json;
	}

	private static String highlight(String text, List<String> terms) {
		StringBuilder sb = new StringBuilder("<p>");
		Matcher m = WORD.matcher(text);
		int last = 0;
		while (m.find()) {
			sb.append(escape(text.substring(last, m.start())));
			String word = normalize(m.group());
			boolean hit = false;
			for (String term : terms) {
				hit |= word.startsWith(term);
			}
			sb.append(hit ? "<b>" + escape(m.group()) + "</b>" : escape(m.group()));
			last = m.end();
		}
		return sb.append(escape(text.substring(last))).append("</p>").toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Lower case, no accents, words separated by one space. */
	static String normalize(String s) {
		if (s == null) return "";
		String plain = Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
		return plain.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
	}

	private static String md5(String s) {
		try {
			return Accounts.hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
