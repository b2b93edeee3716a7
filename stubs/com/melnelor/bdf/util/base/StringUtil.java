// Stand-in for the maker's StringUtil, which no registry serves: only the members this library calls,
// handed on to commons-lang3.
package com.melnelor.bdf.util.base;

import org.apache.commons.lang3.StringUtils;

public class StringUtil {

    /** null 或空串 */
    public static boolean isEmpty(String str) {
        return StringUtils.isEmpty(str);
    }

    /** null、空串或只含空白字符 */
    public static boolean isBlank(String str) {
        return StringUtils.isBlank(str);
    }
}
