/*
 * Spring Security setup for the web application. Users are looked up by name in the user
 * repository, and passwords are compared as stored text. Every request needs a signed-in user
 * except the sign-in, remember, expire, handheld API and static resource paths. Sign-out goes
 * through CustomLogoutSuccessHandler, and refused access through the injected
 * MyAccessDeniedHandler.
 */
package com.rennedex.rfid.config;

import com.rennedex.rfid.dao.UserRepository;
import com.rennedex.rfid.domain.User;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.crypto.password.NoOpPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.SecurityFilterChain;

@Configuration
public class SecurityConfig {

	@Autowired
	UserRepository userRepo;

	@Autowired
	MyAccessDeniedHandler accessDeniedHandler;

	@Bean
	public CustomLogoutSuccessHandler logoutSuccessHandler() {
		return new CustomLogoutSuccessHandler();
	}

	// Users come from the user table; User.getPassword() already answers the plain password.
	@Bean
	public UserDetailsService userDetailsService() {
		// User is returned directly as the UserDetails, so User must implement that interface; a
		// missing user becomes UsernameNotFoundException, which Spring treats as a failed sign-in.
		return username -> {
			User user = userRepo.findByUsername(username);
			if (user == null) {
				throw new UsernameNotFoundException(username);
			}
			return user;
		};
	}

	/**
	 * NoOpPasswordEncoder is deprecated in Spring Security, hence the suppression; it matches the
	 * given password against the stored one as plain strings.
	 */
	@SuppressWarnings("deprecation")
	@Bean
	public PasswordEncoder passwordEncoder() {
		return NoOpPasswordEncoder.getInstance();
	}

	// Handheld devices and page scripts post without a CSRF token. The sign-in page asks for a
	// remembered user (getRemember), which answers no password.
	@Bean
	public SecurityFilterChain filterChain(HttpSecurity http) throws Exception {
		// Rules are checked in order, so the listed paths are matched first and every other
		// request needs authentication; /login must be permitted, or the redirect to it would also
		// demand a sign-in.
		http.csrf().disable()
				.authorizeRequests()
				.antMatchers("/login", "/getRemember", "/expire", "/handheldapi/**", "/resources/**").permitAll()
				.anyRequest().authenticated()
				.and().formLogin().loginPage("/login").permitAll()
				.and().logout().logoutSuccessHandler(logoutSuccessHandler()).permitAll()
				.and().exceptionHandling().accessDeniedHandler(accessDeniedHandler);
		return http.build();
	}
}
