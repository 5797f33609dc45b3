/*
 * Authenticator that PlatformAds installs process-wide before the news request; it answers every
 * request with the same fixed user name and password.
 */
package jp.co.calvotor.puyo15th.google.monthly;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

final class ProxyAuthenticator extends Authenticator {
	
	final PlatformAds ads;
	
	ProxyAuthenticator(PlatformAds host) {
		super();
		this.ads = host;
	}

	@Override
	protected final PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication("YOUR_USERNAME", "YOUR_PASSWORD".toCharArray());
	}
}
