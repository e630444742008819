/*
 * A file-based configuration whose load(Reader) reads nothing and whose save(Writer) writes
 * nothing.
 */
package est.commons.configuration;

import java.io.Reader;
import java.io.Writer;

import org.apache.commons.configuration.AbstractFileConfiguration;
import org.apache.commons.configuration.ConfigurationException;

public class EstPropertiesConfiguration extends AbstractFileConfiguration {
	
	public void load(Reader in) throws ConfigurationException {
		
	}

	public void save(Writer out) throws ConfigurationException {
		
	}

	 

}
