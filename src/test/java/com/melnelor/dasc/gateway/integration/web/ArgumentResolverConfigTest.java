/*
 * Starts a minimal MVC context holding ArgumentResolverConfig and a controller that records the
 * CurrentAction it receives, then sends requests through MockMvc. The test expects a CurrentAction
 * stored as a request attribute to reach the controller unchanged, and a new instance to be
 * supplied when no attribute is present.
 */
package com.melnelor.dasc.gateway.integration.web;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.melnelor.dcc.security.auth.api.CurrentAction;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.test.context.junit.jupiter.web.SpringJUnitWebConfig;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;

/**
 * 控制器方法经 DispatcherServlet 取得 CurrentAction 参数
 */
@SpringJUnitWebConfig(ArgumentResolverConfigTest.Config.class)
class ArgumentResolverConfigTest {

	@Configuration
	@EnableWebMvc
	@Import({ArgumentResolverConfig.class, ActionController.class})
	static class Config {
	}

	@RestController
	static class ActionController {
		/**
		 * The controller is a singleton, so this field holds the value from the most recent
		 * request for the test to read.
		 */
		CurrentAction received;

		@GetMapping("/action")
		String action(CurrentAction currentAction) {
			this.received = currentAction;
			return "ok";
		}
	}

	@Autowired
	private WebApplicationContext context;
	@Autowired
	private ActionController controller;

	@Test
	void controllerGetsTheRequestsCurrentActionOrANewOne() throws Exception {
		// webAppContextSetup uses the context's full MVC setup, so the argument resolvers that
		// ArgumentResolverConfig registers take part.
		MockMvc mockMvc = MockMvcBuilders.webAppContextSetup(context).build();
		CurrentAction action = new CurrentAction();
		// The object stored under the attribute "currentAction" is expected to be the very
		// instance passed to the controller.
		mockMvc.perform(get("/action").requestAttr("currentAction", action)).andExpect(status().isOk());
		assertSame(action, controller.received);

		// Without the attribute, the controller is still expected to get a non-null CurrentAction,
		// but a different instance.
		mockMvc.perform(get("/action")).andExpect(status().isOk());
		assertNotNull(controller.received);
		assertNotSame(action, controller.received);
	}
}
