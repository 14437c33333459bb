/*
 * Holds the next scheduled check-in as an id and a date, parsed from an XML node or restored from
 * JSON. A check-in counts as valid only when both values are present, and CaseInfo keeps only
 * valid ones.
 */
package com.branelor.modules.bonds.model;

import android.util.Log;

import com.branelor.util.JsonSerializable;
import com.branelor.util.JsonUtil;
import com.branelor.util.XmlUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Node;

public class CheckIn implements JsonSerializable {

	/**
	 * Shared US-locale pattern for the English day and month abbreviations, followed by the day
	 * number and the year.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM dd, yyyy", Locale.US);

	public static CheckIn fromNode(Node node) {
		CheckIn checkIn = new CheckIn();
		if (node == null) {
			// A missing node yields an empty check-in, which isValid rejects.
			return checkIn;
		}

		checkIn.id = XmlUtil.getText(node, "ScheduledCheckInId", null);
		String dateText = XmlUtil.getText(node, "NextCheckInDate", null);
		if (dateText != null) {
			try {
				checkIn.nextCheckInDate = dateFormat.parse(dateText);
			} catch (ParseException e) {
				// A date that fails to parse is logged and left null, which makes the check-in
				// invalid.
				Log.e("CaptiraCheckIn", "Error parsing date: " + dateText);
			}
		}
		return checkIn;
	}

	private Date nextCheckInDate;

	private String id;

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("id", this.id);
		// The date is stored under the key date, the same key loadJson reads back.
		JsonUtil.putDate(json, "date", this.nextCheckInDate);
		return json;
	}

	@Override
	public Object fromJson(JSONObject json) throws JSONException {
		this.loadJson(json);
		return this;
	}

	public Date getNextCheckInDate() {
		return nextCheckInDate;
	}

	public String getId() {
		return id;
	}

	public CheckIn loadJson(JSONObject json) throws JSONException {
		// getString throws JSONException when id is absent, so a stored check-in needs an id.
		this.id = json.getString("id");
		this.nextCheckInDate = JsonUtil.getDate(json, "date");
		return this;
	}

	public boolean isValid() {
		return this.id != null && this.nextCheckInDate != null;
	}

	@Override
	public String toString() {
		return "CaptiraCheckIn [id=" + id + ", date=" + nextCheckInDate + "]";
	}

}
