/*
 * Runs after a successful logout. It looks up a cookie named "docket" through
 * CommonsMethod.getCookie and logs its value when it is present. It then passes control to the
 * Spring Security superclass, which sends the post-logout redirect. Any exception from the cookie
 * lookup is logged and swallowed, so the redirect still happens.
 */
package com.rennedex.rfid.config;

import com.rennedex.rfid.dao.IdleTimeDao;
import com.rennedex.rfid.dao.ReaderStatusRepository;
import com.rennedex.rfid.helper.CommonsMethod;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.logout.LogoutSuccessHandler;
import org.springframework.security.web.authentication.logout.SimpleUrlLogoutSuccessHandler;

public class CustomLogoutSuccessHandler extends SimpleUrlLogoutSuccessHandler implements LogoutSuccessHandler {
	
	@Autowired
	ReaderStatusRepository rsr;

	@Autowired
	IdleTimeDao idleTimeDao;

	private static final Logger LOGGER = LoggerFactory.getLogger(CustomLogoutSuccessHandler.class);

	@Override
	public void onLogoutSuccess(HttpServletRequest request, HttpServletResponse response, Authentication authentication) throws IOException, ServletException {
		LOGGER.info("onLogoutSuccess");
		request.getCookies();
		// A failure while reading the cookie must not stop the logout. The exception message is
		// logged at info level and control falls through to the superclass call.
		try {
			Cookie docketCookie = CommonsMethod.getCookie(request, "docket");
			if (docketCookie != null && docketCookie.getValue() != null) {
				LOGGER.info("Logout Handler Reading from cookie" + docketCookie.getValue());
			}
		} catch (Exception e) {
			LOGGER.info("Custom LogOut Exception 63" + e.getMessage());
		}

		// SimpleUrlLogoutSuccessHandler works out the target URL and redirects the browser.
		// Without this call the response would carry no redirect after logout.
		super.onLogoutSuccess(request, response, authentication);
	}
}
