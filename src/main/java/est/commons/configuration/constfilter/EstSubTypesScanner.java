/*
 * Reflections scanner that records, for each scanned class, superclass-to-class and
 * interface-to-class name pairs in its store. A pair is kept only if acceptResult lets the name
 * through. acceptResult accepts any name that matches packageName as a regular expression.
 * Otherwise it falls back to the result filter, which by default excludes java.lang.Object.
 */
package est.commons.configuration.constfilter;

import java.util.List;

import org.reflections.scanners.AbstractScanner;
import org.reflections.util.FilterBuilder;

public class EstSubTypesScanner extends AbstractScanner {
	private String packageName;
	
    public EstSubTypesScanner() {
        this(true);
    }
 
    public EstSubTypesScanner(boolean excludeObjectClass) {
        if (excludeObjectClass) {
            filterResultsBy(new FilterBuilder().exclude(Object.class.getName())); //exclude direct Object subtypes
        }
    }

    public void setPackageName(String packageName){
    	this.packageName = packageName;
    }
    
    public boolean acceptResult(String fqn){
    	// String.matches needs the whole name to match, so a package prefix needs a trailing ".*".
    	if (packageName != null && fqn.matches(packageName))
    			return true;
    	return super.acceptResult(fqn);
    }
    
    
    public void scan(final Object cls) {
        String className = getMetadataAdapter().getClassName(cls);
        String superclass = getMetadataAdapter().getSuperclassName(cls);
        if (acceptResult(superclass)) {
            getStore().put(superclass, className);
        }
        final List<String> interfaces = getMetadataAdapter().getInterfacesNames(cls);
        for(final String anInterface : interfaces){
            if (acceptResult(anInterface)) {
                getStore().put(anInterface, className);
            }	
        }
    }
    

}
