/*
 * BookMapData is an ORMLite row of the "bookMapData" table. Each row ties a class and a student to
 * a position in a book: book, chapter, part, content group and content index, plus a scenario
 * type. It can be filled field by field or copied from a PostResultData. learnStatus is not a
 * column and lives only in memory. clone gives a field-by-field copy.
 */
package com.hello.tutor_ko.database.model;

import com.hello.tutor_ko.net.protocol.tutor.model.PostResultData;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "bookMapData")
public class BookMapData implements Cloneable{

    /**
     * Equal to the column name of contentID, for code that refers to that column by name.
     */
    final static public String CONSTANT_CONTENT_ID = "contentID";

    @DatabaseField(columnName = "id", generatedId = true)
    protected long id = -1;

    /**
     * classID, userID, bookID and chapterID are declared canBeNull = false. The long ids default
     * to -1 to mark them as unset.
     */
    @DatabaseField(columnName = "class_id", canBeNull = false)
    protected long classID = -1;

    @DatabaseField(columnName = "student_id", canBeNull = false)
    protected long userID = -1;

    @DatabaseField(columnName = "scenarioType")
    protected int scenarioType = 0;

    @DatabaseField(columnName = "bookUID", canBeNull = false)
    protected String bookID;

    @DatabaseField(columnName = "chapterUID",canBeNull = false)
    protected String chapterID;

    @DatabaseField(columnName = "partUID")
    protected String partID;

    @DatabaseField(columnName = "partType")
    protected String partType;

    @DatabaseField(columnName = "groupUID")
    protected String groupID;

    /**
     * Has no explicit initialiser, so it is 0 until set.
     */
    @DatabaseField(columnName = "contentID")
    protected long contentID;

    /**
     * Not annotated, so it is neither stored nor loaded.
     */
    private int learnStatus = 0;

    public BookMapData(){

    }

    /**
     * Copies each value under a different getter name: groupID from getContentGroupUID, contentID
     * from getContentIdx and scenarioType from getTypeID. A null argument leaves every default in
     * place, so classID and userID stay -1 and bookID and chapterID stay null, though those
     * columns are declared not-null.
     */
    public BookMapData (PostResultData data){
        if(data != null){
            classID = data.getClassID();
            userID = data.getUserID();
            bookID = data.getBookUID();
            chapterID = data.getChapterUID();
            partID = data.getPartUID();
            partType = data.getPartType();
            groupID = data.getContentGroupUID();
            contentID = data.getContentIdx();
            scenarioType = data.getTypeID();
        }
    }

    public long getId() {
        return id;
    }
    public void setId(long id) {
        this.id = id;
    }
    public long getClassID() {
        return classID;
    }
    public void setClassID(long classID) {
        this.classID = classID;
    }
    public long getUserID() {
        return userID;
    }
    public void setUserID(long userID) {
        this.userID = userID;
    }
    public String getBookID() {
        return bookID;
    }
    public void setBookID(String bookID) {
        this.bookID = bookID;
    }
    public String getChapterID() {
        return chapterID;
    }
    public void setChapterID(String chapterID) {
        this.chapterID = chapterID;
    }
    public String getPartID() {
        return partID;
    }
    public void setPartID(String partID) {
        this.partID = partID;
    }
    public String getPartType() {
        return partType;
    }
    public void setPartType(String partType) {
        this.partType = partType;
    }
    public String getGroupID() {
        return groupID;
    }
    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }
    public long getContentID() {
        return contentID;
    }
    public void setContentID(long contentID) {
        this.contentID = contentID;
    }
    public int getScenarioType() {
        return scenarioType;
    }
    public void setScenarioType(int scenarioType) {
        this.scenarioType = scenarioType;
    }
    public int getLearnStatus() {
        return learnStatus;
    }
    public void setLearnStatus(int learnStatus) {
        this.learnStatus = learnStatus;
    }

    /**
     * Object.clone copies every field, including id. The declared CloneNotSupportedException
     * cannot arise here because the class implements Cloneable.
     */
    @Override
    public BookMapData clone() throws CloneNotSupportedException {
        return (BookMapData) super.clone();
    }
}
