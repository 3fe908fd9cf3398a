package asia.digitalcreative.vice;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a URL with a blocking GET and parses the body as one JSON object. It blocks, so it must
 * run off the main thread.
 */
public class JsonParser {

	/**
	 * Returns null when the request fails (no connection, or a reply other than 2xx); a body that
	 * is not a JSON object throws JSONException.
	 */
	public JSONObject getJSON(String url) throws JSONException {
		StringBuilder body = new StringBuilder();
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("GET");
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					connection.getInputStream(), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				body.append(line).append('\n');
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return new JSONObject(body.toString());
	}

}
