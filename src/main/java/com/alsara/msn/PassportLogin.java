package com.alsara.msn;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;

import unnamed.Log;

public final class PassportLogin {

	private final String account;

	private final String password;

	private final String extraParams;

	/**
	 * Constructs a PassportLogin object that encapsulates MSN passport
	 * authentication details.
	 * 
	 * @param account
	 *            The e-mail address.
	 * @param password
	 *            The plaintext (not hashed) password.
	 * @param extraParams
	 *            The extra nexus parameters.
	 */
	public PassportLogin(String account, String password, String extraParams) {
		this.account = account;
		this.password = password;
		this.extraParams = extraParams;
	}

	/**
	 * Fetches authentication ticket data for this authentication credential.
	 * At least two requests are sent to the Passport servers, so the
	 * operation could be time-consuming.
	 * 
	 * @return Authentication ticket data.
	 * @throws ErrorCodeException
	 *             A problem occurred accessing the passport servers.
	 */
	public final String fetchAuthTicket() throws ErrorCodeException {
		String ticket = null;

		try {
			String server = System.getProperty("msn.passport", "nexus.passport.com");

			HttpURLConnection connection = openConnection(
					"https://" + server + "/rdr/pprdr.asp", false);

			String passportUrls = connection.getHeaderField("PassportURLs");
			// If "DALogin=" is missing, indexOf returns -1 and startPos becomes 7, so the
			// substring comes from the wrong place.
			int startPos = passportUrls.indexOf("DALogin=") + 8;
			int slash = passportUrls.indexOf(',', startPos);
			String daLogin = passportUrls.substring(startPos, slash);

			// The second request carries the credentials in the Authorization header.
			connection = openConnection("https://" + daLogin, true);

			int code;
			boolean redirect;
			// Loops for as long as the server keeps answering 302; there is no limit on the number
			// of hops.
			do {
				redirect = false;
				code = connection.getResponseCode();
				switch (code) {
				case 200:
					String authInfo = connection
							.getHeaderField("Authentication-Info");

					// Adding 9 skips "from-PP=" plus the opening quote; because of the +9, the -1
					// check below can never match.
					int nexusTokenIndex = authInfo.indexOf("from-PP=") + 9;
					if (nexusTokenIndex == -1) {
						throw new ErrorCodeException(0,
								"Cannot find authentication ticker");
					}

					// The ticket runs to the next comma or to the end of the header.
					int endQuote = authInfo.indexOf(',', nexusTokenIndex);
					if (endQuote == -1) {
						endQuote = authInfo.length();
					}

					// strip away ' chars
					ticket = authInfo.substring(nexusTokenIndex, endQuote)
							.replaceAll("'", "");

					break;

				case 302:
					// login redirection; follow it
					connection = openConnection(connection
							.getHeaderField("Location"), true);
					redirect = true;
					break;

				case 401:
					throw new ErrorCodeException(401,
							"401 bad request, authentication failed");
				default:
					throw new ErrorCodeException(code, code + " from the passport login server");
				}
			} while (redirect);
		} catch (UnknownHostException e) {
			throw new ErrorCodeException(0, e.getMessage());
		} catch (IOException e) {
			throw new ErrorCodeException(0, e.getMessage());
		}

		return ticket;
	}

	/**
	 * Opens an HTTP connection to a URL and returns the connection.
	 * 
	 * @param url
	 *            URL.
	 * @param addPassportHeader
	 *            If true, includes the authorization header for passport
	 *            authentication.
	 * @return The connected HTTP connection.
	 */
	private HttpURLConnection openConnection(String url,
			boolean addPassportHeader) throws IOException {

		URL url2 = new URL(url);

		HttpURLConnection connection = (HttpURLConnection) url2
				.openConnection();
		connection.setRequestMethod("GET");
		connection.setUseCaches(false);

		// The header holds the URL-encoded account and password followed by the raw extraParams.
		if (addPassportHeader) {
			StringBuffer header = new StringBuffer();
			header.append("Passport1.4 OrgVerb=GET,");
			header.append("OrgURL=http%3A%2F%2Fmessenger%2Emsn%2Ecom,");
			header.append("sign-in=");

			try {
				header.append(URLEncoder.encode(this.account, "UTF-8"));
				header.append(",pwd=");
				header.append(URLEncoder.encode(this.password, "UTF-8"));
				header.append(',');
				header.append(this.extraParams);
			} catch (UnsupportedEncodingException e) {
				// If encoding fails, the header is sent only partly built.
				Log
						.error("Username or password are alphanums, should not get UnsupportedEncodingException");
			}

			// authentication app will need username and password
			connection.addRequestProperty("Authorization", header.toString());
		}

		Log.info(connection.toString());
		// Connects eagerly; the caller reads the headers and response code afterwards.
		connection.connect();
		return connection;
	}

}
