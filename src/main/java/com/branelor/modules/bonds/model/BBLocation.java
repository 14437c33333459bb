/*
 * Extends the platform Location with GPS flags, writes the core fix fields to JSON and reads them
 * back, and renders the fix as a LocationInfo XML element. The usedGps flag is always derived from
 * a provider name equal to gps, both when copying a Location and when loading JSON. The other
 * flags are not written to JSON, so they return to false after a JSON round trip.
 */
package com.branelor.modules.bonds.model;

import android.location.Location;

import com.branelor.util.JsonSerializable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BBLocation extends Location implements JsonSerializable {

	private boolean usedGps = false;
	
	private boolean gpsTurnedOn = false;

	private boolean hadToTurnGps = false;

	/** Whether this fix answers an instant-location request; periodic fixes are not. */
	private boolean instant = false;
	
	public BBLocation() {
		// Uses the provider name Unknown, which is not gps, so usedGps stays false.
		super("Unknown");
	}
	
	public BBLocation(Location location) {
		super(location);
		this.setUsedGps("gps".equals(location.getProvider()));
	}
	
	private String formatTime(Date time) {
		// Builds a new formatter on every call, giving month/day/year and a 24-hour clock, with
		// the US locale fixing the field text.
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
		return format.format(time);
	}
	
	@Override
	public JSONObject toJson() throws JSONException {
		// Only these six fields are written; usedGps is rebuilt from the provider on load, and the
		// other flags are lost.
		JSONObject jo = new JSONObject();
		jo.put("latitude", this.getLatitude());
		jo.put("longitude", this.getLongitude());
		jo.put("time", this.getTime());
		jo.put("accuracy", this.getAccuracy());
		jo.put("speed", this.getSpeed());
		jo.put("provider", this.getProvider());
		return jo;
	}
	
	@Override
	public Object fromJson(JSONObject json) throws JSONException {
		loadJson(json);
		return this;
	}

	public String coordinatesText() {
		// A latitude of 40.5 and a longitude of -73.25 give the text 40.5, -73.25.
		return this.getLatitude() + ", " + this.getLongitude();
	}
	
	public BBLocation loadJson(JSONObject json) throws JSONException {
		this.setLatitude(json.getDouble("latitude"));
		this.setLongitude(json.getDouble("longitude"));
		this.setTime(json.getLong("time"));
		// Location keeps accuracy and speed as floats, while JSON returns doubles, so they are
		// narrowed back.
		this.setAccuracy((float) json.getDouble("accuracy"));
		this.setSpeed((float) json.getDouble("speed"));
		this.setProvider(json.getString("provider"));
		this.setUsedGps("gps".equals(this.getProvider()));
		return this;
	}

	public boolean getInstant() {
		return instant;
	}

	public boolean getGpsTurnedOn() {
		return gpsTurnedOn;
	}
	
	public void setGpsTurnedOn(boolean gpsTurnedOn) {
		this.gpsTurnedOn = gpsTurnedOn;
	}
	
	public void setUsedGps(boolean usedGps) {
		this.usedGps = usedGps;
	}

	public Element toXml(Document document) {
		Element node = document.createElement("LocationInfo");
		node.setAttribute("Location", this.coordinatesText());
		node.setAttribute("LocationAccuracy", String.valueOf(this.getAccuracy()));
		// The stored epoch milliseconds are wrapped in a Date so formatTime can render them.
		node.setAttribute("LocationStamp", this.formatTime(new Date(this.getTime())));
		node.setAttribute("UsedGPS", String.valueOf(usedGps));
		node.setAttribute("HadToTurnGPSOn", String.valueOf(hadToTurnGps));
		return node;
	}
}
