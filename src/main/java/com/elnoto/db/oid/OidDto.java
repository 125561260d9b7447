/*
 * Maps one row of the oid table and binds it to OidDaoImpl as its DAO. A row holds an integer id,
 * text fields for the collection, OID, descriptor, syntax and unit, and a kind that is either
 * ATTRIBUTE or PERFORMANCE. Equality and hashing use only the collection, OID, descriptor, syntax
 * and kind, leaving out id and perf_unit. isValid checks whether a record's syntax suits its kind.
 */
package com.elnoto.db.oid;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Objects;

import org.apache.log4j.Logger;

@DatabaseTable(tableName="oid", daoClass = OidDaoImpl.class)
public class OidDto {
	private static Logger log = Logger.getLogger(OidDto.class.getName());
	
	@DatabaseField(id = true)
	private Integer id;
	
	@DatabaseField
	private String oid_Collection;
	
	@DatabaseField
	private String oid;
	
	@DatabaseField
	private String object_descriptor;
	
	@DatabaseField
	private String syntax;
	
	@DatabaseField
	private FieldType attr_perf;
	
	@DatabaseField
	private String perf_unit;

	public OidDto() {
	}	
	
	/**
	 * Leaves id null; the seven-argument constructor below sets it after delegating here.
	 */
	public OidDto(String oid_Collection, String oid, String object_descriptor, String syntax, FieldType attr_perf, String perf_unit) {		
		this.oid_Collection = oid_Collection;
		this.oid = oid;
		this.object_descriptor = object_descriptor;
		this.syntax = syntax; 
		this.attr_perf = attr_perf;
		this.perf_unit = perf_unit;
	}
	
	public OidDto(Integer id, String oid_Collection, String oid, String object_descriptor, String syntax, FieldType attr_perf, String perf_unit) {
		this(oid_Collection, oid, object_descriptor, syntax, attr_perf, perf_unit );
		this.id = id;		
	}


	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getOid_Collection() {
		return oid_Collection;
	}

	public void setOid_Collection(String oid_Collection) {
		this.oid_Collection = oid_Collection;
	}

	public String getOid() {
		return oid;
	}

	public String getPerf_unit() {
		return perf_unit;
	}

	public void setPerf_unit(String perf_unit) {
		this.perf_unit = perf_unit;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getObject_descriptor() {
		return object_descriptor;
	}

	public void setObject_descriptor(String object_descriptor) {
		this.object_descriptor = object_descriptor;
	}

	public String getSyntax() {
		return syntax;
	}

	public void setSyntax(String syntax) {
		this.syntax = syntax;
	}

	public FieldType getAttr_perf() {
		return attr_perf;
	}

	public void setAttr_perf(FieldType attr_perf) {
		this.attr_perf = attr_perf;
	}

	public enum FieldType{
		ATTRIBUTE, 
		PERFORMANCE;
	}

	@Override
	public boolean equals(Object obj) {
		// Writes a debug line on every comparison.
		log.debug("EQUALS");
		if (obj == null) {
			return false;
		} 
		// Requires an exact class match, so an instance of a subclass never equals an OidDto.
		if (getClass() != obj.getClass()) {
			return false;  
		} 
		OidDto other = (OidDto) obj;
		if (!Objects.equals(this.oid_Collection, other.oid_Collection)) {
			return false;
		} 
		if (!Objects.equals(this.oid, other.oid)) {
			return false;
		}
		if (!Objects.equals(this.object_descriptor, other.object_descriptor)) {
			return false;
		}
		if (!Objects.equals(this.syntax, other.syntax)) {
			return false;
		}
		return Objects.equals(this.attr_perf, other.attr_perf);
		}

	/**
	 * Hashes the fields that equals compares.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(oid_Collection, oid, object_descriptor, syntax, attr_perf);
	}
	
	/**
	 * Checks the argument, not this instance. Syntax names must match exactly, case included.
	 * Text-like syntaxes such as "OCTET STRING" are valid only when the kind is not PERFORMANCE,
	 * and numeric ones such as "COUNTER" are valid for either kind. Any other name, for example
	 * "octet string", returns false. A null syntax, or a null kind with a text-like syntax, throws
	 * NullPointerException.
	 */
	public boolean isValid(OidDto oid) {
		String syntax = oid.getSyntax();
		FieldType fieldType = oid.getAttr_perf();
		
		Boolean isValid = false;
		if(syntax.equals("OCTET STRING") 
				|| syntax.equals("OBJECT IDENTIFIER")
				|| syntax.equals("IPADDRESS")
				|| syntax.equals("OPAQUE")
				|| syntax.equals("BIT STRING")) {
			isValid = !fieldType.equals(FieldType.PERFORMANCE);
		}

		// The two name lists share no entry, so at most one of the two branches sets the result.
		if(syntax.equals("COUNTER")
				|| syntax.equals("COUNTER64")
				|| syntax.equals("FLOAT")
				|| syntax.equals("GAUGE")
				|| syntax.equals("INTEGER32")
				|| syntax.equals("SEQUENCE")
				|| syntax.equals("TIMETICKS")
				|| syntax.equals("UNSIGNED")) {
			isValid = true;
		}
		return isValid;
	}			
}
