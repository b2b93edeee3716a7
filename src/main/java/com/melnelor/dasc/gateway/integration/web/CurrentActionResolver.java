/*
 * Supplies controller method arguments declared as CurrentAction, returning the object stored
 * under a request attribute or a fresh empty one when none is there.
 */
package com.melnelor.dasc.gateway.integration.web;

import com.melnelor.dasc.gateway.integration.Constants;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.MethodParameter;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

public class CurrentActionResolver implements HandlerMethodArgumentResolver {
	private static final Logger logger = LoggerFactory.getLogger(CurrentActionResolver.class);

	@Override
	public boolean supportsParameter(MethodParameter methodParameter) {
		// Exact type match, so parameters declared as a subclass or supertype of CurrentAction are
		// left to other resolvers.
		return methodParameter.getParameterType().equals(CurrentAction.class);
	}

	@Override
	public Object resolveArgument(MethodParameter methodParameter, ModelAndViewContainer mavContainer,
			NativeWebRequest webRequest, WebDataBinderFactory binderFactory) throws Exception {

		// Only request scope is searched, so a session attribute with the same name is ignored.
		Object currentAction = webRequest.getAttribute(Constants.ATTRIBUTE_NAME_CURRENT_ACTION,
				RequestAttributes.SCOPE_REQUEST);

		if (currentAction == null) {
			logger.debug("new CurrentAction");
			// The new instance is not stored back into the request, so each unresolved parameter
			// gets its own separate object.
			currentAction = new CurrentAction();
		}
		return currentAction;
	}
}
