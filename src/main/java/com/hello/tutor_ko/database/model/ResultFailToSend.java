/*
 * Stores one PostResultData per row of the failedSendResult table, serialized by ORMLite into a
 * single column, with a generated id that stays -1 until the row is inserted.
 */
package com.hello.tutor_ko.database.model;

import com.hello.tutor_ko.net.protocol.tutor.model.PostResultData;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "failedSendResult")
public class ResultFailToSend
{
    @DatabaseField(columnName = "id", generatedId = true)
    private long id = -1;

    /**
     * Saved as one serialized blob, so PostResultData must stay serializable for rows to be read
     * back.
     */
    @DatabaseField(columnName = "learn_result", dataType = DataType.SERIALIZABLE)
    protected PostResultData result = null;

    public long getId()
    {
        return this.id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public PostResultData getResult()
    {
        return result;
    }

    public void setResult(PostResultData result)
    {
        this.result = result;
    }

}
