/*
 * JPA entity for DAO tests: a person with a sequence-generated id, a name, an age and a numeric
 * parent reference.
 */
package est.commons.dao;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;

@Entity
public class Person {
	/**
	 * allocationSize 1 makes each insert take its id straight from PERSON_SEQ. The id stays null
	 * until the entity is persisted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "personSeq")
	@SequenceGenerator(name = "personSeq", sequenceName = "PERSON_SEQ", allocationSize = 1)
	private Long id;
	private String name;
	private Integer age;
	/**
	 * Holds another person's id as a plain number, with no mapped relation.
	 */
	private Long parentId;

	/**
	 * JPA needs this no-argument constructor to build loaded entities.
	 */
	public Person() {
	}

	public Person(String name, Integer age, Long parentId) {
		this.name = name;
		this.age = age;
		this.parentId = parentId;
	}

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public Integer getAge() { return age; }
	public void setAge(Integer age) { this.age = age; }
	public Long getParentId() { return parentId; }
	public void setParentId(Long parentId) { this.parentId = parentId; }
}
