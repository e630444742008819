/*
 * Null-or-empty checks overloaded by type, where 0 and -1 also count as empty for Integer and
 * Long, and 0 does for Double. The Object overload is picked only when no more specific overload
 * fits the static type, and it treats null and the empty string as empty.
 */
package est.commons.utils;

import java.util.List;
import java.util.Set;

public class EmptyUtils {

	public static boolean isEmpty(List<?> l) {
		if (null == l || l.isEmpty() || 0 == l.size()) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean isEmpty(Set<?> s) {
		if (null == s || s.isEmpty() || 0 == s.size()) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean isEmpty(String s){
		if (null == s || "".equals(s) || 0 == s.length()) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean isEmpty(Double d){
		// d == 0 unboxes the value, so both 0.0 and -0.0 count as empty.
		if(null == d || d == 0){
			return true;
		}else{
			return false;
		}
	}
	
	public static boolean isEmpty(String[] s) {
		if (null == s || 0 == s.length) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean isEmpty(Integer i) {
		// isEmpty(-1) and isEmpty(0) are true, while isEmpty(1) is false.
		if (null == i || 0 == i || -1 == i) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean isEmpty(Long l) {
		if (null == l || 0 == l || -1 == l) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean isEmpty(Object obj) {
		if (null == obj || "".equals(obj)) {
			return true;
		} else {
			return false;
		}
	}
	
}
