/*
 * Sends the GET on the calling thread, with params URL-encoded into the query; apiName and
 * platformId are ignored.
 */
package cn.sharesdk.framework.network;

import com.mob.tools.network.KVPair;
import com.mob.tools.network.NetworkHelper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/** Stand-in for the host framework's HTTP helper: a real GET with HttpURLConnection. */
public class SSDKNetworkHelper {

	private static final SSDKNetworkHelper instance = new SSDKNetworkHelper();

	public static SSDKNetworkHelper getInstance() {
		return instance;
	}

	/** Returns the body on 200, else throws with {"status": code, "error": body} as message. */
	public String httpGet(String url, ArrayList<KVPair<String>> params, ArrayList<KVPair<String>> headers,
			NetworkHelper.NetworkTimeOut timeOut, String apiName, int platformId) throws Throwable {
		StringBuilder query = new StringBuilder(url);
		for (KVPair<String> param : params) {
			query.append(query.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(param.name, "UTF-8"))
					.append('=').append(URLEncoder.encode(param.value, "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(query.toString()).openConnection();
		conn.setConnectTimeout(timeOut.connectionTimeout);
		conn.setReadTimeout(timeOut.readTimout);
		if (headers != null) {
			for (KVPair<String> header : headers) {
				conn.setRequestProperty(header.name, header.value);
			}
		}
		int status = conn.getResponseCode();
		InputStream in = status == 200 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (in != null) {
			in.transferTo(body);
			in.close();
		}
		if (status != 200) {
			throw new Throwable(new JSONObject().put("status", status).put("error", body.toString("UTF-8")).toString());
		}
		return body.toString("UTF-8");
	}
}
