/*
 * Maps one row of the contentGroup table through ORMLite, keeping group type, sub type and part
 * type as lowercase strings and turning them back into enums on each read. The nested enums parse
 * those strings ignoring case and fall back to UNKNOWN when nothing matches, so any unrecognized
 * stored value reads back as UNKNOWN. The main and tip content lists are wrapped in ContentData so
 * that each list can be saved as one serialized column. Tip ids are kept as a single
 * comma-separated string and split into a list only when asked for.
 */
package com.hello.tutor_ko.database.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

@DatabaseTable(tableName = "contentGroup")
public class ContentGroup
{
    /**
     * Serializable wrapper that lets an ArrayList of Content be stored in one SERIALIZABLE column;
     * it keeps the list reference it is given, and Tip uses it for its own contents as well.
     */
    public static class ContentData implements Serializable
    {
        private ArrayList<Content> contents = new ArrayList<Content>();

        public ContentData(ArrayList<Content> contents)
        {
            this.contents = contents;
        }

        public void setContents(ArrayList<Content> contents)
        {
            this.contents = contents;
        }

        public ArrayList<Content> getContents()
        {
            return this.contents;
        }
    }

    /**
     * Values are slash-separated paths; a third segment, such as "speak" in "quiz/multi/speak",
     * plays no part in matching and is carried in subValue instead.
     */
    public enum GroupSubType
    {
        CARD("card", ""),               // 카드
        PATTERN("pattern", ""),         // 패턴
        Q_SUBJ("quiz/subjective", ""),  // 퀴즈 (주관식)
        Q_MULTI("quiz/multi", ""),      // 퀴즈 (객관식)
        Q_BLANK("quiz/blank", ""),      // 퀴즈 (빈칸)
        UNKNOWN("unknown", "");         // 기타

        public final static String SEPARATOR = "/";
        public static final String SPEAK = "speak";


        private final String value;
        /**
         * Not final: getEnum overwrites it on the shared enum constant, so getSubValue returns
         * whatever the latest getEnum call for that constant left there.
         */
        private String subValue;

        GroupSubType(String value, String subValue)
        {
            this.value = value;
            this.subValue = subValue;
        }

        @Override
        public String toString()
        {
            return value;
        }

        /**
         * Rebuilds the first two segments into val and keeps the third as subVal; for
         * "quiz/multi/speak" the loop gives val "quiz/multi" and subVal "speak", returns Q_MULTI
         * and sets its subValue to "speak". Null or empty input returns UNKNOWN without touching
         * any subValue, and a path whose first two segments match no constant, such as "card/x",
         * also gives UNKNOWN.
         */
        public static GroupSubType getEnum(String value)
        {
            if (value == null || value.length() == 0)
                return UNKNOWN;

            // split drops trailing empty strings, so "quiz/multi/" has only two segments and
            // gives an empty subValue.
            String splits[] = value.split(SEPARATOR);
            String val = "";
            String subVal = null;

            for (int i = 0; i < splits.length; i++)
            {
                // The loop stops here, so segments after the third are ignored.
                if (i == 2)
                {
                    if (splits[i] != null && splits[i].length() > 0)
                        subVal = splits[i];
                    break;
                }
                else if (i == 1)
                    val += SEPARATOR;

                val += splits[i];

            }

            for (GroupSubType v : values())
            {
                if (v.toString().equalsIgnoreCase(val))
                {
                    // Without a third segment, the subValue on the constant is reset to empty.
                    v.setSubValue(subVal != null ? subVal : "");
                    return v;
                }
            }

            return UNKNOWN;
        }

        /**
         * Overload rather than an override of Object.equals; it compares the path strings ignoring
         * case, so subValue has no effect on the result.
         */
        public boolean equals(GroupSubType value)
        {
            return this.value.equalsIgnoreCase(value.toString());
        }

        /**
         * Same case-insensitive whole-string comparison as equals, with no prefix or partial
         * matching.
         */
        public boolean contains(GroupSubType value)
        {
            return this.value.equalsIgnoreCase(value.toString());
        }

        public void setSubValue(String subValue)
        {
            this.subValue = subValue;
        }

        public String getSubValue()
        {
            return subValue;
        }
    }

    public enum GroupType
    {
        EXAMPLE("example"),
        USER("user"),
        QUIZ("quiz"),
        TIP("tip"),
        GUIDE("guide"),
        COMPLETE("complete"),
        TITLE("title"),
        UNKNOWN("unknown");

        private final String value;

        GroupType(String value)
        {
            this.value = value;
        }

        @Override
        public String toString()
        {
            return value;
        }

        /**
         * Case-insensitive lookup: "Quiz" and "QUIZ" both give QUIZ, while null, an empty string
         * or any other text gives UNKNOWN.
         */
        public static GroupType getEnum(String value)
        {
            if (value == null)
                return UNKNOWN;
            for (GroupType v : values())
            {
                if (v.toString().equalsIgnoreCase(value))
                    return v;
            }
            return UNKNOWN;
        }

        public boolean equals(GroupType value)
        {
            return this.value.equalsIgnoreCase(value.toString());
        }

        public boolean contains(GroupType value)
        {
            return this.value.equalsIgnoreCase(value.toString());
        }
    }

    /**
     * Stays -1 until ORMLite inserts the row and assigns the generated id.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    protected long id = -1;

    @DatabaseField(canBeNull = false, columnName = "partRawID")
    protected long partRawID;

    @DatabaseField(canBeNull = false, columnName = "groupUID")
    protected String groupUID;

    /**
     * The field name differs from its column, chapterUID; ORMLite queries must use the column
     * name.
     */
    @DatabaseField(canBeNull = false, columnName = "chapterUID")
    protected String chapterID;

    /**
     * Holds the enum's lowercase value string, not its constant name; getGroupType parses it again
     * on every call.
     */
    @DatabaseField(columnName = "groupType")
    protected String groupType = GroupType.UNKNOWN.toString();

    @DatabaseField(columnName = "groupSubType")
    protected String groupSubType = GroupSubType.UNKNOWN.toString();

    /**
     * setPartType(String) writes this field unchanged, so it can hold any text; getPartType maps
     * anything unrecognized to UNKNOWN.
     */
    @DatabaseField(columnName = "partType")
    protected String partType = Part.PartType.UNKNOWN.toString();

    @DatabaseField(columnName = "sequence")
    protected int sequence = 0;

    /**
     * Written as one serialized blob of the ContentData wrapper; stays null until setContents is
     * first called.
     */
    @DatabaseField(columnName = "contents", dataType = DataType.SERIALIZABLE)
    protected ContentData contents = null;

    @DatabaseField(columnName = "tipUID")
    protected long tipID = -1;      // RAWID로 변환해서 넣을것

    @DatabaseField(columnName = "tips", dataType = DataType.SERIALIZABLE)
    protected ContentData tipContents = null;

    /**
     * Comma-separated tip ids, split on demand by getTipIDListToArray.
     */
    @DatabaseField(columnName = "tipIDList")
    protected String tipIDList = null;


    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public long getPartRawID()
    {
        return partRawID;
    }

    public void setPartRawID(long partRawID)
    {
        this.partRawID = partRawID;
    }

    public String getGroupUID()
    {
        return groupUID;
    }

    public void setGroupUID(String groupUID)
    {
        this.groupUID = groupUID;
    }

    public GroupType getGroupType()
    {
        return GroupType.getEnum(groupType);
    }

    /**
     * Goes through getEnum first, so a null or unrecognized string is stored as "unknown".
     */
    public void setGroupType(String groupType)
    {
        this.groupType = GroupType.getEnum(groupType).toString();
    }

    public void setGroupType(GroupType groupType)
    {
        if (groupType == null)
            groupType = GroupType.UNKNOWN;

        this.groupType = groupType.toString();
    }

    /**
     * Each call parses the path again and resets the subValue on the returned constant, to empty
     * when the stored path has no third segment, which is the case for any value written through
     * the setters.
     */
    public GroupSubType getGroupSubType()
    {
        return GroupSubType.getEnum(groupSubType);
    }

    /**
     * Only the two-segment path is stored because toString leaves out subValue: "quiz/multi/speak"
     * is saved as "quiz/multi", and the third segment survives only on the enum constant.
     */
    public void setGroupSubType(String groupSubType)
    {
        this.groupSubType = GroupSubType.getEnum(groupSubType).toString();
    }

    public void setGroupSubType(GroupSubType groupSubType)
    {
        if (groupSubType == null)
            groupSubType = GroupSubType.UNKNOWN;

        this.groupSubType = groupSubType.toString();
    }

    public String getChapterID()
    {
        return chapterID;
    }

    public void setChapterID(String chapterID)
    {
        this.chapterID = chapterID;
    }

    public Part.PartType getPartType()
    {
        return Part.PartType.getEnum(partType);
    }

    public void setPartType(String partType)
    {
        this.partType = partType;
    }

    public void setPartType(Part.PartType partType)
    {
        if (partType == null)
            partType = Part.PartType.UNKNOWN;

        this.partType = partType.toString();
    }

    public int getSequence()
    {
        return sequence;
    }

    public void setSequence(int sequence)
    {
        this.sequence = sequence;
    }

    /**
     * Returns the wrapped list itself, so changes to it change what the next database update
     * saves; returns null when no contents were ever set.
     */
    public ArrayList<Content> getContents()
    {
        return contents == null ? null : contents.getContents();
    }

    /**
     * Creates the wrapper on first use and otherwise swaps the list inside the existing wrapper,
     * so a group never holds more than one ContentData.
     */
    public void setContents(ArrayList<Content> contents)
    {
        if (this.contents == null)
            this.contents = new ContentData(contents);

        this.contents.setContents(contents);
    }

    public long getTipID()
    {
        return tipID;
    }

    public void setTipID(long tipRawID)
    {
        this.tipID = tipRawID;
    }

    public ContentData getTipContents()
    {
        return tipContents;
    }

    public void setTipContents(ContentData tips)
    {
        this.tipContents = tips;
    }

    /**
     * Splits on commas into a new modifiable list: "12,34" gives ["12", "34"], with any spaces
     * around ids kept. Null or empty text gives null rather than an empty list.
     */
    public ArrayList<String> getTipIDListToArray()
    {
        if (tipIDList == null || tipIDList.length() <= 0)
            return null;

        return new ArrayList<String>(Arrays.asList(tipIDList.split(",")));
    }

    public String getTipIDListToString()
    {
        return this.tipIDList;
    }

    public void setTipIDList(String tipIDList)
    {
        this.tipIDList = tipIDList;
    }
}
