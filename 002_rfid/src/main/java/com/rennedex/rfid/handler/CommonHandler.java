/*
 * Adds the signed-in user's details to the model after a controller runs and before its view
 * renders. postHandle acts only when there is a model, the view name is set and does not contain
 * "redirect:", and Spring Security's current authentication has a principal of type User. In that
 * case it puts isAdmin, userrole and username into the model. Any exception is logged and
 * swallowed, so the page still renders without these values.
 */
package com.rennedex.rfid.handler;

import com.rennedex.rfid.domain.User;
import com.rennedex.rfid.domain.UserRole;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

@Component
public class CommonHandler extends HandlerInterceptorAdapter {
	private static final Logger LOGGER = LoggerFactory.getLogger(CommonHandler.class);

	@Override
	public void postHandle(final HttpServletRequest request, final HttpServletResponse response, final Object handler,
			final ModelAndView modelAndView) {
		try {
			if (modelAndView != null) {
				String viewName = modelAndView.getViewName();
				if (viewName != null && !viewName.contains("redirect:")
						&& SecurityContextHolder.getContext().getAuthentication() != null
						&& SecurityContextHolder.getContext().getAuthentication().getPrincipal() != null) {
					Object principal = SecurityContextHolder.getContext().getAuthentication().getPrincipal();
					User user = null;
					// Other principal types, such as the String that Spring Security uses for
					// anonymous users, leave the model unchanged.
					if (principal instanceof User) {
						user = (User) principal;
						List<UserRole> userRoleList = user.getUserRoles();
						modelAndView.getModel().put("isAdmin", false);
						// isAdmin starts false and the loop stops at the first superuser,
						// administrator or party administrator role. Roles [X, ADMINISTRATOR, Y]
						// give ADMINISTRATOR and true, roles [X, Y] give Y and false, and an empty
						// list sets no userrole.
						for (UserRole ur : userRoleList) {
							// the administrator roles include the superuser's (User.getAuthorities)
							if (ur.getRole().equalsIgnoreCase(UserRole.SUPERUSER) || ur.getRole().equalsIgnoreCase(UserRole.ADMINISTRATOR)
									|| ur.getRole().equalsIgnoreCase(UserRole.PARTY_ADMINISTRATOR)) {
								modelAndView.getModel().put("isAdmin", true);
								modelAndView.getModel().put("userrole", ur.getRole());
								break;
							}
							modelAndView.getModel().put("userrole", ur.getRole());

						}

						modelAndView.getModel().put("username", user.getFirstName());
					}

				}

			}
		} catch (Exception e) {
			LOGGER.info("CommonHandler: " + e.getMessage());
		}

	}

}
