// Stand-in for the maker's CurrentAction, which no registry serves: only the members this library calls.
package com.melnelor.dcc.security.auth.api;

public class CurrentAction {
}
