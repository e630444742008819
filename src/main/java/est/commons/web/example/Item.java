/*
 * JPA entity for table EXAMPLE_ITEM, with a generated id and a name.
 */
package est.commons.web.example;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * Entity of the example web application.
 */
@Entity
@Table(name = "EXAMPLE_ITEM")
public class Item {
	/**
	 * allocationSize 1 fetches a new value from EXAMPLE_ITEM_SEQ on each insert, so ids follow the
	 * sequence with no preallocated block.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "itemSeq")
	@SequenceGenerator(name = "itemSeq", sequenceName = "EXAMPLE_ITEM_SEQ", allocationSize = 1)
	private Long id;
	private String name;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
