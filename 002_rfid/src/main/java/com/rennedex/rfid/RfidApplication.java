/*
 * Spring Boot entry point for the web application, runnable from main or as a deployed servlet
 * war, with scheduled tasks and async methods enabled for its beans.
 */
package com.rennedex.rfid;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication
@EnableScheduling
@EnableAsync
public class RfidApplication extends SpringBootServletInitializer {

	/**
	 * Used when a servlet container starts the application; it registers this class as the
	 * configuration source.
	 */
	@Override
	protected SpringApplicationBuilder configure(SpringApplicationBuilder builder) {
		return builder.sources(RfidApplication.class);
	}

	public static void main(String[] args) {
		SpringApplication.run(RfidApplication.class, args);
	}
}
