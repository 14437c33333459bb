/*
 * Holds one court date with its name and location, parsed from an XML node or restored from JSON.
 * fromNode combines the CourtDate and CourtTime texts into a single Date and gives each parse a
 * new random id. compareTo orders appointments by that date, which CaseInfo uses to sort them.
 * isValid and hasFullAddress report which fields are filled.
 */
package com.branelor.modules.bonds.model;

import android.util.Log;

import com.branelor.util.JsonSerializable;
import com.branelor.util.JsonUtil;
import com.branelor.util.XmlUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Node;

public class CourtAppointment implements Comparable<CourtAppointment>, JsonSerializable {

	private static final String TAG = CourtAppointment.class.getSimpleName();

	/**
	 * Parses a date text, a space and a 12-hour time with an AM/PM marker, such as a CourtDate
	 * followed by 09:00AM.
	 */
	private static final DateFormat dateFormat = new SimpleDateFormat("EEE, MMM dd, yyyy hh:mmaaa", Locale.US);

	public static CourtAppointment fromNode(Node node) {
		CourtAppointment court = new CourtAppointment();
		if (node == null) {
			return court;
		}

		// The id is random on each parse, so parsing the same XML twice yields different ids; it
		// stays fixed once stored as JSON.
		court.setId(UUID.randomUUID().toString());

		String dateText = XmlUtil.getText(node, "CourtDate", null);
		// A missing CourtTime defaults to 09:00AM, so a CourtDate on its own still parses to a
		// time of nine in the morning.
		String timeText = XmlUtil.getText(node, "CourtTime", "09:00AM");
		Date date = null;
		if (dateText != null && timeText != null) {
			try {
				date = dateFormat.parse(dateText + " " + timeText);
			} catch (ParseException e) {
				// On a parse failure the date stays null, so isValid is false and CaseInfo drops
				// the court.
				Log.e(TAG, "Error parsing date: " + dateText + " " + timeText);
			}
		}
		court.setCourtDate(date);

		court.setName(XmlUtil.getText(node, "CourtName", null));
		court.setAddress(XmlUtil.getText(node, "CourtAddress", null));
		court.setCity(XmlUtil.getText(node, "CourtCity", null));
		court.setState(XmlUtil.getText(node, "CourtState", null));

		return court;
	}

	private String id;

	private Date courtDate;

	private String name;

	private String address;

	private String city;

	private String state;

	/**
	 * Returns null for an absent key; toJson leaves null fields out, because JSONObject.put
	 * removes a key given null, so this restores them as null.
	 */
	private String optString(JSONObject json, String key) throws JSONException {
		if (json.has(key)) {
			return json.getString(key);
		} else {
			return null;
		}
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCourtDate(Date courtDate) {
		this.courtDate = courtDate;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setState(String state) {
		this.state = state;
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("id", this.id);
		JsonUtil.putDate(json, "date", this.courtDate);
		json.put("name", this.name);
		json.put("address", this.address);
		json.put("city", this.city);
		json.put("state", this.state);
		return json;
	}

	@Override
	public Object fromJson(JSONObject json) throws JSONException {
		loadJson(json);
		return this;
	}

	@Override
	public int compareTo(CourtAppointment another) {
		// Both dates must be non-null; CaseInfo sorts only courts that passed isValid.
		return this.getCourtDate().compareTo(another.getCourtDate());
	}

	public String getAddress() {
		return address;
	}

	public String getCity() {
		return city;
	}

	public Date getCourtDate() {
		return courtDate;
	}

	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		return "CaptiraCourtAppointment [id=" + id + ", date=" + courtDate + ", name=" + name + ", address=" + address
				+ ", city=" + city + ", state=" + state + "]";
	}

	public String getName() {
		return name;
	}

	public String getState() {
		return state;
	}

	public CourtAppointment loadJson(JSONObject json) throws JSONException {
		// id and name are read with getString, which throws JSONException when the key is absent;
		// the address fields are optional.
		this.id = json.getString("id");
		this.courtDate = JsonUtil.getDate(json, "date");
		this.name = json.getString("name");
		this.address = optString(json, "address");
		this.city = optString(json, "city");
		this.state = optString(json, "state");
		return this;
	}

	public boolean hasFullAddress() {
		// All three parts are needed; a court with only an address and no city or state returns
		// false.
		return this.address != null && this.city != null && this.state != null;
	}

	public boolean isValid() {
		// Name and date are the minimum CaseInfo requires to keep a court from XML.
		return this.name != null && this.courtDate != null;
	}
}
