/*
 * Holds one scheduled alarm (id, time, group, action), built through AlarmBuilder, saved to and
 * restored from JSON, and turned into a broadcast PendingIntent whose data URI carries the id.
 * fromIntent reads the id, action and group back from such an intent, but the intent carries no
 * time, so an alarm rebuilt that way has a null date.
 */
package com.branelor.modules.bonds.model;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.branelor.util.JsonSerializable;
import com.branelor.util.JsonUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Alarm implements JsonSerializable {

	private String id;
	private Date date;
	private String group;
	private String action;

	/**
	 * Fills a single Alarm instance, and build returns that same instance, so calling builder
	 * methods after build changes the alarm already returned.
	 */
	public static class AlarmBuilder {
		private Alarm alarm = new Alarm();

		public Alarm build() {
			// A missing id gets a random UUID, which gives each built alarm its own data URI in
			// createPendingIntent.
			if (alarm.getId() == null) {
				alarm.setId(UUID.randomUUID().toString());
			}
			// The date is required because getTimeMillis reads it without a null check.
			if (alarm.getDate() == null) {
				throw new IllegalArgumentException("date cannot be null");
			}
			return alarm;
		}

		public AlarmBuilder action(String action) {
			alarm.setAction(action);
			return this;
		}

		public AlarmBuilder date(Calendar date) {
			// Stores the Calendar's instant as a Date; a null Calendar leaves the date null, and
			// build then throws.
			alarm.date = (date != null ? date.getTime() : null);
			return this;
		}

		public AlarmBuilder group(String group) {
			alarm.setGroup(group);
			return this;
		}
	}

	public static Alarm fromIntent(Intent intent) {
		if (intent.getData() == null) {
			return null;
		}

		// The alarm id is the first path segment of the intent's data URI
		List<String> pathParts = intent.getData().getPathSegments();
		if (pathParts.size() < 1) {
			return null;
		}

		Alarm alarm = new Alarm();
		alarm.id = pathParts.get(0);
		alarm.action = intent.getAction();

		Bundle extras = intent.getExtras();
		if (extras != null) {
			alarm.group = extras.getString("group");
		}

		return alarm;
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("id", this.id);
		JsonUtil.putDate(jo, "date", this.date);
		jo.put("group", this.group);
		jo.put("action", this.action);
		return jo;
	}

	@Override
	public Object fromJson(JSONObject json) throws JSONException {
		this.parseJson(json);
		return this;
	}

	public String getAction() {
		return action;
	}

	public Date getDate() {
		return date;
	}

	public long getTimeMillis() {
		return date.getTime();
	}

	public String getGroup() {
		return group;
	}

	public String getId() {
		return id;
	}

	/**
	 * The id and date keys must be present; group and action are optional and keep their current
	 * values when absent.
	 */
	public Alarm parseJson(JSONObject json) throws JSONException {
		this.id = json.getString("id");
		this.date = JsonUtil.getDate(json, "date");
		if (json.has("group")) {
			this.group = json.getString("group");
		}
		if (json.has("action")) {
			this.action = json.getString("action");
		}
		return this;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public void setId(String id) {
		this.id = id;
	}

	public PendingIntent createPendingIntent(Context context, Class<?> alarmReceiverClass) {
		Intent intent = new Intent(context, alarmReceiverClass);
		intent.setData(Uri.parse("alarm://alarms/" + this.getId()));
		intent.setAction(this.getAction());
		intent.putExtra("group", this.getGroup());
		// With request code 0, PendingIntent matches intents by action, data and component but not
		// extras, so alarms with different ids map to different PendingIntents, while the group
		// extra alone does not separate them.
		return PendingIntent.getBroadcast(context, 0, intent, 0);
	}

	@Override
	public String toString() {
		return "BBAlarm [id=" + id + ", date=" + date + ", group=" + group + ", action=" + action + "]";
	}

}
