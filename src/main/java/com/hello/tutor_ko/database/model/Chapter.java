/*
 * Chapter is an ORMLite row of the "chapter" table, and it can also travel as a Serializable or a
 * Parcelable. writeToParcel and readFromParcel move the nine column-backed fields in one fixed
 * order, and CREATOR rebuilds a chapter through the Parcel constructor. contentGroups, learnStatus
 * and reportLearnState are neither columns nor parcelled. A chapter recreated from a Parcel
 * therefore has null groups, status 0 and a null report state.
 */
package com.hello.tutor_ko.database.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.hello.tutor_ko.net.protocol.report.model.ReportLearnState;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;

@DatabaseTable(tableName = "chapter")
public class Chapter implements Serializable, Parcelable {

    /**
     * Holds -1 until ORMLite assigns the generated key on insert.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private long id = -1;

    /**
     * Both UIDs are canBeNull = false, so they must be set before the row is written.
     */
    @DatabaseField(columnName = "chapterUID", canBeNull = false)
    private String chapterID;

    @DatabaseField(columnName = "bookUID", canBeNull = false)
    private String bookID;

    @DatabaseField(columnName = "title")
    private String title = "";

    @DatabaseField(columnName = "description")
    private String desc = "";

    @DatabaseField(columnName = "sequence")
    private int sequence = 0;

    @DatabaseField(columnName = "lastUpdate")
    private long lastUpdate = 0;

    @DatabaseField(columnName = "progress")
    private int progress = 0;

    @DatabaseField(columnName = "extra")
    private String extra = "";

    /**
     * Not persisted and not written to the Parcel. It stays null until setContentGroups is called.
     */
    private ArrayList<ContentGroup> contentGroups = null;
    private int learnStatus = 0;
    /**
     * A public field with no accessor. It is not persisted and not parcelled.
     */
    public ReportLearnState reportLearnState;

    public Chapter() {
    }

    /**
     * Reads the fields through readFromParcel, so the read order there must match writeToParcel.
     */
    public Chapter(Parcel in) {
        super();
        readFromParcel(in);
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

    public void setChapterID(final String chapterID) {
        this.chapterID = chapterID;
    }

    public String getChapterID() {
        return this.chapterID;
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

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getSequence() {
        return this.sequence;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public long getLastUpdate() {
        return this.lastUpdate;
    }

    public void setProgress(final int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return this.progress;
    }

    public void setExtra(final String extra) {
        this.extra = extra;
    }

    public String getExtra() {
        return this.extra;
    }

    /**
     * Keeps the caller's list reference itself, so later changes to that list are visible through
     * getContentGroups.
     */
    public void setContentGroups(final ArrayList<ContentGroup> contentGroups) {
        this.contentGroups = contentGroups;
    }

    public ArrayList<ContentGroup> getContentGroups() {
        return this.contentGroups;
    }

    public int getLearnStatus() {
        return learnStatus;
    }

    public void setLearnStatus(int learnStatus) {
        this.learnStatus = learnStatus;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Writes in the order id, chapterID, title, desc, sequence, bookID, lastUpdate, progress,
     * extra, with bookID after sequence. readFromParcel must read in that same order, or the
     * values land in the wrong fields. flags is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(chapterID);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeInt(sequence);
        dest.writeString(bookID);
        dest.writeLong(lastUpdate);
        dest.writeInt(progress);
        dest.writeString(extra);
    }

    /**
     * Mirrors writeToParcel field for field. Adding a field means adding it at the same position
     * in both methods.
     */
    private void readFromParcel(Parcel in) {
        id = in.readLong();
        chapterID = in.readString();
        title = in.readString();
        desc = in.readString();
        sequence = in.readInt();
        bookID = in.readString();
        lastUpdate = in.readLong();
        progress = in.readInt();
        extra = in.readString();
    }

    /**
     * Android uses this to rebuild single chapters and typed arrays from a Parcel.
     */
    public static final Creator<Chapter> CREATOR = new Creator<Chapter>() {
        @Override
        public Chapter createFromParcel(Parcel in) {
            return new Chapter(in);
        }

        @Override
        public Chapter[] newArray(int size) {
            return new Chapter[size];
        }
    };
}
