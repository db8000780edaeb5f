/*
 * Represents one student of a class, filled from JSON and passed between Android components
 * through Parcel. setLearnStatus takes ReportLearnState's per-row part-type maps and this
 * student's learned parts, builds a grid of one map per row with an entry for every Part.PartType,
 * and stores it in arrLearn. Only the four identity fields cross a Parcel; arrLearn must be
 * rebuilt by calling setLearnStatus again.
 */
package com.hello.tutor_ko.net.protocol.report.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.hello.tutor_ko.database.model.Part;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Student implements Parcelable {
    public int class_id;
    public String class_nm;
    public String student_nm;
    public int student_id;

    public Student(){
        arrLearn = null;
    }

    public Student(JSONObject obj) {
        if(obj != null){
            arrLearn = null;
            makeStudentFromJSONObject(obj);
        }
    }

    /**
     * Returns null and leaves arrLearn null when arrPartLen is null; otherwise arrUserLearn must
     * be non-null. The previous arrLearn is cleared first, so a list returned by an earlier call
     * is emptied too.
     */
    public ArrayList<TreeMap<String, ReportLearnState.PartLearn>> setLearnStatus(ArrayList<TreeMap<String, ReportLearnState.PartLen>> arrPartLen, ArrayList<ReportLearnState.PartLearn> arrUserLearn){
        if(arrLearn != null)
            arrLearn.clear();
        arrLearn = null;

        ArrayList<TreeMap<String, ReportLearnState.PartLearn>> arrPartLearn = null;
        if(arrPartLen != null){
            arrPartLearn = new ArrayList<TreeMap<String, ReportLearnState.PartLearn>>();
            for (int i = 0; i < arrPartLen.size(); i++) {
                TreeMap<String, ReportLearnState.PartLearn> mapPartLearn = new TreeMap<String, ReportLearnState.PartLearn>();
                // Every enum type gets an entry in every row; types the row lacks stay as
                // placeholders with isExist false.
                ArrayList<Part.PartType> arrPartType = Part.PartType.toArrayListFromEnum();     // 타입별
                TreeMap<String, ReportLearnState.PartLen> mapPartLen = arrPartLen.get(i);        //레벨에 해당 타입 리스트
                for (int j = 0; j < arrPartType.size(); j++) {
                    Part.PartType type = arrPartType.get(j);
                    ReportLearnState.PartLen len = mapPartLen.get(type.toString());
                    ReportLearnState.PartLearn learn = new ReportLearnState.PartLearn();
                    if(len != null){
                        learn.isExist = true;
                        learn.part_type = type.toString();
                        // row receives the type's total row_len, not this row's index.
                        learn.row = len.row_len;
                    }
                    mapPartLearn.put(type.toString(), learn);
                }
                arrPartLearn.add(mapPartLearn);
            }

            //Arr에 학생이 학습한 타입별 정보 대입
            for(ReportLearnState.PartLearn partLearn : arrUserLearn){
                // Each learned part takes the first row whose entry for its type still has a null
                // partUID. Example: with two rows and learns L1 then L2 of type A, L1 lands in row
                // 0 and L2 in row 1, both with row 2. Placeholders of absent types also have a
                // null partUID, a learn with a null partUID leaves its slot free for the next one,
                // and learns beyond the row count are dropped.
                for (int i = 0; i < arrPartLearn.size(); i++) {
                    TreeMap<String, ReportLearnState.PartLearn> mapLearn = arrPartLearn.get(i);
                    ReportLearnState.PartLearn partLearn1 = mapLearn.get(partLearn.part_type);      //diff에 해당하는 그 부분만 교체하고 끝
                    if(partLearn1.partUID == null){
                        partLearn.row = partLearn1.row;
                        mapLearn.put(partLearn.part_type, partLearn);
                        break;
                    }
                }
            }
            arrLearn = arrPartLearn;
        }
        return arrPartLearn;
    }

    public ArrayList<TreeMap<String, ReportLearnState.PartLearn>> arrLearn = null;

    public void makeStudentFromJSONObject(JSONObject obj){
        try {
            if(!obj.isNull("class_id"))
                class_id = obj.getInt("class_id");
            if(!obj.isNull("class_nm"))
                class_nm = obj.getString("class_nm");

            if(!obj.isNull("student_id"))
                student_id = obj.getInt("student_id");
            if(!obj.isNull("student_nm"))
                student_nm = obj.getString("student_nm");

            // A non-empty display_nm overrides student_nm after removing every copy of the first
            // *[...]* token; the non-greedy pattern stops at the first ]*, so *[cat]*Kim becomes
            // Kim. An empty display_nm keeps the earlier name.
            if(!obj.isNull("display_nm")){
                String temp = obj.getString("display_nm");
                if (temp.length() > 0) {
                    String PATTERN_AVATAR = "\\*\\[(.*?)\\]\\*";
                    Pattern pattern = Pattern.compile(PATTERN_AVATAR);
                    Matcher matcher = pattern.matcher(temp);
                    if (matcher.find()) {
                        String value = matcher.group(0);
                        temp = temp.replace(value, "");

                        value.replace("*[", "");
                        value.replace("]*", "");
                    }
                    student_nm = temp;
                }
            }

        } catch (JSONException e) {
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match readFromParcel exactly, since Parcel values are read back by
        // position.
        dest.writeInt(class_id);
        dest.writeString(class_nm);
        dest.writeString(student_nm);
        dest.writeInt(student_id);
    }

    private void readFromParcel(Parcel in) {
        class_id = in.readInt();
        class_nm = in.readString();
        student_nm = in.readString();
        student_id = in.readInt();
    }

    public Student(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Android looks up this static CREATOR field to rebuild Student objects from a Parcel; objects
     * built this way have arrLearn null.
     */
    public static final Creator<Student> CREATOR = new Creator<Student>() {
        public Student createFromParcel(Parcel source) {
            return new Student(source);
        }

        public Student[] newArray(int size) {
            return new Student[size];
        }
    };
}
