/*
 * Book is one ORMLite row of the "book" table, and it is also Serializable. The book type and the
 * source and translation languages are stored as strings. Their setters and getters convert
 * through each enum's getEnum, so an unrecognised stored string reads back as a fallback value
 * instead of failing. levelGrade and learnStatus have no DatabaseField annotation, so they exist
 * only in memory and are 0 on every loaded row. toString builds a short multi-line summary, with
 * lastUpdate formatted by TimeUtil.
 */
package com.hello.tutor_ko.database.model;

import com.hello.tutor_ko.utils.LanguageManager.Language;
import com.hello.tutor_ko.utils.TimeUtil;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "book")
public class Book implements Serializable {

    /**
     * Maps each book type to the string kept in the bookType column. getEnum turns that string
     * back into a constant without regard to case.
     */
    public enum BookType {
        DEFAULT("default"),
        LEVEL("level"),
        UNKNOWN("unknown");

        private final String value;

        BookType(final String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }

        /**
         * Scans values() linearly and matches case-insensitively, so "LEVEL" gives LEVEL. Null, or
         * a string such as "foo" that matches nothing, gives UNKNOWN. The result is therefore
         * never null.
         */
        public static BookType getEnum(final String value) {
            BookType bookType = null;
            if (value != null) {
                for (BookType val : values()) {
                    if (val.toString().equalsIgnoreCase(value)) {
                        bookType = val;
                        break;
                    }
                }
            }
            if (bookType == null) {
                bookType = UNKNOWN;
            }
            return bookType;
        }

        /**
         * This overload takes a BookType, so it does not override Object.equals. It compares the
         * two string values case-insensitively and throws NullPointerException on a null argument.
         */
        public boolean equals(final BookType value) {
            return this.value.equalsIgnoreCase(value.toString());
        }

        /**
         * Performs exactly the same case-insensitive comparison as equals(BookType).
         */
        public boolean contains(final BookType value) {
            return this.value.equalsIgnoreCase(value.toString());
        }
    }

    /**
     * Holds -1 until ORMLite assigns the generated key on insert.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private long id = -1;

    /**
     * Declared canBeNull = false, so it must be set before the row is written.
     */
    @DatabaseField(columnName = "bookUID", canBeNull = false)
    private String bookID;

    @DatabaseField(columnName = "bookCode")
    private String bookCode = "";

    /**
     * Always holds a normalised BookType string when written through either setBookType overload.
     */
    @DatabaseField(columnName = "bookType")
    private String bookType = "";

    @DatabaseField(columnName = "title")
    private String title = "";

    @DatabaseField(columnName = "description")
    private String desc = "";

    @DatabaseField(columnName = "writerID")
    private long writerID = -1;

    @DatabaseField(columnName = "writerName")
    private String writerName = "";

    @DatabaseField(columnName = "publishingName")
    private String publishingName = "";

    @DatabaseField(columnName = "creationDate")
    private long creationDate = 0;

    @DatabaseField(columnName = "lastUpdate")
    private long lastUpdate = 0;

    @DatabaseField(columnName = "coverImage")
    private String coverImage = "";

    @DatabaseField(columnName = "sourceLanguage")
    private String srcLang = "";

    @DatabaseField(columnName = "translateLanguage")
    private String transLang = "";

    /**
     * With useGetSet, ORMLite reads and writes this column through getExtra and setExtra instead
     * of the field itself.
     */
    @SuppressWarnings("FieldCanBeLocal")
    @DatabaseField(columnName = "extra", useGetSet = true)
    private String extra = "";

    @DatabaseField(columnName = "bookmap_id")
    private int bookMapID = 0;

    @DatabaseField(columnName = "class_id")
    private int classID = 0;

    /**
     * Neither field is annotated, so neither is persisted, and both start at 0 after a load.
     */
    private int levelGrade = 0;
    private int learnStatus = 0;

    public Book() {
        super();
    }

    public void setID(long id) {
        this.id = id;
    }

    public long getID() {
        return this.id;
    }

    public void setBookID(final String bookID) {
        this.bookID = bookID;
    }

    public String getBookID() {
        return this.bookID;
    }

    public void setBookCode(final String bookCode) {
        this.bookCode = bookCode;
    }

    public String getBookCode() {
        return this.bookCode;
    }

    /**
     * Null is stored as "unknown", so this setter never leaves the column null.
     */
    public void setBookType(final BookType bookType) {
        if (bookType != null) {
            this.bookType = bookType.toString();
        } else {
            this.bookType = BookType.UNKNOWN.toString();
        }
    }

    /**
     * Normalises through getEnum, so "Level" is stored as "level" and an unrecognised value as
     * "unknown".
     */
    public void setBookType(final String bookType) {
        this.bookType = BookType.getEnum(bookType).toString();
    }

    /**
     * A null field, as a loaded null column would leave it, is overwritten with "unknown" before
     * conversion, so this getter can change the object's state.
     */
    public BookType getBookType() {
        if (this.bookType == null) {
            this.bookType = BookType.UNKNOWN.toString();
        }
        return BookType.getEnum(this.bookType);
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public void setDescription(final String desc) {
        this.desc = desc;
    }

    public String getDescription() {
        return this.desc;
    }

    public void setPublishingName(final String publisher) {
        publishingName = publisher;
    }

    public String getPublishingName() {
        return this.publishingName;
    }

    public void setWriterName(final String writer){
        writerName = writer;
    }

    public String getWriterName(){
        return this.writerName;
    }

    public void setWriterID(final long writer){
        writerID = writer;
    }

    public long getWriterID(){
        return this.writerID;
    }

    public void setCreationDate(final long date) {
        this.creationDate = date;
    }

    public long getCreationDate() {
        return this.creationDate;
    }

    public void setLastUpdate(final long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public long getLastUpdate() {
        return this.lastUpdate;
    }

    public void setCoverImage(final String coverImage) {
        this.coverImage = coverImage;
    }

    public String getCoverImage() {
        return this.coverImage;
    }

    /**
     * A null argument is ignored, and the previous value (initially "") is kept.
     */
    public void setSourceLanguage(final Language srcLang) {
        if (srcLang != null) {
            this.srcLang = srcLang.toString();
        }
    }

    /**
     * A non-null string is normalised through Language.getEnum before it is stored. Null leaves
     * the field unchanged.
     */
    public void setSourceLanguage(final String srcLang) {
        if (srcLang != null) {
            this.srcLang = Language.getEnum(srcLang).toString();
        }
    }

    public Language getSourceLanguage() {
        return Language.getEnum(this.srcLang);
    }

    /**
     * Stores the given language's string form into transLang. A null argument leaves the current
     * value unchanged.
     */
    public void getTranslateLanguage(final Language transLang) {
        if (transLang != null) {
            this.transLang = transLang.toString();
        }
    }

    public void setTranslateLanguage(final String transLang) {
        if (transLang != null) {
            this.transLang = Language.getEnum(transLang).toString();
        }
    }

    public Language getTranslateLanguage() {
        return Language.getEnum(this.transLang);
    }

    public void setExtra(final String extra) {
        this.extra = extra;
    }

    public String getExtra() {
        return this.extra;
    }

    public int getBookMapID() {
        return bookMapID;
    }

    public void setBookMapID(int bookMapID) {
        this.bookMapID = bookMapID;
    }

    public int getClassID() {
        return classID;
    }

    public void setClassID(int classID) {
        this.classID = classID;
    }

    public int getLearnStatus() {
        return learnStatus;
    }

    public void setLearnStatus(int learnStatus) {
        this.learnStatus = learnStatus;
    }

    public int getLevelGrade() {
        return levelGrade;
    }

    public void setLevelGrade(int levelGrade) {
        this.levelGrade = levelGrade;
    }

    /**
     * Covers only title, description, the lastUpdate year, publisher and cover image. The ids,
     * type and languages are omitted.
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("Title : ").append(title).append("\n");
        result.append("Description : ").append(desc).append("\n");
        result.append("updateDate : ").append(TimeUtil.UTCLongToOnlyYearFormat(lastUpdate)).append("\n");
        result.append("publisher : ").append(publishingName).append("\n");
        result.append("coverImage :").append(coverImage).append("\n");
        return result.toString();
    }
}
