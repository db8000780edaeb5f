/*
 * Maps a row of the tip table through ORMLite, keyed by a generated id and a required tip UID. Its
 * content list is wrapped in ContentGroup.ContentData and saved as one serialized column. The
 * first setContents call creates the wrapper and later calls swap the list inside it, and
 * getContents returns null until contents are set.
 */
package com.hello.tutor_ko.database.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;

@DatabaseTable(tableName = "tip")
public class Tip implements Serializable
{
    @DatabaseField(columnName = "id", generatedId = true)
    protected long id = -1;

    /**
     * The field is named tipUID but its column is tipID, and ORMLite queries must use the column
     * name.
     */
    @DatabaseField(canBeNull = false, columnName = "tipID")
    protected String tipUID;

    @DatabaseField(columnName = "contents", dataType = DataType.SERIALIZABLE)
    protected ContentGroup.ContentData contents = null;

    /**
     * 0 until a caller sets it; nothing in this class updates it.
     */
    @DatabaseField(columnName = "lastUpdate")
    private long lastUpdate = 0;

    @DatabaseField(columnName = "extra")
    private String extra = "";

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public String getTipUID()
    {
        return tipUID;
    }

    public void setTipUID(String tipUID)
    {
        this.tipUID = tipUID;
    }

    public long getLastUpdate()
    {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate)
    {
        this.lastUpdate = lastUpdate;
    }

    public ArrayList<Content> getContents()
    {
        return contents == null ? null : contents.getContents();
    }

    public void setContents(ArrayList<Content> contents)
    {
        if (this.contents == null)
            this.contents = new ContentGroup.ContentData(contents);

        this.contents.setContents(contents);
    }

    public String getExtra()
    {
        return extra;
    }

    public void setExtra(String extra)
    {
        this.extra = extra;
    }

}
