/*
 * Gathers a case snapshot: an optional check-in, a list of court appointments and the time it was
 * last updated. fromNode parses this from an AllInfo XML tree, keeping only a valid check-in and
 * valid courts and sorting the courts by date. toJson and loadJson store the same snapshot as
 * JSON.
 */
package com.branelor.modules.bonds.model;

import android.util.Log;

import com.branelor.util.JsonSerializable;
import com.branelor.util.JsonUtil;
import com.branelor.util.XmlUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CaseInfo implements JsonSerializable {

	public static CaseInfo fromNode(Node node) {
		CaseInfo info = new CaseInfo();
		// The timestamp is set before the null check, so even an empty result records when it was
		// made.
		info.lastUpdateDate = new Date();
		if (node == null) {
			return info;
		}

		// CheckIn.fromNode returns a blank object for a missing node, and isValid filters that
		// out, leaving checkIn null.
		CheckIn checkIn = CheckIn.fromNode(XmlUtil.selectNode(node, "/AllInfo/CheckIn"));
		if (checkIn != null && checkIn.isValid()) {
			info.checkIn = checkIn;
		}

		NodeList apptNodes = XmlUtil.selectNodes(node, "/AllInfo/Court");
		for (int i = 0; i < apptNodes.getLength(); i++) {
			CourtAppointment court = CourtAppointment.fromNode(apptNodes.item(i));
			// Courts without a name or date are logged and dropped, so the sort below only
			// compares non-null dates, which compareTo needs.
			if (court.isValid()) {
				info.courts.add(court);
			} else {
				Log.w("CaptiraInfo", "Court is invalid: " + court.getName());
			}
		}
		// Sorts in ascending date order, so the earliest court comes first.
		Collections.sort(info.courts);
		return info;
	}

	private Date lastUpdateDate;

	private CheckIn checkIn;

	private List<CourtAppointment> courts = new ArrayList<CourtAppointment>();

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		JsonUtil.putDate(json, "lastUpdateDate", this.lastUpdateDate);
		// JSONObject.put with a null value removes the key, so a missing check-in is simply absent
		// and loadJson skips it.
		json.put("checkIn", this.checkIn != null ? this.checkIn.toJson() : null);
		JsonUtil.putList(json, "courts", this.courts);
		return json;
	}

	@Override
	public Object fromJson(JSONObject json) throws JSONException {
		this.loadJson(json);
		return this;
	}

	public CheckIn getCheckIn() {
		return checkIn;
	}

	public List<CourtAppointment> getCourts() {
		return courts;
	}

	public Date getLastUpdateDate() {
		return lastUpdateDate;
	}

	public CaseInfo loadJson(JSONObject json) throws JSONException {
		if (json.has("lastUpdateDate")) {
			this.lastUpdateDate = JsonUtil.getDate(json, "lastUpdateDate");
		} else {
			// A stored snapshot without a timestamp is treated as updated now.
			this.lastUpdateDate = new Date();
		}
		if (json.has("checkIn")) {
			CheckIn checkIn = new CheckIn();
			checkIn.loadJson(json.getJSONObject("checkIn"));
			this.checkIn = checkIn;
		}
		// Replaces the whole list and keeps the order in which it was stored.
		this.courts = JsonUtil.getList(json, "courts", CourtAppointment.class);
		return this;
	}

	public void setCheckIn(CheckIn checkIn) {
		this.checkIn = checkIn;
	}

	public void setLastUpdateDate(Date lastUpdateDate) {
		this.lastUpdateDate = lastUpdateDate;
	}

	@Override
	public String toString() {
		return "CaptiraInfo [lastUpdateDate=" + lastUpdateDate + ", checkIn=" + checkIn + ", courts=" + courts + "]";
	}
}
