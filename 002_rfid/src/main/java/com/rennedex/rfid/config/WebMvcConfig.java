/*
 * Registers the CommonHandler bean as a Spring MVC interceptor. No path patterns are given, so it
 * applies to every request mapped to a handler.
 */
package com.rennedex.rfid.config;

import com.rennedex.rfid.handler.CommonHandler;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
public class WebMvcConfig implements WebMvcConfigurer {

	@Autowired
	CommonHandler commonReferenceInterceptor;
	  
    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        registry.addInterceptor(commonReferenceInterceptor);
    }
	
}
