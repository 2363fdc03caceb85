/*
 * Downloads a page with an HTTP GET through the Apache client and returns its body as text, with
 * each line that was read followed by a newline.
 */
package app.indices;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpFetcher{

	public StringBuilder fetchPage(String... links) {
		StringBuilder builder = new StringBuilder();
		try {
	          HttpClient client = new DefaultHttpClient();
	          // Only links[0] is requested; with no arguments this index throws, and the catch
	          // below absorbs it.
	          HttpGet get = new HttpGet(links[0]);
	          HttpResponse response = client.execute(get);
	          HttpEntity entity = response.getEntity();
	          InputStream content = new BufferedHttpEntity(entity).getContent();
	          BufferedReader reader = new BufferedReader(new InputStreamReader(content));
	          String line = "";
	          while ((line = reader.readLine()) != null) {
	            builder.append(line + "\n");
	          }
		} catch (Exception e) {
		}
		// After any exception the builder still holds the lines read before the failure, possibly
		// none.
		return builder;
	}
}
