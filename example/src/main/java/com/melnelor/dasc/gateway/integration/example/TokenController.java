/*
 * Offers two GET endpoints that pick a processor from the manager by the "type" parameter. /token
 * issues a token for a user with optional permissions. /user reads a token back and reports its
 * user, permissions and expiry. Both endpoints pass the same issuer and audience constants, so a
 * token from /token is checked against the same iss and aud in /user.
 */
package com.melnelor.dasc.gateway.integration.example;

import static com.melnelor.dasc.gateway.integration.Constants.DSGI_AUDIENCE_DSG;
import static com.melnelor.dasc.gateway.integration.Constants.DSGI_ISSUER_DSG;

import com.melnelor.dasc.gateway.integration.accesstoken.AccessTokenProcessable;
import com.melnelor.dasc.gateway.integration.accesstoken.AccessTokenProcessorManager;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 示例：创建访问令牌，并从访问令牌中读取用户
 */
@RestController
public class TokenController {

    @Autowired
    private AccessTokenProcessorManager manager;

    @GetMapping("/token")
    public String token(@RequestParam String type, @RequestParam String user,
            @RequestParam(required = false) String[] perm) {
        // perm is optional and arrives as null when absent; it goes on as the varargs permission
        // array.
        return manager.getProcessor(type).createTokenString(DSGI_ISSUER_DSG, DSGI_AUDIENCE_DSG, user, perm);
    }

    @GetMapping("/user")
    public Map<String, Object> user(@RequestParam String type, HttpServletRequest request,
            CurrentAction currentAction) {
        AccessTokenProcessable processor = manager.getProcessor(type);
        // The request must carry the token under the parameter name that the chosen processor
        // reports, not under a fixed name.
        String token = request.getParameter(processor.getTokenName());
        // LinkedHashMap keeps the keys in the order user, permissions, expired in the JSON
        // response.
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("user", processor.getUserIdentity(DSGI_ISSUER_DSG, DSGI_AUDIENCE_DSG, token));
        result.put("permissions", processor.getUserPermissions(DSGI_ISSUER_DSG, DSGI_AUDIENCE_DSG, token));
        result.put("expired", processor.isExpired(DSGI_ISSUER_DSG, DSGI_AUDIENCE_DSG, token));
        return result;
    }
}
