/*
 * Registers a resolver with Spring MVC so controller methods can take a CurrentAction parameter
 * filled from the current request.
 */
package com.melnelor.dasc.gateway.integration.web;

import java.util.List;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;

@Configuration
public class ArgumentResolverConfig extends WebMvcConfigurerAdapter {
	@Override
	public void addArgumentResolvers(List<HandlerMethodArgumentResolver> argumentResolvers) {
		// The resolver keeps no per-request fields, so one instance serves every request.
		argumentResolvers.add(new CurrentActionResolver());
	}
}
