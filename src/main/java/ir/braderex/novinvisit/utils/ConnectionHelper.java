/*
 * Wraps each server endpoint as a static method, and every one except refreshAllData funnels into
 * call. call runs onPreDataGet on the main thread, runs fetch on a new thread, turns the body into
 * a value with a Hook or by the listener's type, and delivers onDataGot back on the main thread.
 * fetch builds a form-encoded POST whose body starts with the logged-in user's credentials, reads
 * the whole answer and can cache it in DbHandler. The DbHandler reads and writes, the User reads
 * and every conversion all run under the class lock, so parallel calls take turns on them.
 * refreshAllData reuses fetch directly, one list after another.
 */
package ir.braderex.novinvisit.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Scanner;

import models.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every call to the server (Statics.baseUrl). Requests run on a worker thread; listeners, which may
 * be null, are called on the main thread. Calls with getOffline use the copy cached in DbHandler
 * under the call's name when there is one; otherwise they ask the server and cache its answer, and
 * without an answer they hand the cached copy or null.
 */
public class ConnectionHelper {

	/**
	 * The subinterface a caller implements decides how call converts the body and which onDataGot
	 * it calls.
	 */
	public interface listener {
		void onPreDataGet();
	}

	public interface listenersString extends listener {
		void onDataGot(String data);
	}

	public interface listenersJsonObject extends listener {
		void onDataGot(JSONObject data);
	}

	public interface listenersJsonArray extends listener {
		void onDataGot(JSONArray data);
	}

	public interface listenersBoolean extends listener {
		void onDataGot(boolean data);
	}

	/**
	 * Used only by refreshAllData; onProgressUpdate gets the number of lists to fetch and how many
	 * are done so far.
	 */
	public interface listenersProgress {
		void onPreProgress();
		void onProgressUpdate(int totalProgress, int current);
		void onProgressComplete();
	}

	/** Turns the answer into the listener's value on the worker thread. */
	private interface Hook {
		/**
		 * body is null when the request failed and nothing was cached. The result must match the
		 * type the listener's onDataGot takes, and a thrown exception makes the listener get null,
		 * "" or false instead.
		 */
		Object got(Context context, String body) throws Exception;
	}

	// the cached lists refreshAllData asks for; the last two only for a type-2 user
	private static final String[] LISTS = {"regions", "cities", "specialities", "myReserves", "dashboard", "currentReserves", "favDoctors", "doctorDashboard", "doctorReserves"};

	// stores the user of a successful answer, keeping the password
	private static final Hook STORE_USER = new Hook() {
		// The listener receives the ok flag as a Boolean; a null or malformed body throws here,
		// which call turns into false.
		public Object got(Context context, String body) throws Exception {
			JSONObject json = new JSONObject(body);
			if (json.getBoolean("ok"))
				User.setLogedIn(true, json, User.getUserPass(context), context);
			return json.getBoolean("ok");
		}
	};

	/**
	 * Runs r at once when already on the main thread, so onPreDataGet runs before call starts its
	 * worker thread; otherwise it posts r to the main looper.
	 */
	private static void ui(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper())
			r.run();
		else
			new Handler(Looper.getMainLooper()).post(r);
	}

	/** Posts name=value pairs (and the user's identity id and password when logged in). */
	private static String fetch(Context context, String path, String cache, boolean getOffline, String... params) {
		// The text "null" marks that no cached copy is known; the catch below turns it into a null
		// result.
		String old = "null";
		try {
			StringBuilder query = new StringBuilder();
			synchronized (ConnectionHelper.class) {
				if (cache != null)
					old = new DbHandler(context).getString(cache, "value");
				// Credentials go first, which is why every pair in the params loop is prefixed
				// with '&'; when nobody is logged in the body therefore begins with '&'.
				if (User.isLogedIn(context))
					query.append("IdentityID=").append(URLEncoder.encode(User.getUserIdentityId(context), "UTF-8"))
							.append("&Password=").append(URLEncoder.encode(User.getUserPass(context), "UTF-8"));
			}
			// Offline mode answers from the cache without any network use; with no cached copy it
			// falls through to a live request.
			if (getOffline && !old.equals("null"))
				return old;
			// params are name, value pairs, e.g. ("DoctorID", "7") appends "&DoctorID=7". Only
			// values are URL-encoded, a null value is sent empty, and an odd count throws inside
			// the try and is handled like a failed request.
			for (int k = 0; k < params.length; k += 2)
				query.append('&').append(params[k]).append('=').append(URLEncoder.encode(params[k + 1] == null ? "" : params[k + 1], "UTF-8"));
			// setDoOutput(true) makes HttpURLConnection send a POST; the timeouts are 5 s to
			// connect and 20 s to read.
			HttpURLConnection con = (HttpURLConnection) new URL(Statics.baseUrl + "/" + path).openConnection();
			con.setConnectTimeout(5000);
			con.setReadTimeout(20000);
			con.setDoOutput(true);
			OutputStream out = con.getOutputStream();
			out.write(query.toString().getBytes("UTF-8"));
			out.close();
			// Any status other than 200 goes to the catch, which falls back to the cached copy.
			if (con.getResponseCode() != 200)
				throw new IOException(path + ": HTTP " + con.getResponseCode());
			// The \\A delimiter makes next() return the whole stream; an empty body throws
			// NoSuchElementException and also counts as a failure.
			String body = new Scanner(con.getInputStream(), "UTF-8").useDelimiter("\\A").next();
			// Only a successful answer overwrites the cache, so a failed refresh keeps the last
			// good copy.
			if (cache != null)
				synchronized (ConnectionHelper.class) {
					new DbHandler(context).insertAndUpdate(cache, body, "");
				}
			return body;
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the caller gets the cached copy when there is one, else null.
			return old.equals("null") ? null : old;
		}
	}

	private static void call(final Context context, final listener l, final String path, final String cache, final boolean getOffline, final Hook hook, final String... params) {
		if (l != null)
			ui(new Runnable() {
				public void run() {
					l.onPreDataGet();
				}
			});
		new Thread(new Runnable() {
			public void run() {
				String body = fetch(context, path, cache, getOffline, params);
				Object value = null;
				try {
					synchronized (ConnectionHelper.class) {
						// Without a hook, the listener type picks the conversion.
						// listenersJsonObject gets a JSONObject, listenersJsonArray a JSONArray,
						// listenersBoolean the ok field (e.g. {"ok":true} gives TRUE), and
						// listenersString the raw body. A null body skips parsing, and a parse
						// error leaves value null.
						value = hook != null ? hook.got(context, body) : body == null ? null
								: l instanceof listenersJsonObject ? new JSONObject(body)
								: l instanceof listenersJsonArray ? new JSONArray(body)
								: l instanceof listenersBoolean ? new JSONObject(body).getBoolean("ok") : body;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Object v = value;
				if (l != null)
					ui(new Runnable() {
						public void run() {
							// null becomes "" for string listeners and false for boolean ones, so
							// only the JSON listeners can receive null.
							if (l instanceof listenersString)
								((listenersString) l).onDataGot(v == null ? "" : (String) v);
							else if (l instanceof listenersJsonObject)
								((listenersJsonObject) l).onDataGot((JSONObject) v);
							else if (l instanceof listenersJsonArray)
								((listenersJsonArray) l).onDataGot((JSONArray) v);
							else
								((listenersBoolean) l).onDataGot(Boolean.TRUE.equals(v));
						}
					});
			}
		}).start();
	}

	public static void refreshAllData(final Context context, final listenersProgress l) {
		// LISTS holds 9 names, so a type-2 user gets all 9 and any other user the first 7, leaving
		// out the two doctor lists.
		final int total = User.isUserIsType2(context) ? LISTS.length : LISTS.length - 2;
		// l must be non-null; onPreProgress runs on the caller's thread, before the worker starts.
		l.onPreProgress();
		new Thread(new Runnable() {
			public void run() {
				for (int k = 0; k < total; k++) {
					// getOffline false forces a live request, and the list name serves as both
					// path and cache key. The result is only cached: a failure keeps the old copy
					// and still counts as progress.
					fetch(context, LISTS[k], LISTS[k], false);
					// current runs 1..total and is copied into a final so the posted Runnable can
					// read it.
					final int current = k + 1;
					ui(new Runnable() {
						public void run() {
							l.onProgressUpdate(total, current);
						}
					});
				}
				ui(new Runnable() {
					public void run() {
						l.onProgressComplete();
					}
				});
			}
		}).start();
	}

	public static void login(Context context, String identityId, final String password, listenersString l) {
		// The typed credentials go as params; when a user is already logged in, fetch also puts
		// the stored ones first. The hook stores the user with the typed password only when
		// logedIn is true, and the listener receives the raw body, or "" when the request failed
		// or the body was not JSON with logedIn.
		call(context, l, "login", null, false, new Hook() {
			public Object got(Context context, String body) throws Exception {
				JSONObject json = new JSONObject(body);
				if (json.getBoolean("logedIn"))
					User.setLogedIn(true, json, password, context);
				return body;
			}
		}, "IdentityID", identityId, "Password", password);
	}

	/** Shows the server's answer; on success its button leads back to Login. */
	public static void registerUser(final Context context, String firstName, String lastName, String identityId, String password, String mobile, String gender, String age, String email, String address, String type) throws JSONException {
		call(context, new listenersJsonObject() {
			public void onPreDataGet() {
			}

			public void onDataGot(JSONObject data) {
				// data is null when no answer came or it was not a JSON object. On ok, the
				// dialog's button finishes context, so context must be an Activity.
				if (data == null)
					Statics.showMsgDialog(context, "خطا در ارتباط با سرور. دوباره تلاش کنید.");
				else if (data.optBoolean("ok"))
					Statics.showMsgDialog(context, data.optString("msg"), new View.OnClickListener() {
						public void onClick(View v) {
							((Activity) context).finish();
						}
					});
				else
					Statics.showMsgDialog(context, data.optString("msg"));
			}
		}, "register", null, false, null, "FirstName", firstName, "LastName", lastName, "IdentityID", identityId, "Password", password,
				"Mobile", mobile, "Gender", gender, "Age", age, "Email", email, "Address", address, "Type", type);
	}

	public static void updateProfile(Context context, String firstName, String lastName, String gender, String age, String email, String address, listenersBoolean l) {
		call(context, l, "updateProfile", null, false, STORE_USER, "FirstName", firstName, "LastName", lastName, "Gender", gender, "Age", age, "Email", email, "Address", address);
	}

	public static void changeMobile(Context context, String mobile, listenersBoolean l) {
		call(context, l, "changeMobile", null, false, STORE_USER, "Mobile", mobile);
	}

	/** Hands and stores the code sent, "" when sending failed. */
	public static void sendVerifyMsg(Context context, String mobile, listenersString l) {
		// The code is stored even when it is empty, which clears an earlier one; SmsReceiver then
		// ignores incoming messages until a send succeeds.
		call(context, l, "sendVerify", null, false, new Hook() {
			public Object got(Context context, String body) {
				String code = "";
				try {
					code = new JSONObject(body).getString("code");
				} catch (Exception e) {
					e.printStackTrace();
				}
				User.setUserVerifyCode(context, code);
				return code;
			}
		}, "Mobile", mobile);
	}

	public static void verifyUser(Context context, listenersBoolean l) {
		// Sends no params: the server can identify the user only from the credentials fetch puts
		// first.
		call(context, l, "verifyUser", null, false, null);
	}

	public static void setUserRegId(Context context, String regId, listenersBoolean l) {
		call(context, l, "regId", null, false, null, "RegID", regId);
	}

	/**
	 * Cached lists use one name as both path and DbHandler key, so getOffline reads the same entry
	 * that refreshAllData fills.
	 */
	public static void getRegions(Context context, boolean getOffline, listenersJsonObject l) {
		call(context, l, "regions", "regions", getOffline, null);
	}

	public static void getCities(Context context, boolean getOffline, listenersJsonObject l) {
		call(context, l, "cities", "cities", getOffline, null);
	}

	public static void getSpecialities(Context context, boolean getOffline, listenersJsonObject l) {
		call(context, l, "specialities", "specialities", getOffline, null);
	}

	/**
	 * A live paged search that is never cached; page is sent as its decimal string, and null
	 * filters are sent as empty values.
	 */
	public static void getDoctors(Context context, int page, String specialityId, String foghetakhasos, String gender, String lastName, String firstName, String medicalId, String status, String cityId, String regionId, listenersJsonArray l) {
		call(context, l, "doctors", null, false, null, "Page", "" + page, "SpecialityID", specialityId, "Foghetakhasos", foghetakhasos, "Gender", gender,
				"LastName", lastName, "FirstName", firstName, "MedicalID", medicalId, "Status", status, "CityID", cityId, "RegionID", regionId);
	}

	/** Every doctor, stored for use without a network (updateOfflineDoctors). */
	public static void getAllDoctors(Context context, boolean getOffline, listenersJsonArray l) {
		// Uses the same path as getDoctors but sends no filters, and caches the answer under
		// "doctors" for getOfflineDoctors.
		call(context, l, "doctors", "doctors", getOffline, null);
	}

	/**
	 * The stored doctors, filtered as the server filters the search. One answer holds every match
	 * (SearchResult asks for no further offline page), whatever the page.
	 */
	public static void getOfflineDoctors(Context context, final int page, final String specialityId, final String foghetakhasos, final String gender, final String lastName, final String firstName, final String status, final String cityId, final String regionId, listenersJsonArray l) {
		// getOffline true means the body is the cached list or, without one, a live fetch of all
		// doctors, which is then cached. A doctor passes when one of its clinics matches both city
		// and region, each non-empty exact filter equals its field, and the names contain the
		// given parts. For example, cityId "3" with an empty regionId keeps doctors with any
		// clinic in city 3. A doctor with an empty Clinics array never passes.
		call(context, l, "doctors", "doctors", true, new Hook() {
			public Object got(Context context, String body) throws Exception {
				JSONArray all = new JSONArray(body == null ? "[]" : body), found = new JSONArray();
				for (int k = 0; k < all.length(); k++) {
					JSONObject d = all.getJSONObject(k);
					boolean clinic = false;
					for (int c = 0; c < d.getJSONArray("Clinics").length(); c++)
						clinic |= is(cityId, d.getJSONArray("Clinics").getJSONObject(c).optString("CityID"))
								&& is(regionId, d.getJSONArray("Clinics").getJSONObject(c).optString("RegionID"));
					if (clinic && is(specialityId, d.optString("SpecialityID")) && is(foghetakhasos, d.optString("Foghetakhasos"))
							&& is(gender, d.optString("Gender")) && is(status, d.optString("Status"))
							&& d.getString("LastName").contains(lastName == null ? "" : lastName)
							&& d.getString("FirstName").contains(firstName == null ? "" : firstName))
						found.put(d);
				}
				return found;
			}
		});
	}

	/**
	 * A null or empty filter matches anything; otherwise the match is exact string equality, e.g.
	 * is("2", "2") is true and is("2", "") is false.
	 */
	private static boolean is(String wanted, String value) {
		return wanted == null || wanted.length() == 0 || wanted.equals(value);
	}

	public static void getDoctorServices(Context context, int doctorId, listenersJsonArray l) {
		// Only one doctor's services, fetched live and not cached; getAllServices fills the cache
		// instead.
		call(context, l, "services", null, false, null, "DoctorID", "" + doctorId);
	}

	/** Every doctor's services, each with its DoctorID. */
	public static void getAllServices(Context context, boolean getOffline, listenersJsonArray l) {
		// Cached under "services", each entry carrying its DoctorID.
		call(context, l, "services", "services", getOffline, null);
	}

	public static void getDoctorGifts(Context context, int doctorId, listenersJsonArray l) {
		call(context, l, "gifts", null, false, null, "DoctorID", "" + doctorId);
	}

	public static void getSchedule(Context context, int doctorId, listenersJsonArray l) {
		call(context, l, "schedule", null, false, null, "DoctorID", "" + doctorId);
	}

	public static void newReserve(Context context, int patientId, int doctorId, int serviceId, String gDate, String time, listenersJsonObject l) {
		// The ids are sent as decimal strings; the server's answer comes back as a JSONObject.
		call(context, l, "reserve", null, false, null, "PatientID", "" + patientId, "DoctorID", "" + doctorId, "ServiceID", "" + serviceId, "Date", gDate, "Time", time);
	}

	public static void getMyReserves(Context context, boolean getOffline, listenersJsonArray l) {
		call(context, l, "myReserves", "myReserves", getOffline, null);
	}

	public static void GetDashboardReserves(Context context, boolean getOffline, listenersJsonObject l) {
		call(context, l, "dashboard", "dashboard", getOffline, null);
	}

	public static void getCurrentReserves(Context context, boolean getOffline, listenersJsonArray l) {
		call(context, l, "currentReserves", "currentReserves", getOffline, null);
	}

	public static void getFavDoctors(Context context, boolean getOffline, listenersJsonArray l) {
		call(context, l, "favDoctors", "favDoctors", getOffline, null);
	}

	public static void newDoctor(Context context, String firstName, String lastName, String mobile, String foghetakhasos, String speciality, String gender, listenersBoolean l) {
		call(context, l, "newDoctor", null, false, null, "FirstName", firstName, "LastName", lastName, "Mobile", mobile, "Foghetakhasos", foghetakhasos, "Speciality", speciality, "Gender", gender);
	}

	public static void GetDoctorDashboardReserves(Context context, boolean getOffline, listenersJsonObject l) {
		call(context, l, "doctorDashboard", "doctorDashboard", getOffline, null);
	}

	public static void getDoctorCurrentReserves(Context context, boolean getOffline, listenersJsonArray l) {
		call(context, l, "doctorReserves", "doctorReserves", getOffline, null);
	}

	/** day0 is today's list of times, day1 tomorrow's...; `count` visits each, for `weeks` weeks. */
	public static void saveDoctorSchedule(Context context, int count, int weeks, ArrayList<String> day0, ArrayList<String> day1, ArrayList<String> day2, ArrayList<String> day3, ArrayList<String> day4, ArrayList<String> day5, ArrayList<String> day6, listenersBoolean l) {
		// Each list is joined with commas, e.g. [09:00, 09:30] becomes "09:00,09:30", and an empty
		// list sends an empty value. All seven lists must be non-null, because they are joined on
		// the caller's thread before call runs.
		call(context, l, "saveSchedule", null, false, null, "count", "" + count, "weeks", "" + weeks, "day0", TextUtils.join(",", day0), "day1", TextUtils.join(",", day1),
				"day2", TextUtils.join(",", day2), "day3", TextUtils.join(",", day3), "day4", TextUtils.join(",", day4), "day5", TextUtils.join(",", day5), "day6", TextUtils.join(",", day6));
	}
}
