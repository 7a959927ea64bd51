package com.valdanix.dms;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdanix.Callback;
import com.valdanix.das.msg.IMsg;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Talks to the device-management service over HTTP: GET /owners/{deviceId} answers a device's owner,
 * GET /subscribe streams the device messages as JSON, one a line.
 */
class HttpDeviceManageService implements IDeviceManageService {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private final String baseUrl;

	HttpDeviceManageService(String address) {
		this.baseUrl = "http://" + address;
	}

	@Override
	public String getOwnerIdByDeviceId(String deviceId) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl + "/owners/" + URLEncoder.encode(deviceId, "UTF-8")).openConnection();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
				return null;
			}
			try (InputStream in = conn.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * The subscription is open when this returns; messages then arrive on a thread of their own, which
	 * reconnects after a lost connection. A failure to connect or to read is passed to onFailure.
	 */
	@Override
	public void subscribeMsgByDeviceTypes(Callback<IMsg> callback, List<String> deviceTypes) {
		HttpURLConnection first = connect(callback);
		Thread reader = new Thread(() -> {
			HttpURLConnection conn = first;
			while (true) {
				if (conn != null) {
					read(conn, callback, deviceTypes);
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					return;
				}
				conn = connect(callback);
			}
		}, "dms-subscriber");
		reader.start();
	}

	private HttpURLConnection connect(Callback<IMsg> callback) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl + "/subscribe").openConnection();
			conn.setReadTimeout(0);
			conn.getResponseCode();
			return conn;
		} catch (IOException e) {
			callback.onFailure(e);
			return null;
		}
	}

	private void read(HttpURLConnection conn, Callback<IMsg> callback, List<String> deviceTypes) {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
			String line;
			while ((line = in.readLine()) != null) {
				try {
					DeviceMsg msg = MAPPER.readValue(line, DeviceMsg.class);
					if (deviceTypes == null || deviceTypes.contains(msg.getSourceDeviceType())) {
						callback.onSuccess(msg);
					}
				} catch (Exception e) {
					callback.onFailure(e);
				}
			}
		} catch (IOException e) {
			callback.onFailure(e);
		}
	}

}
