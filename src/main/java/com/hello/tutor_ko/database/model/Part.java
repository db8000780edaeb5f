/*
 * Maps a row of the part table through ORMLite and defines PartType, the part category that
 * ContentGroup also stores. PartType is saved as its lowercase value string and parsed back
 * ignoring case, with UNKNOWN for anything unrecognized. Each real type carries a localized title,
 * an icon resource and a one-letter initial, and the list and size helpers leave UNKNOWN out. The
 * group list and learn status have no @DatabaseField, so they are not saved with the row and must
 * be filled in by the caller.
 */
package com.hello.tutor_ko.database.model;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.application.TutorApp;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;

@DatabaseTable(tableName = "part")
public class Part implements Serializable
{
    public enum PartType implements Serializable
    {
        /**
         * Titles are read from application resources when the enum class first initializes, so
         * TutorApp.getApplication() must already return the application by then, and each title
         * stays as it was resolved at that moment.
         */
        WORD("word", TutorApp.getApplication().getString(R.string.title_word), R.drawable.icon_part_word, "W"),
        BASIC("basic", TutorApp.getApplication().getString(R.string.title_basic), R.drawable.icon_part_basic, "B"),
        Dialogue("dialogue", TutorApp.getApplication().getString(R.string.title_dialogue), R.drawable.icon_part_dialogue, "D"),
        Reading("reading", TutorApp.getApplication().getString(R.string.title_reading), R.drawable.icon_part_reading, "R"),
        Quiz("quiz", TutorApp.getApplication().getString(R.string.title_quiz), R.drawable.icon_part_quiz, "Q"),
        /**
         * Has no icon resource (0) and a fixed, untranslated title.
         */
        UNKNOWN("unknown", "unknown", 0, "U");

        private final String value;
        private final String title;
        private final int icon;
        private final String init;

        PartType(String value, String title, int icon, String init)
        {
            this.value = value;
            this.title = title;
            this.icon = icon;
            this.init = init;
        }

        @Override
        public String toString()
        {
            return this.value;
        }

        public String getTitle()
        {
            return this.title;
        }

        public int getIcon()
        {
            return this.icon;
        }

        public static PartType getEnum(String value)
        {
            if (value == null)
                return UNKNOWN;
            for (PartType v : values())
            {
                if (v.toString().equalsIgnoreCase(value))
                    return v;
            }
            return UNKNOWN;
        }

        /**
         * Returns the declaration position, found through the case-insensitive equals overload, so
         * it matches ordinal(): Quiz gives 4 and UNKNOWN gives 5.
         */
        public static int getEnumIndex(PartType partType)
        {
            PartType[] partTypes = (PartType[]) PartType.values().clone();

            for (int i = 0; i < partTypes.length; i++)
            {
                if (partTypes[i].equals(partType))
                    return i;
            }

            return -1;
        }

        /**
         * Lists the value strings of the five real types in declaration order: word, basic,
         * dialogue, reading, quiz.
         */
        public static ArrayList<String> toArrayListFromString()
        {
            if (values().length > 0)
            {
                ArrayList<String> arrList = new ArrayList<String>();
                for (PartType v : values())
                {
                    if (!v.equals(UNKNOWN))
                        arrList.add(v.toString());
                }

                return arrList;
            }
            return null;
        }

        /**
         * Same five constants in the same order as toArrayListFromString, as enum values instead
         * of strings.
         */
        public static ArrayList<PartType> toArrayListFromEnum()
        {
            if (values().length > 0)
            {
                ArrayList<PartType> arrList = new ArrayList<PartType>();
                for (PartType v : values())
                {
                    if (!v.equals(UNKNOWN))
                        arrList.add(v);
                }

                return arrList;
            }
            return null;
        }

        /**
         * Six constants minus UNKNOWN gives 5, the length of the lists built by both list helpers.
         */
        public static int getSize()
        {
            return values().length - 1;     // UNKNOWN 값 제외
        }

        public boolean equals(PartType value)
        {
            return this.value.equalsIgnoreCase(value.toString());
        }

        public boolean contains(PartType value)
        {
            return this.value.equalsIgnoreCase(value.toString());
        }

        /**
         * Gives the same result as getEnumIndex(this) but compares value strings exactly; Dialogue
         * gives 2.
         */
        public int getIndex()
        {
            PartType[] partTypes = PartType.values().clone();

            for (int i = 0; i < partTypes.length; i++)
            {
                if (partTypes[i].toString().equals(this.value))
                    return i;
            }

            return -1;
        }

        public String getInit()
        {
            return init;
        }
    }

    /**
     * 0 until ORMLite assigns the generated id on insert.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private long id = 0;

    @DatabaseField(canBeNull = false, columnName = "chapterUID")
    private String chapterID;

    @DatabaseField(columnName = "partUID")
    private String partUID;

    @DatabaseField(columnName = "title")
    private String title;

    /**
     * The column cannot be null, so this starts as "unknown", and both setters keep the current
     * value when handed null.
     */
    @DatabaseField(canBeNull = false, columnName = "partType")
    private String partType = PartType.UNKNOWN.toString();

    @DatabaseField(columnName = "lastUpdate")
    private long lastUpdate = 0;

    @DatabaseField(columnName = "sequence")
    private int sequence = 0;

    @DatabaseField(columnName = "extra")
    private String extra = "";

    @DatabaseField(columnName = "bookUID")
    private String bookUID;

    private ArrayList<ContentGroup> groups = new ArrayList<ContentGroup>();

    // ui 상태관련
    private int learnStatus = 0;

    public void setChapterID(String chapterID)
    {
        this.chapterID = chapterID;
    }

    public String getChapterID()
    {
        return chapterID;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public long getId()
    {
        return this.id;
    }

    public String getTitle()
    {
        return this.title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setPartType(PartType partType)
    {
        if (partType != null)
            this.partType = partType.toString();
    }

    /**
     * Unrecognized text is stored as "unknown".
     */
    public void setPartType(String partType)
    {
        if (partType != null)
            this.partType = PartType.getEnum(partType).toString();
    }

    public PartType getPartType()
    {
        return PartType.getEnum(this.partType);
    }

    public void setLastUpdate(long lastUpdate)
    {
        this.lastUpdate = lastUpdate;
    }

    public long getLastUpdate()
    {
        return this.lastUpdate;
    }

    public int getSequence()
    {
        return sequence;
    }

    public void setSequence(int sequence)
    {
        this.sequence = sequence;
    }

    public void setExtra(String extra)
    {
        this.extra = extra;
    }

    public String getExtra()
    {
        return this.extra;
    }

    public String getBookUID()
    {
        return bookUID;
    }

    public void setBookUID(String bookUID)
    {
        this.bookUID = bookUID;
    }

    public String getPartUID()
    {
        return partUID;
    }

    public void setPartUID(String partUID)
    {
        this.partUID = partUID;
    }

    public void setContentGroups(ArrayList<ContentGroup> groups)
    {
        this.groups = groups;
    }

    public ArrayList<ContentGroup> getContentGroups()
    {
        return this.groups;
    }

    public int getLearnStatus()
    {
        return this.learnStatus;
    }

    public void setLearnStatus(int status)
    {
        this.learnStatus = status;
    }

}
