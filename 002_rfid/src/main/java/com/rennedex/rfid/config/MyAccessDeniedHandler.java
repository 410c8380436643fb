/*
 * Handles a Spring Security access-denied event by redirecting the browser to the application's
 * /403 page. As a Spring component, it can be injected into the security configuration.
 */
package com.rennedex.rfid.config;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.access.AccessDeniedHandler;
import org.springframework.stereotype.Component;

@Component
public class MyAccessDeniedHandler implements AccessDeniedHandler {

	@Override
	public void handle(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, AccessDeniedException e) throws IOException, ServletException {
		SecurityContextHolder.getContext().getAuthentication();
		
        // The context path is prefixed so the redirect still works when the app is deployed under
        // a non-root path. For example, context "/rfid" gives "/rfid/403".
        httpServletResponse.sendRedirect(httpServletRequest.getContextPath()+"/403");
	}

}
