/*
 * ActiveAndroid model for the LjdjMtadatainfos table: three string columns and two Boolean
 * columns, read back through one static Select.
 */
package com.cyrezo.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

@Table(name = "LjdjMtadatainfos")
public class DBLjdjMtadatainfo extends Model {
	@Column(name = "dossercreatecanvassion")
	public String dossercreatecanvassion;

	@Column(name = "dosserindexcanvassion")
	public String dosserindexcanvassion;

	@Column(name = "dosserindexidentitycard")
	public String dosserindexidentitycard;

	/**
	 * Boxed Boolean, so null marks a value never set; the three-argument constructor leaves both
	 * of these null.
	 */
	@Column(name = "canvassion_identification_number_address")
	public Boolean canvassion_identification_number_address;

	@Column(name = "canvassion_identity_card")
	public Boolean canvassion_identity_card;

	public DBLjdjMtadatainfo()
	{
		super();
	}

	public DBLjdjMtadatainfo(String dossercreatecanvassion, String dosserindexcanvassion, String dosserindexidentitycard)
	{
		super();
		this.dossercreatecanvassion = dossercreatecanvassion;
		this.dosserindexcanvassion = dosserindexcanvassion;
		this.dosserindexidentitycard = dosserindexidentitycard;
	}

	/**
	 * Returns the first row with no filter or ordering, or null when the table is empty. Here new
	 * Select() still names the imported query class, because method names and type names do not
	 * clash.
	 */
	public static DBLjdjMtadatainfo Select()
	{
		return new Select().from(DBLjdjMtadatainfo.class).executeSingle();
	}

}
