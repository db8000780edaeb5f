/*
 * Maps one ORMLite row for an organisation: its ID, name, auth code, and type ID and name.
 */
package com.hello.tutor_ko.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 등록해 본 교육기관. 컬럼 이름은 서버의 Organization 키와 같다.
 */
@DatabaseTable(tableName = "org")
public class OrgData {

    /**
     * Starts at -1 and receives the generated key when ORMLite creates the row.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    protected long id = -1;

    /**
     * None of these columns sets canBeNull, so ORMLite's default allows nulls in the text columns.
     */
    @DatabaseField(columnName = "org_id")
    protected int orgID;

    @DatabaseField(columnName = "org_nm")
    protected String orgName;

    @DatabaseField(columnName = "auth_code")
    protected String orgAuthCode;

    @DatabaseField(columnName = "type_id")
    protected int typeID;

    @DatabaseField(columnName = "type_nm")
    protected String typeName;

    public OrgData() {
    }

    public int getOrgID() { return orgID; }
    public void setOrgID(int orgID) { this.orgID = orgID; }

    public String getOrgName() { return orgName; }
    public void setOrgName(String orgName) { this.orgName = orgName; }

    public String getOrgAuthCode() { return orgAuthCode; }
    public void setOrgAuthCode(String orgAuthCode) { this.orgAuthCode = orgAuthCode; }

    public int getTypeID() { return typeID; }
    public void setTypeID(int typeID) { this.typeID = typeID; }

    public String getTypeName() { return typeName; }
    public void setTypeName(String typeName) { this.typeName = typeName; }
}
