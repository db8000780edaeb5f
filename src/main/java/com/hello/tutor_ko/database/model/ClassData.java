/*
 * Maps one ORMLite row per class, holding the class ID and its book and student lists.
 */
package com.hello.tutor_ko.database.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

/**
 * 반(class) 별 책 목록. GetBookListForClass 가 채우고 DatabaseController.getBooksOfClass 가 읽는다.
 */
@DatabaseTable(tableName = "class")
public class ClassData {

    /**
     * Stays -1 until ORMLite assigns a generated key when the row is created.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    protected long id = -1;

    /**
     * class_id may not be null in the table, unlike the two list columns.
     */
    @DatabaseField(columnName = "class_id", canBeNull = false)
    protected int classID;

    /**
     * bookUID 목록, 직렬화된 한 컬럼.
     */
    @DatabaseField(columnName = "books", dataType = DataType.SERIALIZABLE)
    protected ArrayList<String> books;

    /**
     * 학생 ID 목록, 직렬화된 한 컬럼.
     */
    @DatabaseField(columnName = "users", dataType = DataType.SERIALIZABLE)
    protected ArrayList<Integer> users;

    public ClassData() {
    }

    public int getClassID() { return classID; }
    public void setClassID(int classID) { this.classID = classID; }

    /**
     * Both lists are stored as serialized bytes in one column each, so a single book or user
     * cannot be matched by a query; the whole list is read and written at once.
     */
    public ArrayList<String> getBooks() { return books; }
    public void setBooks(ArrayList<String> books) { this.books = books; }

    public ArrayList<Integer> getUsers() { return users; }
    public void setUsers(ArrayList<Integer> users) { this.users = users; }
}
